/*
 * Encodes a multi-register write from the registers array alone: the count and the byte count both
 * come from its length, and decode rebuilds the array from the count field.
 */
package com.jalvadex.netty.client.entity.func.request;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

/**
 * 写多寄存器 (0x10) request: address, number of registers, byte count, then the values.
 */
public class WriteMultipleRegistersRequest extends ModbusFunction {

    private int address;
    private int[] registers;

    public WriteMultipleRegistersRequest() {
        super((short) 16);
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeShort(address);
        out.writeShort(registers.length);
        // Two bytes per register, so three registers give a byte count of 6.
        out.writeByte(registers.length * 2);
        for (int register : registers) {
            out.writeShort(register);
        }
    }

    @Override
    public void decode(ByteBuf data) {
        address = data.readUnsignedShort();
        registers = new int[data.readUnsignedShort()];
        // The byte count is read only to step past it; the array size comes from the count field.
        data.readUnsignedByte();
        for (int i = 0; i < registers.length; i++) {
            registers[i] = data.readUnsignedShort();
        }
    }
}
