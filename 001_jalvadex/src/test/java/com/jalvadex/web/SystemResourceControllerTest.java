/*
 * Runs one CRUD cycle per resource endpoint through MockMvc against the test database, then checks
 * a few endpoints with special behaviour. Each row of the resource table feeds the parameterized
 * crud test, which adds a body, finds it by a filter field with paging and reads it by key. It
 * then edits one field, exports the filtered rows as a workbook and deletes the record. Further
 * tests read the upload folder's map list and have the run-info receiver write robot-info lines,
 * then check the per-robot mileage computed from them. A last test checks that changing an
 * emulated robot's IP carries the new IP and name over to its robot.
 */
package com.jalvadex.web;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvadex.netty.client.handler.slam.SlamRunInfoReceiver;
import com.jalvadex.system.domain.SysEmulate;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.service.ISysEmulateService;
import com.jalvadex.system.service.ISysRobotService;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * add, list with a filter, get, edit, export and delete of each resource, against the schema of sql/jalvadex.sql
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/jalvadex_test")
@AutoConfigureMockMvc
class SystemResourceControllerTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private ISysEmulateService emulateService;
    @Autowired
    private ISysRobotService robotService;

    /**
     * Jackson writes both the table's Map bodies and the edit maps as request JSON.
     */
    private final ObjectMapper json = new ObjectMapper();

    /**
     * Filter values must be unique in each table, because the list must return exactly one row.
     * The dispatch and strategies rows supply their own key values, and rlog and log use a
     * datetime as key, so their URLs carry a date.
     */
    static Object[][] resources() {
        // path, key, body to add, filter (a field of the body), field to edit, new value
        return new Object[][]{
                {"charge", "chargeNo", Map.of("chargeProject", "CPT1", "chargeEnable", 1, "chargeState", 0), "chargeProject", "chargeState", 1},
                {"crossing", "crossingNo", Map.of("crossingLocation", "LMT1", "crossingDir", 1, "crossingMutexLocation", "LMT2", "crossingType", 1), "crossingLocation", "crossingPriority", 3},
                {"equipment", "equipmentNo", Map.of("equipmentName", "PLCT1", "equipmentIp", "127.0.0.1", "equipmentPort", 15020, "registerNum", 1, "registerType", "1", "lmx", "LM2", "taskType", 1, "equipmentEnable", 0), "equipmentName", "lmx", "LM3"},
                {"lift", "liftId", Map.of("liftIp", "127.0.0.3", "liftPort", 15030, "liftType", "2", "mapFloorTable", "{}", "liftEnable", 0), "liftIp", "door", 1},
                {"loadmap", "mapNo", Map.of("mapName", "mapT", "mapType", 2), "mapName", "mapType", 1},
                {"plan", "routeNo", Map.of("planType", "3", "planEnable", 0, "routeDisable", ""), "planType", "routeDisable", "LM9"},
                {"dispatch", "robotNo", Map.of("robotNo", 900, "idleTime", "5"), "robotNo", "robotBattery", "0.3"},
                {"strategies", "taskType", Map.of("taskType", 90, "taskInterval", "5"), "taskType", "taskDistance", "3"},
                {"message", "logId", Map.of("message", "offlineT", "datetime", "2024-01-02"), "message", "message", "offlineT2"},
                {"tlog", "messageId", Map.of("taskLog", "tlogT", "datetime", "2024-01-02"), "taskLog", "taskLog", "tlogT2"},
                {"rlog", "datetime", Map.of("datetime", "2024-01-03", "robotName", "RLT"), "robotName", "current", "2.5"},
                {"log", "datetime", Map.of("datetime", "2024-01-04", "robotName", "RLT", "battery", "0.5"), "robotName", "station", "LM1"},
        };
    }

    /**
     * Wraps each row as Arguments, so its six values bind in order to crud's parameters.
     */
    static java.util.stream.Stream<Arguments> cases() {
        return java.util.Arrays.stream(resources()).map(Arguments::of);
    }

    /**
     * Each case is named after its path.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("cases")
    void crud(String path, String key, Map<String, Object> body, String filter, String field, Object value) throws Exception {
        String base = "/system/" + path;
        mvc.perform(post(base).contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body)))
                .andExpect(jsonPath("$.code").value(200));

        // String.valueOf turns numeric filters such as 900 into request parameter text.
        String filterValue = String.valueOf(body.get(filter));
        String list = mvc.perform(get(base + "/list").param(filter, filterValue).param("pageNum", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.total").value(1))
                .andReturn().getResponse().getContentAsString();
        // Casting to Object keeps JsonPath's generic read from being forced to String, so numeric
        // keys work too. The result becomes the id in the URL.
        String id = String.valueOf((Object) JsonPath.read(list, "$.rows[0]." + key));

        // The response is compared with the typed value from the body, so a number must come back
        // as a number.
        mvc.perform(get(base + "/" + id)).andExpect(jsonPath("$.data." + filter).value(body.get(filter)));

        // The edit holds only the key, with the JSON type it had in the list, plus the one changed
        // field.
        Map<String, Object> edit = new LinkedHashMap<>();
        edit.put(key, JsonPath.read(list, "$.rows[0]." + key));
        edit.put(field, value);
        mvc.perform(put(base).contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(edit)))
                .andExpect(jsonPath("$.code").value(200));
        // Reads the record back to confirm that the new value was stored.
        mvc.perform(get(base + "/" + id)).andExpect(jsonPath("$.data." + field).value(value));

        byte[] xlsx = mvc.perform(post(base + "/export").param(filter, filterValue))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            // 表头一行加上筛选出的一行
            assertEquals(2, book.getSheetAt(0).getPhysicalNumberOfRows());
        }

        // After the delete, the get answers without data.
        mvc.perform(delete(base + "/" + id)).andExpect(jsonPath("$.code").value(200));
        mvc.perform(get(base + "/" + id)).andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void mapFilesOfTheUploadFolder() throws Exception {
        // Each item of the returned array is a string, so the match is on text containing the demo
        // map's name.
        mvc.perform(get("/system/loadmap/getFileName"))
                .andExpect(jsonPath("$", hasItem(containsString("\"mapName\":\"demo\""))));
    }

    @Test
    void robotLogReadsTheRobotInfoFileTheReceiverWrites() throws Exception {
        // Writes three lines for RIT, all dated now, with the second and third values going 0,0
        // then 3,4 then 6,8.
        SlamRunInfoReceiver receiver = new SlamRunInfoReceiver();
        for (int i = 0; i < 3; i++) {
            receiver.WriteSysRobotMsg(new Date(), "RIT", String.valueOf(3 * i), String.valueOf(4 * i), "0", "ST1", "0.8", "48", "1", "0", "0", "0");
        }
        // The robot-log endpoint must then list an entry for RIT.
        mvc.perform(get("/system/log/robotLog")).andExpect(jsonPath("$.data[?(@.robotName=='RIT')]").isNotEmpty());
    }

    @Test
    void robotLogMeasuresEachRobotFromItsOwnLines() throws Exception {
        // Deletes today's robot-info file at that path, so only the four lines below are measured.
        new File("D:\\aubo\\logs", "robot-info" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt").delete();
        SlamRunInfoReceiver receiver = new SlamRunInfoReceiver();
        // RIA 只在第一行，RIC 只有一行
        receiver.WriteSysRobotMsg(new Date(), "RIA", "30", "40", "0", "ST1", "0.8", "48", "1", "0", "0", "0");
        // RIB's two lines are separated by RIC's, so its mileage must come from its own lines
        // only.
        receiver.WriteSysRobotMsg(new Date(), "RIB", "0", "0", "0", "ST1", "0.8", "48", "1", "0", "0", "0");
        receiver.WriteSysRobotMsg(new Date(), "RIC", "6", "8", "0", "ST1", "0.8", "48", "1", "0", "0", "0");
        // RIB goes from 0,0 to 3,4, and the expected 5.00 matches √(3²+4²) = 5. RIA and RIC each
        // have a single line and expect 0.00.
        receiver.WriteSysRobotMsg(new Date(), "RIB", "3", "4", "0", "ST1", "0.8", "48", "1", "0", "0", "0");
        mvc.perform(get("/system/log/robotLog"))
                .andExpect(jsonPath("$.data[?(@.robotName=='RIA')].mileageDay").value(hasItem("0.00")))
                .andExpect(jsonPath("$.data[?(@.robotName=='RIB')].mileageDay").value(hasItem("5.00")))
                .andExpect(jsonPath("$.data[?(@.robotName=='RIC')].mileageDay").value(hasItem("0.00")));
    }

    @Test
    void editingAnEmulatedRobotsIpUpdatesItsRobot() throws Exception {
        // Emulate and robot rows are inserted straight through the services with the same IP,
        // bypassing the controller's add.
        SysEmulate emulate = new SysEmulate();
        emulate.setEmulateIp("127.0.0.91");
        emulate.setEmulateName("EMUE");
        emulateService.insertSysEmulate(emulate);
        SysRobot robot = new SysRobot();
        robot.setRobotIp("127.0.0.91");
        robot.setRobotName("EMUE");
        robot.setRobotType(3L);
        robotService.insertSysRobot(robot);
        try {
            Map<String, Object> edit = new LinkedHashMap<>();
            edit.put("emulateId", emulateService.selectSysEmulateByEmulateIp("127.0.0.91").getEmulateId());
            edit.put("emulateIp", "127.0.0.92");
            edit.put("emulateName", "EMUE2");
            // The edit changes both IP and name, and the robot must then be found under the new IP
            // with the new name.
            mvc.perform(put("/system/emulate").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(edit)))
                    .andExpect(jsonPath("$.code").value(200));
            assertEquals("EMUE2", robotService.selectSysRobotByRobotIp("127.0.0.92").getRobotName());
        } finally {
            // Deletes under both IPs, because the rows may carry either one depending on whether
            // the edit went through.
            robotService.deleteSysRobotByRobotIps(new String[]{"127.0.0.91", "127.0.0.92"});
            emulateService.deleteSysEmulateByEmulateIps(new String[]{"127.0.0.91", "127.0.0.92"});
        }
    }
}
