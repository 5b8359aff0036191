package com.jalvadex.netty.server.slam.RPCService;

/**
 * 类说明：
 * 1.封装一层机器人实现的接口方法
 * 2.所有RpcService负责保管每次登陆后的变量状态，否则服务将不可用，
 *  现在的实现只有agvcInterface方式
 */
public interface RPCServiceLocal extends RPCService
{

}
