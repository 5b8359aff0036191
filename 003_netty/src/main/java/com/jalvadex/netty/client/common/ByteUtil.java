/*
 * Formats a byte array as contiguous uppercase hex text.
 */
package com.jalvadex.netty.client.common;

public class ByteUtil {

    /**
     * 字节数组转十六进制字符串, 如 {0x5A, 0x01} 得到 "5A01"
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking stops sign extension, so byte -1 prints FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
