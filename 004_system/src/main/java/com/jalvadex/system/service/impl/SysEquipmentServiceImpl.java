/*
 * Spring service that forwards every equipment record operation to the injected SysEquipmentMapper
 * without changing arguments or results. Records are looked up by a Long equipmentNo or by an ip
 * and port pair, and the class holds no state besides the mapper reference.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.domain.SysEquipment;
import com.jalvadex.system.mapper.SysEquipmentMapper;
import com.jalvadex.system.service.ISysEquipmentService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用来切换机器人一楼二楼Service业务层处理
 * 
 *
 */
@Service
public class SysEquipmentServiceImpl implements ISysEquipmentService 
{
    /**
     * Filled by Spring field injection, so the class must be obtained from the container rather
     * than built with new.
     */
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    /**
     * 查询用来切换机器人一楼二楼
     * 
     * @param equipmentNo 用来切换机器人一楼二楼主键
     * @return 用来切换机器人一楼二楼
     */
    @Override
    public SysEquipment selectSysEquipmentByEquipmentNo(Long equipmentNo)
    {
        return sysEquipmentMapper.selectSysEquipmentByEquipmentNo(equipmentNo);
    }

    /**
     * 查询用来切换机器人一楼二楼列表
     * 
     * @param sysEquipment 用来切换机器人一楼二楼
     * @return 用来切换机器人一楼二楼
     */
    @Override
    public List<SysEquipment> selectSysEquipmentList(SysEquipment sysEquipment)
    {
        return sysEquipmentMapper.selectSysEquipmentList(sysEquipment);
    }

    /**
     * 新增用来切换机器人一楼二楼
     * 
     * @param sysEquipment 用来切换机器人一楼二楼
     * @return 结果
     */
    @Override
    public int insertSysEquipment(SysEquipment sysEquipment)
    {
        return sysEquipmentMapper.insertSysEquipment(sysEquipment);
    }

    /**
     * 修改用来切换机器人一楼二楼
     * 
     * @param sysEquipment 用来切换机器人一楼二楼
     * @return 结果
     */
    @Override
    public int updateSysEquipment(SysEquipment sysEquipment)
    {
        return sysEquipmentMapper.updateSysEquipment(sysEquipment);
    }

    /**
     * 删除用来切换机器人一楼二楼对象
     * 
     * @param equipmentNos 需要删除的数据ID
     * @return 结果
     */
    @Override
    public int deleteSysEquipmentByEquipmentNos(Long[] equipmentNos)
    {
        // Batch delete hands the whole array to the mapper in one call, with no per-key loop or
        // null check here.
        return sysEquipmentMapper.deleteSysEquipmentByEquipmentNos(equipmentNos);
    }

    /**
     * 删除用来切换机器人一楼二楼信息
     * 
     * @param equipmentNo 用来切换机器人一楼二楼主键
     * @return 结果
     */
    @Override
    public int deleteSysEquipmentByEquipmentNo(Long equipmentNo)
    {
        return sysEquipmentMapper.deleteSysEquipmentByEquipmentNo(equipmentNo);
    }

    /**
     * Looks up one record by address: ip and port are both passed through as given, and the single
     * SysEquipment the mapper returns goes back to the caller.
     */
    @Override
    public SysEquipment selectSysEquipmentByIPPort(String ip,Long port)
    {
        return sysEquipmentMapper.selectSysEquipmentByIPPort(ip,port);
    }


}
