/*
 * Runs one task end to end with the seer_combine task mode and route plan 1 set to type 3, against
 * a robot process started by SeerRobotTest.startStub on the demo_seer map. The test saves the
 * current map and the plan's type, switches both, starts the connection loop and adds the robot.
 * It then waits for the robot's station, posts a task, and waits for the task to reach status 3
 * and for the robot to report its dock again. The finally block undoes these changes so the shared
 * database returns to its previous map, plan type and task mode.
 */
package com.jalvadex.web;

import static com.jalvadex.web.Await.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.thread.ThreadClient;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * seer_combine with route plan type 3: the SEER robot (stand-in stubs/seer/SeerRobotStub.java) runs the
 * task's project, then walks the D* path back to its docking station while its status keeps coming in
 */
@SpringBootTest(properties = "aubo.doTaskType=seer_combine")
@AutoConfigureMockMvc
class SeerCombineTest {

    /**
     * The address must match the one passed to startStub, since the connection loop links to it.
     * The dock is both the robot's docking station and the station expected at the start and at
     * the end.
     */
    private static final String IP = "127.0.0.45", NAME = "SEER45", DOCK = "LM5";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ThreadClient threadClient;
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysLoadmapMapper sysLoadmapMapper;
    @Autowired
    private SysRoutePlanMapper sysRoutePlanMapper;

    @Test
    void taskRunsToStatus3AndTheRobotWalksBackToItsDock() throws Exception {
        // The current map and the plan's old type are kept so the finally block can put them back.
        SysLoadmap map = sysLoadmapMapper.now();
        SysRoutePlan plan = sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L);
        String planType = plan.getPlanType();
        SeerRobotTest.useMap(sysLoadmapMapper, map.getMapNo(), 1, "demo_seer");
        plan.setPlanType("3");
        sysRoutePlanMapper.updateSysRoutePlan(plan);
        // Uses a separate log file from SeerRobotTest, so each run keeps its own robot output.
        Process stub = SeerRobotTest.startStub(IP, DOCK, "0.9", "target/seer-stub-45.log");
        // Stays 0 if the task is never found, so the finally block still has a value to delete
        // with.
        long taskNo = 0;
        try {
            // 连接循环由 AuboApplication.main 启动; 先清掉其他测试留下的新增事件
            new AddRobotEventListener().setAddRobot();
            ThreadUtil.execute(threadClient);
            Thread.sleep(3000);
            // Type 1, idle and enabled, docked at LM5, which the first await expects as the
            // reported station.
            send("/system/robot", new JSONObject().fluentPut("robotIp", IP).fluentPut("robotName", NAME).fluentPut("robotType", 1)
                    .fluentPut("robotStatus", 0).fluentPut("robotIdle", 1).fluentPut("robotEnable", 1).fluentPut("dockingStation", DOCK));
            assertEquals(DOCK, await(() -> NettyClient.stationOf(NAME).orElse(null), 60));
            // The top-level project carry45 is what the task lookup below searches taskMsg for.
            String taskMsg = "{\"project\":\"carry45\",\"start\":{\"station\":\"LM4\",\"project\":\"pick\"},\"destination\":{\"station\":\"LM3\",\"project\":\"drop\"}}";
            send("/system/task", new JSONObject().fluentPut("taskMsg", taskMsg).fluentPut("taskStatus", 1).fluentPut("taskType", 1)
                    .fluentPut("taskPriority", "1"));
            SysTask query = new SysTask();
            query.setTaskMsg("carry45");
            // no is an effectively final copy for the lambdas, while taskNo keeps the value for
            // the finally block.
            long no = taskNo = sysTaskMapper.selectSysTaskList(query).get(0).getTaskNo();
            // Polls with a limit of 120 until the stored status is 3.
            await(() -> sysTaskMapper.entityOfNo(no).getTaskStatus() == 3L ? "" : null, 120);
            assertEquals(3L, sysTaskMapper.entityOfNo(no).getTaskStatus());
            assertEquals(NAME, sysTaskMapper.entityOfNo(no).getRobotName());
            // Filtering on the dock keeps polling while the robot reports other stations on its
            // way back.
            assertEquals(DOCK, await(() -> NettyClient.stationOf(NAME).filter(DOCK::equals).orElse(null), 60));
        } finally {
            mvc.perform(delete("/system/robot/" + IP));
            stub.destroy();
            sysTaskMapper.deleteSysTaskByTaskNos(new Long[] {taskNo});
            plan.setPlanType(planType);
            sysRoutePlanMapper.updateSysRoutePlan(plan);
            // Restores the saved map number, type and name. Going through useMap also rebuilds the
            // graph holder and cost table.
            SeerRobotTest.useMap(sysLoadmapMapper, map.getMapNo(), map.getMapType(), map.getMapName());
            // 其他测试沿用的上下文按 seer_separate 启动
            new AuboConfig().setDoTaskType("seer_separate");
        }
    }

    private void send(String path, JSONObject body) throws Exception {
        mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body.toJSONString())).andExpect(jsonPath("$.code").value(200));
    }
}
