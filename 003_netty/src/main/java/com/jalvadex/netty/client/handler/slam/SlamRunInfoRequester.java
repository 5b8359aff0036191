/*
 * When the channel opens, subscribes to every topic in SlamConfig.SUBSCRIBE_TOPICS by writing one
 * JSON array text per topic, then passes channelActive on.
 */
package com.jalvadex.netty.client.handler.slam;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.server.slam.common.RTDERecipeTopic;
import com.jalvadex.netty.server.slam.common.SlamConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlamRunInfoRequester extends ChannelInboundHandlerAdapter {


  private static final Logger log = LoggerFactory.getLogger ( "slamInfo" );

  @Override
  public void channelActive(ChannelHandlerContext ctx) throws Exception {

    for (RTDERecipeTopic topic : SlamConfig.SUBSCRIBE_TOPICS) {


      JsonNode jsonNode = JacksonHelper.OBJECT_MAPPER.valueToTree ( topic.getMode () );
      ArrayNode arrayNode = JacksonHelper.OBJECT_MAPPER.createArrayNode ();


      // Each request is the number 100 followed by the topic's mode as JSON, sent as a string.
      arrayNode.add ( 100 );
      arrayNode.add ( jsonNode );

      ctx.channel ().writeAndFlush ( arrayNode.toString () );
      // The pause runs on the channel's event loop, so later handlers see channelActive only after
      // all topics are sent.
      Thread.sleep ( 2000L );

      // robotOf must find a robot here, or the call throws after the write.
      log.info ( "{} subscribe topic {}", ChannelManager.robotOf ( ctx.channel () ).getRobotName (), topic.name () );
      log.info ( "subscribe msg : {}", arrayNode );
    }

    ctx.fireChannelActive ();
  }
}
