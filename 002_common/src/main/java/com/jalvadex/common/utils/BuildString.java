/*
 * Builds a string by handing a fresh StringBuilder to a consumer, then returning its contents.
 */
package com.jalvadex.common.utils;

import java.util.function.Consumer;

public class BuildString {
    public static String of(Consumer<StringBuilder> build){
        StringBuilder sb = new StringBuilder();
        build.accept(sb);
        return sb.toString();
    }


}
