/*
 * Holds three public String constants named for current floor, destination floor and door status.
 */
package com.jalvadex.netty.client.common.lift;

public class JinBoUtil {

    public static final String currentFloor = "";
    public static final String destFloor = "";
    public static final String doorStatus = "";

}
