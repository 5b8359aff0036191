/*
 * Self-typed interface for ranges that report their position against another range of the same
 * type.
 */
package com.jalvadex.common.utils.collect;

/**
 * 表示一个区间范围, 可以多态
 *
 * @param <S>
 */
public interface Range<S extends Range<S>> {

    Relation relationOf(S o);

    enum Relation {
        /**
         * 一维线段的相交关系
         */
        LEFT,RIGHT_OVER_LAP,INCLUDE,BE_INCLUDED,LEFT_OVER_LAP,RIGHT
    }
}
