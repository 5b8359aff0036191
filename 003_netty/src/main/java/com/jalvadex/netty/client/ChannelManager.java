/*
 * Keeps the registries that tie robots to their Netty channels, and rebuilds lost connections. A
 * robot holds one channel per remote port, and the port sets decide whether that channel serves
 * navigation, run info or project traffic. Channels are also indexed by remote address text. Local
 * ports registered before connecting let a robot be found for a channel that is not yet linked.
 * link, unLink and forget keep these maps consistent. reConnect schedules retries on the old
 * channel's event loop until a new channel is linked or the robot is unlinked. All state lives in
 * static concurrent maps shared across threads.
 */
package com.jalvadex.netty.client;

import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.system.domain.SysRobot;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通道管理
 * 机器人与其连接的绑定(按对端端口区分导航、运行信息、工程通道), 按地址登记的通道,
 * 连接前登记的本地端口(模拟服务端据此认出一条连接属于哪台机器人), 以及断线重连配置
 */
public class ChannelManager {

    private static final Logger log = LoggerFactory.getLogger("channel_manager");

    // 各角色通道的对端端口: slam, seer
    private static final int[] NAV_PORTS = {Ports.SLAM_NAV_PORT, Ports.SEER_NAV_PORT};
    /**
     * Order matters in each array: channelOf returns the first port present, so a SLAM channel
     * wins when a robot has both.
     */
    private static final int[] RUN_INFO_PORTS = {Ports.SLAM_RUN_INFO_PORT, Ports.SEER_RUN_INFO_PORT};
    private static final int[] PROJECT_PORTS = {Ports.SLAM_PROj_PORT, Ports.SEER_PROj_PORT};

    // 重连前及重连失败后的等待秒数
    private static final long RECONNECT_DELAY_SECONDS = 5;

    // 机器人编号 -> (对端端口 -> 通道)
    private static final Map<Long, Map<Integer, Channel>> robotChannels = new ConcurrentHashMap<>();
    // 通道 -> 机器人
    private static final Map<Channel, SysRobot> channelRobots = new ConcurrentHashMap<>();
    // 地址文本(remoteAddress().toString(), 如 "/127.0.0.1:19206") -> 通道
    private static final Map<String, Channel> addressChannels = new ConcurrentHashMap<>();
    // 连接前登记的本地端口 -> 机器人
    private static final Map<Integer, SysRobot> localPortRobots = new ConcurrentHashMap<>();
    // 通道 -> 重连配置
    private static final Map<Channel, ReConnectConfig> reConnectConfigs = new ConcurrentHashMap<>();

    /**
     * 绑定机器人与通道, 通道的角色由对端端口决定, 同端口的旧通道被替换。
     * 通道同时按其对端地址文本登记。运行信息通道首次绑定时, 机器人接入任务派发(TaskPublisher.bind)。
     */
    public static void link(SysRobot robot, Channel channel) {
        int port = ((InetSocketAddress) channel.remoteAddress()).getPort();
        // put returns the channel previously bound to this port, so linking a new connection on
        // the same remote port replaces the old one and forgets it without closing it.
        Channel old = robotChannels.computeIfAbsent(robot.getRobotNo(), k -> new ConcurrentHashMap<>()).put(port, channel);
        // Skipping forget when the same channel is linked again keeps its reconnect config, which
        // forget would remove and nothing here puts back.
        if (old != null && old != channel) {
            forget(old);
        }
        channelRobots.put(channel, robot);
        addressChannels.put(channel.remoteAddress().toString(), channel);
        log.info("机器人{}绑定通道{}", robot.getRobotName(), channel.remoteAddress());

        // bind is attempted only while isBound reports false, so relinking the run-info channel
        // after a reconnect does not bind again.
        if (contains(RUN_INFO_PORTS, port) && !TaskPublisher.isBound(robot.getRobotNo())) {
            // 绑定失败不影响通道本身, 下次绑定运行信息通道时再试
            try {
                TaskPublisher.bind(robot.getRobotNo());
            } catch (Exception e) {
                log.error("机器人{}接入任务派发失败", robot.getRobotName(), e);
            }
        }
    }

    /**
     * 解除机器人的全部通道绑定及其本地端口登记(含模拟机器人端口表), 并关闭这些通道。关闭引起的断线不会再重连。
     */
    public static void unLink(SysRobot robot) {
        Long robotNo = robot.getRobotNo();
        // Ports are dropped by value, because one robot can own several registered ports, one per
        // connection attempt.
        localPortRobots.values().removeIf(r -> robotNo.equals(r.getRobotNo()));
        NettyClient.getEmulateMap().values().removeIf(name -> name.equals(robot.getRobotName()));
        // Else the dropped robot's running-task entry is looked up again on every project message.
        TaskPublisher.SEER_RUNNING_RNO_TNO.remove(robotNo);
        TaskPublisher.SLAM_RUNNING_RNO_TNO.remove(robotNo);
        // By the time the channels are closed, their local ports are unregistered and forget has
        // removed them from channelRobots. So robotOf returns null for them, reConnect ignores the
        // drop, and any pending tryReConnect stops.
        Map<Integer, Channel> channels = robotChannels.remove(robotNo);
        if (channels != null) {
            channels.values().forEach(c -> {
                forget(c);
                c.close();
            });
        }
        log.info("机器人{}解除通道绑定", robot.getRobotName());
    }

    /**
     * 连接前登记本地端口, 此端口上建立的连接即属于该机器人
     */
    public static void linkLocalPortFuture(SysRobot robot, int localPort) {
        localPortRobots.put(localPort, robot);
    }

    /**
     * 通道绑定的机器人; 尚未绑定时按通道本地端口的登记查找; 都没有时为 null
     */
    public static SysRobot robotOf(Channel channel) {
        SysRobot robot = channelRobots.get(channel);
        // Falls back to the local-port registry, so a channel that is still connecting can be
        // matched before link is called.
        return robot != null ? robot : robotOf(channel, true);
    }

    /**
     * 按本地端口登记查找机器人
     * @param local true 取通道的本地端口(客户端), false 取对端端口(模拟服务端接受的连接, 对端端口即客户端登记的本地端口)
     */
    public static SysRobot robotOf(Channel channel, boolean local) {
        // Example: a client registers local port 40001; the emulating server sees that
        // connection's remote port as 40001 and looks it up with local=false.
        SocketAddress address = local ? channel.localAddress() : channel.remoteAddress();
        if (!(address instanceof InetSocketAddress)) {
            return null;
        }
        return localPortRobots.get(((InetSocketAddress) address).getPort());
    }

    public static Channel navChannelOf(SysRobot robot) {
        return channelOf(robot, NAV_PORTS);
    }

    public static Channel runInfoChannelOf(SysRobot robot) {
        return channelOf(robot, RUN_INFO_PORTS);
    }

    public static Channel projectChannelOf(SysRobot robot) {
        return channelOf(robot, PROJECT_PORTS);
    }

    /**
     * 已绑定机器人的通道中满足条件的通道
     */
    public static List<Channel> match(Predicate<Channel> filter) {
        return channelRobots.keySet().stream().filter(filter).collect(Collectors.toList());
    }

    /**
     * An address registry separate from link, for channels not tied to a robot; forget still
     * removes any linked channel from it by identity.
     */
    public static void addChannel(String address, Channel channel) {
        addressChannels.put(address, channel);
    }

    public static Channel getChannel(String address) {
        return addressChannels.get(address);
    }

    public static void removeChannel(String address) {
        addressChannels.remove(address);
    }

    /**
     * 配置通道断线后如何重连, 如 config -> config.setInitializer(NettyClientSlamInitializer::new)
     */
    public static void reConnectConfig(Channel channel, Consumer<ReConnectConfig> configurer) {
        // computeIfAbsent keeps one config per channel, so repeated calls for the same channel
        // edit the same config.
        configurer.accept(reConnectConfigs.computeIfAbsent(channel, k -> new ReConnectConfig()));
    }

    /**
     * 按通道的重连配置重新连接同一对端, 失败则每隔 RECONNECT_DELAY_SECONDS 秒重试, 直到成功或机器人被解除绑定。
     * 新连接使用新登记的本地端口, 成功后替换原通道的绑定, 再执行 onReconnected(新通道)。
     */
    public static void reConnect(Channel channel, Consumer<Channel> onReconnected) {
        SysRobot robot = robotOf(channel);
        ReConnectConfig config = reConnectConfigs.get(channel);
        // Needs reConnectConfig to have run for this channel and robotOf to find its robot;
        // otherwise the drop is final.
        if (robot == null || config == null || config.initializer == null) {
            log.warn("通道{}无重连配置, 不重连", channel.remoteAddress());
            return;
        }
        InetSocketAddress remote = (InetSocketAddress) channel.remoteAddress();
        // The first attempt also waits RECONNECT_DELAY_SECONDS, and it runs on the old channel's
        // event loop, which the new channel joins as well.
        channel.eventLoop().schedule(() -> tryReConnect(robot, channel, config, remote, onReconnected),
                RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    private static void tryReConnect(SysRobot robot, Channel old, ReConnectConfig config,
                                     InetSocketAddress remote, Consumer<Channel> onReconnected) {
        // The old channel leaves channelRobots through unLink, or through link replacing it on the
        // same port; either one ends this retry loop.
        if (!channelRobots.containsKey(old)) {
            log.info("机器人{}已解除绑定, 停止重连{}", robot.getRobotName(), remote);
            return;
        }
        // Each attempt takes a fresh local port and registers it with the emulator map and the
        // local-port registry before connecting, so the far side can match the connection by its
        // port.
        int localPort = NettyClient.getAvailablePort();
        NettyClient.getEmulateMap().put(localPort, robot.getRobotName());
        linkLocalPortFuture(robot, localPort);
        new Bootstrap()
                .group(old.eventLoop())
                .channel(NioSocketChannel.class)
                .localAddress(localPort)
                .handler(config.initializer.get())
                .connect(remote)
                .addListener((ChannelFutureListener) f -> {
                    if (f.isSuccess()) {
                        Channel channel = f.channel();
                        // The config is copied before link so the new channel can itself be
                        // reconnected; link then forgets the old channel, dropping its config and
                        // robot entry.
                        reConnectConfigs.put(channel, config);
                        link(robot, channel);
                        log.info("机器人{}重连{}成功", robot.getRobotName(), remote);
                        onReconnected.accept(channel);
                    } else {
                        log.warn("机器人{}重连{}失败, {}秒后重试", robot.getRobotName(), remote, RECONNECT_DELAY_SECONDS);
                        // Retries keep the old channel as their key, which stays in channelRobots
                        // until it is unlinked, so failures repeat every RECONNECT_DELAY_SECONDS
                        // without limit.
                        old.eventLoop().schedule(() -> tryReConnect(robot, old, config, remote, onReconnected),
                                RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
                    }
                });
    }

    private static Channel channelOf(SysRobot robot, int[] ports) {
        Map<Integer, Channel> channels = robotChannels.get(robot.getRobotNo());
        if (channels == null) {
            return null;
        }
        for (int port : ports) {
            Channel channel = channels.get(port);
            if (channel != null) {
                return channel;
            }
        }
        return null;
    }

    // 去掉通道的机器人绑定、地址登记与重连配置
    private static void forget(Channel channel) {
        channelRobots.remove(channel);
        reConnectConfigs.remove(channel);
        // Removed by identity across all values, since addChannel may have registered the same
        // channel under several address texts.
        addressChannels.values().removeIf(c -> c == channel);
    }

    private static boolean contains(int[] ports, int port) {
        for (int p : ports) {
            if (p == port) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重连配置: 新连接使用的通道初始化器
     */
    public static class ReConnectConfig {
        /**
         * The supplier is called once per reconnect attempt, so each new Bootstrap gets a fresh
         * handler.
         */
        private Supplier<? extends ChannelHandler> initializer;

        public ReConnectConfig setInitializer(Supplier<? extends ChannelHandler> initializer) {
            this.initializer = initializer;
            return this;
        }
    }
}
