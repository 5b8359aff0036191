/*
 * Describes a path segment between two named stations as a curve through a start location, control
 * points and an end location. The constructor builds that point array with xyArray and stores its
 * length from BezierUtil.len, so every instance carries len from creation. reverse swaps the
 * endpoints and reverses the control points through CurveBuilder, which computes len again.
 * timeRange turns len and a speed into a time window starting now, and simplify and info reduce
 * the curve to its station names.
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.common.utils.Tuple2;
import com.jalvadex.common.utils.collect.LongRange;
import com.jalvadex.netty.client.common.dispatch.BezierUtil;
import com.jalvadex.netty.server.slam.entity.Speed;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * All fields are final and set once in the constructor; coordinates stay strings and are parsed
 * only where xyArray needs numbers.
 */
public class Curve {
    /**
     * 曲线类型
     */
    private final String type;
    /**
     * 起始站点名称
     */
    private final String startPosName;
    /**
     * 起始站点位置x坐标
     */
    private final String startPosLocX;
    /**
     * 起始站点位置y坐标
     */
    private final String startPosLocY;
    /**
     * 起始站点方向
     */
    private final String startPosDir;
    /**
     * 终点站点名称
     */
    private final String endPosName;
    /**
     * 终点站点位置x坐标
     */
    private final String endPosLocX;
    /**
     * 终点站点位置y坐标
     */
    private final String endPosLocY;
    /**
     * 终点站点方向
     */
    private final String endPosDir;
    /**
     * 最大速度
     */
    private final String maxSpeed;
    /**
     * 控制点坐标位置
     */
    private final Point2d[] controlXY;

    /**
     * Copied unchanged into the reversed curve.
     */
    private final boolean curveOccupy;

    /**
     * Public and final; filled in the constructor from xyArray, and timeRange divides it by a
     * speed.
     */
    public final BigDecimal len;

    /**
     * Coordinates must be decimal strings and controlXY must be non-null, because they are parsed
     * here through xyArray; a bad value makes construction fail with NumberFormatException or
     * NullPointerException.
     */
    public Curve(final String curveType, final String startPosName, final String startPosLocX, final String startPosLocY, final String curveStartPosDir,
                 final String curveEndPosName, final String curveEndPosLocX, final String curveEndPosLocY, final String curveEndPosDir,
                 final String maxSpeed, final Point2d[] controlXY,final boolean curveOccupy, final BigDecimal len) {
        this.type = curveType;
        this.startPosName = startPosName;
        this.startPosLocX = startPosLocX;
        this.startPosLocY = startPosLocY;
        this.startPosDir = curveStartPosDir;
        this.endPosName = curveEndPosName;
        this.endPosLocX = curveEndPosLocX;
        this.endPosLocY = curveEndPosLocY;
        this.endPosDir = curveEndPosDir;
        this.maxSpeed = maxSpeed;
        this.controlXY = controlXY;
        this.curveOccupy = curveOccupy;
        // Must stay after every field assignment, because xyArray reads the coordinates and
        // controlXY.
        this.len = BezierUtil.len(xyArray());
    }

    public BigDecimal[][] xyArray() {
        // One row per point, covering start, controls and end. With 2 control points the array has
        // 4 rows: index 0 is the start, 1 and 2 the controls, 3 the end.
        final BigDecimal[][] xy = new BigDecimal[controlXY.length + 2][2];
        for (int i = 0; i < controlXY.length; i++) {
            // Control point i lands in row i + 1, leaving row 0 for the start.
            xy[i + 1][0] = controlXY[i].getX();
            xy[i + 1][1] = controlXY[i].getY();
        }
        // Rows 0 and last are replaced by freshly parsed start and end pairs; new
        // BigDecimal(String) rejects non-numeric text.
        xy[0] = new BigDecimal[] {new BigDecimal(startPosLocX), new BigDecimal(startPosLocY)};
        xy[xy.length - 1] = new BigDecimal[] {new BigDecimal(endPosLocX), new BigDecimal(endPosLocY)};
        return xy;
    }

    public Curve reverse() {
        // Copying first keeps the in-place reverse from reordering this curve's own control
        // points; the Point2d objects themselves are still shared.
        final Point2d[] rXY = Arrays.copyOf(controlXY, controlXY.length);
        ArrayUtils.reverse(rXY);

        // Every start field swaps with its end field, including names and directions. len is not
        // passed, so the constructor computes it again from the reversed points.
        return builder().startPosLocX(endPosLocX).startPosLocY(endPosLocY).startPosName(endPosName).startPosDir(endPosDir).endPosLocX(startPosLocX)
                .endPosLocY(startPosLocY).endPosName(startPosName).endPosDir(startPosDir).curveOccupy(curveOccupy).type(type).maxSpeed(maxSpeed).controlXY(rXY).build();
    }

    /**
     * A pair of (start station, end station), in that order.
     */
    public Tuple2<String, String> simplify() {
        return Tuple2.of(startPosName, endPosName);
    }

    public String info() {
        // For example, a curve from A to B gives "A -> B".
        return String.format("%s -> %s", startPosName, endPosName);
    }

    public LongRange timeRange(final Speed speed) {
        // Both ends are wall-clock milliseconds, so the window begins at the moment of the call.
        final long now = System.currentTimeMillis();
        // The duration is len / v seconds, scaled to milliseconds and truncated by the cast. With
        // len 2 and v 0.5 that is 4 s, so the range ends at now + 4000; a v of 0 makes the double
        // infinite, and the cast yields Long.MAX_VALUE.
        final long future = (long) (now + len.doubleValue() / speed.getV() * 1000);
        return LongRange.of(now, future);
    }

    public static CurveBuilder builder() {
        return new CurveBuilder();
    }

    /**
     * A mutable helper that collects values and calls the constructor in build; fields left unset
     * stay null, or false for curveOccupy.
     */
    public static class CurveBuilder {
        private String type;
        private String startPosName;
        private String startPosLocX;
        private String startPosLocY;
        private String startPosDir;
        private String endPosName;
        private String endPosLocX;
        private String endPosLocY;
        private String endPosDir;
        private String maxSpeed;
        private Point2d[] controlXY;
        private boolean curveOccupy;
        private BigDecimal len;

        /**
         * Package-private, so code outside the package gets instances from Curve.builder().
         */
        CurveBuilder() {
        }

        public CurveBuilder type(final String type) {
            this.type = type;
            return this;
        }

        public CurveBuilder startPosName(final String startPosName) {
            this.startPosName = startPosName;
            return this;
        }

        public CurveBuilder startPosLocX(final String startPosLocX) {
            this.startPosLocX = startPosLocX;
            return this;
        }

        public CurveBuilder startPosLocY(final String startPosLocY) {
            this.startPosLocY = startPosLocY;
            return this;
        }

        public CurveBuilder startPosDir(final String startPosDir) {
            this.startPosDir = startPosDir;
            return this;
        }

        public CurveBuilder endPosName(final String endPosName) {
            this.endPosName = endPosName;
            return this;
        }

        public CurveBuilder endPosLocX(final String endPosLocX) {
            this.endPosLocX = endPosLocX;
            return this;
        }

        public CurveBuilder endPosLocY(final String endPosLocY) {
            this.endPosLocY = endPosLocY;
            return this;
        }

        public CurveBuilder endPosDir(final String endPosDir) {
            this.endPosDir = endPosDir;
            return this;
        }

        public CurveBuilder maxSpeed(final String maxSpeed) {
            this.maxSpeed = maxSpeed;
            return this;
        }

        public CurveBuilder controlXY(final Point2d[] controlXY) {
            this.controlXY = controlXY;
            return this;
        }

        public CurveBuilder curveOccupy(final boolean curveOccupy) {
            this.curveOccupy = curveOccupy;
            return this;
        }

        public CurveBuilder len(final BigDecimal len) {
            this.len = len;
            return this;
        }

        /**
         * All checks happen in the constructor, so a missing start or end coordinate or control
         * array fails here rather than in the setters.
         */
        public Curve build() {
            return new Curve(type, startPosName, startPosLocX, startPosLocY, startPosDir, endPosName, endPosLocX, endPosLocY, endPosDir, maxSpeed,
                    controlXY, curveOccupy, len);
        }

        @Override
        public String toString() {
            // Prints controlXY with Arrays.deepToString, so each control point appears through its
            // own toString.
            return "Curve.CurveBuilder(type=" + this.type + ", startPosName=" + this.startPosName + ", startPosLocX=" + this.startPosLocX
                    + ", startPosLocY=" + this.startPosLocY + ", startPosDir=" + this.startPosDir + ", endPosName=" + this.endPosName
                    + ", endPosLocX=" + this.endPosLocX + ", endPosLocY=" + this.endPosLocY + ", endPosDir=" + this.endPosDir + ", maxSpeed="
                    + this.maxSpeed + ", controlXY=" + Arrays.deepToString(this.controlXY)  + ", curveOccupy=" + this.curveOccupy + ", len="
                    + this.len + ")";
        }
    }

    @Override
    public java.lang.String toString() {
        // Same layout as the builder's toString, read through the getters.
        return "Curve(type=" + this.getType() + ", startPosName=" + this.getStartPosName() + ", startPosLocX=" + this.getStartPosLocX() + ", startPosLocY=" + this.getStartPosLocY() + ", startPosDir=" + this.getStartPosDir() + ", endPosName=" + this.getEndPosName() + ", endPosLocX=" + this.getEndPosLocX() + ", endPosLocY=" + this.getEndPosLocY() + ", endPosDir=" + this.getEndPosDir() + ", maxSpeed=" + this.getMaxSpeed() + ", controlXY=" + java.util.Arrays.deepToString(this.getControlXY()) + ", curveOccupy=" + this.isCurveOccupy() + ", len=" + this.getLen() + ")";
    }
    public String getType() {
        return this.type;
    }
    public String getStartPosName() {
        return this.startPosName;
    }
    public String getStartPosLocX() {
        return this.startPosLocX;
    }
    public String getStartPosLocY() {
        return this.startPosLocY;
    }
    public String getStartPosDir() {
        return this.startPosDir;
    }
    public String getEndPosName() {
        return this.endPosName;
    }
    public String getEndPosLocX() {
        return this.endPosLocX;
    }
    public String getEndPosLocY() {
        return this.endPosLocY;
    }
    public String getEndPosDir() {
        return this.endPosDir;
    }
    public String getMaxSpeed() {
        return this.maxSpeed;
    }
    /**
     * Returns the stored array itself, so a caller who changes it alters this curve without
     * changing len.
     */
    public Point2d[] getControlXY() {
        return this.controlXY;
    }
    public boolean isCurveOccupy() {
        return this.curveOccupy;
    }

    /**
     * The length is fixed at construction.
     */
    public BigDecimal getLen() {
        return this.len;
    }

}
