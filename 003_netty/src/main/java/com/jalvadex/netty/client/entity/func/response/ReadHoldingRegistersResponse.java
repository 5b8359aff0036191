/*
 * Holds the values from a holding-register read reply; the register count is not stored but
 * follows from the byte count, at two bytes per register.
 */
package com.jalvadex.netty.client.entity.func.response;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 读保持寄存器 (0x03) response: byte count, then one 16-bit value per register.
 */
@Getter
public class ReadHoldingRegistersResponse extends ModbusFunction {

    private int[] registers;

    public ReadHoldingRegistersResponse() {
        super((short) 3);
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeByte(registers.length * 2);
        for (int register : registers) {
            out.writeShort(register);
        }
    }

    @Override
    public void decode(ByteBuf data) {
        // Integer division sets the size: a byte count of 4 yields 2 registers.
        registers = new int[data.readUnsignedByte() / 2];
        for (int i = 0; i < registers.length; i++) {
            registers[i] = data.readUnsignedShort();
        }
    }
}
