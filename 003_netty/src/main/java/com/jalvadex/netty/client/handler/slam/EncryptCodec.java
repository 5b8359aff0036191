/*
 * Encrypts outbound bytes and decrypts inbound bytes when AuboConfig enables encryption, and
 * otherwise passes copies through. Each outbound write is encrypted on its own. Inbound data
 * gathers in pending and is decrypted in whole 48-byte blocks, so one read may yield several
 * buffers or none.
 */
package com.jalvadex.netty.client.handler.slam;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.netty.client.common.Encrypt.EncryptUtils;
import com.jalvadex.netty.client.common.ex.EncryptException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageCodec;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptCodec extends MessageToMessageCodec<ByteBuf, ByteBuf> {

  private static final Logger log = LoggerFactory.getLogger ( "slamInfo" );

  @Override
  protected void encode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> list) throws Exception {
    if (AuboConfig.getEncryptEnable ()) {

      byte[] data = new byte[byteBuf.readableBytes ()];
      byteBuf.readBytes ( data );
      byte[] encrypt;

      try {
        encrypt = EncryptUtils.encrypt ( data );
      } catch (EncryptException e) {
        log.error ( "加密错误!", e );
        // A write that fails to encrypt is dropped: nothing is added, so nothing goes out for it.
        return;
      }

      ByteBuf r = channelHandlerContext.alloc ().buffer ().writeBytes ( encrypt );
      list.add ( r );

    } else {
      // The codec releases byteBuf once this returns, so the output has to be a copy.
      list.add ( byteBuf.copy () );
    }
  }

  /**
   * A read may end inside a 48-byte block: its bytes wait here for the rest (one codec per channel).
   */
  private final ByteBuf pending = Unpooled.buffer ();

  @Override
  protected void decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> list) throws Exception {
    if (AuboConfig.getEncryptEnable ()) {

      pending.writeBytes ( byteBuf );
      // Whole blocks only, at most as many as fit the 2048-byte output of EncryptUtils.decrypt.
      while (pending.readableBytes () >= 48) {
        // For example, 100 pending bytes give 96 to decrypt and leave 4, while 5000 bytes give
        // chunks of 2016, 2016 and 960 and leave 8.
        byte[] data = new byte[Math.min ( pending.readableBytes (), 2048 ) / 48 * 48];
        pending.readBytes ( data );
        byte[] decrypt;

        try {
          decrypt = EncryptUtils.decrypt ( data );
        } catch (EncryptException e) {
          log.error ( "加密错误!", e );
          // Its bytes are already read from pending, so a chunk that fails to decrypt is lost.
          continue;
        }

        ByteBuf r = channelHandlerContext.alloc ().buffer ().writeBytes ( decrypt );
        list.add ( r );
      }
      // Drops the consumed bytes, so pending keeps only the partial block.
      pending.discardReadBytes ();

    } else {
      list.add ( byteBuf.copy () );
    }
  }
}
