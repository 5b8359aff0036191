/*
 * Declares a public class that has no fields or methods.
 */
package com.jalvadex.netty.client.common.ex;

public class ExFun {

}
