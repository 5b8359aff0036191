package com.jalvadex.netty.client.entity;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Modbus PDU: the function code and the data that follows it.
 */
public abstract class ModbusFunction {

    protected final short functionCode;

    protected ModbusFunction(short functionCode) {
        this.functionCode = functionCode;
    }

    public short getFunctionCode() {
        return functionCode;
    }

    /**
     * An exception reply carries the request's function code plus 0x80.
     */
    public static boolean isError(short functionCode) {
        return functionCode >= 0x80;
    }

    /**
     * Value of the MBAP length field: unit identifier, function code and data.
     */
    public int calculateLength() {
        ByteBuf data = Unpooled.buffer();
        encode(data);
        return 2 + data.readableBytes();
    }

    /** 写入功能码之后的数据 */
    public abstract void encode(ByteBuf out);

    /** 读取功能码之后的数据 */
    public abstract void decode(ByteBuf data);
}
