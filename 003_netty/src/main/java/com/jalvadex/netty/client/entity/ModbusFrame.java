/*
 * Pairs an MBAP header with a function and writes them out in wire order.
 */
package com.jalvadex.netty.client.entity;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * Modbus TCP ADU: MBAP header, then function code and data.
 */
@Getter
public class ModbusFrame {

    private final ModbusHeader header;
    private final ModbusFunction function;

    public ModbusFrame(ModbusHeader header, ModbusFunction function) {
        this.header = header;
        this.function = function;
    }

    public void encode(ByteBuf out) {
        header.encode(out);
        // The header goes first, then the one-byte code, then the data; the header's length must
        // already cover the code and the data.
        out.writeByte(function.getFunctionCode());
        function.encode(out);
    }
}
