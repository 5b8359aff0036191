/*
 * Encodes and decodes an input-register read reply as a byte count followed by one unsigned 16-bit
 * value per register.
 */
package com.jalvadex.netty.client.entity.func.response;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 读输入寄存器 (0x04) response: byte count, then one 16-bit value per register.
 */
@Getter
public class ReadInputRegistersResponse extends ModbusFunction {

    private int[] inputRegisters;

    public ReadInputRegistersResponse() {
        super((short) 4);
    }

    @Override
    public void encode(ByteBuf out) {
        // The byte count is twice the array length, so 3 registers give 6.
        out.writeByte(inputRegisters.length * 2);
        for (int register : inputRegisters) {
            out.writeShort(register);
        }
    }

    @Override
    public void decode(ByteBuf data) {
        // Each value is read unsigned, so 0xFFFF decodes as 65535.
        inputRegisters = new int[data.readUnsignedByte() / 2];
        for (int i = 0; i < inputRegisters.length; i++) {
            inputRegisters[i] = data.readUnsignedShort();
        }
    }
}
