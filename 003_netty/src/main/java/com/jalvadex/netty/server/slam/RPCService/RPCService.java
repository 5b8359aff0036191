package com.jalvadex.netty.server.slam.RPCService;

/**
 * 类说明：封装一层机器人实现的接口方法
 */
public interface RPCService
{
}
