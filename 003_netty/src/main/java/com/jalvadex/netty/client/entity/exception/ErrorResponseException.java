/*
 * Checked exception for an error reply from the other side; its message is the given ModbusError's
 * string form.
 */
package com.jalvadex.netty.client.entity.exception;

import com.jalvadex.netty.client.entity.func.ModbusError;

/**
 * <p>description:表示收到来自另一方的错误应答</p >
 */
public class ErrorResponseException extends Exception {

    int exceptionCode;

    public ErrorResponseException(ModbusError function) {
        super(function.toString());
    }


}
