/*
 * Two-argument action that takes a T and an R and returns nothing.
 */
package com.jalvadex.common.utils.fun;

public interface BConsumer<T,R> {
    void accept(T t,R r);
}
