/*
 * Response body as a map with code and msg keys, plus data only when non-null; the static
 * factories fix code 200, 601 or 500 with stock messages.
 */
package com.jalvadex.common.core.domain;

import java.util.HashMap;

/**
 * 操作消息提醒 {code, msg, data}
 */
public class AjaxResult extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public static final String CODE_TAG = "code";
    public static final String MSG_TAG = "msg";
    public static final String DATA_TAG = "data";

    /** 成功 */
    public static final int SUCCESS = 200;
    /** 警告 */
    public static final int WARN = 601;
    /** 系统内部错误 */
    public static final int ERROR = 500;

    public AjaxResult(int code, String msg, Object data) {
        put(CODE_TAG, code);
        put(MSG_TAG, msg);
        // A null payload leaves the data key out entirely instead of storing null.
        if (data != null) {
            put(DATA_TAG, data);
        }
    }

    public static AjaxResult success() {
        return success(null);
    }

    public static AjaxResult success(Object data) {
        return new AjaxResult(SUCCESS, "操作成功", data);
    }

    public static AjaxResult warn(String msg) {
        return new AjaxResult(WARN, msg, null);
    }

    public static AjaxResult error() {
        return new AjaxResult(ERROR, "操作失败", null);
    }

    public boolean isSuccess() {
        // Compares against a boxed 200, so it is true only when the code entry is an Integer equal
        // to SUCCESS.
        return Integer.valueOf(SUCCESS).equals(get(CODE_TAG));
    }
}
