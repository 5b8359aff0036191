/*
 * Tests for the client handlers: NettyClientHandler's status push and its exMsg extras,
 * NettyClientProjectHandler's message handling and tryRun, CustomEncoder's choice between text and
 * hex bytes, and the play reply of the emulated project server. Mocked mappers are injected by
 * reflection, and some tests set static singletons (nettyClientHandler, instance, the Spring
 * context behind BeanProvider, AuboConfig's task type). restore resets the task type, the context
 * and the SLAM running map after each test. The mocks are instance fields, so each test method
 * gets fresh ones, and runningByIp is the map that the mocked active handler returns as its
 * running tasks.
 */
package com.jalvadex.netty.client.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.netty.server.handler.ChannelProjectActiveHandler;
import com.jalvadex.system.domain.SysChargeStrategies;
import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysChargeStrategiesMapper;
import com.jalvadex.system.mapper.SysLiftMapper;
import com.jalvadex.system.mapper.SysRobotLogMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.mapper.SysTlogMapper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

class ProjectHandlerTest {

    private final SysRobotMapper robotMapper = mock(SysRobotMapper.class);
    private final SysTaskMapper taskMapper = mock(SysTaskMapper.class);
    private final SysRoutePlanMapper planMapper = mock(SysRoutePlanMapper.class);
    private final NettyClientActiveHandler activeHandler = mock(NettyClientActiveHandler.class);
    private final Map<String, SysTask> runningByIp = new HashMap<>();
    /**
     * Read once per test instance so that restore can put back the global task type that tests
     * change.
     */
    private final String doTaskType = AuboConfig.getDoTaskType();

    ProjectHandlerTest() {
        when(activeHandler.getSysTaskRunningMap()).thenReturn(runningByIp);
    }

    @AfterEach
    void restore() {
        // The setter is called on a new instance while the getter is static; restoring the value
        // relies on both using the same stored value.
        new AuboConfig().setDoTaskType(doTaskType);
        new BeanProvider().setApplicationContext(null);
        TaskPublisher.SLAM_RUNNING_RNO_TNO.clear();
    }

    private static SysRobot robot(long no, String ip, String name, long type) {
        SysRobot r = new SysRobot();
        r.setRobotNo(no);
        r.setRobotIp(ip);
        r.setRobotName(name);
        r.setRobotType(type);
        // Every test robot has docking station A.
        r.setDockingStation("A");
        return r;
    }

    /**
     * Only route plan 1 is stubbed; tests change its plan type.
     */
    private void plan(String type) {
        SysRoutePlan plan = new SysRoutePlan();
        plan.setPlanType(type);
        when(planMapper.selectSysRoutePlanByRouteNo(1L)).thenReturn(plan);
    }

    private static ChannelHandlerContext ctx(InetSocketAddress remote, int localPort) {
        // Deep stubs make ctx.channel() return a mock whose address methods can be stubbed in
        // turn.
        ChannelHandlerContext ctx = mock(ChannelHandlerContext.class, RETURNS_DEEP_STUBS);
        when(ctx.channel().remoteAddress()).thenReturn(remote);
        when(ctx.channel().localAddress()).thenReturn(new InetSocketAddress("127.0.0.1", localPort));
        return ctx;
    }

    // ---- NettyClientHandler: status push and its extra fields

    private NettyClientHandler statusHandler() {
        // Wires the handler both as the static nettyClientHandler and, through a mocked Spring
        // context behind BeanProvider, as the source of the robot and task mappers, so lookups by
        // either route get the same mocks.
        NettyClientHandler h = new NettyClientHandler();
        ReflectionTestUtils.setField(h, "sysRobotMapper", robotMapper);
        ReflectionTestUtils.setField(h, "sysTaskMapper", taskMapper);
        ReflectionTestUtils.setField(h, "sysRoutePlanMapper", planMapper);
        ReflectionTestUtils.setField(h, "sysRobotLogMapper", mock(SysRobotLogMapper.class));
        ReflectionTestUtils.setField(h, "sysChargeMapper", mock(SysChargeMapper.class));
        ReflectionTestUtils.setField(h, "nettyClientActiveHandler", activeHandler);
        NettyClientHandler.nettyClientHandler = h;
        ApplicationContext spring = mock(ApplicationContext.class);
        when(spring.getBean(SysRobotMapper.class)).thenReturn(robotMapper);
        when(spring.getBean(SysTaskMapper.class)).thenReturn(taskMapper);
        new BeanProvider().setApplicationContext(spring);
        return h;
    }

    @Test
    void combinedModeFindsTheRunningTaskByRobotIp() {
        statusHandler();
        new AuboConfig().setDoTaskType("seer_combine");
        // SLAM robot 22 running task 122, plan type 2: its task is not in the by-IP map
        when(robotMapper.entityOf(any())).thenReturn(robot(22L, "127.0.0.22", "R22", 2L));
        SysTask task = new SysTask();
        task.setTaskStatus(2L);
        when(taskMapper.entityOfNo(122L)).thenReturn(task);
        TaskPublisher.SLAM_RUNNING_RNO_TNO.put(22L, 122L);
        plan("2");
        // exMsg is static. With plan type 2, robotPath is "0", taskNo comes from the SLAM running
        // map rather than the by-IP map, and chargeState is serialized as a JSON object.
        JSONObject ex = assertDoesNotThrow(() -> NettyClientHandler.exMsg("127.0.0.22"));
        assertEquals("0", ex.get("robotPath"));
        assertEquals("122", ex.get("taskNo"));
        assertTrue(ex.get("chargeState").toString().startsWith("{"));

        // a SEER robot whose running task is recorded under its IP, plan type 3
        when(robotMapper.entityOf(any())).thenReturn(robot(23L, "127.0.0.23", "R23", 1L));
        runningByIp.put("127.0.0.23", task);
        // robotPathMap is static; the finally block removes R23's entry.
        NettyClientHandler.robotPathMap.put("R23", "A,B");
        plan("3");
        try {
            // With plan type 3, robotPath is taken from robotPathMap for the robot's name.
            assertEquals("A,B", NettyClientHandler.exMsg("127.0.0.23").get("robotPath"));
        } finally {
            NettyClientHandler.robotPathMap.remove("R23");
        }
    }

    @Test
    void statusWithoutSomeFieldsIsStillJson() throws Exception {
        NettyClientHandler h = statusHandler();
        new AuboConfig().setDoTaskType("seer_separate");
        when(robotMapper.getSysRobotName("127.0.0.60")).thenReturn("R60");
        when(robotMapper.entityOf(any())).thenReturn(robot(60L, "127.0.0.60", "R60", 1L));
        ChannelHandlerContext ctx = ctx(new InetSocketAddress("127.0.0.60", 19301), 40060);
        ChannelPipeline pipeline = mock(ChannelPipeline.class);
        // The pipeline has a RunInfoHandler, and the status must then be forwarded through
        // ctx.fireChannelRead as a RunInfo.
        doReturn(mock(RunInfoHandler.class)).when(pipeline).get(RunInfoHandler.class);
        when(ctx.pipeline()).thenReturn(pipeline);
        try {
            // The status lacks fields such as brake. The stored robot-map entry must still parse
            // as JSON, keep x = 1.5 and have no brake key.
            h.channelRead0(ctx, "{\"x\":1.5,\"y\":2.5,\"angle\":0.1,\"current_station\":\"A\",\"battery_level\":0.9,\"task_status\":4}");
            JSONObject status = JSON.parseObject(NettyClient.getRobotMap().get("R60"));
            assertEquals(1.5, status.getDoubleValue("x"));
            assertNull(status.get("brake"));
            verify(ctx).fireChannelRead(any(RunInfo.class));
        } finally {
            NettyClient.getRobotMap().remove("R60");
        }
    }

    // ---- NettyClientProjectHandler

    private final SysChargeStrategiesMapper strategiesMapper = mock(SysChargeStrategiesMapper.class);
    private final SysLiftMapper liftMapper = mock(SysLiftMapper.class);

    /**
     * Wires one instance with mocks and sets it as the static instance, then returns a second,
     * bare one. The tests therefore depend on the handler reaching its mappers through instance.
     */
    private NettyClientProjectHandler projectHandler() {
        NettyClientProjectHandler spring = new NettyClientProjectHandler();
        ReflectionTestUtils.setField(spring, "sysRobotMapper", robotMapper);
        ReflectionTestUtils.setField(spring, "sysTaskMapper", taskMapper);
        ReflectionTestUtils.setField(spring, "sysRoutePlanMapper", planMapper);
        ReflectionTestUtils.setField(spring, "sysLiftMapper", liftMapper);
        ReflectionTestUtils.setField(spring, "sysTlogMapper", mock(SysTlogMapper.class));
        ReflectionTestUtils.setField(spring, "sysChargeStrategiesMapper", strategiesMapper);
        ReflectionTestUtils.setField(spring, "nettyClientActiveHandler", activeHandler);
        NettyClientProjectHandler.instance = spring;
        new AuboConfig().setDoTaskType("seer_combine");
        return new NettyClientProjectHandler();
    }

    @Test
    void aHostWithoutRobotDoesNotBreakLaterMessages() throws Exception {
        NettyClientProjectHandler h = projectHandler();
        SysRobot known = robot(61L, "127.0.0.61", "R61", 1L);
        // The first lookup returns null, a host with no robot, and the second returns the known
        // robot; the second message must not throw after the first.
        when(robotMapper.getSysRobotInfo(any())).thenReturn(null, known);
        ChannelHandlerContext ctx = ctx(InetSocketAddress.createUnresolved("127.0.0.61", 5061), 40061);
        h.channelRead0(ctx, "hello");
        assertDoesNotThrow(() -> h.channelRead0(ctx, "hello"));
    }

    @Test
    void scriptExitChecksChargeOnlyForATaskOfThisHost() throws Exception {
        NettyClientProjectHandler h = projectHandler();
        ChannelHandlerContext ctx = ctx(InetSocketAddress.createUnresolved("127.0.0.78", 1206), 40078);
        // no running task for this host: nothing to complete
        assertDoesNotThrow(() -> h.channelRead0(ctx, "Script exits normally"));

        // a task of this host is completed (route 2) and the charge check runs once
        when(robotMapper.getSysRobotInfo(any())).thenReturn(robot(78L, "127.0.0.78", "R78", 1L));
        when(liftMapper.selectSysLiftByLiftId(1L)).thenReturn(new SysLift());
        plan("2");
        SysTask task = new SysTask();
        task.setTaskNo(78L);
        task.setTaskStatus(13L);
        task.setTaskMsg("{\"start\":{\"station\":\"A\"},\"destination\":{\"station\":\"B\"}}");
        runningByIp.put("127.0.0.78", task);
        // No incomplete tasks are waiting.
        when(taskMapper.selectIncompleteSysTaskByPriority()).thenReturn(new ArrayList<>());
        SysChargeStrategies strategy = new SysChargeStrategies();
        // Charge chance "2" with a battery of 0.9 at station B is the charge input for the robot.
        strategy.setChargeChance("2");
        when(strategiesMapper.getSysChargeStrategiesInfo(any())).thenReturn(strategy);
        NettyClient.getRobotMap().put("R78", "{\"station\":\"B\",\"battery\":0.9}");
        try {
            h.channelRead0(ctx, "Script exits normally");
            // The running task moves from status 13 to 3 after the script-exit message.
            assertEquals(3L, task.getTaskStatus());
            runningByIp.clear();
            // the next script exit of this host has no task: the finished one is not checked again
            h.channelRead0(ctx, "Script exits normally");
            // Exactly one idle update across both exits: only the first exit had a task of this
            // host.
            verify(robotMapper, times(1)).updateSysRobotIdle(any());
        } finally {
            NettyClient.getRobotMap().remove("R78");
        }
    }

    @Test
    void tryRunReturnsWhenNoPathIsPlanned() throws Exception {
        // Integer.MAX_VALUE fills every cost cell, the diagonal included, so no pair of points is
        // linked.
        int x = Integer.MAX_VALUE;
        Map<String, Integer> names = new HashMap<>();
        names.put("A", 0);
        names.put("B", 1);
        Map<Integer, String> indexes = new HashMap<>();
        indexes.put(0, "A");
        indexes.put(1, "B");
        // The four static fields are saved first and restored in finally, so later tests see the
        // graph they had before.
        Object oldNames = ReflectionTestUtils.getField(DStarAdapter.class, "nameToIndexMap");
        Object oldIndexes = ReflectionTestUtils.getField(DStarAdapter.class, "indexToNameMap");
        Object oldCosts = ReflectionTestUtils.getField(DStarAdapter.class, "costs");
        Object oldPoints = ReflectionTestUtils.getField(DStarAdapter.class, "points");
        ReflectionTestUtils.setField(DStarAdapter.class, "points",
                Arrays.asList(Position.builder().posName("A").build(), Position.builder().posName("B").build()));
        ReflectionTestUtils.setField(DStarAdapter.class, "nameToIndexMap", names);
        ReflectionTestUtils.setField(DStarAdapter.class, "indexToNameMap", indexes);
        ReflectionTestUtils.setField(DStarAdapter.class, "costs", new int[][]{{x, x}, {x, x}});
        SysRobot r = robot(82L, "127.0.0.82", "R82", 1L);
        try {
            // the start station is not a D* point
            assertDoesNotThrow(() -> new NettyClientProjectHandler().tryRun(r, "B", "Z"));
            // A and B are points, but no path leads from A to B
            assertDoesNotThrow(() -> new NettyClientProjectHandler().tryRun(r, "B", "A"));
            // Neither call stored a path for R82.
            assertFalse(NettyClientHandler.robotPathMap.containsKey("R82"));
        } finally {
            ReflectionTestUtils.setField(DStarAdapter.class, "nameToIndexMap", oldNames);
            ReflectionTestUtils.setField(DStarAdapter.class, "indexToNameMap", oldIndexes);
            ReflectionTestUtils.setField(DStarAdapter.class, "costs", oldCosts);
            ReflectionTestUtils.setField(DStarAdapter.class, "points", oldPoints);
        }
    }

    // ---- CustomEncoder

    @Test
    void jsonContainingFiveAIsWrittenOnceAsText() {
        EmbeddedChannel channel = new EmbeddedChannel(new CustomEncoder());
        // The task id contains 5A, the same characters as the hex byte 0x5A in the second message;
        // the JSON must come out once, as its exact UTF-8 text.
        String json = "{\"task_id\":\"5A1\"}";
        assertTrue(channel.writeOutbound(json));
        ByteBuf out = channel.readOutbound();
        assertEquals(json, out.toString(CharsetUtil.UTF_8));
        out.release();
        // a hex frame is still sent as bytes
        assertTrue(channel.writeOutbound("5A 01"));
        out = channel.readOutbound();
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        out.release();
        // "5A 01" is written as the two raw bytes 0x5A and 0x01.
        assertArrayEquals(new byte[]{0x5A, 0x01}, bytes);
    }

    // ---- ChannelProjectActiveHandler (emulated project server)

    @Test
    void playAnswersOverEightSecondsWithoutHoldingTheLoop() {
        EmbeddedChannel channel = new EmbeddedChannel(new StringDecoder(), new StringEncoder(), new ChannelProjectActiveHandler()) {
            @Override
            protected SocketAddress remoteAddress0() {
                return InetSocketAddress.createUnresolved("127.0.0.47", 5047);
            }
        };
        long start = System.nanoTime();
        channel.writeInbound(channel.alloc().buffer().writeBytes("play".getBytes(CharsetUtil.UTF_8)));
        // writeInbound must return in under 2 seconds, so the 8-second reply sequence has to be
        // scheduled rather than slept through.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
        List<String> sent = new ArrayList<>();
        // Runs the tasks due now, moves the embedded clock 8 seconds forward, then runs the rest.
        channel.runScheduledPendingTasks();
        channel.advanceTimeBy(8, TimeUnit.SECONDS);
        channel.runScheduledPendingTasks();
        for (Object o; (o = channel.readOutbound()) != null; ) {
            sent.add(((ByteBuf) o).toString(CharsetUtil.UTF_8));
            ((ByteBuf) o).release();
        }
        String t = "\"Program running: true\"";
        // Three "Program running: true" replies, then one false reply, each written as a quoted
        // string.
        assertEquals(Arrays.asList(t, t, t, "\"Program running: false\""), sent);
        // Auto-read is still on after the sequence.
        assertTrue(channel.config().isAutoRead());
        // Releases any buffers left in the channel's queues.
        channel.finishAndReleaseAll();
    }
}
