package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysRoutePlan;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * now() returns one route with no key, so several rows make MyBatis throw. getSysRoutePlanType
 * returns null when routeNo has no row.
 */
@Repository
public interface SysRoutePlanMapper {
    /**
     * 查询当前路线
     * 
     * @return 路线
     */
    public SysRoutePlan now();
    
    /**
     * 查询路线
     * 
     * @param routeNo 路线主键
     * @return 路线
     */
    public SysRoutePlan selectSysRoutePlanByRouteNo(Long routeNo);

    /**
     * 查询路线列表
     * 
     * @param SysRoutePlan 路线
     * @return 路线集合
     */
    public List<SysRoutePlan> selectSysRoutePlanList(SysRoutePlan SysRoutePlan);

    /**
     * 新增路线
     * 
     * @param SysRoutePlan 路线
     * @return 结果
     */
    public int insertSysRoutePlan(SysRoutePlan SysRoutePlan);

    /**
     * 修改路线
     * 
     * @param SysRoutePlan 路线
     * @return 结果
     */
    public int updateSysRoutePlan(SysRoutePlan SysRoutePlan);

    /**
     * 删除路线
     * 
     * @param routeNo 路线主键
     * @return 结果
     */
    public int deleteSysRoutePlanByRouteNo(Long routeNo);

    /**
     * 批量删除路线
     * 
     * @param routeNos 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysRoutePlanByRouteNos(Long[] routeNos);

    /**
     * 获取任务路线图
     * 
     * @param routeNo 路线主键
     * @return 路线图
     */
    public String getSysRoutePlanType(Long routeNo);
}
