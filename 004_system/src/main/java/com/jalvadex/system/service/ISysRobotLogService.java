package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysRobotLog;
import java.util.Date;
import java.util.List;

/**
 * 机器人日志Service接口
 */
public interface ISysRobotLogService
{
    /**
     * 查询机器人日志
     *
     * @param datetime 机器人日志主键
     * @return 机器人日志
     */
    public SysRobotLog selectSysRobotLogByDatetime(Date datetime);

    /**
     * 查询机器人日志列表
     *
     * @param sysRobotLog 机器人日志
     * @return 机器人日志
     */
    public List<SysRobotLog> selectSysRobotLogList(SysRobotLog sysRobotLog);

    /**
     * 统计每天物流车数量
     */
    public List<SysRobotLog> selectSysRobotListDay(String robotName);

    /**
     * 统计每个月物流车数量
     */
    public List<SysRobotLog> selectSysRobotListMonth(String robotName);

    /**
     * 新增机器人日志
     *
     * @param sysRobotLog 机器人日志
     * @return 结果
     */
    public int insertSysRobotLog(SysRobotLog sysRobotLog);

    /**
     * 修改机器人日志
     *
     * @param sysRobotLog 机器人日志
     * @return 结果
     */
    public int updateSysRobotLog(SysRobotLog sysRobotLog);

    /**
     * 删除机器人日志对象
     *
     * @param datetimes 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysRobotLogByDatetimes(Date[] datetimes);

    /**
     * 删除机器人日志信息
     *
     * @param datetime 机器人日志主键
     * @return 结果
     */
    public int deleteSysRobotLogByDatetime(Date datetime);

    /**
     * 删除机器人日志中较早的数据
     *
     * @return 结果
     */
    public int deleteSysRobotLogBeforeDatetime();

    /**
     * 机器人日志去重
     *
     * @return 结果
     */
    public int distinctSysRobotLog();
}
