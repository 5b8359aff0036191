/*
 * Tests the handler's polling after channel activation, its task messages, its fault handling and
 * its path attempts, using Mockito mappers and a mocked channel and event loop. Each test gets a
 * fresh handler, wired in wire(). activate() fires channelActive and captures the Runnable passed
 * to scheduleAtFixedRate, so a test can run polling ticks by hand. Robot status reaches the
 * handler as JSON strings in NettyClient's static robot map, and forget() clears that map after
 * each test.
 */
package com.jalvadex.netty.client.handler;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.NavigationUtils;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysLiftMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.DefaultChannelPromise;
import io.netty.channel.EventLoop;
import io.netty.util.concurrent.ImmediateEventExecutor;
import io.netty.util.concurrent.ScheduledFuture;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The seer_separate active handler, driven with mocked mappers and a mocked channel; nothing
 * listens or connects.
 */
class SeparateHandlerTest {

    /**
     * Serves as both the robot row's IP and the host of the channel's remote address, so the two
     * agree.
     */
    private static final String HOST = "127.0.0.7";

    private final SysRobotMapper robots = mock(SysRobotMapper.class);
    private final SysTaskMapper tasks = mock(SysTaskMapper.class);
    private final NettyClientActiveHandlerTest handler = new NettyClientActiveHandlerTest();
    private final ChannelHandlerContext ctx = mock(ChannelHandlerContext.class);
    private final Channel channel = mock(Channel.class);
    private final EventLoop loop = mock(EventLoop.class);
    private final ScheduledFuture<?> poll = mock(ScheduledFuture.class);
    /**
     * Runs its listeners on ImmediateEventExecutor, so setSuccess() calls the close listeners
     * synchronously and a verify right after it sees their effect.
     */
    private final ChannelPromise closed = new DefaultChannelPromise(channel, ImmediateEventExecutor.INSTANCE);
    private final SysRobot robot = new SysRobot();

    @BeforeEach
    void wire() {
        // No Spring context runs, so the three mapper fields are set by reflection under their
        // field names before init() is called.
        ReflectionTestUtils.setField(handler, "sysRobotMapper", robots);
        ReflectionTestUtils.setField(handler, "sysTaskMapper", tasks);
        ReflectionTestUtils.setField(handler, "sysLiftMapper", mock(SysLiftMapper.class));
        handler.init();
        robot.setRobotName("SEP1");
        robot.setRobotIp(HOST);
        robot.setRobotEnable(1);
        // A lookup with any argument returns the same enabled robot SEP1.
        when(robots.getSysRobotInfo(any())).thenReturn(robot);
        when(ctx.channel()).thenReturn(channel);
        when(channel.eventLoop()).thenReturn(loop);
        when(channel.closeFuture()).thenReturn(closed);
        // The doReturn form is needed because the stub returns a wildcard ScheduledFuture<?>,
        // which thenReturn would reject at compile time. Every fixed-rate schedule gets the same
        // poll mock.
        doReturn(poll).when(loop).scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any());
    }

    @AfterEach
    void forget() {
        // The map is static and outlives the handler, so status put in one test would otherwise
        // leak into the next.
        NettyClient.getRobotMap().clear();
    }

    /**
     * Only the port differs between callers. verify with the default times(1) also asserts that
     * exactly one fixed-rate task was scheduled.
     */
    private Runnable activate(int port) throws Exception {
        when(channel.remoteAddress()).thenReturn(new InetSocketAddress(HOST, port));
        handler.channelActive(ctx);
        ArgumentCaptor<Runnable> task = ArgumentCaptor.forClass(Runnable.class);
        verify(loop).scheduleAtFixedRate(task.capture(), anyLong(), anyLong(), any());
        return task.getValue();
    }

    private static SysTask task(String msg, long status) {
        SysTask t = new SysTask();
        t.setTaskMsg(msg);
        t.setTaskStatus(status);
        t.setRobotName("SEP1");
        return t;
    }

    @Test
    void pollingStopsWhenTheChannelCloses() throws Exception {
        when(channel.remoteAddress()).thenReturn(new InetSocketAddress(HOST, 19206));
        handler.channelActive(ctx);
        verify(poll, never()).cancel(false);
        // Completing the close future triggers the cancellation. Every schedule returned poll, so
        // the two expected cancels are counted across all futures scheduled on activation.
        closed.setSuccess();
        verify(poll, times(2)).cancel(false);
    }

    @Test
    void projectPollingLoadsTheDestinationProjectAndSurvivesMissingData() throws Exception {
        Runnable tick = activate(1206);
        SysTask t = task("{\"start\":{\"station\":\"ST1\",\"project\":\"startP\"},"
                + "\"destination\":{\"station\":\"ST2\",\"project\":\"destP\"}}", 12L);
        // Keyed by robot name here, unlike the HOST key used in the other polling test.
        handler.getSysTaskRunningMap().put("SEP1", t);
        // no status pushed yet, then no robot row
        assertDoesNotThrow(tick::run);
        when(robots.getSysRobotInfo(any())).thenReturn(null);
        assertDoesNotThrow(tick::run);
        when(robots.getSysRobotInfo(any())).thenReturn(robot);

        // Reporting the destination station ST2 is what moves the task on: the tick sends
        // loadProject for destP and raises the status from 12 to 13.
        NettyClient.getRobotMap().put("SEP1", "{\"station\":\"ST2\"}");
        tick.run();
        verify(ctx).writeAndFlush(ProjectUtils.loadProject("destP"));
        assertEquals(13L, t.getTaskStatus());
    }

    @Test
    void arcsPollingSurvivesAStationNotYetPushed() throws Exception {
        Runnable tick = activate(29999);
        // No robot map entry exists for SEP1, so this tick runs before any station has been
        // pushed.
        handler.getSysTaskRunningMap().put(HOST, task("{\"station\":\"ST1\",\"project\":\"p\"}", 2L));
        assertDoesNotThrow(tick::run);
    }

    @Test
    void sendTaskMessageFindsTheTaskOfItsHost() {
        // A task stored under another host must not be picked up for HOST, so nothing is written.
        handler.getSysTaskRunningMap().put("127.0.0.8", task("{\"station\":\"ST3\",\"project\":\"q\"}", 2L));
        assertDoesNotThrow(() -> handler.sendTaskMessage(HOST, ctx, 1));
        verify(ctx, never()).writeAndFlush(any());

        handler.getSysTaskRunningMap().put(HOST, task("{\"station\":\"ST1\",\"project\":\"p\"}", 2L));
        handler.sendTaskMessage(HOST, ctx, 1);
        verify(ctx).writeAndFlush(NavigationUtils.navigationToLocation("ST1"));
    }

    @Test
    void faultDisablesTheFaultedRobot() {
        SysRobot faulted = new SysRobot();
        faulted.setRobotName("SEP2");
        faulted.setRobotIp("127.0.0.9");
        faulted.setRobotEnable(1);
        SysTask t = task("{}", 2L);
        t.setRobotName("SEP2");
        when(tasks.selectExecutionSysTaskByPriority()).thenReturn(Collections.singletonList(t));
        when(robots.getSysRobotInfoByRobotName(any())).thenReturn(faulted);
        // The emergency flag is the string true. The expected result is that the robot row is
        // saved with enable 0 and the task from the priority list is set to status 1.
        NettyClient.getRobotMap().put("SEP2",
                "{\"emergency\":\"true\",\"motorInfo\":\"\",\"softEmc\":\"false\",\"brake\":\"false\"}");

        handler.faultHandle("SEP2");

        ArgumentCaptor<SysRobot> saved = ArgumentCaptor.forClass(SysRobot.class);
        verify(robots).updateSysRobot(saved.capture());
        assertEquals("SEP2", saved.getValue().getRobotName());
        assertEquals(0, saved.getValue().getRobotEnable());
        assertEquals(1L, t.getTaskStatus());
    }

    @Test
    void tryRunStaysPutWithoutAPlannedPath() {
        int x = Integer.MAX_VALUE;
        Map<String, Integer> index = new HashMap<>();
        index.put("A", 0);
        index.put("B", 1);
        Map<Integer, String> name = new HashMap<>();
        name.put(0, "A");
        name.put(1, "B");
        ReflectionTestUtils.setField(DStarAdapter.class, "nameToIndexMap", index);
        ReflectionTestUtils.setField(DStarAdapter.class, "indexToNameMap", name);
        ReflectionTestUtils.setField(DStarAdapter.class, "points",
                Arrays.asList(Position.builder().posName("A").build(), Position.builder().posName("B").build()));
        // Integer.MAX_VALUE marks a missing edge. The only finite cost is 1, at row 0 (A), column
        // 1 (B), so nothing links B back to A; the diagonal also holds MAX_VALUE.
        ReflectionTestUtils.setField(DStarAdapter.class, "costs", new int[][]{{x, 1}, {x, x}});

        // the robot stands on no known point; then B has no way back to A
        assertDoesNotThrow(() -> handler.tryRun(robot, "B", "Z"));
        assertDoesNotThrow(() -> handler.tryRun(robot, "A", "B"));
        // Neither call leaves a path for SEP1 in the static robotPathMap.
        assertEquals(null, NettyClientHandler.robotPathMap.get("SEP1"));
    }
}
