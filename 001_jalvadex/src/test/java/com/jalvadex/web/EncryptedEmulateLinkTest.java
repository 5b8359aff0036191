/*
 * Checks that, with the encryption setting switched on, an emulated robot added through the web
 * API ends up with a parsed status in the client handler's robot map. A one-time setup copies the
 * natively built library into the two places it is loaded from. The test then starts the
 * connection loop, posts the emulated robot and polls for its status. Cleanup deletes the robot,
 * waits for its run-info channel to close and turns encryption off again. Console output is
 * captured to show that the login went through the decryption path.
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

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.handler.NettyClientHandler;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.listener.AddRobotEventListener;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.thread.ThreadClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * With encryption on, an emulated robot links, logs in and streams its status through
 * EncryptCodec and the RobotCrypto stand-in (stubs/robotcrypto, built by 003_netty)
 */
@SpringBootTest(properties = "aubo.encryptEnable=true")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class EncryptedEmulateLinkTest {

    /**
     * Loopback address, name and dock are shared by the add request, the status lookup and
     * cleanup. The asserted station must equal the dock sent here.
     */
    private static final String IP = "127.0.0.31";
    private static final String NAME = "ENC31";
    private static final String DOCK = "pp1";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private ThreadClient threadClient;
    @Autowired
    private SysRobotMapper sysRobotMapper;
    @Autowired
    private AuboConfig auboConfig;

    /**
     * 库放在 README 所说的位置: JNA 按 jna.library.path, EncryptUtils 的 System.load 按相对工作目录(001_jalvadex)的路径
     */
    @BeforeAll
    static void placeLibrary() throws Exception {
        // The path is resolved against the working directory and normalized, so the parent
        // directory handed to JNA below is absolute and has no ../ parts.
        Path lib = Paths.get("../003_netty/target/native/libRobotCrypto.so").toAbsolutePath().normalize();
        System.setProperty("jna.library.path", lib.getParent().toString());
        // This path is relative, so the copy lands under the working directory. createDirectories
        // keeps a fresh tree from failing the copy, and REPLACE_EXISTING lets reruns overwrite an
        // earlier copy.
        Path dll = Paths.get("aubo-admin/src/main/resources/lib/RobotCrypto.dll");
        Files.createDirectories(dll.getParent());
        Files.copy(lib, dll, StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    void emulatedRobotStatusReachesRobotMap(CapturedOutput output) throws Exception {
        // 连接循环由 AuboApplication.main 启动; 先清掉其他测试留下的新增事件, 待循环连完库中已有机器人再新增
        new AddRobotEventListener().setAddRobot();
        // Runs the connection loop on a pool thread. The three-second sleep gives it time to
        // finish the robots already stored before the emulated one is posted.
        ThreadUtil.execute(threadClient);
        Thread.sleep(3000);
        mvc.perform(post("/system/emulate").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"emulateIp\":\"" + IP + "\",\"emulateName\":\"" + NAME + "\",\"emulateLocation\":\"" + DOCK + "\"}"))
                .andExpect(jsonPath("$.code").value(200));
        try {
            // Polls the robot map, with a limit of 60, until a status string for this name
            // appears. The station and battery checked below are read from that string.
            String msg = await(() -> NettyClientHandler.getRobotMsg(NAME), 60);
            assertNotNull(msg, "no status of " + NAME + " in the robot map");
            JSONObject status = JSON.parseObject(msg);
            assertEquals(DOCK, status.getString("station"));
            assertEquals("0.77", status.getString("battery"));
            // 登录请求与推送确实经过了加密库
            assertTrue(output.getOut().lines().anyMatch(l -> l.startsWith("解密结果：") && l.contains("AgvcInterface.login")));
        } finally {
            // Read before the delete request, because afterwards the row is gone and the channel
            // check below needs the robot. A null here means the add never stored it.
            SysRobot robot = sysRobotMapper.selectSysRobotByRobotIp(IP);
            mvc.perform(delete("/system/emulate/" + IP));
            // The empty string only marks the condition as met: either the robot was never stored
            // or its run-info channel is gone, so the link is down before the method returns.
            await(() -> robot == null || ChannelManager.runInfoChannelOf(robot) == null ? "" : null, 15);
            // Switches encryption off on the injected config bean once the link is down.
            auboConfig.setEncryptEnable(false);
        }
    }
}
