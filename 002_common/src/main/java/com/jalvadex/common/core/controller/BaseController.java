/*
 * Base class for web controllers. It binds incoming date strings to Date, starts PageHelper paging
 * from request parameters, and wraps results as TableDataInfo or AjaxResult. A subclass calls
 * startPage just before its list query so that PageHelper pages that query. It then passes the
 * returned list to getDataTable, which reads the total from that list.
 */
package com.jalvadex.common.core.controller;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.jalvadex.common.core.domain.AjaxResult;
import com.jalvadex.common.core.page.TableDataInfo;
import com.jalvadex.common.utils.DateUtils;

import java.beans.PropertyEditorSupport;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * web层通用数据处理
 */
public class BaseController {

    /**
     * 将前台传递过来的日期格式的字符串，自动转化为Date类型
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.registerCustomEditor(Date.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(String text) {
                // Delegates to DateUtils.parseDate, so a blank field binds as null and an
                // unmatched format raises IllegalArgumentException.
                setValue(DateUtils.parseDate(text));
            }
        });
    }

    /**
     * 设置请求分页数据（pageNum、pageSize 取自当前请求，作用于紧随其后的一次查询）
     */
    protected void startPage() {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        int pageNum = NumberUtils.toInt(request.getParameter("pageNum"), 0);
        int pageSize = NumberUtils.toInt(request.getParameter("pageSize"), 0);
        // Paging applies only when both values are positive. A missing or non-numeric parameter
        // becomes 0, e.g. pageNum=2 without pageSize, and the query then runs unpaged.
        if (pageNum > 0 && pageSize > 0) {
            PageHelper.startPage(pageNum, pageSize);
        }
    }

    /**
     * 响应请求分页数据
     */
    protected TableDataInfo getDataTable(List<?> list) {
        TableDataInfo rspData = new TableDataInfo();
        rspData.setCode(AjaxResult.SUCCESS);
        rspData.setMsg("查询成功");
        rspData.setRows(list);
        // PageInfo takes the total from a PageHelper Page result; for a plain list the total is
        // just the list size.
        rspData.setTotal(new PageInfo<>(list).getTotal());
        return rspData;
    }

    /**
     * 响应返回结果
     *
     * @param rows 影响行数
     */
    protected AjaxResult toAjax(int rows) {
        // Any positive affected-row count counts as success; zero or a negative count gives the
        // generic error.
        return rows > 0 ? AjaxResult.success() : AjaxResult.error();
    }

    /**
     * 返回成功消息
     */
    public AjaxResult success(Object data) {
        return AjaxResult.success(data);
    }
}
