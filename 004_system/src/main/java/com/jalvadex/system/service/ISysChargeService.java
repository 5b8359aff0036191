package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysCharge;
import java.util.List;

/**
 * 充电桩列表Service接口
 */
public interface ISysChargeService
{
    /**
     * 查询充电桩列表
     *
     * @param chargeNo 充电桩列表主键
     * @return 充电桩列表
     */
    public SysCharge selectSysChargeByChargeNo(Long chargeNo);

    /**
     * 查询充电桩列表
     *
     * @return 充电桩列表
     */
    public SysCharge selectSysChargeIdle();

    /**
     * 查询充电桩列表列表
     *
     * @param sysCharge 充电桩列表
     * @return 充电桩列表
     */
    public List<SysCharge> selectSysChargeList(SysCharge sysCharge);

    /**
     * 新增充电桩列表
     *
     * @param sysCharge 充电桩列表
     * @return 结果
     */
    public int insertSysCharge(SysCharge sysCharge);

    /**
     * 修改充电桩列表
     *
     * @param sysCharge 充电桩列表
     * @return 结果
     */
    public int updateSysCharge(SysCharge sysCharge);

    /**
     * 删除充电桩列表对象
     *
     * @param chargeNos 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysChargeByChargeNos(Long[] chargeNos);

    /**
     * 删除充电桩列表信息
     *
     * @param chargeNo 充电桩列表主键
     * @return 结果
     */
    public int deleteSysChargeByChargeNo(Long chargeNo);
}
