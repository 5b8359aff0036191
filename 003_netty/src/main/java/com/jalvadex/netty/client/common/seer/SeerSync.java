/*
 * Turns a request into a blocking call. synRequest registers a one-count latch under the request
 * number, runs the action that sends the request, then waits. It is released when wake is called
 * with the same key, which SeerUtil.analyzeResponse does for a reply whose serial is marked SYNC.
 * The shared requestSyncMap links the waiting thread to the thread reading replies.
 */
package com.jalvadex.netty.client.common.seer;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 海康协议原生接口-同步封装
 */

public class SeerSync {

    private static final Logger log = LoggerFactory.getLogger(SeerSync.class);

    /**
     * 请求同步map
     */

    public static final ConcurrentHashMap<Object, CountDownLatch> requestSyncMap
        = new ConcurrentHashMap<>();

    // region 同步实现

    /**
     * 单请求阻塞同步
     */

    public static final Long DEFAULT_BLOCKED_TIMEOUT = 10L;
    public static final TimeUnit DEFAULT_BLOCKED_TimeUnit = TimeUnit.SECONDS;

    public static boolean synRequest(Object requestNo, Runnable questAction) {
        return synRequest(requestNo, questAction, DEFAULT_BLOCKED_TIMEOUT, DEFAULT_BLOCKED_TimeUnit);
    }

    public static boolean synRequest(Object requestNo, Runnable questAction, Long timeout, TimeUnit unit) {

        CountDownLatch syncCount = new CountDownLatch(1);
        // The latch is stored before the action runs, so a reply arriving during or right after
        // sending still finds it.
        requestSyncMap.put(requestNo, syncCount);
        questAction.run();

        boolean earlyWakeUp = false;

        try {
            // Returns true only if wake came within the timeout; both a timeout and an interrupt
            // return false.
            earlyWakeUp = syncCount.await(timeout, unit);
        }
        catch (InterruptedException e) {
            log.error(String.format("SyncSeerQuest %s failed ！", requestNo));
            return false;
        }

        return earlyWakeUp;

    }

    /**
     * 唤醒同步请求
     */

    public static boolean wake(Object serialNo) {

        // 忽略未知serialNo
        if (Objects.isNull(serialNo)) {
            return false;
        }

        // 忽略未知的countDown
        CountDownLatch syncCount = requestSyncMap.get(serialNo);
        if (Objects.isNull(syncCount)) {
            return false;
        }

        // The latch starts at one, so a second wake for the same key changes nothing but still
        // returns true.
        syncCount.countDown();
        return true;

    }

    // endregion

}
