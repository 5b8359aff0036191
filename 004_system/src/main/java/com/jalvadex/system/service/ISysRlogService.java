package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysRlog;
import java.util.Date;
import java.util.List;

/**
 * 寻路日志Service接口
 */
public interface ISysRlogService
{
    /**
     * 查询寻路日志
     *
     * @param datetime 寻路日志主键
     * @return 寻路日志
     */
    public SysRlog selectSysRlogByDatetime(Date datetime);

    /**
     * 查询寻路日志列表
     *
     * @param sysRlog 寻路日志
     * @return 寻路日志
     */
    public List<SysRlog> selectSysRlogList(SysRlog sysRlog);

    /**
     * 新增寻路日志
     *
     * @param sysRlog 寻路日志
     * @return 结果
     */
    public int insertSysRlog(SysRlog sysRlog);

    /**
     * 修改寻路日志
     *
     * @param sysRlog 寻路日志
     * @return 结果
     */
    public int updateSysRlog(SysRlog sysRlog);

    /**
     * 删除寻路日志对象
     *
     * @param datetimes 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysRlogByDatetimes(Date[] datetimes);

    /**
     * 删除寻路日志信息
     *
     * @param datetime 寻路日志主键
     * @return 结果
     */
    public int deleteSysRlogByDatetime(Date datetime);
}
