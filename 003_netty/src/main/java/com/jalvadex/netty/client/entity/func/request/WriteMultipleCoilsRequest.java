package com.jalvadex.netty.client.entity.func.request;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.BitSet;

/**
 * 写多线圈 (0x0F) request: address, number of coils, byte count, then the coil states, first coil in
 * the lowest bit of the first byte (the bit order of BitSet.toByteArray).
 */
public class WriteMultipleCoilsRequest extends ModbusFunction {

    private int address;
    private int quantityOfOutputs;
    private BitSet outputsValue;

    public WriteMultipleCoilsRequest() {
        super((short) 15);
    }

    public WriteMultipleCoilsRequest(int address, int quantityOfOutputs, BitSet outputsValue) {
        this();
        this.address = address;
        this.quantityOfOutputs = quantityOfOutputs;
        this.outputsValue = outputsValue;
    }

    @Override
    public void encode(ByteBuf out) {
        int byteCount = (quantityOfOutputs + 7) / 8;
        out.writeShort(address);
        out.writeShort(quantityOfOutputs);
        out.writeByte(byteCount);
        out.writeBytes(Arrays.copyOf(outputsValue.toByteArray(), byteCount));
    }

    @Override
    public void decode(ByteBuf data) {
        address = data.readUnsignedShort();
        quantityOfOutputs = data.readUnsignedShort();
        byte[] bytes = new byte[data.readUnsignedByte()];
        data.readBytes(bytes);
        outputsValue = BitSet.valueOf(bytes);
    }
}
