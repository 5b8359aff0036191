/*
 * Names the MBAP header type for the client; all of its fields and behaviour come from
 * ModbusHeader through the constructor.
 */
package com.jalvadex.netty.client.entity.message;

import com.jalvadex.netty.client.entity.ModbusHeader;

/**
 * <p>description:报文头 (MBAP)</p >
 */
public class MBAPHeader extends ModbusHeader {

    public MBAPHeader(int transactionIdentifier, short protocolIdentifier, int length, short unitIdentifier) {
        super(transactionIdentifier, protocolIdentifier, length, unitIdentifier);
    }
}
