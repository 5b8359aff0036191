/*
 * Declares a public class with no fields, methods or annotations.
 */
package com.jalvadex.system.service.impl;

public class DispatchEnableImpl
{
}
