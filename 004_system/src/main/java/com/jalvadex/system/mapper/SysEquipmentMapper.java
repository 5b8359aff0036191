package com.jalvadex.system.mapper;

import com.jalvadex.system.domain.SysEquipment;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Equipment rows are keyed by equipmentNo but are also fetched by name or by IP plus port. Those
 * lookups return one object, so a duplicate name or IP-port pair makes MyBatis throw
 * TooManyResultsException.
 */
@Repository
public interface SysEquipmentMapper {
    /**
     * 查询设备
     * 
     * @param equipmentNo 设备主键
     * @return 设备
     */
    public SysEquipment selectSysEquipmentByEquipmentNo(Long equipmentNo);

    /**
     * Returns null when no equipment has this name.
     */
    public SysEquipment selectSysEquipmentByEquipmentName(String equipmentName);

    /**
     * 查询设备列表
     * 
     * @param SysEquipment 设备
     * @return 设备集合
     */
    public List<SysEquipment> selectSysEquipmentList(SysEquipment SysEquipment);

    /**
     * 新增设备
     * 
     * @param SysEquipment 设备
     * @return 结果
     */
    public int insertSysEquipment(SysEquipment SysEquipment);

    /**
     * 修改设备
     * 
     * @param SysEquipment 设备
     * @return 结果
     */
    public int updateSysEquipment(SysEquipment SysEquipment);

    /**
     * 删除设备
     * 
     * @param equipmentNo 设备主键
     * @return 结果
     */
    public int deleteSysEquipmentByEquipmentNo(Long equipmentNo);

    /**
     * 批量删除设备
     * 
     * @param equipmentNos 需要删除的数据主键集合
     * @return 结果
     */
    public int deleteSysEquipmentByEquipmentNos(Long[] equipmentNos);

    /**
     * 获取设备信息
     * @return 设备信息集合
     */
    @MapKey("equipmentNo") 
	public List<Map<String, Object>> getSysEquipment();

    /**
     * 获取设备信息
     * 
     * @param equipmentIp 设备IP
     * @param equipmentPort 设备端口
     * @return 结果
     */
    public SysEquipment selectSysEquipmentByIPPort(@Param("equipmentIp") String equipmentIp, @Param("equipmentPort") Long equipmentPort);
}
