/*
 * Maps each running-info topic name to a constant, and of() turns an incoming topic string back
 * into its constant.
 */
package com.jalvadex.netty.server.slam.entity;

/**
 * 运行状态中topic名称
 */

public enum SlamRunInfoTopicMsg {

    //运行状态信息发布话题,消息类型 slam_msgs::RunningInfo
    RUNNING("R1_running_info"),

    //实时位置信息发布话题,消息类型 slam_msgs::Pose2d
    POSE("R1_actual_pose"),

    //导航阻挡发布话题,消息类型 slam_msgs::NavInfo
    NAV("R1_nav_info");

    private final String str;

    SlamRunInfoTopicMsg(String str) {
        this.str = str;
    }

    public static SlamRunInfoTopicMsg of(String str) throws Exception {
        for (SlamRunInfoTopicMsg value : values()) {
            if (value.str.equals(str)) {
                return value;
            }
        }
        // An unmatched name, null included, falls through the scan and raises a bare Exception
        // that callers must catch.
        throw new Exception();
    }

    public  String getStr() {
        return str;
    }
}
