package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 轨迹点
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Point2d {

    //x坐标
    private double x;

    //y坐标
    private double y;
}
