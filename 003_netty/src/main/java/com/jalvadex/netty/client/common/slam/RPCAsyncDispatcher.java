/*
 * Keeps pending RPC requests by id in a concurrent map, so a later response can find its request
 * and run the request's callback. pushTo stores a request before it is sent. pullOfAndCall removes
 * the entry and invokes the callback, and pullOf removes an entry without calling anything.
 */
package com.jalvadex.netty.client.common.slam;

import com.jalvadex.netty.client.entity.slam.RPCCallback;
import com.jalvadex.netty.client.entity.slam.RPCRequest;
import com.jalvadex.netty.client.entity.slam.RPCResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步调用回调分发器
 */
public class RPCAsyncDispatcher {

    private static final Logger log = LoggerFactory.getLogger("slamInfo");


    private static final ConcurrentHashMap<Long, RPCRequest> asyncRecord = new ConcurrentHashMap<>();

    public static void pushTo(RPCRequest req) {
        // A second request with the same id replaces the first, whose callback then never runs.
        asyncRecord.put(req.getId(), req);
    }


    public static void pullOfAndCall(RPCResponse<JsonNode> response) {
        // Removing rather than reading lets each registered callback fire at most once, even if
        // the same id arrives twice.
        final RPCRequest req = asyncRecord.remove(response.getId());
        final RPCCallback<JsonNode> callBack = req == null ? null : req.getCallback();
        // With an unknown response or no stored callback, nothing is invoked, but the entry has
        // already been removed.
        if (null != callBack && !response.isUnKnow()) {
            callBack.accept(response);
        } else {
            log.info("unKnow response or no callback of req " + response.getId());
        }
    }

    public static RPCRequest pullOf(long id) {
        return asyncRecord.remove(id);
    }
}
