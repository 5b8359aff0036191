package com.jalvadex.netty.client.entity.func;

import com.jalvadex.netty.client.entity.ModbusFunction;

import io.netty.buffer.ByteBuf;

/**
 * 异常应答: function code with 0x80 set, then the exception code (1 illegal function, 2 illegal address, ...).
 */
public class ModbusError extends ModbusFunction {

    private short exceptionCode;

    public ModbusError(short functionCode) {
        super(functionCode);
    }

    public ModbusError(short functionCode, short exceptionCode) {
        super(functionCode);
        this.exceptionCode = exceptionCode;
    }

    @Override
    public void encode(ByteBuf out) {
        out.writeByte(exceptionCode);
    }

    /**
     * A frame with an unknown function code keeps exception code 1; its data is not an exception code.
     */
    @Override
    public void decode(ByteBuf data) {
        if (isError(functionCode)) {
            exceptionCode = data.readUnsignedByte();
        }
    }

    @Override
    public String toString() {
        return "Modbus error: function code " + functionCode + ", exception code " + exceptionCode;
    }
}
