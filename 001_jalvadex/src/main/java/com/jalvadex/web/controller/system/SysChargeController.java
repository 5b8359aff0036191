/*
 * Exposes REST endpoints under /system/charge to list, export, read, add, edit and delete
 * charging-station records, each gated by a @PreAuthorize permission of the form system:charge
 * plus the action. Every handler passes its bound SysCharge, single key or key array straight to
 * ISysChargeService and wraps the service result for the response. List and export run the same
 * filter query, but only list starts paging before it. Export and the three write endpoints also
 * carry @Log with their business type.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.service.ISysChargeService;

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
 * 充电站信息Controller
 */
@RestController
@RequestMapping("/system/charge")
public class SysChargeController extends BaseController
{
    /**
     * Spring injects this service, and every handler below delegates to it; the controller keeps
     * no other state.
     */
    @Autowired
    private ISysChargeService sysChargeService;

    /**
     * 查询充电站信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:charge:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysCharge sysCharge)
    {
        // startPage is called right before the query it should page, and getDataTable wraps that
        // same list, so keep these three steps together and in this order.
        startPage();
        List<SysCharge> list = sysChargeService.selectSysChargeList(sysCharge);
        return getDataTable(list);
    }

    /**
     * 导出充电站信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:charge:export')")
    @Log(title = "充电站信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysCharge sysCharge)
    {
        // This is the same filter query as list, but no startPage call precedes it, and ExcelUtil
        // writes the rows into the servlet response instead of returning a body.
        List<SysCharge> list = sysChargeService.selectSysChargeList(sysCharge);
        ExcelUtil<SysCharge> util = new ExcelUtil<SysCharge>(SysCharge.class);
        util.exportExcel(response, list, "充电站信息数据");
    }

    /**
     * 获取充电站信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:charge:query')")
    @GetMapping(value = "/{chargeNo}")
    public AjaxResult getInfo(@PathVariable("chargeNo") Long chargeNo)
    {
        // The service result is passed to success as returned, with no check in this method.
        return success(sysChargeService.selectSysChargeByChargeNo(chargeNo));
    }

    /**
     * 新增充电站信息
     */
    @PreAuthorize("@ss.hasPermi('system:charge:add')")
    @Log(title = "充电站信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysCharge sysCharge)
    {
        return toAjax(sysChargeService.insertSysCharge(sysCharge));
    }

    /**
     * 修改充电站信息
     */
    @PreAuthorize("@ss.hasPermi('system:charge:edit')")
    @Log(title = "充电站信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysCharge sysCharge)
    {
        return toAjax(sysChargeService.updateSysCharge(sysCharge));
    }

    /**
     * 删除充电站信息
     */
    @PreAuthorize("@ss.hasPermi('system:charge:remove')")
    @Log(title = "充电站信息", businessType = BusinessType.DELETE)
	@DeleteMapping("/{chargeNos}")
    public AjaxResult remove(@PathVariable Long[] chargeNos)
    {
        // Spring splits a comma-separated path segment into the array, so a request to
        // /system/charge/3,7 sends keys 3 and 7 to one service call, whose return value then goes
        // through toAjax.
        return toAjax(sysChargeService.deleteSysChargeByChargeNos(chargeNos));
    }

}
