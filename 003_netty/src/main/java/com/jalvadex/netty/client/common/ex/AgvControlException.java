/*
 * Unchecked exception for robot control failures that carries only a message.
 */
package com.jalvadex.netty.client.common.ex;

/**
 * 机器人管控异常
 */
public class AgvControlException extends RuntimeException{

    public AgvControlException(String message) {
        super(message);
    }
}
