package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysTestMessage;

import java.util.List;

/**
 * 测试消息Mapper接口
 */
public interface SysTestMessageMapper 
{
    /**
     * 查询测试消息
     * 
     * @param log_id 测试消息主键
     * @return 测试消息
     */
    public SysTestMessage selectSysTestMessageByLogId(Long log_id);

    /**
     * 查询测试消息列表
     * 
     * @param sysTestMessage 测试消息
     * @return 测试消息集合
     */
    public List<SysTestMessage> selectSysTestMessageList(SysTestMessage sysTestMessage);

    /**
     * 新增测试消息
     * 
     * @param sysTestMessage 测试消息
     * @return 结果
     */
    public int insertSysTestMessage(SysTestMessage sysTestMessage);

    /**
     * 修改测试消息
     * 
     * @param sysTestMessage 测试消息
     * @return 结果
     */
    public int updateSysTestMessage(SysTestMessage sysTestMessage);

    /**
     * 删除测试消息
     * 
     * @param log_id 测试消息主键
     * @return 结果
     */
    public int deleteSysTestMessageByLogId(Long log_id);

    /**
     * 批量删除测试消息
     * 
     * @param log_ids 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysTestMessageByLogIds(Long[] log_ids);
}
