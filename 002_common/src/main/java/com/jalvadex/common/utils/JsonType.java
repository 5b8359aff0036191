/*
 * Kinds of JSON values: object, array, string, boolean, number and null.
 */
package com.jalvadex.common.utils;

public enum JsonType {
    OBJECT,
    ARRAY,
    STRING,
    BOOLEAN,
    NUMBER,NULL
}
