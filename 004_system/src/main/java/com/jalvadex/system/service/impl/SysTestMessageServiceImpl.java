/*
 * Spring service that hands each SysTestMessage lookup by logId, filtered list, insert, update and
 * batch delete to SysTestMessageMapper and returns the mapper's result unchanged; it holds no
 * state and adds no checks.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysTestMessage;
import com.jalvadex.system.mapper.SysTestMessageMapper;
import com.jalvadex.system.service.ISysTestMessageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机器人离线日志Service业务层处理
 * 
 *
 */
@Service
public class SysTestMessageServiceImpl implements ISysTestMessageService 
{
    /**
     * Injected by Spring; all five methods depend on it, so it must be set before any call.
     */
    @Autowired
    private SysTestMessageMapper sysTestMessageMapper;

    /**
     * 查询机器人离线日志
     * 
     * @param logId 机器人离线日志主键
     * @return 机器人离线日志
     */
    @Override
    public SysTestMessage selectSysTestMessageByLogId(Long logId)
    {
        // The mapper's answer for this logId is returned directly, with nothing cached.
        return sysTestMessageMapper.selectSysTestMessageByLogId(logId);
    }

    /**
     * 查询机器人离线日志列表
     * 
     * @param sysTestMessage 机器人离线日志
     * @return 机器人离线日志
     */
    @Override
    public List<SysTestMessage> selectSysTestMessageList(SysTestMessage sysTestMessage)
    {
        return sysTestMessageMapper.selectSysTestMessageList(sysTestMessage);
    }

    /**
     * 新增机器人离线日志
     * 
     * @param sysTestMessage 机器人离线日志
     * @return 结果
     */
    @Override
    public int insertSysTestMessage(SysTestMessage sysTestMessage)
    {
        // The returned int is the mapper's, passed on without inspection.
        return sysTestMessageMapper.insertSysTestMessage(sysTestMessage);
    }

    /**
     * 修改机器人离线日志
     * 
     * @param sysTestMessage 机器人离线日志
     * @return 结果
     */
    @Override
    public int updateSysTestMessage(SysTestMessage sysTestMessage)
    {
        return sysTestMessageMapper.updateSysTestMessage(sysTestMessage);
    }

    /**
     * 批量删除机器人离线日志
     * 
     * @param logIds 需要删除的机器人离线日志主键
     * @return 结果
     */
    @Override
    public int deleteSysTestMessageByLogIds(Long[] logIds)
    {
        // The logIds array goes to the mapper in a single call; empty or null input is left to the
        // mapper.
        return sysTestMessageMapper.deleteSysTestMessageByLogIds(logIds);
    }
}
