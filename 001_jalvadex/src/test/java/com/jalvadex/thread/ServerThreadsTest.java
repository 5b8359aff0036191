/*
 * Starts both server loops itself on pool threads and checks each one only by the text it prints,
 * read back from captured standard output.
 */
package com.jalvadex.thread;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.thread.ThreadUtil;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The TCP service (ThreadServer, netty.server.port) takes a client and the AMR UDP service
 * (ThreadAMRServer, port 8089) a datagram, each handler printing what it got
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ServerThreadsTest {

    @Autowired
    private ThreadServer threadServer;
    @Autowired
    private ThreadAMRServer threadAMRServer;
    @Value("${netty.server.port}")
    private int port;

    @Test
    void tcpAndUdpServicesHandleWhatTheyGet(CapturedOutput output) throws Exception {
        // The servers are not started by the context here, and nothing stops them after the test.
        ThreadUtil.execute(threadServer);
        ThreadUtil.execute(threadAMRServer);
        // Both startup lines must appear before any client connects. await tries 40 times at 250
        // ms, so it waits up to 10 s.
        assertTrue(await(() -> output.getOut().contains("TCP服务器启动成功") && output.getOut().contains("AMR服务器启动成功")));

        try (Socket client = new Socket()) {
            client.connect(new InetSocketAddress("127.0.0.1", port), 2000);
            OutputStream out = client.getOutputStream();
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The server prints the peer's port, which is this socket's local port; for example,
            // local port 53012 must appear as 53012 followed by the online text.
            assertTrue(await(() -> output.getOut().contains(client.getLocalPort() + " 上线了")));
        }
        try (DatagramSocket udp = new DatagramSocket()) {
            // A distinctive payload, so the check matches this datagram's own text in the output.
            byte[] data = "amr-datagram-14".getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 8089)));
        }
        assertTrue(await(() -> output.getOut().contains("amr-datagram-14")));
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Returns false instead of failing, so the caller's assertTrue reports which step timed
        // out.
        for (int i = 0; i < 40; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }
}
