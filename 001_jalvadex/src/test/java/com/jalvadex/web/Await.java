package com.jalvadex.web;

import java.util.function.Supplier;

/**
 * 有界等待: 每 500 ms 取一次值, 非 null 即返回, 超时返回 null
 */
final class Await {

    static String await(Supplier<String> value, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2; i++) {
            String v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(500);
        }
        return null;
    }
}
