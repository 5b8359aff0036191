/*
 * Spring component that turns a connection from a known device into a stored task and a Modbus
 * write back to that device. taskSet looks up the equipment by host and port, insertNewTask stores
 * a task that getSysTask builds from that equipment and the strategy row for its task type, and
 * then a single register or coil write is sent on the channel depending on the equipment type.
 * init must run first, since these methods reach the mappers through the static taskInsert
 * instance.
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.common.utils.DateUtils;
import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.ModbusHeader;
import com.jalvadex.netty.client.entity.func.WriteSingleCoil;
import com.jalvadex.netty.client.entity.func.WriteSingleRegister;
import com.jalvadex.system.domain.SysEquipment;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.domain.SysTaskStrategies;
import com.jalvadex.system.mapper.SysEquipmentMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.mapper.SysTaskStrategiesMapper;

import io.netty.channel.ChannelHandlerContext;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskInsert {
    @Resource private SysTaskMapper sysTaskMapper;
    private SysTask sysTask = new SysTask();
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;
    private SysTaskStrategies sysTaskStrategies = new SysTaskStrategies();
    @Autowired
    private SysTaskStrategiesMapper sysTaskStrategiesMapper;
    @Autowired private SysEquipment sysEquipment;
    public static TaskInsert taskInsert;
    private TaskMessage taskMessage;
    /**
     * Last transaction id handed out; 0 until the first call, then kept between 1 and 100.
     */
    private int lastTransactionIdentifier = 0;

    /**
     * Neither identifier is assigned anywhere in this class, so every header is built with 0 for
     * both.
     */
    private short unitIdentifier;
    private short protocolIdentifier;
    /**
     * Publishing this bean in a static field lets static callers reach the injected mappers; until
     * Spring calls this, taskInsert is null.
     */
    @PostConstruct
    public void init() {
        taskInsert = this;
        taskInsert.sysTaskMapper = sysTaskMapper;
        taskInsert.sysTaskStrategiesMapper = sysTaskStrategiesMapper;
        taskInsert.sysEquipmentMapper = sysEquipmentMapper;
    }

    public void insertNewTask(SysEquipment sysEquipment)
    {
        System.out.println(sysEquipment);
        SysTask sysTaskData = getSysTask(sysEquipment);
        // Inserted through the static instance's mapper, which init sets to this bean's own
        // mapper.
        taskInsert.sysTaskMapper.insertSysTask(sysTaskData);
    }
    /**
     * A new task is filled and returned on every call; with no strategy row for the task type, the
     * task has no robot name.
     */
    public SysTask getSysTask(SysEquipment sysEquipment)
    {
        SysTask sysTask = new SysTask();
        sysTask.setCreateTime(DateUtils.getNowDate());
        sysTask.setTaskStatus(1L);
        sysTask.setOrderPublisher(sysEquipment.getEquipmentName());
        sysTask.setPublisherIp(sysEquipment.getEquipmentIp());
        sysTask.setPublisherLocation(sysEquipment.getLMx());
        sysTask.setTaskType(sysEquipment.getTaskType());
        Long taskType = sysEquipment.getTaskType();
        sysTask.setTaskMsg(sysEquipment.getRequireTask());
        SysTaskStrategies sysTaskStrategies = getTaskStrategies(taskType);
        if (sysTaskStrategies.getTaskRobotName() !=null)
        {
            sysTask.setRobotName(sysTaskStrategies.getTaskRobotName());
        }
        sysTask.setTaskPriority(getTaskPriority(sysTaskStrategies));
        return sysTask;
    }
    /**
     * With no matching row an empty strategy is returned, so callers never get null.
     */
    public SysTaskStrategies getTaskStrategies(Long taskType)
    {
        SysTaskStrategies sysTaskStrategies1 = taskInsert.sysTaskStrategiesMapper.selectSysTaskStrategiesByTaskType(taskType);
        return sysTaskStrategies1 != null ? sysTaskStrategies1 : new SysTaskStrategies();
    }
    /**
     * Always returns "1"; nothing read from the strategy changes the result.
     */
    public String getTaskPriority(SysTaskStrategies sysTaskStrategies)
    {
        String taskPriority = "1";
        sysTaskStrategies.getTaskConstraint();
        sysTaskStrategies.getTaskInterval();
        sysTaskStrategies.getTaskType();
        sysTaskStrategies.getTaskDeadline();
        sysTaskStrategies.getTaskDistance();
        sysTaskStrategies.getTaskRobotName();
        sysTaskStrategies.getTaskCreatetime();
        return taskPriority;
    }
    public void taskSet(ChannelHandlerContext ctx,String host,int port)
    {
        // The lookup result is kept in a local, so concurrent calls don't share it. A null result
        // means no task is inserted and nothing is written.
        SysEquipment sysEquipment = taskInsert.sysEquipmentMapper.selectSysEquipmentByIPPort(host,new Long(port));

        if (sysEquipment != null) {
            taskInsert.insertNewTask(sysEquipment);
            long type = sysEquipment.getEquipmentType();//判断设备类型
            long registerNum = sysEquipment.getRegisterNum();
            // The read register number is narrowed from long to int for the Modbus write
            // functions.
            int read_reg = new Long(sysEquipment.getReadRegister()).intValue();

            // Type 1 gets a write-single-register frame with value 0 and type 2 a
            // write-single-coil frame with false; any other type gets no write.
            if (type==1L &&ctx.channel()!=null) {
                WriteSingleRegister function = new WriteSingleRegister(read_reg, 0);
                int transactionId = this.calculateTransactionIdentifier();
                int pduLength = function.calculateLength();
                ModbusHeader header = new ModbusHeader(transactionId, protocolIdentifier, pduLength, unitIdentifier);
                ModbusFrame frame = new ModbusFrame(header, function);
                ctx.writeAndFlush(frame);
            }

            if (type==2L &&ctx.channel()!=null) {
                WriteSingleCoil function = new WriteSingleCoil(read_reg, false);
                int transactionId = this.calculateTransactionIdentifier();
                int pduLength = function.calculateLength();
                ModbusHeader header = new ModbusHeader(transactionId, protocolIdentifier, pduLength, unitIdentifier);
                ModbusFrame frame = new ModbusFrame(header, function);
                ctx.writeAndFlush(frame);
            }
        }
    }
    /**
     * 线程安全地计算下一个事务标识, 在 1 到 100 之间循环
     */
    private synchronized int calculateTransactionIdentifier() {
        // E.g. 99 becomes 100 and 100 wraps to 1; the method is synchronized on this bean, so
        // concurrent callers each get a separate step.
        if (lastTransactionIdentifier < 100) {
            lastTransactionIdentifier += 1;
        } else {
            lastTransactionIdentifier = 1;
        }
        return lastTransactionIdentifier;
    }
}
