/*
 * Spring service that maps each robot dispatch setting operation one to one onto the injected
 * SysRobotDispatchMapper, keyed by a Long robotNo. Lookups, inserts, updates, and single and batch
 * deletes pass their arguments and results through unchanged, with no validation or transaction
 * annotation added here.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysRobotDispatch;
import com.jalvadex.system.mapper.SysRobotDispatchMapper;
import com.jalvadex.system.service.ISysRobotDispatchService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 机器人设置调度策略Service业务层处理
 * 
 *
 */
@Service
public class SysRobotDispatchServiceImpl implements ISysRobotDispatchService 
{
    /**
     * Injected by Spring through the field, and it is the only state the class holds.
     */
    @Autowired
    private SysRobotDispatchMapper sysRobotDispatchMapper;

    /**
     * 查询机器人设置调度策略
     * 
     * @param robotNo 机器人设置调度策略主键
     * @return 机器人设置调度策略
     */
    @Override
    public SysRobotDispatch selectSysRobotDispatchByRobotNo(Long robotNo)
    {
        return sysRobotDispatchMapper.selectSysRobotDispatchByRobotNo(robotNo);
    }

    /**
     * 查询机器人设置调度策略列表
     * 
     * @param sysRobotDispatch 机器人设置调度策略
     * @return 机器人设置调度策略
     */
    @Override
    public List<SysRobotDispatch> selectSysRobotDispatchList(SysRobotDispatch sysRobotDispatch)
    {
        // The argument is passed to the mapper unchanged, and the list comes back exactly as the
        // mapper built it.
        return sysRobotDispatchMapper.selectSysRobotDispatchList(sysRobotDispatch);
    }

    /**
     * 新增机器人设置调度策略
     * 
     * @param sysRobotDispatch 机器人设置调度策略
     * @return 结果
     */
    @Override
    public int insertSysRobotDispatch(SysRobotDispatch sysRobotDispatch)
    {
        return sysRobotDispatchMapper.insertSysRobotDispatch(sysRobotDispatch);
    }

    /**
     * 修改机器人设置调度策略
     * 
     * @param sysRobotDispatch 机器人设置调度策略
     * @return 结果
     */
    @Override
    public int updateSysRobotDispatch(SysRobotDispatch sysRobotDispatch)
    {
        // Returns the mapper's int result without inspecting it.
        return sysRobotDispatchMapper.updateSysRobotDispatch(sysRobotDispatch);
    }

    /**
     * 删除机器人设置调度策略对象
     * 
     * @param robotNos 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysRobotDispatchByRobotNos(Long[] robotNos)
    {
        // All keys go to the mapper in one call rather than one delete per robotNo.
        return sysRobotDispatchMapper.deleteSysRobotDispatchByRobotNos(robotNos);
    }

    /**
     * 删除机器人设置调度策略信息
     * 
     * @param robotNo 机器人设置调度策略主键
     * @return 结果
     */
    @Override
    public int deleteSysRobotDispatchByRobotNo(Long robotNo)
    {
        return sysRobotDispatchMapper.deleteSysRobotDispatchByRobotNo(robotNo);
    }
}
