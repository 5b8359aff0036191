package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysEmulate;
import java.util.List;

/**
 * 仿真服务器地址Service接口
 */
public interface ISysEmulateService
{
    /**
     * 查询仿真服务器地址
     *
     * @param emulateId 仿真服务器地址主键
     * @return 仿真服务器地址
     */
    public SysEmulate selectSysEmulateByEmulateId(Long emulateId);

    /**
     * 查询仿真服务器地址
     *
     * @param emulateip 仿真服务器地址主键
     * @return 仿真服务器地址
     */
    public SysEmulate selectSysEmulateByEmulateIp(String emulateip);

    /**
     * 查询仿真服务器地址列表
     *
     * @param sysEmulate 仿真服务器地址
     * @return 仿真服务器地址
     */
    public List<SysEmulate> selectSysEmulateList(SysEmulate sysEmulate);

    /**
     * 新增仿真服务器地址
     *
     * @param sysEmulate 仿真服务器地址
     * @return 结果
     */
    public int insertSysEmulate(SysEmulate sysEmulate);

    /**
     * 修改仿真服务器地址
     *
     * @param sysEmulate 仿真服务器地址
     * @return 结果
     */
    public int updateSysEmulate(SysEmulate sysEmulate);

    /**
     * 删除仿真服务器地址对象
     *
     * @param emulateIps 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysEmulateByEmulateIps(String[] emulateIps);
}
