/*
 * Holds the four MBAP header fields and reads or writes them as seven big-endian bytes in wire
 * order.
 */
package com.jalvadex.netty.client.entity;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * MBAP header (7 bytes): transaction id, protocol id (0 for Modbus), length of what follows, unit id.
 */
@Getter
public class ModbusHeader {

    private final int transactionIdentifier;
    private final short protocolIdentifier;
    private final int length;
    private final short unitIdentifier;

    public ModbusHeader(int transactionIdentifier, short protocolIdentifier, int length, short unitIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
        this.protocolIdentifier = protocolIdentifier;
        this.length = length;
        this.unitIdentifier = unitIdentifier;
    }

    public static ModbusHeader decode(ByteBuf buffer) {
        // Reads in wire order: the transaction id and length as unsigned two-byte values, the
        // protocol id as a signed short and the unit id as one unsigned byte; the buffer must hold
        // seven readable bytes.
        return new ModbusHeader(buffer.readUnsignedShort(), buffer.readShort(), buffer.readUnsignedShort(),
                buffer.readUnsignedByte());
    }

    public void encode(ByteBuf out) {
        // writeShort keeps only the low 16 bits, so an id above 65535 wraps.
        out.writeShort(transactionIdentifier);
        out.writeShort(protocolIdentifier);
        out.writeShort(length);
        out.writeByte(unitIdentifier);
    }
}
