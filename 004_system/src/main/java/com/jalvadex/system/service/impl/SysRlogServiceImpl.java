package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysRlog;
import com.jalvadex.system.mapper.SysRlogMapper;
import com.jalvadex.system.service.ISysRlogService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 寻路日志Service业务层处理
 * 
 *
 */
@Service
public class SysRlogServiceImpl implements ISysRlogService 
{
    /**
     * Set by Spring field injection after construction. Every method is a direct pass-through to
     * it.
     */
    @Autowired
    private SysRlogMapper sysRlogMapper;

    /**
     * 查询寻路日志
     * 
     * @param datetime 寻路日志主键
     * @return 寻路日志
     */
    @Override
    public SysRlog selectSysRlogByDatetime(Date datetime)
    {
        // Records are keyed by a Date rather than a numeric id, so lookups and deletes need the
        // exact timestamp that was stored.
        return sysRlogMapper.selectSysRlogByDatetime(datetime);
    }

    /**
     * 查询寻路日志列表
     * 
     * @param sysRlog 寻路日志
     * @return 寻路日志
     */
    @Override
    public List<SysRlog> selectSysRlogList(SysRlog sysRlog)
    {
        return sysRlogMapper.selectSysRlogList(sysRlog);
    }

    /**
     * 新增寻路日志
     * 
     * @param sysRlog 寻路日志
     * @return 结果
     */
    @Override
    public int insertSysRlog(SysRlog sysRlog)
    {
        // The mapper's count is returned unchanged.
        return sysRlogMapper.insertSysRlog(sysRlog);
    }

    /**
     * 修改寻路日志
     * 
     * @param sysRlog 寻路日志
     * @return 结果
     */
    @Override
    public int updateSysRlog(SysRlog sysRlog)
    {
        return sysRlogMapper.updateSysRlog(sysRlog);
    }

    /**
     * 删除寻路日志对象
     * 
     * @param datetimes 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysRlogByDatetimes(Date[] datetimes)
    {
        // Deletes by an array of Date keys in one mapper call. Each entry must match a stored
        // timestamp exactly, as in the single-key delete.
        return sysRlogMapper.deleteSysRlogByDatetimes(datetimes);
    }

    /**
     * 删除寻路日志信息
     * 
     * @param datetime 寻路日志主键
     * @return 结果
     */
    @Override
    public int deleteSysRlogByDatetime(Date datetime)
    {
        return sysRlogMapper.deleteSysRlogByDatetime(datetime);
    }
}
