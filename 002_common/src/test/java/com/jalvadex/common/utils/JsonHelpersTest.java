/*
 * Checks that JsonStrHelper.split separates concatenated JSON values correctly around escaped
 * backslashes and escaped quotes inside strings. Also checks that JacksonHelper.tryModifyAt leaves
 * alone arrays too short for the index.
 */
package com.jalvadex.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvadex.common.utils.jackson.JacksonHelper;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JsonHelpersTest {

    @Test
    void splitEndsStringsAtTheirClosingQuoteAfterAnEscapedBackslash() {
        // 以转义反斜杠结尾的目录路径
        assertEquals(Arrays.asList("\"C:\\\\\"", "\"D\""), JsonStrHelper.split("\"C:\\\\\"\"D\""));
        assertEquals(Arrays.asList("{\"p\":\"C:\\\\\"}", "[1]"), JsonStrHelper.split("{\"p\":\"C:\\\\\"}[1]"));
        // Here an escaped quote comes before ']' inside the string, and that ']' must not close
        // the array.
        assertEquals(Arrays.asList("[\"a\\\"]\"]", "{}"), JsonStrHelper.split("[\"a\\\"]\"]{}"));
    }

    @Test
    void tryModifyAtSkipsArraysShorterThanTheIndex() {
        assertEquals("{\"a\":[{\"l\":[1,9]},{\"l\":[1]}]}",
                JacksonHelper.tryModifyAt("{\"a\":[{\"l\":[1,2]},{\"l\":[1]}]}", "$.a[*].l[1]", 9));
    }
}
