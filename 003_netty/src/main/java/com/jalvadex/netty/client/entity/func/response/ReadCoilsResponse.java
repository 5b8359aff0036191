package com.jalvadex.netty.client.entity.func.response;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

import java.util.Arrays;
import java.util.BitSet;

/**
 * 读线圈 (0x01) response: byte count, then the states, first one in the lowest bit of the first byte.
 */
@Getter
public class ReadCoilsResponse extends ModbusFunction {

    private int byteCount;
    private BitSet coilStatus;

    public ReadCoilsResponse() {
        super((short) 1);
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeByte(byteCount);
        out.writeBytes(Arrays.copyOf(coilStatus.toByteArray(), byteCount));
    }

    @Override
    public void decode(ByteBuf data) {
        byte[] bytes = new byte[data.readUnsignedByte()];
        data.readBytes(bytes);
        byteCount = bytes.length;
        coilStatus = BitSet.valueOf(bytes);
    }
}
