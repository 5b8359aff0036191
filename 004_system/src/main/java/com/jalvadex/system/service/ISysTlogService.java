package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysTlog;

import java.util.List;

/**
 * 任务日志Service接口
 */
public interface ISysTlogService
{
    /**
     * 查询任务日志
     *
     * @param messageId 任务日志主键
     * @return 任务日志
     */
    public SysTlog selectSysTlogByMessageId(Long messageId);

    /**
     * 查询任务日志列表
     *
     * @param sysTlog 任务日志
     * @return 任务日志集合
     */
    public List<SysTlog> selectSysTlogList(SysTlog sysTlog);

    /**
     * 新增任务日志
     *
     * @param sysTlog 任务日志
     * @return 结果
     */
    public int insertSysTlog(SysTlog sysTlog);

    /**
     * 修改任务日志
     *
     * @param sysTlog 任务日志
     * @return 结果
     */
    public int updateSysTlog(SysTlog sysTlog);

    /**
     * 批量删除任务日志
     *
     * @param messageIds 需要删除的任务日志主键集合
     * @return 结果
     */
    public int deleteSysTlogByMessageIds(Long[] messageIds);
}
