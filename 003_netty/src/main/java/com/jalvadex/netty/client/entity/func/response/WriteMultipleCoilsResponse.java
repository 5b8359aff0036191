/*
 * Reads and writes the reply to a multi-coil write as two 16-bit fields, start address then count,
 * with nothing else in the body.
 */
package com.jalvadex.netty.client.entity.func.response;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 写多线圈 (0x0F) response: the address and the number written.
 */
@Getter
public class WriteMultipleCoilsResponse extends ModbusFunction {

    private int address;
    private int quantityOfOutputs;

    public WriteMultipleCoilsResponse() {
        super((short) 15);
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeShort(address);
        out.writeShort(quantityOfOutputs);
    }

    @Override
    public void decode(ByteBuf data) {
        // Both values decode unsigned, in the range 0 to 65535.
        address = data.readUnsignedShort();
        quantityOfOutputs = data.readUnsignedShort();
    }
}
