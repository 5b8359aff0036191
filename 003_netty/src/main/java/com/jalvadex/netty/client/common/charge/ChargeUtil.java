/*
 * Sorts a charging station's project string by prefix: "pro" means a project to load, and "LM" or
 * "CP" a station to drive to.
 */
package com.jalvadex.netty.client.common.charge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChargeUtil {

    private static final Logger log = LoggerFactory.getLogger(ChargeUtil.class);

    /**
     * 判断是否是项目
     */
    public static boolean isProjectMsg(String taskMsg) {
        return taskMsg.startsWith("pro");
    }

    /**
     * 判断是否是站点
     */
    public static boolean isStationMsg(String taskMsg) {
        return taskMsg.startsWith("LM") | taskMsg.startsWith("CP");
    }
}
