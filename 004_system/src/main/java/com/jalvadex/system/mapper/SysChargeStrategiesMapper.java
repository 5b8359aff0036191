package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysChargeStrategies;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Strategy rows are keyed by chargeType, so the type value itself is the primary key for lookups
 * and deletes. getSysChargeStrategiesInfo returns a single object, so a filter matching several
 * rows makes MyBatis throw TooManyResultsException.
 */
@Repository
public interface SysChargeStrategiesMapper {
    /**
     * 查询充电桩策略
     * 
     * @param chargeType 充电桩策略主键
     * @return 充电桩策略
     */
    public SysChargeStrategies selectSysChargeStrategiesByChargeType(Long chargeType);

    /**
     * 查询充电桩策略列表
     * 
     * @param SysChargeStrategies 充电桩策略
     * @return 充电桩策略集合
     */
    public List<SysChargeStrategies> selectSysChargeStrategiesList(SysChargeStrategies SysChargeStrategies);

    /**
     * 新增充电桩策略
     * 
     * @param SysChargeStrategies 充电桩策略
     * @return 结果
     */
    public int insertSysChargeStrategies(SysChargeStrategies SysChargeStrategies);

    /**
     * 修改充电桩策略
     * 
     * @param SysChargeStrategies 充电桩策略
     * @return 结果
     */
    public int updateSysChargeStrategies(SysChargeStrategies SysChargeStrategies);

    /**
     * 删除充电桩策略
     * 
     * @param chargeType 充电桩策略主键
     * @return 结果
     */
    public int deleteSysChargeStrategiesByChargeType(Long chargeType);

    /**
     * 批量删除充电桩策略
     * 
     * @param chargeTypes 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysChargeStrategiesByChargeTypes(Long[] chargeTypes);

    /**
     * 获取充电策略信息
     *
     * @param SysChargeStrategies 充电策略
     * @return 结果
     */
    public SysChargeStrategies getSysChargeStrategiesInfo(SysChargeStrategies SysChargeStrategies);
}
