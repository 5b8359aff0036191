package com.jalvadex.netty.client.entity.dataProcessor;

import com.jalvadex.netty.client.entity.message.MBAPHeader;
import com.jalvadex.netty.client.entity.message.PduPayload;

import io.netty.channel.Channel;

/**
 * <p>description: 根据不同的modbus报文，实现不同的解析策略</p>
 */

public interface RecMessageStrategy {

    /**
     * 本接口用于根据报文响应报文重新组装请求的返回值形式
     * @param mbapHeader 报文头
     * @param pduPayload 内容
     */
    public void recMessage(Channel clientChannel, MBAPHeader mbapHeader, PduPayload pduPayload);


}
