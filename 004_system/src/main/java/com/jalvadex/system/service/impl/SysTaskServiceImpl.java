package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.dto.TaskListQueryDTO;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.service.ISysTaskService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务Service业务层处理
 * 
 *
 */
@Service
public class SysTaskServiceImpl implements ISysTaskService 
{
    @Autowired
    private SysTaskMapper sysTaskMapper;

    /**
     * 查询任务
     * 
     * @param taskNo 任务主键
     * @return 任务
     */
    @Override
    public SysTask selectSysTaskByTaskNo(Long taskNo)
    {
        return sysTaskMapper.selectSysTaskByTaskNo(taskNo);
    }

    /**
     * 查询任务列表
     * 
     * @param sysTask 任务
     * @return 任务
     */
    @Override
    public List<SysTask> selectSysTaskList(SysTask sysTask)
    {
        return sysTaskMapper.selectSysTaskList(sysTask);
    }

    /**
     * 按查询条件查询历史任务列表
     *
     * @param queryDTO 查询条件
     * @return 任务集合
     */
    @Override
    public List<SysTask> queryTaskList(TaskListQueryDTO queryDTO)
    {
        return sysTaskMapper.queryTaskList(queryDTO);
    }

    /**
     * 新增任务
     * 
     * @param sysTask 任务
     * @return 结果
     */
    @Override
    public int insertSysTask(SysTask sysTask)
    {
        return sysTaskMapper.insertSysTask(sysTask);
    }

    /**
     * 修改任务
     * 
     * @param sysTask 任务
     * @return 结果
     */
    @Override
    public int updateSysTask(SysTask sysTask)
    {
        return sysTaskMapper.updateSysTask(sysTask);
    }

    /**
     * 取消任务（状态 4）
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    @Override
    public int cancelSysTask(Long taskNo)
    {
        return sysTaskMapper.cancelSysTask(taskNo);
    }

    /**
     * 暂停任务（状态 5）
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    @Override
    public int pauseSysTask(Long taskNo)
    {
        return sysTaskMapper.pauseSysTask(taskNo);
    }

    /**
     * 恢复任务（状态 6）
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    @Override
    public int resumeSysTask(Long taskNo)
    {
        return sysTaskMapper.resumeSysTask(taskNo);
    }

    /**
     * 挂起任务（状态 7）
     *
     * @param taskNo 任务主键
     * @return 结果
     */
    @Override
    public int suspendSysTask(Long taskNo)
    {
        return sysTaskMapper.suspendSysTask(taskNo);
    }

    /**
     * 批量删除任务
     * 
     * @param taskNos 需要删除的任务主键
     * @return 结果
     */
    @Override
    public int deleteSysTaskByTaskNos(Long[] taskNos)
    {
        return sysTaskMapper.deleteSysTaskByTaskNos(taskNos);
    }

    /**
     * 获取机器人当天任务数量
     *
     * @param robotName 机器人名字
     * @return 机器人任务数量
     */
    @Override
    public int selectSysRobotTaskCountDay(String robotName)
    {
        return sysTaskMapper.selectSysRobotTaskCountDay(robotName);
    }

    /**
     * 获取机器人当月任务数量
     *
     * @param robotName 机器人名字
     * @return 机器人任务数量
     */
    @Override
    public int selectSysRobotTaskCountMonth(String robotName)
    {
        return sysTaskMapper.selectSysRobotTaskCountMonth(robotName);
    }

    /**
     * 获取当天未分配任务数量
     *
     * @return 任务数量
     */
    @Override
    public int selectSysUnDispatchTaskCount()
    {
        return sysTaskMapper.selectSysUnDispatchTaskCount();
    }

    /**
     * 获取当月未分配任务数量
     *
     * @return 任务数量
     */
    @Override
    public int selectSysUnDispatchTaskCountMonth()
    {
        return sysTaskMapper.selectSysUnDispatchTaskCountMonth();
    }

    /**
     * 获取当天某状态的任务数量
     *
     * @param taskStatus 任务状态
     * @return 任务数量
     */
    @Override
    public int selectSysTaskCount(Long taskStatus)
    {
        return sysTaskMapper.selectSysTaskCount(taskStatus);
    }

    /**
     * 获取当月某状态的任务数量
     *
     * @param taskStatus 任务状态
     * @return 任务数量
     */
    @Override
    public int selectSysTaskCountMonth(Long taskStatus)
    {
        return sysTaskMapper.selectSysTaskCountMonth(taskStatus);
    }

    /**
     * 获取近七日每天的任务数量
     *
     * @return 任务数据
     */
    @Override
    public List<Map<Date, Integer>> selectTaskDataWeek()
    {
        return sysTaskMapper.selectTaskDataWeek();
    }
}
