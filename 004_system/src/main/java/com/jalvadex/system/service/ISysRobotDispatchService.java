package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysRobotDispatch;
import java.util.List;

/**
 * 机器人设置调度策略Service接口
 */
public interface ISysRobotDispatchService
{
    /**
     * 查询机器人设置调度策略
     *
     * @param robotNo 机器人设置调度策略主键
     * @return 机器人设置调度策略
     */
    public SysRobotDispatch selectSysRobotDispatchByRobotNo(Long robotNo);

    /**
     * 查询机器人设置调度策略列表
     *
     * @param sysRobotDispatch 机器人设置调度策略
     * @return 机器人设置调度策略
     */
    public List<SysRobotDispatch> selectSysRobotDispatchList(SysRobotDispatch sysRobotDispatch);

    /**
     * 新增机器人设置调度策略
     *
     * @param sysRobotDispatch 机器人设置调度策略
     * @return 结果
     */
    public int insertSysRobotDispatch(SysRobotDispatch sysRobotDispatch);

    /**
     * 修改机器人设置调度策略
     *
     * @param sysRobotDispatch 机器人设置调度策略
     * @return 结果
     */
    public int updateSysRobotDispatch(SysRobotDispatch sysRobotDispatch);

    /**
     * 删除机器人设置调度策略对象
     *
     * @param robotNos 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysRobotDispatchByRobotNos(Long[] robotNos);

    /**
     * 删除机器人设置调度策略信息
     *
     * @param robotNo 机器人设置调度策略主键
     * @return 结果
     */
    public int deleteSysRobotDispatchByRobotNo(Long robotNo);
}
