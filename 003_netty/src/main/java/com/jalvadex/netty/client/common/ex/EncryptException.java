/*
 * Checked exception for encryption or decryption failures, with or without a message.
 */
package com.jalvadex.netty.client.common.ex;

/**
 * 加解密异常
 */
public class EncryptException extends Exception{


    public EncryptException(String message) {
        super(message);
    }

    public EncryptException() {
    }
}
