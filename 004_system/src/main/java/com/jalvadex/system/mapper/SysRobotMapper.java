package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysRobot;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Robots are looked up by number, IP, name or topic base. Every single-object method here makes
 * MyBatis throw when more than one row matches and returns null when none does.
 */
@Repository
public interface SysRobotMapper {
    /**
     * The filter is bound under the name robot, so the mapped SQL must address its fields with
     * that prefix.
     */
    SysRobot entityOf(@Param("robot") SysRobot robot);
    /**
     * A primitive long, so callers cannot pass null. It is bound under the name no.
     */
    SysRobot entityOfNo(@Param("no") long no);

    List<SysRobot> entities(SysRobot robot);

    /**
     * 尝试翻转机器人空闲状态
     *
     * @param robotNo 机器人主键
     * @param idle 当前空闲状态
     * @return 结果
     */
    boolean tryReverseIdle(@Param("no") Long robotNo, @Param("idle") Integer idle);
    /**
     * MyBatis maps a boolean update result to rows affected > 0. False therefore means no robot
     * row with this number was changed.
     */
    boolean markBusy(@Param("no") Long no);
    /**
     * Same rule as markBusy: true only when at least one row was updated.
     */
    boolean markIdle(@Param("no") Long no);

    /**
     * fetch all robots without any filters
     * @return 机器人集合
     */
    public List<SysRobot> selectAllSysRobotList();

    /**
     * 查询机器人信息
     * 
     * @param robotNo 机器人主键
     * @return 机器人信息
     */
    public SysRobot selectSysRobotByRobotNo(String robotNo);

    /**
     * 查询机器人信息
     * 
     * @param robotIp 机器人主键
     * @return 机器人信息
     */
    public SysRobot selectSysRobotByRobotIp(String robotIp);
    
    /**
     * 查询机器人列表
     * 
     * @param SysRobot 机器人信息
     * @return 机器人集合
     */
    public List<SysRobot> selectSysRobotList(SysRobot SysRobot);

    /**
     * 新增机器人信息
     * 
     * @param SysRobot 机器人信息
     * @return 结果
     */
    public int insertSysRobot(SysRobot SysRobot);

    /**
     * 修改机器人信息
     * 
     * @param SysRobot 机器人信息
     * @return 结果
     */
    public int updateSysRobot(SysRobot SysRobot);

    /**
     * 批量删除机器人信息
     * 
     * @param robotIps 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysRobotByRobotIps(String[] robotIps);

    /**
     * 获取机器人信息
     * 
     * @return 机器人信息集合
     */
    @MapKey("robotNo") 
	public List<Map<String, Object>> getSysRobot();

    /**
     * 查询空闲且是有效的机器人列表
     * 
     * @return 空闲且是有效的机器人列表集合
     */
    public List<SysRobot> getSysRobotIdle();

    /**
     * 查询已启用真实机器人列表
     * 
     * @return 已启用真实机器人列表集合
     */
    public List<SysRobot> getSysRobotEnable();

    /**
     * 查询真实机器人列表
     * 
     * @return 真实机器人列表集合
     */
    public List<SysRobot> getSysRobotReal();

    /**
     * 获取所有机器人信息
     * 
     * @return 机器人集合
     */
    public List<SysRobot> getSysRobotAll();

    /**
     * 获取机器人IP
     * 
     * @return IP集合
     */
	public String[] getSysRobotIP();

    /**
     * 更新机器人信息
     * 
     * @param host
     * @param status
     * @return 结果
     */
    public int updateStatus(@Param("host") String host, @Param("status") int status);

    /**
     * 更新机器人状态
     * 
     * @param SysRobot
     * @return 结果
     */
    public int updateSysRobotIdle(SysRobot SysRobot);

    /**
     * 获取机器人信息
     * 
     * @param SysRobot
     * @return 结果
     */
    public SysRobot getSysRobotInfo(SysRobot SysRobot);

    /**
     * 获取机器人信息
     * 
     * @param SysRobot
     * @return 结果
     */
    public SysRobot getSysRobotInfoByRobotName(SysRobot SysRobot);

    /**
     * 获取虚拟机器人信息
     * 
     * @param SysRobot
     * @return 结果
     */
    public SysRobot getSysRobotEmulateInfo(SysRobot SysRobot);

    /**
     * Single robot by IP. Null when the IP is unknown, and MyBatis throws if several robots share
     * it.
     */
    public SysRobot getByIp(@Param("robotIp") String robotIp);

    /**
     * 根据机器人编号查询机器人名称
     *
     * @param robotIp 机器人IP
     */
    String getSysRobotName(String robotIp);

    /**
     * 根据机器人名称查询机器人停靠点
     *
     * @param robotName 机器人名称
     */
    String getSysDockingStation(String robotName);

    /**
     * 通过主键查询
     * 
     * @param robotNo 主键
     * @return 结果
     */
	int getRobotName(Long robotNo);

	/**
	 * 通过优先级获取机器人
	 */
	List<SysRobot> selectSysRobotByPriority();

	/**
	 * 根据robot_signal_base 查询 robot_name
	 * @param robotSignalBase robot_signal_base（topic前面的命名）
	 */
    String getSysRobotNameByTopicBase(String robotSignalBase);
}
