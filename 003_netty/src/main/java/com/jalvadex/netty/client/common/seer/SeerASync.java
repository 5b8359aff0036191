/*
 * Keeps one callback per 16-bit request serial number for replies handled asynchronously.
 * recordCallback stores the callback and marks the serial as ASYNC in SeerUtil.requestRecordMap.
 * When SeerUtil.analyzeResponse reads a reply with that serial, it passes the reply body to call.
 */
package com.jalvadex.netty.client.common.seer;

import com.jalvadex.netty.client.common.enumpool.RequestType;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 海康协议原生接口-异步封装
 */

public class SeerASync {

    private static final Logger log = LoggerFactory.getLogger(SeerASync.class);

    /**
     * 请求impl map
     */

    public static final ConcurrentHashMap<Character, Consumer<String>> requestCallbackMap
        = new ConcurrentHashMap<>();

    /**
     * record callback
     */

    public static void recordCallback(Character serialNo, Consumer<String> callBack) {
        requestCallbackMap.put(serialNo, callBack);
        // SeerUtil.analyzeResponse only dispatches replies whose serial number is recorded
        SeerUtil.requestRecordMap.put(serialNo, RequestType.ASYNC);
    }

    public static void call(Character serialNo, String content) {

        if (Objects.isNull(serialNo)) {
            return;
        }

        // A serial with no stored callback falls back to a consumer that only logs a warning. A
        // stored callback runs on the caller's thread and stays in the map after use.
        requestCallbackMap.getOrDefault(serialNo, x ->
            log.warn(String.format("no such callback record for request %s", serialNo))
        ).accept(content);

    }

}
