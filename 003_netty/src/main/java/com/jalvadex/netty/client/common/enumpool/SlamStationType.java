/*
 * Pairs each station type id (0, 1, 2) with a name prefix. mapPrefix scans values() and returns
 * the prefix of the first matching id, so 1 gives "CP", and throws IllegalArgumentException when
 * no id matches.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 * 站点类型
 *
 */
public enum  SlamStationType {
    ST(0, "ST"), CP(1, "CP"), PP(2, "PP");

    private final int id;
    private final String prefix;

    SlamStationType(int id, String prefix) {
        this.id = id;
        this.prefix = prefix;
    }


    public static String mapPrefix(int id) {
        for(SlamStationType v : values()) {
            if(v.id == id) {
                return v.prefix;
            }
        }

        throw new IllegalArgumentException(String.format("未配置前缀映射的站点类型%s", id));
    }
}
