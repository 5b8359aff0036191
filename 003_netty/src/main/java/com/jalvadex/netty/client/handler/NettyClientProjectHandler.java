/*
 * Handles text messages that robot project modules send over Netty, and moves the matching
 * delivery task through its database states. Each message first finds its robot, by the local port
 * in the emulate map or by the remote IP. It then rebuilds or borrows the map from robot key to
 * running task, and the remote port picks either the SLAM branch or the seer branch. Those
 * branches change task statuses, start navigation toward the robot's docking station, and after a
 * task ends choose between marking the robot idle and starting a charge task. tryRun, pointRun and
 * seerRun send the navigation commands, and pointRun and seerRun block while they poll live robot
 * data. The fields sysRobot, sysTask, sysTaskRunningMap, sysTlog and sysTaskList carry per-message
 * values and are also touched by navigation callbacks.
 */
package com.jalvadex.netty.client.handler;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.DStar;
import com.jalvadex.netty.client.common.NavigationUtils;
import com.jalvadex.netty.client.common.Pool;
import com.jalvadex.netty.client.common.SeerUtil;
import com.jalvadex.netty.client.common.async.Event;
import com.jalvadex.netty.client.common.async.EventType;
import com.jalvadex.netty.client.common.async.Events;
import com.jalvadex.netty.client.common.charge.ChargeOpportunityTask;
import com.jalvadex.netty.client.common.charge.ChargeTask;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.netty.client.common.dispatch.RoutePlanHelper;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.netty.client.common.seer.SeerProtoType;
import com.jalvadex.netty.client.common.seer.template.NavigationTemplate;
import com.jalvadex.netty.client.common.seer.template.StatusTemplate;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.system.domain.SysChargeStrategies;
import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.domain.SysTlog;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysChargeStrategiesMapper;
import com.jalvadex.system.mapper.SysLiftMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.mapper.SysTlogMapper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 客户端业务处理类
 */
@Component
@ChannelHandler.Sharable
public class NettyClientProjectHandler extends SimpleChannelInboundHandler<Object> {
    /**
     * Named logger, not a class logger; it records who started a navigation to a docking station
     * and warns when a go-target channel is missing in pointRun and seerRun.
     */
    private static final Logger log = LoggerFactory.getLogger("project_monitor");
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysRobotMapper sysRobotMapper;
    @Autowired
    private SysChargeMapper sysChargeMapper;
    @Autowired
    private SysRoutePlanMapper sysRoutePlanMapper;
    /**
     * Filled with selectIncompleteSysTaskByPriority just before each battery decision; only its
     * size is read, to pick the busy or the free battery threshold.
     */
    private List<SysTask> sysTaskList;
    // 通过机器人名字获取到任务
    private Map<String, SysTask> sysTaskRunningMap = new HashMap<>();
    /**
     * Supplies the running-task map in seer_combine mode, and is the second map from which
     * finished tasks are removed in every completion path, whatever the mode.
     */
    @Autowired
    private NettyClientActiveHandler nettyClientActiveHandler;
    /**
     * Started with the robot's host when the charge strategy chance is "2" and the battery is
     * below the robot's lower threshold.
     */
    @Autowired
    private ChargeTask chargeTask;
    @Autowired
    private SysTlogMapper sysTlogMapper;
    /**
     * Started with the robot's host when the charge strategy chance is "1" and the battery is
     * below the busy or free threshold, depending on whether incomplete tasks remain.
     */
    @Autowired
    private ChargeOpportunityTask chargeOpportunityTask;
    /**
     * Only lift id 1 is ever read through this mapper; its liftEnable flag and floor table steer
     * the lift and no-lift branches.
     */
    @Autowired
    private SysLiftMapper sysLiftMapper;
    /**
     * These fields are reloaded for each message, and their values belong to the message being
     * handled. Each channel gets its own handler (created with new), so they are not shared.
     */
    private SysLift sysLift = new SysLift();
    /**
     * Replaced by the robot lookup at the start of every message; the seer navigation callbacks
     * look the robot up again into a local variable instead of reading this field.
     */
    private SysRobot sysRobot = new SysRobot();
    /**
     * Set to a fresh SysTask when a seer script ends, so the status-3 battery check after the seer
     * loop only sees a task the loop actually found for this host.
     */
    private SysTask sysTask = new SysTask();
    @Autowired
    private SysChargeStrategiesMapper sysChargeStrategiesMapper;
    /**
     * Assigned by init; every dependency is reached through it, so a handler object built outside
     * Spring still uses the injected mappers of the Spring bean.
     */
    @Autowired
    public static NettyClientProjectHandler instance;
    @Autowired
    private NettyClientActiveHandlerTest nettyClientActiveHandlerTest;
    @Autowired
    private SlamNettyClientActiveHandler slamNettyClientActiveHandler;
    /**
     * One SysTlog object is reused for every log row; only datetime and taskLog are set before
     * each insert, and the seer callbacks set datetime without inserting.
     */
    private SysTlog sysTlog = new SysTlog();

    /**
     * Runs once after injection and publishes this bean as instance before Netty can deliver
     * messages; channelRead0 and the callbacks dereference instance and would fail with a null
     * pointer if it ran first.
     */
    @PostConstruct
    public void init() {
        NettyClientProjectHandler.instance = this;
        // Because instance is this, each of these assignments writes a field back onto itself; the
        // references already injected stay as they are.
        NettyClientProjectHandler.instance.sysRobotMapper = sysRobotMapper;
        NettyClientProjectHandler.instance.sysTaskMapper = sysTaskMapper;
        NettyClientProjectHandler.instance.sysChargeMapper = sysChargeMapper;
        NettyClientProjectHandler.instance.sysChargeStrategiesMapper = sysChargeStrategiesMapper;
        NettyClientProjectHandler.instance.nettyClientActiveHandler = nettyClientActiveHandler;
        NettyClientProjectHandler.instance.chargeOpportunityTask = chargeOpportunityTask;
        NettyClientProjectHandler.instance.sysRoutePlanMapper = sysRoutePlanMapper;
        NettyClientProjectHandler.instance.nettyClientActiveHandlerTest = nettyClientActiveHandlerTest;
        NettyClientProjectHandler.instance.sysLiftMapper = sysLiftMapper;
        NettyClientProjectHandler.instance.sysTlogMapper = sysTlogMapper;
    }

    /**
     * 功能描述: 处理服务端发送的数据
     *
     * @param channelHandlerContext 通道处理的上下文信息
     * @param o 接收的消息
     */
    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) throws Exception {
        // The pipeline is expected to decode frames to String before this handler; any other
        // message type throws a ClassCastException here and no later code runs.
        String msg = (String) o;
        //端口号
        InetSocketAddress ipSocket = (InetSocketAddress) channelHandlerContext.channel().remoteAddress();
        // The remote port chooses the module: Ports.SLAM_PROj_PORT leads to the navigation branch
        // and Ports.SEER_PROj_PORT to the seer branch; messages from other ports only refresh the
        // robot and task map.
        int port = ipSocket.getPort();
        //返回IP
        String host = ipSocket.getHostString();
        //获取netty port
        InetSocketAddress ipLocalSocket = (InetSocketAddress) channelHandlerContext.channel().localAddress();
        // The local port identifies an emulated robot, since several emulated robots can share one
        // remote host; the emulate map is keyed by this port.
        int localPort = ipLocalSocket.getPort();
        //模拟机器人按本地端口取到机器人名字
        String emulateName = NettyClient.getEmulateMap().get(localPort);

        // 每条消息用新的查询对象, 查不到的机器人不会让后续消息在此处抛出
        this.sysRobot = new SysRobot();
        // An emulated robot is looked up by name through getSysRobotEmulateInfo, a real one by the
        // remote IP through getSysRobotInfo; both results overwrite the field.
        if (emulateName != null) {
            this.sysRobot.setRobotName(emulateName);
            this.sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotEmulateInfo(sysRobot);
        } else {
            this.sysRobot.setRobotIp(host);
            // getRobotType is read from this result in seer_separate mode without a null check, so
            // a host with no robot row throws at that read.
            this.sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);

        }
        // seer_separate rebuilds the robot-to-task map on every message from TaskPublisher's
        // running tables. Those tables are keyed by robot number, with task numbers as values.
        // Types 2 and 3 read the SLAM table and type 1 the seer table, keyed by robot IP as the
        // 1206 module compares keys with the remote IP; other types keep the previous map.
        if (AuboConfig.getDoTaskType().equals("seer_separate")) {
            if (this.sysRobot.getRobotType() == 3) {
                // Types 3 and 2 run identical code: each entry of the SLAM table becomes robot
                // name to task, costing two mapper queries per running task on every message.
                Map<Long, Long> runRTNo = TaskPublisher.SLAM_RUNNING_RNO_TNO;
                sysTaskRunningMap = new HashMap<>();
                runRTNo.forEach((k, v) -> {
                    sysTaskRunningMap.put(NettyClientProjectHandler.instance.sysRobotMapper.entityOfNo(k).getRobotName(), NettyClientProjectHandler.instance.sysTaskMapper.entityOfNo(v));
                });

            } else if (this.sysRobot.getRobotType() == 2) {
                Map<Long, Long> runRTNo = TaskPublisher.SLAM_RUNNING_RNO_TNO;
                sysTaskRunningMap = new HashMap<>();
                runRTNo.forEach((k, v) -> {
                    sysTaskRunningMap.put(NettyClientProjectHandler.instance.sysRobotMapper.entityOfNo(k).getRobotName(), NettyClientProjectHandler.instance.sysTaskMapper.entityOfNo(v));
                });
            } else if (this.sysRobot.getRobotType() == 1) {
                // For example, an entry robotNo 5 to taskNo 42 becomes "<IP of robot 5>" to task
                // 42, which the seer loop later compares with the remote host string.
                Map<Long, Long> runRTNo = TaskPublisher.SEER_RUNNING_RNO_TNO;
                sysTaskRunningMap = new HashMap<>();
                runRTNo.forEach((k, v) -> {
                    sysTaskRunningMap.put(NettyClientProjectHandler.instance.sysRobotMapper.entityOfNo(k).getRobotIp(), NettyClientProjectHandler.instance.sysTaskMapper.entityOfNo(v));
                });
            }
        } else if (AuboConfig.getDoTaskType().equals("seer_combine")) {
            // seer_combine uses the map returned by nettyClientActiveHandler instead of building
            // one; any other doTaskType keeps whatever map the field held from an earlier message.
            sysTaskRunningMap = NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap();
        }
        // 导航模块
        if (port == Ports.SLAM_PROj_PORT) {
            // Both markers start the same steps; the three message checks below are separate ifs,
            // so one message that holds several markers runs each matching block in order.
            if (msg.contains("Loading installation") || msg.contains("Loading program")) {
                System.out.println("Loading installation");
                // Written through channel(), so the string starts at the pipeline tail and passes
                // every outbound handler, unlike the seer branch writes that start at this
                // handler's context.
                channelHandlerContext.channel().writeAndFlush("play");
                LogManager.getLogger("navigation").info("工程开始");
                // Pauses one second after sending play before the task is read and its status
                // advanced.
                Thread.sleep(1000);
                // 取出当前机器人的任务
                this.sysTask = sysTaskRunningMap.get(this.sysRobot.getRobotName());
                // 判断是放货还是取货工程
                if (this.sysTask.getTaskStatus().equals(10L)) {
                    // Status 10 becomes 18 and 13 becomes 19; any other status is left as it is. A
                    // robot with no entry in the map makes getTaskStatus throw on a null task.
                    this.sysTask.setTaskStatus(18L);
                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                } else if (this.sysTask.getTaskStatus().equals(13L)) {
                    this.sysTask.setTaskStatus(19L);
                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                }
            }
            // Log only; a running program changes no task or robot state.
            if (msg.contains("Program running: true")) {
                LogManager.getLogger("navigation").info("工程正在执行");
                System.out.println("工程正在进行");
            }

            // The end marker does all the task work for this module; the robot must have an entry
            // in sysTaskRunningMap under its name or nothing happens.
            if (msg.contains("Program running: false")) {
                LogManager.getLogger("navigation").info("工程结束");
                // Iterates over a copy of the keys because the status-20 paths remove entries from
                // this same map inside the loop, which would otherwise throw
                // ConcurrentModificationException.
                for (String robotName : new ArrayList<>(sysTaskRunningMap.keySet())) {
                    // Only the entry whose key equals the current robot's name is handled; the
                    // loop never acts for other robots.
                    if (robotName.equals(this.sysRobot.getRobotName())) {
                        this.sysLift = new SysLift();
                        // Lift data is loaded even for route type 1, where it is not consulted;
                        // getMapFloorTable must hold JSON whose keys are floor names.
                        this.sysLift = NettyClientProjectHandler.instance.sysLiftMapper.selectSysLiftByLiftId(1L);
                        Long liftEnable = this.sysLift.getLiftEnable();
                        String liftMsg = this.sysLift.getMapFloorTable();
                        // The floor table maps a floor to an object with a frontStation, for
                        // example {"3":{"frontStation":"LM12"}}; the lift branches read that
                        // station for the destination floor.
                        JSONObject liftObject = JSONObject.parseObject(liftMsg);
                        this.sysTask = sysTaskRunningMap.get(robotName);
                        String taskMsg = this.sysTask.getTaskMsg();
                        // taskMsg must be JSON with a destination object carrying station and, for
                        // the lift branches, floor; a missing destination throws on the getString
                        // that follows.
                        JSONObject jsonObject = JSONObject.parseObject(taskMsg);
                        JSONObject jsonDestination = jsonObject.getJSONObject("destination");
                        // 目标站点
                        String destStation = jsonDestination.getString("station");
                        // The plan type of route plan 1 selects the branch: "1", "2" or "3"; any
                        // other value leaves the task untouched at program end.
                        String routeType = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getPlanType();
                        // 机器人的停靠点
                        String endStation = this.sysRobot.getDockingStation();
                        // Live robot data is fetched before any status change; the completion
                        // paths read its battery field, so this map must contain the robot's name.
                        JSONObject jsonData = NettyClient.getRobotMsg(this.sysRobot.getRobotName());
                        // Route type 1 has no lift handling; its three statuses are handled one
                        // per message, so a task needs several program-end messages to finish.
                        if (routeType.equals("1")) {
                            long taskStatus = this.sysTask.getTaskStatus();
                            // taskStatus is copied before any update, so each message advances at
                            // most one step: 18 goes to 11, 19 goes to 14 with a return trip, 20
                            // completes.
                            if (taskStatus == 18L) {
                                this.sysTask.setTaskStatus(11L);
                                this.sysTask.setRobotName(this.sysRobot.getRobotName());
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                            } else if (taskStatus == 19L) {
                                // backMust yields the waypoints of plan 1's return leg when one is
                                // defined; the status is saved as 14 before navigation starts, so
                                // the database changes even if navigation fails.
                                SysRoutePlan plan = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
                                Optional<String[]> back = RoutePlanHelper.backMust(plan);
                                this.sysTask.setTaskStatus(14L);
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                // With waypoints the robot goes through them to the docking
                                // station; without them it goes directly, unless the docking
                                // station already is the destination station.
                                if (back.isPresent()) {
                                    RobotContext.of(this.sysRobot).nav.toStation(endStation, back.get());
                                } else {
                                    // 停靠点即终点时无需执行导航
                                    if (endStation.equals(destStation)) {
                                        LogManager.getLogger("navigation").info("停靠点为终点，无需执行导航");
                                    } else {
                                        RobotContext.of(this.sysRobot).nav.toStation(endStation, new String[0]);
                                    }
                                }
                                // 放货工程结束
                            } else if (taskStatus == 20L) {
                                // Two-argument remove deletes the entry only while it still maps
                                // to this task object, so a newer task stored under the same robot
                                // name is kept.
                                sysTaskRunningMap.remove(robotName, this.sysTask);
                                NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap().remove(robotName, this.sysTask);
                                Date date = new Date();
                                this.sysTask.setCompleteTime(date);
                                // The status is set to 3 just above, so the following check always
                                // passes; the battery decision runs once per completed task.
                                this.sysTask.setTaskStatus(3L);
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                // 当任务完成之后，这时我就会操作了，我会去判断电量
                                if (this.sysTask.getTaskStatus() == 3L) {
                                    System.out.println(jsonData);
                                    // battery must be a numeric string; a missing field throws in
                                    // parseDouble and no idle flag or charge task is set.
                                    double battery = Double.parseDouble(jsonData.getString("battery"));
                                    // Each threshold falls back to Pool.DEFAULT_BATTERY_LOWER when
                                    // the robot row leaves it null. Example: busy "30", free "50",
                                    // battery 40 gives idle with pending tasks but a charge
                                    // without them.
                                    double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                                    double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                                    double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                                    // Refreshed right before the decision so the busy/free choice
                                    // reflects tasks still incomplete at this moment, not at
                                    // message start.
                                    this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                                    SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                                    sysChargeStrategies.setChargeType(1L);
                                    // Strategy rows are matched by charge type 1; getChargeChance
                                    // is then compared as a string, so a missing row throws on
                                    // getChargeChance.
                                    sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                                    // Chance "1" uses two thresholds: busy when incomplete tasks
                                    // exist, free when none do; on or above the threshold the
                                    // robot is marked idle with a start time, below it an
                                    // opportunity charge starts.
                                    if (sysChargeStrategies.getChargeChance().equals("1")) {
                                        //根据任务判断空闲
                                        if (this.sysTaskList.size() != 0) {
                                            // 判断任务类型，是否可以被充电
                                            if (battery >= batteryBusyLower) {
                                                this.sysRobot.setRobotIdle(1);
                                                this.sysRobot.setStartIdleTime(new Date());
                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                            } else {
                                                // Battery below the busy threshold while tasks are
                                                // waiting starts an opportunity charge for this host
                                                // instead of marking the robot idle.
                                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                            }
                                        } else {
                                            if (battery >= batteryFreeLower) {
                                                // 任务状态修改
                                                this.sysRobot.setRobotIdle(1);
                                                this.sysRobot.setStartIdleTime(new Date());
                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                            } else {
                                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                            }
                                        }
                                        //根据电量判断充电，强制充电策略
                                    } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                                        // Chance "2" compares only with the robot's lower
                                        // threshold; equal counts as enough, so battery 20 with
                                        // lower "20" marks the robot idle. Any other chance value
                                        // does nothing.
                                        if (battery >= batteryLower) {
                                            // 任务状态修改
                                            this.sysRobot.setRobotIdle(1);
                                            this.sysRobot.setStartIdleTime(new Date());
                                            NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                        } else {
                                            // Below the lower threshold a regular charge task
                                            // starts for this host; the robot is not marked idle
                                            // here.
                                            NettyClientProjectHandler.instance.chargeTask.run(host);
                                        }
                                    }
                                }
                            }
                        } else if (routeType.equals("2")) {
                            // Route type 2 adds lift handling; the 18-to-11 step runs first,
                            // regardless of the lift flag.
                            long taskStatus = this.sysTask.getTaskStatus();
                            // Since the lift branches compare the copied status, a task at 18 only
                            // gets the 11 update in this message and no lift step.
                            if (taskStatus == 18L) {
                                this.sysTask.setTaskStatus(11L);
                                this.sysTask.setRobotName(this.sysRobot.getRobotName());
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                            }
                            // 启用电梯模式
                            if (liftEnable == 1) {
                                // 取货工程完成
                                if (taskStatus == 19L) {
                                    // The destination floor picks an entry of the lift floor
                                    // table; a floor absent from the table makes getString throw
                                    // on a null object.
                                    String destFloor = jsonDestination.getString("floor");
                                    JSONObject liftDest = liftObject.getJSONObject(destFloor);
                                    String destFront = liftDest.getString("frontStation");
                                    // Example: destination "LM5" and front station "LM12" give
                                    // ["LM5","LM12"], one move from LM5 to LM12. A null front
                                    // station yields the point name "null".
                                    String path = destStation + "," + destFront;
                                    String[] pathList = path.split(",");
                                    // seerRun blocks this thread until the robot reports
                                    // completion at the last point or about 2000 s pass, and only
                                    // then is status 17 saved.
                                    this.seerRun(this.sysRobot, pathList);
                                    this.sysTask.setTaskStatus(17L);
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                    // 添加log任务的信息
                                    this.sysTlog.setDatetime(new Date());
                                    // The log text joins name and phrase without a space, for
                                    // example "robotAGo to startStation,taskNo is 42".
                                    this.sysTlog.setTaskLog(this.sysRobot.getRobotName() + "Go to startStation," + "taskNo is " + this.sysTask.getTaskNo());
                                    NettyClientProjectHandler.instance.sysTlogMapper.insertSysTlog(this.sysTlog);
                                }
                                // 电梯关闭
                            } else if (liftEnable == 0) {
                                // With the lift off, route type 2 handles 19 and 20 exactly as
                                // route type 1 does, including skipping navigation when docking
                                // and destination stations match.
                                if (taskStatus == 19L) {
                                    SysRoutePlan plan = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
                                    Optional<String[]> back = RoutePlanHelper.backMust(plan);
                                    this.sysTask.setTaskStatus(14L);
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                    if (back.isPresent()) {
                                        RobotContext.of(this.sysRobot).nav.toStation(endStation, back.get());
                                    } else {
                                        // 停靠点即终点时无需执行导航
                                        if (endStation.equals(destStation)) {
                                            LogManager.getLogger("navigation").info("停靠点为终点，无需执行导航");
                                        } else {
                                            RobotContext.of(this.sysRobot).nav.toStation(endStation, new String[0]);
                                        }
                                    }
                                    // 放货工程结束
                                } else if (taskStatus == 20L) {
                                    // As in route type 1, the task leaves both running maps only
                                    // if each still holds this exact task object under the robot
                                    // name.
                                    sysTaskRunningMap.remove(robotName, this.sysTask);
                                    NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap().remove(robotName, this.sysTask);
                                    Date date = new Date();
                                    this.sysTask.setCompleteTime(date);
                                    this.sysTask.setTaskStatus(3L);
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                    // 当任务完成之后，这时我就会操作了，我会去判断电量
                                    if (this.sysTask.getTaskStatus() == 3L) {
                                        System.out.println(jsonData);
                                        double battery = Double.parseDouble(jsonData.getString("battery"));
                                        double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                                        double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                                        double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                                        this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                                        SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                                        sysChargeStrategies.setChargeType(1L);
                                        sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                                        if (sysChargeStrategies.getChargeChance().equals("1")) {
                                            if (this.sysTaskList.size() != 0) {
                                                // 判断任务类型，是否可以被充电
                                                if (battery >= batteryBusyLower) {
                                                    this.sysRobot.setRobotIdle(1);
                                                    this.sysRobot.setStartIdleTime(new Date());
                                                    NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                                } else {
                                                    NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                }
                                            } else {
                                                if (battery >= batteryFreeLower) {
                                                    // 任务状态修改
                                                    this.sysRobot.setRobotIdle(1);
                                                    this.sysRobot.setStartIdleTime(new Date());
                                                    NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                                } else {
                                                    NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                }
                                            }
                                            //根据电量判断充电，强制充电策略
                                        } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                                            if (battery >= batteryLower) {
                                                // 任务状态修改
                                                this.sysRobot.setRobotIdle(1);
                                                this.sysRobot.setStartIdleTime(new Date());
                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                            } else {
                                                NettyClientProjectHandler.instance.chargeTask.run(host);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A separate if, not an else-if; since routeType holds one value, at most
                        // one of the three route blocks runs.
                        if (routeType.equals("3")) {
                            long taskStatus = this.sysTask.getTaskStatus();
                            if (taskStatus == 18L) {
                                this.sysTask.setTaskStatus(11L);
                                this.sysTask.setRobotName(this.sysRobot.getRobotName());
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                            }
                            // With the lift on, route type 3 handles only 19; a task at 20 is not
                            // completed in this branch.
                            if (liftEnable == 1) {
                                // 取货工程完成
                                if (taskStatus == 19L) {
                                    String destFloor = jsonDestination.getString("floor");
                                    JSONObject liftDest = liftObject.getJSONObject(destFloor);
                                    String destFront = liftDest.getString("frontStation");
                                    // Unlike route type 2, the robot is sent straight to the lift
                                    // front station with pointRun, which blocks up to about 200 s
                                    // while polling for arrival.
                                    this.pointRun(this.sysRobot, destFront);
                                    this.sysTask.setTaskStatus(17L);
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                    // 添加log任务的信息
                                    this.sysTlog.setDatetime(new Date());
                                    this.sysTlog.setTaskLog(this.sysRobot.getRobotName() + "Go to startStation," + "taskNo is " + this.sysTask.getTaskNo());
                                    NettyClientProjectHandler.instance.sysTlogMapper.insertSysTlog(this.sysTlog);
                                }
                            } else if (liftEnable == 0) {
                                // With the lift off, 19 goes to 14 and the robot heads to its
                                // docking station.
                                if (taskStatus == 19L) {
                                    //放货工程完成立即切换到返回收货点
                                    SysRoutePlan plan = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
                                    Optional<String[]> back = RoutePlanHelper.backMust(plan);
                                    this.sysTask.setTaskStatus(14L);
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                    // Route type 3 does not compare the docking station with the
                                    // destination, so a direct navigation is sent even when they
                                    // are the same station.
                                    if (back.isPresent()) {
                                        RobotContext.of(this.sysRobot).nav.toStation(endStation, back.get());
                                    } else {
                                        RobotContext.of(this.sysRobot).nav.toStation(endStation, new String[0]);
                                    }
                                } else if (taskStatus == 20L) {
                                    // Completion mirrors the other routes: conditional removal
                                    // from both maps, status 3 with a completion time, then the
                                    // battery decision.
                                    sysTaskRunningMap.remove(robotName, this.sysTask);
                                    NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap().remove(robotName, this.sysTask);
                                    //程序结束后，改变机器人空闲状态为空闲
                                    Date date = new Date();
                                    this.sysTask.setCompleteTime(date);
                                    this.sysTask.setTaskStatus(3L);
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                    // Always true after the update above; kept in the same form as
                                    // the other completion paths.
                                    if (this.sysTask.getTaskStatus() == 3L) {
                                        System.out.println(jsonData);
                                        double battery = Double.parseDouble(jsonData.getString("battery"));
                                        double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                                        double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                                        double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                                        this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                                        SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                                        sysChargeStrategies.setChargeType(1L);
                                        sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                                        if (sysChargeStrategies.getChargeChance().equals("1")) {
                                            // 判断任务和电量充电
                                            if (this.sysTaskList.size() != 0) {
                                                // 判断任务类型，是否可以被充电
                                                if (battery >= batteryBusyLower) {
                                                    // 任务状态修改
                                                    this.sysRobot.setRobotIdle(1);
                                                    this.sysRobot.setStartIdleTime(new Date());
                                                    NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                                } else {
                                                    NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                }
                                            } else {
                                                if (battery >= batteryFreeLower) {
                                                    // 任务状态修改
                                                    this.sysRobot.setRobotIdle(1);
                                                    this.sysRobot.setStartIdleTime(new Date());
                                                    NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                                } else {
                                                    NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                }
                                            }
                                            //根据电量判断充电，强制充电策略
                                        } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                                            if (battery >= batteryLower) {
                                                // 任务状态修改
                                                this.sysRobot.setRobotIdle(1);
                                                this.sysRobot.setStartIdleTime(new Date());
                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                                            } else {
                                                NettyClientProjectHandler.instance.chargeTask.run(host);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // seer模块
        if (port == Ports.SEER_PROj_PORT) {
            // The seer module is driven by three markers: project loaded triggers
            // run-to-ready-point, reaching or failing the ready point triggers start, and a normal
            // script exit triggers task handling.
            if (msg.contains("Loading project is complete")) {
                // Written through the context, so the frame passes only the outbound handlers
                // before this one. The frame text is sent as it stands.
                channelHandlerContext.writeAndFlush("DATA_HEAD00000049{\"program control\":\"run to ready point\"}DATA_TAIL");
            } else if (msg.contains("Move to ready point completed") || msg.contains("Run to ready point error")) {
                // An error while running to the ready point still sends start, so the script
                // starts whether or not the ready point was reached.
                channelHandlerContext.writeAndFlush("DATA_HEAD00000036{\"program control\":\"start\"}DATA_TAIL");
            } else if (msg.contains("Script exits normally")) {
                // getHostName can do a reverse lookup and return a name, while host came from
                // getHostString; the event key and the map key can therefore differ for the same
                // robot.
                String remoteIp = ((InetSocketAddress) channelHandlerContext.channel().remoteAddress()).getHostName();
                // A PROJ_END event is raised only when a PROJ_WAITING event for this address
                // existed and was removed, so a script end with nothing waiting raises no event.
                Event watingEvent = Events.remove(EventType.PROJ_WAITING, remoteIp);
                if (watingEvent != null) {
                    Events.add(new Event(EventType.PROJ_END, remoteIp));
                }
                // Read again here because, in seer_combine mode, the active handler can change the
                // map between the start of this method and the script end.
                if (AuboConfig.getDoTaskType().equals("seer_combine")) {
                    sysTaskRunningMap = NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap();
                }
                // In this module the map's keys are compared with the remote IP, not with robot
                // names. Only a task found here for this host is checked for completion below.
                this.sysTask = new SysTask();
                // Keys are compared with the remote host, not with robot names, so for seer robots
                // the map must be keyed by IP as built in seer_separate type 1.
                for (String robotHost : sysTaskRunningMap.keySet()) {
                    // 根据 robotHost通过ip 取到robotName，再根据robotName取到任务
                    SysRobot mapRobot = new SysRobot();
                    if (robotHost.equals(host)) {
                        // This local sysRobot hides the field inside the loop; the navigation
                        // calls and log texts below use it, while the final battery check uses the
                        // field.
                        SysRobot sysRobot = new SysRobot();
                        sysRobot.setRobotIp(host);
                        sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                        this.sysLift = new SysLift();
                        // Lift 1 is loaded per matching host, as in the SLAM branch.
                        this.sysLift = NettyClientProjectHandler.instance.sysLiftMapper.selectSysLiftByLiftId(1L);

                        // The task is bound to the field, so the status-3 check after the loop
                        // sees whichever task the last matching host produced.
                        this.sysTask = sysTaskRunningMap.get(robotHost);
                        String routeType = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getPlanType();
                        // 取出了task数据复制到string上
                        String taskMsg = this.sysTask.getTaskMsg();
                        mapRobot.setRobotIp(robotHost);
                        // mapRobot is looked up by the same IP as sysRobot; its name is written
                        // into the task and its docking station is the navigation target.
                        mapRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(mapRobot);
                        // 解析任务
                        JSONObject.parseObject(taskMsg);
                        // The task JSON must hold start and destination objects with a station
                        // each; route type 3 in seer_combine navigates from the start station.
                        JSONObject jsonObject = JSONObject.parseObject(taskMsg);
                        JSONObject jsonStart = jsonObject.getJSONObject("start");
                        String startStation = jsonStart.getString("station");
                        JSONObject jsonDestination = jsonObject.getJSONObject("destination");
                        // 目标站点
                        String destStation = jsonDestination.getString("station");
                        // The lift flag is a Long compared with == 1 and == 0 below; a null flag
                        // throws on unboxing.
                        Long liftEnable = this.sysLift.getLiftEnable();
                        String liftMsg = this.sysLift.getMapFloorTable();
                        JSONObject liftObject = JSONObject.parseObject(liftMsg);
                        // The robot name keys the live data map; a robot with no live entry makes
                        // the jsonData reads throw.
                        String robotName = sysRobot.getRobotName();
                        // 机器人的停靠点
                        String endStation = mapRobot.getDockingStation();
                        // 获取机器人实时数据
                        JSONObject jsonData = NettyClient.getRobotMsg(robotName);
                        // The live data captured here is the same object the callbacks later read
                        // taskStatus from.
                        String currentStation = jsonData.getString("station");
                        String currentMap = jsonData.getString("currentMap");
                        // In seer_separate the task advances 10 to 11, and 13 leads to the robot
                        // going back to docking with a callback that completes the task.
                        if (AuboConfig.getDoTaskType().equals("seer_separate")) {
                            if (routeType.equals("1")) {
                                long taskStatus = this.sysTask.getTaskStatus();
                                // Status 10 only becomes 11 with the robot name set; the robot
                                // does not move in this message.
                                if (taskStatus == 10L) {
                                    this.sysTask.setTaskStatus(11L);
                                    this.sysTask.setRobotName(mapRobot.getRobotName());
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                } else if (taskStatus == 13L) {
                                    // Route plan 1's return leg decides the waypoints; the
                                    // callback is built before navigation starts so it can be
                                    // handed to toStation.
                                    SysRoutePlan plan = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
                                    Optional<String[]> back = RoutePlanHelper.backMust(plan);
                                    // Captured because this.sysTask is replaced when later
                                    // messages arrive; the callback completes this task object and
                                    // no other.
                                    SysTask doneTask = this.sysTask;
                                    // Run by the navigation code through toStation; it waits,
                                    // completes the task, clears it from both maps and then makes
                                    // the battery decision.
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            // 判断机器人是否停在送货点
                                            String navState = jsonData.getString("taskStatus");
                                            //sleep 10s
                                            int i = 1;
                                            // navState is read once before the loop and never
                                            // refreshed, so the loop either ends at once when it
                                            // is "4" or sleeps ten times, about 10 s; a null
                                            // navState throws.
                                            while (i <= 10) {
                                                if (!navState.equals("4")) {
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    break;
                                                }
                                                i++;
                                            }
                                            // The robot is looked up again by host so the
                                            // thresholds used are the ones stored when the
                                            // callback runs.
                                            SysRobot sysRobot = new SysRobot();
                                            sysRobot.setRobotIp(host);
                                            sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                                            // The task is the one held when the callback was
                                            // built, so a message handled in between cannot
                                            // change which task is completed.
                                            doneTask.setTaskStatus(3L);
                                            // The completion time is taken when the callback runs,
                                            // after the wait, not when the script ended.
                                            Date date = new Date();
                                            doneTask.setCompleteTime(date);
                                            NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(doneTask);
                                            // Only datetime is set on the shared log object; no
                                            // log row is inserted in this callback.
                                            NettyClientProjectHandler.this.sysTlog.setDatetime(new Date());
                                            // The field is read when the callback runs, so it
                                            // removes from whichever map the handler holds then,
                                            // which can be a map rebuilt after this task was
                                            // captured.
                                            NettyClientProjectHandler.this.sysTaskRunningMap.remove(robotHost, doneTask);
                                            NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap().remove(robotHost, doneTask);
                                            // 当任务完成之后，这时我就会操作了，我会去判断电量
                                            if (doneTask.getTaskStatus() == 3L) {
                                                // Repeats the lookup by host just made above; the
                                                // second result replaces the first.
                                                sysRobot.setRobotIp(host);
                                                sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                                                String robotName = sysRobot.getRobotName();
                                                JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
                                                System.out.println(robotMsg);
                                                // Battery comes from a fresh live message here, not
                                                // from the jsonData captured when the callback was
                                                // built.
                                                double battery = Double.parseDouble(robotMsg.getString("battery"));
                                                double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                // Written into the handler field from the callback's
                                                // thread, replacing the list any message handling
                                                // left there.
                                                NettyClientProjectHandler.this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                                                SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                                                sysChargeStrategies.setChargeType(1L);
                                                sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                                                if (sysChargeStrategies.getChargeChance().equals("1")) {
                                                    //根据任务判断空闲
                                                    if (NettyClientProjectHandler.this.sysTaskList.size() != 0) {
                                                        // 判断任务类型，是否可以被充电
                                                        if (battery >= batteryBusyLower) {
                                                            sysRobot.setRobotIdle(1);
                                                            sysRobot.setStartIdleTime(new Date());
                                                            NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);

                                                        } else {
                                                            NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                        }
                                                    } else {
                                                        if (battery >= batteryFreeLower) {
                                                            // 任务状态修改
                                                            sysRobot.setRobotIdle(1);
                                                            sysRobot.setStartIdleTime(new Date());
                                                            NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                        } else {
                                                            NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                        }
                                                    }
                                                    //根据电量判断充电，强制充电策略
                                                } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                                                    if (battery >= batteryLower) {
                                                        // 任务状态修改
                                                        sysRobot.setRobotIdle(1);
                                                        sysRobot.setStartIdleTime(new Date());
                                                        NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                    } else {
                                                        NettyClientProjectHandler.instance.chargeTask.run(host);
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    // Logged before navigation is sent, naming the robot and its
                                    // docking station target.
                                    log.info("{}发起了对endStation [{}]的导航", sysRobot.getRobotName(), endStation);
                                    // toStation takes the callback as its last argument; when and
                                    // on which thread it runs is decided by the navigation code.
                                    if (back.isPresent()) {
                                        RobotContext.of(sysRobot).nav.toStation(endStation, back.get(), r);
                                    } else {
                                        RobotContext.of(sysRobot).nav.toStation(endStation, new String[0], r);
                                    }
                                }
                            }
                            // Route type 3 in seer_separate: 10 to 11, and 13 either goes to the
                            // lift front station or, with the lift off, returns to docking with a
                            // completion callback.
                            if (routeType.equals("3")) {
                                long taskStatus = this.sysTask.getTaskStatus();
                                if (taskStatus == 10L) {
                                    this.sysTask.setTaskStatus(11L);
                                    this.sysTask.setRobotName(mapRobot.getRobotName());
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                }
                                // With the lift on, 13 is the only status handled; the task ends
                                // this message at 17, not completed.
                                if (liftEnable == 1) {
                                    // 取货工程完成
                                    if (taskStatus == 13L) {
                                        String destFloor = jsonDestination.getString("floor");
                                        JSONObject liftDest = liftObject.getJSONObject(destFloor);
                                        String destFront = liftDest.getString("frontStation");
                                        // pointRun blocks this handler thread up to about 200 s;
                                        // status 17 is saved only after it returns, whether the
                                        // robot arrived or the polling ran out.
                                        this.pointRun(sysRobot, destFront);
                                        this.sysTask.setTaskStatus(17L);
                                        NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                        // 添加log任务的信息
                                        this.sysTlog.setDatetime(new Date());
                                        this.sysTlog.setTaskLog(sysRobot.getRobotName() + "Go to startStation," + "taskNo is " + this.sysTask.getTaskNo());
                                        NettyClientProjectHandler.instance.sysTlogMapper.insertSysTlog(this.sysTlog);
                                    }
                                } else if (liftEnable == 0) {
                                    //放货任务完成
                                    if (taskStatus == 13L) {
                                        //放货工程完成立即切换到返回收货点
                                        SysRoutePlan plan = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
                                        Optional<String[]> back = RoutePlanHelper.backMust(plan);
                                        // As with route type 1, the callback completes this
                                        // captured task even if this.sysTask changes before
                                        // navigation ends.
                                        SysTask doneTask = this.sysTask;
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                // 判断机器人是否停在送货点
                                                String navState = jsonData.getString("taskStatus");
                                                //sleep 10s
                                                int i = 1;
                                                // Same single read of navState as the route-1
                                                // callback: an immediate exit on "4", otherwise
                                                // about 10 s of sleeping.
                                                while (i <= 10) {
                                                    if (!navState.equals("4")) {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                    i++;
                                                }
                                                SysRobot sysRobot = new SysRobot();
                                                sysRobot.setRobotIp(host);
                                                sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                                                // The callback follows the same rules as the route 1
                                                // callback: the task held when it was built, a 10 s
                                                // wait, and two-argument removal.
                                                doneTask.setTaskStatus(3L);
                                                Date date = new Date();
                                                doneTask.setCompleteTime(date);
                                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(doneTask);
                                                // Conditional removal keyed by the host string, so a
                                                // different task now held under the same IP stays in
                                                // both maps.
                                                NettyClientProjectHandler.this.sysTaskRunningMap.remove(robotHost, doneTask);
                                                NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap().remove(robotHost, doneTask);
                                                // 当任务完成之后，这时我就会操作了，我会去判断电量
                                                if (doneTask.getTaskStatus() == 3L) {
                                                    sysRobot.setRobotIp(host);
                                                    sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                                                    String robotName = sysRobot.getRobotName();
                                                    JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
                                                    System.out.println(robotMsg);
                                                    double battery = Double.parseDouble(robotMsg.getString("battery"));
                                                    double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                    double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                    double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                    NettyClientProjectHandler.this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                                                    SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                                                    sysChargeStrategies.setChargeType(1L);
                                                    sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                                                    if (sysChargeStrategies.getChargeChance().equals("1")) {
                                                        // 判断任务和电量充电
                                                        if (NettyClientProjectHandler.this.sysTaskList.size() != 0) {
                                                            // 判断任务类型，是否可以被充电
                                                            if (battery >= batteryBusyLower) {
                                                                // 任务状态修改
                                                                sysRobot.setRobotIdle(1);
                                                                sysRobot.setStartIdleTime(new Date());
                                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                            } else {
                                                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                            }
                                                        } else {
                                                            if (battery >= batteryFreeLower) {
                                                                // 任务状态修改
                                                                sysRobot.setRobotIdle(1);
                                                                sysRobot.setStartIdleTime(new Date());
                                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                            } else {
                                                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                            }
                                                        }
                                                        //根据电量判断充电，强制充电策略
                                                    } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                                                        if (battery >= batteryLower) {
                                                            // 任务状态修改
                                                            sysRobot.setRobotIdle(1);
                                                            sysRobot.setStartIdleTime(new Date());
                                                            NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                        } else {
                                                            NettyClientProjectHandler.instance.chargeTask.run(host);
                                                        }
                                                    }
                                                }
                                            }
                                        };
                                        // Same log as route type 1, written before the return
                                        // navigation is sent.
                                        log.info("{}发起了对endStation [{}]的导航", sysRobot.getRobotName(), endStation);
                                        if (back.isPresent()) {
                                            RobotContext.of(sysRobot).nav.toStation(endStation, back.get(), r);
                                        } else {
                                            RobotContext.of(sysRobot).nav.toStation(endStation, new String[0], r);
                                        }
                                    }
                                }
                            }
                            // Route type 2 is checked after route type 3 here; the order does not
                            // matter since routeType holds one value.
                            if (routeType.equals("2")) {
                                long taskStatus = this.sysTask.getTaskStatus();
                                if (taskStatus == 10L) {
                                    this.sysTask.setTaskStatus(11L);
                                    this.sysTask.setRobotName(mapRobot.getRobotName());
                                    NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                }
                                // 启用电梯模式
                                if (liftEnable == 1) {
                                    if (taskStatus == 13L) {
                                        String destFloor = jsonDestination.getString("floor");
                                        JSONObject liftDest = liftObject.getJSONObject(destFloor);
                                        String destFront = liftDest.getString("frontStation");
                                        String path = destStation + "," + destFront;
                                        String[] pathList = path.split(",");
                                        // seerRun sends the two-point move list and blocks up to
                                        // about 2000 s; status 17 and the log row follow its
                                        // return.
                                        this.seerRun(sysRobot, pathList);
                                        this.sysTask.setTaskStatus(17L);
                                        NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                        // 添加log任务的信息
                                        this.sysTlog.setDatetime(new Date());
                                        this.sysTlog.setTaskLog(sysRobot.getRobotName() + "Go to startStation," + "taskNo is " + this.sysTask.getTaskNo());
                                        NettyClientProjectHandler.instance.sysTlogMapper.insertSysTlog(this.sysTlog);
                                    }
                                } else if (liftEnable == 0) {
                                    if (taskStatus == 13L) {
                                        SysRoutePlan plan = NettyClientProjectHandler.instance.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
                                        Optional<String[]> back = RoutePlanHelper.backMust(plan);
                                        // Captured for the callback, which completes it after
                                        // navigation even if a later message replaces
                                        // this.sysTask.
                                        SysTask doneTask = this.sysTask;
                                        Runnable r = new Runnable() {
                                            @Override
                                            public void run() {
                                                // 判断机器人是否停在送货点
                                                String navState = jsonData.getString("taskStatus");
                                                //sleep 10s
                                                int i = 1;
                                                // Same fixed wait as the other callbacks: navState
                                                // is read once, so either no wait or about 10 s.
                                                while (i <= 10) {
                                                    if (!navState.equals("4")) {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                    i++;
                                                }
                                                SysRobot sysRobot = new SysRobot();
                                                sysRobot.setRobotIp(host);
                                                sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                                                doneTask.setTaskStatus(3L);
                                                Date date = new Date();
                                                doneTask.setCompleteTime(date);
                                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(doneTask);
                                                NettyClientProjectHandler.this.sysTaskRunningMap.remove(robotHost, doneTask);
                                                NettyClientProjectHandler.instance.nettyClientActiveHandler.getSysTaskRunningMap().remove(robotHost, doneTask);
                                                // 当任务完成之后，这时我就会操作了，我会去判断电量
                                                if (doneTask.getTaskStatus() == 3L) {
                                                    sysRobot.setRobotIp(host);
                                                    sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                                                    String robotName = sysRobot.getRobotName();
                                                    JSONObject robotMsg = NettyClient.getRobotMsg(robotName);
                                                    System.out.println(robotMsg);
                                                    double battery = Double.parseDouble(robotMsg.getString("battery"));
                                                    double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                    double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                    double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                                                    NettyClientProjectHandler.this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                                                    SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                                                    sysChargeStrategies.setChargeType(1L);
                                                    sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                                                    if (sysChargeStrategies.getChargeChance().equals("1")) {
                                                        if (NettyClientProjectHandler.this.sysTaskList.size() != 0) {
                                                            // 判断任务类型，是否可以被充电
                                                            if (battery >= batteryBusyLower) {
                                                                sysRobot.setRobotIdle(1);
                                                                sysRobot.setStartIdleTime(new Date());
                                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                            } else {
                                                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                            }
                                                        } else {
                                                            if (battery >= batteryFreeLower) {
                                                                // 任务状态修改
                                                                sysRobot.setRobotIdle(1);
                                                                sysRobot.setStartIdleTime(new Date());
                                                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                            } else {
                                                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                                                            }
                                                        }
                                                        //根据电量判断充电，强制充电策略
                                                    } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                                                        if (battery >= batteryLower) {
                                                            // 任务状态修改
                                                            sysRobot.setRobotIdle(1);
                                                            sysRobot.setStartIdleTime(new Date());
                                                            NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(sysRobot);
                                                        } else {
                                                            NettyClientProjectHandler.instance.chargeTask.run(host);
                                                        }
                                                    }
                                                }
                                            }
                                        };
                                        // Logs the start of the return navigation with the local
                                        // robot's name.
                                        log.info("{}发起了对endStation [{}]的导航", sysRobot.getRobotName(), endStation);
                                        if (back.isPresent()) {
                                            RobotContext.of(sysRobot).nav.toStation(endStation, back.get(), r);
                                        } else {
                                            RobotContext.of(sysRobot).nav.toStation(endStation, new String[0], r);
                                        }
                                    }
                                }
                            }
                        }
                        // seer_combine finishes the task here in one step, without the 10, 13 or
                        // 17 statuses used by seer_separate.
                        if (AuboConfig.getDoTaskType().equals("seer_combine")) {
                            if (routeType.equals("3")) {
                                // 从任务的startStation沿规划路径导航到停靠点
                                tryRun(mapRobot, endStation, startStation);
                                // tryRun returns once the path loop ends or when no path exists;
                                // status 3 is saved either way.
                                this.sysTask.setTaskStatus(3L);
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                // 添加log任务的信息
                                this.sysTlog.setDatetime(new Date());
                                this.sysTlog.setTaskLog(sysRobot.getRobotName() + "Go to startStation," + "taskNo is " + this.sysTask.getTaskNo());
                                NettyClientProjectHandler.instance.sysTlogMapper.insertSysTlog(this.sysTlog);
                            } else if (routeType.equals("2")) {
                                // Route type 2 in seer_combine completes the task with no
                                // navigation; route type 1 does nothing in this mode.
                                this.sysTask.setTaskStatus(3L);
                                NettyClientProjectHandler.instance.sysTaskMapper.updateSysTask(this.sysTask);
                                // 添加log任务的信息
                                this.sysTlog.setDatetime(new Date());
                                this.sysTlog.setTaskLog(sysRobot.getRobotName() + "Go to startStation," + "taskNo is " + this.sysTask.getTaskNo());
                                NettyClientProjectHandler.instance.sysTlogMapper.insertSysTlog(this.sysTlog);
                            }
                        }
                    }
                }
                // 当任务完成之后，这时我就会操作了，我会去判断电量
                if (Objects.equals(this.sysTask.getTaskStatus(), 3L)) {
                    // Reuses the robot object from the message start, setting its IP to host
                    // before the lookup; when the lookup finds nothing, the field becomes null and
                    // getRobotName throws.
                    this.sysRobot.setRobotIp(host);
                    this.sysRobot = NettyClientProjectHandler.instance.sysRobotMapper.getSysRobotInfo(sysRobot);
                    String robotName = this.sysRobot.getRobotName();
                    JSONObject jsonData = NettyClient.getRobotMsg(robotName);
                    System.out.println(jsonData);
                    // Same rules as the other battery decisions: numeric battery, thresholds
                    // defaulting to Pool.DEFAULT_BATTERY_LOWER, and equality counting as enough.
                    double battery = Double.parseDouble(jsonData.getString("battery"));
                    double batteryLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
                    double batteryBusyLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryBusyLower(), Pool.DEFAULT_BATTERY_LOWER));
                    double batteryFreeLower = Double.parseDouble(ObjectUtils.firstNonNull(this.sysRobot.getBatteryFreeLower(), Pool.DEFAULT_BATTERY_LOWER));
                    this.sysTaskList = NettyClientProjectHandler.instance.sysTaskMapper.selectIncompleteSysTaskByPriority();
                    SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                    sysChargeStrategies.setChargeType(1L);
                    sysChargeStrategies = NettyClientProjectHandler.instance.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                    // 判断进行何种充电
                    if (sysChargeStrategies.getChargeChance().equals("1")) {
                        // A non-empty incomplete list selects the busy threshold, an empty one the
                        // free threshold; for example, battery 45, busy "40", free "60" gives idle
                        // only while tasks are waiting.
                        if (this.sysTaskList.size() != 0) {
                            // 判断任务类型，是否可以被充电
                            if (battery >= batteryBusyLower) {
                                // 任务状态修改
                                this.sysRobot.setRobotIdle(1);
                                this.sysRobot.setStartIdleTime(new Date());
                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                            } else {
                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                            }
                        } else {
                            if (battery >= batteryFreeLower) {
                                // 任务状态修改
                                this.sysRobot.setRobotIdle(1);
                                this.sysRobot.setStartIdleTime(new Date());
                                NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                            } else {
                                NettyClientProjectHandler.instance.chargeOpportunityTask.run(host);
                            }
                        }
                        //根据电量判断充电，强制充电策略
                    } else if (sysChargeStrategies.getChargeChance().equals("2")) {
                        if (battery >= batteryLower) {
                            // 任务状态修改
                            this.sysRobot.setRobotIdle(1);
                            this.sysRobot.setStartIdleTime(new Date());
                            NettyClientProjectHandler.instance.sysRobotMapper.updateSysRobotIdle(this.sysRobot);
                        } else {
                            NettyClientProjectHandler.instance.chargeTask.run(host);
                        }
                    }
                }
            }

        }

    }

    /**
     * 沿DStar规划的路径从robotStation导航到station
     *
     * @param station      目标站点
     * @param robotStation 起始站点
     */
    public void tryRun(SysRobot sysRobot, String station, String robotStation) throws InterruptedException {
        // The method returns without moving when the target is empty or not a DStar point, or when
        // no path is planned from robotStation. The
        // channel is looked up by the InetSocketAddress string form, so it must have been
        // registered under that exact form.
        InetSocketAddress address = new InetSocketAddress(sysRobot.getRobotIp(), SeerProtoType.GoTarget.port);
        Channel channel = ChannelManager.getChannel(address.toString());
        // A null channel does not end the method; it is passed on to goToPoint as it is.
        if (StringUtils.isEmpty(station) || !DStarAdapter.containsPoint(station)) {
            return;
        }

        // 取路径
        List<String> passingPointName = new ArrayList<>();
        // The path list starts empty, so when robotStation is not among the DStar points the
        // empty-list check below ends the method.
        DStar dStar = null;
        // Scans every point name to find robotStation; the planner is fetched again on each pass
        // and the one from the last pass is kept.
        for (String pName : DStarAdapter.getPointsNameSet()) {
            dStar = DStarAdapter.getDStar();
            // 找到起点
            if (!pName.equals(robotStation)) {
                continue;
            }
            // 因为会iterator到没有路径的点，这里会检查是否有路径
            if ((passingPointName = DStarAdapter.planAndGetPointsName(dStar, pName, station)) != null) {
                // The robot is first sent to the start point itself, then the loop below walks the
                // rest of the path.
                NavigationTemplate.goToPoint(pName, channel, sysRobot.getRobotName(), null);
                break;
            }
        }
        // dStar stays null only when the point set is empty; a start point with no path leaves the
        // list null and ends here.
        if (Objects.isNull(dStar) || passingPointName == null || passingPointName.isEmpty()) {
            return;
        }
        // Stored as the list's toString form, for example "[A, B, C]", under the robot name.
        NettyClientHandler.robotPathMap.put(sysRobot.getRobotName(), passingPointName.toString());
        // 取起点
        String startName = passingPointName.get(0);
        // runLoop calls the lambda with x and y and uses goToPoint's result; y is the point sent
        // to the robot, starting from the first planned point.
        DStarAdapter.runLoop(dStar, startName, (x, y) -> {
            return NavigationTemplate.goToPoint(y, channel, sysRobot.getRobotName(), null);
        });

        return;
    }

    /**
     * 导航到指定站点，并轮询等待到达
     */
    public void pointRun(SysRobot sysRobot, String station) {
        // Sends one go-to-station command and then blocks, polling live data until the robot
        // reports a completed task at that station or the polling budget runs out.
        String robotName = sysRobot.getRobotName();
        // The target is a JSON object with only an id, for example {"id":"LM12"}, which
        // navigationToLocation turns into the message to send.
        JSONObject target = JSONObject.of("id", station);
        String targetJson = target.toString();
        String sendMsg = NavigationUtils.navigationToLocation(targetJson);
        Integer terminalStatus = null;
        // ip
        String host = sysRobot.getRobotIp();
        // The channel is looked up by the address's string form, so it must be stored in
        // ChannelManager under the same host and port.
        InetSocketAddress address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET);
        Channel seerChannel = ChannelManager.getChannel(address.toString());
        // With no channel the method logs a warning and returns at once; no navigation is sent and
        // the caller goes on as if it had finished.
        if (Objects.isNull(seerChannel)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", host));
            return;
        }
        // The write listener does nothing, so a failed write is not reported and the method goes
        // on to poll.
        seerChannel.writeAndFlush(sendMsg).addListener(x -> {
        });
        // At most 100 polls with 2 s sleeps, so about 200 s; when the budget runs out the method
        // returns without any sign that the robot did not arrive.
        for (int i = 0; i < 100; i++) {
            // Optional.of requires a non-null message; a robot with no live data throws here, and
            // the empty-object fallback is never used.
            Optional<JSONObject> msgJson = Optional.of(NettyClient.getRobotMsg(robotName));
            terminalStatus = msgJson.orElseGet(JSONObject::new).getInteger("taskStatus");
            JSONObject jsonData = NettyClient.getRobotMsg(robotName);
            String currentStation = jsonData.getString("station");
            // Both conditions are needed: a completed status from StatusTemplate and the current
            // station equal to the target, so completion at another station keeps polling.
            if (Objects.nonNull(terminalStatus) && StatusTemplate.isCompleted(terminalStatus)) {
                if (org.apache.commons.lang3.StringUtils.equals(currentStation, station)) {
                    break;
                }
            }
            // An interrupt is printed and the loop continues; the interrupt status is cleared by
            // the catch and not restored.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a move-task list for the points in order, sends it as a SEER request on the go-target
     * channel, and blocks up to about 2000 s while polling for completion at the last point.
     */
    public void seerRun(SysRobot sysRobot, String[] jspritList) {
        JSONObject obj = new JSONObject();
        JSONArray js = new JSONArray();
        String robotName = sysRobot.getRobotName();
        // The joined path is kept for other code to read, for example "LM5,LM12" under the robot
        // name, before the channel check.
        String jspritPath = String.join(",", jspritList);
        // The last array entry is the station the polling waits for; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        String destStation = jspritList[jspritList.length - 1];
        // Recorded even when the channel is missing and nothing is sent.
        NettyClientHandler.robotJPathMap.put(robotName, jspritPath);
        // Builds one move per pair of neighbouring points: for [A,B,C] the list holds {source_id
        // A, id B} and {source_id B, id C}. A single point gives no list and an empty JSON object.
        for (int i = 0; i < jspritList.length - 1; i++) {
            JSONObject subObj = new JSONObject();
            subObj.put("id", jspritList[i + 1]);
            subObj.put("source_id", jspritList[i]);
            Date date = new Date();
            String time = date.toString();
            // The task id is the current time's text plus the index, so ids differ within one
            // list, but lists built in the same second reuse the same prefix.
            subObj.put("task_id", time + i);
            js.add(subObj);
            // Put again on every pass with the same array; the key holds the full array once the
            // loop ends.
            obj.put("move_task_list", js);
        }
        String json = obj.toString();
        // The serial number ties the response to this request through SeerASync.recordCallback.
        char requestNo = SeerUtil.getSerialNo();
        byte[] message = SeerUtil.getMessage(json, requestNo, SeerUtil.robot_task_gotargetlist_req);
        //控制机器人运动
        // ip
        String host = sysRobot.getRobotIp();
        InetSocketAddress address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET);
        Channel seerChannel = ChannelManager.getChannel(address.toString());
        if (Objects.isNull(seerChannel)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", host));
            return;
        }
        // The message is sent as a hex string, so the channel's encoders must accept strings.
        seerChannel.writeAndFlush(SeerUtil.toHexString(message)).addListener(x -> {
            // The response callback is registered when the write completes, whether it succeeded
            // or not; it only prints success and does not affect the polling below.
            SeerASync.recordCallback(requestNo, responseStr -> {
                if (SeerUtil.assertResponse(responseStr)) {
                    System.out.println("success");
                }
            });
        });

        Integer terminalStatus = null;
        // Up to 1000 polls 2 s apart, about 2000 s; the loop ends early only when a completed
        // status and the last station are both reported.
        for (int i = 0; i < 1000; i++) {
            Optional<JSONObject> msgJson = Optional.of(NettyClient.getRobotMsg(robotName));
            terminalStatus = msgJson.orElseGet(JSONObject::new).getInteger("taskStatus");
            JSONObject jsonData = NettyClient.getRobotMsg(robotName);
            String currentStation = jsonData.getString("station");
            if (Objects.nonNull(terminalStatus) && StatusTemplate.isCompleted(terminalStatus)) {
                // Reaching a station other than destStation with a completed status does not end
                // the loop, so a stop partway along keeps the thread polling until the budget runs
                // out.
                if (org.apache.commons.lang3.StringUtils.equals(currentStation, destStation)) {
                    break;
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
