package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.mapper.SysLiftMapper;
import com.jalvadex.system.service.ISysLiftService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 电梯信息Service业务层处理
 * 
 *
 */
@Service
public class SysLiftServiceImpl implements ISysLiftService 
{
    /**
     * Set by Spring field injection after construction. All methods delegate to it one-to-one.
     */
    @Autowired
    private SysLiftMapper sysLiftMapper;

    /**
     * 查询电梯信息
     * 
     * @param liftId 电梯信息主键
     * @return 电梯信息
     */
    @Override
    public SysLift selectSysLiftByLiftId(Long liftId)
    {
        // liftId goes to the mapper unchecked. Whatever the mapper returns for an unknown id is
        // returned as-is.
        return sysLiftMapper.selectSysLiftByLiftId(liftId);
    }

    /**
     * 查询电梯信息列表
     * 
     * @param sysLift 电梯信息
     * @return 电梯信息
     */
    @Override
    public List<SysLift> selectSysLiftList(SysLift sysLift)
    {
        return sysLiftMapper.selectSysLiftList(sysLift);
    }

    /**
     * 新增电梯信息
     * 
     * @param sysLift 电梯信息
     * @return 结果
     */
    @Override
    public int insertSysLift(SysLift sysLift)
    {
        return sysLiftMapper.insertSysLift(sysLift);
    }

    /**
     * 修改电梯信息
     * 
     * @param sysLift 电梯信息
     * @return 结果
     */
    @Override
    public int updateSysLift(SysLift sysLift)
    {
        // Returns the mapper's count unchanged. A 0 is not turned into an error here.
        return sysLiftMapper.updateSysLift(sysLift);
    }

    /**
     * 删除电梯信息对象
     * 
     * @param liftIds 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysLiftByLiftIds(Long[] liftIds)
    {
        // The whole liftIds array is handed to the mapper in one call. A null or empty array is
        // not rejected.
        return sysLiftMapper.deleteSysLiftByLiftIds(liftIds);
    }

    /**
     * 删除电梯信息信息
     * 
     * @param liftId 电梯信息主键
     * @return 结果
     */
    @Override
    public int deleteSysLiftByLiftId(Long liftId)
    {
        return sysLiftMapper.deleteSysLiftByLiftId(liftId);
    }
}
