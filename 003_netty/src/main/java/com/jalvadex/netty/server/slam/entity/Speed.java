package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 当前速度
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Speed {

    //线速度
    double v;

    //角速度
    double w;
}
