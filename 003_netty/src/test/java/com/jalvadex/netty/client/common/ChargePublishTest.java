/*
 * Tests cover charging and task publishing against Mockito mappers that BeanProvider hands out
 * through a mocked ApplicationContext, installed before each test and swapped back after it. The
 * publisher tests call the protected run of TaskPublisher subclasses by reflection and require it
 * to throw. They then check that the static SEER and SLAM running maps keep no entry from the
 * failed claim, but keep the entry a concurrent run placed there. The charging tests register
 * closed embedded channels in ChannelManager, or mocked channels whose event loop captures the
 * scheduled check, and run that check once by hand. Tests put back, in finally blocks, the static
 * state they change.
 */
package com.jalvadex.netty.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson2.JSON;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.charge.ChargeOpportunityTask;
import com.jalvadex.netty.client.common.charge.ChargeTask;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.seer.ChargeTaskMessage;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.netty.client.common.task.impl.SeerTaskPublisher;
import com.jalvadex.netty.client.handler.NettyClientActiveHandler;
import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.Channel;
import io.netty.channel.EventLoop;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.ScheduledFuture;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.SimpleTransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Charging and task publishing on plain input: mocked mappers, no Spring context, no sockets.
 */
class ChargePublishTest {

    /**
     * The context handed to BeanProvider; its getBean stubs map the mapper and transaction types
     * to the mocks created here.
     */
    private final ApplicationContext beans = mock(ApplicationContext.class);
    /**
     * Returned by beans.getBean for the publisher tests, and also injected into the charge tasks
     * by withMappers together with charges.
     */
    private final SysRobotMapper robots = mock(SysRobotMapper.class);
    private final SysTaskMapper tasks = mock(SysTaskMapper.class);
    private final SysChargeMapper charges = mock(SysChargeMapper.class);
    /**
     * The context BeanProvider held before this test, kept so that restoreBeans can reinstate it
     * afterwards.
     */
    private ApplicationContext oldBeans;

    @BeforeEach
    void useMockBeans() {
        // Reads BeanProvider's static container field directly so the earlier context, which may
        // be null, can be put back after the mock replaces it.
        oldBeans = (ApplicationContext) ReflectionTestUtils.getField(BeanProvider.class, "container");
        new BeanProvider().setApplicationContext(beans);
        when(beans.getBean(SysRobotMapper.class)).thenReturn(robots);
        when(beans.getBean(SysTaskMapper.class)).thenReturn(tasks);
        // A bare mock: its methods answer with Mockito defaults such as null or empty lists.
        when(beans.getBean(SysRoutePlanMapper.class)).thenReturn(mock(SysRoutePlanMapper.class));
        // The transaction manager returns a SimpleTransactionStatus from getTransaction, so
        // TransactionTemplate runs its callback without a database, and commit or rollback on the
        // mock does nothing.
        PlatformTransactionManager tx = mock(PlatformTransactionManager.class);
        when(tx.getTransaction(any())).thenReturn(new SimpleTransactionStatus());
        when(beans.getBean(TransactionTemplate.class)).thenReturn(new TransactionTemplate(tx));
    }

    @AfterEach
    void restoreBeans() {
        // Runs after every test, even a failed one, because the container field is static and
        // shared by all later tests.
        new BeanProvider().setApplicationContext(oldBeans);
    }

    /**
     * A publisher with no robots or tasks whose run counts the latch down and then throws
     * IllegalStateException, so every tick fails right after proving it started.
     */
    private static TaskPublisher failingPublisher(CountDownLatch ran) {
        return new TaskPublisher() {
            protected List<SysRobot> robots() { return List.of(); }
            protected List<SysTask> tasks() { return List.of(); }
            protected void run() {
                ran.countDown();
                throw new IllegalStateException("无法识别的任务分配策略类型9");
            }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    void aFailingPublisherDoesNotKeepTheOthersFromDispatching() throws Exception {
        // One latch per publisher; each reaches zero after that publisher's run has been called at
        // least once.
        CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        // LinkedHashMap keeps insertion order, so the failing first publisher comes before second
        // when the map is iterated.
        Map<String, TaskPublisher> publishers = new LinkedHashMap<>();
        publishers.put("first", failingPublisher(first));
        publishers.put("second", failingPublisher(second));
        when(beans.getBeansOfType(TaskPublisher.class)).thenReturn(publishers);
        // GraphContext keeps its current value in a static AtomicReference; a mock is swapped in
        // for this test and the old value is restored in finally.
        AtomicReference<GraphContext> now = (AtomicReference<GraphContext>) ReflectionTestUtils.getField(GraphContext.class, "now");
        GraphContext old = now.getAndSet(mock(GraphContext.class));
        // A one-thread group, so both publishers share one thread and an exception from one cannot
        // be outrun by the other on a second thread.
        NioEventLoopGroup loop = new NioEventLoopGroup(1);
        try {
            TaskPublisher.start(loop);
            // Whichever comes first throws on every tick; the other still runs.
            assertTrue(first.await(3, TimeUnit.SECONDS) && second.await(3, TimeUnit.SECONDS));
        } finally {
            // Zero quiet period and timeout stop the loop at once; sync waits for termination
            // before GraphContext gets its old value back.
            loop.shutdownGracefully(0, 0, TimeUnit.SECONDS).sync();
            now.set(old);
        }
    }

    /**
     * Makes sortedInitialTasks return only this waiting task (status 1). It also makes markStart
     * succeed for the pair (no, "R" + no), the name idleRobot gives the robot with the same
     * number.
     */
    private SysTask waitingTask(long no, String msg) {
        SysTask t = new SysTask();
        t.setTaskNo(no);
        t.setTaskMsg(msg);
        t.setTaskStatus(1L);
        t.setCreateTime(new Date());
        when(tasks.sortedInitialTasks()).thenReturn(List.of(t));
        when(tasks.markStart(no, "R" + no)).thenReturn(true);
        return t;
    }

    /**
     * entities returns the robot for any query carrying its robot type, and markBusy succeeds. The
     * robot is also linked into RobotContext, which the caller must undo with RobotContext.del.
     * The IP ends in no % 100, so robot 61 gets 127.0.0.61.
     */
    private SysRobot idleRobot(long no, long type) {
        SysRobot r = new SysRobot();
        r.setRobotNo(no);
        r.setRobotName("R" + no);
        r.setRobotIp("127.0.0." + (no % 100));
        r.setRobotType(type);
        when(robots.entities(argThat(q -> q != null && Long.valueOf(type).equals(q.getRobotType())))).thenReturn(List.of(r));
        when(robots.markBusy(no)).thenReturn(true);
        RobotContext.link(r);
        return r;
    }

    /**
     * Calls the protected run reflectively and requires it to fail; Method.invoke wraps the
     * failure in InvocationTargetException, which assertThrows(Exception.class) accepts.
     */
    private static void run(TaskPublisher publisher) throws Exception {
        Method run = TaskPublisher.class.getDeclaredMethod("run");
        run.setAccessible(true);
        assertThrows(Exception.class, () -> run.invoke(publisher));
    }

    @Test
    void aRolledBackSeerClaimLeavesNoRunningEntryOfItsOwn() throws Exception {
        // The handler's running map is a local HashMap, so the test can see that the failed
        // seer_combine claim added nothing to it.
        NettyClientActiveHandler handler = mock(NettyClientActiveHandler.class);
        Map<String, SysTask> running = new HashMap<>();
        when(handler.getSysTaskRunningMap()).thenReturn(running);
        when(beans.getBean(NettyClientActiveHandler.class)).thenReturn(handler);
        SysRobot r = idleRobot(61L, 1L);
        SysTask t = waitingTask(61L, "start LM1, destination LM3");
        // Saved because the second case changes the configured task type; finally puts it back.
        String doTaskType = AuboConfig.getDoTaskType();
        try {
            // The task message cannot be parsed.
            run(new SeerTaskPublisher(tasks, robots));
            // After the parse failure, robot 61 must not be left recorded in the static SEER
            // running map.
            assertFalse(TaskPublisher.SEER_RUNNING_RNO_TNO.containsKey(r.getRobotNo()));
            // seer_combine, but the robot's project channel is not connected.
            t.setTaskMsg("{\"project\":\"seerA61\"}");
            // Switches the configured task type to seer_combine for the remaining cases.
            new AuboConfig().setDoTaskType("seer_combine");
            run(new SeerTaskPublisher(tasks, robots));
            assertFalse(TaskPublisher.SEER_RUNNING_RNO_TNO.containsKey(r.getRobotNo()));
            assertTrue(running.isEmpty());
            // Another run claimed the robot first: the failed claim leaves that run's entry.
            TaskPublisher.SEER_RUNNING_RNO_TNO.put(r.getRobotNo(), t.getTaskNo());
            // markBusy now fails while the map already holds 61 -> 61 from the other run, so this
            // claim is rolled back.
            when(robots.markBusy(r.getRobotNo())).thenReturn(false);
            run(new SeerTaskPublisher(tasks, robots));
            assertEquals(t.getTaskNo(), TaskPublisher.SEER_RUNNING_RNO_TNO.get(r.getRobotNo()));
        } finally {
            // Clears the shared static map, the config value and the robot link whichever
            // assertion failed.
            TaskPublisher.SEER_RUNNING_RNO_TNO.remove(r.getRobotNo());
            new AuboConfig().setDoTaskType(doTaskType);
            RobotContext.del(r.getRobotNo());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aRolledBackSlamClaimLeavesNoRunningEntry() throws Exception {
        // Robot number 62 and type 2 keep this test's stubs and static entries apart from the SEER
        // test's robot 61.
        SysRobot r = idleRobot(62L, 2L);
        waitingTask(62L, "{\"start\":{\"station\":\"LM1\"},\"destination\":{\"station\":\"LM3\"}}");
        // The robot's number goes into TaskPublisher's static connectedRNos list and is taken out
        // again in finally.
        List<Long> bound = (List<Long>) ReflectionTestUtils.getField(TaskPublisher.class, "connectedRNos");
        bound.add(r.getRobotNo());
        try {
            // The class is loaded by name and its two-mapper constructor made accessible with
            // setAccessible, so it can be called whatever its declared access.
            Constructor<?> c = Class.forName("com.jalvadex.netty.client.common.task.impl.SlamTaskPublisher")
                    .getDeclaredConstructor(SysTaskMapper.class, SysRobotMapper.class);
            c.setAccessible(true);
            // The robot has no navigation channel, so the navigation call throws.
            run((TaskPublisher) c.newInstance(tasks, robots));
            assertFalse(TaskPublisher.SLAM_RUNNING_RNO_TNO.containsKey(r.getRobotNo()));
        } finally {
            bound.remove(r.getRobotNo());
            RobotContext.del(r.getRobotNo());
        }
    }

    /**
     * Writes the test's three mappers into the named private fields of a charge task by reflection
     * and returns the same object, so calls can be chained.
     */
    private <T> T withMappers(T charge) {
        ReflectionTestUtils.setField(charge, "sysRobotMapper", robots);
        ReflectionTestUtils.setField(charge, "sysTaskMapper", tasks);
        ReflectionTestUtils.setField(charge, "sysChargeMapper", charges);
        return charge;
    }

    /**
     * A robot flagged idle and enabled through the Pool constants; the name may be null, as in the
     * first charging case.
     */
    private static SysRobot freeRobot(String ip, String name) {
        SysRobot r = new SysRobot();
        r.setRobotIp(ip);
        r.setRobotName(name);
        r.setRobotIdle(Pool.ROBOT_IS_IDLE);
        r.setRobotEnable(Pool.ROBOT_IS_ENABLE);
        return r;
    }

    /**
     * Charger number 7, the same number the ChargeTaskMessage built in charging() carries.
     */
    private static SysCharge charger(String project) {
        SysCharge c = new SysCharge();
        c.setChargeNo(7L);
        c.setChargeProject(project);
        return c;
    }

    /**
     * Registers an already closed EmbeddedChannel in ChannelManager, keyed by the toString of the
     * host and port address, and returns that key so the test can remove it.
     */
    private static String closedChannelAt(String host, int port) {
        EmbeddedChannel closed = new EmbeddedChannel();
        closed.close();
        String address = new InetSocketAddress(host, port).toString();
        ChannelManager.addChannel(address, closed);
        return address;
    }

    @Test
    void aFailedSendLeavesRobotAndChargerFree() {
        // Closed channels at 1206 and at SeerUtil.PORT_GOTARGET on the robot's host, so the sends
        // these calls make fail.
        String loadAt = closedChannelAt("127.0.0.63", 1206), gotoAt = closedChannelAt("127.0.0.63", SeerUtil.PORT_GOTARGET);
        try {
            // Loading the charging project: nothing is marked or recorded.
            withMappers(new ChargeTask()).loadProject("127.0.0.63", freeRobot("127.0.0.63", "R63"), "R63", charger("charge63"));
            withMappers(new ChargeOpportunityTask()).loadProject("127.0.0.63", freeRobot("127.0.0.63", "R63"), "R63", charger("charge63"));
            // Neither loadProject call touched any of the three mappers.
            verifyNoInteractions(robots, tasks, charges);

            // Moving to the charging station: the robot marked busy before the send is set idle again.
            withMappers(new ChargeTask()).gotoStation("127.0.0.63", freeRobot("127.0.0.63", "R63"), "R63", charger("CP1"));
            withMappers(new ChargeOpportunityTask()).gotoStation("127.0.0.63", freeRobot("127.0.0.63", "R63"), "R63", charger("CP1"));
            // Counts only updates whose idle flag is ROBOT_IS_IDLE: four across the two
            // gotoStation calls, two for each charge task class.
            verify(robots, times(4)).updateSysRobotIdle(argThat(u -> Pool.ROBOT_IS_IDLE.equals(u.getRobotIdle())));
        } finally {
            ChannelManager.removeChannel(loadAt);
            ChannelManager.removeChannel(gotoAt);
        }
    }

    /** Runs the one check runMonitorChargeTask schedules and returns its future. */
    private static ScheduledFuture<?> scheduleAndRunOnce(String host, Consumer<Channel> runMonitor) {
        Channel seer = mock(Channel.class);
        EventLoop loop = mock(EventLoop.class);
        ScheduledFuture<?> future = mock(ScheduledFuture.class);
        when(seer.eventLoop()).thenReturn(loop);
        when(seer.remoteAddress()).thenReturn(new InetSocketAddress(host, SeerUtil.PORT_GOTARGET));
        // The stub only answers a schedule with zero delay and a five-minute period; any other
        // schedule gets null instead of the future.
        doReturn(future).when(loop).scheduleAtFixedRate(any(Runnable.class), eq(0L), eq(5L), eq(TimeUnit.MINUTES));
        runMonitor.accept(seer);
        ArgumentCaptor<Runnable> check = ArgumentCaptor.forClass(Runnable.class);
        // Captures the scheduled Runnable and runs it once on the test thread, so the check
        // executes without a real event loop.
        verify(loop).scheduleAtFixedRate(check.capture(), eq(0L), eq(5L), eq(TimeUnit.MINUTES));
        check.getValue().run();
        return future;
    }

    /**
     * Sets up a robot that is charging. NettyClient's static robotMap gets a status JSON with the
     * battery level, keyed by the robot's name, or its IP when the name is null. getByIp returns
     * the robot, and specificTasks for that key returns one task whose message is a
     * ChargeTaskMessage for station CP1 and charger 7.
     */
    @SuppressWarnings("unchecked")
    private void charging(SysRobot robot, String battery) {
        String name = robot.getRobotName() == null ? robot.getRobotIp() : robot.getRobotName();
        ((Map<String, String>) ReflectionTestUtils.getField(NettyClient.class, "robotMap")).put(name, "{\"battery\":\"" + battery + "\"}");
        when(robots.getByIp(robot.getRobotIp())).thenReturn(robot);
        SysTask chargeTask = new SysTask();
        chargeTask.setTaskMsg(JSON.toJSONString(new ChargeTaskMessage("CP1", null, 7L)));
        when(tasks.specificTasks(argThat(q -> q != null && name.equals(q.getRobotName())))).thenReturn(List.of(chargeTask));
    }

    @Test
    @SuppressWarnings("unchecked")
    void chargingEndsOnceAndItsCheckStops() {
        Map<String, String> robotMap = (Map<String, String>) ReflectionTestUtils.getField(NettyClient.class, "robotMap");
        try {
            // A robot without a name: its status and charge task are kept under its host.
            charging(freeRobot("127.0.0.64", null), "1.0");
            // runMonitorChargeTask is passed as a Consumer of Channel and receives the mocked
            // channel whose remote host is 127.0.0.64.
            ScheduledFuture<?> future = scheduleAndRunOnce("127.0.0.64", withMappers(new ChargeTask())::runMonitorChargeTask);
            // A battery of 1.0 ends charging: the charge task is updated once, and the repeating
            // check is cancelled with mayInterruptIfRunning false.
            verify(tasks).updateSysTask(any());
            verify(future).cancel(false);

            // A task was waiting when charging began but none is now, so the free upper limit applies.
            SysRobot robot = freeRobot("127.0.0.65", "R65");
            // Battery 0.6 is below the busy upper limit 0.99 but above the free upper limit 0.5,
            // so charging ends only if the free limit is chosen.
            robot.setBatteryBusyUpper("0.99");
            robot.setBatteryFreeUpper("0.5");
            charging(robot, "0.6");
            // Consecutive stubbing: the first call returns one waiting task and every later call
            // an empty list.
            when(tasks.selectIncompleteSysTaskByPriority()).thenReturn(List.of(new SysTask()), List.of());
            future = scheduleAndRunOnce("127.0.0.65", withMappers(new ChargeOpportunityTask())::runMonitorChargeTask);
            // times(2) also counts the update from the first case, so this case adds exactly one.
            verify(tasks, times(2)).updateSysTask(any());
            verify(future).cancel(false);
        } finally {
            // The robotMap keys charging() added: the host for the unnamed robot and the name R65
            // for the other.
            robotMap.remove("127.0.0.64");
            robotMap.remove("R65");
        }
    }
}
