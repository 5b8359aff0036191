package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.service.ISysRoutePlanService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 定时任务Service业务层处理
 * 
 *
 */
@Service
public class SysRoutePlanServiceImpl implements ISysRoutePlanService 
{
    /**
     * Set by Spring field injection after construction. Every method here delegates to it
     * one-to-one.
     */
    @Autowired
    private SysRoutePlanMapper sysRoutePlanMapper;

    /**
     * 查询定时任务
     * 
     * @param routeNo 定时任务主键
     * @return 定时任务
     */
    @Override
    public SysRoutePlan selectSysRoutePlanByRouteNo(Long routeNo)
    {
        // routeNo is passed to the mapper without a null check. The result, found or not, is
        // returned unchanged.
        return sysRoutePlanMapper.selectSysRoutePlanByRouteNo(routeNo);
    }

    /**
     * 查询定时任务列表
     * 
     * @param sysRoutePlan 定时任务
     * @return 定时任务
     */
    @Override
    public List<SysRoutePlan> selectSysRoutePlanList(SysRoutePlan sysRoutePlan)
    {
        return sysRoutePlanMapper.selectSysRoutePlanList(sysRoutePlan);
    }

    /**
     * 新增定时任务
     * 
     * @param sysRoutePlan 定时任务
     * @return 结果
     */
    @Override
    public int insertSysRoutePlan(SysRoutePlan sysRoutePlan)
    {
        return sysRoutePlanMapper.insertSysRoutePlan(sysRoutePlan);
    }

    /**
     * 修改定时任务
     * 
     * @param sysRoutePlan 定时任务
     * @return 结果
     */
    @Override
    public int updateSysRoutePlan(SysRoutePlan sysRoutePlan)
    {
        // Insert and update return the mapper's count as-is, so callers must check for 0
        // themselves.
        return sysRoutePlanMapper.updateSysRoutePlan(sysRoutePlan);
    }

    /**
     * 删除定时任务对象
     * 
     * @param routeNos 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysRoutePlanByRouteNos(Long[] routeNos)
    {
        // Deletes every given routeNo in one mapper call. A null or empty array is not rejected
        // here.
        return sysRoutePlanMapper.deleteSysRoutePlanByRouteNos(routeNos);
    }

    /**
     * 删除定时任务信息
     * 
     * @param routeNo 定时任务主键
     * @return 结果
     */
    @Override
    public int deleteSysRoutePlanByRouteNo(Long routeNo)
    {
        return sysRoutePlanMapper.deleteSysRoutePlanByRouteNo(routeNo);
    }

}
