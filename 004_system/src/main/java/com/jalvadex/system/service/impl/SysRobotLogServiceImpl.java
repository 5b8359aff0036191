/*
 * Spring service for robot log records that forwards each call to the injected SysRobotLogMapper
 * and returns its result unchanged. Most methods carry @DataSource with DataSourceType.SLAVE, but
 * the per-day and per-month queries do not. Besides lookups keyed by a Date, it offers two
 * maintenance calls that take no arguments.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.common.annotation.DataSource;
import com.jalvadex.common.enums.DataSourceType;
import com.jalvadex.system.domain.SysRobotLog;
import com.jalvadex.system.mapper.SysRobotLogMapper;
import com.jalvadex.system.service.ISysRobotLogService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机器人日志Service业务层处理
 * 
 *
 */
@Service
public class SysRobotLogServiceImpl implements ISysRobotLogService 
{
    /**
     * Set by Spring field injection and shared by every method, whatever its data source
     * annotation.
     */
    @Autowired
    private SysRobotLogMapper sysRobotLogMapper;

    /**
     * 查询机器人日志
     * 
     * @param datetime 机器人日志主键
     * @return 机器人日志
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public SysRobotLog selectSysRobotLogByDatetime(Date datetime)
    {
        return sysRobotLogMapper.selectSysRobotLogByDatetime(datetime);
    }

    /**
     * 查询机器人日志列表
     * 
     * @param sysRobotLog 机器人日志
     * @return 机器人日志
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public List<SysRobotLog> selectSysRobotLogList(SysRobotLog sysRobotLog)
    {
        return sysRobotLogMapper.selectSysRobotLogList(sysRobotLog);
    }

    /**
     * 统计每天物流车数量
     */
    @Override
    public List<SysRobotLog> selectSysRobotListDay(String robotName)
    {
        // Has no @DataSource annotation, unlike the lookups around it. robotName is forwarded as
        // given, and the list is returned unchanged.
        return sysRobotLogMapper.selectSysRobotListDay(robotName);
    }
    /**
     * 统计每个月物流车数量
     */
    @Override
    public List<SysRobotLog> selectSysRobotListMonth(String robotName){
        // Like the daily query, this has no @DataSource annotation.
        return sysRobotLogMapper.selectSysRobotListMonth(robotName);
    }

    /**
     * 新增机器人日志
     * 
     * @param sysRobotLog 机器人日志
     * @return 结果
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public int insertSysRobotLog(SysRobotLog sysRobotLog)
    {
        return sysRobotLogMapper.insertSysRobotLog(sysRobotLog);
    }

    /**
     * 修改机器人日志
     * 
     * @param sysRobotLog 机器人日志
     * @return 结果
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public int updateSysRobotLog(SysRobotLog sysRobotLog)
    {
        return sysRobotLogMapper.updateSysRobotLog(sysRobotLog);
    }

    /**
     * 删除机器人日志对象
     * 
     * @param datetimes 需要删除的数据ID
     * @return 结果
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public int deleteSysRobotLogByDatetimes(Date[] datetimes)
    {
        // The Date keys travel to the mapper as one array in a single call.
        return sysRobotLogMapper.deleteSysRobotLogByDatetimes(datetimes);
    }

    /**
     * 删除机器人日志信息
     * 
     * @param datetime 机器人日志主键
     * @return 结果
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public int deleteSysRobotLogByDatetime(Date datetime)
    {
        return sysRobotLogMapper.deleteSysRobotLogByDatetime(datetime);
    }

    /**
     * 删除机器人日志中较早的数据
     *
     * @return 结果
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public int deleteSysRobotLogBeforeDatetime()
    {
        // Takes no arguments, so no cutoff is chosen in this class, and the int from the mapper is
        // returned as is.
        return sysRobotLogMapper.deleteSysRobotLogBeforeDatetime();
    }

    /**
     * 机器人日志去重
     *
     * @return 结果
     */
    @DataSource(value =DataSourceType.SLAVE)
    @Override
    public int distinctSysRobotLog()
    {
        // Also takes no arguments, so nothing here decides which rows count as duplicates.
        return sysRobotLogMapper.distinctSysRobotLog();
    }
	}
