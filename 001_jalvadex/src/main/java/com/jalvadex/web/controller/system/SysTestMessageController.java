/*
 * Serves robot offline log entries under /system/message with paged listing, Excel export, lookup
 * by logId, create, edit and bulk delete. Every endpoint is gated by its PreAuthorize permission
 * string and passes straight through to ISysTestMessageService. Writes report the service's result
 * through toAjax. List and export run the same filtered query, one paged and one unpaged.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysTestMessage;
import com.jalvadex.system.service.ISysTestMessageService;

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
 * 机器人离线日志Controller
 */
@RestController
@RequestMapping("/system/message")
public class SysTestMessageController extends BaseController
{
    /**
     * The single service behind all six endpoints; the controller holds no other state.
     */
    @Autowired
    private ISysTestMessageService sysTestMessageService;

    /**
     * 查询机器人离线日志列表
     */
    @PreAuthorize("@ss.hasPermi('system:message:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysTestMessage sysTestMessage)
    {
        // Paging is set up right before the log query, and getDataTable wraps the returned list
        // for the table view.
        startPage();
        List<SysTestMessage> list = sysTestMessageService.selectSysTestMessageList(sysTestMessage);
        return getDataTable(list);
    }

    /**
     * 导出机器人离线日志列表
     */
    @PreAuthorize("@ss.hasPermi('system:message:export')")
    @Log(title = "机器人离线日志", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysTestMessage sysTestMessage)
    {
        // With no startPage call, every entry matching the filter fields is exported, not one
        // page.
        List<SysTestMessage> list = sysTestMessageService.selectSysTestMessageList(sysTestMessage);
        ExcelUtil<SysTestMessage> util = new ExcelUtil<SysTestMessage>(SysTestMessage.class);
        util.exportExcel(response, list, "机器人离线日志数据");
    }

    /**
     * 获取机器人离线日志详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:message:query')")
    @GetMapping(value = "/{logId}")
    public AjaxResult getInfo(@PathVariable("logId") Long logId)
    {
        // The logId path segment selects one entry, so GET /system/message/7 asks for log 7.
        return success(sysTestMessageService.selectSysTestMessageByLogId(logId));
    }

    /**
     * 新增机器人离线日志
     */
    @PreAuthorize("@ss.hasPermi('system:message:add')")
    @Log(title = "机器人离线日志", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysTestMessage sysTestMessage)
    {
        return toAjax(sysTestMessageService.insertSysTestMessage(sysTestMessage));
    }

    /**
     * 修改机器人离线日志
     */
    @PreAuthorize("@ss.hasPermi('system:message:edit')")
    @Log(title = "机器人离线日志", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysTestMessage sysTestMessage)
    {
        return toAjax(sysTestMessageService.updateSysTestMessage(sysTestMessage));
    }

    /**
     * 删除机器人离线日志
     */
    @PreAuthorize("@ss.hasPermi('system:message:remove')")
    @Log(title = "机器人离线日志", businessType = BusinessType.DELETE)
	@DeleteMapping("/{logIds}")
    public AjaxResult remove(@PathVariable Long[] logIds)
    {
        // Spring converts a comma-separated segment to the array, so /system/message/7,9 removes
        // both entries in one service call.
        return toAjax(sysTestMessageService.deleteSysTestMessageByLogIds(logIds));
    }
}
