/*
 * Closed interval of longs with public final ends, compared with other intervals through
 * Range.Relation. TimeTable treats the ends as epoch milliseconds, which asTime converts to local
 * times in the system zone; offset shifts both ends by the same amount, and a zero offset returns
 * a copy.
 */
package com.jalvadex.common.utils.collect;

import com.jalvadex.common.utils.KT;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;

public class LongRange implements Range<LongRange> {
    public final long left;
    public final long right;

    public LongRange(long left, long right) {
        this.left = left;
        this.right = right;
    }

    public static LongRange of(long left, long right) {
        return new LongRange(left, right);
    }


    public LongRange copy() {
        return new LongRange(this.left, this.right);
    }


    /**
     * Places this range relative to o, checking the cases in order; touching ends count as
     * overlap. E.g. against [3,8]: [1,5] and [1,3] are RIGHT_OVER_LAP, [4,6] is BE_INCLUDED, [2,9]
     * is INCLUDE, [9,12] is RIGHT.
     */
    @Override
    public Relation relationOf(LongRange o) {
        if (right < o.left) {
            return Relation.LEFT;
        } else if ((right < o.right) && (left < o.left)) {
            return Relation.RIGHT_OVER_LAP;
        } else if ((right <= o.right) && (left >= o.left)) {
            return Relation.BE_INCLUDED;
        } else if (left <= o.left) {
            return Relation.INCLUDE;
        } else if (left <= o.right) {
            return Relation.LEFT_OVER_LAP;
        } else {
            return Relation.RIGHT;
        }
    }

    /**
     * 判断一个数字与当前范围的关系,必须等于left或right时才能判定边界上的关系数字
     */
    public Relation relationOf(long boundary) {
        // A one-point range turns the number into the interval case; LEFT means this whole range
        // ends before the number.
        LongRange o = new LongRange(boundary, boundary);
        return relationOf(o);
    }

    public LongRange offset(long offset) {
        return offset < 0 ? offsetL(offset) : offset > 0 ? offsetR(offset) : this.copy();
    }

    /**
     * 正向偏移
     */
    private LongRange offsetR(long offset) {
        long rNew = KT.requireLong(this.right, offset, () -> String.format("偏移量过大,long溢出:%s+%s", this.right, offset));
        return new LongRange(this.left + offset, rNew);
    }

    /**
     * 逆向偏移
     */
    private LongRange offsetL(long offset) {
        long rNew = KT.requireLong(this.right, offset, () -> String.format("偏移量过大,long溢出:%s+%s", this.right, offset));
        return new LongRange(this.left + offset, rNew);
    }

    public LocalTime[] asTime() {
        return new LocalTime[]{Instant.ofEpochMilli(left).atZone(ZoneId.systemDefault()).toLocalTime(), Instant.ofEpochMilli(right).atZone(ZoneId.systemDefault()).toLocalTime()};
    }

    public String asTimeStr() {
        return Arrays.toString(this.asTime());
    }
}
