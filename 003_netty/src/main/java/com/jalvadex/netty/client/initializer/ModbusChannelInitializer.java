package com.jalvadex.netty.client.initializer;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.handler.ModbusDecoder;
import com.jalvadex.netty.client.handler.ModbusResponseHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Modbus TCP client pipeline: whole frames cut by the MBAP length field, ModbusDecoder, the response
 * handler under the name "responseHandler", and the ModbusFrame encoder.
 */
public class ModbusChannelInitializer extends ChannelInitializer<SocketChannel> {

    /** Largest Modbus TCP frame: 7-byte header plus 253-byte PDU. */
    private static final int MAX_FRAME_LENGTH = 260;

    private final ModbusResponseHandler handler;

    public ModbusChannelInitializer(ModbusResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    protected void initChannel(SocketChannel channel) {
        ChannelPipeline pipe = channel.pipeline();
        pipe.addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 4, 2));
        pipe.addLast(new ModbusDecoder(false));
        // Without a handler given, each connection gets its own.
        pipe.addLast("responseHandler", handler != null ? handler : new ModbusResponseHandler());
        pipe.addLast(new MessageToByteEncoder<ModbusFrame>() {
            @Override
            protected void encode(ChannelHandlerContext ctx, ModbusFrame frame, ByteBuf out) {
                frame.encode(out);
            }
        });
    }
}
