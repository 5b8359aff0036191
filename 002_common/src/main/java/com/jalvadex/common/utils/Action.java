/*
 * Applies a unary operator to a value and returns its result.
 */
package com.jalvadex.common.utils;

import java.util.function.UnaryOperator;

public class Action {


    public static <T> T apply(T t, UnaryOperator<T> action) {
        return action.apply(t);
    }

}
