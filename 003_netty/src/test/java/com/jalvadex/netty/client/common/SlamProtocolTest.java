/*
 * Protocol-level tests for the robot links: the length field of hex command frames, distinct
 * JSON-RPC request ids, buffer use and serial numbers of SeerUtil messages, the error reply for an
 * unknown RPC method, a run-info callback, stopping the crossing timer, and static initialization
 * order of two SLAM classes. Netty's EmbeddedChannel takes the place of real sockets. tcpChannel
 * overrides both addresses so that code reading ports sees a TCP link.
 */
package com.jalvadex.netty.client.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.netty.client.common.slam.SlamScheduledTask;
import com.jalvadex.netty.client.entity.slam.RPCRequest;
import com.jalvadex.netty.client.entity.slam.RPCResponse;
import com.jalvadex.netty.client.handler.SeerResponseHandler;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceService;
import com.jalvadex.netty.server.slam.handler.RPCResourceLoader;
import com.jalvadex.system.domain.SysRobot;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.buffer.AbstractByteBufAllocator;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.buffer.UnpooledHeapByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.string.StringEncoder;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SlamProtocolTest {

    /**
     * Splits on whitespace and parses each token in base 16, narrowing it to a byte, so "D3"
     * becomes (byte) 0xD3 = -45.
     */
    private static byte[] hex(String frame) {
        String[] parts = frame.trim().split("\\s+");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }

    private static int lengthField(byte[] f) {
        // Reads bytes 4 to 7 as one big-endian 32-bit value; masking each byte with 0xff stops
        // sign extension, so bytes 00 00 01 02 give 258.
        return ((f[4] & 0xff) << 24) | ((f[5] & 0xff) << 16) | ((f[6] & 0xff) << 8) | (f[7] & 0xff);
    }

    // A channel that looks like a TCP link from local port 40001 to a robot port.
    private static EmbeddedChannel tcpChannel(int remotePort) {
        return new EmbeddedChannel() {
            @Override public SocketAddress remoteAddress() { return new InetSocketAddress("127.0.0.1", remotePort); }
            @Override public SocketAddress localAddress() { return new InetSocketAddress("127.0.0.1", 40001); }
        };
    }

    @Test
    void hexFramesCarryTheBodyByteCount() {
        byte[] load = hex(ControlUtils.ChangeLoadMap("{\"name\":\"站点一\"}"));
        // The expected length is the total minus a 16-byte header. The same check is made for
        // non-ASCII station names and for three frame builders.
        assertEquals(load.length - 16, lengthField(load));
        byte[] relocate = hex(ControlUtils.Relocate("1", "2", "0"));
        assertEquals(relocate.length - 16, lengthField(relocate));
        byte[] nav = hex(NavigationUtils.navigationToLocation("站点一"));
        assertEquals(nav.length - 16, lengthField(nav));

        byte[] confirm = hex(ControlUtils.ConfirmLocate());
        // The ConfirmLocate frame has no body: 16 bytes in all, a length of 0, and bytes 8 and 9
        // holding the big-endian value 0x07D3 (2003).
        assertEquals(16, confirm.length);
        assertEquals(0, lengthField(confirm));
        assertEquals(0x07D3, ((confirm[8] & 0xff) << 8) | (confirm[9] & 0xff));
    }

    @Test
    void requestIdsDiffer() throws Exception {
        // Two builds of the same getRunningInfo request are parsed back from UTF-8 with fastjson,
        // and their id fields must differ.
        byte[] a = SlamRequestMsgBuilder.buildMsg(AgvcInterfaceService.class.getMethod("getRunningInfo"));
        byte[] b = SlamRequestMsgBuilder.buildMsg(AgvcInterfaceService.class.getMethod("getRunningInfo"));
        assertNotEquals(JSONObject.parseObject(new String(a, StandardCharsets.UTF_8)).getLong("id"),
                JSONObject.parseObject(new String(b, StandardCharsets.UTF_8)).getLong("id"));
    }

    @Test
    void seerRepliesAllocateNoBuffersAndReleaseTheirOwn() {
        List<ByteBuf> allocated = new ArrayList<>();
        // A heap-only allocator that records every buffer it creates, so the test can count
        // allocations; direct requests go to the heap path too.
        AbstractByteBufAllocator alloc = new AbstractByteBufAllocator(false) {
            @Override protected ByteBuf newHeapBuffer(int initialCapacity, int maxCapacity) {
                ByteBuf buf = new UnpooledHeapByteBuf(this, initialCapacity, maxCapacity);
                allocated.add(buf);
                return buf;
            }
            @Override protected ByteBuf newDirectBuffer(int initialCapacity, int maxCapacity) {
                return newHeapBuffer(initialCapacity, maxCapacity);
            }
            @Override public boolean isDirectBufferPooled() { return false; }
        };
        ByteBuf frame = alloc.heapBuffer().writeBytes(SeerUtil.getMessage("{}", (char) 7, (char) 1000));
        // analyzeResponse returns the "{}" body. The list still holds only the input buffer, so no
        // new buffer was allocated.
        assertEquals("{}", SeerUtil.analyzeResponse(frame));
        assertEquals(1, allocated.size());
        // analyzeResponse is called directly here, so the test releases the frame it allocated.
        frame.release();

        // Registers a no-op callback under serial 7, the serial the reply frame below is built
        // with.
        SeerASync.recordCallback((char) 7, content -> { });
        ByteBuf reply = Unpooled.wrappedBuffer(SeerUtil.getMessage("{}", (char) 7, (char) 1000));
        EmbeddedChannel channel = new EmbeddedChannel(new SeerResponseHandler());
        channel.writeInbound(reply);
        assertEquals("{}", channel.readInbound());
        // A refCnt of 0 after the read shows that SeerResponseHandler released the inbound buffer
        // while passing on the decoded "{}" string.
        assertEquals(0, reply.refCnt());
    }

    @Test
    void seerSerialNumbersAreNotHandedOutTwice() {
        Set<Character> seen = new HashSet<>();
        try {
            for (int i = 0; i < 100; i++) {
                // Alternates between the SeerUtil of this package and the one in the seer package,
                // so the 100 serials must stay distinct across both.
                char no = i % 2 == 0 ? com.jalvadex.netty.client.common.seer.SeerUtil.getSerialNo() : SeerUtil.getSerialNo();
                assertEquals(true, seen.add(no), "serial " + (int) no + " handed out twice");
            }
        } finally {
            // Removes every serial seen from the static requestRecordMap, so that shared map is
            // left without them.
            seen.forEach(com.jalvadex.netty.client.common.seer.SeerUtil.requestRecordMap::remove);
        }
    }

    @Test
    void unknownRpcMethodReplyPassesTheEncoder() {
        EmbeddedChannel ch = new EmbeddedChannel();
        // StringEncoder follows RPCResourceLoader, so getting a ByteBuf back shows the reply
        // reached the encoder as a String it could encode.
        ch.pipeline().addLast(new RPCResourceLoader(), new StringEncoder());
        ch.writeInbound(JacksonHelper.toJson("{\"id\":3,\"method\":\"Nope.none\"}").orElseThrow());
        Object reply = ch.readOutbound();
        assertInstanceOf(ByteBuf.class, reply);
        // -32601 is the JSON-RPC 2.0 error code for a method that was not found.
        assertEquals(true, ((ByteBuf) reply).toString(StandardCharsets.UTF_8).contains("-32601"));
        ((ByteBuf) reply).release();
    }

    @Test
    void runInfoReplyBeforePoseAndNavDoesNotThrow() {
        // Remote port 30104 and robot number 990001 identify the test robot that ChannelManager
        // links to this channel.
        EmbeddedChannel ch = tcpChannel(30104);
        SysRobot robot = new SysRobot();
        robot.setRobotNo(990001L);
        robot.setRobotName("SLAM_PROTOCOL_TEST");
        ChannelManager.link(robot, ch);
        new SlamScheduledTask().reqRunInfo(ch);
        // The first two requests written by reqRunInfo are skipped; the third is taken as the
        // run-info request.
        ch.readOutbound();
        ch.readOutbound();
        RPCRequest runInfo = ch.readOutbound();
        JsonNode result = JacksonHelper.toJson("{\"battery\":80}").orElseThrow();
        // A success reply that has only a battery field arrives before any pose or navigation
        // data, and the callback must not throw.
        assertDoesNotThrow(() -> runInfo.getCallback().accept(RPCResponse.success(runInfo.getId(), result)));
        ch.close();
    }

    @Test
    void crossingTimerStopsWhenItsChannelCloses() {
        EmbeddedChannel ch = tcpChannel(30104);
        ch.pipeline().addLast(new SlamNettyClientActiveHandler());
        // Firing channelActive lets the handler start its timer.
        ch.pipeline().fireChannelActive();
        // closed the way a dropped link closes, not by EmbeddedChannel.close, which clears every timer
        ch.pipeline().close();
        // -1 from runScheduledPendingTasks means no scheduled task is left after the pipeline
        // close.
        assertEquals(-1, ch.runScheduledPendingTasks());
    }

    @Test
    void recipeTopicsLoadBeforeSlamConfig() throws Exception {
        // Builds a new URLClassLoader over the test class path with the platform loader as parent,
        // so both classes load again and their static initializers run in the order this test
        // chooses.
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        try (URLClassLoader fresh = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Class<?> topic = Class.forName("com.jalvadex.netty.server.slam.common.RTDERecipeTopic", true, fresh);
            // RTDERecipeTopic is initialized first, and channel 1 must map to POSE.
            assertEquals("POSE", topic.getMethod("ofChanel", int.class).invoke(null, 1).toString());
            Object[] subscribed = (Object[]) Class.forName("com.jalvadex.netty.server.slam.common.SlamConfig", true, fresh)
                    .getField("SUBSCRIBE_TOPICS").get(null);
            // SlamConfig, initialized afterwards, must list RUN, POSE and NAV in that order.
            assertEquals("[RUN, POSE, NAV]", java.util.Arrays.toString(subscribed));
        }
    }
}
