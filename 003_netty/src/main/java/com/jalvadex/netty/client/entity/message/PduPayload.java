package com.jalvadex.netty.client.entity.message;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * <p>description:报文内容, the data after the function code</p >
 */
@Getter
public class PduPayload {

    private final ByteBuf data;

    public PduPayload(ByteBuf data) {
        this.data = data;
    }
}
