/*
 * Lift door states, each paired with an upper-case text value that getValue returns, such as
 * "OPEN" or "ERROR".
 */
package com.jalvadex.netty.client.common.lift;

public enum DoorStatus {

    DOOR_STATUS_OPEN("OPEN"),

    DOOR_STATUS_OPENING("OPENING"),

    DOOR_STATUS_CLOSE("CLOSE"),

    DOOR_STATUS_CLOSING("CLOSING"),

    DOOR_STATUS_ERROR("ERROR");

    private String value;

    public String getValue(){
        return value;
    }

    DoorStatus(String value){
        this.value = value;
    }
}
