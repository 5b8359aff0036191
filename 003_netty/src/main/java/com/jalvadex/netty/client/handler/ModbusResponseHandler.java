package com.jalvadex.netty.client.handler;

import com.jalvadex.netty.client.entity.ModbusFrame;
import com.jalvadex.netty.client.entity.exception.ErrorResponseException;
import com.jalvadex.netty.client.entity.exception.NoResponseException;
import com.jalvadex.netty.client.entity.func.ModbusError;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Hands each response frame to the caller waiting for its transaction id. Every request has its own
 * connection, so the connection is closed once its response is in.
 */
@ChannelHandler.Sharable
public class ModbusResponseHandler extends SimpleChannelInboundHandler<ModbusFrame> {

    private static final long RESPONSE_TIMEOUT_MS = 3000;

    private final Map<Integer, CompletableFuture<ModbusFrame>> responses = new ConcurrentHashMap<>();

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ModbusFrame frame) {
        responseOf(frame.getHeader().getTransactionIdentifier()).complete(frame);
        ctx.close();
    }

    /**
     * 等待事务标识对应的应答
     *
     * @throws NoResponseException no response within the timeout
     * @throws ErrorResponseException the device answered with an exception code
     */
    public ModbusFrame getResponse(int transactionIdentifier)
            throws NoResponseException, ErrorResponseException, InterruptedException {
        ModbusFrame frame;
        try {
            frame = responseOf(transactionIdentifier).get(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | ExecutionException e) {
            throw new NoResponseException();
        } finally {
            responses.remove(transactionIdentifier);
        }
        if (frame.getFunction() instanceof ModbusError) {
            throw new ErrorResponseException((ModbusError) frame.getFunction());
        }
        return frame;
    }

    private CompletableFuture<ModbusFrame> responseOf(int transactionIdentifier) {
        return responses.computeIfAbsent(transactionIdentifier, id -> new CompletableFuture<>());
    }
}
