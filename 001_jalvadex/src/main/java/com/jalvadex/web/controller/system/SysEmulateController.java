/*
 * Manages simulated robots and keeps a matching robot record alongside each one, so every write
 * touches both the emulate data through ISysEmulateService and the robot data through
 * ISysRobotService or SysRobotController. The two are linked by IP. Add copies the emulate's IP,
 * name and location into a new robot. Edit finds the robot by the IP stored before the change.
 * Remove deletes both by the same IP array. Add and remove also publish application events through
 * the ApplicationContext before any database write.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Anonymous;
import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysEmulate;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.event.AddEmulateEvent;
import com.jalvadex.system.event.DeleteRobotEvent;
import com.jalvadex.system.service.ISysEmulateService;
import com.jalvadex.system.service.ISysRobotService;

import io.swagger.annotations.Api;

import java.util.List;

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
 * 仿真机器人信息Controller
 */
@Api("仿真机器人信息")
@Anonymous
@RestController
@RequestMapping("/system/emulate")
public class SysEmulateController extends BaseController {
    @Autowired
    private ISysEmulateService sysEmulateService;
    @Autowired
    private ISysRobotService sysRobotService;
    /**
     * This is used only to publish AddEmulateEvent and DeleteRobotEvent, and in both handlers the
     * publish happens before the related inserts or deletes.
     */
    @Autowired
    ApplicationContext applicationContext;
    /**
     * Robot creation goes through this controller's add handler rather than straight to the robot
     * service, so whatever that handler does on add also runs for simulated robots.
     */
    @Autowired
    private SysRobotController sysRobotController;

    /**
     * 查询仿真机器人信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:emulate:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysEmulate sysEmulate) {
        startPage();
        List<SysEmulate> list = sysEmulateService.selectSysEmulateList(sysEmulate);
        return getDataTable(list);
    }

    /**
     * 导出仿真机器人信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:emulate:export')")
    @Log(title = "仿真机器人信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysEmulate sysEmulate) {
        List<SysEmulate> list = sysEmulateService.selectSysEmulateList(sysEmulate);
        ExcelUtil<SysEmulate> util = new ExcelUtil<SysEmulate>(SysEmulate.class);
        util.exportExcel(response, list, "仿真机器人信息数据");
    }

    /**
     * 获取仿真机器人信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:emulate:query')")
    @GetMapping(value = "/{emulateId}")
    public AjaxResult getInfo(@PathVariable("emulateId") Long emulateId) {
        return success(sysEmulateService.selectSysEmulateByEmulateId(emulateId));
    }

    /**
     * 新增仿真机器人信息
     */
    @PreAuthorize("@ss.hasPermi('system:emulate:add')")
    @Log(title = "仿真机器人信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysEmulate sysEmulate) {
        // The event carries the request body as received, before either record is inserted.
        applicationContext.publishEvent(new AddEmulateEvent(this, sysEmulate));
        SysRobot sysRobot = new SysRobot();
        // Build the robot from the fixed defaults in addNormalRobot, then overwrite IP, name and
        // docking station from the emulate. The shared IP is what later lets edit and remove find
        // this robot.
        sysRobot = addNormalRobot(sysRobot);
        String robotIp = sysEmulate.getEmulateIp();
        String robotName = sysEmulate.getEmulateName();
        String dockingStation = sysEmulate.getEmulateLocation();
        sysRobot.setDockingStation(dockingStation);
        sysRobot.setRobotIp(robotIp);
        sysRobot.setRobotName(robotName);
        sysRobotController.add(sysRobot);
        // Only the emulate insert decides the response. The AjaxResult returned by the robot add
        // above is not used.
        return toAjax(sysEmulateService.insertSysEmulate(sysEmulate));
    }

    /**
     * 修改仿真机器人信息
     */
    @PreAuthorize("@ss.hasPermi('system:emulate:edit')")
    @Log(title = "仿真机器人信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysEmulate sysEmulate) {
        // The new IP comes from the body, but the robot is looked up by the IP still stored for
        // this emulateId. For that reason the robot is updated before the emulate row, while that
        // row still holds its old value.
        String emulateIp = sysEmulate.getEmulateIp();
        // 按修改前的IP找到对应的机器人，IP 可能在本次修改中改变
        SysRobot sysRobot = sysRobotService.selectSysRobotByRobotIp(
                sysEmulateService.selectSysEmulateByEmulateId(sysEmulate.getEmulateId()).getEmulateIp());
        String robotName = sysEmulate.getEmulateName();
        String dockingStation = sysEmulate.getEmulateLocation();
        sysRobot.setDockingStation(dockingStation);
        sysRobot.setRobotIp(emulateIp);
        sysRobot.setRobotName(robotName);
        // The robot's IP, name and docking station follow the edited emulate, so the two records
        // stay linked by the new IP.
        sysRobotService.updateSysRobot(sysRobot);
        return toAjax(sysEmulateService.updateSysEmulate(sysEmulate));
    }

    /**
     * 删除仿真机器人信息
     */
    @PreAuthorize("@ss.hasPermi('system:emulate:remove')")
    @Log(title = "仿真机器人信息", businessType = BusinessType.DELETE)
    @DeleteMapping("/{emulateIps}")
    public AjaxResult remove(@PathVariable String[] emulateIps) {
        // Each IP is resolved first to its emulate, then to its robot, and one DeleteRobotEvent is
        // published per robot. All of this happens before any delete, so the lookups still see the
        // stored rows.
        for (int i = 0; i < emulateIps.length; i++) {
            SysEmulate sysEmulate = sysEmulateService.selectSysEmulateByEmulateIp(emulateIps[i]);
            String emulateIP = sysEmulate.getEmulateIp();
            SysRobot sysRobot = sysRobotService.selectSysRobotByRobotIp(emulateIP);
            applicationContext.publishEvent(new DeleteRobotEvent(this, sysRobot));
        }
        // The same IP array deletes the robots and then the emulates, relying on add having given
        // each robot its emulate's IP. Only the emulate delete result reaches toAjax.
        sysRobotService.deleteSysRobotByRobotIps(emulateIps);
        return toAjax(sysEmulateService.deleteSysEmulateByEmulateIps(emulateIps));
    }

    /**
     * 填充仿真机器人的默认参数
     */
    public SysRobot addNormalRobot(SysRobot sysRobot) {
        // This mutates and returns the same object, so add's reassignment keeps the same instance.
        // All values here are constants; none are taken from the emulate, whose fields add copies
        // afterwards.
        sysRobot.setRobotIdle(1);
        sysRobot.setRobotEnable(1);

        sysRobot.setRobotType(3L);

        sysRobot.setRobotStatus(1);
        sysRobot.setRobotBatteryLower("0.8");
        sysRobot.setBatteryBusyLower("0.1");
        sysRobot.setBatteryBusyUpper("0.5");
        sysRobot.setBatteryFreeLower("0.5");
        sysRobot.setBatteryFreeUpper("0.9");

        sysRobot.setRobotMode(0);
        sysRobot.setRobotBatteryLower("0.1");
        sysRobot.setRobotCharge("0");
        sysRobot.setRobotPriority("1");
        sysRobot.setRobotPriority("1");

        return sysRobot;
    }

}
