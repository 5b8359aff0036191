package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 位姿
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Pose2d {

    //x坐标
    private double x;

    //y坐标
    private double y;

    //朝向角(弧度)
    private double yaw;
}
