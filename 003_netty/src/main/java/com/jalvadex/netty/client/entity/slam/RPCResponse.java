/*
 * RPC reply carrying an id, a result or cause, and a code: 200 for success, 500 for failure and
 * 400 for unknown. The factories set the code, and the is-methods only compare it.
 */
package com.jalvadex.netty.client.entity.slam;

import lombok.Data;

/**
 * rpc 响应
 *
 * @param <R> 结果类型
 */
@Data
public class RPCResponse<R> {

    private long id = -1;

    private R result;

    private boolean isRunInfo = false;

    private int code = 200;

    private String cause;

    private RPCResponse(long id, R result) {
        this.id = id;
        this.result = result;
    }

    private RPCResponse(long id, String cause, int code) {
        this.id = id;
        this.cause = cause;
        this.code = code;
    }

    /**
     * Backs unKnow: the cause becomes result.toString(), so a null result throws, and the id stays
     * -1.
     */
    public RPCResponse(R result, int code) {
        this.result = result;
        this.cause = result.toString();
        this.code = code;
    }
    public static <R> RPCResponse<R> success(Long id, R result) {
        return new RPCResponse<>(id, result);
    }

    public static <R> RPCResponse<R> fail(Long id, String cause) {
        return new RPCResponse<>(id, cause, 500);
    }

    public static <R> RPCResponse<R> unKnow(R result) {
        return new RPCResponse<>(result, 400);
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isFail() {
        return code == 500;
    }
    public boolean isUnKnow() {
        return code == 400;
    }

    public void markAsRunInfo() {
        this.isRunInfo = true;
    }

    public boolean isRunInfo() {
        return isRunInfo;
    }
}
