/*
 * Shared no-op lambdas (ignore the input, return it unchanged, do nothing) and toConsumer, which
 * turns a Runnable into a Consumer that ignores its argument.
 */
package com.jalvadex.common.utils.fun;

import java.util.function.Consumer;
import java.util.function.Function;

public class FunHelper {

    public static final Consumer<Object> NOTHING_CONSUME=t->{};

    public static final Function<Object,Object> NOTHING_APPLY=t->t;

    public static final Runnable NOTING_RUN=()->{};




    public static <T> Consumer<T> toConsumer(Runnable r){
        return t->r.run();
    }



}
