/*
 * Removes every character whose code is below 32 from each inbound String and passes the shortened
 * String on; noControl can also be called statically.
 */
package com.jalvadex.netty.client.handler.slam;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class StringSimplifier extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The cast needs a String, so this handler must sit after a decoder such as StringDecoder;
        // a null message makes noControl throw a NullPointerException.
        String str = noControl((String) msg);
        super.channelRead(ctx, str);
    }

    public static String noControl(String msg) {
        StringBuilder sb = new StringBuilder();
        char[] ch = msg.toCharArray();
        for (char c : ch) {
            // Code 32 is the space, so it is kept. Tab, CR, LF and other codes below it are
            // dropped, so "a\r\nb" becomes "ab". Code 127 and non-ASCII characters pass.
            if (c >= 32) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
