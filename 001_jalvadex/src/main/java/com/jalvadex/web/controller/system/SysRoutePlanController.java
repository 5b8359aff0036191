/*
 * Exposes route plan records over REST under /system/plan: a paged list, an Excel export of all
 * rows matching a filter, lookup by route number, insert, update, and deletion of several route
 * numbers at once. Each handler only checks its permission and hands the work to the route plan
 * service, and the export and write handlers are also recorded through @Log.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.service.ISysRoutePlanService;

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
 * 路径规划信息Controller
 */
@RestController
@RequestMapping("/system/plan")
public class SysRoutePlanController extends BaseController {
    @Autowired
    private ISysRoutePlanService sysRoutePlanService;

    /**
     * 查询路径规划信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:plan:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysRoutePlan sysRoutePlan) {
        // Called right before the select so that the request's paging applies to this query.
        startPage();
        List<SysRoutePlan> list = sysRoutePlanService.selectSysRoutePlanList(sysRoutePlan);
        return getDataTable(list);
    }

    /**
     * 导出路径规划信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:plan:export')")
    @Log(title = "路径规划信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysRoutePlan sysRoutePlan) {
        // Unpaged, so the spreadsheet holds every row that matches the filter.
        List<SysRoutePlan> list = sysRoutePlanService.selectSysRoutePlanList(sysRoutePlan);
        ExcelUtil<SysRoutePlan> util = new ExcelUtil<SysRoutePlan>(SysRoutePlan.class);
        util.exportExcel(response, list, "路径规划信息数据");
    }

    /**
     * 获取路径规划信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:plan:query')")
    @GetMapping(value = "/{routeNo}")
    public AjaxResult getInfo(@PathVariable("routeNo") Long routeNo) {
        return success(sysRoutePlanService.selectSysRoutePlanByRouteNo(routeNo));
    }

    /**
     * 新增路径规划信息
     */
    @PreAuthorize("@ss.hasPermi('system:plan:add')")
    @Log(title = "路径规划信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysRoutePlan sysRoutePlan) {
        // The JSON body is bound to a SysRoutePlan and passed on whole; toAjax turns the service's
        // int result into the response.
        return toAjax(sysRoutePlanService.insertSysRoutePlan(sysRoutePlan));
    }

    /**
     * 修改路径规划信息
     */
    @PreAuthorize("@ss.hasPermi('system:plan:edit')")
    @Log(title = "路径规划信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysRoutePlan sysRoutePlan) {
        return toAjax(sysRoutePlanService.updateSysRoutePlan(sysRoutePlan));
    }

    /**
     * 删除路径规划信息
     */
    @PreAuthorize("@ss.hasPermi('system:plan:remove')")
    @Log(title = "路径规划信息", businessType = BusinessType.DELETE)
    @DeleteMapping("/{routeNos}")
    public AjaxResult remove(@PathVariable Long[] routeNos) {
        // Route numbers arrive as one comma-separated path segment, which Spring converts to this
        // Long array; a non-numeric entry fails binding before the service is called.
        return toAjax(sysRoutePlanService.deleteSysRoutePlanByRouteNos(routeNos));
    }
}
