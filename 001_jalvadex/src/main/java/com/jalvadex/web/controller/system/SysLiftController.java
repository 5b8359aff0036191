/*
 * Offers /system/lift endpoints to list, export, read, add, edit and delete elevator records, each
 * delegating directly to ISysLiftService after a system:lift permission check. Query parameters
 * bind into a SysLift used as the filter for both list and export, and only list is paged. Export
 * and the write endpoints are recorded by @Log, and write results are turned into responses by
 * toAjax.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.service.ISysLiftService;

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
 * 电梯信息Controller
 */
@RestController
@RequestMapping("/system/lift")
public class SysLiftController extends BaseController
{
    /**
     * This is the single service every endpoint here reads or writes through.
     */
    @Autowired
    private ISysLiftService sysLiftService;

    /**
     * 查询电梯信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:lift:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysLift sysLift)
    {
        // Paging is set up immediately before the query and the same list goes to getDataTable, so
        // keep the three steps together.
        startPage();
        List<SysLift> list = sysLiftService.selectSysLiftList(sysLift);
        return getDataTable(list);
    }

    /**
     * 导出电梯信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:lift:export')")
    @Log(title = "电梯信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysLift sysLift)
    {
        // This is the same filter query as list without a preceding startPage, written by
        // ExcelUtil straight into the response instead of being returned.
        List<SysLift> list = sysLiftService.selectSysLiftList(sysLift);
        ExcelUtil<SysLift> util = new ExcelUtil<SysLift>(SysLift.class);
        util.exportExcel(response, list, "电梯信息数据");
    }

    /**
     * 获取电梯信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:lift:query')")
    @GetMapping(value = "/{liftId}")
    public AjaxResult getInfo(@PathVariable("liftId") Long liftId)
    {
        return success(sysLiftService.selectSysLiftByLiftId(liftId));
    }

    /**
     * 新增电梯信息
     */
    @PreAuthorize("@ss.hasPermi('system:lift:add')")
    @Log(title = "电梯信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysLift sysLift)
    {
        return toAjax(sysLiftService.insertSysLift(sysLift));
    }

    /**
     * 修改电梯信息
     */
    @PreAuthorize("@ss.hasPermi('system:lift:edit')")
    @Log(title = "电梯信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysLift sysLift)
    {
        // The whole body is passed to the service, so which fields identify the lift and which are
        // written is decided there.
        return toAjax(sysLiftService.updateSysLift(sysLift));
    }

    /**
     * 删除电梯信息
     */
    @PreAuthorize("@ss.hasPermi('system:lift:remove')")
    @Log(title = "电梯信息", businessType = BusinessType.DELETE)
	@DeleteMapping("/{liftIds}")
    public AjaxResult remove(@PathVariable Long[] liftIds)
    {
        // Comma-separated ids in the path, for example /system/lift/1,8, bind to {1, 8} and are
        // deleted in one service call.
        return toAjax(sysLiftService.deleteSysLiftByLiftIds(liftIds));
    }

}
