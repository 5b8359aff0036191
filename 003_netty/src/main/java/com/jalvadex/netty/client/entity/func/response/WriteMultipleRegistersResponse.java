/*
 * Parses and builds the reply to a multi-register write as two big-endian 16-bit fields, start
 * address first and register count second.
 */
package com.jalvadex.netty.client.entity.func.response;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 写多寄存器 (0x10) response: the address and the number written.
 */
@Getter
public class WriteMultipleRegistersResponse extends ModbusFunction {

    private int address;
    private int quantityOfRegisters;

    public WriteMultipleRegistersResponse() {
        super((short) 16);
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeShort(address);
        out.writeShort(quantityOfRegisters);
    }

    @Override
    public void decode(ByteBuf data) {
        // Decode reads exactly four bytes and leaves anything after them in the buffer.
        address = data.readUnsignedShort();
        quantityOfRegisters = data.readUnsignedShort();
    }
}
