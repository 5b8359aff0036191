/*
 * Static helpers that build mutable ArrayList instances, generate sequences by repeated function
 * calls, read the ends of lists, remove several indexes at once and cut two lists to a common
 * length.
 */
package com.jalvadex.common.utils.collect;

import com.jalvadex.common.utils.Tuple2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Lists {

    public static <E> List<E> seqUntilNull(E first, Function<E, E> generate) {
        return seqUntilNull(first, generate, Integer.MAX_VALUE);
    }

    /**
     * Collects first, generate(first) and so on until generate returns null; e.g. with maxSize 2,
     * a, b then null succeeds, but a, b, c throws once c would become the third element.
     */
    public static <E> List<E> seqUntilNull(E first, Function<E, E> generate, int maxSize) {
        List<E> r = empty();
        while (first != null) {
            if (r.size() >= maxSize) {
                throw new IllegalArgumentException("infinite sequence");
            }
            r.add(first);
            first = generate.apply(first);
        }
        return r;
    }

    public static <E> List<E> empty() {
        return new ArrayList<>();
    }

    /**
     * Unlike empty, the returned list is immutable.
     */
    public static <E> List<E> emptyView() {
        return Collections.emptyList();
    }


    public static <E> List<E> of(E... e) {
        return new ArrayList<>(Arrays.asList(e));
    }

    public static <E> List<E> repeat(E e, int len) {
        List<E> r = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            r.add(e);
        }
        return r;
    }

    public static <E> E peekLast(List<E> list) {
        if (list == null || list.isEmpty()) {
            throw new NoSuchElementException("list is empty");
        }
        return list.get(list.size() - 1);
    }

    public static <E> E peekFirst(List<E> list) {
        if (list == null || list.isEmpty()) {
            throw new NoSuchElementException("list is empty");
        }
        return list.get(0);
    }

    /**
     * Sorts the caller's index array in place; after sorting, each earlier removal shifts later
     * indexes down by one, so [4, 1] removes index 1 then 3. A bad index throws
     * IndexOutOfBoundsException and leaves earlier removals in place.
     */
    public static void removeAt(List<?> list, int... indexs) {

        Arrays.sort(indexs);
        for (int i = 0; i < indexs.length; i++) {
            int rmIndex = indexs[i] - i;
            requireLegalIndex(list, rmIndex);
            list.remove(rmIndex);
        }
    }

    public static void requireLegalIndex(List<?> list, int index) {
        if (index >= 0 && index < list.size()) {
            return;
        }
        throw new IndexOutOfBoundsException("index is out of bounds");
    }

    /**
     * Truncates the longer list to the shorter one's size in a new list; a list already at that
     * size is returned as is.
     */
    public static <F, S> Tuple2<List<F>, List<S>> aline(List<F> fs, List<S> ts) {
        final int min = Math.min(fs.size(), ts.size());
        if (min < fs.size()) {
            fs = fs.stream().limit(min).collect(Collectors.toList());
        }
        if (min < ts.size()) {
            ts = ts.stream().limit(min).collect(Collectors.toList());
        }
        return Tuple2.of(fs, ts);
    }

}
