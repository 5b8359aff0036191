/*
 * Checked exception for navigation errors, created with or without a message.
 */
package com.jalvadex.netty.client.common.ex;

public class NavigationException extends Exception{

    public NavigationException(String message) {
        super(message);
    }

    public NavigationException() {
    }
}
