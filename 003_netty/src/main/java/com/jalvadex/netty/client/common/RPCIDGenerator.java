/*
 * Hands out increasing ids starting at 0 from one static AtomicLong that all threads share.
 */
package com.jalvadex.netty.client.common;

import java.util.concurrent.atomic.AtomicLong;

public class RPCIDGenerator {
    private static final AtomicLong generator = new AtomicLong();

    public static long next() {
        return generator.getAndIncrement();
    }
}
