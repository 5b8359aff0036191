/*
 * Default callback that only logs each RPC response to the slamInfo logger: info with the id and
 * result when the code is 200, otherwise a warning with the id and cause, so 400 and 500 replies
 * both warn. One stateless INSTANCE is shared.
 */
package com.jalvadex.netty.client.entity.slam;

import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LogCallBack implements RPCCallback<JsonNode> {

    private static final Logger log = LoggerFactory.getLogger("slamInfo");

    public static final LogCallBack INSTANCE = new LogCallBack();

    @Override
    public void accept(RPCResponse<JsonNode> response) {
        if (response.isSuccess()) {
            log.info(String.format("RPCResponse success for %d : %s", response.getId(), response.getResult()));
        } else {
            log.warn(String.format("RPCResponse fail for %d : %s", response.getId(), response.getCause()));
        }
    }
}
