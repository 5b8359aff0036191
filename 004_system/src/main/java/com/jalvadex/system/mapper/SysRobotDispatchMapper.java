package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysRobotDispatch;

import java.util.List;

/**
 * 机器人调度Mapper接口
 */
public interface SysRobotDispatchMapper
{
    /**
     * 查询机器人调度
     * 
     * @param robotNo 机器人调度主键
     * @return 机器人调度
     */
    public SysRobotDispatch selectSysRobotDispatchByRobotNo(Long robotNo);

    /**
     * 查询机器人调度列表
     * 
     * @param SysRobotDispatch 机器人调度
     * @return 机器人调度集合
     */
    public List<SysRobotDispatch> selectSysRobotDispatchList(SysRobotDispatch SysRobotDispatch);

    /**
     * 新增机器人调度
     * 
     * @param SysRobotDispatch 机器人调度
     * @return 结果
     */
    public int insertSysRobotDispatch(SysRobotDispatch SysRobotDispatch);

    /**
     * 修改机器人调度
     * 
     * @param SysRobotDispatch 机器人调度
     * @return 结果
     */
    public int updateSysRobotDispatch(SysRobotDispatch SysRobotDispatch);

    /**
     * 删除机器人调度
     * 
     * @param robotNo 机器人调度主键
     * @return 结果
     */
    public int deleteSysRobotDispatchByRobotNo(Long robotNo);

    /**
     * 批量删除机器人调度
     * 
     * @param robotNos 需要删除的机器人调度主键
     * @return 结果
     */
    public int deleteSysRobotDispatchByRobotNos(Long[] robotNos);
}
