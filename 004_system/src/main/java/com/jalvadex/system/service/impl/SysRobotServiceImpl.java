/*
 * Spring service that forwards AGV record operations to the injected SysRobotMapper. Single
 * lookups work by a String robotNo or by robotIp, batch deletion works by robot IPs, and two list
 * queries take no filter at all.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.service.ISysRobotService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自动化AGV信息Service业务层处理
 * 
 *
 */
@Service
public class SysRobotServiceImpl implements ISysRobotService 
{
    /**
     * Injected by Spring through the field; every method uses it and nothing else.
     */
    @Autowired
    private SysRobotMapper sysRobotMapper;

    /**
     * 查询自动化AGV信息
     * 
     * @param robotNo 自动化AGV编号
     * @return 自动化AGV信息
     */
    @Override
    public SysRobot selectSysRobotByRobotNo(String robotNo)
    {
        // robotNo is a String here but a Long in getRobotName, so callers must convert between the
        // two.
        return sysRobotMapper.selectSysRobotByRobotNo(robotNo);
    }

    @Override
    public SysRobot selectSysRobotByRobotIp(String robotIp)
    {
        return sysRobotMapper.selectSysRobotByRobotIp(robotIp);
    }

    /**
     * 查询自动化AGV信息列表
     * 
     * @param sysRobot 自动化AGV信息
     * @return 自动化AGV信息
     */
    @Override
    public List<SysRobot> selectSysRobotList(SysRobot sysRobot)
    {
        return sysRobotMapper.selectSysRobotList(sysRobot);
    }
    
    /**
     * Takes no filter object, unlike selectSysRobotList, so the mapper alone decides the rows.
     */
    @Override
    public List<SysRobot> selectAllSysRobotList()
    {
        return sysRobotMapper.selectAllSysRobotList();
    }

    /**
     * 新增自动化AGV信息
     * 
     * @param sysRobot 自动化AGV信息
     * @return 结果
     */
    @Override
    public int insertSysRobot(SysRobot sysRobot)
    {
        return sysRobotMapper.insertSysRobot(sysRobot);
    }

    /**
     * 修改自动化AGV信息
     * 
     * @param sysRobot 自动化AGV信息
     * @return 结果
     */
    @Override
    public int updateSysRobot(SysRobot sysRobot)
    {
        return sysRobotMapper.updateSysRobot(sysRobot);
    }

    /**
     * 删除自动化AGV信息对象
     * 
     * @param robotIps 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysRobotByRobotIps(String[] robotIps)
    {
        // Deletion is keyed by IP, not robotNo, and the array goes to the mapper in one call.
        return sysRobotMapper.deleteSysRobotByRobotIps(robotIps);
    }

    @Override
    public int getRobotName(Long robotNo) {
        return sysRobotMapper.getRobotName(robotNo);
    }

    /**
     * A list query that takes no arguments; its result is returned unchanged.
     */
    @Override
    public List<SysRobot> getSysRobotReal() {
        return sysRobotMapper.getSysRobotReal();
    }
}
