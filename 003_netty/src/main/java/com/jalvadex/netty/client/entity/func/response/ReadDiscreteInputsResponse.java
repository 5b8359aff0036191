package com.jalvadex.netty.client.entity.func.response;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

import java.util.Arrays;
import java.util.BitSet;

/**
 * 读离散输入 (0x02) response: byte count, then the states, first one in the lowest bit of the first byte.
 */
@Getter
public class ReadDiscreteInputsResponse extends ModbusFunction {

    private int byteCount;
    private BitSet inputStatus;

    public ReadDiscreteInputsResponse() {
        super((short) 2);
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeByte(byteCount);
        out.writeBytes(Arrays.copyOf(inputStatus.toByteArray(), byteCount));
    }

    @Override
    public void decode(ByteBuf data) {
        byte[] bytes = new byte[data.readUnsignedByte()];
        data.readBytes(bytes);
        byteCount = bytes.length;
        inputStatus = BitSet.valueOf(bytes);
    }
}
