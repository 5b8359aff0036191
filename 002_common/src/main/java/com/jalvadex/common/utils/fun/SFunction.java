/*
 * A Serializable Function, usable as an argument to MethodRefReflector's methods.
 */
package com.jalvadex.common.utils.fun;

import java.io.Serializable;
import java.util.function.Function;

public interface SFunction<T,R> extends Function<T,R>, Serializable {
    @Override
    R apply(T t);
}
