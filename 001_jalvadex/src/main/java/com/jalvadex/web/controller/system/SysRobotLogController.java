/*
 * Serves robot log records over REST: a paged list, an Excel export, lookup by timestamp, insert,
 * update and bulk delete. Each of these is handed to the log service behind a permission check,
 * and the export and write handlers are also recorded through @Log. A separate endpoint builds a
 * daily summary from a text file rather than the database. It opens today's log file in a fixed
 * directory, has readFile turn its lines into parallel per-column lists, then walks those lists
 * once per distinct robot name. For each robot it totals distance, measures the span between the
 * first and last timestamps, and averages power.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysRobotLog;
import com.jalvadex.system.dto.RobotLogQueryDTO;
import com.jalvadex.system.service.ISysRobotLogService;
import com.jalvadex.system.service.ISysRobotService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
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
 * 机器人日志信息Controller
 */
@Api(value = "机器人运行信息")
@RestController
@RequestMapping("/system/log")
public class SysRobotLogController extends BaseController {
    @Autowired
    private ISysRobotLogService sysRobotLogService;
    @Autowired
    private ISysRobotService sysRobotService;

    /**
     * 查询机器人日志信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:log:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysRobotLog sysRobotLog) {
        // Called right before the select so that the paging it sets up from the request applies to
        // this query and not to a later one.
        startPage();
        List<SysRobotLog> list = sysRobotLogService.selectSysRobotLogList(sysRobotLog);
        return getDataTable(list);
    }

    /**
     * 导出机器人日志信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:log:export')")
    @Log(title = "机器人日志信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysRobotLog sysRobotLog) {
        // There is no startPage here, so the export holds every row the filter matches, not just
        // one page.
        List<SysRobotLog> list = sysRobotLogService.selectSysRobotLogList(sysRobotLog);
        ExcelUtil<SysRobotLog> util = new ExcelUtil<SysRobotLog>(SysRobotLog.class);
        util.exportExcel(response, list, "机器人日志信息数据");
    }

    /**
     * 获取机器人日志信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:log:query')")
    @GetMapping(value = "/{datetime}")
    public AjaxResult getInfo(@PathVariable("datetime") Date datetime) {
        // Spring converts the path segment to a Date before the service looks the record up by
        // that timestamp.
        return success(sysRobotLogService.selectSysRobotLogByDatetime(datetime));
    }

    /**
     * 新增机器人日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:log:add')")
    @Log(title = "机器人日志信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysRobotLog sysRobotLog) {
        return toAjax(sysRobotLogService.insertSysRobotLog(sysRobotLog));
    }

    /**
     * 修改机器人日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:log:edit')")
    @Log(title = "机器人日志信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysRobotLog sysRobotLog) {
        return toAjax(sysRobotLogService.updateSysRobotLog(sysRobotLog));
    }

    /**
     * 删除机器人日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:log:remove')")
    @Log(title = "机器人日志信息", businessType = BusinessType.DELETE)
    @DeleteMapping("/{datetimes}")
    public AjaxResult remove(@PathVariable Date[] datetimes) {
        // Several timestamps can be sent in one path segment, separated by commas; Spring splits
        // them into this array.
        return toAjax(sysRobotLogService.deleteSysRobotLogByDatetimes(datetimes));
    }

    @ApiOperation("查询机器人运行所有信息")
    @PreAuthorize("@ss.hasPermi('system:log')")
    @GetMapping(value = "/robotLog")
    public AjaxResult getLogInfo() throws Exception {
        String filePath = "D:\\aubo\\logs";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Only today's file is read, named robot-info plus the current date as yyyy-MM-dd plus
        // .txt; if it is absent, the FileReader in readFile throws and the request fails.
        String fileName = "robot-info" + df.format(new Date()) + ".txt";
        File logFile = new File(filePath, fileName);
        List<RobotLogQueryDTO> robotLogQueryDTOList = new ArrayList<RobotLogQueryDTO>();
        //读取文件中所有数据
        Map<String, List<String>> robotDayDate = readFile(logFile);
        //根据机器人名称找到机器人
        List<String> listRobotName = robotDayDate.get("robotName");
        List<String> listWorkingTime = robotDayDate.get("workingTime");
        // Copying through a HashSet removes duplicate names, so each robot is summarised once; the
        // output order follows the set's iteration, not the order of lines in the file.
        List<String> newRobotList = new ArrayList(new HashSet(listRobotName));
        //查询所有机器人的坐标、电压、电流信息
        List<String> listX = robotDayDate.get("robotLocX");
        List<String> listY = robotDayDate.get("robotLocY");
        List<String> listVoltage = robotDayDate.get("robotVoltage");
        List<String> listCurrent = robotDayDate.get("robotCurrent");
        //初始化变量
        Double[] robotDistanceDataDay = new Double[newRobotList.size()];
        Double[] robotMeanPowerDataDay = new Double[newRobotList.size()];
        Double[] robotMeanChargePowerDataDay = new Double[newRobotList.size()];
        Double[] robotDistanceDataMonth = new Double[newRobotList.size()];
        Double[] robotWorkTimeDataDay = new Double[newRobotList.size()];
        //初始化里程列表
        Double[] robotDistance = new Double[listX.size()];
        Double[] robotPower = new Double[listX.size()];
        // Each robot rescans every line, so the work grows with the number of robots times the
        // number of lines.
        for (int i = 0; i < newRobotList.size(); i++) {
            RobotLogQueryDTO robotLogQueryDTO = new RobotLogQueryDTO();
            //初始化
            robotDistanceDataDay[i] = 0.0;
            robotMeanPowerDataDay[i] = 0.0;
            robotMeanChargePowerDataDay[i] = 0.0;
            robotWorkTimeDataDay[i] = 0.0;
            int number = 0;
            int prev = -1;
            String firstTime = "";
            String lastTime = "";
            // Starts at 0, so line 0 is attributed to its robot like any other line; prev is -1
            // until the robot's first point.
            for (int j = 0; j < listX.size(); j++) {
                //根据机器人名称计算里程，机器人名称相同时候，计算里程
                if (newRobotList.get(i).equals(listRobotName.get(j))) {
                    // Counts all of this robot's lines, whether or not a segment was measured; the
                    // count later divides the power total.
                    number++;
                    // prev is this robot's previous point used as distance origin; at its first
                    // point, or when either end has an empty coordinate, the segment is skipped and
                    // the origin moves to j.
                    if (j - prev > 0) {
                        if (prev < 0 || listX.get(prev).equals("") || listY.get(prev).equals("")
                                || listX.get(j).equals("") || listY.get(j).equals("")) {
                            prev = j;
                        } else {
                            // Straight-line distance between consecutive usable points: going from
                            // (0,0) to (3,4) adds 5 to the day's mileage.
                            robotDistance[j] = Math.sqrt(Math.pow((Double.parseDouble(listX.get(j)) - Double.parseDouble(listX.get(prev))), 2)
                                    + Math.pow((Double.parseDouble(listY.get(j)) - Double.parseDouble(listY.get(prev))), 2));
                            robotDistanceDataDay[i] = robotDistanceDataDay[i] + robotDistance[j];
                            prev = j;
                        }
                        // Voltage and current are parsed with no empty check, so a blank value on
                        // any of this robot's lines throws NumberFormatException and fails the
                        // whole request.
                        robotPower[j] = Double.parseDouble(listVoltage.get(j)) * Double.parseDouble(listCurrent.get(j));
                        // Positive products go to the working-power total, and zero or negative
                        // ones to the charge total; a robot with powers 10, -4 and 20 gets 30 and
                        // -4.
                        if (robotPower[j] > 0) {
                            robotMeanPowerDataDay[i] += robotPower[j];
                        } else {
                            robotMeanChargePowerDataDay[i] += robotPower[j];
                        }
                    }
                    // firstTime keeps this robot's first matching timestamp, and lastTime ends as its last one.
                    if (number == 1) {
                        firstTime = listWorkingTime.get(j);
                    }
                    lastTime = listWorkingTime.get(j);
                }
            }
            // Each robot name comes from the file, so it matched at least one line and both
            // timestamps are set; a timestamp not in this pattern makes parse throw.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start = sdf.parse(firstTime);
            Date end = sdf.parse(lastTime);
            // Milliseconds divided by 3,600,000 give hours: 08:00:00 to 10:30:00 is 9,000,000 ms,
            // shown as 2.50. Only the first and last lines count, so idle gaps in between are
            // included.
            robotWorkTimeDataDay[i] = (end.getTime() - start.getTime()) / (1000 * 60 * 60.0);
            robotLogQueryDTO.setRobotName(newRobotList.get(i));
            robotLogQueryDTO.setMileageDay(String.format("%.2f", robotDistanceDataDay[i]));
            robotLogQueryDTO.setWorkTimeDay(String.format("%.2f", robotWorkTimeDataDay[i]));
            // The positive-power total is divided by all of the robot's lines, charging ones
            // included: 30 over 3 lines prints 10.00.
            robotLogQueryDTO.setMeanPower(String.format("%.2f", robotMeanPowerDataDay[i] / number));
            robotLogQueryDTOList.add(robotLogQueryDTO);
        }
        return AjaxResult.success(robotLogQueryDTOList);
    }

    /**
     * 读取txt文件内容，返回文件中数据
     *
     * @param file
     */
    private static Map<String, List<String>> readFile(File file) throws IOException {
        // Each line adds one entry to all six lists at the same index, which is what lets the
        // caller use a single index j across them.
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line = null;
        List<String> listRobotName = new ArrayList<String>();
        List<String> listX = new ArrayList<String>();
        List<String> listY = new ArrayList<String>();
        List<String> listWorkingTime = new ArrayList<String>();
        List<String> listVoltage = new ArrayList<String>();
        List<String> listCurrent = new ArrayList<String>();
        while ((line = br.readLine()) != null) {
            // A line needs at least eight comma-separated fields: field 0 holds date, time and
            // robot name, fields 1 and 2 the coordinates, and fields 6 and 7 voltage and current.
            // Fields 3 to 5 are not read, and a shorter line throws
            // ArrayIndexOutOfBoundsException.
            String[] param = line.split(",");
            // Splitting on single whitespace characters means date, time and name must be
            // separated by exactly one space or tab; extra spaces yield empty tokens and shift the
            // name to a different index.
            String[] data = param[0].trim().split("\\s");
            // Date and time are rejoined with one space to match the yyyy-MM-dd HH:mm:ss pattern
            // the caller parses.
            String time = data[0].trim() + " " + data[1].trim();
            String robotName = data[2].trim();
            String locX = param[1].trim();
            String locY = param[2].trim();
            String voltage = param[6].trim();
            String current = param[7].trim();
            listWorkingTime.add(time);
            listRobotName.add(robotName);
            listX.add(locX);
            listY.add(locY);
            listVoltage.add(voltage);
            listCurrent.add(current);
        }
        // The keys are the fixed strings the caller looks up; an empty file gives six empty lists
        // and so an empty summary.
        Map<String, List<String>> robotData = new HashMap<String, List<String>>();
        robotData.put("workingTime", listWorkingTime);
        robotData.put("robotName", listRobotName);
        robotData.put("robotLocX", listX);
        robotData.put("robotLocY", listY);
        robotData.put("robotVoltage", listVoltage);
        robotData.put("robotCurrent", listCurrent);
        br.close();
        return robotData;
    }
}
