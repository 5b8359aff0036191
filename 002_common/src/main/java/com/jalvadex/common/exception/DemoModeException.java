/*
 * Unchecked exception with only the default no-argument constructor and no message.
 */
package com.jalvadex.common.exception;

/**
 * 演示模式异常
 */

public class DemoModeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
