package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysTlog;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Rows are keyed by messageId. The batch delete returns the total affected rows, so a count below
 * the array length means some ids had no row.
 */
@Repository
public interface SysTlogMapper {
    /**
     * 查询登录信息
     * 
     * @param messageId 登录信息主键
     * @return 登录信息
     */
    public SysTlog selectSysTlogByMessageId(Long messageId);

    /**
     * 查询登录信息列表
     * 
     * @param SysTlog 登录信息
     * @return 登录信息集合
     */
    public List<SysTlog> selectSysTlogList(SysTlog SysTlog);

    /**
     * 新增登录信息
     * 
     * @param SysTlog 登录信息
     * @return 结果
     */
    public int insertSysTlog(SysTlog SysTlog);

    /**
     * 修改登录信息
     * 
     * @param SysTlog 登录信息
     * @return 结果
     */
    public int updateSysTlog(SysTlog SysTlog);

    /**
     * 删除登录信息
     * 
     * @param messageId 登录信息主键
     * @return 结果
     */
    public int deleteSysTlogByMessageId(Long messageId);

    /**
     * 批量删除登录信息
     * 
     * @param messageIds 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysTlogByMessageIds(Long[] messageIds);
}
