/*
 * Immutable x and y of a curve control point, held as BigDecimal.
 */
package com.jalvadex.netty.client.common;

import java.math.BigDecimal;

import lombok.Value;

/**
 * 曲线控制点坐标, 不可变
 */
@Value
public class Point2d {
    // 控制点x坐标
    BigDecimal x;
    // 控制点y坐标
    BigDecimal y;

    /**
     * 由地图文件中的坐标文本构建, 非数字文本抛出 NumberFormatException
     */
    public static Point2d of(String x, String y) {
        // BigDecimal keeps the file's decimal digits exactly, e.g. "0.1" stays 0.1.
        return new Point2d(new BigDecimal(x), new BigDecimal(y));
    }
}
