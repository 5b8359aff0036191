/*
 * Mutable bean for one device record with fourteen fields: a number and name, an IP and port, read
 * and write register addresses with a register type and count, a LMx location string, a project
 * name, a required task, device and task type codes, and an Integer enable flag. Getters and
 * setters only pass values in and out, so nothing here checks that a port fits 0 to 65535 or that
 * register settings agree. toString lists every field for logs.
 */
package com.jalvadex.system.domain;

import com.jalvadex.common.annotation.Excel;
import com.jalvadex.common.core.domain.BaseEntity;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.springframework.stereotype.Repository;

/**
 * 设备管理对象
 * 
 */
@Repository
public class SysEquipment extends BaseEntity
{
    /**
     * If instances are serialized, changing this constant makes earlier serialized forms fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** 编号 */
    private Long equipmentNo;

    /** 名称 */
    @Excel(name = "名称")
    private String equipmentName;

    /** IP地址 */
    @Excel(name = "IP地址")
    private String equipmentIp;

    /** 端口号 */
    @Excel(name = "端口号")
    private Long equipmentPort;

    /** 读取寄存器地址 */
    @Excel(name = "读取寄存器地址")
    private Long readRegister;

    /** 写入寄存器地址 */
    @Excel(name = "写入寄存器地址")
    private Long writeRegister;

    /** 位置 */
    @Excel(name = "位置")
    private String LMx;

    /** 工程名称 */
    @Excel(name = "工程名称")
    private String projectName;

    /** 需求任务 */
    @Excel(name = "需求任务")
    private String requireTask;

    /** 设备类型 */
    @Excel(name = "设备类型")
    private Long equipmentType;

    /** 寄存器类型 */
    @Excel(name = "寄存器类型")
    private String registerType;

    /** 读取寄存器数量 */
    @Excel(name = "读取寄存器数量")
    private Long registerNum;

    /** 机床启用状态 */
    @Excel(name = "机床启用状态")
    private Integer equipmentEnable;

    /** 任务类型 */
    @Excel(name = "任务类型")
    private Long taskType;

    public void setEquipmentNo(Long equipmentNo)
    {
        this.equipmentNo = equipmentNo;
    }

    public Long getEquipmentNo()
    {
        return equipmentNo;
    }
    public void setEquipmentName(String equipmentName)
    {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentName()
    {
        return equipmentName;
    }
    public void setEquipmentIp(String equipmentIp)
    {
        this.equipmentIp = equipmentIp;
    }

    public String getEquipmentIp()
    {
        return equipmentIp;
    }
    /**
     * The port is a Long, so a value above 65535 is accepted here; for example, 70000 fits the
     * Long, but passing it to new Socket throws IllegalArgumentException.
     */
    public void setEquipmentPort(Long equipmentPort)
    {
        this.equipmentPort = equipmentPort;
    }

    public Long getEquipmentPort()
    {
        return equipmentPort;
    }
    /**
     * Read and write register addresses are separate Longs, so a device may read from one address
     * and write to another; neither is null-checked.
     */
    public void setReadRegister(Long readRegister)
    {
        this.readRegister = readRegister;
    }

    public Long getReadRegister()
    {
        return readRegister;
    }
    public void setWriteRegister(Long writeRegister)
    {
        this.writeRegister = writeRegister;
    }

    public Long getWriteRegister()
    {
        return writeRegister;
    }
    /**
     * JavaBeans introspection leaves names whose first two letters are uppercase unchanged, so
     * getLMx and setLMx expose a property named LMx, matching the field.
     */
    public void setLMx(String LMx)
    {
        this.LMx = LMx;
    }

    public String getLMx()
    {
        return LMx;
    }
    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public String getProjectName()
    {
        return projectName;
    }
    public String getRequireTask() {
        return requireTask;
    }

    public void setRequireTask(String requireTask) {
        this.requireTask = requireTask;
    }

    public void setEquipmentType(Long equipmentType)
    {
        this.equipmentType = equipmentType;
    }

    public Long getEquipmentType()
    {
        return equipmentType;
    }
    public void setRegisterType(String registerType)
    {
        this.registerType = registerType;
    }

    public String getRegisterType()
    {
        return registerType;
    }
    /**
     * Nullable Long; a null count must be handled before it is used as a loop bound.
     */
    public void setRegisterNum(Long registerNum)
    {
        this.registerNum = registerNum;
    }

    public Long getRegisterNum()
    {
        return registerNum;
    }
    /**
     * Integer flag, unlike the Long enable field in SysLift; null until set.
     */
    public void setEquipmentEnable(Integer equipmentEnable)
    {
        this.equipmentEnable = equipmentEnable;
    }

    public Integer getEquipmentEnable()
    {
        return equipmentEnable;
    }

    public void setTaskType(Long taskType) {
        this.taskType = taskType;
    }

    public Long getTaskType() {
        return taskType;
    }

    @Override
    public String toString() {
        // Appends fields in a fixed order ending with taskType, so log output lines up field by
        // field across devices.
        return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
            .append("equipmentNo", getEquipmentNo())
            .append("equipmentName", getEquipmentName())
            .append("equipmentIp", getEquipmentIp())
            .append("equipmentPort", getEquipmentPort())
            .append("readRegister", getReadRegister())
            .append("writeRegister", getWriteRegister())
            .append("LMx", getLMx())
            .append("projectName", getProjectName())
            .append("requireTask", getRequireTask())
            .append("equipmentType", getEquipmentType())
            .append("registerType", getRegisterType())
            .append("registerNum", getRegisterNum())
            .append("equipmentEnable", getEquipmentEnable())
            .append("taskType", getTaskType())
            .toString();
    }
}
