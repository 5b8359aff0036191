/*
 * Links a robot process, launched by startStub on the demo_seer map, to the application and checks
 * its links, live status, logs, odometry and one dispatched task. The per-class lifecycle lets the
 * non-static setup and teardown use injected beans. Setup swaps in the map, starts the process,
 * starts the connection loop and adds the robot. Teardown deletes the robot, stops the process and
 * restores the map. Each test first waits for the robot's station, so neither depends on running
 * first. The two static helpers are also called from SeerCombineTest.
 */
package com.jalvadex.web;

import static com.jalvadex.web.Await.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRobotLog;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRobotLogMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.thread.ThreadClient;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Link, live status and a dispatched task run to the end on a SEER robot (type 1) played by the stand-in stubs/seer/SeerRobotStub.java on the SEER map
 */
@SpringBootTest(properties = "aubo.doTaskType=seer_separate")
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SeerRobotTest {

    /**
     * The address is passed to the robot process and used by the connection loop, so both sides
     * meet on it.
     */
    private static final String IP = "127.0.0.41";
    private static final String NAME = "SEER41";
    private static final String DOCK = "PP1";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ThreadClient threadClient;
    @Autowired
    private SysRobotMapper sysRobotMapper;
    @Autowired
    private SysRobotLogMapper sysRobotLogMapper;
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysLoadmapMapper sysLoadmapMapper;

    /**
     * The robot process is started once for the class and destroyed in teardown.
     */
    private Process stub;
    /**
     * The map row that was current before the tests, restored in teardown.
     */
    private SysLoadmap map;

    @BeforeAll
    void startRobot() throws Exception {
        // 当前地图换成 SEER 格式地图; 地图上下文与 DStarAdapter 的静态缓存无重置入口, 测试中随地图重建
        map = sysLoadmapMapper.now();
        useMap(sysLoadmapMapper, map.getMapNo(), 1, "demo_seer");
        // The battery value 0.9 is what the status check later expects back as 0.90.
        stub = startStub(IP, DOCK, "0.9", "target/seer-stub.log");
        // 连接循环由 AuboApplication.main 启动; 先清掉其他测试留下的新增事件
        new AddRobotEventListener().setAddRobot();
        ThreadUtil.execute(threadClient);
        // Gives the connection loop time to finish the robots already stored before this one is
        // added.
        Thread.sleep(3000);
        // Type 1, idle, enabled and docked at PP1, with all three battery thresholds at 0.25.
        JSONObject robot = new JSONObject().fluentPut("robotIp", IP).fluentPut("robotName", NAME).fluentPut("robotType", 1)
                .fluentPut("robotStatus", 0).fluentPut("robotIdle", 1).fluentPut("robotEnable", 1).fluentPut("dockingStation", DOCK)
                .fluentPut("robotBatteryLower", "0.25").fluentPut("batteryBusyLower", "0.25").fluentPut("batteryFreeLower", "0.25");
        mvc.perform(post("/system/robot").contentType(MediaType.APPLICATION_JSON).content(robot.toJSONString()))
                .andExpect(jsonPath("$.code").value(200));
    }

    @AfterAll
    void stopRobot() throws Exception {
        // Deletes the robot first, then stops its process and restores the map.
        mvc.perform(delete("/system/robot/" + IP));
        stub.destroy();
        useMap(sysLoadmapMapper, map.getMapNo(), map.getMapType(), map.getMapName());
    }

    @Test
    void linksOnAllPortsAndStatusReachesRobotMap() throws Exception {
        // Waits, with a limit of 60, until the robot reports the dock as its station.
        assertEquals(DOCK, await(() -> NettyClient.stationOf(NAME).orElse(null), 60));
        SysRobot robot = sysRobotMapper.selectSysRobotByRobotIp(IP);
        // After linking, the stored robot status reads 1.
        assertEquals(1, robot.getRobotStatus());
        // Channels are looked up by a key made of a slash, the address, a colon and the port. Each
        // of the four listed ports must have one.
        for (int port : new int[] {19301, 19206, 19205, 1206}) {
            assertNotNull(ChannelManager.getChannel("/" + IP + ":" + port), "no link on " + port);
        }
        // The 0.9 handed to the process comes back formatted with two decimals.
        assertEquals("0.90", NettyClient.getRobotMsg(NAME).getString("battery"));
        SysRobotLog logQuery = new SysRobotLog();
        logQuery.setRobotName(NAME);
        // Incoming status must also have been written as at least one robot log row under this
        // name.
        assertTrue(!sysRobotLogMapper.selectSysRobotLogList(logQuery).isEmpty());
        // The odometry endpoint must list this robot together with a totalDist field.
        String odo = mvc.perform(post("/system/robot/odo")).andReturn().getResponse().getContentAsString();
        assertTrue(odo.contains("\"robotName\":\"" + NAME + "\"") && odo.contains("totalDist"), odo);
    }

    @Test
    void taskRunsToStatus3() throws Exception {
        // Waits for the link in case this test runs before the other one.
        await(() -> NettyClient.stationOf(NAME).orElse(null), 60);
        // The start project name seerA41 is unique and serves as the lookup key below.
        String taskMsg = "{\"start\":{\"station\":\"LM1\",\"project\":\"seerA41\"},\"destination\":{\"station\":\"LM4\",\"project\":\"seerB41\"}}";
        JSONObject task = new JSONObject().fluentPut("taskMsg", taskMsg).fluentPut("taskStatus", 1).fluentPut("taskType", 1)
                .fluentPut("taskPriority", "1");
        mvc.perform(post("/system/task").contentType(MediaType.APPLICATION_JSON).content(task.toJSONString()))
                .andExpect(jsonPath("$.code").value(200));
        SysTask query = new SysTask();
        query.setTaskMsg("seerA41");
        long taskNo = sysTaskMapper.selectSysTaskList(query).get(0).getTaskNo();
        // 去起点, 起点工程, 去终点, 终点工程, 回停靠点
        await(() -> sysTaskMapper.entityOfNo(taskNo).getTaskStatus() == 3L ? "" : null, 180);
        SysTask done = sysTaskMapper.entityOfNo(taskNo);
        assertEquals(3L, done.getTaskStatus());
        assertEquals(NAME, done.getRobotName());
        // Finishing must set the completion time, leave the robot at its dock and mark it idle
        // again.
        assertNotNull(done.getCompleteTime());
        assertEquals(DOCK, NettyClient.stationOf(NAME).orElse(null));
        assertEquals(1, sysRobotMapper.selectSysRobotByRobotIp(IP).getRobotIdle());
    }

    /**
     * 在 SEER 地图上启动 SEER 替身, 等到它的 1206 端口可连
     */
    static Process startStub(String ip, String dock, String battery, String log) throws Exception {
        // Launches the same Java executable as the running JVM, or java from the path if that is
        // unknown, in single-file source mode. The arguments are address, map file, dock and
        // battery, and output and errors both go to the log file.
        String java = ProcessHandle.current().info().command().orElse("java");
        Process stub = new ProcessBuilder(java, "../stubs/seer/SeerRobotStub.java", ip, "../profile/upload/demo_seer.json", dock, battery)
                .redirectErrorStream(true).redirectOutput(new File(log)).start();
        // Polls until a connection to port 1206 succeeds. The socket is closed at once, and the
        // empty string only marks success.
        await(() -> {
            try (Socket s = new Socket(ip, 1206)) {
                return "";
            } catch (Exception e) {
                return null;
            }
        }, 30);
        return stub;
    }

    /**
     * Writes the map number, type and name into the current map row. After the update, it clears
     * the static graph holder and recomputes the static cost table by reflection, in that order.
     */
    static void useMap(SysLoadmapMapper sysLoadmapMapper, Long mapNo, Integer type, String name) {
        SysLoadmap m = new SysLoadmap();
        m.setMapNo(mapNo);
        m.setMapType(type);
        m.setMapName(name);
        sysLoadmapMapper.updateSysLoadmap(m);
        ((AtomicReference<?>) ReflectionTestUtils.getField(GraphContext.class, "now")).set(null);
        ReflectionTestUtils.setField(DStarAdapter.class, "costs", ReflectionTestUtils.invokeMethod(DStarAdapter.class, "initCostsByMapJson"));
    }
}
