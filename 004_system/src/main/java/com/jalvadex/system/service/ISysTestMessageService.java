package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysTestMessage;

import java.util.List;

/**
 * 机器人离线日志Service接口
 */
public interface ISysTestMessageService
{
    /**
     * 查询机器人离线日志
     *
     * @param logId 机器人离线日志主键
     * @return 机器人离线日志
     */
    public SysTestMessage selectSysTestMessageByLogId(Long logId);

    /**
     * 查询机器人离线日志列表
     *
     * @param sysTestMessage 机器人离线日志
     * @return 机器人离线日志集合
     */
    public List<SysTestMessage> selectSysTestMessageList(SysTestMessage sysTestMessage);

    /**
     * 新增机器人离线日志
     *
     * @param sysTestMessage 机器人离线日志
     * @return 结果
     */
    public int insertSysTestMessage(SysTestMessage sysTestMessage);

    /**
     * 修改机器人离线日志
     *
     * @param sysTestMessage 机器人离线日志
     * @return 结果
     */
    public int updateSysTestMessage(SysTestMessage sysTestMessage);

    /**
     * 批量删除机器人离线日志
     *
     * @param logIds 需要删除的机器人离线日志主键集合
     * @return 结果
     */
    public int deleteSysTestMessageByLogIds(Long[] logIds);
}
