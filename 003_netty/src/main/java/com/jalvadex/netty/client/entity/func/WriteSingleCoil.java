/*
 * Carries a single-coil write as two 16-bit fields, and serves both to send the request and to
 * read the device's echo; decode reads the fields back in the order encode writes them.
 */
package com.jalvadex.netty.client.entity.func;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 写单线圈 (0x05), request and echoed response: address, then 0xFF00 for on or 0x0000 for off.
 */
@Getter
public class WriteSingleCoil extends ModbusFunction {

    private int address;
    private boolean state;

    public WriteSingleCoil() {
        super((short) 5);
    }

    public WriteSingleCoil(int address, boolean state) {
        this();
        this.address = address;
        this.state = state;
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeShort(address);
        out.writeShort(state ? 0xFF00 : 0x0000);
    }

    @Override
    public void decode(ByteBuf data) {
        address = data.readUnsignedShort();
        // Any value other than 0xFF00, such as 0x0001, decodes as off.
        state = data.readUnsignedShort() == 0xFF00;
    }
}
