/*
 * Gives RPC request ids from one atomic counter starting at 0, distinct per call until it wraps.
 */
package com.jalvadex.netty.client.common.slam;

import java.util.concurrent.atomic.AtomicLong;

public class RPCIDGenerator {
    private static final AtomicLong generator = new AtomicLong();
    public static long next() {
        return generator.getAndIncrement();
    }
}
