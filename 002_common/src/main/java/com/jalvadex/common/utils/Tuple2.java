/*
 * Immutable pair with public final fields. of returns one shared instance whenever both values are
 * null, and isEmpty and isNotEmpty test identity with that instance; first(...) and second(...)
 * return a new pair with one field replaced.
 */
package com.jalvadex.common.utils;

import java.util.Objects;

/**
 * 元组， immutable public final only
 */
public class Tuple2<F, S> {
    public final F first;
    public final S second;

    protected Tuple2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    private static final Tuple2<?, ?> _empty = new Tuple2<>(null, null);

    public static <A, B> Tuple2<A, B> of(A a, B b) {
        if (a == null && b == null) {
            return empty();
        }
        return new Tuple2<>(a, b);
    }

    public static <A, B> Tuple2<A, B> empty() {
        // The unchecked cast holds because the shared instance contains only nulls.
        return (Tuple2<A, B>) _empty;
    }

    public final boolean isEmpty() {
        return this == _empty;
    }

    public final boolean isNotEmpty() {
        return this != _empty;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain Tuple2 with the same
        // values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Tuple2<?, ?> biTuple = (Tuple2<?, ?>) o;
        return Objects.equals(first, biTuple.first) && Objects.equals(second, biTuple.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    public Tuple2<F, S> first(F first) {
        return new Tuple2<>(first, second);
    }

    public Tuple2<F, S> second(S second) {
        return new Tuple2<>(first, second);

    }


}
