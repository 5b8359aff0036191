/*
 * Describes one RPC call. It turns a serializable method reference on an RPCService type into a
 * reflective Class and Method and keeps the argument list. It also attaches the logging callback
 * and takes a new id from RPCIDGenerator. The three of() factories differ only in the arity of the
 * method reference, and all of them go through the private constructor.
 */
package com.jalvadex.netty.client.entity.slam;

import com.jalvadex.common.utils.fun.MethodRefReflector;
import com.jalvadex.common.utils.fun.SBinaryFunction;
import com.jalvadex.common.utils.fun.SFunction;
import com.jalvadex.common.utils.fun.STriFunction;
import com.jalvadex.netty.client.common.slam.RPCIDGenerator;
import com.jalvadex.netty.server.slam.RPCService.RPCService;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import lombok.Data;

/**
 * rpc请求
 */
@Data
public class RPCRequest {

    private Class rpcClass;
    private Method rpcMethod;

    private List<?> params;

    private RPCCallback<JsonNode> callback;

    private long id;

    public static <T extends RPCService> RPCRequest of(SFunction<T, ?> rpcMethodRef, List<?> params) {
        return new RPCRequest(rpcMethodRef, params);
    }

    public static <T extends RPCService, U> RPCRequest of(SBinaryFunction<T, U, ?> rpcMethodRef, List<?> params) {
        return new RPCRequest(rpcMethodRef, params);
    }

    public static <T extends RPCService, U, V> RPCRequest of(STriFunction<T, U, V, ?> rpcMethodRef, List<?> params) {
        return new RPCRequest(rpcMethodRef, params);
    }

    private RPCRequest() {}

    private RPCRequest(Serializable rpcMethodRef, List<?> params) {
        deSerialize(rpcMethodRef, params);
        this.params = params;
        this.callback = LogCallBack.INSTANCE;
        this.id = RPCIDGenerator.next();
    }

    /**
     * Method lookup uses each argument's runtime class, so a null element throws
     * NullPointerException. A method declared with an int or interface parameter is not found from
     * an Integer or concrete argument, and that lookup ends in IllegalStateException.
     */
    private void deSerialize(Serializable rpcMethodRef, List<?> params) {
        String methodLocator = MethodRefReflector.getMethodLocator(rpcMethodRef);
        // The locator is split at its last dot, so pkg.Svc.run gives the class pkg.Svc and the
        // method run.
        String className = methodLocator.substring(0, methodLocator.lastIndexOf("."));
        String method = methodLocator.substring(methodLocator.lastIndexOf(".") + 1);
        try {
            this.rpcClass = Class.forName(className);
            this.rpcMethod = rpcClass.getMethod(method, params.stream().map(Object::getClass).toArray(Class[]::new));
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new IllegalStateException("illegal RPCRequest from : " + methodLocator);
        }
    }
}
