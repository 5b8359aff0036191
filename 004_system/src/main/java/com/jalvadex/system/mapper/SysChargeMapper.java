package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysCharge;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysChargeMapper {
    /**
     * 查询充电桩任务
     * 
     * @param chargeNo 充电桩任务主键
     * @return 充电桩任务
     */
    public SysCharge selectSysChargeByChargeNo(Long chargeNo);

    /**
     * 查询充电桩任务列表
     * 
     * @param SysCharge 充电桩任务
     * @return 充电桩任务集合
     */
    public List<SysCharge> selectSysChargeList(SysCharge SysCharge);

    /**
     * Returns a single object. More than one matching row makes MyBatis throw
     * TooManyResultsException, and no match gives null.
     */
    SysCharge selectSysChargeIdle();

    /**
     * Takes no filter. When nothing matches, MyBatis returns an empty list, not null.
     */
    List<SysCharge> selectAllByChargeEnable();


    /**
     * 新增充电桩任务
     * 
     * @param SysCharge 充电桩任务
     * @return 结果
     */
    public int insertSysCharge(SysCharge SysCharge);

    /**
     * 修改充电桩任务
     * 
     * @param SysCharge 充电桩任务
     * @return 结果
     */
    public int updateSysCharge(SysCharge SysCharge);

    /**
     * 删除充电桩任务
     * 
     * @param chargeNo 充电桩任务主键
     * @return 结果
     */
    public int deleteSysChargeByChargeNo(Long chargeNo);

    /**
     * 批量删除充电桩任务
     * 
     * @param chargeNos 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysChargeByChargeNos(Long[] chargeNos);
}
