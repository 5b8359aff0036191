/*
 * Serializes a holding-register read as start address then register count, two 16-bit big-endian
 * fields, and parses the same four bytes back in that order.
 */
package com.jalvadex.netty.client.entity.func.request;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

/**
 * 读保持寄存器 (0x03) request: start address, then the number of registers.
 */
public class ReadHoldingRegistersRequest extends ModbusFunction {

    private int startAddress;
    /**
     * Number of registers asked for, written as the second field.
     */
    private int quantityOfInputRegisters;

    public ReadHoldingRegistersRequest() {
        super((short) 3);
    }

    public ReadHoldingRegistersRequest(int startAddress, int quantityOfInputRegisters) {
        this();
        this.startAddress = startAddress;
        this.quantityOfInputRegisters = quantityOfInputRegisters;
    }

    @Override
    public void encode(ByteBuf out) {
        // For start 10 and count 1, the body is 00 0A 00 01.
        out.writeShort(startAddress);
        out.writeShort(quantityOfInputRegisters);
    }

    @Override
    public void decode(ByteBuf data) {
        startAddress = data.readUnsignedShort();
        quantityOfInputRegisters = data.readUnsignedShort();
    }
}
