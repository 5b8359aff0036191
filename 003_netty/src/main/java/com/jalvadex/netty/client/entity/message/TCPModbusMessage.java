/*
 * Pairs the MBAP header of a Modbus TCP frame with its PDU payload.
 */
package com.jalvadex.netty.client.entity.message;

/**
 * <p>description:TCP上传送的完整报文</p >
 */
public class TCPModbusMessage {

    public MBAPHeader mbapHeader;
    public PduPayload pduPayload;

}
