/*
 * Checked exception thrown when setting up a connection fails; it carries a message.
 */
package com.jalvadex.netty.client.entity.exception;

/**
 * <p>description: 在建立连接过程中出现错误抛出的异常</p >
 */
public class ConnectionException extends Exception {

    //构造方法
    public ConnectionException(String str){
        super(str);
    }
}
