package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.service.ISysChargeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 充电桩列表Service业务层处理
 * 
 *
 */
@Service
public class SysChargeServiceImpl implements ISysChargeService 
{
    /**
     * Injected by Spring after construction, so this field is still null inside a constructor.
     * Every method below delegates to it without adding any checks.
     */
    @Autowired
    private SysChargeMapper sysChargeMapper;

    /**
     * 查询充电桩列表
     * 
     * @param chargeNo 充电桩列表主键
     * @return 充电桩列表
     */
    @Override
    public SysCharge selectSysChargeByChargeNo(Long chargeNo)
    {
        return sysChargeMapper.selectSysChargeByChargeNo(chargeNo);
    }

    /**
     * 查询充电桩列表
     *
     * @return 充电桩列表
     */
    @Override
    public SysCharge selectSysChargeIdle()
    {
        // Takes no argument. Which charger counts as idle, and which single record comes back when
        // several qualify, is decided by the mapper query.
        return sysChargeMapper.selectSysChargeIdle();
    }

    /**
     * 查询充电桩列表列表
     * 
     * @param sysCharge 充电桩列表
     * @return 充电桩列表
     */
    @Override
    public List<SysCharge> selectSysChargeList(SysCharge sysCharge)
    {
        return sysChargeMapper.selectSysChargeList(sysCharge);
    }

    /**
     * 新增充电桩列表
     * 
     * @param sysCharge 充电桩列表
     * @return 结果
     */
    @Override
    public int insertSysCharge(SysCharge sysCharge)
    {
        return sysChargeMapper.insertSysCharge(sysCharge);
    }

    /**
     * 修改充电桩列表
     * 
     * @param sysCharge 充电桩列表
     * @return 结果
     */
    @Override
    public int updateSysCharge(SysCharge sysCharge)
    {
        return sysChargeMapper.updateSysCharge(sysCharge);
    }

    /**
     * 删除充电桩列表对象
     * 
     * @param chargeNos 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysChargeByChargeNos(Long[] chargeNos)
    {
        // The whole array goes to the mapper in one call. This layer does not reject a null or
        // empty array, and returns the mapper's count unchanged.
        return sysChargeMapper.deleteSysChargeByChargeNos(chargeNos);
    }

    /**
     * 删除充电桩列表信息
     * 
     * @param chargeNo 充电桩列表主键
     * @return 结果
     */
    @Override
    public int deleteSysChargeByChargeNo(Long chargeNo)
    {
        return sysChargeMapper.deleteSysChargeByChargeNo(chargeNo);
    }
}
