/*
 * Manages robot records under /system/robot and publishes Spring application events through the
 * ApplicationContext after changes. Unlike the neighbouring controllers, it is marked @Anonymous
 * and has no @PreAuthorize checks. add and edit write through ISysRobotService, then re-read the
 * stored row and publish events carrying it. remove publishes deletion events for each robot, then
 * deletes emulator records, then deletes the robots. getOdo reads live mileage from one of two
 * Netty client handlers depending on robot type, and manual publishes a dispatch event for a given
 * task and robot.
 */
package com.jalvadex.web.controller.system;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.annotation.Anonymous;
import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.netty.client.common.enumpool.RobotType;
import com.jalvadex.netty.client.handler.NettyClientActiveHandlerTest;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.event.AddRobotEvent;
import com.jalvadex.system.event.DeleteRobotEvent;
import com.jalvadex.system.event.RobotEnableEvent;
import com.jalvadex.system.event.RobotManualDispatchEvent;
import com.jalvadex.system.event.RobotModifyEvent;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.service.ISysEmulateService;
import com.jalvadex.system.service.ISysRobotService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 机器人信息Controller
 */
@Api("机器人信息")
@Anonymous
@RestController
@RequestMapping("/system/robot")
public class SysRobotController extends BaseController
{
    @Resource
    private ISysRobotService sysRobotService;
    @Resource
    private ApplicationContext applicationContext;
    @Resource
    private SysTaskMapper sysTaskMapper;
    @Resource
    private SysRobotMapper sysRobotMapper;
    /**
     * Supplies cached status messages for SEER robots in getOdo.
     */
    @Resource
    private NettyClientActiveHandlerTest nettyClientActiveHandlerTest;
    /**
     * Supplies cached status messages for SLAM and EMULATE robots in getOdo.
     */
    @Resource
    private SlamNettyClientActiveHandler slamNettyClientActiveHandler;
    @Resource
    private ISysEmulateService sysEmulateService;

    /**
     * Because this map is static, getOdoMap hands out a single instance shared by every caller;
     * nothing in this class puts entries into it.
     */
    private static Map<String, String> odoMap = new HashMap<>();

    /**
     * 查询机器人信息列表
     */
    @ApiOperation("查询机器人信息")
    @GetMapping("/list")
    public TableDataInfo list(SysRobot sysRobot)
    {
        startPage();
        List<SysRobot> list = sysRobotService.selectSysRobotList(sysRobot);
        return getDataTable(list);
    }

    /**
     * 导出机器人信息列表
     */
    @Log(title = "机器人信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysRobot sysRobot)
    {
        List<SysRobot> list = sysRobotService.selectSysRobotList(sysRobot);
        ExcelUtil<SysRobot> util = new ExcelUtil<SysRobot>(SysRobot.class);
        util.exportExcel(response, list, "机器人信息数据");
    }

    /**
     * 获取机器人详细信息
     */
    @ApiOperation("获取机器人详细信息")
    @GetMapping(value = "/{robotNo}")
    public AjaxResult getInfo(@PathVariable("robotNo") String robotNo)
    {
        return success(sysRobotService.selectSysRobotByRobotNo(robotNo));
    }

    /**
     * 新增机器人
     */
    @ApiOperation("新增机器人")
    @Log(title = "机器人信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysRobot sysRobot)
    {
        // Events are published only if the insert reports success. The robot is re-read by its
        // number so listeners receive the stored row, so robotNo must be set in the request body
        // for toString to work.
        AjaxResult r = toAjax(sysRobotService.insertSysRobot(sysRobot));
        if (r.isSuccess()) {
            SysRobot entity = sysRobotService.selectSysRobotByRobotNo(sysRobot.getRobotNo().toString());
            applicationContext.publishEvent(new AddRobotEvent(this, entity));
            applicationContext.publishEvent(new RobotModifyEvent.Add(this, entity));
        }
        return r;
    }

    /**
     * 修改机器人
     */
    @ApiOperation("修改机器人信息")
    @Log(title = "机器人信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysRobot sysRobot)
    {
        // The enable flag is read from the request before the update, so RobotEnableEvent carries
        // the value the client asked for together with the reloaded row.
        Integer robotEnable = sysRobot.getRobotEnable();
        AjaxResult r = toAjax(sysRobotService.updateSysRobot(sysRobot));

        if (r.isSuccess()) {
            SysRobot now = sysRobotService.selectSysRobotByRobotNo(sysRobot.getRobotNo().toString());
            applicationContext.publishEvent(new RobotEnableEvent(this,robotEnable, now));
            applicationContext.publishEvent(new RobotModifyEvent.Modify(this, now));
        }
        return r;
    }

    /**
     * 删除机器人
     */
    @ApiOperation("删除机器人")
    @Log(title = "机器人信息", businessType = BusinessType.DELETE)
    @DeleteMapping("/{robotIps}")
    public AjaxResult remove(@PathVariable String[] robotIps)
    {
        // Collects the IPs of type 3 robots so their emulator records can be deleted as well.
        List<String> emulateIps=new ArrayList<>();

        for (int i=0;i< robotIps.length;i++) {
            // Each IP is expected to match a stored robot, because its fields are read directly.
            // Both events are published while the robot row still exists, before any delete runs.
            SysRobot sysRobot = sysRobotService.selectSysRobotByRobotIp(robotIps[i]);
            applicationContext.publishEvent(new DeleteRobotEvent(this, sysRobot));
            applicationContext.publishEvent(new RobotModifyEvent.Del(this, sysRobot.getRobotNo()));
            if (sysRobot.getRobotType()==3){
                emulateIps.add(robotIps[i]);
            }
        }
        // Example: for IPs [A, B] where only B has type 3, array becomes [B]. Emulator rows for
        // those IPs are deleted first, then the robot rows for all the given IPs.
        String[] array = new String[emulateIps.size()];
        for (int i = 0; i < emulateIps.size(); i++) {
            array[i] = emulateIps.get(i);
        }
        sysEmulateService.deleteSysEmulateByEmulateIps(array);
        return toAjax(sysRobotService.deleteSysRobotByRobotIps(robotIps));
    }

    @ApiOperation("查询机器人里程")
    @PostMapping("/odo")
    public String getOdo() {
        // Only enabled robots are reported, and each is looked up again by name to get its type.
        List<SysRobot> sysRobotList = sysRobotMapper.getSysRobotEnable();
        JSONArray odoArray = new JSONArray();
        for (SysRobot robot : sysRobotList) {
            String robotName = robot.getRobotName();
            JSONObject subObj = new JSONObject();
            SysRobot sysRobot = new SysRobot();
            sysRobot.setRobotName(robotName);
            sysRobot = sysRobotMapper.getSysRobotInfoByRobotName(sysRobot);
            // Types other than SEER, SLAM and EMULATE match no case and are left out of the
            // result.
            RobotType type = RobotType.of(sysRobot.getRobotType());
            switch(type){
                case SEER:
                    JSONObject jsonData = nettyClientActiveHandlerTest.getRobotMsg(robotName);
                    // A robot with no cached message is skipped; continue moves on to the next
                    // robot in the loop.
                    if(jsonData==null){
                        continue;
                    }
                    // SEER values pass through unchanged as strings, renamed to the shared
                    // totalDist and currentDist keys.
                    String odo = jsonData.getString("odo");
                    String todayOdo = jsonData.getString("todayOdo");
                    subObj.put("robotName",robotName);
                    subObj.put("totalDist",odo);
                    subObj.put("currentDist",todayOdo);
                    odoArray.add(subObj);
                    break;
                case SLAM:
                case EMULATE:
                    JSONObject jsonData1 = slamNettyClientActiveHandler.getRobotMsg(robotName);
                    if(jsonData1==null){
                        continue;
                    }
                    String totalDist = jsonData1.getString("totalDist");
                    String currentDist = jsonData1.getString("currentDist");
                    subObj.put("robotName",robotName);
                    // SLAM and EMULATE distances are parsed as doubles and formatted to two
                    // decimals, so 1234.567 becomes 1234.57. A missing or non-numeric value makes
                    // parseDouble throw.
                    subObj.put("totalDist",String.format("%.2f",Double.parseDouble(totalDist)));
                    subObj.put("currentDist",String.format("%.2f",Double.parseDouble(currentDist)));
                    odoArray.add(subObj);
                    break;
            }
        }
        return odoArray.toString();
    }

    @Log(title = "机器人信息", businessType = BusinessType.UPDATE)
    @PutMapping("/manual/{robotNo}/{taskNo}")
    public AjaxResult manual(@PathVariable Long robotNo, @PathVariable Long taskNo) {
        // The task and the robot are loaded by their numbers and passed to
        // RobotManualDispatchEvent. The response is built from getRobotName's result via toAjax,
        // not from the outcome of the dispatch.
        SysTask sysTask = sysTaskMapper.selectSysTaskByTaskNo(taskNo);
        SysRobot sysRobot = sysRobotMapper.selectSysRobotByRobotNo(robotNo.toString());
        applicationContext.publishEvent(new RobotManualDispatchEvent(this, sysTask, sysRobot));
        return toAjax(sysRobotService.getRobotName(robotNo));
    }

    /**
     * Returns the static map itself, so changes one caller makes are visible to every other
     * caller.
     */
    public static Map<String, String> getOdoMap() {
        return odoMap;
    }
}
