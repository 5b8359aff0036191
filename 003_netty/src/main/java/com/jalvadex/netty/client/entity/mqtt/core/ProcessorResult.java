/*
 * Shared string constants that name a processing outcome, either success or fail.
 */
package com.jalvadex.netty.client.entity.mqtt.core;

public class ProcessorResult {
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

}
