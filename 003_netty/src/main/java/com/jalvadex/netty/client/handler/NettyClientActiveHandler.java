/*
 * Drives robot connections from the client side: a Spring bean that is also a sharable Netty
 * inbound handler, published in a static field so that code reaching it through that field uses
 * the injected mappers. When a channel becomes active, it starts timers on that channel's event
 * loop and cancels them when the channel closes. The project port gets charging checks and
 * deleted-robot polling, and the navigation port gets traffic-crossing control. connect and
 * reConnect open channels with one initializer, mark the robot online on success and retry every
 * 10 seconds on failure, while channelInactive marks it offline and starts a reconnect. The order
 * methods fill the shared sysTaskMap from jsprit solutions or publisher lines, and loadTask,
 * loadTask1026 and updateState turn those entries into running tasks in the database and in
 * sysTaskRunningMap, keyed by robot IP.
 */
package com.jalvadex.netty.client.handler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ChargeUtil;
import com.jalvadex.netty.client.common.DStar;
import com.jalvadex.netty.client.common.DijkstraPath;
import com.jalvadex.netty.client.common.JspritSolution;
import com.jalvadex.netty.client.common.NavigationUtils;
import com.jalvadex.netty.client.common.Pool;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.SeerUtil;
import com.jalvadex.netty.client.common.charge.ChargeOpportunityTask;
import com.jalvadex.netty.client.common.charge.ChargeTask;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.enumpool.TaskType;
import com.jalvadex.netty.client.common.seer.ChargeTaskMessage;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.netty.client.common.seer.SeerProtoType;
import com.jalvadex.netty.client.common.seer.template.NavigationTemplate;
import com.jalvadex.netty.client.initializer.NettyClientinitializer;
import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.domain.SysChargeStrategies;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.domain.SysTaskStrategies;
import com.jalvadex.system.domain.SysTlog;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.listener.DeleteRobotEventListener;
import com.jalvadex.system.listener.RobotEnableEventListener;
import com.jalvadex.system.listener.RobotManualDispatchEventListener;
import com.jalvadex.system.listener.TaskPauseEventListener;
import com.jalvadex.system.listener.TaskResumeEventListener;
import com.jalvadex.system.listener.TaskSuspendEventListener;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysChargeStrategiesMapper;
import com.jalvadex.system.mapper.SysCrossingMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.mapper.SysTaskStrategiesMapper;
import com.jalvadex.system.mapper.SysTlogMapper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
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
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 自定义Handler，领衔业务 */
@Component
@ChannelHandler.Sharable
public class NettyClientActiveHandler extends ChannelInboundHandlerAdapter
{
    private static final Logger log = LoggerFactory.getLogger(NettyClientActiveHandler.class);
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysRobotMapper sysRobotMapper;
    @Autowired
    private SysCrossingMapper sysCrossingMapper;
    @Autowired
    private SysTlogMapper sysTlogMapper;
    @Autowired
    private SysChargeMapper sysChargeMapper;
    @Autowired
    private SysChargeStrategiesMapper sysChargeStrategiesMapper;
    @Autowired
    private SysRoutePlanMapper sysRoutePlanMapper;
    /**
     * Set to the Spring bean in init. Timers, listeners and static methods reach mappers and
     * shared maps through this field instead of through whichever instance they run on.
     */
    public static NettyClientActiveHandler nettyClientActiveHandler;
    @Autowired
    private SysTaskStrategiesMapper sysTaskStrategiesMapper;
    @Autowired
    private static ChannelGroup connectChannelGroup;
    /**
     * Pipeline set-up handed to every bootstrap in connect and reConnect. The field starts as a
     * plain instance, which injection replaces on the Spring bean.
     */
    @Autowired
    private NettyClientinitializer nettyClientinitializer = new NettyClientinitializer();
    private String quartzTaskProject;
    private String quartzTaskPublisher;
    private static ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private List<SysRobot> sysRobotList;
    private List<SysRobot> idleRobotList;
    private List<SysTask> sysTaskList;
    private List<SysTask> sysTaskTimeList;
    private List<SysTask> sysTaskAllList;
    @Autowired
    private NettyClient nettyClient;
    @Autowired
    private ChargeTask chargeTask;
    @Autowired
    private ChargeOpportunityTask chargeOpportunityTask;
    private List<SysChargeStrategies> sysChargeStrategiesList;
    private String sysChargeStrategies;
    private List<SysCrossing> sysCrossingList;
    private List<SysRoutePlan> sysRoutePlans;
    private List<SysCrossing> sysCrossingTypeList;
    private List<SysCrossing> sysCrossingRelationList;
    /** 订单拆分后的调和结果 */
    public Map<SysRobot, SysTask> sysTaskMap;
    public Map<SysRobot, SysTask> quartzTaskMap;
    /** 正在执行的订单，按车辆IP */
    private Map<String, SysTask> sysTaskRunningMap;
    private SysRobot sysRobot;
    private SysTask sysTask;
    private DijkstraPath dijkstraPath;
    private TaskSuspendEventListener taskSuspendEventListener;
    private SysTask sysSuspendTask;
    private TaskPauseEventListener taskPauseEventListener;
    private SysTask sysPauseTask;
    private TaskResumeEventListener taskResumeEventListener;
    private SysTask sysResumeTask;
    private RobotManualDispatchEventListener robotManualDispatchEventListener;
    private SysTask sysManualDispatchTask;
    private Map<SysTask,String> runningTaskMap;
    private List<SysTask> sysQuartzTaskList;
    private SysTaskStrategies sysTaskStrategies;
    private SysTask quartzTask;
    private SysTlog sysTlog;
    private RobotEnableEventListener robotEnableEventListener;
    private AddRobotEventListener addRobotEventListener;
    private DeleteRobotEventListener deleteRobotEventListener;
    private EventLoopGroup eventExecutors;
    {
        // Runs for every instance, Spring-made or not, so the maps are never null. Each instance
        // gets its own NioEventLoopGroup, and all channels opened by its connect and reConnect
        // share that group.
        this.sysTaskMap = new HashMap<>();
        this.quartzTaskMap = new HashMap<>();
        this.sysTaskRunningMap = new HashMap<>();
        this.sysRobot= new SysRobot();
        this.sysTask = new SysTask();
        this.sysTlog = new SysTlog();
        this.eventExecutors = new NioEventLoopGroup();
    }
    /**
     * Runs after injection and publishes this bean in the static field. Once the static points at
     * this object, the assignments below set each field to its own value.
     */
    @PostConstruct
    public void init() {
        nettyClientActiveHandler = this;
        nettyClientActiveHandler.sysRobotMapper = this.sysRobotMapper;
        nettyClientActiveHandler.sysTaskMapper = this.sysTaskMapper;
        nettyClientActiveHandler.sysRoutePlanMapper = this.sysRoutePlanMapper;
        nettyClientActiveHandler.sysCrossingMapper = this.sysCrossingMapper;
        nettyClientActiveHandler.sysTaskStrategiesMapper = this.sysTaskStrategiesMapper;
        nettyClientActiveHandler.sysTlogMapper = this.sysTlogMapper;
        nettyClientActiveHandler.sysChargeStrategiesMapper = this.sysChargeStrategiesMapper;
        nettyClientActiveHandler.chargeTask = this.chargeTask;
        nettyClientActiveHandler.chargeOpportunityTask = this.chargeOpportunityTask;
    }
    /**
     * Hands out the live map rather than a copy; updateState and the load methods put entries into
     * it directly.
     */
    public Map<String, SysTask> getSysTaskRunningMap() {
        return sysTaskRunningMap;
    }
    /**
     * Chooses work by the remote port: the project port gets the charge and delete timers, and the
     * navigation port gets the crossing timer. A lookup that yields null makes the getRobotNo call
     * throw, so the catch logs it and neither the timers nor fireChannelActive run.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        try {
            // The host string is the key matched against robot IPs in the database and in the
            // timers below.
            InetSocketAddress ipSocket = (InetSocketAddress)ctx.channel().remoteAddress();
            int port = ipSocket.getPort();
            String host = ipSocket.getHostString();
            SysRobot sysRobot = new SysRobot();
            sysRobot.setRobotIp(host);
            sysRobot = nettyClientActiveHandler.sysRobotMapper.getSysRobotInfo(sysRobot);
            sysRobot.getRobotNo();
            if (port == Ports.SEER_PROj_PORT) //创建充电任务的定时器
            {
                // This runs each minute from time 0 on this channel's event loop until the channel
                // closes. The catch keeps one failed run from ending the schedule.
                ScheduledFuture<?> chargeTimer = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the strategy row with charge type 1 on every tick, so edits to
                            // it apply within a minute. A missing row throws inside the try, and
                            // the next tick tries again.
                            SysChargeStrategies sysChargeStrategies = new SysChargeStrategies();
                            sysChargeStrategies.setChargeType(1L);
                            sysChargeStrategies = nettyClientActiveHandler.sysChargeStrategiesMapper.getSysChargeStrategiesInfo(sysChargeStrategies);
                            // Refreshes the shared sysTaskList field with incomplete tasks ordered
                            // by priority.
                            sysTaskList = nettyClientActiveHandler.sysTaskMapper.selectIncompleteSysTaskByPriority();
                            // Charge chance "1" runs opportunity charging for this host and "2"
                            // runs the threshold charge task; any other value does nothing this
                            // minute.
                            if (sysChargeStrategies.getChargeChance().equals("1"))
                            {
								nettyClientActiveHandler.chargeOpportunityTask.run(host);
                            }
                            else if (sysChargeStrategies.getChargeChance().equals("2")){
                                nettyClientActiveHandler.chargeTask.run(host);
                            }
                        }catch (Exception e ) {
                            e.printStackTrace();
                        }
                    }
                },0,1, TimeUnit.MINUTES);
                // cancel(false) lets a tick that is already running finish instead of interrupting
                // it.
                ctx.channel().closeFuture().addListener(f -> chargeTimer.cancel(false));
            }
            if (port == Ports.SEER_PROj_PORT)//创建删除车辆事件的定时器
            {
                // Every 5 seconds, until the channel closes, a fresh listener is asked for the
                // deleted robot. When that robot is this host, the channel is dropped from
                // ChannelManager under its remoteAddress text and closed.
                ScheduledFuture<?> deleteTimer = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deleteRobotEventListener = new DeleteRobotEventListener();
                            SysRobot sysRobot = deleteRobotEventListener.getDeleteRobot();
                            // A null result means no deletion is pending; only then is the marker
                            // printed, and nothing else changes.
                            if (sysRobot==null)
                            {
                                System.out.println("null");
                            }else
                            {
                                // Reloads the full robot list into the shared field before the IP
                                // comparison.
                                sysRobotList = nettyClientActiveHandler.sysRobotMapper.getSysRobotAll();
                                if (host.equals(sysRobot.getRobotIp()))
                                {
                                    Channel channel = ctx.channel();
                                    // The key is the remote address's InetSocketAddress text, the
                                    // same form that tryRun and loadTask build from an IP and port
                                    // to look channels up.
                                    ChannelManager.removeChannel(channel.remoteAddress().toString());
                                    // Closing fires the closeFuture listeners, which cancel every
                                    // timer on this channel, and then channelInactive runs for it.
                                    ctx.close();
                                }
                            }
                        }catch (Exception e ) {
                            e.printStackTrace();
                        }
                    }
                },0,5, TimeUnit.SECONDS);
                ctx.channel().closeFuture().addListener(f -> deleteTimer.cancel(false));

            }
            if(port == Ports.SEER_NAV_PORT)//调用底层交管API的定时器
            {
                // Every second until the channel closes, the robot's latest pushed station and
                // heading feed crossingControl.
                ScheduledFuture<?> crossingTimer = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A closed channel (robot deleted or reconnected) claims no crossing.
                            if (!ctx.channel().isActive()) return;
                            // The robot row is read on every tick by host, so the name used for
                            // push data and crossing claims follows the current database value.
                            SysRobot sysRobot = new SysRobot();
                            sysRobot.setRobotIp(host);
                            sysRobot = nettyClientActiveHandler.sysRobotMapper.getSysRobotInfo(sysRobot);
                            String robotName = sysRobot.getRobotName();
                            // The latest pushed position for this robot supplies the station and
                            // the heading in radians. get_station_dir turns the heading into a
                            // direction code from 1 to 4.
                            JSONObject jsonData = getRobotMsg(robotName);
                            String station =  jsonData.getString("station");
                            String angle =  jsonData.getString("angle");
                            long dir = get_station_dir(angle);
                            // Each channel has its own handler, so the claim goes through the shared
                            // bean, whose synchronized crossingControl checks and claims in one step.
                            int ret = nettyClientActiveHandler.crossingControl(station, dir, robotName);
                            // A result of 0 sends nothing. A result of 1 (crossing claimed) or -1
                            // (crossing held by another robot) is turned into a navigation message
                            // and written back on this channel.
                            if (ret != 0) {
                                String sendMsg = NavigationUtils.navigationControl(ret);
                                ctx.writeAndFlush(sendMsg);
                            }
                        }catch (Exception e ) {
                            e.printStackTrace();
                        }
                    }
                } ,0,1, TimeUnit.SECONDS);
                ctx.channel().closeFuture().addListener(f -> crossingTimer.cancel(false));

            }
            // The event is passed down the pipeline only after the timers are in place.
            ctx.fireChannelActive();
        }catch (Exception e) {
            // Any failure here, including the null robot case, is logged at info level with its
            // message only.
            log.info("channelActive: " + e.getMessage());
        }
    }
    /**
     * 连接服务器，连接失败时10秒后重连
     */
    public void connect(String host , int port) throws InterruptedException {
        // Each call builds a new bootstrap on this instance's event group with the shared
        // initializer.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(this.eventExecutors)
                .channel(NioSocketChannel.class)
                .handler(nettyClientinitializer);
        ChannelFuture future = bootstrap
                .connect(host, port)
                .addListener(
                        (ChannelFuture futureListener) -> {
                            futureListener.channel().eventLoop();

                            if (futureListener.isSuccess()) {
                                // The update record carries only the IP, status 1 and idle 1, so
                                // the robot is marked online and free to take tasks.
                                SysRobot sysRobot = new SysRobot();
                                sysRobot.setRobotIp(host);
                                sysRobot.setRobotStatus(1);
                                sysRobot.setRobotIdle(1);
                                nettyClientActiveHandler.sysRobotMapper.updateSysRobot(sysRobot);
                                System.err.println("连接成功，ip:" + host + "port:" + port);

                            } else {
                                System.err.println("连接失败，10秒后重新连接:ip:"+ host + "port:" + port);
                                //如果连接失败，进行断线重连的操作
                                // The retry is scheduled on the event loop rather than slept for
                                // there, and goes through reConnect, which does not wait on the
                                // new channel from the loop. Retries repeat every 10 s with no
                                // limit, each on a new bootstrap.
                                futureListener.channel().eventLoop().schedule(() -> { reConnect(host,port); return null; }, 10, TimeUnit.SECONDS);  //10秒后进行重试
                            }
                        });
        // Blocks the calling thread until the first channel closes. A failed attempt closes its
        // channel, so the call returns then while retries go on through reConnect. Netty rejects
        // sync on an event-loop thread, so this must be called from another thread.
        future.channel().closeFuture().sync();

    }

    /**
     * super runs first so later handlers see the inactive event before the robot is marked offline
     * and a reconnect starts.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        try {
            super.channelInactive(ctx);
            InetSocketAddress ipSocket = (InetSocketAddress)ctx.channel().remoteAddress();
            int port = ipSocket.getPort();
            String host = ipSocket.getHostString();
            ctx.close();
            // The offline record sets status 0 and enable 0. A later successful reconnect sets
            // status and idle back to 1 but leaves enable at 0.
            SysRobot sysRobot = new SysRobot();
            sysRobot.setRobotIp(host);
            sysRobot.setRobotStatus(0);
            sysRobot.setRobotEnable(0);
            // reConnect only starts the attempt and returns, so the offline update below is
            // written without waiting for the new channel.
            reConnect(host,port);
            nettyClientActiveHandler.sysRobotMapper.updateSysRobot(sysRobot);
        }catch (Exception e) {
            log.info("channelInactive: " + e.getMessage());
        }

    }
    /**
     * 断开连接后进行重连，连接失败时10秒后再次重连
     */
    public void reConnect(String host , int port) throws InterruptedException {
        // Same set-up as connect, without sync, so callers on an event loop are never blocked
        // waiting for the channel.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(this.eventExecutors)
                .channel(NioSocketChannel.class)
                .handler(nettyClientinitializer);

        bootstrap
                .connect(host, port)
                .addListener(
                        (ChannelFuture futureListener) -> {

                            futureListener.channel().eventLoop();
                            // On success the robot is marked online and idle. On failure the
                            // method schedules itself again on the failed channel's loop, which
                            // repeats every 10 seconds for as long as attempts fail.
                            if (futureListener.isSuccess()) {
                                SysRobot sysRobot = new SysRobot();
                                sysRobot.setRobotIp(host);
                                sysRobot.setRobotStatus(1);
                                sysRobot.setRobotIdle(1);
                                nettyClientActiveHandler.sysRobotMapper.updateSysRobot(sysRobot);

                            } else {
                                System.err.println("连接失败，10秒后重新连接:ip:"+ host + "port:" + port);
                                //如果连接失败，进行断线重连的操作
                                futureListener.channel().eventLoop().schedule(() -> { reConnect(host,port); return null; }, 10, TimeUnit.SECONDS);  //10秒后进行重试
                            }
                        });
        // Callers are on an event loop (channelInactive, the retry), so this does not wait for the
        // new channel to close.

    }
    /**
     * Marks the robot busy (idle 0) and the task running, with a start time and the robot's name,
     * then records the task under the robot's IP.
     */
    public void updateState(SysRobot robot,SysTask task){
        robot.setRobotIdle(0);
        nettyClientActiveHandler.sysRobotMapper.updateSysRobotIdle(robot);
        task.setStartTime(new Date());
        task.setTaskStatus(Pool.TASK_STATUS_RUNNING);
        task.setRobotName(robot.getRobotName());
        nettyClientActiveHandler.sysTaskMapper.updateSysTask(task);
        // Both puts hit the same map when this is the bean. Called on another instance, the task
        // lands in that instance's map and in the bean's map.
        this.sysTaskRunningMap.put(robot.getRobotIp(), task);
        nettyClientActiveHandler.getSysTaskRunningMap().put(robot.getRobotIp(),task);

    }
    /**
     * Only prints and logs the short channel id. The exception is not passed on and the channel is
     * not closed, so the timers keep running.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        log.info("服务端连接异常：" + ctx.channel().id().asShortText());
    }
    /**
     * 订单发布后 JSON和jsprit的交互（分批发布）
     *
     * @param sysRobot agv车辆
     * @param sysTask 订单信息
     * @return
     * @throws IOException
     */
    public Map<SysRobot, SysTask> runJspritOrderSeparate(List<SysRobot> sysRobot, List<SysTask> sysTask) throws IOException {
        /** 服务起始地点*/
        String[] vehicleList = new String[sysRobot.size()];
        /** 服务起始地点*/
        String[] serviceStartList = new String[sysRobot.size()];
        /** 服务终端地点*/
        String[] serviceDestList = new String[sysRobot.size()];
        //初始化起点，终点
        for (int i = 0; i < sysRobot.size() ; i++)
        {
            // Indexes sysTask by robot position, so sysTask needs at least as many entries as
            // sysRobot, and tasks past that count are not offered to the solver. Each task message
            // must hold start.station and destination.station.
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
        for (int i = 0 ; i < sysRobot.size() ; i++)
        {
            SysRobot robot = sysRobot.get(i);
            // The vehicle list is parallel to the robot list, so vehicleList[i] is robot i's
            // docking station.
            vehicleList[i] = robot.getDockingStation();
        }
        String[] bestSolution = JspritSolution.getVRPSolutionShipment(serviceStartList,serviceDestList,vehicleList);
        // The solution is read in triples (docking, start, destination), one per route. Task j takes
        // the first route not yet taken whose start and destination are its own, and the robot
        // whose docking station is that route's vehicle receives it. Only the first length/3 tasks
        // are examined.
        for (int j= 0 ; j < (bestSolution.length)/3 ; j++)
        {
            SysTask systask = sysTask.get(j);
            String taskMsg = systask.getTaskMsg();
            JSONObject task = JSONObject.parseObject(taskMsg);
            JSONObject jsonStart = task.getJSONObject("start");
            String startStation = jsonStart.getString("station");
            JSONObject jsonDestination = task.getJSONObject("destination");
            String destStation = jsonDestination.getString("station");
            for (int r = 0; r < bestSolution.length; r += 3)
            if (destStation.equals(bestSolution[2+r]) && startStation.equals(bestSolution[1+r])){
                for (int k = 0; k < sysRobot.size() ; k++)
                {
                    SysRobot robot = sysRobot.get(k);
                    if (robot.getDockingStation().equals(bestSolution[r])){
                        // There is no break, so several robots sharing a docking station all
                        // receive the task. Entries are added to the shared sysTaskMap, which is
                        // not cleared between calls.
                        sysTaskMap.put(robot,systask);
                    }
                }
                bestSolution[1+r] = null;
                break;
            }
        }
        return sysTaskMap;
    }

    /** 
     * 用DStar规划车辆从当前站点到目标站点的路径，并逐点下发导航
     * @param sysRobot agv车辆
     * @param station 目标站点
     * @param robotStation 车辆当前站点
     */
    public static void tryRun(SysRobot sysRobot, String station, String robotStation){
        // The target channel is looked up by robot IP and the GoTarget port, in the same
        // InetSocketAddress text form used when channels are registered.
        InetSocketAddress address = new InetSocketAddress(sysRobot.getRobotIp(), SeerProtoType.GoTarget.port);
        Channel channel = ChannelManager.getChannel(address.toString());
        // An empty target, or one unknown to the D* map, returns before any path planning.
        if (StringUtils.isEmpty(station) || !DStarAdapter.containsPoint(station)) {
            return;
        }
        List<String> passingPointName = new ArrayList<>();
        DStar dStar = null;
        // Scans the known points only to find the robot's current station. A DStar is fetched on
        // each pass, but planning happens only at the matching name, and the robot is first sent
        // to the point it stands on.
        for (String pName : DStarAdapter.getPointsNameSet()) {
            dStar = DStarAdapter.getDStar();
            //从车辆当前站点规划到目标站点的路径
            if (pName.equals(robotStation) && (passingPointName = DStarAdapter.planAndGetPointsName(dStar, pName, station)) != null) {
                NavigationTemplate.goToPoint(pName, channel, sysRobot.getRobotName(), null);
                break;
            }
        }
        // Stops when there are no points, when the current station is not among them, or when
        // planning returns null or an empty path.
        if (Objects.isNull(dStar) || passingPointName == null || passingPointName.isEmpty()) {
            return;
        }
        // The path is stored as List text (for example "[P1, P2, P3]") under the robot's name for
        // the other handler to read.
        NettyClientHandler.robotPathMap.put(sysRobot.getRobotName(),passingPointName.toString());
        String startName = passingPointName.get(0);
        // runLoop walks the plan from its first point, and the callback sends a goToPoint for each
        // next point y on the same channel; the callback's result is handed back to runLoop.
        DStarAdapter.runLoop(dStar, startName, (x, y) -> {
            return NavigationTemplate.goToPoint(y, channel, sysRobot.getRobotName(), null);
        });
    }
    /**
     * 订单发布后 JSON和jsprit的交互（一次性拆分）
     * @param sysRobot agv车辆
     * @param sysTask 订单信息
     * @return
     * @throws IOException
     */
    public Map<SysRobot, SysTask> runJspritOrderCombine(List<SysRobot> sysRobot, List<SysTask> sysTask) throws IOException {
        /** 服务起始地点*/
        String[] vehicleList = new String[sysRobot.size()];
        /** 服务终端地点*/
        String[] serviceList = new String[sysRobot.size()];

        // As in the separate variant, sysTask is indexed by robot position and needs at least
        // sysRobot.size() entries. Here each task contributes only its publisher location.
        for (int i = 0; i < sysRobot.size() ; i++)
        {
            SysTask task = sysTask.get(i);
            serviceList[i] = task.getPublisherLocation();
        }
        for (int i = 0 ; i < sysRobot.size() ; i++)
        {
            SysRobot robot = sysRobot.get(i);
            vehicleList[i] = robot.getDockingStation();
        }
        String[] bestSolution = JspritSolution.getVRPSolution(serviceList,vehicleList);
        // The solution is read as pairs: odd entries are service locations and even entries are
        // docking stations. A task whose location matches pair i goes to the robot whose docking
        // station equals entry 2i, the vehicle of that pair.
        for (int j= 0 ; j < (bestSolution.length)/2 ; j++)
        {
            // Every pair is checked with no break, so a location appearing in two pairs maps the
            // task to the robots of both docking stations. For example, [D1, P1, D2, P1] gives a
            // task at P1 to the robots at D1 and at D2.
            SysTask task = sysTask.get(j);
            for (int i = 0 ; i < (bestSolution.length)/2 ; i++)
            {
                if (task.getPublisherLocation().equals(bestSolution[1+i*2])){
                    for (int k = 0; k < sysRobot.size() ; k++)
                    {
                        SysRobot robot = sysRobot.get(k);
                        if (robot.getDockingStation().equals(bestSolution[i*2])){
                            sysTaskMap.put(robot,task);
                        }
                    }
                }
            }

        }
        return sysTaskMap;
    }
    /**
     *定时订单发布，
     *
     * @param sysRobot agv车辆
     * @param sysTask 定时订单
     * @return
     */
    public Map<SysRobot, SysTask> runQuartzOrder(List<SysRobot> sysRobot,  SysTask sysTask){
        // Gives the task to at most one robot: the first that is not already a key in sysTaskMap,
        // is idle (1) and whose line equals the task's publisher. When none qualifies, the map is
        // returned unchanged.
        for (SysRobot robot : sysRobot) {
            if (!sysTaskMap.containsKey(robot)&&robot.getRobotIdle() == 1 && sysTask.getOrderPublisher().equals(robot.getRobotLine())){
                sysTaskMap.put(robot, sysTask);
                break;
            }
        }
        System.out.println(sysTaskMap);
        return sysTaskMap;
    }
    /**
     * 车辆的交管控制
     * @param station 当前车辆的位置
     * @param stationDir 车辆与站点的朝向
     * @param robotName 车辆的名字
     * @return int
     */
    public synchronized int crossingControl(String station,long stationDir,String robotName)
    {
        // Returns 0 when there is no control or the robot has left, 1 when the crossing was
        // claimed, and -1 when another claim blocks it. It is synchronized on the bean, which
        // callers reach through the static field.
        int ret = 0;
        // An empty station returns 0 without releasing anything, unlike the no-relation branch
        // below.
        if (station.equals("") )
        {
            ret = 0;
        }else{
            // Every call reloads all crossings and the relation rows for this station and
            // direction, so claims made by other robots are seen at once.
            sysCrossingList = nettyClientActiveHandler.sysCrossingMapper.getSysCrossing();
            sysCrossingRelationList = nettyClientActiveHandler.sysCrossingMapper.getSysCrossingInfo( station,  stationDir);
            // No relation rows for this station and direction means no traffic control here. It
            // returns 0 and releases every crossing this robot held, as it has left them.
            if (sysCrossingRelationList.size() == 0)
            {
                ret = 0;;
                for ( SysCrossing crossing : sysCrossingList) {
                    if (crossing.getRobotName().equals(robotName)) {
                        crossing.setRobotName("0");
                        nettyClientActiveHandler.sysCrossingMapper.updateSysCrossing(crossing);
                    }
                }
            }else {
                for ( SysCrossing crossing : sysCrossingList)
                {
                    // Counts free rows ("0") at this station and direction. The first row with any
                    // other name, including this robot's own name, sets -1 and stops the scan.
                    // Rows present but none matching leave the result at 0.
                    if (crossing.getCrossingLocation().equals(station) && crossing.getCrossingDir() == stationDir ){
                        if (crossing.getRobotName().equals("0")){
                            ret ++;
                        }else {
                            ret = -1;
                            break;
                        }
                    }
                }
                // Collapses the count to 1; for example, two free rows give 2, which becomes 1.
                if (ret >= 1)
                {
                    ret = 1;
                }
                // Rows whose mutex location and direction match are claimed for this robot only
                // when the result is 1. Every other row held by this robot is reset to "0", so
                // moving on releases earlier claims even when the result is 0 or -1.
                for ( SysCrossing crossing : sysCrossingList) {
                    if (crossing.getCrossingMutexLocation().equals(station) && crossing.getCrossingMutexDir().equals(stationDir)) {
                        if (ret == 1) {
                            crossing.setRobotName(robotName);
                            nettyClientActiveHandler.sysCrossingMapper.updateSysCrossing(crossing);
                        }
                    } else {
                        if (crossing.getRobotName().equals(robotName)) {
                            crossing.setRobotName("0");
                            nettyClientActiveHandler.sysCrossingMapper.updateSysCrossing(crossing);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 计算车辆与站点的朝向
     * @param stationDir
     */
    public long get_station_dir(String stationDir)
    {
        // Buckets a heading in radians: [-π/4, π/4) gives 1, [π/4, 3π/4) gives 2, [3π/4, π) or
        // [-π, -3π/4) gives 3, and [-3π/4, -π/4) gives 4. Values outside [-π, π) and NaN give 0.
        // For example, "1.0" lies in [0.785, 2.356) and gives 2. Text that is not a number makes
        // Float.valueOf throw.
        long ret =0 ;
        float angle = Float.valueOf(stationDir);
        if (-Math.PI/4<= angle && angle < Math.PI/4)
        {
            ret = 1;
        }else if (Math.PI/4<= angle && angle < 3*Math.PI/4){
            ret = 2 ;
        }else if (-Math.PI <= angle && angle < -3*Math.PI/4|| 3*Math.PI/4 <= angle && angle < Math.PI)
        {
            ret = 3 ;
        }else if (-3*Math.PI/4<= angle && angle < -Math.PI/4){
            ret = 4 ;
        }
        return ret;
    }
    /**
     * 获取车辆推送机器人位置信息
     * @param robotName 车辆名字
     */
    public JSONObject getRobotMsg(String robotName)
    {
        // Wraps the shared push-data map in a JSONObject on each call and takes the string stored
        // under the robot name. Callers read station, angle and battery from the parsed result,
        // and chargeScheduledRun checks it for null.
        JSONObject data = new JSONObject(NettyClient.getRobotMap());
        JSONObject jsonData = new JSONObject();
        String robotPushData =data.getString(robotName);
        if (robotPushData !="") {
            jsonData = JSON.parseObject(robotPushData);
        }
        return jsonData;
    }

    /**
     * 执行定时任务
     * @param project 工程名称
     */
    public void doQuartzTask(String project,String orderPublisher){
        // Only stores the project and publisher for later use and prints them; no task is started
        // here.
        System.out.println(StringUtils.format("执行定时任务方法：工程名称{}，被服务对象{}" , project,orderPublisher));
        this.quartzTaskProject = project;
        this.quartzTaskPublisher = orderPublisher;
        System.out.println("获取定时任务数据"+this.quartzTaskProject +this.quartzTaskPublisher);
    }
    /**
     *用于1026maxtask
     */
    public void loadTask1026(SysRobot sysRobot, SysRobot mapRobot,SysTask pendingTask, ChannelHandlerContext ctx, String host){
        // Charge tasks return at once, with no message sent and no state changed.
        if (TaskType.CHARGE_TASK.getValue().equals(pendingTask.getTaskType())) {
            return;
        }
        // The whole task message is used as the project name, unlike loadTask, which reads the
        // "project" key from JSON.
        String projectName = pendingTask.getTaskMsg();
        String msg = ProjectUtils.loadProject(projectName);
        ctx.writeAndFlush(msg);
        System.out.println("发送加载工程指令"+msg + host);
        sysRobot.setRobotIdle(0);
        nettyClientActiveHandler.sysRobotMapper.updateSysRobotIdle(sysRobot);
        pendingTask.setStartTime(new Date());
        pendingTask.setTaskStatus(Pool.TASK_STATUS_RUNNING);
        pendingTask.setRobotName(sysRobot.getRobotName());
        nettyClientActiveHandler.sysTaskMapper.updateSysTask(pendingTask);
        this.sysTaskRunningMap.put(host, pendingTask);
        nettyClientActiveHandler.getSysTaskRunningMap().put(host,pendingTask);
        // remove(key, value) drops the entry only while mapRobot still maps to this same task, so
        // an entry replaced in the meantime is kept.
        this.sysTask = pendingTask;
        this.sysTaskMap.remove(mapRobot,pendingTask);
    }
    /**
     * 加载工程
     * @param sysRobot
     * @param mapRobot
     * @param ctx
     * @param host
     */
    private void loadTask(SysRobot sysRobot, SysRobot mapRobot,  ChannelHandlerContext ctx, String host) {
        // mapRobot must have an entry in sysTaskMap; otherwise reading its task type throws.
        SysTask pendingTask = this.sysTaskMap.get(mapRobot);
        if (TaskType.CHARGE_TASK.getValue().equals(pendingTask.getTaskType())) {
            ChargeTaskMessage chargeMsg =
                    JSON.parseObject(pendingTask.getTaskMsg(), ChargeTaskMessage.class);
            // The charge request goes to the robot's GoTarget-port channel, not to ctx. When that
            // channel is missing, only a warning is logged, yet the entry is still removed at the
            // end.
            String address = new InetSocketAddress(mapRobot.getRobotIp(), SeerUtil.PORT_GOTARGET).toString();
            Channel seerChannel = ChannelManager.getChannel(address);

            if (Objects.isNull(seerChannel)) {
                log.warn(String.format("The channel of %s is not ready", address));
            } else {
                // Asks the robot to move from its own position to the charge station id, tagged
                // with a fresh serial number that the log line reports.
                String json =
                        JSONObject.of("id", chargeMsg.getStation(), "source_id", "SELF_POSITION").toString();
                char requestNo = SeerUtil.getSerialNo();
                byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
                seerChannel
                        .writeAndFlush(message)
                        .addListener(x -> log.info(String.format("%s is about to charge,requestNo is %s", mapRobot.getRobotName(), Integer.toHexString(requestNo & 0xffff).substring(1))));
            }

        }else{
            String taskMsg = pendingTask.getTaskMsg();
            JSONObject task = JSONObject.parseObject(taskMsg);
            String projectName = task.getString("project");
            String msg = ProjectUtils.loadARCSProject(projectName);
            String playMsg = "play";
            // The load message starts from the pipeline tail, while "play" below starts at this
            // handler's position, so outbound handlers placed after this one see only the load
            // message. Load is written before play on the same channel.
            ctx.channel().writeAndFlush(msg);
            System.out.println("发送加载工程指令"+msg + host);
            sysRobot.setRobotIdle(0);
            nettyClientActiveHandler.sysRobotMapper.updateSysRobotIdle(sysRobot);
            pendingTask.setTaskStatus(Pool.TASK_STATUS_RUNNING);
            pendingTask.setRobotName(sysRobot.getRobotName());
            nettyClientActiveHandler.sysTaskMapper.updateSysTask(pendingTask);
            this.sysTaskMap.remove(mapRobot,pendingTask);
            nettyClientActiveHandler.getSysTaskRunningMap().put(host,pendingTask);
            ctx.writeAndFlush(playMsg);

        }
        // A second remove of the same pair is a no-op, so this line matters only for the charge
        // branch.
        this.sysTaskMap.remove(mapRobot,pendingTask);

    }

    /** 执行充电任务 */
    private ScheduledFuture<?> chargeScheduledRun(Channel channel, String host) {
        // Runs every minute from now on the channel's loop and returns the future so the caller
        // can cancel it. The lambda has no catch, so a thrown exception (for example, no robot row
        // for the host) ends the schedule.
        return channel.eventLoop().scheduleAtFixedRate(
                () -> {
                  System.out.println("ChargeTask start");
                  // Get this robot first. If this robot is not idle, there is no need to search for a room at the charging point.
          SysRobot sysRobot = sysRobotMapper.getByIp(host);
          String robotName = sysRobotMapper.getSysRobotName(host);
          SysTask query = new SysTask();
          query.setTaskType(TaskType.CHARGE_TASK.getValue());
          query.setRobotName(robotName);
          // A busy or disabled robot is skipped before any battery or charger lookup.
          if (Pool.ROBOT_IS_NOT_IDLE.equals(sysRobot.getRobotIdle())
              || Pool.ROBOT_IS_NOT_ENABLE.equals(sysRobot.getRobotEnable())) {
            log.warn(
                String.format("charge failed:The %s cannot charge, because it is busy", robotName));
            return;
          }

          // Read the lower limit of the car battery level
          Double batteryLower =
              Double.valueOf(
                      ObjectUtils.firstNonNull(sysRobot.getRobotBatteryLower(), Pool.DEFAULT_BATTERY_LOWER));
          // Read the current battery level of the robot
          JSONObject robotMsg = getRobotMsg(robotName);
          if (Objects.isNull(robotMsg) || Objects.isNull(robotMsg.getString("battery"))) {
            log.warn(String.format("charge failed:failed to get battery information of %s", robotName));
            return;
          }

                  // Determine whether it is necessary to calculate the charger point
          if (Double.valueOf(robotMsg.getString("battery")).compareTo(batteryLower) > 0) {
            log.info(
                String.format("charge failed:The %s's battery level is normal", robotName));
            return;
          }
          // Takes one idle charger. Its project text decides whether the robot is sent to a
          // station or loads a charging project.
          SysCharge charge = sysChargeMapper.selectSysChargeIdle();
          if (Objects.isNull(charge) || Objects.isNull(charge.getChargeProject())) {
            log.warn(
                String.format(
                    "charge failed:The %s failed to find an idle charging station", robotName));
            return;
          }
          // Send the robot to the charging station
          if (ChargeUtil.isStationMsg(charge.getChargeProject())) {
            String chargeStationName = charge.getChargeProject();
            String address = new InetSocketAddress(host, SeerUtil.PORT_GOTARGET).toString();
            Channel seerChannel = ChannelManager.getChannel(address);
            if (Objects.isNull(seerChannel)) {
              log.warn(String.format("charge failed:The channel of %s is not ready", host));
              return;
            }
            String json =
                JSONObject.of("id", chargeStationName, "source_id", "SELF_POSITION").toString();
            char requestNo = SeerUtil.getSerialNo();
            byte[] message = SeerUtil.getMessage(json, requestNo, '\u0beb');
            // The request is sent as hex text, and a callback is recorded under its serial number.
            // The robot and charger are marked busy and the charge task is inserted only when the
            // response passes assertResponse.
            seerChannel
                    .writeAndFlush(SeerUtil.toHexString(message))
                    .addListener(
                        x ->
                            SeerASync.recordCallback(
                                requestNo,
                                responseStr -> {
                                  if (SeerUtil.assertResponse(responseStr)) {
                                    // Change the status of the charger and train
                                    SysRobot updateRobot = new SysRobot();
                                    updateRobot.setRobotIdle(Pool.ROBOT_IS_NOT_IDLE);
                                    updateRobot.setRobotIp(host);
                                    sysRobotMapper.updateSysRobotIdle(updateRobot);
                                    charge.setChargeEnable(Pool.CHARGE_IS_NOT_ENABLE);
                                    sysChargeMapper.updateSysCharge(charge);
                                    // When the instruction is completed, the information of the new charging task will be written into the sys_task table.
                                    String taskMsg =
                                        JSON.toJSONString(
                                            new ChargeTaskMessage(chargeStationName, null, charge.getChargeNo()));
                                    insertChargeTask(host, robotName, taskMsg);
                                  }
                                }));
            // A station charger returns here, so the project branch runs only when the charge text
            // is not a station message.
            return;
          }
          if (ChargeUtil.isProjectMsg(charge.getChargeProject())) {
            String projectName = charge.getChargeProject();
            String loadMsg = ProjectUtils.loadProject(projectName);
            String address = new InetSocketAddress(host, Ports.SEER_PROj_PORT).toString();
            Channel channel1206 = ChannelManager.getChannel(address);
            if (Objects.isNull(channel1206)) {
              log.warn(String.format("charge failed:The channel of %s is not ready", address));
              return;
            }
            // The load goes out on the robot's project-port channel. The listener marks the robot
            // busy, disables the charger and inserts the task once the write completes.
            channel1206
                    .writeAndFlush(loadMsg)
                    .addListener(
                        x -> {
                          // 改变充电器和车的状态
                          SysRobot updateRobot = new SysRobot();
                          updateRobot.setRobotIdle(Pool.ROBOT_IS_NOT_IDLE);
                          updateRobot.setRobotIp(host);
                          sysRobotMapper.updateSysRobotIdle(updateRobot);
                          charge.setChargeEnable(Pool.CHARGE_IS_NOT_ENABLE);
                          sysChargeMapper.updateSysCharge(charge);
                          // When instructions are completed, write new charging task information into the sys_task table
                          String taskMsg =
                              JSON.toJSONString(
                                  new ChargeTaskMessage(null, projectName, charge.getChargeNo()));
                          insertChargeTask(host, robotName, taskMsg);
                        });
          }
        },
            0,
            1,
            TimeUnit.MINUTES);
    }
    /**
     * 充电任务安排
     * @param host robot ip
     * @param robotName robot name
     * @param taskMsg charge task message
     */
    public void insertChargeTask(String host, String robotName, String taskMsg) {
        // Inserts a task that is already running from now, with priority "1" and charge type. The
        // robot's name serves as both assignee and publisher, and its IP as publisher IP.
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

}
