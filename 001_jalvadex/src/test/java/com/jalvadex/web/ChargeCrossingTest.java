/*
 * Exercises opportunity charging and crossing control over real links, after setup starts the
 * connection loop. One test registers a stub robot and calls the charge task's run and
 * monitorChargeTaskFree directly, while changing the robot's battery thresholds in the robot
 * table. Two tests create crossing rows over HTTP and read back who holds them. Waits go through
 * Await, which polls for a non-null string, so each lambda maps success to a value and failure to
 * null. Every test removes what it created in a finally block, and the charge test also puts the
 * active map back.
 */
package com.jalvadex.web;

import static com.jalvadex.web.Await.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.charge.ChargeOpportunityTask;
import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysCrossingMapper;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.thread.ThreadClient;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Charging and crossing control: a SEER robot (stand-in stubs/seer/SeerRobotStub.java) that ends a task
 * below its battery threshold goes to a free charge point, which is freed afterwards; a second emulated robot waits at a crossing
 * the first one holds and goes on once it is freed; /system/crossing/reset frees a crossing
 */
@SpringBootTest
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ChargeCrossingTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ThreadClient threadClient;
    @Autowired
    private SysRobotMapper sysRobotMapper;
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysChargeMapper sysChargeMapper;
    @Autowired
    private SysCrossingMapper sysCrossingMapper;
    @Autowired
    private SysLoadmapMapper sysLoadmapMapper;
    @Autowired
    private ChargeOpportunityTask chargeOpportunityTask;

    @BeforeAll
    void startLinkLoop() throws Exception {
        // 连接循环由 AuboApplication.main 启动; 先清掉其他测试留下的新增事件
        new AddRobotEventListener().setAddRobot();
        ThreadUtil.execute(threadClient);
        // Gives the loop time to start before the first robot is added.
        Thread.sleep(3000);
    }

    @Test
    void robotBelowItsThresholdChargesAtAFreePoint() throws Exception {
        String ip = "127.0.0.43", name = "SEER43";
        long taskNo = 0;
        Process stub = SeerRobotTest.startStub(ip, "PP1", "0.30", "target/seer-stub-43.log");
        SysCharge charge = new SysCharge();
        charge.setChargeProject("CP1");
        charge.setChargeEnable(1);
        sysChargeMapper.insertSysCharge(charge);
        List<SysCharge> charges = sysChargeMapper.selectSysChargeList(charge);
        // The last row matching the inserted fields is taken as the new point, so its chargeNo is
        // known for the later checks and cleanup.
        charge = charges.get(charges.size() - 1);
        // The current map is saved and switched to demo_seer; finally restores its number, type
        // and name.
        SysLoadmap map = sysLoadmapMapper.now();
        SeerRobotTest.useMap(sysLoadmapMapper, map.getMapNo(), 1, "demo_seer");
        try {
            // With lower limits of 0.25 and upper limits of 0.95, the reported 0.30 is at first
            // neither low nor full.
            send(post("/system/robot"), "{\"robotIp\":\"" + ip + "\",\"robotName\":\"" + name + "\",\"robotType\":1,\"robotStatus\":0,"
                    + "\"robotIdle\":1,\"robotEnable\":1,\"dockingStation\":\"PP1\",\"robotBatteryLower\":\"0.25\",\"batteryBusyLower\":\"0.25\","
                    + "\"batteryFreeLower\":\"0.25\",\"batteryBusyUpper\":\"0.95\",\"batteryFreeUpper\":\"0.95\"}");
            assertEquals("0.30", await(() -> NettyClient.getRobotMsg(name).getString("battery"), 60));
            // Waits for a channel to the stub on port 19206. A found channel maps to an empty
            // string, because Await only stops on a non-null value.
            assertNotNull(await(() -> ChannelManager.getChannel("/" + ip + ":19206") == null ? null : "", 30));

            // 电量 0.30 高于下限 0.25: 不充电
            chargeOpportunityTask.run(ip);
            Thread.sleep(1000);
            assertTrue(chargeTasks(name).isEmpty());
            assertEquals(1, sysChargeMapper.selectSysChargeByChargeNo(charge.getChargeNo()).getChargeEnable());

            // 下限调到 0.35, 执行一个任务: 任务结束后去空闲充电桩 CP1, 记下充电任务, 充电桩占用
            thresholds(ip, "0.35", null);
            String taskMsg = "{\"start\":{\"station\":\"LM1\",\"project\":\"seerA43\"},\"destination\":{\"station\":\"LM3\",\"project\":\"seerB43\"}}";
            // The body is built with fastjson, so the nested task message is escaped by the
            // library.
            send(post("/system/task"), new JSONObject().fluentPut("taskMsg", taskMsg).fluentPut("taskStatus", 1).fluentPut("taskType", 1)
                    .fluentPut("taskPriority", "1").toJSONString()).andExpect(jsonPath("$.code").value(200));
            SysTask query = new SysTask();
            query.setTaskMsg("seerA43");
            // The start project seerA43 only occurs in this test, so the filter finds its task,
            // and taskNo is kept for the finally block.
            taskNo = sysTaskMapper.selectSysTaskList(query).get(0).getTaskNo();
            // Allows up to 180 s for the task to run and for a charge task (type 4) for this robot
            // to appear.
            await(() -> chargeTasks(name).isEmpty() ? null : "", 180);
            assertEquals(3L, sysTaskMapper.entityOfNo(taskNo).getTaskStatus());
            SysTask task = chargeTasks(name).get(0);
            assertEquals(2L, task.getTaskStatus());
            // The charge task message names the inserted point's number, and that point is then
            // marked taken with enable 0.
            assertTrue(task.getTaskMsg().contains("\"chargeNo\":" + charge.getChargeNo()), task.getTaskMsg());
            assertEquals(0, sysChargeMapper.selectSysChargeByChargeNo(charge.getChargeNo()).getChargeEnable());
            assertEquals(0, sysRobotMapper.selectSysRobotByRobotIp(ip).getRobotIdle());
            // stationOf's Optional is filtered to CP1, so Await keeps polling until the robot is
            // there.
            assertEquals("CP1", await(() -> NettyClient.stationOf(name).filter("CP1"::equals).orElse(null), 30));

            // 电量到达上限: 任务结束, 充电桩释放, 机器人空闲并回停靠点
            thresholds(ip, "0.25", "0.30");
            // With the upper limit at 0.30, the reported battery reaches it. The row changes are
            // asserted right after the call, so they are expected to happen during it, and only
            // the return to PP1 is waited for.
            chargeOpportunityTask.monitorChargeTaskFree(ip);
            SysTask done = sysTaskMapper.entityOfNo(task.getTaskNo());
            assertEquals(3L, done.getTaskStatus());
            assertNotNull(done.getCompleteTime());
            assertEquals(1, sysChargeMapper.selectSysChargeByChargeNo(charge.getChargeNo()).getChargeEnable());
            assertEquals(1, sysRobotMapper.selectSysRobotByRobotIp(ip).getRobotIdle());
            assertEquals("PP1", await(() -> NettyClient.stationOf(name).filter("PP1"::equals).orElse(null), 30));
        } finally {
            // The robot is removed first, which waits for its channel to close; then the stub
            // process is stopped and the rows and map are restored.
            remove("/system/robot/", ip);
            stub.destroy();
            sysChargeMapper.deleteSysChargeByChargeNo(charge.getChargeNo());
            chargeTasks(name).forEach(t -> sysTaskMapper.deleteSysTaskByTaskNos(new Long[] {t.getTaskNo()}));
            sysTaskMapper.deleteSysTaskByTaskNos(new Long[] {taskNo});
            SeerRobotTest.useMap(sysLoadmapMapper, map.getMapNo(), map.getMapType(), map.getMapName());
        }
    }

    @Test
    void secondRobotWaitsAtATakenCrossingAndGoesOnOnceFreed() throws Exception {
        // 在 ST5 向北(方向 2)与在 ST4 向东(方向 1)的机器人互斥
        long atSt5 = crossing("ST5", 2, "ST4", 1, "0"), atSt4 = crossing("ST4", 1, "ST5", 2, "0");
        try {
            emulate("127.0.0.91", "EMU91", "ST4");
            // 停在 ST4 的机器人占用 ST5 的路口
            assertEquals("EMU91", await(() -> "EMU91".equals(holder(atSt5)) ? "EMU91" : null, 30));
            emulate("127.0.0.92", "EMU92", "ST5");
            navigate("EMU92", "ST3");
            // 经 ST2 前往 ST3 的第二台机器人在 ST5 向北时等待 (不受阻时 4 秒到达 ST3)
            Thread.sleep(8000);
            assertEquals("ST5", NettyClient.stationOf("EMU92").orElse(null));
            assertEquals("EMU91", holder(atSt5));
            // 第一台机器人向南离开 ST4, 路口释放, 第二台机器人继续前往 ST3
            navigate("EMU91", "PP1");
            assertEquals("ST3", await(() -> NettyClient.stationOf("EMU92").filter("ST3"::equals).orElse(null), 40));
            // Once EMU92 is through, both rows must be back to 0 within 10 s.
            assertEquals("0", await(() -> "0".equals(holder(atSt5)) && "0".equals(holder(atSt4)) ? "0" : null, 10));
        } finally {
            remove("/system/emulate/", "127.0.0.91");
            remove("/system/emulate/", "127.0.0.92");
            // The delete path takes both numbers separated by a comma.
            mvc.perform(delete("/system/crossing/" + atSt5 + "," + atSt4));
        }
    }

    @Test
    void resetFreesACrossing() throws Exception {
        // Created already held by EMU99, a name of no linked robot, so reset has something to
        // free.
        long no = crossing("ST5", 1, "ST2", 1, "EMU99");
        try {
            send(put("/system/crossing/reset"), "{\"crossingNo\":" + no + "}").andExpect(jsonPath("$.code").value(200));
            // 交管逻辑以 "0" 为空闲
            mvc.perform(get("/system/crossing/" + no)).andExpect(jsonPath("$.data.robotName").value("0"));
        } finally {
            mvc.perform(delete("/system/crossing/" + no));
        }
    }

    private List<SysTask> chargeTasks(String robotName) {
        SysTask query = new SysTask();
        // Charge tasks are task type 4 for the given robot.
        query.setTaskType(4L);
        query.setRobotName(robotName);
        return sysTaskMapper.specificTasks(query);
    }

    /**
     * Sets the busy and free pairs to the same lower and upper values, so whichever pair the
     * charge check reads sees them.
     */
    private void thresholds(String ip, String lower, String upper) {
        SysRobot robot = new SysRobot();
        robot.setRobotIp(ip);
        robot.setBatteryBusyLower(lower);
        robot.setBatteryFreeLower(lower);
        robot.setBatteryBusyUpper(upper);
        robot.setBatteryFreeUpper(upper);
        sysRobotMapper.updateSysRobot(robot);
    }

    private long crossing(String location, int dir, String mutexLocation, int mutexDir, String robotName) throws Exception {
        send(post("/system/crossing"), "{\"crossingLocation\":\"" + location + "\",\"crossingDir\":" + dir + ",\"crossingMutexLocation\":\""
                + mutexLocation + "\",\"crossingMutexDir\":" + mutexDir + ",\"robotName\":\"" + robotName + "\"}").andExpect(jsonPath("$.code").value(200));
        SysCrossing query = new SysCrossing();
        query.setCrossingLocation(location);
        query.setCrossingMutexLocation(mutexLocation);
        List<SysCrossing> rows = sysCrossingMapper.selectSysCrossingList(query);
        // The last row matching the two locations is taken as the one just inserted.
        return rows.get(rows.size() - 1).getCrossingNo();
    }

    private String holder(long crossingNo) {
        return sysCrossingMapper.selectSysCrossingByCrossingNo(crossingNo).getRobotName();
    }

    private void emulate(String ip, String name, String dock) throws Exception {
        send(post("/system/emulate"), "{\"emulateIp\":\"" + ip + "\",\"emulateName\":\"" + name + "\",\"emulateLocation\":\"" + dock + "\"}")
                .andExpect(jsonPath("$.code").value(200));
        // 新增事件只有一个位置: 连上后再加下一台
        assertEquals(dock, await(() -> NettyClient.stationOf(name).orElse(null), 60));
    }

    private void remove(String path, String ip) throws Exception {
        SysRobot robot = sysRobotMapper.selectSysRobotByRobotIp(ip);
        // A missing row means there is nothing to delete and nothing to wait for.
        if (robot != null) {
            mvc.perform(delete(path + ip));
            // 删除事件也只有一个位置: 断开后再删下一台
            await(() -> ChannelManager.navChannelOf(robot) == null ? "" : null, 15);
        }
    }

    private void navigate(String name, String station) throws Exception {
        // Fails unless the navigation request is accepted with code 200.
        send(post("/navigation/toStation"), "{\"robotName\":\"" + name + "\",\"navStationName\":\"" + station + "\"}")
                .andExpect(jsonPath("$.code").value(200));
    }

    private org.springframework.test.web.servlet.ResultActions send(MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }
}
