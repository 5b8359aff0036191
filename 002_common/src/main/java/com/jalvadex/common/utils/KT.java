/*
 * Static helpers: closing a resource around a function, null checks and an overflow-checked long
 * addition that throw an exception built from a lazily supplied message, and applying a function
 * to a value.
 */
package com.jalvadex.common.utils;

import java.io.Closeable;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * 咖啡杯的java替代品
 */
public class KT {

    /**
     * The resource is closed after blocked returns or throws; any exception, checked or not, is
     * rethrown wrapped in a RuntimeException.
     */
    public static <T extends Closeable, R> R use(T t, Function<T, R> blocked) {
        try (T tt = t) {
            return blocked.apply(tt);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final Function<String, IllegalArgumentException> require_default_ex = IllegalArgumentException::new;

    public static <T> T requireNotNull(T t, Supplier<String> msg) {
        return requireNotNull(t, require_default_ex, msg);
    }

    public static <T, E extends Throwable> T requireNotNull(T t, Function<String, E> exGet, Supplier<String> msg) throws E {
        if (t == null) {
            throw exGet.apply(msg.get());
        }
        return t;
    }

    public static <E extends Throwable> long requireLong(long base, long offset, Supplier<String> msg) throws E {
        return requireLong(base, offset, require_default_ex, msg);
    }

    /**
     * Throws when base + offset would pass Long.MAX_VALUE, e.g. base Long.MAX_VALUE - 5 with
     * offset 6; the message supplier runs only on failure.
     */
    public static <E extends Throwable> long requireLong(long base, long offset, Function<String, E> exGet, Supplier<String> msg) throws E {
        if (offset > Long.MAX_VALUE - base) {
            throw exGet.apply(msg.get());
        }
        return base + offset;
    }

    public static <T> T reMap(T t, Function<T, T> blocked) {
        return blocked.apply(t);
    }
}
