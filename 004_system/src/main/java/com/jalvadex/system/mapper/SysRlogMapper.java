package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysRlog;

import java.util.Date;
import java.util.List;

/**
 * 调度任务Mapper接口
 */
public interface SysRlogMapper
{
    /**
     * 查询调度任务
     * 
     * @param datetime 调度任务
     * @return 调度任务
     */
    public SysRlog selectSysRlogByDatetime(Date datetime);

    /**
     * 查询调度任务列表
     * 
     * @param SysRlog 调度任务
     * @return 调度任务集合
     */
    public List<SysRlog> selectSysRlogList(SysRlog SysRlog);

    /**
     * 新增调度任务
     * 
     * @param SysRlog 调度任务
     * @return 结果
     */
    public int insertSysRlog(SysRlog SysRlog);

    /**
     * 修改调度任务
     * 
     * @param SysRlog 调度任务
     * @return 结果
     */
    public int updateSysRlog(SysRlog SysRlog);

    /**
     * 删除调度任务
     * 
     * @param datetime 调度任务主键
     * @return 结果
     */
    public int deleteSysRlogByDatetime(Date datetime);

    /**
     * 批量删除调度任务
     * 
     * @param datetimes 需要删除的调度任务主键
     * @return 结果
     */
    public int deleteSysRlogByDatetimes(Date[] datetimes);
}
