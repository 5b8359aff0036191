/*
 * Exposes paged listing, Excel export, lookup, insert, update and batch delete for robot log
 * records under /system/rlog. Each endpoint needs a system:rlog permission and passes its work to
 * ISysRlogService. Records are addressed by a Date timestamp instead of a numeric id, both for a
 * single lookup and for batch delete.
 */
package com.jalvadex.web.controller.system;

import com.jalvadex.common.annotation.Log;
import com.jalvadex.common.core.controller.BaseController;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.enums.BusinessType;
import com.jalvadex.common.utils.poi.ExcelUtil;
import com.jalvadex.system.domain.SysRlog;
import com.jalvadex.system.service.ISysRlogService;

import java.util.Date;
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
 * 机器人日志信息Controller
 */
@RestController
@RequestMapping("/system/rlog")
public class SysRlogController extends BaseController
{
    @Autowired
    private ISysRlogService sysRlogService;

    /**
     * 查询机器人日志信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:rlog:list')")
    @GetMapping("/list")
    public TableDataInfo list(SysRlog sysRlog)
    {
        // startPage is called before the filtered query, and the fields bound from the query
        // string onto sysRlog serve as the filter.
        startPage();
        List<SysRlog> list = sysRlogService.selectSysRlogList(sysRlog);
        return getDataTable(list);
    }

    /**
     * 导出机器人日志信息列表
     */
    @PreAuthorize("@ss.hasPermi('system:rlog:export')")
    @Log(title = "机器人日志信息", businessType = BusinessType.EXPORT)
    @PostMapping("/export")
    public void export(HttpServletResponse response, SysRlog sysRlog)
    {
        // Exports every record that matches the filter, without paging, straight into the response
        // body.
        List<SysRlog> list = sysRlogService.selectSysRlogList(sysRlog);
        ExcelUtil<SysRlog> util = new ExcelUtil<SysRlog>(SysRlog.class);
        util.exportExcel(response, list, "机器人日志信息数据");
    }

    /**
     * 获取机器人日志信息详细信息
     */
    @PreAuthorize("@ss.hasPermi('system:rlog:query')")
    @GetMapping(value = "/{datetime}")
    public AjaxResult getInfo(@PathVariable("datetime") Date datetime)
    {
        // Spring must be able to convert the datetime path segment to a Date; if it cannot, the
        // request fails before this method runs.
        return success(sysRlogService.selectSysRlogByDatetime(datetime));
    }

    /**
     * 新增机器人日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:rlog:add')")
    @Log(title = "机器人日志信息", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SysRlog sysRlog)
    {
        // Insert and update both report back through toAjax on the service's result.
        return toAjax(sysRlogService.insertSysRlog(sysRlog));
    }

    /**
     * 修改机器人日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:rlog:edit')")
    @Log(title = "机器人日志信息", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SysRlog sysRlog)
    {
        return toAjax(sysRlogService.updateSysRlog(sysRlog));
    }

    /**
     * 删除机器人日志信息
     */
    @PreAuthorize("@ss.hasPermi('system:rlog:remove')")
    @Log(title = "机器人日志信息", businessType = BusinessType.DELETE)
	@DeleteMapping("/{datetimes}")
    public AjaxResult remove(@PathVariable Date[] datetimes)
    {
        // Several timestamps can be deleted at once by separating them with commas in the path;
        // each one is converted to a Date.
        return toAjax(sysRlogService.deleteSysRlogByDatetimes(datetimes));
    }
}
