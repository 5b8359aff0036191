/*
 * Holds one robot's channel and, on each getInfoTask call, writes a request that
 * SlamRequestMsgBuilder builds from the AgvcInterfaceService getRunningInfo method.
 */
package com.jalvadex.netty.client.handler.schedule;

import com.jalvadex.netty.client.common.SlamRequestMsgBuilder;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceService;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlamScheduleTasks {

  private static final Logger log = LoggerFactory.getLogger ( SlamScheduleTasks.class );

  final Channel channel;

  public SlamScheduleTasks(Channel channel) {
    this.channel = channel;
  }


  public void getInfoTask() {
    try {
      // The method is looked up by reflection on each call; if it is absent, an error is logged
      // and nothing is sent.
      channel.writeAndFlush ( SlamRequestMsgBuilder.buildMsg ( AgvcInterfaceService.class.getMethod ( "getRunningInfo" ) ) );
    } catch (NoSuchMethodException e) {
      log.error ( "no such method : AgvcInterface::getRunningInfo" );
    }
  }

}
