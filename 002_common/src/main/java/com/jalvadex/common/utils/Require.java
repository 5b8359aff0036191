/*
 * Passes the object and a lazily supplied message to KT.requireNotNull and returns its result.
 */
package com.jalvadex.common.utils;

/**
 * 参数校验
 */
public class Require {

    public static <T> T notNull(T obj, String message) {
        return KT.requireNotNull(obj, () -> message);
    }
}
