package com.jalvadex.netty.client.common.dispatch;

/**
 * Step callback for DStarAdapter.runLoop, taking point names rather than indexes.
 */
@FunctionalInterface
public interface GoAction<T> {
    /**
     *
     * @param from path start.
     * @param to path dst. (from != to)
     * @return terminate or continue the path.
     */
    boolean go(T from, T to);
}
