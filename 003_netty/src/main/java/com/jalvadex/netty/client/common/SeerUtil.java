package com.jalvadex.netty.client.common;

import com.alibaba.fastjson2.JSONObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 赛尔通讯工具类 <br/>
 * 制作消息,编码
 *
 * <pre style="color:blue">
 * 消息协议:
 *  [0]__ MAGIC_NUMBER + PROTOCOL_VERSION  __
 * 	[2]__		   serialNo 			    __
 * 	[4]__         length 				    __
 * 	[8]__          type 				    __
 * 	[10]__   		RESERVE_AREA 			__
 * 	[16]__   data    ......                 __
 * </pre>
 *
 */
public class SeerUtil {

    private static final Logger log = LoggerFactory.getLogger(SeerUtil.class);

    /**
     * 记录请求回调响应处理 <br/>
     * </br>  seq   >:<   <p>向控制器发送请求的时候,会传入一个seq,用来识别同一个设备发送的多个请求</p>
     * </br> callBack    >:<   记录每一个请求的响应处理
     */
    public static final ConcurrentHashMap<Character, CallBack<?>> requestRecordMap = new ConcurrentHashMap<>();

    ////    与ROBOT通讯Socket服务 PORT

    /**
     * control port
     */
    public static final Integer PORT_CONTROL = 19205;
    /**
     * 下发任务连接端口
     */
    public static final Integer PORT_GOTARGET = 19206;

    /**
     * 协议字段 <b>magic number</b>
     */
    public static final byte MAGIC_NUMBER = 0x5A;
    /**
     * 协议字段 <b>version</b>
     */
    public static final byte PROTOCOL_VERSION = 0x01;

    /**
     * 10-15 ,预留区域（6byte）
     */
    public static final byte[] RESERVE_AREA = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    ///       响应回调代码匹配

    /**
     * 返回结果code key
     */
    public static final String RESPONSE_CODE_KEY  = "ret_code";
    /**
     * 返回结果code 成功
     */
    public static final String RESPONSE_SUCCESS_CODE   = "0";

    ////    Operate Control
    /**
     * 任务请求:前往目标点
     */
    public static final char robot_task_gotarget_req = 0x0BEB;
    /**
     * 任务请求:前往目标点列表
     */
    public static final char robot_task_gotargetlist_req = 0x0BFA;
    /**
     * 机器人简要状态:RobotStatus
     */
    public static final char robot_status_info_req = 0x03E8;
    /**
     * 机器人简要状态:RobotStation
     */
    public static final char robot_status_station_req = 0x0515;
    /**
     * Callback 其返回值为 <T> 类型数据
     * @param <T> 返回类型
     */
    @FunctionalInterface
    public interface CallBack<T> {
        /**
         * 请求回调处理
         * @param content 回调内容
         * @return 回调结果返回
         */
        T callBack(String content);
    }

    /**
     * 获取当前控制器暂未使用的serialNo(流水)
     *
     * @return 一个惟一流水机器码
     */
    public static char getSerialNo() {
        // Callers record their callbacks through SeerASync, in seer.SeerUtil's map, where replies are
        // dispatched, so the serial number is handed out and reserved there.
        return com.jalvadex.netty.client.common.seer.SeerUtil.getSerialNo();
    }

    /**
     * 根据发送内容和消息类型制作(编码)消息协议数据
     * @param jsonData 请求通讯的内容
     * @param type 消息类型
     * @return 请求的协议数据
     */
    public static byte[] getMessage(String jsonData, char type) {
        return getMessage(jsonData, getSerialNo(), type);
    }

    /**
     * 根据发送内容和流水及消息类型制作(编码)消息协议数据
     * @param jsonData 请求通讯的内容
     * @param serialNo 流水
     * @param type 消息类型
     * @return 请求的协议数据
     */
    public static byte[] getMessage(String jsonData, Character serialNo, char type) {
        return getMessage(jsonData, StandardCharsets.UTF_8, serialNo, type);
    }

    /**
     * 根据发送内容和流水及消息类型制作(编码)消息协议数据
     * @param jsonData 请求通讯的内容
     * @param charset 内容编码
     * @param serialNo 流水
     * @param type 消息类型
     * @return 请求的协议数据
     */
    public static byte[] getMessage(String jsonData, Charset charset, Character serialNo, char type) {
        // The length field counts encoded bytes, not characters: "é" is 2 bytes in UTF-8.
        byte[] data = jsonData.getBytes(charset);

        // 制作消息数据包
        ByteBuf bf = ByteBufAllocator.DEFAULT.buffer();
        // Header is always 16 bytes (1+1+2+4+2+6), written big-endian. A body of "{}" gives an
        // 18-byte frame whose length field is 2.
        bf.writeByte(MAGIC_NUMBER);                  //  1
        bf.writeByte(PROTOCOL_VERSION);              //  1
        bf.writeChar(serialNo);                      //  2
        bf.writeInt(data.length);                    //  4
        bf.writeChar(type);                          //  2
        bf.writeBytes(RESERVE_AREA);                 //  6
        bf.writeBytes(data);

        // Bytes are copied out before release so the returned array outlives the buffer.
        byte[] b = new byte[bf.readableBytes()];
        bf.readBytes(b);  bf.release();
        return b;
    }

    /**
     * An empty body gives a header-only frame of 16 bytes with length 0.
     */
    public byte[] getEmptyMessage(char type) {
        return getMessage("", getSerialNo(), type);
    }
    public byte[] getEmptyMessage(Character serialNo, char type) {
        return getMessage("", serialNo, type);
    }

    /**
     * 解析控制器返回的数据(解码) <br/>
     * 根据传入的ByteBuf数据取内容, 并将response回调给相应流水号的请求
     * 在回调的时候, 需要根据调用接口的不同, 而操作返回值
     * @param bf 字节缓存区
     * @return 响应内容
     */
    public static String analyzeResponse(ByteBuf bf) {
        // A null or empty buffer yields "" and no callback runs.
        if (Objects.isNull(bf) || bf.readableBytes() == 0) {
            return "";
        }

        // Fields are read in the order getMessage writes them; magic number and version are
        // skipped without checking.
        bf.skipBytes(2);                             //  0,1    (固定值)
        Character serialNo = bf.readChar();          //  2,3
        Integer len = bf.readInt();                  //  4,5,6,7
        Character type = bf.readChar();              //  8,9
        bf.skipBytes(RESERVE_AREA.length);           // 10,11,12,13,14,15  (固定值)

        // A negative length, or more than has arrived, rewinds to the marked reader index so
        // nothing counts as consumed.
        if (len < 0 || len > bf.readableBytes()) {
            bf.resetReaderIndex();
            return "";
        }

        byte[] bs = new byte[len];
        bf.readBytes(bs);
        String content = new String(bs, StandardCharsets.UTF_8);

        // The callback's return value is discarded and its entry is not removed here, so
        // getSerialNo keeps skipping that number.
        if (requestRecordMap.containsKey(serialNo)) {
            requestRecordMap.get(serialNo).callBack(content);
        }
        // Rewinding again leaves the buffer unconsumed for the caller.
        bf.resetReaderIndex();
        return content;
    }

    /**
     * 记录请求回调
     * @param serialNo 流水
     * @param callBack 回调函数
     * @return 该流水之前记录的回调函数
     */
    public static CallBack<?> record(Character serialNo, CallBack<?> callBack) {
        // Replaces any callback under the same serial number and returns it, or null if there was
        // none.
        return requestRecordMap.put(serialNo, callBack);
    }


    /**
     *  断言返回结果
     *  判断返回的code是否为成功状态
     *
     *  @param responseStr 返回结果
     *  @return 结果
     */
    public static boolean assertResponse(String responseStr) {
        // Counts as success when the text parses to null, ret_code is missing or empty, or
        // ret_code is "0"; any other code is failure.
        JSONObject rpJson = JSONObject.parseObject(responseStr);
        return Objects.isNull(rpJson) || StringUtils.isEmpty(rpJson.getString(RESPONSE_CODE_KEY))
                ||  RESPONSE_SUCCESS_CODE.equals(rpJson.getString(RESPONSE_CODE_KEY));
    }


    public static String toHexString(byte[] data) {
        StringBuilder ds = new StringBuilder();
        for (byte b : data) {
            // 65 is 'A' and 48 is '0', so byte 0x5A becomes "5A ". Every byte, the last included,
            // is followed by a space.
            int h = (b & 0xff) >>> 4, l = b & 0xf;
            char hc = h >= 10 ? (char) (h - 10 + 65) : (char) (h + 48);
            char lc = l >= 10 ? (char) (l - 10 + 65) : (char) (l + 48);
            ds.append(hc).append(lc).append(' ');
        }
        return ds.toString();
    }

}
