/*
 * Straight-line distance sqrt((x1-x2)^2 + (y1-y2)^2), squared in BigDecimal and turned into double
 * just before the root.
 */
package com.jalvadex.netty.client.common.dispatch;

import java.math.BigDecimal;

public class EuclideanDistance {

    public static double distance(BigDecimal x1, BigDecimal y1, BigDecimal x2, BigDecimal y2) {
        return Math.sqrt(x1.subtract(x2).pow(2).add(y1.subtract(y2).pow(2)).doubleValue());
    }
}
