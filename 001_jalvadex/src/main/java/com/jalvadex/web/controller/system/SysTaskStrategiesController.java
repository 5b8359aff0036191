/*
 * Provides paged listing, Excel export, lookup, create, edit and bulk delete for task strategy
 * records under /system/strategies. Each endpoint delegates to ISysTaskStrategiesService after
 * Spring Security checks the permission in its PreAuthorize expression. Records are addressed by
 * taskType, which is the key for lookup and deletion. Insert, update and delete pass the service's
 * result to toAjax. List and export run the same filtered query, differing only in paging and
 * output.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysTaskStrategies;
import com.jalvadex.system.service.ISysTaskStrategiesService;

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
 * 任务策略相关Controller
 */
@RestController
@RequestMapping("/system/strategies")
public class SysTaskStrategiesController extends BaseController
{
    /**
     * The single service behind every endpoint; the controller keeps no state of its own.
     */
    @Autowired
    private ISysTaskStrategiesService sysTaskStrategiesService;

    /**
     * 查询任务策略相关列表
     */
    @PreAuthorize("@ss.hasPermi('system:strategies:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysTaskStrategies sysTaskStrategies)
    {
        // Paging is set up right before the strategy query, and getDataTable turns the resulting
        // list into the table response.
        startPage();
        List<SysTaskStrategies> list = sysTaskStrategiesService.selectSysTaskStrategiesList(sysTaskStrategies);
        return getDataTable(list);
    }

    /**
     * 导出任务策略相关列表
     */
    @PreAuthorize("@ss.hasPermi('system:strategies:export')")
    @Log(title = "任务策略相关", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysTaskStrategies sysTaskStrategies)
    {
        // Unlike list, no paging is started, so every strategy matching the filter is written to
        // the sheet.
        List<SysTaskStrategies> list = sysTaskStrategiesService.selectSysTaskStrategiesList(sysTaskStrategies);
        ExcelUtil<SysTaskStrategies> util = new ExcelUtil<SysTaskStrategies>(SysTaskStrategies.class);
        util.exportExcel(response, list, "任务策略相关数据");
    }

    /**
     * 获取任务策略相关详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:strategies:query')")
    @GetMapping(value = "/{taskType}")
    public AjaxResult getInfo(@PathVariable("taskType") Long taskType)
    {
        // The taskType path segment is the lookup key, so GET /system/strategies/2 asks for the
        // strategy of type 2.
        return success(sysTaskStrategiesService.selectSysTaskStrategiesByTaskType(taskType));
    }

    /**
     * 新增任务策略相关
     */
    @PreAuthorize("@ss.hasPermi('system:strategies:add')")
    @Log(title = "任务策略相关", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysTaskStrategies sysTaskStrategies)
    {
        return toAjax(sysTaskStrategiesService.insertSysTaskStrategies(sysTaskStrategies));
    }

    /**
     * 修改任务策略相关
     */
    @PreAuthorize("@ss.hasPermi('system:strategies:edit')")
    @Log(title = "任务策略相关", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysTaskStrategies sysTaskStrategies)
    {
        return toAjax(sysTaskStrategiesService.updateSysTaskStrategies(sysTaskStrategies));
    }

    /**
     * 删除任务策略相关
     */
    @PreAuthorize("@ss.hasPermi('system:strategies:remove')")
    @Log(title = "任务策略相关", businessType = BusinessType.DELETE)
	@DeleteMapping("/{taskTypes}")
    public AjaxResult remove(@PathVariable Long[] taskTypes)
    {
        // A comma-separated segment becomes the array, so /system/strategies/1,4 deletes types 1
        // and 4 in a single service call.
        return toAjax(sysTaskStrategiesService.deleteSysTaskStrategiesByTaskTypes(taskTypes));
    }
}
