/*
 * Tests task creation and device polling with no database and no real devices. Mockito mocks of
 * the three mappers are wired into TaskInsert and EquipmentClient by reflection, and loopback
 * ServerSockets act as devices that accept connections but never reply. The tests check that each
 * task takes its own equipment and strategy, that an unanswered read fails and closes its
 * connection, and that a failing row does not stop the next one from being contacted.
 */
package com.jalvadex.netty.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jalvadex.netty.client.common.TaskInsert;
import com.jalvadex.netty.client.entity.exception.NoResponseException;
import com.jalvadex.system.domain.SysEquipment;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.domain.SysTaskStrategies;
import com.jalvadex.system.mapper.SysEquipmentMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.jalvadex.system.mapper.SysTaskStrategiesMapper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * EquipmentClient and TaskInsert on mocked mappers, against local sockets that never answer.
 */
class EquipmentTest {

    private static final String HOST = "127.0.0.1";

    private final SysTaskMapper taskMapper = mock(SysTaskMapper.class);
    private final SysTaskStrategiesMapper strategiesMapper = mock(SysTaskStrategiesMapper.class);
    private final SysEquipmentMapper equipmentMapper = mock(SysEquipmentMapper.class);

    @BeforeEach
    void publishTaskInsert() {
        TaskInsert taskInsert = new TaskInsert();
        ReflectionTestUtils.setField(taskInsert, "sysTaskMapper", taskMapper);
        ReflectionTestUtils.setField(taskInsert, "sysTaskStrategiesMapper", strategiesMapper);
        ReflectionTestUtils.setField(taskInsert, "sysEquipmentMapper", equipmentMapper);
        // init is called by hand because no Spring container runs here; the tests then reach the
        // object through the static TaskInsert.taskInsert.
        taskInsert.init();
        // Fallback stub: any task type with no more specific stubbing gets an empty strategy,
        // which is why the type 2 task has no robot name.
        when(strategiesMapper.selectSysTaskStrategiesByTaskType(any())).thenReturn(new SysTaskStrategies());
    }

    @Test
    void eachTaskTakesOnlyItsOwnEquipmentAndStrategy() {
        SysTaskStrategies withRobot = new SysTaskStrategies();
        withRobot.setTaskRobotName("R1");
        when(strategiesMapper.selectSysTaskStrategiesByTaskType(1L)).thenReturn(withRobot);
        // Type 3 yields no strategy at all; insertNewTask must still insert a task, which the test
        // expects to have priority "1".
        when(strategiesMapper.selectSysTaskStrategiesByTaskType(3L)).thenReturn(null);
        SysTask first = TaskInsert.taskInsert.getSysTask(equipment("A", 1L));
        SysTask second = TaskInsert.taskInsert.getSysTask(equipment("B", 2L));
        assertEquals("R1", first.getRobotName());
        assertEquals("A", first.getOrderPublisher());
        assertNull(second.getRobotName());
        TaskInsert.taskInsert.insertNewTask(equipment("C", 3L));
        verify(taskMapper).insertSysTask(argThat(task -> "C".equals(task.getOrderPublisher()) && "1".equals(task.getTaskPriority())));
    }

    @Test
    void unansweredRequestClosesItsConnection() throws Exception {
        // Port 0 picks a free port; nobody accepts yet, but the backlog of 50 lets the client
        // connect and send.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName(HOST))) {
            assertThrows(NoResponseException.class, () -> client().readHoldingRegisters(10, 1, HOST, silent.getLocalPort()));
            // Accepted only after the call has failed, so the request bytes are already queued.
            try (Socket socket = silent.accept()) {
                socket.setSoTimeout(2000);
                // readAllBytes returns only at end of stream, so this passes only if the client
                // sent something and closed its side within the 2 s timeout.
                assertTrue(socket.getInputStream().readAllBytes().length > 0);
            }
        }
    }

    @Test
    void oneFailingDeviceLeavesTheNextPolled() throws Exception {
        Map<String, Object> broken = row("broken", 1);
        // no register count, so its handling throws before any request
        broken.remove("registerNum");
        try (ServerSocket next = new ServerSocket(0, 50, InetAddress.getByName(HOST))) {
            // accept below waits at most 10 s and throws if the second row is never contacted,
            // which fails the test.
            next.setSoTimeout(10000);
            when(equipmentMapper.getSysEquipment()).thenReturn(List.of(broken, row("next", next.getLocalPort())));
            client().serverRun();
            // The connection waits in the backlog, so accepting it after serverRun returns shows
            // that the second row was tried.
            next.accept().close();
        }
    }

    private EquipmentClient client() {
        EquipmentClient client = new EquipmentClient();
        ReflectionTestUtils.setField(client, "sysEquipmentMapper", equipmentMapper);
        return client;
    }

    private static SysEquipment equipment(String name, Long taskType) {
        SysEquipment equipment = new SysEquipment();
        equipment.setEquipmentName(name);
        equipment.setEquipmentIp(HOST);
        equipment.setTaskType(taskType);
        return equipment;
    }

    /**
     * Builds one equipment row as a column-name map, in the form the mocked getSysEquipment
     * returns; tests remove keys to break a row.
     */
    private static Map<String, Object> row(String name, int port) {
        Map<String, Object> row = new HashMap<>();
        row.put("equipmentName", name);
        row.put("equipmentIp", HOST);
        row.put("equipmentPort", port);
        row.put("projectName", "pick");
        row.put("readRegister", 10);
        row.put("registerType", 1);
        row.put("registerNum", 1);
        return row;
    }
}
