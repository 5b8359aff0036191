/*
 * Manages robot task log records under /system/tlog: paged listing, Excel export, lookup by
 * messageId, create, edit and bulk delete. Each endpoint checks its PreAuthorize permission and
 * then hands the work to ISysTlogService. Write results go through toAjax. List and export share
 * the same filtered query and differ only in paging.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysTlog;
import com.jalvadex.system.service.ISysTlogService;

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
 * 机器人任务日志信息Controller
 */
@RestController
@RequestMapping("/system/tlog")
public class SysTlogController extends BaseController
{
    /**
     * The single service that serves every endpoint in this controller.
     */
    @Autowired
    private ISysTlogService sysTlogService;

    /**
     * 查询机器人任务日志信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:tlog:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysTlog sysTlog)
    {
        // Paging is set up right before the log query, and getDataTable wraps the resulting list
        // into the table response.
        startPage();
        List<SysTlog> list = sysTlogService.selectSysTlogList(sysTlog);
        return getDataTable(list);
    }

    /**
     * 导出机器人任务日志信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:tlog:export')")
    @Log(title = "机器人任务日志信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysTlog sysTlog)
    {
        // No paging here, so the export holds every log row matching the sysTlog filter.
        List<SysTlog> list = sysTlogService.selectSysTlogList(sysTlog);
        ExcelUtil<SysTlog> util = new ExcelUtil<SysTlog>(SysTlog.class);
        util.exportExcel(response, list, "机器人任务日志信息数据");
    }

    /**
     * 获取机器人任务日志信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:tlog:query')")
    @GetMapping(value = "/{messageId}")
    public AjaxResult getInfo(@PathVariable("messageId") Long messageId)
    {
        // messageId in the path is the key, so GET /system/tlog/12 asks for record 12.
        return success(sysTlogService.selectSysTlogByMessageId(messageId));
    }

    /**
     * 新增机器人任务日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:tlog:add')")
    @Log(title = "机器人任务日志信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysTlog sysTlog)
    {
        return toAjax(sysTlogService.insertSysTlog(sysTlog));
    }

    /**
     * 修改机器人任务日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:tlog:edit')")
    @Log(title = "机器人任务日志信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysTlog sysTlog)
    {
        return toAjax(sysTlogService.updateSysTlog(sysTlog));
    }

    /**
     * 删除机器人任务日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:tlog:remove')")
    @Log(title = "机器人任务日志信息", businessType = BusinessType.DELETE)
	@DeleteMapping("/{messageIds}")
    public AjaxResult remove(@PathVariable Long[] messageIds)
    {
        // A comma-separated path segment becomes the array, so /system/tlog/12,15 deletes both
        // records in one call.
        return toAjax(sysTlogService.deleteSysTlogByMessageIds(messageIds));
    }
}
