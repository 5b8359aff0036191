/*
 * Filters a stream with a predicate that also receives a counter starting at 0, incremented on
 * each predicate call.
 */
package com.jalvadex.common.utils.collect;

import java.util.function.BiFunction;
import java.util.stream.Stream;

public class Streams {
    public static <E> Stream<E> filterIndexed(Stream<E> stream, BiFunction<Integer, E, Boolean> filter) {
        IntR i = new IntR(0);
        return stream.filter(e -> filter.apply(i.getPlus(), e));
    }

}
