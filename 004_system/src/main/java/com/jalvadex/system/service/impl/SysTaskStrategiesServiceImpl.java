/*
 * Spring service that passes each task-strategy lookup, list query, insert, update and batch
 * delete straight to SysTaskStrategiesMapper and returns the mapper's result unchanged, keyed by
 * taskType, with no checks, state or logic of its own.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysTaskStrategies;
import com.jalvadex.system.mapper.SysTaskStrategiesMapper;
import com.jalvadex.system.service.ISysTaskStrategiesService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务策略Service业务层处理
 * 
 *
 */
@Service
public class SysTaskStrategiesServiceImpl implements ISysTaskStrategiesService 
{
    /**
     * Injected by Spring; every method in the class goes through this mapper, so it must be set
     * before any call.
     */
    @Autowired
    private SysTaskStrategiesMapper sysTaskStrategiesMapper;

    /**
     * 查询任务策略
     * 
     * @param taskType 任务策略主键
     * @return 任务策略
     */
    @Override
    public SysTaskStrategies selectSysTaskStrategiesByTaskType(Long taskType)
    {
        // Whatever the mapper yields for this taskType is returned as is; nothing is cached or
        // checked here.
        return sysTaskStrategiesMapper.selectSysTaskStrategiesByTaskType(taskType);
    }

    /**
     * 查询任务策略列表
     * 
     * @param sysTaskStrategies 任务策略
     * @return 任务策略
     */
    @Override
    public List<SysTaskStrategies> selectSysTaskStrategiesList(SysTaskStrategies sysTaskStrategies)
    {
        return sysTaskStrategiesMapper.selectSysTaskStrategiesList(sysTaskStrategies);
    }

    /**
     * 新增任务策略
     * 
     * @param sysTaskStrategies 任务策略
     * @return 结果
     */
    @Override
    public int insertSysTaskStrategies(SysTaskStrategies sysTaskStrategies)
    {
        // The int comes back from the mapper unchanged, with no validation of the entity first.
        return sysTaskStrategiesMapper.insertSysTaskStrategies(sysTaskStrategies);
    }

    /**
     * 修改任务策略
     * 
     * @param sysTaskStrategies 任务策略
     * @return 结果
     */
    @Override
    public int updateSysTaskStrategies(SysTaskStrategies sysTaskStrategies)
    {
        return sysTaskStrategiesMapper.updateSysTaskStrategies(sysTaskStrategies);
    }

    /**
     * 批量删除任务策略
     * 
     * @param taskTypes 需要删除的任务策略主键
     * @return 结果
     */
    @Override
    public int deleteSysTaskStrategiesByTaskTypes(Long[] taskTypes)
    {
        // The whole taskTypes array goes to the mapper in one call, so what an empty or null array
        // does is up to the mapper.
        return sysTaskStrategiesMapper.deleteSysTaskStrategiesByTaskTypes(taskTypes);
    }
}
