/*
 * Decides whether a robot should charge and, if so, sends it to an idle charger, then watches its
 * battery until charging ends. run looks up the robot by IP and picks the busy or free lower
 * battery limit by whether incomplete tasks exist. It then hands the charger to gotoStation or
 * loadProject according to its charge project. On a successful reply, gotoStation records a
 * running charge task and starts runMonitorChargeTask, which calls monitorChargeTaskBusy or
 * monitorChargeTaskFree every five minutes. Once the battery reaches the upper limit, these close
 * the task, free the robot and charger, stop the project and send the robot to its docking
 * station.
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
 * @description: 发现机器人需要充电时，转移到充电站
 **/

@Component
public class ChargeOpportunityTask {

    private static final Logger log = LoggerFactory.getLogger(ChargeOpportunityTask.class);

    @Autowired
    private SysRobotMapper sysRobotMapper;

    @Autowired
    private SysTaskMapper sysTaskMapper;

    @Autowired
    private SysChargeMapper sysChargeMapper;

    @Autowired
    private RedisTemplate redisTemplate;


    /**
     * Shared by all callers of this singleton. run and runMonitorChargeTask overwrite it; the
     * scheduled checks query the incomplete tasks again on every run instead.
     */
    private List<SysTask> sysTaskList;


    /**
     * Charge check for the robot whose IP is host; every exit before a send only logs.
     */
    @Transactional
    public void run(String host) {

        //通过ip获取机器人信息
        SysRobot sysRobot = sysRobotMapper.getByIp(host);
        //获取sysTask列表
        sysTaskList = sysTaskMapper.selectIncompleteSysTaskByPriority();


        // An unknown IP stops here, after the task query but before any battery or charger lookup.
        if (Objects.isNull(sysRobot)) {
            log.warn(String.format("charge failed:no such robot info :  %s", host));
            return;
        }

        // A robot with no name goes by its host string, which then keys both the status message
        // lookup and the stored charge task.
        String robotName = StringUtils.defaultString(sysRobot.getRobotName(), host);
        // A robot still marked busy by the task it has just finished is free to charge; one that
        // is running a task is not.
        if (sysTaskMapper.selectExecutionSysTaskByPriority().stream().noneMatch(t -> robotName.equals(t.getRobotName()))) {
            // Only this in-memory copy changes; the busy checks in gotoStation and loadProject
            // read it, while the stored row keeps its old flag.
            sysRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
        }
        // Both limits default to 0.25 when unset; a stored value that is not a parseable string
        // makes the parse throw.
        Double batteryBusyLower = Double.valueOf(ObjectUtils.firstNonNull(sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
        Double batteryFreeLower = Double.valueOf(ObjectUtils.firstNonNull(sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));

        // Pending incomplete tasks select the busy lower limit, otherwise the free one; apart from
        // that limit, the two branches run the same steps.
        if (sysTaskList.size() != 0) {
            //有未完成任务时

            JSONObject robotMsg = NettyClient.getRobotMsg(robotName);

            // Without a current status message or battery field the level cannot be judged, so
            // nothing is sent.
            if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))) {
                log.warn(String.format("charge failed:failed to get battery information of %s", robotName));
                return;
            }

            // Charging starts only at or below the limit: with 0.25, a battery of "0.30" returns
            // here while "0.25" goes on; a battery string that is not a number throws.
            if (Double.valueOf(robotMsg.getString("battery")).compareTo(batteryBusyLower) > 0) {
                log.info(String.format("charge failed:The %s's battery level is normal", robotName));
                return;
            }

            // Which idle charger is used is left to the mapper's query.
            SysCharge charge = sysChargeMapper.selectSysChargeIdle();
            if (Objects.isNull(charge) || Objects.isNull(charge.getChargeProject())) {
                log.warn(String.format("charge failed:The %s failed to find an idle charging station", robotName));
                return;
            }

            // The two checks are not exclusive: a charge project that satisfies both leads to both
            // calls, station first.
            if (ChargeUtil.isStationMsg(charge.getChargeProject())) {
                gotoStation(host,sysRobot,robotName,charge);
            }

            if (ChargeUtil.isProjectMsg(charge.getChargeProject())) {
                loadProject(host,sysRobot,robotName,charge);
            }

        } else {
            //无未完成任务时
            JSONObject robotMsg = NettyClient.getRobotMsg(robotName);


            if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))) {
                log.warn(String.format("charge failed:failed to get battery information of %s", robotName));
                return;
            }

            // Same test against the free lower limit: with 0.25, a battery of "0.20" goes on to
            // charge.
            if ((Double.valueOf(robotMsg.getString("battery")).compareTo(batteryFreeLower)) > 0) {
                log.info(String.format("charge failed:The %s's battery level is normal", robotName));
                return;
            }

            SysCharge charge = sysChargeMapper.selectSysChargeIdle();
            if (Objects.isNull(charge) || Objects.isNull(charge.getChargeProject())) {
                log.warn(String.format("charge failed:The %s failed to find an idle charging station", robotName));
                return;
            }

            if (ChargeUtil.isStationMsg(charge.getChargeProject())) {
                gotoStation(host,sysRobot,robotName,charge);
            }

            if (ChargeUtil.isProjectMsg(charge.getChargeProject())) {
                loadProject(host,sysRobot,robotName,charge);
            }

        }
    }


    /**
     * Loads the charging project through port 1206. Once the write succeeds, it marks the robot
     * busy, disables the charger and records a running charge task.
     */
    public void loadProject(String host,SysRobot sysRobot,String robotName,SysCharge charge){

        String projectName = charge.getChargeProject();
        String loadMsg = ProjectUtils.loadProject(projectName);
        // The lookup key is the toString form of the address built from the host and the project
        // port.
        String address = new InetSocketAddress(host, Ports.SEER_PROj_PORT).toString();
        Channel channel1206 = ChannelManager.getChannel(address);

        if (Objects.isNull(channel1206)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", address));
            return;
        }

        // Refuses a robot marked not idle or not enabled; a null flag passes both tests, since
        // equals on a constant returns false for null.
        if (!Pool.ROBOT_IS_NOT_IDLE.equals(sysRobot.getRobotIdle()) && !Pool.ROBOT_IS_NOT_ENABLE.equals(sysRobot.getRobotEnable())) {
            // The state changes happen only when the write succeeds.
            channel1206.writeAndFlush(loadMsg).addListener(x -> {
                // A failed write leaves robot, charger and tasks unchanged, and nothing is logged.
                if (!x.isSuccess()) {
                    return;
                }
                // A fresh object with only the new idle flag and the IP is passed to the update.
                SysRobot updateRobot = new SysRobot();
                updateRobot.setRobotIdle(Pool.ROBOT_IS_NOT_IDLE);
                updateRobot.setRobotIp(host);
                sysRobotMapper.updateSysRobotIdle(updateRobot);

                // The caller's charge object is changed and saved here, when the write completes
                // on the channel's event loop.
                charge.setChargeEnable(Pool.CHARGE_IS_NOT_ENABLE);
                sysChargeMapper.updateSysCharge(charge);
                // The project name is filled in and the station stays null; the monitors later
                // read the charge number back from this message.
                String taskMsg = JSON.toJSONString(new ChargeTaskMessage(null,projectName, charge.getChargeNo()));
                insertChargeTask(host,robotName,taskMsg);
            });
        } else {
            log.warn(String.format("charge failed:The %s cannot charge, because it is busy", robotName));
            return;
        }
    }


    /**
     * Marks the robot busy before sending the navigation request; the reply then either records
     * the charge or frees the robot.
     */
    @Transactional
    public void gotoStation(String host,SysRobot sysRobot,String robotName,SysCharge charge){

        String chargeStationName = charge.getChargeProject();
        String address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
        Channel seerChannel = ChannelManager.getChannel(address);
        if (Objects.isNull(seerChannel)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", host));
            return;
        }
        // Carries only the IP and an idle flag; both callbacks below reuse it to set the robot
        // idle again.
        SysRobot updateIdleRobot = new SysRobot();
        updateIdleRobot.setRobotIp(host);
        if (!Pool.ROBOT_IS_NOT_IDLE.equals(sysRobot.getRobotIdle()) && !Pool.ROBOT_IS_NOT_ENABLE.equals(sysRobot.getRobotEnable())) {
            updateIdleRobot.setRobotIdle(Pool.ROBOT_IS_NOT_IDLE);
            sysRobotMapper.updateSysRobotIdle(updateIdleRobot);
            // The body names the charge project as the target id and SELF_POSITION as source_id.
            String json = JSONObject.of("id", chargeStationName, "source_id", "SELF_POSITION").toString();
            // A fresh serial number for each request pairs the reply with the callback registered
            // below.
            char requestNo = SeerUtil.getSerialNo();
            // The request is framed with that serial number and the fixed code passed as the third
            // argument, then sent as a hex string.
            byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
            // The response callback is registered under requestNo before the request goes out, as
            // a reply with an unrecorded serial number is dropped. A failed send, which gets no
            // reply, sets the robot idle again.
            SeerASync.recordCallback(requestNo, responseStr -> {
                if (SeerUtil.assertResponse(responseStr)) {
                    // On success the charger is disabled and a running charge task is recorded
                    // before monitoring starts.
                    charge.setChargeEnable(Pool.CHARGE_IS_NOT_ENABLE);
                    sysChargeMapper.updateSysCharge(charge);
                    // Only the station is filled in here, the reverse of loadProject's message.
                    String taskMsg = JSON.toJSONString(new ChargeTaskMessage(chargeStationName,null, charge.getChargeNo()));
                    insertChargeTask(host,robotName,taskMsg);
                    // Monitoring runs on this same channel and reads the host back from its remote
                    // address.
                    runMonitorChargeTask(seerChannel);
                } else {
                    // A rejected reply frees the robot; the charger stays enabled and no task is
                    // written.
                    updateIdleRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                    sysRobotMapper.updateSysRobotIdle(updateIdleRobot);
                }
            });
            seerChannel.writeAndFlush(SeerUtil.toHexString(message)).addListener(x -> {
                if (!x.isSuccess()) {
                    updateIdleRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                    sysRobotMapper.updateSysRobotIdle(updateIdleRobot);
                }
            });
        } else {
            log.warn(String.format("charge failed:The %s cannot charge, because it is busy", robotName));
            return;
        }
    }


    /**
     * 插入充电任务
     */
    public void insertChargeTask(String host,String robotName,String taskMsg){
        // The robot is both assignee and publisher; the monitors later find this row by charge
        // type, running status and robot name.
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



    /**
     * 监控充电任务
     */
    public boolean runMonitorChargeTask(Channel seerChannel) {

        // Without a channel nothing is scheduled and the result is false; true means only that the
        // checks were scheduled.
        if (Objects.isNull(seerChannel)) {
            return false;
        }

        // The channel's remote host string is the IP by which the checks look up the robot.
        String host = ((InetSocketAddress) seerChannel.remoteAddress()).getHostString();
        sysTaskList = sysTaskMapper.selectIncompleteSysTaskByPriority();

        // Runs immediately and then every 5 minutes on the channel's event loop, until a check
        // finds charging over and cancels it. An exception thrown from one run stops all later runs.
        ScheduledFuture<?>[] monitor = new ScheduledFuture<?>[1];
        // The one-element array lets the lambda reach its own future, which is assigned only after
        // scheduling returns, so that it can cancel it.
        monitor[0] = seerChannel.eventLoop().scheduleAtFixedRate(() -> {
            // Chooses the busy or free check from the incomplete tasks queried on this run.
            boolean over;
            if (sysTaskMapper.selectIncompleteSysTaskByPriority().size() != 0) {
                over = monitorChargeTaskBusy(host);
            } else {
                over = monitorChargeTaskFree(host);
            }
            if (over) {
                // cancel(false) lets the current run finish and prevents further runs.
                monitor[0].cancel(false);
            }
        }, 0, 5, TimeUnit.MINUTES);
        return true;
    }


    /**
     * 空闲机器人充电任务完成监控
     *
     * @param host 机器人ip
     * @return whether charging is over, that is whether the battery reached the upper limit
     */
    @Transactional
    public boolean monitorChargeTaskFree(String host) {
        SysRobot sysRobot = sysRobotMapper.getByIp(host);

        Double batteryFreeUpper = Double.valueOf(ObjectUtils.firstNonNull(sysRobot.getBatteryFreeUpper(), "0.25"));

        // The same fallback to the host as in run, under which the task and status were stored.
        String robotName = StringUtils.defaultString(sysRobot.getRobotName(), host);
        JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
        if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))){
            // A missing reading returns false, so the monitor tries again five minutes later.
            log.warn(String.format("charge failed: failed to get battery info of %s", host));
            return false;
        }

        String battery = robotMsg.getString("battery");

        // Compared as decimals, with the Double limit taking its exact binary value: with a limit
        // of 0.5, battery "0.50" ends charging and "0.49" does not.
        boolean flag = new BigDecimal(battery).compareTo(new BigDecimal(batteryFreeUpper)) >= 0;
        if (flag) {
            // The running charge task is looked up by type, status and robot name; when several
            // match, only the first is closed.
            SysTask query = new SysTask();
            query.setTaskType(TaskType.CHARGE_TASK.getValue());
            query.setTaskStatus(TaskStatus.TASK_STATUS_RUNNING.getValue());
            query.setRobotName(robotName);
            List<SysTask> rct = sysTaskMapper.specificTasks(query);
            // With no such task nothing is released, yet flag stays true and the monitor stops.
            if (CollectionUtils.isNotEmpty(rct)) {
                SysTask chargeTask = rct.get(0);

                chargeTask.setCompleteTime(new Date());
                chargeTask.setTaskStatus(TaskStatus.TASK_STATUS_END.getValue());
                sysTaskMapper.updateSysTask(chargeTask);

                SysRobot updateRobot = new SysRobot();
                updateRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                updateRobot.setRobotIp(host);
                sysRobotMapper.updateSysRobotIdle(updateRobot);

                // The charger is released through the charge number kept in the task message, not
                // through the charger chosen in run.
                ChargeTaskMessage chargeMsg = JSONObject.parseObject(chargeTask.getTaskMsg(), ChargeTaskMessage.class);
                // A fresh object with only the number and the enabled flag is passed to the
                // update.
                SysCharge charge = new SysCharge();
                charge.setChargeEnable(Pool.CHARGE_IS_ENABLE);
                charge.setChargeNo(chargeMsg.getChargeNo());
                sysChargeMapper.updateSysCharge(charge);


                String address = new InetSocketAddress(host, Ports.SEER_PROj_PORT).toString();
                Channel channel1206 = ChannelManager.getChannel(address);

                // Returns true even here: task, robot and charger are already released, so
                // monitoring ends without the project being stopped.
                if (Objects.isNull(channel1206)) {
                    log.warn(String.format("charge failed:The channel of %s is not ready", address));
                    return true;
                }

                // The stop command is a fixed string; its outcome is only logged and does not hold
                // back the return trip below.
                String stopProjectMsg = "DATA_HEAD00000035{\"program control\":\"stop\"}DATA_TAIL";
                channel1206.writeAndFlush(stopProjectMsg).addListener(x -> {
                    if (x.isSuccess()) {
                        log.info("stop project success ");
                    } else {
                        log.info("stop project failed ");
                    }
                });

                // address now points at the navigation port for the docking request.
                address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
                Channel seerChannel = ChannelManager.getChannel(address);
                // Without that channel the robot stays where it charged, but monitoring still
                // ends.
                if (Objects.isNull(seerChannel)) {
                    log.warn(String.format("The channel of %s is not ready", host));
                    return true;
                }

                // The robot is sent to its docking station with the same request form as
                // gotoStation.
                String dockStationName = sysRobot.getDockingStation();
                String json = JSONObject.of("id", dockStationName, "source_id", "SELF_POSITION").toString();
                char requestNo = SeerUtil.getSerialNo();
                byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
                // The reply callback is recorded from the write listener and takes no action on
                // either outcome.
                seerChannel.writeAndFlush(SeerUtil.toHexString(message)).addListener(x -> SeerASync.recordCallback(requestNo, responseStr -> {
                    if (SeerUtil.assertResponse(responseStr)) {

                    }
                }));
            }

        }
        // True whenever the battery reached the limit, whatever the task lookup or channels gave,
        // which ends the scheduled monitor.
        return flag;
    }


    /**
     * 有任务机器人充电任务完成监控
     *
     * @param host 机器人ip
     * @return whether charging is over, that is whether the battery reached the upper limit
     */
    @Transactional
    public boolean monitorChargeTaskBusy(String host) {
        SysRobot sysRobot = sysRobotMapper.getByIp(host);

        // An unknown IP returns false, so the monitor keeps polling.
        if (Objects.isNull(sysRobot)) {
            log.error(String.format("monitorChargeTask failed: %s database info is empty", host));
            return false;
        }

        // This check runs while incomplete tasks exist, so a robot with pending work stops
        // charging at the busy upper limit rather than the free one.
        Double batteryBusyUpper = Double.valueOf(ObjectUtils.firstNonNull(sysRobot.getBatteryBusyUpper(), "0.25"));

        // The same fallback to the host as in run, under which the task and status were stored.
        String robotName = StringUtils.defaultString(sysRobot.getRobotName(), host);
        JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
        // A missing reading returns false and the check repeats five minutes later.
        if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))){
            log.warn(String.format("charge failed: failed to get battery info of %s", host));
            return false;
        }

        String battery = robotMsg.getString("battery");

        // Same decimal test: with a busy limit of 0.75, a battery of "0.75" ends charging and
        // "0.70" keeps the monitor running.
        boolean flag = new BigDecimal(battery).compareTo(new BigDecimal(batteryBusyUpper)) >= 0;
        if (flag) {
            SysTask query = new SysTask();
            query.setTaskType(TaskType.CHARGE_TASK.getValue());
            query.setTaskStatus(TaskStatus.TASK_STATUS_RUNNING.getValue());
            query.setRobotName(robotName);
            List<SysTask> rct = sysTaskMapper.specificTasks(query);
            // From here the steps match the free check: close the first running charge task, free
            // the robot and charger, stop the project and send the robot to dock.
            if (CollectionUtils.isNotEmpty(rct)) {
                SysTask chargeTask = rct.get(0);

                chargeTask.setCompleteTime(new Date());
                chargeTask.setTaskStatus(TaskStatus.TASK_STATUS_END.getValue());
                sysTaskMapper.updateSysTask(chargeTask);

                SysRobot updateRobot = new SysRobot();
                updateRobot.setRobotIdle(Pool.ROBOT_IS_IDLE);
                updateRobot.setRobotIp(host);
                sysRobotMapper.updateSysRobotIdle(updateRobot);


                ChargeTaskMessage chargeMsg = JSONObject.parseObject(chargeTask.getTaskMsg(), ChargeTaskMessage.class);
                SysCharge charge = new SysCharge();
                charge.setChargeEnable(Pool.CHARGE_IS_ENABLE);
                charge.setChargeNo(chargeMsg.getChargeNo());
                sysChargeMapper.updateSysCharge(charge);


                String address = new InetSocketAddress(host, Ports.SEER_PROj_PORT).toString();
                Channel channel1206 = ChannelManager.getChannel(address);

                if (Objects.isNull(channel1206)) {
                    log.warn(String.format("charge failed:The channel of %s is not ready", address));
                    // Also true here, since the release above has already happened.
                    return true;
                }

                String stopProjectMsg = "DATA_HEAD00000035{\"program control\":\"stop\"}DATA_TAIL";
                channel1206.writeAndFlush(stopProjectMsg).addListener(x -> {
                    if (x.isSuccess()) {
                        log.info("stop project success ");
                    } else {
                        log.info("stop project failed ");
                    }
                });

                address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
                Channel seerChannel = ChannelManager.getChannel(address);
                if (Objects.isNull(seerChannel)) {
                    log.warn(String.format("The channel of %s is not ready", host));
                    return true;
                }

                String dockStationName = sysRobot.getDockingStation();
                String json = JSONObject.of("id", dockStationName, "source_id", "SELF_POSITION").toString();
                char requestNo = SeerUtil.getSerialNo();
                byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
                // As in the free check, the callback ignores the reply's outcome.
                seerChannel.writeAndFlush(SeerUtil.toHexString(message)).addListener(x -> SeerASync.recordCallback(requestNo, responseStr -> {
                    if (SeerUtil.assertResponse(responseStr)) {

                    }
                }));
            }

        }
        // A true result makes the scheduled monitor cancel itself.
        return flag;
    }


}
