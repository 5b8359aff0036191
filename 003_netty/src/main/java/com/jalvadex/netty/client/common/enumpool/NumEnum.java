/*
 * Gives names to common long flag values: each TRUE constant's getNum returns 1 and each FALSE
 * constant's returns 0.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 *  枚举数字，常用. 按需补充
 */
public enum NumEnum {
    RT_ENABLE_TRUE(1L), RT_ENABLE_FALSE(0L),
    RT_IDLE_TRUE(1L), RT_IDLE_FALSE(0L),
    RT_STATUS_TRUE(1L), RT_STATUS_FALSE(0L);

    private final long num;

    NumEnum(long num) {
        this.num = num;
    }

    public long getNum() {
        return num;
    }
}
