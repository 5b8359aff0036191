/*
 * Sends a robot to charge when its battery is at or below its lower limit, and later ends the
 * charge once the battery reaches the upper limit. run finds the robot by IP, reads its battery
 * from NettyClient's robot message and takes an idle charging station. The station's project
 * string then picks one of two paths: loadProject sends a project-load message on the project
 * port, and gotoStation sends a move command on the goto-target port. Both paths record a running
 * charge task in the database whose JSON holds the station number. In this class the periodic
 * monitor is started only from gotoStation's accepted reply, and monitorChargeTask ends the task,
 * frees robot and station, stops the project and sends the robot to its docking station.
 */
package com.jalvadex.netty.client.common.charge;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.Pool;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.SeerUtil;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.enumpool.TaskStatus;
import com.jalvadex.netty.client.common.enumpool.TaskType;
import com.jalvadex.netty.client.common.seer.ChargeTaskMessage;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.Channel;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring singleton whose mappers are shared by direct calls and by callbacks that run later on
 * Netty event loop threads.
 */
@Component
public class ChargeTask {

    private static final Logger log = LoggerFactory.getLogger(ChargeTask.class);

    @Autowired private SysRobotMapper sysRobotMapper;
    @Autowired private SysTaskMapper sysTaskMapper;

    @Autowired private SysChargeMapper sysChargeMapper;

    @Autowired private RedisTemplate redisTemplate;

    @Transactional
    public void run(String host) {
        // Every early return in run logs the reason and writes nothing to the database.
        SysRobot sysRobot = sysRobotMapper.getByIp(host);
        if (Objects.isNull(sysRobot)) {
            log.warn(String.format("charge failed:no such robot info :  %s", host));
            return;
        }
        // A robot without a name is keyed by its host, both for the robot-message lookup and for
        // the task rows written later.
        String robotName = StringUtils.defaultString(sysRobot.getRobotName(), host);
        // A robot still marked busy by the task it has just finished is free to charge; one that
        // is running a task is not.
        if (sysTaskMapper.selectExecutionSysTaskByPriority().stream().noneMatch(t -> robotName.equals(t.getRobotName()))) {
            // Only the in-memory copy changes here, so the busy check in loadProject or
            // gotoStation passes, while the database row is left as it is.
            sysRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
        }
        Double batteryLower = Double.valueOf(ObjectUtils.firstNonNull(sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
        JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
        if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))) {
            log.warn(String.format("charge failed:failed to get battery information of %s", robotName));
            return;
        }
        // The battery string is parsed with Double.valueOf, so a non-numeric value throws. With a
        // lower limit of 20, a battery of 30 ends here, while exactly 20 goes on to charge,
        // because only a strictly greater level counts as normal.
        if (Double.valueOf(robotMsg.getString("battery")).compareTo(batteryLower) > 0) {
            log.info(String.format("charge failed:The %s's battery level is normal", robotName));
            return;
        }

        // A missing station or one with no project string means there is nothing to run.
        SysCharge charge = sysChargeMapper.selectSysChargeIdle();
        if (Objects.isNull(charge) || Objects.isNull(charge.getChargeProject())) {
            log.warn(String.format("charge failed:The %s failed to find an idle charging station",robotName));
            return;
        }

        // The prefixes tested by ChargeUtil differ, so at most one of the two branches runs, and a
        // project string with neither prefix ends run without any action.
        if (ChargeUtil.isStationMsg(charge.getChargeProject())) {
            // 往指定站点移动
            gotoStation(host, sysRobot, robotName, charge);
        }

        if (ChargeUtil.isProjectMsg(charge.getChargeProject())) {
            // 执行机器人脚本
            loadProject(host, sysRobot, robotName, charge);
        }

    }

    // 执行机器人自动充电流程
    public void loadProject(String host, SysRobot sysRobot, String robotName, SysCharge charge) {

        // 加载充电工程
        String projectName = charge.getChargeProject();
        String loadMsg = ProjectUtils.loadProject(projectName);
        // The channel key is the string form of host and project port, the form under which
        // ChannelManager is looked up.
        String address = new InetSocketAddress(host, Ports.SEER_PROj_PORT).toString();
        Channel channel1206 = ChannelManager.getChannel(address);
        if (Objects.isNull(channel1206)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", address));
            return;
        }
        // The robot goes ahead unless it is marked not idle or not enabled, a check that sees the
        // in-memory idle reset from run.
        if (!Pool.ROBOT_IS_NOT_IDLE.equals(sysRobot.getRobotIdle()) && !Pool.ROBOT_IS_NOT_ENABLE.equals(sysRobot.getRobotEnable())) {

            // This listener fires when the write completes, on the channel's event loop thread and
            // so outside the transaction of run. Only a successful write marks the robot and
            // station busy and records the task.
            channel1206.writeAndFlush(loadMsg).addListener(x -> {
                if (!x.isSuccess()) {
                    return;
                }
                // A fresh SysRobot carrying only the idle flag and the IP is passed to the update,
                // so no other field is written from it.
                SysRobot updateRobot = new SysRobot();
                updateRobot.setRobotIdle(Pool.ROBOT_IS_NOT_IDLE);
                updateRobot.setRobotIp(host);
                sysRobotMapper.updateSysRobotIdle(updateRobot);
                // The station object loaded in run is updated as a whole, now with its enable flag
                // cleared.
                charge.setChargeEnable(Pool.CHARGE_IS_NOT_ENABLE);
                sysChargeMapper.updateSysCharge(charge);
                // 将充电任务存入数据库
                String taskMsg = JSON.toJSONString(new ChargeTaskMessage(null, projectName, charge.getChargeNo()));
                insertChargeTask(host, robotName, taskMsg);
            });
        }else {
            log.warn(String.format("charge failed:The %s cannot charge, because it is busy", robotName));
        }
    }

    // 发送站点移动值主线程
    @Transactional
    public void gotoStation(String host, SysRobot sysRobot, String robotName, SysCharge charge) {

        String chargeStationName = charge.getChargeProject();
        // Same key form as in loadProject, but for the goto-target port.
        String address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
        Channel seerChannel = ChannelManager.getChannel(address);
        if (Objects.isNull(seerChannel)) {
            log.warn(String.format("charge failed:The channel of %s is not ready",host));
            return;
        }
        // This object is shared by the reply callback and the write listener below, which both use
        // it to set the robot idle again.
        SysRobot updateIdleRobot = new SysRobot();
        updateIdleRobot.setRobotIp(host);
        if (!Pool.ROBOT_IS_NOT_IDLE.equals(sysRobot.getRobotIdle()) && !Pool.ROBOT_IS_NOT_ENABLE.equals(sysRobot.getRobotEnable())) {
            // The robot is marked busy in the database before anything is sent.
            updateIdleRobot.setRobotIdle(Pool.ROBOT_IS_NOT_IDLE);
            sysRobotMapper.updateSysRobotIdle(updateIdleRobot);
            // The target id is the station name and the source is SELF_POSITION, so the robot
            // moves from where it stands.
            String json = JSONObject.of("id", chargeStationName, "source_id", "SELF_POSITION").toString();
            char requestNo = SeerUtil.getSerialNo();
            byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
            String commend = SeerUtil.toHexString(message);
            // The robot was marked busy before this send, and requestNo ties the reply to this
            // request. An accepted reply reserves the station, records the task and starts
            // monitoring, while any other reply or a failed send sets the robot idle again. The
            // callback is recorded before the send, as a reply with an unrecorded serial number is
            // dropped.
            SeerASync.recordCallback(requestNo, responseStr -> {
                if (SeerUtil.assertResponse(responseStr)) {
                    charge.setChargeEnable(Pool.CHARGE_IS_NOT_ENABLE);
                    // An accepted move clears both the enable flag and the state of the station.
                    charge.setChargeState(Pool.CHARGE_IS_NOT_ENABLE);
                    sysChargeMapper.updateSysCharge(charge);
                    // 将充电任务存入数据库
                    String taskMsg = JSON.toJSONString(new ChargeTaskMessage(chargeStationName, null, charge.getChargeNo()));
                    insertChargeTask(host, robotName, taskMsg);
                    // The monitor runs on this channel's event loop, and its first check happens
                    // at once.
                    runMonitorChargeTask(seerChannel); // 每5分钟执行一次
                }else {
                    // Any reply that is not accepted sets the robot idle again and leaves the
                    // station unchanged.
                    updateIdleRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                    sysRobotMapper.updateSysRobotIdle(updateIdleRobot);
                }
            });
            // A successful write does nothing here, because the outcome is decided by the reply
            // callback.
            seerChannel.writeAndFlush(commend).addListener(x -> {
                if (!x.isSuccess()) {
                    updateIdleRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                    sysRobotMapper.updateSysRobotIdle(updateIdleRobot);
                }
            });
        } else {
            log.warn(String.format("charge failed:The %s cannot charge, because it is busy",robotName));
            return;
        }

    }

    /**
     * Builds a running charge task with the robot as both name and publisher, the host as
     * publisher IP and a priority of "1".
     */
    public void insertChargeTask(String host, String robotName, String taskMsg) {
        SysTask chargeTask = new SysTask();
        chargeTask.setTaskStatus(Pool.TASK_STATUS_RUNNING);
        chargeTask.setTaskMsg(taskMsg);
        chargeTask.setRobotName(robotName);
        chargeTask.setStartTime(new Date());
        chargeTask.setOrderPublisher(robotName);
        chargeTask.setPublisherIp(host);
        chargeTask.setTaskPriority("1");
        chargeTask.setTaskType(TaskType.CHARGE_TASK.getValue());
        sysTaskMapper.insertSysTask(chargeTask);
    }

    // 启动定时器监听
    public boolean runMonitorChargeTask(Channel seerChannel) {
        // A null channel schedules nothing and returns false.
        if (Objects.isNull(seerChannel)) {
            return false;
        }
        // getHostString gives the host without a reverse lookup, and this host is the key for the
        // robot lookup in monitorChargeTask.
        String host = ((InetSocketAddress) seerChannel.remoteAddress()).getHostString();
        // Each call adds a schedule on the channel's event loop, first run at once and then every 5
        // minutes. It is cancelled once monitorChargeTask finds charging over, and an exception
        // thrown from monitorChargeTask stops all further runs.
        ScheduledFuture<?>[] monitor = new ScheduledFuture<?>[1];
        monitor[0] = seerChannel.eventLoop().scheduleAtFixedRate(() -> {
            if (monitorChargeTask(host)) {
                // cancel(false) does not interrupt a run that is in progress, but it stops all
                // later ones.
                monitor[0].cancel(false);
            }
        }, 0, 5, TimeUnit.MINUTES);
        return true;
    }

    // 监听充电任务，电量达到95%后结束任务、停止工程并返回停靠站点
    // Returns whether charging is over, that is whether the battery reached 95%.
    @Transactional
    public boolean monitorChargeTask(String host) {
        // Returning false keeps the schedule going, so a missing robot or missing battery data is
        // checked again at the next period.
        SysRobot sysRobot = sysRobotMapper.getByIp(host);
        if (Objects.isNull(sysRobot)) {
            log.error(String.format("monitorChargeTask failed: %s database info is empty", host));
            return false;
        }
        // The same fallback to the host as in run, under which the task and status were stored.
        String robotName = StringUtils.defaultString(sysRobot.getRobotName(), host);
        JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
        if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))) {
            log.warn(String.format("charge failed: failed to get battery info of %s", host));
            return false;
        }
        String battery = robotMsg.getString("battery");
        // BigDecimal compares the decimal values exactly, and a non-numeric battery throws here.
        // With an upper limit of 95, "95.0" gives true and "94.9" gives false.
        boolean flag = new BigDecimal(battery).compareTo(new BigDecimal(Pool.DEFAULT_BATTERY_UPPER)) >= 0;
        if(flag) {
            SysTask query = new SysTask();
            query.setTaskType(TaskType.CHARGE_TASK.getValue());
            query.setTaskStatus(TaskStatus.TASK_STATUS_RUNNING.getValue());
            query.setRobotName(robotName);
            // Only the first running charge task for this robot is ended. If there is none, flag
            // is still true and the monitor stops without any database change.
            List<SysTask> rct = sysTaskMapper.specificTasks(query);
            if (CollectionUtils.isNotEmpty(rct)) {
                SysTask chargeTask = rct.get(0);
                chargeTask.setCompleteTime(new Date());
                chargeTask.setTaskStatus(TaskStatus.TASK_STATUS_END.getValue());
                sysTaskMapper.updateSysTask(chargeTask);
                SysRobot updateRobot = new SysRobot();
                updateRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                updateRobot.setRobotIp(host);
                sysRobotMapper.updateSysRobotIdle(updateRobot);
                // The station is re-enabled through a fresh SysCharge that carries only the enable
                // flag and the charge number read from the task JSON.
                ChargeTaskMessage chargeMsg= JSONObject.parseObject(chargeTask.getTaskMsg(), ChargeTaskMessage.class);
                SysCharge charge = new SysCharge();
                charge.setChargeEnable(Pool.CHARGE_IS_ENABLE);
                charge.setChargeNo(chargeMsg.getChargeNo());
                sysChargeMapper.updateSysCharge(charge);
                String address = new InetSocketAddress(host, Ports.SEER_PROj_PORT).toString();
                Channel channel1206 = ChannelManager.getChannel(address);
                // Returning true here stops monitoring even though the stop and dock commands are
                // not sent.
                if (Objects.isNull(channel1206)) {
                    log.warn(String.format("charge failed:The channel of %s is not ready", address));
                    return true;
                }
                // 发送停止指令
                String stopProjectMsg = "DATA_HEAD00000035{\"program control\":\"stop\"}DATA_TAIL";
                // The result of the stop write is only logged.
                channel1206.writeAndFlush(stopProjectMsg).addListener(x -> {
                    if (x.isSuccess()) {
                        log.info("stop project success ");
                    }else {
                        log.info("stop project failed ");
                    }
                });
                address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
                Channel seerChannel = ChannelManager.getChannel(address);
                if (Objects.isNull(seerChannel)) {
                    log.warn(String.format("The channel of %s is not ready",host));
                    return true;
                }
                // 发送回到初始点
                String dockStationName = sysRobot.getDockingStation();
                String json = JSONObject.of("id", dockStationName, "source_id", "SELF_POSITION").toString();
                char requestNo = SeerUtil.getSerialNo();
                byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
                String commend = SeerUtil.toHexString(message);
                // The reply callback is registered only once the write completes, and its body
                // takes no action on either result.
                seerChannel.writeAndFlush(commend).addListener(x -> {
                    SeerASync.recordCallback(requestNo, responseStr -> {
                        if (SeerUtil.assertResponse(responseStr)) {

                        }
                    });

                });
            }
        }
        // The result is the threshold test alone, true even when no running task was found.
        return flag;
    }

}
