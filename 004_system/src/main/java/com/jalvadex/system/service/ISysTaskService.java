package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.dto.TaskListQueryDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 任务Service接口
 */
public interface ISysTaskService
{
    /**
     * 查询任务
     *
     * @param taskNo 任务主键
     * @return 任务
     */
    public SysTask selectSysTaskByTaskNo(Long taskNo);

    /**
     * 查询任务列表
     *
     * @param sysTask 任务
     * @return 任务集合
     */
    public List<SysTask> selectSysTaskList(SysTask sysTask);

    /**
     * 按查询条件查询历史任务列表
     *
     * @param queryDTO 查询条件
     * @return 任务集合
     */
    public List<SysTask> queryTaskList(TaskListQueryDTO queryDTO);

    /**
     * 新增任务
     *
     * @param sysTask 任务
     * @return 结果
     */
    public int insertSysTask(SysTask sysTask);

    /**
     * 修改任务
     *
     * @param sysTask 任务
     * @return 结果
     */
    public int updateSysTask(SysTask sysTask);

    /**
     * 取消任务
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    public int cancelSysTask(Long taskNo);

    /**
     * 暂停任务
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    public int pauseSysTask(Long taskNo);

    /**
     * 恢复任务
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    public int resumeSysTask(Long taskNo);

    /**
     * 挂起任务
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    public int suspendSysTask(Long taskNo);

    /**
     * 批量删除任务
     *
     * @param taskNos 需要删除的任务主键集合
     * @return 结果
     */
    public int deleteSysTaskByTaskNos(Long[] taskNos);

    /**
     * 获取机器人当天任务数量
     *
     * @param robotName 机器人名字
     * @return 机器人任务数量
     */
    public int selectSysRobotTaskCountDay(String robotName);

    /**
     * 获取机器人当月任务数量
     *
     * @param robotName 机器人名字
     * @return 机器人任务数量
     */
    public int selectSysRobotTaskCountMonth(String robotName);

    /**
     * 获取当天未分配任务数量
     *
     * @return 任务数量
     */
    public int selectSysUnDispatchTaskCount();

    /**
     * 获取当月未分配任务数量
     *
     * @return 任务数量
     */
    public int selectSysUnDispatchTaskCountMonth();

    /**
     * 获取当天某状态的任务数量
     *
     * @param taskStatus 任务状态
     * @return 任务数量
     */
    public int selectSysTaskCount(Long taskStatus);

    /**
     * 获取当月某状态的任务数量
     *
     * @param taskStatus 任务状态
     * @return 任务数量
     */
    public int selectSysTaskCountMonth(Long taskStatus);

    /**
     * 获取近七日每天的任务数量
     *
     * @return 任务数据
     */
    public List<Map<Date, Integer>> selectTaskDataWeek();
}
