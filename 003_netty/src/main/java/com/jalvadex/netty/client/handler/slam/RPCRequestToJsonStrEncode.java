/*
 * Converts each outgoing RPCRequest into a single JSON-RPC 2.0 string, with a method name built
 * from the service class and the method. It records the request with RPCAsyncDispatcher, then
 * hands the text down the pipeline.
 */
package com.jalvadex.netty.client.handler.slam;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.slam.RPCAsyncDispatcher;
import com.jalvadex.netty.client.entity.slam.RPCRequest;
import com.jalvadex.netty.server.slam.SlamLog;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 * RPCRequest 转 JSON-RPC 文本, 如 {"id":3,"jsonrpc":"2.0","method":"AgvcInterface.login","params":["a","b"]}。
 * 方法名取服务类简单类名去掉 "Service" 后缀; 参数按位置排列。
 * 发出前登记到 RPCAsyncDispatcher, 响应到达时按 id 取出并执行回调。
 * 文本无空白字符, 以便对端按 JSON 拼接切分。
 */
public class RPCRequestToJsonStrEncode extends MessageToMessageEncoder<RPCRequest> {

  @Override
  protected void encode(ChannelHandlerContext channelHandlerContext, RPCRequest req, List<Object> list) throws Exception {
    String clazzName = req.getRpcClass ().getSimpleName ();
    if (clazzName.endsWith ( "Service" )) {
      // Only a trailing "Service" is cut: AgvcInterfaceService becomes AgvcInterface, while a
      // class named just Service becomes empty, giving a method such as ".login".
      clazzName = clazzName.substring ( 0, clazzName.length () - "Service".length () );
    }
    ObjectNode jsonMsg = JacksonHelper.OBJECT_MAPPER.createObjectNode ();
    jsonMsg.put ( "id", req.getId () );
    jsonMsg.put ( "jsonrpc", "2.0" );
    jsonMsg.put ( "method", clazzName + "." + req.getRpcMethod ().getName () );
    jsonMsg.set ( "params", JacksonHelper.OBJECT_MAPPER.valueToTree ( req.getParams () ) );

    // Registration happens before the string is added to the output list, so the request is
    // already recorded by the time the text is written.
    RPCAsyncDispatcher.pushTo ( req );
    String msg = jsonMsg.toString ();
    SlamLog.log.info ( "send request msg : {}", msg );
    list.add ( msg );
  }
}
