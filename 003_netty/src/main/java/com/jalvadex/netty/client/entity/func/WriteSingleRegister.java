/*
 * Holds a single-register write as an address and a value, each sent as one big-endian 16-bit
 * field; the same class encodes the request and decodes the echoed reply.
 */
package com.jalvadex.netty.client.entity.func;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 写单寄存器 (0x06), request and echoed response: address, then the value.
 */
@Getter
public class WriteSingleRegister extends ModbusFunction {

    private int address;
    private int value;

    public WriteSingleRegister() {
        super((short) 6);
    }

    public WriteSingleRegister(int address, int value) {
        this();
        this.address = address;
        this.value = value;
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeShort(address);
        // writeShort keeps only the low 16 bits, so a value of 70000 goes out as 4464.
        out.writeShort(value);
    }

    @Override
    public void decode(ByteBuf data) {
        address = data.readUnsignedShort();
        value = data.readUnsignedShort();
    }
}
