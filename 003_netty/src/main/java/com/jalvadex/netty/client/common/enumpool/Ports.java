package com.jalvadex.netty.client.common.enumpool;

/**
 *  所有端口
 *
 */
public interface Ports {
    /**
     * slam导航端口
     */
    int SLAM_NAV_PORT = 30104;
    /**
     * slam运行时数据上报端口
     */
    int SLAM_RUN_INFO_PORT = 30110;
    /**
     * slam工程同步端口
     */
    int SLAM_PROj_PORT = 29999;

    /**
     * seer导航端口
     */
    int SEER_NAV_PORT = 19206;
    /**
     * seer运行上报状态端口
     */
    int SEER_RUN_INFO_PORT = 19301;


    /**
     * seer工程同步端口
     */
    int SEER_PROj_PORT = 1206;

}
