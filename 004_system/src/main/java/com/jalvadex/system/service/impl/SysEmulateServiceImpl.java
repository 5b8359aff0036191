package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysEmulate;
import com.jalvadex.system.mapper.SysEmulateMapper;
import com.jalvadex.system.service.ISysEmulateService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 仿真服务器地址Service业务层处理
 * 
 *
 */
@Service
public class SysEmulateServiceImpl implements ISysEmulateService 
{
    /**
     * Set by Spring field injection after construction. Every method here is a direct pass-through
     * to it.
     */
    @Autowired
    private SysEmulateMapper sysEmulateMapper;

    /**
     * 查询仿真服务器地址
     * 
     * @param emulateId 仿真服务器地址主键
     * @return 仿真服务器地址
     */
    @Override
    public SysEmulate selectSysEmulateByEmulateId(Long emulateId)
    {
        return sysEmulateMapper.selectSysEmulateByEmulateId(emulateId);
    }

    /**
     * 查询仿真服务器地址
     * 
     * @param emulateip 仿真服务器地址主键
     * @return 仿真服务器地址
     */
    @Override
    public SysEmulate selectSysEmulateByEmulateIp(String emulateip)
    {
        // A second lookup path keyed by the IP string instead of emulateId. The string is passed
        // to the mapper without trimming or validation.
        return sysEmulateMapper.selectSysEmulateByEmulateIp(emulateip);
    }

    /**
     * 查询仿真服务器地址列表
     * 
     * @param sysEmulate 仿真服务器地址
     * @return 仿真服务器地址
     */
    @Override
    public List<SysEmulate> selectSysEmulateList(SysEmulate sysEmulate)
    {
        return sysEmulateMapper.selectSysEmulateList(sysEmulate);
    }

    /**
     * 新增仿真服务器地址
     * 
     * @param sysEmulate 仿真服务器地址
     * @return 结果
     */
    @Override
    public int insertSysEmulate(SysEmulate sysEmulate)
    {
        // The mapper's count is returned unchanged, so the caller must check it for 0.
        return sysEmulateMapper.insertSysEmulate(sysEmulate);
    }

    /**
     * 修改仿真服务器地址
     * 
     * @param sysEmulate 仿真服务器地址
     * @return 结果
     */
    @Override
    public int updateSysEmulate(SysEmulate sysEmulate)
    {
        return sysEmulateMapper.updateSysEmulate(sysEmulate);
    }

    /**
     * 删除仿真服务器地址对象
     * 
     * @param emulateIps 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysEmulateByEmulateIps(String[] emulateIps)
    {
        // Deletion is by IP string, not by emulateId, and this class has no single-record delete.
        // To remove one record, pass a one-element array.
        return sysEmulateMapper.deleteSysEmulateByEmulateIps(emulateIps);
    }

}
