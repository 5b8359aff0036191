/*
 * Asks a robot for its navigation task status synchronously and maps the numeric status codes to
 * named states. getNavigationStatusSync builds a request with "simple": false and gives
 * SeerUtil.requestSync the write to perform under the serial id. It reads the response content by
 * that id only when requestSync reports success. The is* helpers compare a code with one enum
 * constant's value.
 */
package com.jalvadex.netty.client.common.seer.template;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.common.seer.SeerProtoType;
import com.jalvadex.netty.client.common.seer.SeerUtil;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 导航状态查询
 *
 */
@Component
public class StatusTemplate {

    private static final Logger log = LoggerFactory.getLogger(StatusTemplate.class);

    /**
     * Numeric navigation states 0 to 5, as carried in status replies.
     */
    public enum NavigationTypeStatus {
        NONE(0),
        WAITING(1),
        RUNNING(2),
        SUSPENDED(3),
        COMPLETED(4),
        FAILED(5);

        private Integer value;

        @Override
        public String toString() {
            // Prints the code rather than the name, for example "value=2" for RUNNING.
            return "value=" + value;
        }

        public Integer getValue() {
            return this.value;
        }

        NavigationTypeStatus(int type) {
            this.value = type;
        }

    }

    public static String getNavigationStatusSync(Channel channel) {
        final char id = SeerUtil.getSerialNo();
        final byte[] message = SeerUtil.buildMessage(JSONObject.of("simple", false).toString(), id, SeerProtoType.Status.robot_status_task_req);
        // The raw byte array is written here, while NavigationTemplate writes the hex-string form.
        boolean result = SeerUtil.requestSync(id, () -> channel.writeAndFlush(message));
        if (!result) {
            // Null tells the caller the synchronous request did not succeed.
            return null;
        }
        String contentJson = SeerUtil.getResponseContent(id);

        return contentJson;
    }


    public static boolean isRunning(Integer navigationStatus) {
        // Integer.equals returns false for a null code, so a missing status is never treated as
        // running.
        return NavigationTypeStatus.RUNNING.value.equals(navigationStatus);
    }

    public static boolean isCompleted(Integer navigationStatus) {
        return NavigationTypeStatus.COMPLETED.value.equals(navigationStatus);
    }

    public static boolean isFailed(Integer navigationStatus) {
        return NavigationTypeStatus.FAILED.value.equals(navigationStatus);
    }

    public static boolean isSuspended(Integer navigationStatus) {
        return NavigationTypeStatus.SUSPENDED.value.equals(navigationStatus);
    }
}
