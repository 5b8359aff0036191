/*
 * Dispatches parsed JSON-RPC requests to service methods found by reflection and writes the reply.
 * Lookups are cached in a static map shared by all connections. Each connection keeps one service
 * instance for its robot. Unknown methods get a -32601 error reply, and exceptions thrown here
 * reach the exception catcher placed after this handler.
 */
package com.jalvadex.netty.server.slam.handler;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceServiceLocal;
import com.jalvadex.netty.server.slam.RPCService.RPCService;
import com.jalvadex.netty.server.slam.RPCService.RPCServiceLocal;
import com.jalvadex.netty.server.slam.SlamServerManager;
import com.jalvadex.system.domain.SysRobot;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RPCResourceLoader extends ChannelInboundHandlerAdapter {
    // slam服务类型: RPCRequestType => class方法
    static Map<String, Method> resourceMap = new ConcurrentHashMap<>();
    /**
     * Sentinel meaning not found: this class's own notFound method, compared by identity.
     */
    private static Method not_found;
    /**
     * 方法未找到时的 JSON-RPC 错误响应
     */
    String methodNotFoundMsg = "{\"error\":{\"code\":-32601,\"message\":\"method not found: %s\"},\"id\":\"%s\",\"jsonrpc\":\"2.0\"}";
    // 当前连接使用的请求接口实例
    public RPCService rpcServiceInstance ;

    //  保存当前请求接口实例
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // putIfAbsent keeps an instance already registered for this robot number, so the RPC and
        // status connections of one robot share it.
        if (rpcServiceInstance == null) {
            SysRobot robot = ChannelManager.robotOf(ctx.channel(), false);
            SlamServerManager.RPCInstancesMap.putIfAbsent(robot.getRobotNo(), new AgvcInterfaceServiceLocal(robot));
            rpcServiceInstance = SlamServerManager.RPCInstancesMap.get(robot.getRobotNo());
            super.channelActive(ctx);
        }
    }

    // 返回方法找不到
    public static Method notFound() {
        // Once resolved, the same Method object is returned every time, which the identity check
        // in channelRead depends on.
        if (not_found == null) {
            try {
                not_found = RPCResourceLoader.class.getMethod("notFound");
            } catch (NoSuchMethodException ignored) {
            }
        }
        return not_found;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        JsonNode rpcJSONMsg = (JsonNode) msg;
        // A request without "id" or "method" makes get return null and throws here.
        Long id = rpcJSONMsg.get("id").asLong();
        String uri = rpcJSONMsg.get("method").asText();
        JsonNode params = rpcJSONMsg.get("params");
        Method method = getRPCResource(uri);
        // 不可用资源按方法未找到处理
        if (method == null) {
            method = notFound();
        }
        Class<?> rpcClazz = method.getDeclaringClass();

        // 方法未找到
        if (method == notFound()) {
            // Through the whole pipeline, like the result below, so StringEncoder encodes it.
            ctx.pipeline().writeAndFlush(JSONObject.parseObject(String.format(methodNotFoundMsg, uri, id)).toJSONString());
        } else {
            // Params are positional: the count must equal the method's parameter count, and each
            // element is converted by Jackson to the matching type. With no params, the method
            // gets no arguments.
            Object[] args = new Object[0];
            if (params != null) {
                Class<?>[] paramTypes = method.getParameterTypes();
                if (params.size() != paramTypes.length) {
                    throw new IllegalArgumentException("invalid params count for method: " + uri);
                }
                args = new Object[params.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = JacksonHelper.OBJECT_MAPPER.treeToValue(params.get(i), paramTypes[i]);
                }
            }


            RPCService serviceInstance = rpcServiceInstance;
            // A request for a different service class builds one through its public (SysRobot)
            // constructor and replaces the cached instance.
            if (serviceInstance == null || !serviceInstance.getClass().equals(rpcClazz)) {
                SysRobot entity = ChannelManager.robotOf(ctx.channel(), false);
                Constructor<?> constructor = rpcClazz.getConstructor(SysRobot.class);
                serviceInstance = rpcServiceInstance = (RPCService) constructor.newInstance(entity);
            }


            Object result = method.invoke(serviceInstance, args);

            // For example, id 7 returning true yields {"id":7,"jsonrpc":"2.0","result":true}.
            ObjectNode terminalResult = JacksonHelper.OBJECT_MAPPER.createObjectNode();
            terminalResult.put("id", id);
            terminalResult.put("jsonrpc", "2.0");
            terminalResult.putPOJO("result", result);
            ctx.pipeline().writeAndFlush(terminalResult.toString());
        }

    }

    public static Method getRPCResource(String uri) {
        return resourceMap.computeIfAbsent(uri, RPCResourceLoader::initializeResource);
    }

    public static Method initializeResource(String uri) {
        int split;
        // 如果是没有'.'或者'.'在最后一个的情况, 视作不可用资源
        if (-1 == (split = uri.indexOf(".")) || split == uri.length() - 1) {
            return null;
        }

        Class<?> RPCClazz;
        try {
            // The prefix "AgvcInterface" names AgvcInterfaceServiceLocal in RPCServiceLocal's
            // package. A missing class, or one not assignable to RPCService, resolves to the
            // sentinel.
            String clazzName = RPCServiceLocal.class.getPackage().getName() + "." + uri.substring(0, split) + "ServiceLocal";
            RPCClazz = Class.forName(clazzName);
        } catch (ClassNotFoundException e) {
            return notFound();
        }
        if (!RPCService.class.isAssignableFrom(RPCClazz)) {
            return notFound();
        }

        // Public methods, inherited ones included, are searched, except those of Object. The first
        // name match wins, so overloads are not told apart.
        return Arrays.stream(RPCClazz.getMethods())
                .filter(x -> x.getDeclaringClass() != Object.class)
                .filter(x -> x.getName().equals(uri.substring(split + 1)))
                .findFirst()
                .orElseGet(RPCResourceLoader::notFound);
    }
}
