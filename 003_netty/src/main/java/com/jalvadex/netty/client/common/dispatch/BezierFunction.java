/*
 * Evaluates one coordinate of a Bezier curve: getNOrderBezierFunction turns control values into a
 * function of t, and bezier finds each value by repeated linear interpolation.
 */
package com.jalvadex.netty.client.common.dispatch;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.collections4.CollectionUtils;

@FunctionalInterface
public interface BezierFunction {

    BigDecimal nowAt(BigDecimal t);

    static BezierFunction getNOrderBezierFunction(BigDecimal ... points){
        if(CollectionUtils.size(points) < 2){
            throw new UnsupportedOperationException("bezier curve must has at least two points");
        }
        // Copies the values on every call, because bezier overwrites the array it is given.
        return t -> bezier(t, Arrays.copyOf(points, points.length), points.length);
    }

    // De Casteljau evaluation, reduces the working copy of the points in place
    static BigDecimal bezier(BigDecimal t, BigDecimal[] points, int pLength){
        if(pLength == 1){
            return points[0];
        }
        for (int i = 1; i < points.length; i++){
            // Moves each value toward the next by t; e.g. 0 and 10 at t = 0.5 give 5, which
            // pLength 1 returns.
            points[i-1] = points[i-1].add(t.multiply(points[i].subtract(points[i-1])));
        }
        return bezier(t, points, pLength - 1);
    }

}
