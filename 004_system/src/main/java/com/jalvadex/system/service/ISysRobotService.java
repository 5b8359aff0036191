package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysRobot;
import java.util.List;

/**
 * 自动化AGV信息Service接口
 */
public interface ISysRobotService
{
    /**
     * 查询自动化AGV信息
     *
     * @param robotNo 自动化AGV编号
     * @return 自动化AGV信息
     */
    public SysRobot selectSysRobotByRobotNo(String robotNo);

    /**
     * An alternate lookup by IP address. Deletion below is also by IP, not by robotNo.
     */
    public SysRobot selectSysRobotByRobotIp(String robotIp);

    /**
     * 查询自动化AGV信息列表
     *
     * @param sysRobot 自动化AGV信息
     * @return 自动化AGV信息
     */
    public List<SysRobot> selectSysRobotList(SysRobot sysRobot);

    /**
     * Takes no filter argument, unlike selectSysRobotList. The mapper decides which rows are
     * returned.
     */
    public List<SysRobot> selectAllSysRobotList();

    /**
     * 新增自动化AGV信息
     *
     * @param sysRobot 自动化AGV信息
     * @return 结果
     */
    public int insertSysRobot(SysRobot sysRobot);

    /**
     * 修改自动化AGV信息
     *
     * @param sysRobot 自动化AGV信息
     * @return 结果
     */
    public int updateSysRobot(SysRobot sysRobot);

    /**
     * 删除自动化AGV信息对象
     *
     * @param robotIps 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysRobotByRobotIps(String[] robotIps);

    /**
     * Returns an int for the given Long robotNo, taken straight from the mapper.
     */
    public int getRobotName(Long robotNo);

    /**
     * 查询在线的真实机器人
     */
    public List<SysRobot> getSysRobotReal();
}
