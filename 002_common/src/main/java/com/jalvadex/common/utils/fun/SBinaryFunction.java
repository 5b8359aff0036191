/*
 * A BiFunction that is also Serializable, so lambdas typed with it can be passed to
 * MethodRefReflector.
 */
package com.jalvadex.common.utils.fun;

import java.io.Serializable;
import java.util.function.BiFunction;

/**
 * @Classname SBinaryFunction
 * @Filename SBinaryFunction
 * @Description 二元函数
 */
@FunctionalInterface
public interface SBinaryFunction<T, U, R> extends BiFunction<T, U, R>, Serializable {


    @Override
    R apply(T t, U u);
}
