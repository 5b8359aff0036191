package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.dto.TaskListQueryDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysTaskMapper {
    /**
     * A primitive long bound as no, so null is impossible here, unlike the boxed Long taken by
     * selectSysTaskByTaskNo.
     */
    SysTask entityOfNo(@Param("no") long no);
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
     * @param SysTask 任务
     * @return 任务集合
     */
    List<SysTask> selectSysTaskList(SysTask SysTask);

    /**
     * 按查询条件查询任务列表
     * @param queryDTO 查询条件
     * @return 任务集合
     */
    List<SysTask> queryTaskList(TaskListQueryDTO queryDTO);

    /**
     * 新增任务
     * 
     * @param SysTask 任务
     * @return 结果
     */
    public int insertSysTask(SysTask SysTask);

    /**
     * 修改任务
     * 
     * @param SysTask 任务
     * @return 结果
     */
    public int updateSysTask(SysTask SysTask);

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
     * 删除任务
     * 
     * @param taskNo 任务主键
     * @return 结果
     */
    public int deleteSysTaskByTaskNo(Long taskNo);

    /**
     * 批量删除任务
     * 
     * @param taskNos 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysTaskByTaskNos(Long[] taskNos);

    /**
     * 查询机器人未完成的任务
     * 
     * @param robotNo 机器人主键
     * @return 任务集合
     */
    public List<SysTask> selectIncompleteSysTaskList(Long robotNo);

    /**
     * 获取未分配任务数量
     * 
     * @return 结果
     */
    public int selectSysUnDispatchTaskCount();

    /**
     * 获取当前月未分配任务数量
     * 
     * @return 结果 任务数量
     */
    public int selectSysUnDispatchTaskCountMonth();

    /**
     * 获取任务信息
     * 
     * @param taskNo 任务号
     * @param robotName 机器人名字
     * @return 结果 任务信息
     */
    public SysTask getSysTask(Long taskNo, String robotName);

    /**
     * 获取未完成任务
     * 
     * @return 结果 任务集合
     */
    public List<SysTask> selectIncompleteSysTask();

    /**
     * 获取时间最新的任务
     * 
     * @return 结果 任务集合
     */
    public List<SysTask> selectIncompleteSysTaskByTime();

    /**
     * 优先级获取有序构建队列的数据
     */
    List<SysTask> selectIncompleteSysTaskByPriority();

    /**
     * 优先级获取有序执行队列的数据
     */
    public List<SysTask> selectExecutionSysTaskByPriority();

    /**
     * 获取所有任务
     * 
     * @return 结果 任务集合
     */
    public List<SysTask> selectAllSysTaskList();

    /**
     * 获取任务数量
     * 
     * @param taskStatus 任务状态
     * @return 结果 任务数量
     */
    public int selectSysTaskCount(Long taskStatus);

    /**
     * 获取当月任务数量
     * 
     * @param taskStatus 任务状态
     * @return 结果 任务数量
     */
    public int selectSysTaskCountMonth(Long taskStatus);

    /**
     * 获取机器人当天任务数量
     * 
     * @param robotName 机器人名字
     * @return 结果 机器人任务数量
     */
    public int selectSysRobotTaskCountDay(String robotName);

    /**
     * 获取机器人当月任务数量
     * 
     * @param robotName 机器人名字
     * @return 结果 机器人任务数量
     */
    public int selectSysRobotTaskCountMonth(String robotName);

    /**
     * 获取未完成任务
     * 
     * @param taskType 任务类型
     * @return 结果 任务集合
     */
    public List<SysTask> selectIncompleteSysTaskByType(Long taskType);

    /**
     * 返回所有匹配查询条件的数据
     * @param task
     * @return 数据列表
     */
    List<SysTask> specificTasks(@Param("task") SysTask task);

    /**
     * 返回是否有匹配查询条件的数据
     * @param task
     * @return true|false
     */
    boolean existsSpecificTasks(@org.apache.ibatis.annotations.Param("task") SysTask task);

    /**
     * 获取任务数量
     * 
     * @return 结果 任务数量
     */
    public int selectAllTaskCount();

    /**
     * 获取任务执行表单的数据
     * 
     * @return 结果 任务数据
     */
    @MapKey("id") 
	public List<Map<Date, Integer>> selectTaskDataWeek();

    /**
     * MyBatis turns the update count into rows affected > 0. False means the task was not marked
     * started for this robot, and callers must not assume the start took effect.
     */
    boolean markStart(@Param("taskNo") Long taskNo, @Param("robotName") String robotName);
    /**
     * Same rule as markStart: false when no task row was changed.
     */
    boolean markFinish(@Param("taskNo") Long taskNo);

    /**
     * 优先级排序的 initial 状态任务
     */
    List<SysTask> sortedInitialTasks();
}
