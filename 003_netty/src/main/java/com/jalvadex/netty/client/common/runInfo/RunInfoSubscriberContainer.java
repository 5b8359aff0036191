/*
 * Keeps run-info subscribers and feeds each message to them in registration order, handing each
 * one the RunInfo returned by the one before. The copy-on-write list lets subscribers be added or
 * removed while awake runs, and a loop already in progress keeps the list as it was when it began.
 */
package com.jalvadex.netty.client.common.runInfo;

import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.Channel;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实时消息订阅器容器
 */

public class RunInfoSubscriberContainer {

    private static final Logger log = LoggerFactory.getLogger(RunInfoSubscriberContainer.class);

    private final CopyOnWriteArrayList<RunInfoSubscriber> subscribers;

    public RunInfoSubscriberContainer() {
        this.subscribers = new CopyOnWriteArrayList<>();
    }

    /**
     * 添加订阅者
     */

    public void asSubscriber(RunInfoSubscriber subscriber) {
        // Duplicates are allowed, so a subscriber added twice is called twice per message; cancel
        // removes one occurrence.
        subscribers.add(subscriber);
    }

    /**
     * 移除订阅者
     */

    public void cancel(RunInfoSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * 唤醒全部订阅者
     */

    public void awake(RunInfo runInfo, Channel channel) {

        for (RunInfoSubscriber subscriber : subscribers) {

            // The message is saved before each call. If a subscriber throws, the error is logged
            // and runInfo keeps the object the previous subscriber returned, with its message put
            // back. The next subscriber still runs.
            JsonNode lastMsg = runInfo.getMsg();

            try {
                runInfo = subscriber.whenAcceptedMsg(runInfo, channel);
            }

            // 如果解析失败，重置消息实体
            catch (Exception e) {
                log.error("subscriber error", e);
                runInfo.setMsg(lastMsg);
            }

        }

    }

}
