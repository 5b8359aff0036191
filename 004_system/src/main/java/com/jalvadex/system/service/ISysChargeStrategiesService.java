package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysChargeStrategies;
import java.util.List;

/**
 * 机器人策略Service接口
 */
public interface ISysChargeStrategiesService
{
    /**
     * 查询机器人策略
     *
     * @param chargeType 机器人策略主键
     * @return 机器人策略
     */
    public SysChargeStrategies selectSysChargeStrategiesByChargeType(Long chargeType);

    /**
     * 查询机器人策略列表
     *
     * @param sysChargeStrategies 机器人策略
     * @return 机器人策略
     */
    public List<SysChargeStrategies> selectSysChargeStrategiesList(SysChargeStrategies sysChargeStrategies);

    /**
     * 新增机器人策略
     *
     * @param sysChargeStrategies 机器人策略
     * @return 结果
     */
    public int insertSysChargeStrategies(SysChargeStrategies sysChargeStrategies);

    /**
     * 修改机器人策略
     *
     * @param sysChargeStrategies 机器人策略
     * @return 结果
     */
    public int updateSysChargeStrategies(SysChargeStrategies sysChargeStrategies);

    /**
     * 删除机器人策略对象
     *
     * @param chargeTypes 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysChargeStrategiesByChargeTypes(Long[] chargeTypes);

    /**
     * 删除机器人策略信息
     *
     * @param chargeType 机器人策略主键
     * @return 结果
     */
    public int deleteSysChargeStrategiesByChargeType(Long chargeType);
}
