package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysTaskStrategies;

import java.util.List;

/**
 * 任务策略Service接口
 */
public interface ISysTaskStrategiesService
{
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
     * @param sysTaskStrategies 任务策略
     * @return 任务策略集合
     */
    public List<SysTaskStrategies> selectSysTaskStrategiesList(SysTaskStrategies sysTaskStrategies);

    /**
     * 新增任务策略
     *
     * @param sysTaskStrategies 任务策略
     * @return 结果
     */
    public int insertSysTaskStrategies(SysTaskStrategies sysTaskStrategies);

    /**
     * 修改任务策略
     *
     * @param sysTaskStrategies 任务策略
     * @return 结果
     */
    public int updateSysTaskStrategies(SysTaskStrategies sysTaskStrategies);

    /**
     * 批量删除任务策略
     *
     * @param taskTypes 需要删除的任务策略主键集合
     * @return 结果
     */
    public int deleteSysTaskStrategiesByTaskTypes(Long[] taskTypes);
}
