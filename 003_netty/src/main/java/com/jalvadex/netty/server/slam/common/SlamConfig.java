/*
 * Declares the three subscription recipes the server asks the robot to push, each on its own
 * channel (run info 0, pose 1, navigation 2), with trigger 0, frequency 2, toServer false and a
 * single segment named by SlamRunInfoTopicMsg. SUBSCRIBE_TOPICS lists the RTDERecipeTopic
 * constants to subscribe to. The static block then checks that no two of them share a channel.
 * Static fields initialize in text order, so the recipes must stay above the static block, or
 * getMode would return null there.
 */
package com.jalvadex.netty.server.slam.common;

import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.netty.client.common.rtde.RTDERecipe;
import com.jalvadex.netty.server.slam.entity.SlamRunInfoTopicMsg;

import java.util.HashSet;
import java.util.Set;

/**
 * SLAM 全局配置
 */
public class SlamConfig {

    /**
     * RUNNING作为数据订阅的chanel号
     * 用于获取RUNNING运行信息
     */
    public static final RTDERecipe RUN_INFO_DEF_MODE = RTDERecipe.builder()
            .chanel(0)
            .trigger(0)
            .frequency(2)
            .toServer(false)
            .segments(Lists.of(SlamRunInfoTopicMsg.RUNNING.getStr()))
            .build();

    /**
     * POSE作为数据订阅的chanel号
     * 用于获取POSE位姿信息
     */
    public static final RTDERecipe ACTUAL_POSE_MODE = RTDERecipe.builder()
            .chanel(1)
            .trigger(0)
            .frequency(2)
            .toServer(false)
            .segments(Lists.of(SlamRunInfoTopicMsg.POSE.getStr()))
            .build();

    /**
     * NAV作为数据订阅的chanel号
     * 用于获取NAV导航信息
     */
    public static final RTDERecipe NAV_INFO_MODE = RTDERecipe.builder()
            .chanel(2)
            .trigger(0)
            .frequency(2)
            .toServer(false)
            .segments(Lists.of(SlamRunInfoTopicMsg.NAV.getStr()))
            .build();

    /**
     * 订阅小车的推送消息
     */
    public static final RTDERecipeTopic[] SUBSCRIBE_TOPICS={
            RTDERecipeTopic.RUN,
            RTDERecipeTopic.POSE,
            RTDERecipeTopic.NAV
    };

    static{
        // Collects each channel seen so far, so a repeat is detected when add returns false.
        Set<Integer> set=new HashSet<>();
        for (RTDERecipeTopic topic : SUBSCRIBE_TOPICS) {
            if(!set.add(topic.getMode().getChanel())){
                // Thrown from a static initializer, this surfaces as ExceptionInInitializerError,
                // and SlamConfig cannot be used at all.
                throw new IllegalArgumentException("slam推送订阅消息chanel号重复，请重新配置");
            }
        }
    }
}
