/*
 * Converts outgoing messages to bytes. A byte[] is written unchanged. Text containing a brace is
 * written as its bytes. Text containing 5A is read as hex byte pairs. Any other String is written
 * as its bytes.
 */
package com.jalvadex.netty.client.handler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class CustomEncoder extends MessageToByteEncoder {

    @Override
    protected void encode(ChannelHandlerContext channelHandlerContext, Object message, ByteBuf byteBuf) throws Exception {
        if (message instanceof byte[]) {
            byteBuf.writeBytes((byte[]) message);
            return;
        }
        String msg = message.toString();
        byte[] byteArray = new byte[0];
        // The brace test runs first, so JSON that happens to contain 5A is sent as text, not as
        // hex.
        if(msg.contains("{") ) {
            byteArray = msg.getBytes();
            byteBuf.writeBytes(byteArray);
        } else if(msg.contains("5A")){
            msg = msg.replace(" ","");
            // Example: "5A 01 02" becomes "5A0102", whose six characters give three bytes 0x5A
            // 0x01 0x02. An odd final character is dropped by the integer division.
            int [] baKeyword = new int [msg.length()/2];
            for (int i = 0; i < baKeyword.length; i++)
                try{
                    baKeyword[i] = 0xff & Integer.parseInt(msg.substring(i * 2 , i * 2 + 2),16);
                    byteBuf.writeByte(baKeyword[i]);
                }catch (Exception e){
                    e.printStackTrace();
                }
        } else if (message instanceof String && !msg.contains("{")) {
            // 纯文本指令(如 play)原样发送
            byteBuf.writeBytes(msg.getBytes());
        }
    }
}
