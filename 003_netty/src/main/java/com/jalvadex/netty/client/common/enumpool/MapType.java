/*
 * Maps the numeric codes 1 and 2 to the SEER and SLAM map kinds; of throws IllegalStateException
 * for any other code.
 */
package com.jalvadex.netty.client.common.enumpool;

public enum MapType {
    SEER(1), SLAM(2);

    private int value;

    MapType(int value){
    }

    public static MapType of(int type) {
        switch (type){
            case 1:
                return SEER;
            case 2:
                return SLAM;
            default:
                throw new IllegalStateException("no such mapType : " + type);
        }
    }
}
