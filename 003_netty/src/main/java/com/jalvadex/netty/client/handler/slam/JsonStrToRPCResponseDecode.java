/*
 * Parses each inbound JSON text into an RPCResponse and hands it to
 * RPCAsyncDispatcher.pullOfAndCall. Nothing is added to the decoder output, so only run-info
 * results travel on, wrapped as RunInfo.
 */
package com.jalvadex.netty.client.handler.slam;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.common.slam.RPCAsyncDispatcher;
import com.jalvadex.netty.client.entity.slam.RPCResponse;
import com.jalvadex.netty.server.slam.SlamLog;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class JsonStrToRPCResponseDecode extends MessageToMessageDecoder<String> {

  @Override
  protected void decode(ChannelHandlerContext channelHandlerContext, String s, List<Object> list) throws Exception {
    SlamLog.log.info ( "get response msg : {}", s );
    final JsonNode jsonNode = JacksonHelper.OBJECT_MAPPER.readTree ( s );
    JsonNode repId = jsonNode.get ( "id" );
    JsonNode result = jsonNode.get ( "result" );
    RPCResponse<JsonNode> rep;

    // id with result is a success; id alone is a failure carrying the error member as text; a
    // reply without id is kept whole as unknown.
    if (repId != null && result != null) {
      rep = RPCResponse.success ( repId.asLong (), result );

    } else if (repId != null) {
      rep = RPCResponse.fail ( repId.asLong (), jsonNode.get ( "error" ).toString () );

    } else {
      rep = RPCResponse.unKnow ( jsonNode );

    }

    RPCAsyncDispatcher.pullOfAndCall ( rep );
    if (rep.isRunInfo ()) {
      // Passed on with fireChannelRead directly, since the output list stays empty.
      channelHandlerContext.fireChannelRead ( RunInfo.of ( rep.getResult () ) );

    }
  }
}
