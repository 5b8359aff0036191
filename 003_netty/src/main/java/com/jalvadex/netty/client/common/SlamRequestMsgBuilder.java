/*
 * Builds a UTF-8 JSON-RPC 2.0 request from a reflected method and its arguments, numbering
 * requests from one counter shared by all callers.
 */
package com.jalvadex.netty.client.common;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 构建发送给控制器的消息
 */
public class SlamRequestMsgBuilder {

    static AtomicLong idGenerator = new AtomicLong();
    public static byte[] buildMsg(Method rpcFun, Object... params) {
        Objects.requireNonNull(rpcFun);
        String clazzName = rpcFun.getDeclaringClass().getSimpleName();
        // A trailing Service is dropped, so MapService.getPose gives the method name Map.getPose.
        if (clazzName.endsWith("Service")) {
            clazzName = clazzName.substring(0, clazzName.length() - "Service".length());
        }
        String funName = rpcFun.getName();
        String p = "";
        if (params != null) {
            // The arguments become a JSON array serialised to a string, and that string is the
            // params value; calling with no arguments still gives "[]", and only a null array
            // leaves params out.
            p = JSONArray.of(params).toJSONString();
        }

        JSONObject jsonMsg = new JSONObject();
        jsonMsg.put("jsonrpc", "2.0");
        jsonMsg.put("id", idGenerator.getAndIncrement());
        jsonMsg.put("method", clazzName + "." + funName);
        if (!p.isEmpty()) jsonMsg.put("params", p);
        return jsonMsg.toString().getBytes(StandardCharsets.UTF_8);
    }
}
