/*
 * Writes and reads a discrete-input read as two 16-bit fields, start address first, then count.
 */
package com.jalvadex.netty.client.entity.func.request;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

/**
 * 读离散输入 (0x02) request: start address, then the number of inputs.
 */
public class ReadDiscreteInputsRequest extends ModbusFunction {

    private int startAddress;
    private int quantityOfInputs;

    public ReadDiscreteInputsRequest() {
        super((short) 2);
    }

    /**
     * Both fields stay 0 unless decode has filled them, so encoding a freshly built instance
     * writes four zero bytes.
     */
    @Override
    public void encode(ByteBuf out) {
        out.writeShort(startAddress);
        out.writeShort(quantityOfInputs);
    }

    @Override
    public void decode(ByteBuf data) {
        startAddress = data.readUnsignedShort();
        quantityOfInputs = data.readUnsignedShort();
    }
}
