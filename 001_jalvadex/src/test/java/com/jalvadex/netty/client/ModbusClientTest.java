package com.jalvadex.netty.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvadex.system.domain.SysEquipment;
import com.jalvadex.system.domain.SysLift;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysEquipmentMapper;
import com.jalvadex.system.mapper.SysLiftMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Equipment and lift over Modbus TCP against the device stand-in of stubs/modbus. The pollers run
 * until the JVM ends, so the stand-ins do too.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ModbusClientTest {

    private static final String HOST = "127.0.0.1";

    @Autowired
    private EquipmentClient equipmentClient;
    @Autowired
    private LiftClient liftClient;
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysLiftMapper sysLiftMapper;

    /**
     * These are separate processes on separate ports: the register and coil equipment rows use the
     * first two, and lift row 1 uses the third.
     */
    private Device registerPlc;
    private Device coilPlc;
    private Device lift;
    /**
     * Lift row 1 as it was before the test, written back in restoreRows.
     */
    private SysLift liftRow;

    @BeforeAll
    void startDevicesAndPollers() throws Exception {
        registerPlc = Device.start();
        coilPlc = Device.start();
        lift = Device.start();
        // Both rows read two registers starting at 10, so 10 and 11. The tests expect the project
        // name plus the position in that range: register 11 gives pick2 and coil 10 gives pick1.
        sysEquipmentMapper.insertSysEquipment(equipment("modbus-register-plc", registerPlc, "1", 2L));
        sysEquipmentMapper.insertSysEquipment(equipment("modbus-coil-plc", coilPlc, "2", 3L));
        liftRow = sysLiftMapper.selectSysLiftByLiftId(1L);
        SysLift testLift = new SysLift();
        testLift.setLiftId(1L);
        testLift.setLiftIp(HOST);
        testLift.setLiftPort((long) lift.port);
        testLift.setLiftEnable(1L);
        // Only id, address, port and enable flag are set on the update object.
        sysLiftMapper.updateSysLift(testLift);
        // The pollers start after the rows are updated, so the test devices are among those they
        // read.
        equipmentClient.serverRun();
        liftClient.serverRun();
    }

    @AfterAll
    void restoreRows() {
        sysLiftMapper.updateSysLift(liftRow);
        for (String name : new String[]{"modbus-register-plc", "modbus-coil-plc"}) {
            sysEquipmentMapper.deleteSysEquipmentByEquipmentNo(sysEquipmentMapper.selectSysEquipmentByEquipmentName(name).getEquipmentNo());
            // Tasks are looked up by publisher name, so only those created from these two rows are
            // deleted.
            sysTaskMapper.deleteSysTaskByTaskNos(tasksOf(name).stream().map(SysTask::getTaskNo).toArray(Long[]::new));
        }
    }

    @Test
    void registerAtOneBecomesWaitingTaskAndIsReset() throws Exception {
        registerPlc.command("hr 11 1");
        await(() -> registerPlc.command("hr 11") == 0);
        List<SysTask> tasks = tasksOf("modbus-register-plc");
        // Exactly one task is expected, since only this test writes to the register device.
        assertEquals(1, tasks.size());
        SysTask task = tasks.get(0);
        assertEquals("pick2", task.getTaskMsg());
        assertEquals(1L, task.getTaskStatus());
        // Publisher address and location come from the equipment row, and task type 2 is the type
        // that row was given.
        assertEquals(HOST, task.getPublisherIp());
        assertEquals("LM7", task.getPublisherLocation());
        assertEquals(2L, task.getTaskType());
        assertEquals("1", task.getTaskPriority());
    }

    @Test
    void coilRegisterTypeSwitchesTheCoilOff() throws Exception {
        coilPlc.command("coil 10 1");
        coilPlc.command("hr 10 1");
        await(() -> coilPlc.command("coil 10") == 0);
        // With register type 2 the poller clears the coil, so the test resets hr 10 itself to keep
        // it from staying at 1.
        coilPlc.command("hr 10 0");
        List<SysTask> tasks = tasksOf("modbus-coil-plc");
        // The coil tests share the device and its tasks and their order is not fixed, so this
        // check accepts pick1 tasks from either test.
        assertTrue(!tasks.isEmpty() && tasks.stream().allMatch(task -> "pick1".equals(task.getTaskMsg())));
    }

    @Test
    void coilAloneAtOneBecomesTaskAndIsReset() throws Exception {
        coilPlc.command("coil 10 1");
        await(() -> coilPlc.command("coil 10") == 0);
        // anyMatch, because the other coil test may already have added pick1 tasks for the same
        // publisher.
        assertTrue(tasksOf("modbus-coil-plc").stream().anyMatch(task -> "pick1".equals(task.getTaskMsg())));
    }

    @Test
    void liftReportsFloorAndDoor() throws Exception {
        lift.command("hr 0 3");
        lift.command("hr 4 1");
        // Holding registers 0 and 4 show up at indexes 0 and 4 of the lift state; the test name
        // calls them floor and door.
        await(() -> LiftClient.getLiftInfo()[0] == 3 && LiftClient.getLiftInfo()[4] == 1);
        // Writing 0 back checks that the array follows later changes, not only the first value.
        lift.command("hr 4 0");
        await(() -> LiftClient.getLiftInfo()[4] == 0);
    }

    private SysEquipment equipment(String name, Device device, String registerType, Long taskType) {
        SysEquipment equipment = new SysEquipment();
        equipment.setEquipmentName(name);
        equipment.setEquipmentIp(HOST);
        equipment.setEquipmentPort((long) device.port);
        // The read range is registerNum registers starting at readRegister, here 10 and 11.
        equipment.setReadRegister(10L);
        equipment.setRegisterNum(2L);
        equipment.setRegisterType(registerType);
        equipment.setProjectName("pick");
        equipment.setLMx("LM7");
        equipment.setEquipmentType(1L);
        equipment.setEquipmentEnable(1);
        equipment.setTaskType(taskType);
        return equipment;
    }

    private List<SysTask> tasksOf(String publisher) {
        SysTask filter = new SysTask();
        filter.setOrderPublisher(publisher);
        return sysTaskMapper.selectSysTaskList(filter);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Fixed 20 s limit with 200 ms polls; the condition runs first, so one that is already
        // true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(200);
        }
    }

    /** The stand-in of stubs/modbus as a process, driven by its stdin commands. */
    private static final class Device {
        /**
         * Port handed to the process and stored in the equipment and lift rows.
         */
        final int port;
        final PrintWriter in;
        final BufferedReader out;

        private Device(int port, Process process) {
            this.port = port;
            // Autoflush sends each println at once; without it, command would wait on readLine for
            // a reply to a line never sent.
            this.in = new PrintWriter(process.getOutputStream(), true);
            this.out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }

        static Device start() throws IOException {
            int port;
            // Binding port 0 gets a free port, which is released before the child process binds
            // it.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
                port = free.getLocalPort();
            }
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    Paths.get("..", "stubs", "modbus", "ModbusDevice.java").toString(), String.valueOf(port), HOST)
                    .redirectErrorStream(true).start();
            // The process is destroyed only by a shutdown hook, since the pollers keep using it
            // after the tests.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            Device device = new Device(port, process);
            // Blocks on the first output line, which must start with listening, so the device
            // accepts connections before rows point at it.
            assertTrue(device.out.readLine().startsWith("listening"));
            return device;
        }

        /** Sends one command and returns the value the stand-in prints back. */
        synchronized int command(String line) throws IOException {
            // Writing and reading under the device lock keeps each reply with the caller whose
            // command caused it.
            in.println(line);
            // The reply's third space-separated field is parsed, for example "x y 7" gives 7; a
            // line with fewer fields throws.
            return Integer.parseInt(out.readLine().split(" ")[2]);
        }
    }
}
