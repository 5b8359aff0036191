package com.jalvadex.netty.client.entity.exception;

/**
 * <p>description:描述给先前未完成的请求表示没有任何回应</p >
 */
public class NoResponseException extends Exception {
}
