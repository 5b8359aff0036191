/*
 * Encodes and decodes a coil read as two big-endian 16-bit fields, start address first and count
 * second; decode reads them in the order encode writes them.
 */
package com.jalvadex.netty.client.entity.func.request;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

/**
 * 读线圈 (0x01) request: start address, then the number of coils.
 */
public class ReadCoilsRequest extends ModbusFunction {

    private int startAddress;
    private int quantityOfCoils;

    public ReadCoilsRequest() {
        super((short) 1);
    }

    public ReadCoilsRequest(int startAddress, int quantityOfCoils) {
        this();
        this.startAddress = startAddress;
        this.quantityOfCoils = quantityOfCoils;
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeShort(startAddress);
        out.writeShort(quantityOfCoils);
    }

    @Override
    public void decode(ByteBuf data) {
        // readUnsignedShort yields 0 to 65535, so a count field of 0xFFFF decodes as 65535, not
        // -1.
        startAddress = data.readUnsignedShort();
        quantityOfCoils = data.readUnsignedShort();
    }
}
