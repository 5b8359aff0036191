/*
 * Wraps a robot status message as a JSON node, with an int slot that subscribers set to report
 * their handling result.
 */
package com.jalvadex.netty.client.common.runInfo;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * 实时消息: 机器人上报的状态报文, 以及订阅者附加的处理结果
 */
public class RunInfo {

    /**
     * 空消息, RunInfoHandler 不会将其分发给订阅者
     */
    public static final RunInfo EMPTY_INFO = new RunInfo(JacksonHelper.empty());

    /**
     * 未附加任何结果, 不能与 Navigator 的到达(0)/失败(1)/异常(2)混同
     */
    public static final int NO_EXTRA_MSG = -1;

    /**
     * 订阅者附加的处理结果
     */
    public int extraMsg = NO_EXTRA_MSG;

    private JsonNode msg;

    private RunInfo(JsonNode msg) {
        this.msg = msg;
    }

    /**
     * 报文为 null 时返回 EMPTY_INFO
     */
    public static RunInfo of(JsonNode msg) {
        // A null message maps to the shared EMPTY_INFO rather than a new instance, so it can be
        // recognised by identity.
        return msg == null ? EMPTY_INFO : new RunInfo(msg);
    }

    public JsonNode getMsg() {
        return msg;
    }

    public void setMsg(JsonNode msg) {
        this.msg = msg;
    }
}
