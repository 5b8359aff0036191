/*
 * Exposes REST endpoints under /system/task for task records: paged and historical listing, Excel
 * export, lookup, create, edit, delete, the state changes cancel, pause, resume and suspend, and
 * dashboard counts per robot and per status. Spring Security evaluates each endpoint's
 * PreAuthorize permission expression before the method runs. Every endpoint relies on
 * ISysTaskService. SysTaskMapper is used only by pause, resume and suspend, to load the task that
 * goes into the published application event before the service call runs. Robot names from
 * ISysRobotService key the per-robot counts.
 */
package com.jalvadex.web.controller.system;

import cn.hutool.json.JSONArray;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.dto.RobotTaskListDTO;
import com.jalvadex.system.dto.TaskListQueryDTO;
import com.jalvadex.system.event.TaskPauseEvent;
import com.jalvadex.system.event.TaskResumeEvent;
import com.jalvadex.system.event.TaskSuspendEvent;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.service.ISysRobotService;
import com.jalvadex.system.service.ISysTaskService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务信息Controller
 */
@Api(value = "任务信息")
@RestController
@RequestMapping("/system/task")

public class SysTaskController extends BaseController {

    /**
     * Task service used by every endpoint in this controller; its lists go to getDataTable or
     * ExcelUtil, and its write results go to toAjax.
     */
    @Autowired
    private ISysTaskService sysTaskService;

    /**
     * Read directly only to load the task record carried by the pause, resume and suspend events.
     */
    @Autowired
    private SysTaskMapper sysTaskMapper;

    /**
     * Supplies the robot list whose names key the day and month counts in getRobotTaskData.
     */
    @Autowired
    private ISysRobotService sysRobotService;

    /**
     * Publishes TaskPauseEvent, TaskResumeEvent and TaskSuspendEvent to the application's event
     * listeners.
     */
    @Autowired
    ApplicationContext applicationContext;

    /**
     * 查询任务信息列表
     */
    @ApiOperation("查询任务信息列表")
    @PreAuthorize("@ss.hasPermi('system:task:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysTask sysTask) {
        System.out.println(Thread.currentThread().getName());
        // Paging is set up right before the one list query, and getDataTable wraps the resulting
        // list into the table response.
        startPage();
        List<SysTask> list = sysTaskService.selectSysTaskList(sysTask);
        return getDataTable(list);
    }
    /**
     * 历史任务信息列表
     */
    @ApiOperation("历史任务信息列表")
    @PreAuthorize("@ss.hasPermi('system:task:list')")
    @GetMapping("/hisList")
    public TableDataInfo hisList(TaskListQueryDTO query) {
        System.out.println(Thread.currentThread().getName());
        // Same paging flow as list, but the filter comes from the TaskListQueryDTO fields and goes
        // through queryTaskList instead of selectSysTaskList.
        startPage();
        List<SysTask> list = sysTaskService.queryTaskList(query);
        return getDataTable(list);
    }

    /**
     * 导出任务信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:task:export')")
    @Log(title = "任务信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysTask sysTask) {
        // No startPage call here, so the whole list matching the sysTask filter is written to the
        // sheet named by the third argument.
        List<SysTask> list = sysTaskService.selectSysTaskList(sysTask);
        ExcelUtil<SysTask> util = new ExcelUtil<SysTask>(SysTask.class);
        util.exportExcel(response, list, "任务信息数据");
    }

    /**
     * 获取任务信息详细信息
     */
    @ApiOperation("获取任务信息详细信息")
    @PreAuthorize("@ss.hasPermi('system:task:query')")
    @GetMapping(value = "/{taskNo}")
    public AjaxResult getInfo(@PathVariable("taskNo") Long taskNo) {
        return success(sysTaskService.selectSysTaskByTaskNo(taskNo));
    }

    /**
     * 新增任务信息
     */
    @ApiOperation("新增任务信息")
    @PreAuthorize("@ss.hasPermi('system:task:add')")
    @Log(title = "任务信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysTask sysTask) {
        return toAjax(sysTaskService.insertSysTask(sysTask));
    }

    /**
     * 修改任务信息
     */
    @ApiOperation("修改任务信息")
    @PreAuthorize("@ss.hasPermi('system:task:edit')")
    @Log(title = "任务信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysTask sysTask) {
        return toAjax(sysTaskService.updateSysTask(sysTask));
    }

    /**
     * 取消任务
     */
    @ApiOperation("取消任务")
    @PreAuthorize("@ss.hasPermi('system:task:cancel')")
    @Log(title = "任务信息", businessType = BusinessType.UPDATE)
    @PutMapping("/cancel/{taskNo}")
    public AjaxResult cancel(@PathVariable Long taskNo) {
        return toAjax(sysTaskService.cancelSysTask(taskNo));
    }

    /**
     * 暂停任务
     */
    @ApiOperation("暂停任务")
    @PreAuthorize("@ss.hasPermi('system:task:pause')")
    @Log(title = "暂停任务信息", businessType = BusinessType.UPDATE)
    @PutMapping("/pause/{taskNo}")
    public AjaxResult pause(@PathVariable Long taskNo) {
        // The task is loaded and the event published before pauseSysTask is called, so listeners
        // get the record as it was read first. The response depends only on the service's result.
        SysTask sysTask = sysTaskMapper.selectSysTaskByTaskNo(taskNo);
        applicationContext.publishEvent(new TaskPauseEvent(this, sysTask));
        System.out.println("暂停任务事件发布");
        return toAjax(sysTaskService.pauseSysTask(taskNo));
    }

    /**
     * 继续任务
     */
    @ApiOperation("继续任务")
    @PreAuthorize("@ss.hasPermi('system:task:resume')")
    @Log(title = "继续任务信息", businessType = BusinessType.UPDATE)
    @PutMapping("/resume/{taskNo}")
    public AjaxResult resume(@PathVariable("taskNo") Long taskNo) {
        // As in pause, the event carries the task as loaded before resumeSysTask is called.
        SysTask sysTask = sysTaskMapper.selectSysTaskByTaskNo(taskNo);
        applicationContext.publishEvent(new TaskResumeEvent(this, sysTask));

        return toAjax(sysTaskService.resumeSysTask(taskNo));
    }

    /**
     * 中断任务
     */
    @ApiOperation("中断任务")
    @PreAuthorize("@ss.hasPermi('system:task:suspend')")
    @Log(title = "中断任务信息", businessType = BusinessType.UPDATE)
    @PutMapping("/suspend/{taskNo}")
    public AjaxResult suspend(@PathVariable Long taskNo) {
        // As in pause, the suspend event is published with the record read first, and
        // suspendSysTask's result forms the response.
        SysTask sysTask = sysTaskMapper.selectSysTaskByTaskNo(taskNo);
        applicationContext.publishEvent(new TaskSuspendEvent(this, sysTask));
        return toAjax(sysTaskService.suspendSysTask(taskNo));
    }



    /**
     * 删除任务信息
     */
    @ApiOperation("删除任务")
    @PreAuthorize("@ss.hasPermi('system:task:remove')")
    @Log(title = "删除任务信息", businessType = BusinessType.DELETE)
    @DeleteMapping("/{taskNos}")
    public AjaxResult remove(@PathVariable Long[] taskNos) {
        // Spring splits a comma-separated path segment into the array, so DELETE /system/task/3,5
        // passes [3, 5] to the service in one call.
        return toAjax(sysTaskService.deleteSysTaskByTaskNos(taskNos));
    }

    /**
     * 查询机器人执行任务数据
     */
    @ApiOperation("查询机器人执行任务数据")
    @PreAuthorize("@ss.hasPermi('system:task:robot')")
    @GetMapping(value = "/robot")
    public AjaxResult getRobotTaskData() {
        // One DTO is built per robot, in the order the robot service returns them; an empty robot
        // list yields an empty list in the success payload.
        List<RobotTaskListDTO> robotTaskListDTOS = new ArrayList<>();
        List<SysRobot> robotList = sysRobotService.selectAllSysRobotList();
        // These arrays run parallel to robotList by index and only stage values before they are
        // copied into each DTO.
        String[] robotName = new String[robotList.size()];
        int[] robotTaskDay = new int[robotList.size()];
        int[] robotTaskMonth = new int[robotList.size()];
        for (int i = 0; i < robotList.size(); i++) {
            robotName[i] = robotList.get(i).getRobotName();
            RobotTaskListDTO robotTaskListDTO = new RobotTaskListDTO();

            // Each robot costs two count queries keyed by its name, so three robots mean six
            // service calls and three DTOs.
            robotTaskDay[i] = sysTaskService.selectSysRobotTaskCountDay(robotName[i]);
            robotTaskMonth[i] = sysTaskService.selectSysRobotTaskCountMonth(robotName[i]);

            robotTaskListDTO.setRobotName(robotName[i]);
            robotTaskListDTO.setDayTaskNum(robotTaskDay[i]);
            robotTaskListDTO.setMonthTaskNum(robotTaskMonth[i]);
            robotTaskListDTOS.add(robotTaskListDTO);
        }

        return AjaxResult.success(robotTaskListDTOS);
    }

    /**
     * 查询任务各个状态数据
     */
    @ApiOperation("查询任务各个状态数据")
    @PreAuthorize("@ss.hasPermi('system:task:taskstatus')")
    @GetMapping(value = "/taskstatus")
    public AjaxResult getTaskData() {
        // Both maps use status codes as string keys: "1" holds the undispatched counts, and "2" to
        // "13" are filled by the loop below.
        Map<String, Integer> taskDay = new HashMap<>();
        Map<String, Integer> taskMonth = new HashMap<>();
        // 状态 1 为未派发任务，其余状态逐一统计
        taskDay.put("1", sysTaskService.selectSysUnDispatchTaskCount());
        taskMonth.put("1", sysTaskService.selectSysUnDispatchTaskCountMonth());
        // Runs for i = 2 through 13, twelve statuses, each getting a day and a month count; for
        // example i = 5 stores both counts under key "5".
        for (long i = 2; i < 14; i++) {
            String key = Long.toString(i);
            taskDay.put(key, sysTaskService.selectSysTaskCount(i));
            taskMonth.put(key, sysTaskService.selectSysTaskCountMonth(i));
        }
        // The response wraps the two maps in a single-element array shaped as [{taskDayNum: {...},
        // taskMonthNum: {...}}].
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskDayNum", taskDay);
        jsonObject.put("taskMonthNum", taskMonth);
        JSONArray taskData = new JSONArray();
        taskData.add(jsonObject);
        return AjaxResult.success(taskData);
    }


    /**
     * 查询机器人近七日执行任务数据
     */
    @ApiOperation("查询机器人近七日执行任务数据")
    @PreAuthorize("@ss.hasPermi('system:task:week')")
    @GetMapping(value = "/week")
    public AjaxResult getTaskWeekData() {
        // The seven-day data is shaped entirely by selectTaskDataWeek and returned as it comes.
        return AjaxResult.success(sysTaskService.selectTaskDataWeek());
    }


}
