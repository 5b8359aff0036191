package com.jalvadex.netty.client.common;

import java.nio.charset.StandardCharsets;

/**
 * 拼装 seer 十六进制报文文本用, 每个字节写成前置空格的两位大写十六进制, 可直接接在报文文本之后
 */
public class HexUtils {

    /**
     * 整数转4字节大端, 如 26 得到 " 00 00 00 1A"
     */
    public static String intToHexString(int value) {
        return String.format(" %02X %02X %02X %02X",
                (value >>> 24) & 0xff, (value >>> 16) & 0xff, (value >>> 8) & 0xff, value & 0xff);
    }

    /**
     * 字符串按UTF-8字节转换, 如 "{}" 得到 " 7B 7D"
     */
    public static String stringToHexString(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format(" %02X", b & 0xff));
        }
        return sb.toString();
    }
}
