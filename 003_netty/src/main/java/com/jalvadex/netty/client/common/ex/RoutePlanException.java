/*
 * Checked exception for route planning failures. Its constructors take a message, a wrapped cause,
 * or both; the two-argument form only accepts an IOException cause.
 */
package com.jalvadex.netty.client.common.ex;

import java.io.IOException;

/**
 * 路线规划异常，在导航过程中，规划下一段路线不可用时，抛出。
 *
 */
public class RoutePlanException extends Exception{
    public RoutePlanException(String message) {
        super(message);
    }

    public RoutePlanException() {
    }

    public RoutePlanException(Exception e) {
        super(e);
    }

    public RoutePlanException(String str, IOException e) {
        super(str, e);
    }
}
