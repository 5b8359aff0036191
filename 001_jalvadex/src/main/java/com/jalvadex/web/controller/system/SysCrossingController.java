/*
 * Serves /system/crossing with list, export, read, add, edit and delete for traffic-control area
 * records, plus a reset endpoint, and all of them delegate to ISysCrossingService. List and export
 * run the same filter query, and paging is started only for list. Edit and reset both end in
 * updateSysCrossing. Reset differs only in overwriting the robot name in the request body before
 * that call. Each endpoint requires its own system:crossing permission, and write actions are
 * recorded through @Log.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.service.ISysCrossingService;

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
 * 交通管制区域信息Controller
 */
@RestController
@RequestMapping("/system/crossing")
public class SysCrossingController extends BaseController
{
    /**
     * This is the only collaborator, and every endpoint, reset included, reads or writes through
     * it.
     */
    @Autowired
    private ISysCrossingService sysCrossingService;

    /**
     * 查询交通管制区域信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysCrossing sysCrossing)
    {
        // Paging is started immediately before the query it applies to, and getDataTable wraps
        // that same list, so nothing should run between these steps.
        startPage();
        List<SysCrossing> list = sysCrossingService.selectSysCrossingList(sysCrossing);
        return getDataTable(list);
    }

    /**
     * 导出交通管制区域信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:export')")
    @Log(title = "交通管制区域信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysCrossing sysCrossing)
    {
        // Unlike list, this query has no startPage call before it, and ExcelUtil streams the rows
        // into the response under the given sheet title.
        List<SysCrossing> list = sysCrossingService.selectSysCrossingList(sysCrossing);
        ExcelUtil<SysCrossing> util = new ExcelUtil<SysCrossing>(SysCrossing.class);
        util.exportExcel(response, list, "交通管制区域信息数据");
    }

    /**
     * 获取交通管制区域信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:query')")
    @GetMapping(value = "/{crossingNo}")
    public AjaxResult getInfo(@PathVariable("crossingNo") Long crossingNo)
    {
        return success(sysCrossingService.selectSysCrossingByCrossingNo(crossingNo));
    }

    /**
     * 新增交通管制区域信息
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:add')")
    @Log(title = "交通管制区域信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysCrossing sysCrossing)
    {
        // The body bound from JSON goes to the insert as received, and the service's return value
        // goes through toAjax.
        return toAjax(sysCrossingService.insertSysCrossing(sysCrossing));
    }

    /**
     * 修改交通管制区域信息
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:edit')")
    @Log(title = "交通管制区域信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysCrossing sysCrossing)
    {
        return toAjax(sysCrossingService.updateSysCrossing(sysCrossing));
    }

    /**
     * 删除交通管制区域信息
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:remove')")
    @Log(title = "交通管制区域信息", businessType = BusinessType.DELETE)
	@DeleteMapping("/{crossingNos}")
    public AjaxResult remove(@PathVariable Long[] crossingNos)
    {
        // A request to /system/crossing/4,9 binds as the array {4, 9}, and all listed keys go to a
        // single delete call.
        return toAjax(sysCrossingService.deleteSysCrossingByCrossingNos(crossingNos));
    }
    /**
     * 重置交通管制区域，清空占用该区域的机器人名称
     */
    @PreAuthorize("@ss.hasPermi('system:crossing:reset')")
    @Log(title = "交通管制区域信息", businessType = BusinessType.UPDATE)
    @PutMapping("/reset")
    public AjaxResult reset(@RequestBody SysCrossing sysCrossing) {
        // Whatever robot name the client sent is replaced here. The rest of the body passes
        // unchanged to the same update call that edit uses, so any other fields it carries are
        // written along with the reset.
        sysCrossing.setRobotName("0");
        return toAjax(sysCrossingService.updateSysCrossing(sysCrossing));
    }
}
