/*
 * Keeps owner-tagged time ranges in epoch milliseconds in a concurrent deque. While scanning, both
 * methods drop each range whose end is before the current time. anyOverLap reports an existing
 * range touching a new one, and merge folds a new range into the ranges it overlaps.
 */
package com.jalvadex.common.utils.collect;

import com.jalvadex.common.utils.Tuple2;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public class TimeTable<Owner> {
    private final ConcurrentLinkedDeque<Tuple2<LongRange, Owner>> ranges = new ConcurrentLinkedDeque<>();

    /**
     * Returns the first unexpired entry that shares at least one point with rangeNew, or the empty
     * tuple.
     */
    public Tuple2<LongRange, Owner> anyOverLap(LongRange rangeNew) {

        long now = System.currentTimeMillis();
        // 清除过期数据
        Iterator<Tuple2<LongRange, Owner>> iterator = ranges.iterator();
        while (iterator.hasNext()) {
            Tuple2<LongRange, Owner> r = iterator.next();
            LongRange rangeItem = r.first;
            if (rangeItem.relationOf(now) == Range.Relation.LEFT) {
                iterator.remove();
                continue;
            }

            Range.Relation relation = rangeNew.relationOf(rangeItem);
            if (relation != Range.Relation.LEFT && relation != Range.Relation.RIGHT) {
                return r;
            }
        }
        return Tuple2.empty();
    }


    /**
     * 向TimeTable中刷入一个时间线段,并自动删除过期数据
     * <p>
     * 刷入的线段可能会发生合并,且可能会与多个历史线段相交并合并
     */
    public void merge(LongRange rangeNew, Owner owner) {

        long now = System.currentTimeMillis();

        // 清除过期数据
        Iterator<Tuple2<LongRange, Owner>> iterator = ranges.iterator();
        Tuple2<LongRange, Owner> r = null;
        LongRange rangeItem = null;
        while (iterator.hasNext()) {
            r = iterator.next();
            rangeItem = r.first;
            if (rangeItem.relationOf(now) == Range.Relation.LEFT) {
                iterator.remove();
                continue;
            }
            Range.Relation relation = rangeNew.relationOf(rangeItem);
            LongRange merged = null;
            // When rangeNew lies inside an entry nothing changes and the entry keeps its owner;
            // otherwise the union replaces the entry, e.g. [15,30] against [10,20] is
            // LEFT_OVER_LAP and gives [10,30].
            switch (relation) {
                case RIGHT_OVER_LAP:
                    merged = new LongRange(rangeNew.left, rangeItem.right);
                    break;
                case INCLUDE:
                    merged = rangeNew;
                    break;
                case BE_INCLUDED:
                    return;
                case LEFT_OVER_LAP:
                    merged = new LongRange(rangeItem.left, rangeNew.right);
                    break;
            }
            // The union is merged again from the start so it can absorb further entries; each step
            // removes one entry, so the recursion depth is bounded by the deque size. The new
            // entry takes the given owner.
            if (merged != null) {
                iterator.remove();
                merge(merged, owner);
                return;
            }
        }
        ranges.add(Tuple2.of(rangeNew, owner));
    }
}
