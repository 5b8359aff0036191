/*
 * Immutable triple built on Tuple2 through the of factory, with one shared instance standing for
 * the all-null case.
 */
package com.jalvadex.common.utils;

import java.util.Objects;

/**
 * 三元组， immutable public final only
 */
public class Tuple3<A, B, C> extends Tuple2<A, B> {
    public final C third;

    protected Tuple3(A first, B second, C third) {
        super(first, second);
        this.third = third;
    }

    private static final Tuple3<?, ?, ?> _empty3 = new Tuple3<>(null, null, null);

    public static <A, B, C> Tuple3<A, B, C> of(A a, B b, C c) {
        // When all three are null the shared instance is returned, so of(null, null, null) ==
        // empty3() and isEmpty3 is true.
        if (a == null && b == null && c == null) {
            return empty3();
        }
        return new Tuple3<>(a, b, c);
    }

    public static <A, B, C> Tuple3<A, B, C> empty3() {
        return (Tuple3<A, B, C>) _empty3;
    }

    /**
     * An identity test: a triple built with three nulls through the protected constructor does not
     * count as empty.
     */
    public final boolean isEmpty3() {
        return this == _empty3;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(third, ((Tuple3<?, ?, ?>) o).third);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }
}
