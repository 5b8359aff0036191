/*
 * Extends commons-lang3 DateUtils with a current-date helper and a parser that tries a fixed list
 * of patterns.
 */
package com.jalvadex.common.utils;

import java.text.ParseException;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM",
            "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};

    /**
     * 获取当前Date型日期
     */
    public static Date getNowDate() {
        return new Date();
    }

    /**
     * 日期型字符串转化为日期；空串为 null，格式不符时抛出 IllegalArgumentException
     */
    public static Date parseDate(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            // Strict parsing rejects out-of-range fields such as month 13. Patterns are tried in
            // order, and the first one that consumes the whole trimmed string wins.
            return parseDateStrictly(str.trim(), PARSE_PATTERNS);
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式错误: " + str, e);
        }
    }
}
