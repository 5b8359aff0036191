/*
 * Turns an input-register read into four bytes, start address then count, and reads them back in
 * that order.
 */
package com.jalvadex.netty.client.entity.func.request;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

/**
 * 读输入寄存器 (0x04) request: start address, then the number of registers.
 */
public class ReadInputRegistersRequest extends ModbusFunction {

    private int startAddress;
    private int quantityOfInputRegisters;

    public ReadInputRegistersRequest() {
        super((short) 4);
    }

    /**
     * Fields keep their default 0 until decode sets them, so a fresh instance encodes as four zero
     * bytes.
     */
    @Override
    public void encode(ByteBuf out) {
        out.writeShort(startAddress);
        out.writeShort(quantityOfInputRegisters);
    }

    @Override
    public void decode(ByteBuf data) {
        startAddress = data.readUnsignedShort();
        quantityOfInputRegisters = data.readUnsignedShort();
    }
}
