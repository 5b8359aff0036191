/*
 * Drives robots and a lift over Netty connections. When a connection becomes active, the handler
 * finds the robot by the remote IP and, depending on the remote port, schedules periodic jobs on
 * the channel's event loop: crossing arbitration, charge strategy, project loading at task
 * stations, and map switching after a lift ride. Each job is cancelled when its channel closes.
 * The other public methods assign tasks to robots with a jsprit solution, send navigation commands
 * through channels found in ChannelManager and block while polling robot status, plan D* paths,
 * and keep crossing ownership in the database. Injected mappers and the running-task map are
 * reached through a static reference that init sets, and lift state is held in static fields
 * shared by every instance.
 */
package com.jalvadex.netty.client.handler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.LiftClient;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ControlUtils;
import com.jalvadex.netty.client.common.DStar;
import com.jalvadex.netty.client.common.DijkstraPath;
import com.jalvadex.netty.client.common.JspritSolution;
import com.jalvadex.netty.client.common.NavigationUtils;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.SeerUtil;
import com.jalvadex.netty.client.common.charge.ChargeOpportunityTask;
import com.jalvadex.netty.client.common.charge.ChargeTask;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.netty.client.common.seer.SeerProtoType;
import com.jalvadex.netty.client.common.seer.template.NavigationTemplate;
import com.jalvadex.netty.client.common.seer.template.StatusTemplate;
import com.jalvadex.system.domain.SysChargeStrategies;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.domain.SysTaskStrategies;
import com.jalvadex.system.domain.SysTlog;
import com.jalvadex.system.listener.RobotManualDispatchEventListener;
import com.jalvadex.system.listener.TaskPauseEventListener;
import com.jalvadex.system.listener.TaskResumeEventListener;
import com.jalvadex.system.listener.TaskSuspendEventListener;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysChargeStrategiesMapper;
import com.jalvadex.system.mapper.SysCrossingMapper;
import com.jalvadex.system.mapper.SysLiftMapper;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.mapper.SysTaskStrategiesMapper;
import com.jalvadex.system.mapper.SysTlogMapper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.concurrent.ScheduledFuture;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 客户端激活处理类
 *
 */
@Component
@ChannelHandler.Sharable
public class NettyClientActiveHandlerTest extends ChannelInboundHandlerAdapter {
    private static final Logger log = LoggerFactory.getLogger(NettyClientActiveHandlerTest.class);

    @Autowired
    private SysTaskMapper sysTaskMapper;

    @Autowired
    private SysRobotMapper sysRobotMapper;

    @Autowired
    private SysCrossingMapper sysCrossingMapper;

    @Autowired
    private SysTlogMapper sysTlogMapper;

    @Autowired
    private SysRoutePlanMapper sysRoutePlanMapper;

    /**
     * Set by init to the Spring-managed instance; the jobs and methods below read mappers and the
     * running-task map through it rather than through their own instance's fields, so init must
     * have run before any channel activates.
     */
    public static NettyClientActiveHandlerTest nettyClientActiveHandlerTest;

    @Autowired
    private SysTaskStrategiesMapper sysTaskStrategiesMapper;

    //充电相关变量
    @Autowired
    private SysChargeMapper sysChargeMapper;

    @Autowired
    private SysChargeStrategiesMapper sysChargeStrategiesMapper;

    @Autowired
    private SysLiftMapper sysLiftMapper;

    @Autowired
    private SysLoadmapMapper sysLoadmapMapper;

    @Autowired
    private LiftClient liftClient;

    /**
     * Set only by doQuartzTask.
     */
    private String quartzTaskProject;

    private String quartzTaskPublisher;

    private JspritSolution jspritSolution;

    @PostConstruct
    public void init() {
        nettyClientActiveHandlerTest = this;
        nettyClientActiveHandlerTest.sysRobotMapper = sysRobotMapper;
        nettyClientActiveHandlerTest.sysTaskMapper = sysTaskMapper;
        nettyClientActiveHandlerTest.sysCrossingMapper = sysCrossingMapper;
        nettyClientActiveHandlerTest.sysTaskStrategiesMapper = sysTaskStrategiesMapper;
        nettyClientActiveHandlerTest.sysTlogMapper = sysTlogMapper;
        nettyClientActiveHandlerTest.sysTaskRunningMap = sysTaskRunningMap;
        nettyClientActiveHandlerTest.sysChargeStrategiesMapper = sysChargeStrategiesMapper;
        nettyClientActiveHandlerTest.chargeTask = chargeTask;
        nettyClientActiveHandlerTest.chargeOpportunityTask = chargeOpportunityTask;
        nettyClientActiveHandlerTest.sysRoutePlanMapper = sysRoutePlanMapper;
        nettyClientActiveHandlerTest.sysLiftMapper = sysLiftMapper;
        nettyClientActiveHandlerTest.sysLoadmapMapper = sysLoadmapMapper;
        nettyClientActiveHandlerTest.liftClient = liftClient;
        nettyClientActiveHandlerTest.sysLiftMapper = sysLiftMapper;
        nettyClientActiveHandlerTest.sysLoadmapMapper = sysLoadmapMapper;
        nettyClientActiveHandlerTest.liftClient = liftClient;

    }






    /**
     * 存储服务端所有channel
     */
    private static ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    private List<SysRobot> sysRobotList;

    private List<SysRobot> idleRobotList;

    private List<SysTask> sysTaskList;

    private List<SysTask> sysTaskTimeList;

    private List<SysTask> sysTaskAllList;

    /**
     * Scratch fields that each crossingControl call overwrites.
     */
    private List<SysCrossing> sysCrossingList;

    private List<SysCrossing> sysCrossingTypeList;

    private List<SysCrossing> sysCrossingRelationList;

    /**
     * Filled by runJspritOrderSeparate and runQuartzOrder and never cleared in this class, so
     * assignments build up across calls; lookups depend on SysRobot's equals and hashCode.
     */
    public Map<SysRobot, SysTask> sysTaskMap = new HashMap<>();
    public Map<SysRobot, SysTask> quartzTaskMap = new HashMap<>();

    /**
     * The SEER project job and the control job look tasks up by robot name, while the SLAM project
     * job and sendTaskMessage look them up by host IP.
     */
    private Map<String, SysTask> sysTaskRunningMap  = new ConcurrentHashMap<>();


    /**
     * Each channel gets its own handler (created with new), so sysRobot and sysLift belong to
     * that connection; its activation sets them.
     */
    private SysRobot sysRobot = new SysRobot();

    /**
     * Replaced on activation by the lift with id 1.
     */
    private SysLift sysLift = new SysLift();

    private SysTask sysTask = new SysTask();

    private DijkstraPath dijkstraPath;

    private TaskSuspendEventListener taskSuspendEventListener;

    private SysTask sysSuspendTask;

    private TaskPauseEventListener taskPauseEventListener;

    private SysTask sysPauseTask;


    private TaskResumeEventListener taskResumeEventListener;

    private SysTask sysResumeTask;


    private RobotManualDispatchEventListener robotManualDispatchEventListener;

    private SysTask sysManualDispatchTask;

    //充电相关变量
    @Autowired
    private ChargeTask chargeTask;

    @Autowired
    private ChargeOpportunityTask chargeOpportunityTask;

    @Autowired
    private NavigationUtils navigationUtils;

    //定时任务相关变量
    private List<SysTask> sysQuartzTaskList;

    //任务相关变量
    private SysTaskStrategies sysTaskStrategies;

    //定时任务相关变量
    private SysTask quartzTask;

    //任务日志
    private SysTlog sysTlog = new SysTlog();

    // 电梯门状态 true：已打开   false：未打开
    public static boolean doorStatus = true;

    public static String liftFloor = "1";

    // 当前地图楼层
    private String currentFloor = "";
    /**
     * Static, so every handler instance shares it, and each tick of any control job overwrites it.
     */
    private static String destFloor = "";

    private static Boolean liftFlag = false;

    private static Boolean liftOut = false;

    private static Boolean liftIn = false;




    /**
     * Returns the live map itself, so callers that change it change this handler's running tasks.
     */
    public Map<String, SysTask> getSysTaskRunningMap() {

        return sysTaskRunningMap;
    }





    /**
     * 某个客户端连接到服务器
     *
     * @param ctx
     * @throws Exception
     */

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Any failure here is logged at info level and skips fireChannelActive below. For example,
        // an IP with no robot row leaves sysRobot null and throws at getRobotName.
        try {
            InetSocketAddress ipSocket = (InetSocketAddress) ctx.channel().remoteAddress();
            int port = ipSocket.getPort();
            String host = ipSocket.getHostString();
            sysRobot.setRobotIp(host);
            // The lookup replaces the sysRobot object, so the jobs below see the robot as it was
            // at activation time.
            sysRobot = nettyClientActiveHandlerTest.sysRobotMapper.getSysRobotInfo(sysRobot);
            String robotName = sysRobot.getRobotName();
            sysLift = new SysLift();
            // The lift id is fixed at 1, whatever the robot.
            sysLift = nettyClientActiveHandlerTest.sysLiftMapper.selectSysLiftByLiftId(1L);
            // Each block below schedules a polling task on this channel's event loop, chosen by
            // the remote port, and cancels it when the channel closes. robotName is captured once
            // here.
            if (port == Ports.SLAM_NAV_PORT) {
                ScheduledFuture<?> poll = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        try {
                            // With no pushed data, getRobotMsg returns an empty object, so station
                            // is null and crossingControl throws; the catch prints the exception
                            // and the next tick tries again.
                            JSONObject jsonData = getRobotMsg(robotName);
                            String station = jsonData.getString("station");
                            String angle = jsonData.getString("angle");
                            // The angle is reduced to one of the direction buckets 1 to 4, or 0,
                            // that crossing rows are stored with.
                            long dir = get_station_dir(angle);
                            int ret = crossingControl(station, dir, robotName);
                            if (ret != 0) {
                                // A nonzero ret is either -1 (the crossing is held) or 1 (the
                                // crossing was claimed for this robot).
                                nettyClientActiveHandlerTest.navigationUtils.navigationEmulateControl(sysRobot, ret);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 1, TimeUnit.SECONDS);
                // cancel(false) lets a tick that is already running finish, but no new tick starts
                // after the channel closes.
                ctx.channel().closeFuture().addListener(f -> poll.cancel(false));

            }

            // This block and the next both match SEER_NAV_PORT, so that connection gets the
            // 1-second crossing job and the 5-minute charge job.
            if (port == Ports.SEER_NAV_PORT) {
                ScheduledFuture<?> poll = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        try {
                            // A closed channel (robot deleted or reconnected) claims no crossing.
                            if (!ctx.channel().isActive()) return;
                            JSONObject jsonData = getRobotMsg(robotName);
                            String station = jsonData.getString("station");
                            String angle = jsonData.getString("angle");

                            long dir = get_station_dir(angle);
                            int ret = crossingControl(station, dir, robotName);
                            if (ret != 0) {
                                String sendMsg = NavigationUtils.navigationControl(ret);
                                // The command is written to this connection, unlike the SLAM
                                // block, which hands it to navigationEmulateControl.
                                ctx.writeAndFlush(sendMsg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 0, 1, TimeUnit.SECONDS);
                ctx.channel().closeFuture().addListener(f -> poll.cancel(false));
            }
            if (port == Ports.SEER_NAV_PORT ) {
                ScheduledFuture<?> poll = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        try {

                            SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                            sysChargeStrategies.setChargeType(1L);
                            // The type-1 strategy is read on every tick, so a changed chargeChance
                            // applies on the next run. A null result throws, and the catch logs
                            // it.
                            sysChargeStrategies = nettyClientActiveHandlerTest.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                            //充电机会
                            sysTaskList = nettyClientActiveHandlerTest.sysTaskMapper.selectIncompleteSysTaskByPriority();
                            // chargeChance "1" runs the opportunity task for this host, "2" runs
                            // the low-battery charge task, and any other value does nothing this
                            // tick.
                            if(sysChargeStrategies.getChargeChance().equals("1")){
                                nettyClientActiveHandlerTest.chargeOpportunityTask.run(host);
                            }else if(sysChargeStrategies.getChargeChance().equals("2")){
                            //不充电机会 取最低电量
                            nettyClientActiveHandlerTest.chargeTask.run(host);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 0, 5, TimeUnit.MINUTES);
                ctx.channel().closeFuture().addListener(f -> poll.cancel(false));
            }
            // This job has no try/catch. An exception thrown by a tick fails the scheduled future,
            // and Netty then runs no later ticks for this channel.
            if (port == Ports.SEER_PROj_PORT) {
                ScheduledFuture<?> poll = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    public void run() {

                        // The robot is looked up again on each tick, so changes to its name or
                        // enable flag are seen. A deleted robot makes the tick return early.
                        SysRobot sysRobot = new SysRobot();
                        sysRobot.setRobotIp(host);
                        sysRobot = nettyClientActiveHandlerTest.sysRobotMapper.getSysRobotInfo(sysRobot);
                        if (sysRobot == null) return;
                        String robotName = sysRobot.getRobotName();
                        JSONObject jsonData = getRobotMsg(robotName);
                        if (jsonData!= null) {
                            String station = jsonData.getString("station");
                            System.out.println(station);
                            boolean containsRobot = nettyClientActiveHandlerTest.sysTaskRunningMap.containsKey(robotName);
                            if(containsRobot && sysRobot.getRobotEnable().equals(1)){
                                //获取该小车的task信息
                                SysTask sysTask = nettyClientActiveHandlerTest.sysTaskRunningMap.get(robotName);
                                sysTaskRunningMap = nettyClientActiveHandlerTest.getSysTaskRunningMap();
                                String taskMsg = sysTask.getTaskMsg();
                                JSONObject task = JSONObject.parseObject(taskMsg);
                                JSONObject jsonStart = task.getJSONObject("start");
                                String startStation = jsonStart.getString("station");
                                String startProject = jsonStart.getString("project");
                                JSONObject jsonDestination = task.getJSONObject("destination");
                                String destStation = jsonDestination.getString("station");
                                String destProject = jsonDestination.getString("project");


                                // Worked example: a task with status 2 whose robot reports the
                                // start station loads the start project and moves to 10. Status 12
                                // at the destination station loads the destination project and
                                // moves to 13. Any other status or station sends nothing.
                                if(StringUtils.equals(station, startStation) && (sysTask.getTaskStatus().equals(2L)) ){
                                    String msg = ProjectUtils.loadProject(startProject);
                                    ctx.writeAndFlush(msg);
                                    sysTask.setTaskStatus(10L);
                                    // The new status is persisted straight away, so the next tick
                                    // five seconds later does not send the same project again.
                                    nettyClientActiveHandlerTest.sysTaskMapper.updateSysTask(sysTask);

                                }
                                if(StringUtils.equals(station, destStation) && (sysTask.getTaskStatus().equals(12L))){
                                    String msg = ProjectUtils.loadProject(destProject);
                                    ctx.writeAndFlush(msg);
                                    sysTask.setTaskStatus(13L);
                                    nettyClientActiveHandlerTest.sysTaskMapper.updateSysTask(sysTask);
                                }
                            }
                        }
                    }
                }, 0, 5, TimeUnit.SECONDS);
                ctx.channel().closeFuture().addListener(f -> poll.cancel(false));
            }

            // Here the task message is flat, with top-level station and project fields, and the
            // running task is looked up by host IP instead of robot name.
            if (port == Ports.SLAM_PROj_PORT) {
                ScheduledFuture<?> poll = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        SysRobot sysRobot = new SysRobot();
                        sysRobot.setRobotIp(host);
                        sysRobot = nettyClientActiveHandlerTest.sysRobotMapper.getSysRobotInfo(sysRobot);
                        if (sysRobot == null) return;
                        String robotName = sysRobot.getRobotName();
                        JSONObject jsonData = getRobotMsg(robotName);
                        String station = jsonData.getString("station");

                        Map<String, SysTask> taskRunningMap = nettyClientActiveHandlerTest.getSysTaskRunningMap();

                        boolean containsRobot = taskRunningMap.containsKey(host);
                        if (containsRobot) {
                            SysTask sysTask = taskRunningMap.get(host);
                            String taskMsg = sysTask.getTaskMsg();
                            JSONObject task = JSONObject.parseObject(taskMsg);
                            String taskStation = task.getString("station");
                            String project = task.getString("project");
                            if (StringUtils.equals(station, taskStation)) {
                                String msg = ProjectUtils.loadARCSProject(project);
                                ctx.channel().writeAndFlush(msg);
                            }
                        }
                    }
                }, 0, 5, TimeUnit.SECONDS);
                ctx.channel().closeFuture().addListener(f -> poll.cancel(false));
            }

            // Switches the robot's map after a lift ride. It needs the robot at the destination
            // floor's lift station, the lift at that floor and the door open, and then sends a
            // change-map command and records the map name.
            if (port == SeerUtil.PORT_CONTROL ) {
                ScheduledFuture<?> poll = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        try {
                            String liftMsg = sysLift.getMapFloorTable();
                            JSONObject liftObject = JSONObject.parseObject(liftMsg);
                            // destFloor is the floor of the destination of this robot's running task.
                            destFloor = JSONObject.parseObject(nettyClientActiveHandlerTest.sysTaskRunningMap.get(robotName).getTaskMsg())
                                    .getJSONObject("destination").getString("floor");
                            JSONObject liftDest = liftObject.getJSONObject(destFloor);
                            String frontStation = liftDest.getString("frontStation");
                            String destLift = liftDest.getString("liftStation");
                            JSONObject jsonData = getRobotMsg(robotName);
                            String currentStation = jsonData.getString("station");
                            String floor;

                            JSONObject liftData = JSON.parseObject(sysLift.getMapFloorTable());
                            // From the lift info, index 0 gives the current floor, and index 4
                            // equal to 1 marks the door as open.
                            int[] liftInfo = LiftClient.getLiftInfo();
                            floor = String.valueOf(liftInfo[0]);
                            if (liftInfo[4] == 1) {
                                // doorStatus is static, so the last lift reading from any
                                // connection is what every handler sees.
                                doorStatus = true;
                            } else {
                                doorStatus = false;
                            }
                            boolean containsFloor = liftData.containsKey(floor);
                            // All three conditions are checked on every tick, so the switch
                            // happens on the first tick after the robot arrives with the door
                            // open.
                            if (currentStation.equals(destLift) && destFloor.equals(floor) && doorStatus) {
                                String destMap = JSONObject.parseObject(sysLift.getMapFloorTable()).getString(destFloor);

                                //发命令 切换地图
                                String json = JSONObject.of("map_name", destMap).toString();
                                String changeLoadMapResult = ControlUtils.ChangeLoadMap(json);
                                ctx.writeAndFlush(changeLoadMapResult);
                                SysLoadmap sysLoadmap = new SysLoadmap();
                                sysLoadmap.setMapName(destMap);
                                // Only the map name is set on the record passed to
                                // updateSysLoadmap.
                                nettyClientActiveHandlerTest.sysLoadmapMapper.updateSysLoadmap(sysLoadmap);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 0, 5, TimeUnit.SECONDS);
                ctx.channel().closeFuture().addListener(f -> poll.cancel(false));
            }
            // Later handlers see the activation only when every setup step above finished without
            // an exception.
            ctx.fireChannelActive();
        } catch (Exception e) {
            log.info("channelActive: " + e.getMessage());
        }
    }


    /**
     * 某个客户端断开连接
     *
     * @param ctx
     * @throws Exception
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {

        // The per-port jobs are stopped by the closeFuture listeners that channelActive
        // registered, not here.
        try {
            InetSocketAddress ipSocket = (InetSocketAddress) ctx.channel().remoteAddress();
            int port = ipSocket.getPort();
            String host = ipSocket.getHostString();
        } catch (Exception e) {
            log.info("channelInactive: " + e.getMessage());
        }
    }


    /**
     * 处理异常
     *
     * @param ctx
     * @param cause
     * @throws Exception
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        // The exception is logged but neither passed down the pipeline nor used to close the
        // channel.
        cause.printStackTrace();
        log.info("服务端连接异常：" + ctx.channel().id().asShortText());
    }


    /**
     * 1、计算jsprit顺序
     * 2、按计算结果为机器人分配任务
     *
     * @param sysRobot
     * @param sysTask
     * @return
     * @throws IOException
     */
    public Map<SysRobot, SysTask> runJspritOrderSeparate(List<SysRobot> sysRobot, List<SysTask> sysTask) throws IOException {
        // Tasks are indexed by robot count. sysTask needs at least as many entries as sysRobot,
        // since fewer throw IndexOutOfBoundsException, and extra tasks are ignored.
        String[] vehicleList = new String[sysRobot.size()];

        String[] serviceStartList = new String[sysRobot.size()];
        String[] serviceDestList = new String[sysRobot.size()];
        String bestSolution[];
        for (int i = 0; i < sysRobot.size(); i++) {
            SysTask systask = sysTask.get(i);
            String taskMsg = systask.getTaskMsg();
            JSONObject task = JSONObject.parseObject(taskMsg);
            JSONObject jsonStart = task.getJSONObject("start");
            String startStation = jsonStart.getString("station");
            JSONObject jsonDestination = task.getJSONObject("destination");
            String destStation = jsonDestination.getString("station");
            serviceStartList[i] = startStation;
            serviceDestList[i] = destStation;


        }

        for (int i = 0; i < sysRobot.size(); i++) {
            SysRobot robot = sysRobot.get(i);
            // Vehicles are identified to the solver by their docking station.
            vehicleList[i] = robot.getDockingStation();
        }

        bestSolution = JspritSolution.getVRPSolutionShipment(serviceStartList, serviceDestList, vehicleList);


        // bestSolution holds three entries per route (docking, start, destination); a task goes to
        // the robot whose docking station is the vehicle of the first untaken route with its start
        // and destination.
        for (int j = 0; j < sysRobot.size(); j++) {
            SysTask systask = sysTask.get(j);
            String taskMsg = systask.getTaskMsg();
            JSONObject task = JSONObject.parseObject(taskMsg);
            JSONObject jsonStart = task.getJSONObject("start");
            String startStation = jsonStart.getString("station");
            JSONObject jsonDestination = task.getJSONObject("destination");
            String destStation = jsonDestination.getString("station");

            // The loop has no braces, so its body is the if statement below, and break leaves only
            // this loop.
            for (int r = 0; r < bestSolution.length; r += 3)
            if (startStation.equals(bestSolution[1 + r]) && destStation.equals(bestSolution[2 + r])) {
                for (int k = 0; k < sysRobot.size(); k++) {
                    SysRobot robot = sysRobot.get(k);
                    // If several robots share the docking station, each one of them is mapped to
                    // this task.
                    if (robot.getDockingStation().equals(bestSolution[r])) {
                        sysTaskMap.put(robot, systask);
                    }
                }
                // The route is taken, so an equal later task goes to another route.
                bestSolution[1 + r] = null;
                break;
            }
        }

        // A task whose start and destination match no route stays unassigned.
        return sysTaskMap;

    }


    /**
     * Sends the robot to one station, then blocks the calling thread. It polls every 2 seconds, up
     * to 100 times (about 200 seconds), and returns early once the status is completed and the
     * reported station equals the target. The caller is not told which way it ended.
     */
    public void pointRun(SysRobot sysRobot, String station) {
        String robotName = sysRobot.getRobotName();
        String json = JSONObject.of("id", station).toString();
        String sendMsg = NavigationUtils.navigationToLocation(json);
        Integer terminalStatus = null;
        String host = sysRobot.getRobotIp();
        // Channels are registered under the InetSocketAddress string of the robot IP and the
        // go-target port, so the key must be built the same way.
        String address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
        Channel seerChannel = ChannelManager.getChannel(address);
        if (Objects.isNull(seerChannel)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", host));
            return;
        }
        seerChannel.writeAndFlush(sendMsg).addListener(x -> {

        });


        for (int i = 0; i < 100; i++) {
            Optional<JSONObject> msgJson = Optional.of(NettyClient.getRobotMsg(robotName));
            // The task status comes from NettyClient's message for the robot, while the station
            // comes from getRobotMsg; both must agree before the loop stops.
            terminalStatus = msgJson.orElseGet(JSONObject::new).getInteger("taskStatus");
            JSONObject jsonData = getRobotMsg(robotName);
            String currentStation = jsonData.getString("station");
            // 任务完成且已到达目标点位
            if (Objects.nonNull(terminalStatus) && StatusTemplate.isCompleted(terminalStatus) && StringUtils.equals(currentStation, station)) {
                break;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * jspritList must hold at least one station, because the last entry is read as the
     * destination. Example: ["A","B","C"] gives the moves A→B and B→C with destination C. A single
     * entry gives an empty object and no move list.
     */
    public void seerRun(SysRobot sysRobot, String[] jspritList) {
        JSONObject obj = new JSONObject();
        JSONArray js = new JSONArray();
        String robotName = sysRobot.getRobotName();
        String jspritPath = String.join(",", jspritList);
        String destStation = jspritList[jspritList.length - 1];
        // The whole path is stored as a comma-joined string, e.g. "A,B,C", under the robot name.
        NettyClientHandler.robotJPathMap.put(robotName, jspritPath);
        for (int i = 0; i < jspritList.length - 1; i++) {
            JSONObject subObj = new JSONObject();
            subObj.put("id", jspritList[i + 1]);
            subObj.put("source_id", jspritList[i]);
            Date date = new Date();
            String time = date.toString();
            // task_id is the current Date text plus the step index, which keeps the ids apart
            // within one request.
            subObj.put("task_id", time + i);
            js.add(subObj);
            obj.put("move_task_list", js);
        }
        String json = obj.toString();
        // The serial number links this request to the callback that recordCallback registers once
        // the write completes.
        char requestNo = SeerUtil.getSerialNo();
        byte[] message = SeerUtil.getMessage(json, requestNo, SeerUtil.robot_task_gotargetlist_req);
        String host = sysRobot.getRobotIp();
        String address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
        Channel seerChannel = ChannelManager.getChannel(address);
        if (Objects.isNull(seerChannel)) {
            log.warn(String.format("charge failed:The channel of %s is not ready", host));
            return;
        }
        seerChannel.writeAndFlush(SeerUtil.toHexString(message))
                .addListener(x -> SeerASync.recordCallback(requestNo, responseStr -> {
                    boolean assertResult = SeerUtil.assertResponse(responseStr);
                    if (assertResult) {
                        System.out.println("success");
                    }
                }));

        Integer terminalStatus = null;


        // Same wait as pointRun, but up to 1000 polls of 2 seconds each (about 2000 seconds),
        // ending when the last station is reached with a completed status.
        for (int i = 0; i < 1000; i++) {
            Optional<JSONObject> msgJson = Optional.of(NettyClient.getRobotMsg(robotName));
            terminalStatus = msgJson.orElseGet(JSONObject::new).getInteger("taskStatus");
            JSONObject jsonData = getRobotMsg(robotName);
            String currentStation = jsonData.getString("station");
            if (Objects.nonNull(terminalStatus) && StatusTemplate.isCompleted(terminalStatus) && StringUtils.equals(currentStation, destStation)) {
                break;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without moving when the station is empty or unknown to DStarAdapter, or when no path
     * is planned from robotStation. Otherwise it plans from robotStation, first sends the robot to
     * that point, then lets runLoop send each next point in turn.
     */
    public void tryRun(SysRobot sysRobot, String station, String robotStation) {
        InetSocketAddress address = new InetSocketAddress(sysRobot.getRobotIp(), SeerProtoType.GoTarget.port);
        Channel channel = ChannelManager.getChannel(address.toString());
        if (com.jalvadex.common.utils.StringUtils.isEmpty(station) || !DStarAdapter.containsPoint(station)) return;
        List<String> passingPointName = new ArrayList<>();
        DStar dStar = null;
        // The loop only searches for robotStation. If robotStation is not a known point,
        // passingPointName stays an empty list and the method returns below. If planning returns
        // null, the loop ends with it null and the method also returns.
        for (String pName : DStarAdapter.getPointsNameSet()) {
            dStar = DStarAdapter.getDStar();
            if (pName.equals(robotStation)) {
                if ((passingPointName = DStarAdapter.planAndGetPointsName(dStar, pName, station)) != null) {
                    //导航
                    NavigationTemplate.goToPoint(pName, channel, sysRobot.getRobotName(), null);
                    break;
                }
            }
        }
        if (Objects.isNull(dStar) || Objects.isNull(passingPointName) || passingPointName.isEmpty()) return;

        // The path is stored as the List's string form, e.g. "[A, B, C]".
        NettyClientHandler.robotPathMap.put(sysRobot.getRobotName(), passingPointName.toString());
        String startName = passingPointName.get(0);
        DStarAdapter.runLoop(dStar, startName
                , (x, y) -> NavigationTemplate.goToPoint(y, channel, sysRobot.getRobotName(), null));
    }

    /**
     * Assigns the task to at most one robot: the first one not already in sysTaskMap whose idle
     * flag is 1 and whose robotLine equals the task's orderPublisher. Example: robots R1 (busy)
     * and R2 (idle, same line) give R2. The same sysTaskMap is returned.
     */
    public Map<SysRobot, SysTask> runQuartzOrder(List<SysRobot> sysRobot, SysTask sysTask) {

        for (SysRobot robot : sysRobot) {
            if (!sysTaskMap.containsKey(robot)) {
                // Unboxing the idle flag throws if it is null.
                boolean isIdleRobot = (robot.getRobotIdle() == 1);
                if (isIdleRobot && sysTask.getOrderPublisher().equals(robot.getRobotLine())) {
                    sysTaskMap.put(robot, sysTask);
                    break;

                }

            }

        }
        System.out.println(sysTaskMap);

        return sysTaskMap;
    }


    /**
     * 判断是否有冲突机器人
     *
     * @param station
     * @param stationDir
     * @param robotName
     * @return
     */
    public int crossingControl(String station, long stationDir, String robotName) {
        int ret = 0;
        if (station.equals("")){
            ret = 0;
        }else {
            // 查询所有冲突位置信息
            sysCrossingList = nettyClientActiveHandlerTest.sysCrossingMapper.getSysCrossing();

            // 查询某冲突信息
            sysCrossingRelationList = nettyClientActiveHandlerTest.sysCrossingMapper.getSysCrossingInfo(station, stationDir);
            if (sysCrossingRelationList.size() == 0) {
                ret = 0;
                for (SysCrossing crossing : sysCrossingList) {
                    if(crossing.getRobotName().equals(robotName)) {
                        crossing.setRobotName("0");
                        nettyClientActiveHandlerTest.sysCrossingMapper.updateSysCrossing(crossing);
                    }
                }
            } else {
                for (SysCrossing crossing : sysCrossingList) {
                    if (crossing.getCrossingLocation().equals(station) && crossing.getCrossingDir() == stationDir) {
                        if (!crossing.getRobotName().equals("0")) {
                            // Example: station S1, direction 2, and one row at S1/2 held by AGV2
                            // gives -1 and claims nothing. This robot's holds elsewhere are still
                            // released in the loop below.
                            ret = -1;
                            break;
                        } else {
                            ret++;
                        }
                    }
                }

                // Several free rows at the same location, e.g. two, give ret 2, which is capped
                // here to 1.
                if (ret >= 1) {
                    ret = 1;
                }
                for (SysCrossing crossing : sysCrossingList) {
                    if (crossing.getCrossingMutexLocation().equals(station) && crossing.getCrossingMutexDir().equals(stationDir)) {
                        if (ret == 1) {
                            crossing.setRobotName(robotName);
                            nettyClientActiveHandlerTest.sysCrossingMapper.updateSysCrossing(crossing);
                        }

                    } else if (crossing.getRobotName().equals(robotName)) {
                        crossing.setRobotName("0");
                        nettyClientActiveHandlerTest.sysCrossingMapper.updateSysCrossing(crossing);
                    }

                }
            }
        }


        return ret;
    }

    /**
     * Splits a heading in radians into quarter turns: 1 around 0, 2 around π/2, 3 around ±π, and 4
     * around −π/2. For example, 1.0 gives 2 and −3.0 gives 3. Values outside these ranges,
     * including NaN, give 0, and text that is not a number throws NumberFormatException.
     */
    public long get_station_dir(String stationDir){
        long ret = 0;
        float angle = Float.parseFloat(stationDir);
        if (-0.7853981633974483 <= angle && angle < 0.7853981633974483){
            ret = 1;
        }else if (0.7853981633974483 <= angle && angle < 2.356194490192345){
            ret = 2;
        }else if ((-3.141592653589793 <= angle && angle < -2.356194490192345) || (2.356194490192345 <= angle && angle < 3.141592653589793)){
            ret = 3;
        }else if (-2.356194490192345 <= angle && angle < -0.7853981633974483){
            ret = 4;
        }
        return ret;
    }

    /**
     * Never returns null: a robot with no entry, or with an empty string, gets an empty
     * JSONObject, so callers see null fields instead.
     */
    public JSONObject getRobotMsg(String robotName) {
        JSONObject data = new JSONObject(NettyClient.getRobotMap());
        JSONObject jsonData = new JSONObject();
        String robotPushData = data.getString(robotName);
        if (robotPushData == null) {
            robotPushData = "";
        }
        if (!robotPushData.equals("")) {
            jsonData = JSON.parseObject(robotPushData);
        }
        return jsonData;
    }

    /**
     * An empty value for key gives an empty object, while a missing key leaves jsonStr null and
     * throws at equals.
     */
    public JSONObject getTaskMsg(String taskMsg, String key) {
        JSONObject jsonData = new JSONObject();
        JSONObject taskData = JSONObject.parse(taskMsg);
        String jsonStr = taskData.getString(key);

        if (!jsonStr.equals("")) {
            jsonData = JSON.parseObject(jsonStr);
        }

        return jsonData;
    }

    /**
     * 执行定时任务
     */
    public void doQuartzTask(String project, String orderPublisher) {
        System.out.println(com.jalvadex.common.utils.StringUtils.format("执行定时任务方法：工程名称{}，被服务对象{}", project, orderPublisher));
        quartzTaskProject = project;
        quartzTaskPublisher = orderPublisher;
        System.out.println("获取定时任务数据" + quartzTaskProject + quartzTaskPublisher);
    }

    /**
     * Sends nothing when no task runs for host. taskType 1 sends navigation, 2 loads the
     * project then sends "play", and any other value sends nothing.
     */
    public void sendTaskMessage(String host, ChannelHandlerContext ctx, Integer taskType) {
        sysTaskRunningMap = nettyClientActiveHandlerTest.getSysTaskRunningMap();
        SysRobot sysRobot = new SysRobot();
        sysRobot.setRobotIp(host);
        sysRobot = nettyClientActiveHandlerTest.sysRobotMapper.getSysRobotInfo(sysRobot);
        if (sysTaskRunningMap.containsKey(host)) {
            SysTask sysTask = sysTaskRunningMap.get(host);
            String taskMsg = sysTask.getTaskMsg();
            JSONObject task = JSONObject.parseObject(taskMsg);
            String station = task.getString("station");
            String projectName = task.getString("project");
            if (taskType.equals(1)) {
                String sendMsg = NavigationUtils.navigationToLocation(station);
                ctx.writeAndFlush(sendMsg);
            } else if (taskType.equals(2)) {
                String msg = ProjectUtils.loadARCSProject(projectName);
                String playMsg = "play";
                ctx.channel().writeAndFlush(msg);
                // The project load goes through the channel, so it starts at the tail of the
                // pipeline, while "play" is written from this handler's context.
                ctx.writeAndFlush(playMsg);

            }
        }

    }

    /**
     * A fault is any of emergency, softEmc or brake containing "true", or motorInfo containing the
     * quoted text. A missing field gives null and throws at contains.
     */
    public void faultHandle(String robotName) {
        sysTaskList = nettyClientActiveHandlerTest.sysTaskMapper.selectExecutionSysTaskByPriority();
        JSONObject jsonData = getRobotMsg(robotName);
        String emergency = jsonData.getString("emergency");
        String motor_info = jsonData.getString("motorInfo");
        String soft_emc = jsonData.getString("softEmc");
        String brake = jsonData.getString("brake");
        if (emergency.contains("true") || motor_info.contains("\"err\": false)") || soft_emc.contains("true") || brake.contains("true")) {
            // The faulted robot, not this connection's robot, is the one disabled.
            SysRobot sysRobot = new SysRobot();
            sysRobot.setRobotName(robotName);
            sysRobot = nettyClientActiveHandlerTest.sysRobotMapper.getSysRobotInfoByRobotName(sysRobot);

            for (SysTask task : sysTaskList) {
                if (task.getRobotName().equals(robotName)) {
                    // Each executing task of the robot goes back to status 1 with priority "0",
                    // and the robot is disabled. A robot with no executing task is left enabled.
                    task.setTaskStatus(1L);
                    task.setTaskPriority("0");
                    sysRobot.setRobotEnable(0);
                    nettyClientActiveHandlerTest.sysTaskMapper.updateSysTask(task);
                    nettyClientActiveHandlerTest.sysRobotMapper.updateSysRobot(sysRobot);
                }
            }
        }


    }


}
