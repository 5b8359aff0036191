package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysTaskStrategies;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Task strategy rows are keyed by taskType. The single-object lookup makes MyBatis throw if a type
 * matches several rows, and it gives null for an unknown type.
 */
@Repository
public interface SysTaskStrategiesMapper {
    /**
     * 查询任务策略
     * 
     * @param taskType 任务策略主键
     * @return 任务策略
     */
    public SysTaskStrategies selectSysTaskStrategiesByTaskType(Long taskType);

    /**
     * 查询任务策略列表
     * 
     * @param SysTaskStrategies 任务策略
     * @return 任务策略集合
     */
    public List<SysTaskStrategies> selectSysTaskStrategiesList(SysTaskStrategies SysTaskStrategies);

    /**
     * 新增任务策略
     * 
     * @param SysTaskStrategies 任务策略
     * @return 结果
     */
    public int insertSysTaskStrategies(SysTaskStrategies SysTaskStrategies);

    /**
     * 修改任务策略
     * 
     * @param SysTaskStrategies 任务策略
     * @return 结果
     */
    public int updateSysTaskStrategies(SysTaskStrategies SysTaskStrategies);

    /**
     * 删除任务策略
     * 
     * @param taskType 任务策略主键
     * @return 结果
     */
    public int deleteSysTaskStrategiesByTaskType(Long taskType);

    /**
     * 批量删除任务策略
     * 
     * @param taskTypes 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysTaskStrategiesByTaskTypes(Long[] taskTypes);
}
