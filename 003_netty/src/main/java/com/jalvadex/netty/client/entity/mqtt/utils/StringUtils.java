/*
 * Null-safe emptiness check: true for null or a zero-length string, while whitespace counts as
 * content.
 */
package com.jalvadex.netty.client.entity.mqtt.utils;

public class StringUtils {


    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
