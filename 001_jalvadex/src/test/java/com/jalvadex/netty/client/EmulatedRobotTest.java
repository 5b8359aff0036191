/*
 * Drives emulated robots end to end through MockMvc against the jalvadex_test database. Requests
 * go to the emulate, navigation, dispatch and task endpoints. Results are read back from two
 * places: the live messages NettyClient keeps per robot name, and the robot, task and route plan
 * rows. Route plan 1's type is rewritten before each step that depends on it. Every wait goes
 * through the polling await helper, so a stuck robot fails with a timeout message instead of
 * hanging. Setup consumes leftover listener events and initial tasks before it starts the
 * connection loop. Teardown turns dispatch back on, resets the plan type and deletes any robot
 * still registered.
 */
package com.jalvadex.netty.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.listener.DeleteRobotEventListener;
import com.jalvadex.system.listener.RobotEnableEventListener;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.thread.ThreadClient;
import com.jayway.jsonpath.JsonPath;

import cn.hutool.core.thread.ThreadUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Emulated robots on the project's fake SLAM servers (30104, 30110, 29999) and the map
 * profile/upload/demo.json: link and status, navigation, then automatic dispatch. The tests run in
 * order on the same robots; the connection loop runs as main starts it, until the JVM ends.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/jalvadex_test")
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
class EmulatedRobotTest {

    /**
     * Names and loopback addresses of the two emulated robots. A is added in test 1 and B only in
     * test 6. Both are looked up by name in NettyClient and by address in the robot table.
     */
    private static final String A = "EMU71", A_IP = "127.0.0.71", B = "EMU72", B_IP = "127.0.0.72";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ThreadClient threadClient;
    @Autowired
    private SysRobotMapper robotMapper;
    @Autowired
    private SysTaskMapper taskMapper;
    @Autowired
    private SysRoutePlanMapper planMapper;

    @BeforeAll
    void startConnectionLoop() {
        // 其他测试留下的事件与等待任务不属于这里的机器人
        new AddRobotEventListener().setAddRobot();
        new DeleteRobotEventListener().getDeleteRobot();
        new RobotEnableEventListener().setEnableRobot();
        // Each waiting task is deleted by its own number, so the dispatch checks in tests 5 and 6
        // count and assign only the tasks added here.
        taskMapper.sortedInitialTasks().forEach(t -> taskMapper.deleteSysTaskByTaskNos(new Long[] {t.getTaskNo()}));
        planType("1");
        // Started last, after the stale events are consumed, so the loop's first pass does not act
        // on them; nothing in this class stops it.
        ThreadUtil.execute(threadClient);
    }

    @AfterAll
    void removeRobots() throws Exception {
        // Dispatch is turned on directly because test 5 switches it off, and a failure there would
        // otherwise leave it off.
        TaskPublisher.enable(true);
        planType("1");
        // Only robots still in the table are deleted, so after a passing test 7 this loop does
        // nothing. The 6 s pause gives the connection loop time to take one delete event before
        // the next is made.
        for (String ip : new String[]{A_IP, B_IP}) {
            if (robotMapper.selectSysRobotByRobotIp(ip) != null) {
                mvc.perform(delete("/system/emulate/" + ip));
                Thread.sleep(6000);
            }
        }
    }

    @Test
    @Order(1)
    void addedEmulatedRobotIsLinkedWithStatusAndOdometer() throws Exception {
        addRobot(A, A_IP, "PP1");
        JSONObject msg = NettyClient.getRobotMsg(A);
        // These are the values the fake server reports for a new emulated robot, and robotStatus 1
        // in the table shows the link was recorded.
        assertEquals("0.77", msg.getString("battery"));
        assertEquals("500.0", msg.getString("totalDist"));
        assertEquals(1, robotMapper.selectSysRobotByRobotIp(A_IP).getRobotStatus());
        String odo = mvc.perform(post("/system/robot/odo")).andReturn().getResponse().getContentAsString();
        // The odo endpoint formats distances to two decimals. A JsonPath filter yields a list, so
        // comparing with a one-element List.of also checks that A appears exactly once.
        assertEquals(List.of("500.00"), JsonPath.read(odo, "$[?(@.robotName == '" + A + "')].totalDist"));
        assertEquals(List.of("37.65"), JsonPath.read(odo, "$[?(@.robotName == '" + A + "')].currentDist"));
    }

    @Test
    @Order(2)
    void toStationReachesTheStationWithEachPlanType() throws Exception {
        // Each pair is {plan type, target station}. The legs chain from PP1 through ST2 and CP1 to
        // ST4, which is where test 3 expects A to start.
        String[][] legs = {{"1", "ST2"}, {"2", "CP1"}, {"3", "ST4"}};
        for (String[] leg : legs) {
            planType(leg[0]);
            send(post("/navigation/toStation"), "{\"robotName\":\"" + A + "\",\"navStationName\":\"" + leg[1] + "\"}")
                    .andExpect(jsonPath("$.code").value(200));
            // The busy check only works while A is still heading to ST2, so it sits between the
            // accepted request and awaitIdleAt.
            if (leg[0].equals("1")) {
                // 导航中的机器人非空闲, 未知机器人不可用
                send(post("/navigation/toStation"), "{\"robotName\":\"" + A + "\",\"navStationName\":\"ST3\"}")
                        .andExpect(jsonPath("$.code").value(601)).andExpect(jsonPath("$.msg").value("机器人非空闲!"));
                send(post("/navigation/toStation"), "{\"robotName\":\"NOBODY\",\"navStationName\":\"ST3\"}")
                        .andExpect(jsonPath("$.msg").value("机器人不可用!"));
            }
            awaitIdleAt(A, leg[1]);
        }
    }

    @Test
    @Order(3)
    void toPathFollowsTheGivenStationsAndRefusesAnImpassableSegment() throws Exception {
        // The refused request must leave A at ST4, because the accepted path that follows starts
        // there again.
        send(post("/navigation/toPath"), "{\"robotName\":\"" + A + "\",\"navPath\":[\"ST4\",\"ST1\"]}")
                .andExpect(jsonPath("$.code").value(601)).andExpect(jsonPath("$.msg").value("路径存在无法通行路段"));
        // ST4 到 ST3 有直达的贝塞尔路径, 固定路径经过 ST2
        send(post("/navigation/toPath"), "{\"robotName\":\"" + A + "\",\"navPath\":[\"ST4\",\"ST2\",\"ST3\"]}")
                .andExpect(jsonPath("$.code").value(200));
        // Every station seen at a 200 ms poll is collected. Finding ST2 among them shows A passed
        // the given waypoint, provided A reports ST2 for at least one poll.
        Set<String> seen = new HashSet<>();
        await("ST3 by the given path", 30000, () -> {
            seen.add(station(A));
            return "ST3".equals(station(A)) && idle(A);
        });
        assertTrue(seen.contains("ST2"), seen.toString());
    }

    @Test
    @Order(4)
    void pauseStopsTheRobotAndResumeContinues() throws Exception {
        // Plan type 1 again, because the last leg of test 2 left type 3 in place.
        planType("1");
        send(post("/navigation/toStation"), "{\"robotName\":\"" + A + "\",\"navStationName\":\"PP1\"}")
                .andExpect(jsonPath("$.code").value(200));
        // Waits until x drops below the threshold, so the pause lands while A is moving rather
        // than before it leaves.
        await("leaving ST3", 10000, () -> Double.parseDouble(NettyClient.getRobotMsg(A).getString("x")) < 5.7);
        // Pause and resume take the bare robot name as a text/plain body, not JSON.
        mvc.perform(post("/navigation/pause").contentType(MediaType.TEXT_PLAIN).content(A)).andExpect(jsonPath("$.code").value(200));
        // The 1 s wait lets A come to rest before x is sampled. The x string must then stay the
        // same over 3 s, and A must not have reached PP1.
        Thread.sleep(1000);
        String x = NettyClient.getRobotMsg(A).getString("x");
        Thread.sleep(3000);
        assertEquals(x, NettyClient.getRobotMsg(A).getString("x"));
        assertNotEquals("PP1", station(A));
        mvc.perform(post("/navigation/resume").contentType(MediaType.TEXT_PLAIN).content(A)).andExpect(jsonPath("$.code").value(200));
        // 从暂停处继续, 不跳到未暂停时应到的位置
        await("moving again", 5000, () -> !x.equals(NettyClient.getRobotMsg(A).getString("x")));
        // gap is the paused x minus the first changed x. For example, 4.80 paused and 4.60 after
        // resuming gives 0.2 and passes, while a jump to 2.00 gives 2.8 and fails.
        double gap = Double.parseDouble(x) - Double.parseDouble(NettyClient.getRobotMsg(A).getString("x"));
        assertTrue(gap < 1.5, "jumped " + gap + " m");
        awaitIdleAt(A, "PP1");
    }

    @Test
    @Order(5)
    void dispatchOffAssignsNothingThenTaskRunsToTheEnd(CapturedOutput output) throws Exception {
        // Today's count of finished tasks is read before and compared after, so rows from earlier
        // runs do not affect the check.
        int doneBefore = statusCount("3");
        // 分配用 D* 适配器(规划类型 3)
        planType("3");
        // Dispatch is switched off with body 0, and the task added next must still have status 1
        // after 3 s.
        mvc.perform(post("/dispatch/enable").content("0"));
        long taskNo = addTask("EMU-T1", "ST1", "ST2");
        Thread.sleep(3000);
        assertEquals(1L, task(taskNo).getTaskStatus());
        mvc.perform(post("/dispatch/enable").content("1"));
        // Any status other than 1 counts as assigned. The robot name and A's idle flag of 0 are
        // read once the status changes.
        await("task assigned", 10000, () -> task(taskNo).getTaskStatus() != 1L);
        assertEquals(A, task(taskNo).getRobotName());
        assertEquals(0, robot(A).getRobotIdle());
        await("task done", 90000, () -> task(taskNo).getTaskStatus() == 3L);
        assertNotNull(task(taskNo).getCompleteTime());
        // 起点加载起点工程, 终点加载终点工程
        String out = output.getOut();
        // indexOf returns -1 when a line is missing, so pick >= 0 and drop > pick require both
        // project loads, with pick first. The project names come from the task message built in
        // addTask.
        int pick = out.indexOf("load </root/arcs_ws/program/pick.pro>"), drop = out.indexOf("load </root/arcs_ws/program/drop.pro>");
        assertTrue(pick >= 0 && drop > pick, "project loads");
        // The day count is compared only after A is back idle at its docking station PP1.
        awaitIdleAt(A, "PP1");
        assertEquals(doneBefore + 1, statusCount("3"));
        String robots = mvc.perform(get("/system/task/robot")).andReturn().getResponse().getContentAsString();
        // The per-robot listing must show exactly one task today for A.
        assertEquals(List.of(1), JsonPath.read(robots, "$.data[?(@.robotName == '" + A + "')].dayTaskNum"));
    }

    @Test
    @Order(6)
    void twoRobotsEachTakeOneOfTwoTasks() throws Exception {
        // B docks at CP1, so the two robots start from different stations.
        addRobot(B, B_IP, "CP1");
        // 分配用 jsprit(规划类型 2)
        planType("2");
        // 空闲机器人多于任务: 一个任务也被分配并执行完
        long t0 = addTask("EMU-T4", "ST4", "ST3");
        await("single task done", 90000, () -> task(t0).getTaskStatus() == 3L);
        // The single task must finish and both robots be back at their docks, so the two-task
        // round starts with both robots idle.
        awaitIdleAt(A, "PP1");
        awaitIdleAt(B, "CP1");
        long t1 = addTask("EMU-T2", "ST1", "ST2");
        long t2 = addTask("EMU-T3", "ST4", "ST3");
        // Both tasks exist before the wait, so the dispatcher sees two waiting tasks and two idle
        // robots. Set.of throws IllegalArgumentException if both names are equal, which also fails
        // the test.
        await("both tasks assigned", 30000, () -> task(t1).getTaskStatus() != 1L && task(t2).getTaskStatus() != 1L);
        assertEquals(Set.of(A, B), Set.of(task(t1).getRobotName(), task(t2).getRobotName()));
        await("both tasks done", 90000, () -> task(t1).getTaskStatus() == 3L && task(t2).getTaskStatus() == 3L);
        awaitIdleAt(A, "PP1");
        awaitIdleAt(B, "CP1");
    }

    @Test
    @Order(7)
    void deletedEmulatedRobotsAreUnlinked() throws Exception {
        // 连接循环每轮只取最近一次删除事件, 逐台删除
        for (String ip : new String[]{A_IP, B_IP}) {
            // The row is read before the delete request because the channel lookups below need it
            // once the robot is gone.
            SysRobot r = robotMapper.selectSysRobotByRobotIp(ip);
            mvc.perform(delete("/system/emulate/" + ip)).andExpect(jsonPath("$.code").value(200));
            await(r.getRobotName() + " unlinked", 15000,
                    () -> ChannelManager.navChannelOf(r) == null && ChannelManager.runInfoChannelOf(r) == null && ChannelManager.projectChannelOf(r) == null);
        }
        // After both deletions, the odo list must hold no entry for A or B.
        mvc.perform(post("/system/robot/odo")).andExpect(jsonPath("$[?(@.robotName == '" + A + "' || @.robotName == '" + B + "')]").isEmpty());
    }

    private void addRobot(String name, String ip, String dockingStation) throws Exception {
        // The request carries address, name and docking station. The robot counts as linked once
        // its live station equals the docking station, which needs status messages to be arriving.
        send(post("/system/emulate"), "{\"emulateIp\":\"" + ip + "\",\"emulateName\":\"" + name + "\",\"emulateLocation\":\"" + dockingStation + "\"}")
                .andExpect(jsonPath("$.code").value(200));
        await(name + " linked", 30000, () -> dockingStation.equals(station(name)));
    }

    private long addTask(String publisher, String start, String dest) throws Exception {
        // The task message is JSON nested as a string inside the request JSON, so each of its
        // quotes reaches the body as backslash-quote. The start uses project pick and the
        // destination uses project drop.
        String msg = String.format("{\\\"start\\\":{\\\"station\\\":\\\"%s\\\",\\\"project\\\":\\\"pick\\\"},\\\"destination\\\":{\\\"station\\\":\\\"%s\\\",\\\"project\\\":\\\"drop\\\"}}", start, dest);
        send(post("/system/task"), "{\"taskMsg\":\"" + msg + "\",\"taskStatus\":1,\"taskType\":1,\"taskPriority\":\"1\",\"orderPublisher\":\"" + publisher + "\"}")
                .andExpect(jsonPath("$.code").value(200));
        SysTask filter = new SysTask();
        filter.setOrderPublisher(publisher);
        // Each call uses its own publisher name (EMU-T1 to EMU-T4), so filtering on it finds the
        // row just added, and the first match gives the task number.
        return taskMapper.selectSysTaskList(filter).get(0).getTaskNo();
    }

    private int statusCount(String status) throws Exception {
        String body = mvc.perform(get("/system/task/taskstatus")).andReturn().getResponse().getContentAsString();
        // The status is a key of today's taskDayNum map, so statusCount("3") reads
        // $.data[0].taskDayNum.3 and returns it as an int.
        return JsonPath.read(body, "$.data[0].taskDayNum." + status);
    }

    private org.springframework.test.web.servlet.ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private void planType(String type) {
        // Route plan 1 is read, given the new type and written back. Callers set it before the
        // request that should use it.
        SysRoutePlan plan = planMapper.selectSysRoutePlanByRouteNo(1L);
        plan.setPlanType(type);
        planMapper.updateSysRoutePlan(plan);
    }

    private SysTask task(long taskNo) {
        return taskMapper.selectSysTaskByTaskNo(taskNo);
    }

    private SysRobot robot(String name) {
        SysRobot query = new SysRobot();
        query.setRobotName(name);
        return robotMapper.getSysRobotInfoByRobotName(query);
    }

    private boolean idle(String name) {
        // robotIdle 1 in the table means idle; test 5 expects 0 once a task is assigned.
        return robot(name).getRobotIdle() == 1;
    }

    private static String station(String name) {
        // Reads the station from the latest live message, not from the robot table.
        return NettyClient.getRobotMsg(name).getString("station");
    }

    private void awaitIdleAt(String name, String station) throws Exception {
        // A robot counts as arrived only when its live station matches and the table marks it
        // idle, checked for up to 40 s.
        await(name + " idle at " + station, 40000, () -> station.equals(station(name)) && idle(name));
    }

    private static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
        // The condition is called first, so one that is already true returns at once. The deadline
        // is checked only after a false result, and each miss sleeps 200 ms; for example, 30000 ms
        // allows about 150 polls.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(200);
        }
    }
}
