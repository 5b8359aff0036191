package com.jalvadex.netty.client.entity.slam;

import java.util.function.Consumer;

/**
 * 回调接口
 *
 * @param <R> 结果类型
 */
@FunctionalInterface
public interface RPCCallback<R> extends Consumer<RPCResponse<R>> {

}
