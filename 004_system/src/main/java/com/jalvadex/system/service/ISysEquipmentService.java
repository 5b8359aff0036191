package com.jalvadex.system.service;

import com.jalvadex.system.domain.SysEquipment;
import java.util.List;

/**
 * 用来切换机器人一楼二楼Service接口
 */
public interface ISysEquipmentService
{
    /**
     * 查询用来切换机器人一楼二楼
     *
     * @param equipmentNo 用来切换机器人一楼二楼主键
     * @return 用来切换机器人一楼二楼
     */
    public SysEquipment selectSysEquipmentByEquipmentNo(Long equipmentNo);

    /**
     * 查询用来切换机器人一楼二楼列表
     *
     * @param sysEquipment 用来切换机器人一楼二楼
     * @return 用来切换机器人一楼二楼
     */
    public List<SysEquipment> selectSysEquipmentList(SysEquipment sysEquipment);

    /**
     * 新增用来切换机器人一楼二楼
     *
     * @param sysEquipment 用来切换机器人一楼二楼
     * @return 结果
     */
    public int insertSysEquipment(SysEquipment sysEquipment);

    /**
     * 修改用来切换机器人一楼二楼
     *
     * @param sysEquipment 用来切换机器人一楼二楼
     * @return 结果
     */
    public int updateSysEquipment(SysEquipment sysEquipment);

    /**
     * 删除用来切换机器人一楼二楼对象
     *
     * @param equipmentNos 需要删除的数据ID
     * @return 结果
     */
    public int deleteSysEquipmentByEquipmentNos(Long[] equipmentNos);

    /**
     * 删除用来切换机器人一楼二楼信息
     *
     * @param equipmentNo 用来切换机器人一楼二楼主键
     * @return 结果
     */
    public int deleteSysEquipmentByEquipmentNo(Long equipmentNo);

    /**
     * Finds equipment by IP and port together. Both values go to the mapper unchecked, so a null
     * in either is passed straight through.
     */
    public SysEquipment selectSysEquipmentByIPPort(String ip,Long port);
}
