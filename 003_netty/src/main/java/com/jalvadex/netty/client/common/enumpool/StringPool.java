/*
 * Groups shared string constants as interface fields: LogTopic holds log topic names such as
 * "navigation" and "task_status", and LogMsg declares none.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 * 常见字符串
 *
 */
public interface StringPool {
    interface  LogTopic{
        String task_publisher = "task_publish";
        String project_monitor = "project_monitor";
        String channel_action = "channel_action";
        String navigation = "navigation";

        String graph_context = "graph_context";
        String robot_context = "robot_context";

        String task_status = "task_status";
    }

    interface LogMsg {

    }
}
