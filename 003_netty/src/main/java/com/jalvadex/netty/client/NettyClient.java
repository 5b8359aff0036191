/*
 * Connects the server to every enabled robot at startup, then polls robot delete, enable and add
 * events to open or drop connections. serverRun reads enabled robots and emulator rows through the
 * two mappers, registers each robot with RobotContext and picks a connect path by robot type:
 * seerConnect makes four asynchronous connections through one shared Bootstrap, while runSlam and
 * runArcs connect synchronously with their own bootstraps. Open channels go to ChannelManager, and
 * the robot's status is written back through sysRobotMapper.updateStatus. The static emulateMap
 * records local port to robot name for SLAM-side connections, and robotMap holds per-robot JSON
 * text that getRobotMsg and stationOf parse.
 */
package com.jalvadex.netty.client;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.common.SeerUtil;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.slam.template.SlamNavTemplate;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.netty.client.initializer.NettyClientArcsInitializer;
import com.jalvadex.netty.client.initializer.NettyClientSlamInitializer;
import com.jalvadex.netty.client.initializer.NettyClientinitializer;
import com.jalvadex.netty.client.initializer.SlamRunInfoInitializer;
import com.jalvadex.netty.server.slam.ArcsServerManger;
import com.jalvadex.netty.server.slam.SlamLog;
import com.jalvadex.netty.server.slam.SlamServerManager;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.listener.DeleteRobotEventListener;
import com.jalvadex.system.listener.RobotEnableEventListener;
import com.jalvadex.system.mapper.SysEmulateMapper;
import com.jalvadex.system.mapper.SysRobotMapper;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelId;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 启动客户端类
 */
@Component
@Data
@Slf4j
public class NettyClient {
    private final SysRobotMapper sysRobotMapper;
    private final SysEmulateMapper sysEmulateMapper;
    private List<Map<String,Object>> listRobotMap=new ArrayList<>();
    private List<Map<String,Object>> listEmulateMap=new ArrayList<>();
    private List<Map<String,Object>> listEnableMap=new ArrayList<>();
    private static Map<String, ChannelId> deviceMap = new ConcurrentHashMap<String, ChannelId>();
    /**
     * robotMap 存放机器人名称与推送数据
     */
    @Getter
    private static Map<String,String> robotMap=new HashMap<>();

    /**
     * emulateMap 存放本地端口与机器人名称
     */
    @Getter
    private static Map<Integer,String> emulateMap=new HashMap<>();
    /**
     * Shared event loop group used by the seer bootstrap in serverRun and by every runArcs client;
     * runSlam creates a separate group for each of its two connections.
     */
    private EventLoopGroup eventExecutors = new NioEventLoopGroup();
    private RobotEnableEventListener robotEnableEventListener;
    private DeleteRobotEventListener deleteRobotEventListener;
    private AddRobotEventListener addRobotEventListener;


    public NettyClient(SysRobotMapper sysRobotMapper, SysEmulateMapper sysEmulateMapper) {
        this.sysRobotMapper = sysRobotMapper;
        this.sysEmulateMapper = sysEmulateMapper;
    }

    /**
     * Never returns normally: after the startup connects it loops forever, so the calling thread
     * stays blocked, and only an exception, including an interruption during the sleep, ends it
     * through the catch below.
     */
    public void serverRun() {
        List<SysRobot> robots = sysRobotMapper.getSysRobotEnable();
        // Kept in listEmulateMap, which the Lombok @Data getter exposes; nothing else in this
        // method reads it.
        listEmulateMap=sysEmulateMapper.getSysEmulate();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(eventExecutors)
                    .channel(io.netty.channel.socket.nio.NioSocketChannel.class)
                    .handler(new NettyClientinitializer());
            // Type 1 takes seerConnect, type 2 slamConnect and type 3 slamFakeConnect; a robot of
            // any other type is only linked in RobotContext and gets no connection.
            for (SysRobot robot : robots) {
                RobotContext.link(robot);
                long type = robot.getRobotType();
                if (type == 1L) {
                    seerConnect(robot, bootstrap);
                }
                if (type == 2L) {
                    slamConnect(robot, bootstrap);
                }
                if (type == 3L) {
                    slamFakeConnect(robot);
                }
            }
            // seer-task: init task publisher
            TaskPublisher.start(new NioEventLoopGroup());

            // Each pass builds new listener instances and reads pending delete, enable and add
            // events in that order, with the five-second sleep between reading the enable event
            // and acting on it.
            while (true) {

                // A pending deleted robot has its links removed through ChannelManager.unLink
                // before the enable and add events are handled.
                deleteRobotEventListener=new DeleteRobotEventListener();
                SysRobot sysRobot=deleteRobotEventListener.getDeleteRobot();
                if (sysRobot==null){
                    System.out.println("null");
                }else {
                    ChannelManager.unLink(sysRobot);
                }

                robotEnableEventListener=new RobotEnableEventListener();
                SysRobot enableRobot=robotEnableEventListener.getEnableRobot();

                // 每 5 秒轮询一次
                Thread.sleep(5000);
                if (enableRobot==null){
                    System.out.println("null");
                }else {
                    System.out.println("enable robot is true");
                    // The Integer is unboxed in the comparison, so a null value throws and ends
                    // the loop through the outer catch. A value of 1 calls putEnableRobot(0) and
                    // setEnableRobot and then reconnects by type; any other value unlinks the
                    // robot.
                    Integer enableChange = robotEnableEventListener.getRobotEnable();
                    Long robotType=enableRobot.getRobotType();
                    if(enableChange==1){
                        robotEnableEventListener.putEnableRobot(0);
                        robotEnableEventListener.setEnableRobot();
                        if (robotType==1L){
                            seerConnect(enableRobot,bootstrap);
                        }
                        if (robotType==2L){
                            slamConnect(enableRobot,bootstrap);
                        }
                        if (robotType == 3L) {
                            slamFakeConnect(enableRobot);
                        }
                    }else {
                            ChannelManager.unLink(enableRobot);

                    }
                }

                addRobotEventListener=new AddRobotEventListener();
                SysRobot addRobot=addRobotEventListener.getAddRobot();
                if (addRobot==null){
                    System.out.println("null");
                }else {
                    System.out.println("add robot is true");
                    Long robotType=addRobot.getRobotType();
                    Integer robotEnable=addRobot.getRobotEnable();
                    // An added robot is connected only when robotEnable is 1, and only then is
                    // setAddRobot called; a disabled addition is left as it is.
                    if (robotEnable==1){
                        addRobotEventListener.setAddRobot();
                        if (robotType==1L){
                            seerConnect(addRobot, bootstrap);
                        }
                        if (robotType==2L){
                            slamConnect(addRobot,bootstrap);
                        }
                        if (robotType == 3L) {
                            slamFakeConnect(addRobot);
                        }
                    }
                }

            }

        } catch (Exception e) {
            // Any failure from a connect path, a listener or the sleep lands here and stops all
            // further polling.
            e.printStackTrace();
        }
    }

    /**
     * Runs the SLAM connections before the ARCS one, the reverse of slamConnect.
     */
    private void slamFakeConnect(SysRobot robot) throws Exception {
        runSlam(robot);
        runArcs(robot);
    }

    private void slamConnect(SysRobot robot, Bootstrap bootstrap) throws Exception {
        runArcs(robot);
        runSlam(robot);
    }

    /**
     * Returns right after issuing the four connects; each listener then runs on the event loop,
     * links the channel to the robot on success or logs the host on failure. Only a successful
     * project-port connect sets the robot's status to 1.
     */
    private void seerConnect(SysRobot robot, Bootstrap bootstrap) {
        String host = robot.getRobotIp();
        bootstrap.connect(host, Ports.SEER_RUN_INFO_PORT).addListener(f -> {
            ChannelFuture future = (ChannelFuture) f;
            if (future.isSuccess()) {
                ChannelManager.link(robot, future.channel());
            } else {
                log.error("连接机器人{}推送端口失败", host);
            }
        });
        bootstrap.connect(host, Ports.SEER_PROj_PORT).addListener(f -> {
            ChannelFuture future = (ChannelFuture) f;
            if (future.isSuccess()) {
                sysRobotMapper.updateStatus(robot.getRobotIp(),1);
                ChannelManager.link(robot, future.channel());
            } else {
                log.error("连接机器人{}工程端口失败", host);
            }
        });
        bootstrap.connect(host, Ports.SEER_NAV_PORT).addListener(f -> {
            ChannelFuture future = (ChannelFuture) f;
            if (future.isSuccess()) {
                ChannelManager.link(robot, future.channel());
            } else {
                log.error("连接机器人{}导航端口失败", host);
            }
        });
        bootstrap.connect(host, SeerUtil.PORT_CONTROL).addListener(f -> {
            ChannelFuture future = (ChannelFuture) f;
            if (future.isSuccess()) {
                ChannelManager.link(robot, future.channel());
            } else {
                log.error("连接机器人{}:19205端口失败", host);
            }
        });
    }

    private void runSlam(SysRobot robot) throws Exception {
        // For a fake host the local fake server is started first and every connection targets
        // LOCAL_HOST instead of the robot's IP.
        boolean isFake = SlamServerManager.isFakeHost(robot.getRobotIp());
        if (isFake) SlamServerManager.tryRunFakeServer();
        String host = isFake ? SlamServerManager.LOCAL_HOST : robot.getRobotIp();
        // 导航端口
        int localPort = getAvailablePort();
        // The port is chosen before connecting and then bound through localAddress, so emulateMap
        // and linkLocalPortFuture can map it to this robot before the channel exists.
        emulateMap.put(localPort,robot.getRobotName());
        ChannelManager.linkLocalPortFuture(robot, localPort);
        // Each call creates a new NioEventLoopGroup for this connection rather than reusing
        // eventExecutors.
        Bootstrap navClient = new Bootstrap()
                .group(new NioEventLoopGroup())
                .channel(NioSocketChannel.class)
                .localAddress(localPort)
                .handler(new NettyClientSlamInitializer());
        // await() blocks until the connect finishes without rethrowing its failure, so a failed
        // connect is logged below and serverRun goes on with the next robot and its polling loop.
        ChannelFuture future = navClient.connect(host, Ports.SLAM_NAV_PORT).await();
        if (future.isSuccess()) {
            Channel channel = future.channel();
            // Status 1 is written only when the navigation port connects; the run-info connection
            // below does not update it.
            sysRobotMapper.updateStatus(robot.getRobotIp(),1);

            // The constructor reference lets ChannelManager get a fresh NettyClientSlamInitializer
            // when it sets up a reconnect.
            ChannelManager.reConnectConfig(channel, config -> config
                    .setInitializer(NettyClientSlamInitializer::new));
            // 登录导航系统
            SlamNavTemplate.login(channel);
            SlamLog.log.info("机器人{}导航端口连接成功", robot.getRobotIp());
            ChannelManager.link(robot, channel);
        } else {
            SlamLog.log.info("机器人{}导航端口连接失败", robot.getRobotIp());
        }
        // 推送端口
        localPort = getAvailablePort();
        // A second free port gets its own emulateMap entry, so a SLAM robot ends up with two port
        // entries from here plus one from runArcs.
        emulateMap.put(localPort,robot.getRobotName());
        ChannelManager.linkLocalPortFuture(robot, localPort);
        Bootstrap runInfoClient = new Bootstrap()
                .group(new NioEventLoopGroup())
                .channel(NioSocketChannel.class)
                .localAddress(localPort)
                .handler(new SlamRunInfoInitializer());
        future = runInfoClient.connect(host, Ports.SLAM_RUN_INFO_PORT).await();
        if (future.isSuccess()) {
            Channel channel = future.channel();
            ChannelManager.reConnectConfig(channel, config -> config
                    .setInitializer(SlamRunInfoInitializer::new));
            SlamLog.log.info("机器人{}推送端口连接成功", robot.getRobotIp());
            ChannelManager.link(robot, channel);
        } else {
            SlamLog.log.info("机器人{}推送端口连接失败", robot.getRobotIp());
        }
    }

    private void runArcs(SysRobot robot) throws Exception {
        boolean isFake = SlamServerManager.isFakeHost(robot.getRobotIp());
        if (isFake) ArcsServerManger.tryRunFakeServer();
        String host = isFake ? SlamServerManager.LOCAL_HOST : robot.getRobotIp();
        // No local port is fixed here; the OS assigns one, and it is read back from the channel
        // after connecting.
        Bootstrap arcsClient = new Bootstrap()
                .group(eventExecutors)
                .channel(NioSocketChannel.class).handler(new NettyClientArcsInitializer());
        ChannelFuture future = arcsClient.connect(host, Ports.SLAM_PROj_PORT).await();
        if (future.isSuccess()) {

            sysRobotMapper.updateStatus(robot.getRobotIp(),1);
            Channel channel = future.channel();

            // Records the OS-assigned local port against the robot name, matching what runSlam
            // does with its chosen ports.
            emulateMap.put(((InetSocketAddress) channel.localAddress()).getPort(),robot.getRobotName());

            SlamLog.log.info("机器人{}工程端口连接成功", robot.getRobotIp());
            // Registered under the remote address's toString, alongside the robot link made on the
            // next line.
            ChannelManager.addChannel(channel.remoteAddress().toString(), channel);
            ChannelManager.link(robot, channel);
        } else {
            SlamLog.log.info("机器人{}工程端口连接失败", robot.getRobotIp());

        }
    }

    /**
     * Looks the name up in a JSONObject built from robotMap and parses the stored text; a missing
     * name or blank text leaves the freshly created empty JSONObject as the result.
     */
    public static JSONObject getRobotMsg(String robotName) {
        JSONObject data = new JSONObject(robotMap);
        JSONObject jsonData = new JSONObject();
        String robotPushData = data.getString(robotName);
        if (StringUtils.isNoneBlank(robotPushData)) {
            jsonData = JSON.parseObject(robotPushData);
        }
        return jsonData;
    }

    /**
     * Each step may empty the Optional: a null name, no station key, or a blank string value. For
     * example, robotMap entry "r1" with text {"station":"LM3"} gives Optional.of("LM3"), while
     * {"station":" "} gives Optional.empty().
     */
    public static Optional<String> stationOf(String robotName) {
        return Optional.ofNullable(robotName)
                .map(NettyClient::getRobotMsg)
                .map(x -> x.get("station"))
                .map(Object::toString)
                .filter(StringUtils::isNotBlank);
    }

    /**
     * Binding port 0 lets the OS pick a free ephemeral port, and try-with-resources closes the
     * socket before returning so the caller can bind that port itself. An IOException becomes a
     * RuntimeException, which from runSlam propagates up to serverRun's catch.
     */
    public static int getAvailablePort() {
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            return serverSocket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException("Could not find available port", e);
        }
    }
}
