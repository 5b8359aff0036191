/*
 * Each array element after the first becomes its own downstream message; for example, [1,
 * {"chanel":2}] emits only {"chanel":2}.
 */
package com.jalvadex.netty.server.slam.handler.runInfo;

import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class SlamRunInfoSimplifier extends MessageToMessageDecoder<JsonNode> {

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, JsonNode jsonNode, List<Object> list) throws Exception {
        // [chanel, 数据, ...]: 跳过第一个元素
        if (jsonNode.isArray() && jsonNode.size() >= 2) {
            boolean seenFirst = false;
            for (JsonNode node : jsonNode) {
                if (seenFirst) {
                    list.add(node);
                }
                seenFirst = true;
            }
        }
    }
}
