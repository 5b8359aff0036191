/*
 * Measures and samples planar Bezier curves given as arrays of {x, y} control points. Most methods
 * split the points into x and y arrays and evaluate each through BezierFunction; lenThreeOrder
 * uses a cubic polynomial instead. They step t by STEP and approximate arc length as the sum of
 * straight chords between consecutive samples. The samples and length from locationView feed
 * navGoalView, which turns a multi-segment path and per-segment speeds into timestamped frames.
 * isOnTheLine and nearBy compare a point with a curve or with another point using
 * ON_LINE_DEGREE_ACCURACY.
 */
package com.jalvadex.netty.client.common.dispatch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

/**
 * @Description 贝塞尔曲线工具类，根据点集得到贝塞尔曲线长度
 **/
public class BezierUtil {

    /**
     * Factor used to build the power-basis coefficients of the cubic in lenThreeOrder.
     */
    public static final BigDecimal THREE = new BigDecimal("3");

    /**
     * Tolerance used per axis by isOnTheLine and as a radius by nearBy.
     */
    public static final BigDecimal ON_LINE_DEGREE_ACCURACY = new BigDecimal("0.3");

    /**
     * Exact in BigDecimal, so t lands exactly on 1: 101 samples counting from 0, or 100 counting
     * from 0.01.
     */
    public static final BigDecimal STEP = new BigDecimal("0.01");


    /**
     * Chord-sum length with the default step.
     */
    public static BigDecimal len(BigDecimal[] ... points) {

        return getLength(STEP, points);
    }

    private static BigDecimal getLength(BigDecimal step, BigDecimal[] ... points) {
        BigDecimal len = BigDecimal.ZERO;
        BigDecimal[] px = new BigDecimal[points.length];
        BigDecimal[] py = new BigDecimal[points.length];
        for(int i = 0; i < points.length; i++){
            px[i] = points[i][0];
            py[i] = points[i][1];
        }
        // Fewer than two points throws UnsupportedOperationException here, before the check below
        // can return -1.
        BezierFunction xFun = BezierFunction.getNOrderBezierFunction(px);
        BezierFunction yFun = BezierFunction.getNOrderBezierFunction(py);


        // The step must lie strictly between 0 and 1.
        if(Objects.isNull(step)
                || BigDecimal.ZERO.compareTo(step) >= 0
                || BigDecimal.ONE.compareTo(step) <= 0
                || CollectionUtils.size(points) < 2){
            return new BigDecimal("-1");
        }
        // Sampling starts at t = step because lastX and lastY already hold the t = 0 point, the
        // first control point.
        BigDecimal ct = step;
        BigDecimal cx;
        BigDecimal cy;
        BigDecimal dx;
        BigDecimal dy;
        BigDecimal lastX = points[0][0];
        BigDecimal lastY = points[0][1];

        while (BigDecimal.ONE.compareTo(ct) >= 0){
            cx = xFun.nowAt(ct);
            cy = yFun.nowAt(ct);
            dx = cx.subtract(lastX);
            dy = cy.subtract(lastY);
            // The square root is taken in double, and new BigDecimal(double) keeps its full binary
            // expansion.
            len = len.add(new BigDecimal(Math.sqrt((dx.pow(2).add(dy.pow(2))).doubleValue())));
            lastX = cx;
            lastY = cy;
            ct = ct.add(step);
        }
        return len;
    }


    /**
     * Reads exactly points[0..3], ignores any further points, and throws
     * ArrayIndexOutOfBoundsException with fewer than four.
     */
    public static BigDecimal lenThreeOrder(BigDecimal[] ... points) {//accuracy默认0.01
        BigDecimal t = BigDecimal.ZERO;
        BigDecimal step = STEP;

        BigDecimal x0 = points[0][0];
        BigDecimal y0 = points[0][1];
        BigDecimal x1 = points[1][0];
        BigDecimal y1 = points[1][1];
        BigDecimal x2 = points[2][0];
        BigDecimal y2 = points[2][1];
        BigDecimal x3 = points[3][0];
        BigDecimal y3 = points[3][1];
        // 计算贝塞尔曲线的长度

        BigDecimal length = BigDecimal.ZERO;
        BigDecimal px = x0;
        BigDecimal py = y0;


        // Power-basis form x(t) = x0 + cx*t + bx*t^2 + ax*t^3; e.g. x0..x3 = 0, 1, 2, 3 gives cx =
        // 3, bx = 0, ax = 0, so x = 3t.
        BigDecimal cx = THREE.multiply(x1.subtract(x0));
        BigDecimal bx = THREE.multiply(x2.subtract(x1)).subtract(cx);
        BigDecimal ax = x3.subtract(x0).subtract(cx).subtract(bx);

        BigDecimal cy = THREE.multiply(y1.subtract(y0));
        BigDecimal by = THREE.multiply(y2.subtract(y1)).subtract(cy);
        BigDecimal ay = y3.subtract(y0).subtract(cy).subtract(by);

        // t starts at 0, so the first chord has zero length.
        while (BigDecimal.ONE.compareTo(t) >= 0){
            BigDecimal dx = x0.add(t.multiply(cx.add(t.multiply(bx.add(t.multiply(ax))))));
            BigDecimal dy = y0.add(t.multiply(cy.add(t.multiply(by.add(t.multiply(ay))))));

            // Going through Double.toString keeps the shortest decimal form of the square root.
            length = length.add(new BigDecimal(Double.valueOf(Math.sqrt(dx.subtract(px).pow(2).add(dy.subtract(py).pow(2)).doubleValue())).toString()));
            px = dx;
            py = dy;
            t = t.add(step);
        }
        return length;
    }

    /**
     * Samples the curve at the 101 values of t and returns those positions with the chord-sum
     * length.
     */
    public static LocationView locationView(BigDecimal[] ... points){//accuracy默认0.01
        List<BigDecimal[]> locations = new ArrayList<>();
        BigDecimal[] xs = new BigDecimal[points.length];
        BigDecimal[] ys = new BigDecimal[points.length];
        for(int i = 0; i < points.length; i++){
            xs[i] = points[i][0];
            ys[i] = points[i][1];
        }
        BezierFunction xFun = BezierFunction.getNOrderBezierFunction(xs);
        BezierFunction yFun = BezierFunction.getNOrderBezierFunction(ys);

        BigDecimal t = BigDecimal.ZERO;
        BigDecimal length = BigDecimal.ZERO;
        BigDecimal px = points[0][0];
        BigDecimal py = points[0][1];

        while (BigDecimal.ONE.compareTo(t) >= 0){
            BigDecimal dx = xFun.nowAt(t);
            BigDecimal dy = yFun.nowAt(t);

            // Includes the t = 0 sample, which equals the first control point; navGoalView skips
            // it.
            locations.add(new BigDecimal[]{dx, dy});

            length = length.add(new BigDecimal(Double.valueOf(Math.sqrt(dx.subtract(px).pow(2).add(dy.subtract(py).pow(2)).doubleValue())).toString()));
            px = dx;
            py = dy;
            t = t.add(STEP);
        }
        return new LocationView(length, locations);
    }


    /**
     * Returns 2 if the match is at t = 1, 1 if it is strictly inside, 0 if it is at t = 0, and -1
     * if no sample is within tolerance.
     */
    public static int isOnTheLine(BigDecimal[][] bezierPoints, BigDecimal x, BigDecimal y){
        BigDecimal[] xs = new BigDecimal[bezierPoints.length];
        BigDecimal[] ys = new BigDecimal[bezierPoints.length];
        int i = 0;
        for(BigDecimal[] xy : bezierPoints){
            xs[i] = xy[0];
            ys[i++] = xy[1];
        }
        BezierFunction xFun = BezierFunction.getNOrderBezierFunction(xs);
        BezierFunction yFun = BezierFunction.getNOrderBezierFunction(ys);
        BigDecimal tx;
        BigDecimal ty;
        BigDecimal offset;
        // Scans t downward from 1, so the largest matching t wins; e.g. a point at the curve's end
        // returns 2 on the first pass.
        BigDecimal t = BigDecimal.ONE;
        do{
            tx = xFun.nowAt(t);
            offset = tx.subtract(x);
            // x and y are checked separately with strict less-than, so a match region is a square
            // of half-side 0.3 and y is evaluated only when x passes.
            if(offset.abs().compareTo(ON_LINE_DEGREE_ACCURACY) < 0){
                ty = yFun.nowAt(t);
                offset = ty.subtract(y);
                if(offset.abs().compareTo(ON_LINE_DEGREE_ACCURACY) < 0){
                    return t.compareTo(BigDecimal.ZERO) == 0 ? 0 : t.compareTo(BigDecimal.ONE) < 0 ? 1 : 2;
                }
            }
        }while ((t = t.subtract(STEP)).compareTo(BigDecimal.ZERO) >= 0);

        return -1;
    }


    /**
     * Squared distance against 0.3^2 = 0.09 avoids a square root and is inclusive; e.g. offsets
     * 0.18 and 0.24 give exactly 0.09 and count as near.
     */
    public static boolean nearBy(BigDecimal x1, BigDecimal y1, BigDecimal x2, BigDecimal y2){
        BigDecimal offset = (x1.subtract(x2)).pow(2).add((y1.subtract(y2)).pow(2));
        return offset.compareTo(ON_LINE_DEGREE_ACCURACY.pow(2)) <= 0;
    }


    /**
     * path[i] holds the control points of segment i and speed[i] its speed; speed needs at least
     * as many entries as path, and a zero speed throws ArithmeticException.
     */
    public static List<NavGoalViewFrame> navGoalView(BigDecimal[][][] path, BigDecimal[] speed) {
        List<NavGoalViewFrame> frames = new ArrayList<>();
        // Starts at time 0 at the first control point of the first segment; each later frame adds
        // to the time of the frame before it.
        frames.add(new NavGoalViewFrame(BigDecimal.ZERO, new BigDecimal[]{path[0][0][0], path[0][0][1]}));
        for (int i = 0; i < path.length; i++){
            LocationView locationView = BezierUtil.locationView(path[i]);
            // Travel time of the segment, rounded half-up at the length's scale.
            BigDecimal t = locationView.len.divide(speed[i], RoundingMode.HALF_UP);
            // Spreads that time over the 100 steps (1 / 0.01 = 100) and multiplies by 1000; e.g.
            // len 100.00 at speed 2 gives 50.00, then 0.50, then 500.00 per frame.
            BigDecimal timeStep = t.divide(BigDecimal.ONE.divide(STEP, RoundingMode.HALF_UP), RoundingMode.HALF_UP).multiply(new BigDecimal(1000));
            // Starting at 1 skips the t = 0 sample, which repeats the previous frame's position.
            for (int j = 1; j < locationView.location.size(); j++){
                frames.add(new NavGoalViewFrame(frames.get(frames.size() - 1).time.add(timeStep), locationView.location.get(j)));
            }
        }

        return frames;

    }


    /**
     * Only a constructor and toString are generated, so the enclosing class reads these private
     * fields directly.
     */
    @AllArgsConstructor
    @ToString
    public static class LocationView{
        private BigDecimal len;
        private List<BigDecimal[]> location;
    }

    /**
     * One timestamped position; time accumulates from 0 across all segments of a path.
     */
    @Data
    @ToString
    public static class NavGoalViewFrame{
        private BigDecimal time;
        private BigDecimal[] location;

        public NavGoalViewFrame(BigDecimal time, BigDecimal[] location) {
            this.time = time;
            this.location = location;
        }
    }

}
