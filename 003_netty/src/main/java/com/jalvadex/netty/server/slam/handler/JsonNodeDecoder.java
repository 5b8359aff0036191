/*
 * Parses each complete JSON string into a Jackson tree, so later handlers receive JsonNode objects
 * instead of text.
 */
package com.jalvadex.netty.server.slam.handler;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonNodeDecoder extends MessageToMessageDecoder<String> {
    private static final Logger log = LoggerFactory.getLogger("slamInfo");

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, String msg, List<Object> list) throws Exception {
        // If the JSON is malformed, readTree throws; the decoder base class reports this through
        // exceptionCaught, where the slam exception catcher logs it.
        JsonNode jsonNode = JacksonHelper.OBJECT_MAPPER.readTree(msg);
        list.add(jsonNode);
    }
}
