/*
 * Lombok bean pairing a header with a station point's type string and its Pose2d position.
 */
package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 点位位置
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class StationMark {

     Header header;

     //点位类型
     String type;

    //点位位置
     Pose2d pose;
}
