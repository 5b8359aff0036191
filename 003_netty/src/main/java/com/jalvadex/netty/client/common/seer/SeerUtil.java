/*
 * Builds and parses the robot protocol's binary frames: a 16-byte header of magic number, version,
 * serial number, body length, message type and reserved bytes, followed by a UTF-8 JSON body.
 * Serial numbers tie replies to requests through requestRecordMap, which marks each serial SYNC or
 * ASYNC. analyzeResponse stores each reply body in responseContentMap, then wakes the thread
 * blocked in SeerSync or runs the SeerASync callback. A reply whose serial was never recorded is
 * read but neither stored nor dispatched.
 */
package com.jalvadex.netty.client.common.seer;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.common.enumpool.RequestType;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 海康协议工具类
 */

public class SeerUtil {

    private static final Logger log = LoggerFactory.getLogger(SeerUtil.class);

    /**
     * 响应map
     */

    public static final ConcurrentHashMap<Character, String> responseContentMap
        = new ConcurrentHashMap<>();

    /**
     * 请求记录map
     */

    public static final ConcurrentHashMap<Character, RequestType> requestRecordMap
        = new ConcurrentHashMap<>();

    // region 常量定义

    /**
     * 导航端口 19206
     */

    public static final Integer PORT_GOTARGET = 19206;

    /**
     * 幻数 = 0x5A
     */

    public static final byte MAGIC_NUMBER = 0x5A;
    /**
     * 协议版本 = 0x01
     */
    public static final byte PROTOCOL_VERSION = 0x01;
    /**
     * 预留区域
     */
    public static final byte[] RESERVE_AREA = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    // endregion

    // region 请求

    /**
     * 获取请求号 [三方库的请求为long，海康的仅支持16位的char]
     */

    public static char getSerialNo() {

        // The serial number starts from the low 16 bits of the clock, e.g. millis 0x12345 gives
        // 0x2345. It then steps past serial numbers already in requestRecordMap, wrapping from
        // 0xFFFF to 0, for at most 0xFFFE steps. The one returned is put there at once (as SYNC,
        // until its request records its own type), so no other thread is handed it meanwhile.
        char next = (char) (System.currentTimeMillis() & 0xFFFF);
        // 避免key冲突
        int flag = 0;
        while (requestRecordMap.putIfAbsent(next, RequestType.SYNC) != null && ++flag < 0xFFFF) {
            next++;
        }
        return next;

    }

    /**
     * 构造报文
     */

    public static byte[] buildMessage(String jsonData, char type) {
        return buildMessage(jsonData, getSerialNo(), type);
    }

    public static byte[] buildMessage(String jsonData, Character serialNo, char type) {
        return buildMessage(jsonData, StandardCharsets.UTF_8, serialNo, type);
    }

    /**
     * The header takes 1+1+2+4+2+6 = 16 bytes, so a 10-byte body gives a 26-byte frame. Netty
     * writes the char and int fields big-endian, so serial 0x2345 goes out as bytes 23 45. The
     * length field counts encoded bytes, not characters.
     */
    public static byte[] buildMessage(String jsonData, Charset charset, Character serialNo, char type) {

        // 正文数据

        byte[] data = jsonData.getBytes(charset);

        // 构造用户数据区

        ByteBuf bf = ByteBufAllocator.DEFAULT.buffer();

        // 幻数：1byte
        bf.writeByte(MAGIC_NUMBER);
        // 版本号：1byte
        bf.writeByte(PROTOCOL_VERSION);
        // 序列号：2byte
        bf.writeChar(serialNo);
        // 正文数据长度：4byte
        bf.writeInt(data.length);
        // 报文类型：2byte
        bf.writeChar(type);
        // 预留区域：6byte
        bf.writeBytes(RESERVE_AREA);
        // 内容
        bf.writeBytes(data);

        // The bytes are copied into a plain array and the buffer is released here, so callers
        // receive an array and hold no buffer.
        byte[] b = new byte[bf.readableBytes()];
        bf.readBytes(b);
        bf.release();
        return b;

    }

    /**
     * 构造空报文
     */

    public static byte[] buildEmptyMessage(char type) {
        // An empty body still yields the full 16-byte header, with length 0.
        return buildMessage("", getSerialNo(), type);
    }

    public static byte[] buildEmptyMessage(Character serialNo, char type) {
        return buildMessage("", serialNo, type);
    }

    /**
     * 解析buff响应
     */

    public static String analyzeResponse(ByteBuf bf) {

        if (Objects.isNull(bf) || bf.readableBytes() == 0) {
            return "";
        }

        // 1byte幻数、1byte版本号
        bf.skipBytes(2);
        // Header fields are read in the order buildMessage wrote them; the message type is read
        // only to move past it.
        Character serialNo = bf.readChar();
        Integer len = bf.readInt();
        // 报文类型
        bf.readChar();
        bf.skipBytes(RESERVE_AREA.length);

        // 正文长度须在可读范围内
        if (len < 0 || len > bf.readableBytes()) {
            // A negative length, or one longer than what remains, is rejected before allocating;
            // for example, len 100 with 40 bytes left throws.
            throw new IndexOutOfBoundsException(String.format(
                "invalid data length %d, readable bytes %d", len, bf.readableBytes()));
        }

        byte[] bs = new byte[len];
        bf.readBytes(bs);
        String content = new String(bs, StandardCharsets.UTF_8);

        // 串号未知的请求不做记录与回调

        if (!requestRecordMap.containsKey(serialNo)) {
            // This return comes after the body has been consumed, so the caller gets an empty
            // string just as for an empty buffer.
            return "";
        }

        // The body is stored before waking the waiter, so a thread released by SeerSync.wake can
        // fetch it with getResponseContent.
        recordResponseContent(serialNo, content);

        // 同步回调

        switch (requestRecordMap.get(serialNo)) {

            // 唤醒同步请求
            case SYNC:

                SeerSync.wake(serialNo);
                break;

            case ASYNC:

                SeerASync.call(serialNo, content);
                break;

        }

        // 重置reader
        bf.resetReaderIndex();

        // Only this path moves the reader back to the buffer's mark; the early returns and the
        // exception leave it where reading stopped.
        return content;

    }

    /**
     * 校验返回的响应
     */

    public static final String RESPONSE_CODE_KEY = "ret_code";
    public static final String RESPONSE_SUCCESS_CODE = "0";

    /**
     * Returns true when the text parses to no object, when ret_code is absent or empty, or when it
     * equals "0". So {"ret_code":0} passes, because getString turns the number into "0", while
     * {"ret_code":40000} fails.
     */
    public static boolean assertResponse(String responseStr) {

        JSONObject rpJson = JSONObject.parseObject(responseStr);

        return Objects.isNull(rpJson)
            || StringUtils.isEmpty(rpJson.getString(SeerUtil.RESPONSE_CODE_KEY))
            || SeerUtil.RESPONSE_SUCCESS_CODE.equals(rpJson.getString(SeerUtil.RESPONSE_CODE_KEY));

    }

    /**
     * 将二进制转十六进制字符
     */

    public static String toHexString(byte[] data) {

        StringBuilder ds = new StringBuilder();

        for (byte b : data) {

            // Masking with 0xFF first keeps a negative byte's sign bits out of the shift. Byte
            // 0xAF gives h 10 and l 15 and is appended as "AF ", so each byte yields two
            // upper-case digits and a space, including a trailing one.
            int h = (b & 0xFF) >>> 4;
            int l = b & 0xF;

            // 输出高位
            char hc = (h >= 10) ? (char) (h - 10 + 'A') : (char) (h + '0');
            // 输出低位
            char lc = (l >= 10) ? (char) (l - 10 + 'A') : (char) (l + '0');

            ds.append(hc).append(lc).append(' ');

        }

        return ds.toString();

    }

    /**
     * 同步请求
     */
    public static boolean requestSync(Character requestNo, Runnable questAction, Long timeout, TimeUnit unit) {
        // The serial is marked SYNC before the action sends anything, so analyzeResponse wakes the
        // latch rather than calling an async callback.
        requestRecordMap.put(requestNo, RequestType.SYNC);
        return SeerSync.synRequest(requestNo, questAction, timeout, unit);
    }

    public static boolean requestSync(Character requestNo, Runnable questAction) {
        requestRecordMap.put(requestNo, RequestType.SYNC);
        return SeerSync.synRequest(requestNo, questAction);
    }

    // endregion

    /**
     * 更新响应字符串
     */

    public static void recordResponseContent(Character serialNo, String content) {

        if (Objects.isNull(serialNo)) {
            return;
        }

        responseContentMap.put(serialNo, content);

    }

    /**
     * 获取响应字符串
     */

    public static String getResponseContent(Character serialNo) {
        // Returns null for a null serial or one with no stored reply; stored replies stay in the
        // map after being read.
        return Objects.isNull(serialNo) ? null : responseContentMap.get(serialNo);
    }

}
