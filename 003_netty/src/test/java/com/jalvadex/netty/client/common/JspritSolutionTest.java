/*
 * Tests jsprit-based dispatch and robot link handling on a straight SLAM map of 14 stations. The
 * map is written to a temp directory before all tests, and RouteUtils' static instance and mappers
 * are set by reflection and cleared after all of them. The dispatch tests pair robots at docking
 * stations with tasks given as start and destination JSON, and check which robot gets each task.
 * The other tests drive NettyClientActiveHandler and NettyClient through embedded or mocked
 * channels to check reconnecting, timer cancelling and offline robots. Each test that creates a
 * handler or client shuts down its executor group at the end.
 */
package com.jalvadex.netty.client.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.handler.NettyClientActiveHandler;
import com.jalvadex.netty.client.handler.NettyClientActiveHandlerTest;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysEmulateMapper;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.DefaultChannelPromise;
import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.ImmediateEventExecutor;
import io.netty.util.concurrent.ScheduledFuture;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;

/** jsprit dispatch on a SLAM line map ST1 - ST2 - ... - ST14, 2 m apart, read by RouteUtils. */
class JspritSolutionTest {

    /**
     * Stations ST1 to ST14 sit at x = 2, 4, ..., 28 on y = 0.
     */
    private static final int STATIONS = 14;

    @BeforeAll
    static void lineMap() throws Exception {
        // The map goes into an upload folder under a temp profile as line.json, the name the
        // SysLoadmap record below gives.
        Path profile = Files.createTempDirectory("jsprit");
        Files.createDirectories(profile.resolve("upload"));
        StringBuilder points = new StringBuilder();
        StringBuilder paths = new StringBuilder();
        // Station i is written at x = 2i with id st plus i. From i = 2 on, a straight path joins
        // station i - 1 to station i; for i = 3 it runs from x = 4 to x = 6. This gives one chain
        // of 13 segments, each 2 long.
        for (int i = 1; i <= STATIONS; i++) {
            points.append(i > 1 ? "," : "").append("{\"station_type\":0,\"station_index\":").append(i)
                    .append(",\"station_pos\":{\"x\":").append(2 * i).append(",\"y\":0},\"station_dir\":0,\"id\":\"st").append(i).append("\"}");
            if (i > 1) {
                paths.append(i > 2 ? "," : "").append("{\"start_point\":{\"x\":").append(2 * i - 2).append(",\"y\":0},\"end_point\":{\"x\":")
                        .append(2 * i).append(",\"y\":0},\"station_type1\":0,\"station_index1\":").append(i - 1)
                        .append(",\"station_type2\":0,\"station_index2\":").append(i).append(",\"direction\":0,\"use_direction\":false,\"path_type\":\"straight\",\"max_speed\":1.0}");
            }
        }
        Files.write(profile.resolve("upload/line.json"), ("{\"advanced_point_vector\":[" + points
                + "],\"straight_path_vector\":[" + paths + "]}").getBytes());

        // RouteUtils is built with a null argument and pointed at the temp profile; the loadmap
        // mapper lists one map of type 2 named line, and route plan 1 is stubbed.
        RouteUtils routeUtils = new RouteUtils(null);
        routeUtils.setMapPath(profile.toString());
        SysLoadmap map = new SysLoadmap();
        map.setMapType(2);
        map.setMapName("line");
        SysLoadmapMapper loadmapMapper = mock(SysLoadmapMapper.class);
        when(loadmapMapper.selectSysLoadmapList(any())).thenReturn(Collections.singletonList(map));
        SysRoutePlan plan = new SysRoutePlan();
        plan.setRouteDisable("");
        SysRoutePlanMapper routePlanMapper = mock(SysRoutePlanMapper.class);
        when(routePlanMapper.selectSysRoutePlanByRouteNo(1L)).thenReturn(plan);
        // Set by reflection because there is no Spring context to inject them; noMap clears all
        // three after the last test.
        setStatic(RouteUtils.class, "routeUtils", routeUtils);
        setStatic(RouteUtils.class, "sysLoadmapMapper", loadmapMapper);
        setStatic(RouteUtils.class, "sysRoutePlanMapper", routePlanMapper);
    }

    @AfterAll
    static void noMap() throws Exception {
        setStatic(RouteUtils.class, "routeUtils", null);
        setStatic(RouteUtils.class, "sysLoadmapMapper", null);
        setStatic(RouteUtils.class, "sysRoutePlanMapper", null);
    }

    /**
     * Writes a static field by reflection, passing null as the instance.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A robot parked at the given docking station and named R plus that station; all robots share
     * 127.0.0.1.
     */
    private static SysRobot robot(String dockingStation) {
        SysRobot robot = new SysRobot();
        robot.setDockingStation(dockingStation);
        robot.setRobotIp("127.0.0.1");
        robot.setRobotName("R" + dockingStation);
        return robot;
    }

    /**
     * A task whose message names the start and destination stations and whose publisher location
     * is the start.
     */
    private static SysTask task(String start, String destination) {
        SysTask task = new SysTask();
        task.setTaskMsg("{\"start\":{\"station\":\"" + start + "\"},\"destination\":{\"station\":\"" + destination + "\"}}");
        task.setPublisherLocation(start);
        return task;
    }

    /** With ten or more shipments each route still names its task's own start and destination. */
    @Test
    void tenOrMoreShipmentsKeepTheirStationNames() {
        // Eleven identical shipments ST12 -> ST14, with vehicles at ST1 to ST11.
        String[] starts = new String[11];
        String[] destinations = new String[11];
        String[] vehicles = new String[11];
        for (int i = 0; i < 11; i++) {
            starts[i] = "ST12";
            destinations[i] = "ST14";
            vehicles[i] = "ST" + (i + 1);
        }
        String[] routes = JspritSolution.getVRPSolutionShipment(starts, destinations, vehicles);
        // Three entries per shipment: 11 x 3 = 33.
        assertEquals(33, routes.length);
        // Entries r + 1 and r + 2 of each triple must be the task's start and destination; entry r
        // is not checked.
        for (int r = 0; r < routes.length; r += 3) {
            assertEquals(Arrays.asList("ST12", "ST14"), Arrays.asList(routes[r + 1], routes[r + 2]), Arrays.toString(routes));
        }
    }

    /** Each task goes to the robot of the route that carries it, separate and combined alike. */
    @Test
    void ordersGoToTheRobotsOfTheirRoutes() throws Exception {
        NettyClientActiveHandler handler = new NettyClientActiveHandler();
        // near2 docks at ST1, 2 from ST2, and near9 at ST10, 2 from ST9. Crossing them would cost
        // 16 each way, so the cheap pairing is near2 with from2 and near9 with from9.
        SysRobot near2 = robot("ST1");
        SysRobot near9 = robot("ST10");
        SysTask from9 = task("ST9", "ST3");
        SysTask from2 = task("ST2", "ST8");
        Map<SysRobot, SysTask> separate = handler.runJspritOrderSeparate(Arrays.asList(near2, near9), Arrays.asList(from9, from2));
        assertEquals(from2, separate.get(near2));
        assertEquals(from9, separate.get(near9));

        // sysTaskMap is emptied between runs so each run starts from the same handler state.
        handler.sysTaskMap.clear();
        Map<SysRobot, SysTask> combined = handler.runJspritOrderCombine(Arrays.asList(near2, near9), Arrays.asList(from9, from2));
        assertEquals(from2, combined.get(near2));
        assertEquals(from9, combined.get(near9));

        // two equal orders go to two robots, one each
        handler.sysTaskMap.clear();
        SysTask first = task("ST5", "ST7");
        SysTask second = task("ST5", "ST7");
        // Both robots must be assigned, and the assigned values must form two distinct set
        // entries, for the handler, the SLAM handler's static variant and
        // NettyClientActiveHandlerTest's own variant.
        Map<SysRobot, SysTask> equal = handler.runJspritOrderSeparate(Arrays.asList(near2, near9), Arrays.asList(first, second));
        assertEquals(2, equal.size());
        assertEquals(2, new HashSet<>(equal.values()).size());
        Map<SysRobot, SysTask> slamEqual = SlamNettyClientActiveHandler.runJspritOrderSeparate(Arrays.asList(near2, near9), Arrays.asList(first, second));
        assertEquals(2, new HashSet<>(slamEqual.values()).size());
        Map<SysRobot, SysTask> separateEqual = new NettyClientActiveHandlerTest().runJspritOrderSeparate(Arrays.asList(near2, near9), Arrays.asList(first, second));
        assertEquals(2, new HashSet<>(separateEqual.values()).size());
        ((EventLoopGroup) field(handler, "eventExecutors")).shutdownGracefully();
    }

    /** A robot standing off the graph is not sent anywhere, and nothing throws. */
    @Test
    void tryRunFromAStationOffTheGraphDoesNothing() {
        // XX1 is not a station on the line map.
        assertDoesNotThrow(() -> NettyClientActiveHandler.tryRun(robot("ST1"), "ST5", "XX1"));
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Binds an ephemeral port and closes it again, returning a port that is very likely free, so
     * connecting to it is refused until the test listens there.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static EmbeddedChannel channelFrom(int remotePort, NettyClientActiveHandler handler) {
        return new EmbeddedChannel(handler) {
            @Override
            protected SocketAddress remoteAddress0() {
                return new InetSocketAddress("127.0.0.1", remotePort);
            }
        };
    }

    /**
     * A dropped link marks the robot offline and dials again; a refused first connect returns at
     * once instead of holding its event loop for the 10 s before the retry, and the retry that
     * reaches the robot leaves every loop free.
     */
    @Test
    void droppedAndRefusedLinksAreRetriedWithoutBlocking() throws Exception {
        NettyClientActiveHandler handler = new NettyClientActiveHandler();
        SysRobotMapper robotMapper = mock(SysRobotMapper.class);
        setField(handler, "sysRobotMapper", robotMapper);
        // The static handler reference points at this handler for the test and is cleared in
        // finally.
        NettyClientActiveHandler.nettyClientActiveHandler = handler;
        String doTaskType = AuboConfig.getDoTaskType();
        // Sets seer_combine for this test; the saved task type is restored in finally.
        new AuboConfig().setDoTaskType("seer_combine");
        try {
            EmbeddedChannel channel = channelFrom(closedPort(), handler);
            // Closing the embedded channel fires channelInactive on the handler, which must write
            // the robot back with status 0.
            channel.close();
            ArgumentCaptor<SysRobot> offline = ArgumentCaptor.forClass(SysRobot.class);
            verify(robotMapper).updateSysRobot(offline.capture());
            assertEquals(Integer.valueOf(0), offline.getValue().getRobotStatus());

            int port = closedPort();
            // Connecting to a port with no listener must come back within 5 s, well under the 10 s
            // wait before the retry.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> handler.connect("127.0.0.1", port));
            // Opening the port lets the retry reach it; within 15 s the robot must be written with
            // status 1.
            try (ServerSocket robot = new ServerSocket(port)) {
                verify(robotMapper, timeout(15000)).updateSysRobot(argThat(r -> Integer.valueOf(1).equals(r.getRobotStatus())));
                // Each loop in the handler's group must run an empty task within 2 s, showing that
                // none is held up waiting on the new link.
                for (EventExecutor loop : (EventLoopGroup) field(handler, "eventExecutors")) {
                    assertTrue(loop.submit(() -> { }).await(2, TimeUnit.SECONDS), "a loop waits on the new link");
                }
            }
        } finally {
            new AuboConfig().setDoTaskType(doTaskType);
            NettyClientActiveHandler.nettyClientActiveHandler = null;
            ((EventLoopGroup) field(handler, "eventExecutors")).shutdownGracefully();
        }
    }

    /** The charge and delete timers of a project link stop when that link closes. */
    @Test
    void timersOfAClosedLinkStop() throws Exception {
        NettyClientActiveHandler handler = new NettyClientActiveHandler();
        SysRobotMapper robotMapper = mock(SysRobotMapper.class);
        // getSysRobotInfo answers any query with an empty robot, so channelActive finds a record.
        when(robotMapper.getSysRobotInfo(any())).thenReturn(new SysRobot());
        setField(handler, "sysRobotMapper", robotMapper);
        NettyClientActiveHandler.nettyClientActiveHandler = handler;
        EventLoop loop = mock(EventLoop.class);
        ScheduledFuture<?> timer = mock(ScheduledFuture.class);
        // The same timer comes back for any fixed-rate schedule, so cancels of both timers are
        // counted on one mock.
        doReturn(timer).when(loop).scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any());
        Channel channel = mock(Channel.class);
        // A real promise on ImmediateEventExecutor, so setSuccess runs the close listeners at once
        // on the test thread.
        DefaultChannelPromise closed = new DefaultChannelPromise(channel, ImmediateEventExecutor.INSTANCE);
        when(channel.remoteAddress()).thenReturn(new InetSocketAddress("127.0.0.1", 1206));
        when(channel.eventLoop()).thenReturn(loop);
        when(channel.closeFuture()).thenReturn(closed);
        ChannelHandlerContext ctx = mock(ChannelHandlerContext.class);
        when(ctx.channel()).thenReturn(channel);
        try {
            handler.channelActive(ctx);
            // channelActive must schedule exactly two fixed-rate timers on the channel's loop.
            verify(loop, times(2)).scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any());
            closed.setSuccess();
            // Completing the close future must cancel both timers with mayInterruptIfRunning
            // false.
            verify(timer, times(2)).cancel(false);
        } finally {
            NettyClientActiveHandler.nettyClientActiveHandler = null;
            ((EventLoopGroup) field(handler, "eventExecutors")).shutdownGracefully();
        }
    }

    /** A SLAM robot that does not answer leaves runArcs normally, so the next robot is still linked. */
    @Test
    void anOfflineSlamRobotDoesNotEndTheLinking() throws Exception {
        // BeanProvider gets a mock context that returns the emulate mapper, and NettyClient is
        // built on mock mappers.
        SysEmulateMapper emulateMapper = mock(SysEmulateMapper.class);
        ApplicationContext context = mock(ApplicationContext.class);
        when(context.getBean(SysEmulateMapper.class)).thenReturn(emulateMapper);
        new BeanProvider().setApplicationContext(context);
        NettyClient client = new NettyClient(mock(SysRobotMapper.class), emulateMapper);
        // runArcs is private, so it is looked up and made accessible by reflection.
        Method runArcs = NettyClient.class.getDeclaredMethod("runArcs", SysRobot.class);
        runArcs.setAccessible(true);
        SysRobot offline = robot("ST1");
        // A loopback address on which the test opens no listener.
        offline.setRobotIp("127.0.0.77");
        try {
            assertDoesNotThrow(() -> runArcs.invoke(client, offline));
        } finally {
            // Clears BeanProvider's context and shuts down the client's executors even if runArcs
            // threw.
            new BeanProvider().setApplicationContext(null);
            client.getEventExecutors().shutdownGracefully();
        }
    }
}
