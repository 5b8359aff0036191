/*
 * Exercises the robot, emulated robot and task endpoints through MockMvc against a separate test
 * database. Each test adds its own rows under names or publishers unique to it and finds them
 * again through a filtered list. It then reads, edits and exports them, and deletes them at the
 * end. Small helpers send JSON bodies, read response text and count the rows of an exported
 * workbook, and addTask wraps task creation plus the lookup of its generated number. The task
 * tests also compare statistics before and after one insert and walk a task through its
 * state-change endpoints.
 */
package com.jalvadex.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalvadex.system.listener.AddEmulateEventListener;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * robots, emulated robots and tasks: CRUD, task statistics, history list and task state changes
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/jalvadex_test")
@AutoConfigureMockMvc
class RobotTaskControllerTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private SysTaskMapper sysTaskMapper;

    /**
     * Sets the JSON content type on any builder before performing it, so the controllers bind the
     * body as JSON.
     */
    private ResultActions send(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request, String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Returns the whole response text, used where JsonPath must pick out values such as generated
     * keys.
     */
    private String body(ResultActions r) throws Exception {
        return r.andReturn().getResponse().getContentAsString();
    }

    /**
     * Posts the export request with one filter parameter and counts the physical rows of the first
     * sheet. A result of 2 means the header row plus exactly one matching record.
     */
    private int exportedRows(String path, String param, String value) throws Exception {
        byte[] xlsx = mvc.perform(post(path).param(param, value)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            return book.getSheetAt(0).getPhysicalNumberOfRows();
        }
    }

    @Test
    void robotCrud() throws Exception {
        // add 读取生成的 robotNo, 否则在插入后抛出空指针
        send(post("/system/robot"), "{\"robotIp\":\"127.0.0.61\",\"robotName\":\"RT61\",\"robotType\":2,\"robotEnable\":0,\"robotStatus\":0,\"dockingStation\":\"LM1\"}")
                .andExpect(jsonPath("$.code").value(200));
        // Filtering by the unique name must yield one row. Its generated robotNo is the only
        // handle for the later get, put and export checks.
        String list = body(mvc.perform(get("/system/robot/list").param("robotName", "RT61")).andExpect(jsonPath("$.total").value(1)));
        Integer robotNo = JsonPath.read(list, "$.rows[0].robotNo");
        mvc.perform(get("/system/robot/" + robotNo)).andExpect(jsonPath("$.data.robotIp").value("127.0.0.61"));
        // The edit sends only the key and two fields, and the next get checks that the new line
        // value was stored.
        send(put("/system/robot"), "{\"robotNo\":" + robotNo + ",\"robotLine\":\"L7\",\"robotEnable\":0}").andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/system/robot/" + robotNo)).andExpect(jsonPath("$.data.robotLine").value("L7"));
        assertEquals(2, exportedRows("/system/robot/export", "robotName", "RT61"));
        // 非仿真机器人: 删除仿真主机的 IP 列表为空
        mvc.perform(delete("/system/robot/127.0.0.61")).andExpect(jsonPath("$.code").value(200));
        // After the delete, the get answers without a data field.
        mvc.perform(get("/system/robot/" + robotNo)).andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void emulateCrud() throws Exception {
        // Adding an emulated robot also creates a robot row of type 3 whose docking station is the
        // emulate location, as the robot list checks below show.
        send(post("/system/emulate"), "{\"emulateIp\":\"127.0.0.62\",\"emulateName\":\"ET62\",\"emulateLocation\":\"LM1\"}")
                .andExpect(jsonPath("$.code").value(200));
        // 仿真主机的添加由连接循环取走, 这里没有运行连接循环
        AddEmulateEventListener.getAddEmulate();
        String list = body(mvc.perform(get("/system/emulate/list").param("emulateName", "ET62")).andExpect(jsonPath("$.total").value(1)));
        Integer emulateId = JsonPath.read(list, "$.rows[0].emulateId");
        mvc.perform(get("/system/robot/list").param("robotName", "ET62"))
                .andExpect(jsonPath("$.rows[0].robotType").value(3)).andExpect(jsonPath("$.rows[0].dockingStation").value("LM1"));
        // Changing the location from LM1 to LM2 must carry over to that robot's docking station.
        send(put("/system/emulate"), "{\"emulateId\":" + emulateId + ",\"emulateIp\":\"127.0.0.62\",\"emulateName\":\"ET62\",\"emulateLocation\":\"LM2\"}")
                .andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/system/emulate/" + emulateId)).andExpect(jsonPath("$.data.emulateLocation").value("LM2"));
        mvc.perform(get("/system/robot/list").param("robotName", "ET62")).andExpect(jsonPath("$.rows[0].dockingStation").value("LM2"));
        assertEquals(2, exportedRows("/system/emulate/export", "emulateName", "ET62"));
        // Delete is keyed by IP, and the final list shows that the linked robot row is removed as
        // well.
        mvc.perform(delete("/system/emulate/127.0.0.62")).andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/system/emulate/" + emulateId)).andExpect(jsonPath("$.data").doesNotExist());
        mvc.perform(get("/system/robot/list").param("robotName", "ET62")).andExpect(jsonPath("$.total").value(0));
    }

    /**
     * Builds a task whose taskMsg is itself JSON text, hence the doubled escaping, and adds
     * robotName only when one is given. Returns the generated taskNo. The list must hold exactly
     * one task for the publisher, so each caller uses its own publisher.
     */
    private Integer addTask(String publisher, String robotName, int status) throws Exception {
        String task = "{\"taskMsg\":\"{\\\"start\\\":{\\\"station\\\":\\\"LM2\\\",\\\"project\\\":\\\"p1\\\"},\\\"destination\\\":{\\\"station\\\":\\\"LM3\\\",\\\"project\\\":\\\"p2\\\"}}\","
                + "\"taskStatus\":" + status + ",\"taskType\":1,\"taskPriority\":\"1\",\"orderPublisher\":\"" + publisher + "\""
                + (robotName == null ? "" : ",\"robotName\":\"" + robotName + "\"") + "}";
        send(post("/system/task"), task).andExpect(jsonPath("$.code").value(200));
        String list = body(mvc.perform(get("/system/task/list").param("orderPublisher", publisher)).andExpect(jsonPath("$.total").value(1)));
        return JsonPath.read(list, "$.rows[0].taskNo");
    }

    @Test
    void taskCrudAndHistory() throws Exception {
        // Status 3 with robot RT63 are the values the history queries below filter on.
        Integer taskNo = addTask("PT1", "RT63", 3);
        // 创建时间由数据库默认值填入
        mvc.perform(get("/system/task/" + taskNo)).andExpect(jsonPath("$.data.createTime").isNotEmpty());
        // Partial update: only the priority is sent, and it changes from 1 to 2.
        send(put("/system/task"), "{\"taskNo\":" + taskNo + ",\"taskPriority\":\"2\"}").andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/system/task/" + taskNo)).andExpect(jsonPath("$.data.taskPriority").value("2"));
        // A range from today to today must contain the task, because its create time is filled in
        // today. An end date of yesterday must exclude it.
        String today = LocalDate.now().toString();
        mvc.perform(get("/system/task/hisList").param("robotName", "RT63").param("beginTime", today).param("endTime", today))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].taskNo").value(taskNo));
        mvc.perform(get("/system/task/hisList").param("robotName", "RT63").param("endTime", LocalDate.now().minusDays(1).toString()))
                .andExpect(jsonPath("$.total").value(0));
        // Header row plus the one task of publisher PT1.
        assertEquals(2, exportedRows("/system/task/export", "orderPublisher", "PT1"));
        mvc.perform(delete("/system/task/" + taskNo)).andExpect(jsonPath("$.code").value(200));
        mvc.perform(get("/system/task/" + taskNo)).andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void taskStatistics() throws Exception {
        // RT64 is added first so the per-robot statistics have a row to count its task under.
        send(post("/system/robot"), "{\"robotIp\":\"127.0.0.64\",\"robotName\":\"RT64\",\"robotType\":2,\"robotEnable\":0}")
                .andExpect(jsonPath("$.code").value(200));
        // Snapshots are taken before the insert, so the checks compare increases rather than
        // absolute counts left by other data.
        String before = body(mvc.perform(get("/system/task/taskstatus")));
        String weekBefore = body(mvc.perform(get("/system/task/week")));
        Integer taskNo = addTask("PT2", "RT64", 3);

        // The day map must carry a key 13. Under key 3, the status of the new task, both the day
        // and month counts must rise by exactly one.
        String after = body(mvc.perform(get("/system/task/taskstatus")).andExpect(jsonPath("$.data[0].taskDayNum.13").exists()));
        for (String period : new String[]{"taskDayNum", "taskMonthNum"}) {
            int b = JsonPath.read(before, "$.data[0]." + period + ".3");
            int a = JsonPath.read(after, "$.data[0]." + period + ".3");
            assertEquals(b + 1, a, period);
        }
        String robots = body(mvc.perform(get("/system/task/robot")));
        // A filter path returns a list, so one matching robot with one task today and one this
        // month reads as [1].
        assertEquals(List.of(1), JsonPath.read(robots, "$.data[?(@.robotName == 'RT64')].dayTaskNum"));
        assertEquals(List.of(1), JsonPath.read(robots, "$.data[?(@.robotName == 'RT64')].monthTaskNum"));
        // The week series has seven entries ending with today, and today's count is one higher
        // than before the insert.
        String weekAfter = body(mvc.perform(get("/system/task/week")).andExpect(jsonPath("$.data.length()").value(7)));
        assertEquals(LocalDate.now().toString(), JsonPath.read(weekAfter, "$.data[6].date"));
        assertEquals((int) JsonPath.read(weekBefore, "$.data[6].count") + 1, (int) JsonPath.read(weekAfter, "$.data[6].count"));

        // Cleanup deletes the task, then the robot by its IP.
        mvc.perform(delete("/system/task/" + taskNo)).andExpect(jsonPath("$.code").value(200));
        mvc.perform(delete("/system/robot/127.0.0.64")).andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void taskStateChanges() throws Exception {
        // The task starts at status 1 and has no robot.
        Integer taskNo = addTask("PT3", null, 1);
        // Each pair is an action path segment and the status expected afterwards. They run in this
        // order on the same task, so resume yields 6, not the starting 1. After every step the
        // loop also checks that the task is absent from the dispatch candidates.
        String[][] changes = {{"pause", "5"}, {"resume", "6"}, {"suspend", "7"}, {"cancel", "4"}};
        for (String[] change : changes) {
            mvc.perform(put("/system/task/" + change[0] + "/" + taskNo)).andExpect(jsonPath("$.code").value(200));
            mvc.perform(get("/system/task/" + taskNo)).andExpect(jsonPath("$.data.taskStatus").value(Integer.parseInt(change[1])));
            // 派发只取状态 1 的任务
            assertFalse(sysTaskMapper.sortedInitialTasks().stream().anyMatch(t -> t.getTaskNo().longValue() == taskNo));
        }
        // 不存在的任务: 没有行被修改
        mvc.perform(put("/system/task/cancel/999999")).andExpect(jsonPath("$.code").value(500));
        // Removes the cancelled task.
        mvc.perform(delete("/system/task/" + taskNo)).andExpect(jsonPath("$.code").value(200));
    }
}
