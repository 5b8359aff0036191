package com.jalvadex.system.mapper;

import com.jalvadex.common.annotation.DataSource;
import com.jalvadex.common.enums.DataSourceType;
import com.jalvadex.system.domain.SysRobotLog;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 机器人状态数据Mapper接口
 */
@Repository
public interface SysRobotLogMapper
{
    /**
     * 查询机器人状态数据
     * 
     * @param datetime 机器人状态数据
     * @return 机器人状态数据
     */
    @DataSource(value = DataSourceType.SLAVE)
    public SysRobotLog selectSysRobotLogByDatetime(Date datetime);

    /**
     * 查询机器人状态数据列表
     * 
     * @param SysRobotLog 机器人状态数据
     * @return 机器人状态数据集合
     */
    @DataSource(value = DataSourceType.SLAVE)
    public List<SysRobotLog> selectSysRobotLogList(SysRobotLog SysRobotLog);

    /**
     * 新增机器人状态数据
     * 
     * @param SysRobotLog 机器人状态数据
     * @return 结果
     */
    @DataSource(value = DataSourceType.SLAVE)
    public int insertSysRobotLog(SysRobotLog SysRobotLog);

    /**
     * 查询机器人在指定时间是否已有状态数据
     *
     * @param robotName 机器人名称
     * @param datetime 时间
     * @return 结果
     */
    @DataSource(value = DataSourceType.SLAVE)
    int selectSysRobotLogExists(@Param("robotName") String robotName, @Param("datetime") Date datetime);

    /**
     * 展示当日的机器人动作统计
     * @param robotName 机器人名称
     * @return 当日的机器人动作统计
     */
    @DataSource(value = DataSourceType.SLAVE)
    public List<SysRobotLog> selectSysRobotListDay(String robotName);

    /**
     * 获取机器人当日的最新动作
     * @return 机器人当日的最新动作
     */
    @DataSource(value = DataSourceType.SLAVE)
    public List<SysRobotLog> selectAllSysRobotDataDay();

    /**
     * 展示当月的机器人动作统计
     * @param robotName 根据机器人名字统计
     * @return 当月的机器人动作统计
     */
    @DataSource(value = DataSourceType.SLAVE)
    public List<SysRobotLog> selectSysRobotListMonth(String robotName);

    /**
     * 修改机器人状态数据
     * 
     * @param SysRobotLog 机器人状态数据
     * @return 结果
     */
    @DataSource(value = DataSourceType.SLAVE)
    public int updateSysRobotLog(SysRobotLog SysRobotLog);

    /**
     * 删除机器人状态数据
     * 
     * @param datetime 机器人状态数据主键
     * @return 结果
     */
    @DataSource(value = DataSourceType.SLAVE)
    public int deleteSysRobotLogByDatetime(Date datetime);

    /**
     * 批量删除机器人状态数据
     * 
     * @param datetimes 需要删除的机器人状态数据主键
     * @return 结果
     */
    @DataSource(value = DataSourceType.SLAVE)
    public int deleteSysRobotLogByDatetimes(Date[] datetimes);

    /**
     * Like every method in this mapper, this runs against the SLAVE data source, writes included.
     * The int result is an affected row count.
     */
    @DataSource(value = DataSourceType.SLAVE)
    int distinctSysRobotLog();

    /**
     * Takes no cutoff argument, so any boundary time comes from the mapped SQL itself. Returns the
     * number of deleted rows.
     */
    @DataSource(value = DataSourceType.SLAVE)
    int deleteSysRobotLogBeforeDatetime();
}
