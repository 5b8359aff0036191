/*
 * Spring service that passes each charge strategy query, insert, update and delete straight to the
 * injected SysChargeStrategiesMapper, keyed by a Long chargeType. It adds no checks, caching or
 * transaction settings, so the values returned and the exceptions thrown are the mapper's own.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysChargeStrategies;
import com.jalvadex.system.mapper.SysChargeStrategiesMapper;
import com.jalvadex.system.service.ISysChargeStrategiesService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机器人策略Service业务层处理
 * 
 *
 */
@Service
public class SysChargeStrategiesServiceImpl implements ISysChargeStrategiesService 
{
    /**
     * Set by Spring field injection, so an instance built with new keeps it null and every method
     * would throw NullPointerException.
     */
    @Autowired
    private SysChargeStrategiesMapper sysChargeStrategiesMapper;

    /**
     * 查询机器人策略
     * 
     * @param chargeType 机器人策略主键
     * @return 机器人策略
     */
    @Override
    public SysChargeStrategies selectSysChargeStrategiesByChargeType(Long chargeType)
    {
        // The chargeType key reaches the mapper unchecked, so a null key is for the mapper to
        // handle.
        return sysChargeStrategiesMapper.selectSysChargeStrategiesByChargeType(chargeType);
    }

    /**
     * 查询机器人策略列表
     * 
     * @param sysChargeStrategies 机器人策略
     * @return 机器人策略
     */
    @Override
    public List<SysChargeStrategies> selectSysChargeStrategiesList(SysChargeStrategies sysChargeStrategies)
    {
        return sysChargeStrategiesMapper.selectSysChargeStrategiesList(sysChargeStrategies);
    }

    /**
     * 新增机器人策略
     * 
     * @param sysChargeStrategies 机器人策略
     * @return 结果
     */
    @Override
    public int insertSysChargeStrategies(SysChargeStrategies sysChargeStrategies)
    {
        // The mapper's int result is returned untouched, and this class never inspects it.
        return sysChargeStrategiesMapper.insertSysChargeStrategies(sysChargeStrategies);
    }

    /**
     * 修改机器人策略
     * 
     * @param sysChargeStrategies 机器人策略
     * @return 结果
     */
    @Override
    public int updateSysChargeStrategies(SysChargeStrategies sysChargeStrategies)
    {
        return sysChargeStrategiesMapper.updateSysChargeStrategies(sysChargeStrategies);
    }

    /**
     * 删除机器人策略对象
     * 
     * @param chargeTypes 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysChargeStrategiesByChargeTypes(Long[] chargeTypes)
    {
        // The whole array goes to the mapper in one call with no loop here, so empty or null
        // arrays are left to the mapper.
        return sysChargeStrategiesMapper.deleteSysChargeStrategiesByChargeTypes(chargeTypes);
    }

    /**
     * 删除机器人策略信息
     * 
     * @param chargeType 机器人策略主键
     * @return 结果
     */
    @Override
    public int deleteSysChargeStrategiesByChargeType(Long chargeType)
    {
        return sysChargeStrategiesMapper.deleteSysChargeStrategiesByChargeType(chargeType);
    }
}
