/*
 * Classifies task messages by prefix: "pro" for project, "LM" or "CM" for station.
 */
package com.jalvadex.netty.client.common;

public class ChargeUtil {
    public static boolean isProjectMsg(String taskMsg) {
        return taskMsg.startsWith("pro");
    }

    public static boolean isStationMsg(String taskMsg) {
        return taskMsg.startsWith("LM")|taskMsg.startsWith("CM");
    }
}
