/*
 * Provides listing, export, lookup, insert, update and batch delete of robot dispatch strategy
 * records under /system/dispatch. Each endpoint needs a system:dispatch permission and simply
 * passes its work to ISysRobotDispatchService. Records are keyed by robot number, so lookup and
 * delete take robot numbers rather than a separate strategy id, and endpoints that change or
 * export data are recorded through @Log.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysRobotDispatch;
import com.jalvadex.system.service.ISysRobotDispatchService;

import java.util.List;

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
 * 机器人调度策略信息Controller
 *
 */
@RestController
@RequestMapping("/system/dispatch")
public class SysRobotDispatchController extends BaseController
{
    /**
     * The controller's only dependency; it keeps no state of its own.
     */
    @Autowired
    private ISysRobotDispatchService sysRobotDispatchService;

    /**
     * 查询机器人调度策略信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:dispatch:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysRobotDispatch sysRobotDispatch)
    {
        // startPage is called before the filtered query, and getDataTable turns the list into the
        // paged response.
        startPage();
        List<SysRobotDispatch> list = sysRobotDispatchService.selectSysRobotDispatchList(sysRobotDispatch);
        return getDataTable(list);
    }

    /**
     * 导出机器人调度策略信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:dispatch:export')")
    @Log(title = "机器人调度策略信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysRobotDispatch sysRobotDispatch)
    {
        // Uses the same filter as list but without paging, so every matching record is written
        // into the Excel response.
        List<SysRobotDispatch> list = sysRobotDispatchService.selectSysRobotDispatchList(sysRobotDispatch);
        ExcelUtil<SysRobotDispatch> util = new ExcelUtil<SysRobotDispatch>(SysRobotDispatch.class);
        util.exportExcel(response, list, "机器人调度策略信息数据");
    }

    /**
     * 获取机器人调度策略信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:dispatch:query')")
    @GetMapping(value = "/{robotNo}")
    public AjaxResult getInfo(@PathVariable("robotNo") Long robotNo)
    {
        // Looks up the strategy by the robot number in the path; a non-numeric segment fails the
        // Long conversion before this method runs.
        return success(sysRobotDispatchService.selectSysRobotDispatchByRobotNo(robotNo));
    }

    /**
     * 新增机器人调度策略信息
     */
    @PreAuthorize("@ss.hasPermi('system:dispatch:add')")
    @Log(title = "机器人调度策略信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysRobotDispatch sysRobotDispatch)
    {
        // The JSON body is bound to SysRobotDispatch, and toAjax turns the service's insert result
        // into the response.
        return toAjax(sysRobotDispatchService.insertSysRobotDispatch(sysRobotDispatch));
    }

    /**
     * 修改机器人调度策略信息
     */
    @PreAuthorize("@ss.hasPermi('system:dispatch:edit')")
    @Log(title = "机器人调度策略信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysRobotDispatch sysRobotDispatch)
    {
        // The request body alone carries both the identifying fields and the changes; no id is
        // read from the path.
        return toAjax(sysRobotDispatchService.updateSysRobotDispatch(sysRobotDispatch));
    }

    /**
     * 删除机器人调度策略信息
     */
    @PreAuthorize("@ss.hasPermi('system:dispatch:remove')")
    @Log(title = "机器人调度策略信息", businessType = BusinessType.DELETE)
	@DeleteMapping("/{robotNos}")
    public AjaxResult remove(@PathVariable Long[] robotNos)
    {
        // Robot numbers separated by commas in the path, such as 1,2,3, are deleted in a single
        // service call.
        return toAjax(sysRobotDispatchService.deleteSysRobotDispatchByRobotNos(robotNos));
    }
}
