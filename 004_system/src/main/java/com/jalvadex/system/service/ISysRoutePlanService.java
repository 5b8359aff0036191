package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysRoutePlan;
import java.util.List;

/**
 * 定时任务Service接口
 */
public interface ISysRoutePlanService
{
    /**
     * 查询定时任务
     *
     * @param routeNo 定时任务主键
     * @return 定时任务
     */
    public SysRoutePlan selectSysRoutePlanByRouteNo(Long routeNo);

    /**
     * 查询定时任务列表
     *
     * @param sysRoutePlan 定时任务
     * @return 定时任务
     */
    public List<SysRoutePlan> selectSysRoutePlanList(SysRoutePlan sysRoutePlan);

    /**
     * 新增定时任务
     *
     * @param sysRoutePlan 定时任务
     * @return 结果
     */
    public int insertSysRoutePlan(SysRoutePlan sysRoutePlan);

    /**
     * 修改定时任务
     *
     * @param sysRoutePlan 定时任务
     * @return 结果
     */
    public int updateSysRoutePlan(SysRoutePlan sysRoutePlan);

    /**
     * 删除定时任务对象
     *
     * @param routeNos 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysRoutePlanByRouteNos(Long[] routeNos);

    /**
     * 删除定时任务信息
     *
     * @param routeNo 定时任务主键
     * @return 结果
     */
    public int deleteSysRoutePlanByRouteNo(Long routeNo);
}
