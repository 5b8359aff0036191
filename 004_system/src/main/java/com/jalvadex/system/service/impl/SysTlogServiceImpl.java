package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysTlog;
import com.jalvadex.system.mapper.SysTlogMapper;
import com.jalvadex.system.service.ISysTlogService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务日志Service业务层处理
 * 
 *
 */
@Service
public class SysTlogServiceImpl implements ISysTlogService 
{
    @Autowired
    private SysTlogMapper sysTlogMapper;

    /**
     * 查询任务日志
     * 
     * @param messageId 任务日志主键
     * @return 任务日志
     */
    @Override
    public SysTlog selectSysTlogByMessageId(Long messageId)
    {
        return sysTlogMapper.selectSysTlogByMessageId(messageId);
    }

    /**
     * 查询任务日志列表
     * 
     * @param sysTlog 任务日志
     * @return 任务日志
     */
    @Override
    public List<SysTlog> selectSysTlogList(SysTlog sysTlog)
    {
        return sysTlogMapper.selectSysTlogList(sysTlog);
    }

    /**
     * 新增任务日志
     * 
     * @param sysTlog 任务日志
     * @return 结果
     */
    @Override
    public int insertSysTlog(SysTlog sysTlog)
    {
        return sysTlogMapper.insertSysTlog(sysTlog);
    }

    /**
     * 修改任务日志
     * 
     * @param sysTlog 任务日志
     * @return 结果
     */
    @Override
    public int updateSysTlog(SysTlog sysTlog)
    {
        return sysTlogMapper.updateSysTlog(sysTlog);
    }

    /**
     * 批量删除任务日志
     * 
     * @param messageIds 需要删除的任务日志主键
     * @return 结果
     */
    @Override
    public int deleteSysTlogByMessageIds(Long[] messageIds)
    {
        return sysTlogMapper.deleteSysTlogByMessageIds(messageIds);
    }
}
