/*
 * Provides /system/equipment endpoints to list, export, read, create, update and delete device
 * records, each a thin pass-through to ISysEquipmentService behind a system:equipment permission
 * check. Request parameters bind into a SysEquipment that acts as the filter for list and export.
 * Single reads take a numeric key, and deletes take a key array. The list endpoint also carries a
 * Swagger @ApiOperation description, and export and the write endpoints are recorded by @Log.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysEquipment;
import com.jalvadex.system.service.ISysEquipmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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
 * 设备数据Controller
 */
@Api("设备信息")
@RestController
@RequestMapping("/system/equipment")
public class SysEquipmentController extends BaseController
{
    /**
     * This injected service is used by every endpoint, and the controller adds no checks of its
     * own before delegating to it.
     */
    @Autowired
    private ISysEquipmentService sysEquipmentService;

    /**
     * 查询设备信息列表
     */
    @ApiOperation("查询设备信息列表")
    @PreAuthorize("@ss.hasPermi('system:equipment:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysEquipment sysEquipment)
    {
        // Paging starts just before the query and getDataTable wraps that same list, so keep these
        // calls adjacent and in this order.
        startPage();
        List<SysEquipment> list = sysEquipmentService.selectSysEquipmentList(sysEquipment);
        return getDataTable(list);
    }

    /**
     * 导出设备数据列表
     */
    @PreAuthorize("@ss.hasPermi('system:equipment:export')")
    @Log(title = "设备数据", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysEquipment sysEquipment)
    {
        // This repeats the list query with the same filter but without startPage, then ExcelUtil
        // writes the result into the servlet response under the given sheet title.
        List<SysEquipment> list = sysEquipmentService.selectSysEquipmentList(sysEquipment);
        ExcelUtil<SysEquipment> util = new ExcelUtil<SysEquipment>(SysEquipment.class);
        util.exportExcel(response, list, "设备数据数据");
    }

    /**
     * 获取设备数据详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:equipment:query')")
    @GetMapping(value = "/{equipmentNo}")
    public AjaxResult getInfo(@PathVariable("equipmentNo") Long equipmentNo)
    {
        // The lookup result goes straight to success, with no check in this method.
        return success(sysEquipmentService.selectSysEquipmentByEquipmentNo(equipmentNo));
    }

    /**
     * 新增设备数据
     */
    @PreAuthorize("@ss.hasPermi('system:equipment:add')")
    @Log(title = "设备数据", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysEquipment sysEquipment)
    {
        // The JSON body is inserted as received, and the service's return value is turned into the
        // response by toAjax.
        return toAjax(sysEquipmentService.insertSysEquipment(sysEquipment));
    }

    /**
     * 修改设备数据
     */
    @PreAuthorize("@ss.hasPermi('system:equipment:edit')")
    @Log(title = "设备数据", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysEquipment sysEquipment)
    {
        return toAjax(sysEquipmentService.updateSysEquipment(sysEquipment));
    }

    /**
     * 删除设备数据
     */
    @PreAuthorize("@ss.hasPermi('system:equipment:remove')")
    @Log(title = "设备数据", businessType = BusinessType.DELETE)
	@DeleteMapping("/{equipmentNos}")
    public AjaxResult remove(@PathVariable Long[] equipmentNos)
    {
        // A path such as /system/equipment/2,5 binds to the array {2, 5}, and every listed key is
        // handed to one delete call.
        return toAjax(sysEquipmentService.deleteSysEquipmentByEquipmentNos(equipmentNos));
    }
}
