/*
 * Rebuilds whole JSON documents from text chunks that may split or merge them, keeping an
 * incomplete trailing fragment in per-channel state.
 */
package com.jalvadex.netty.server.slam.handler;

import com.jalvadex.common.utils.JsonStrHelper;
import com.jalvadex.common.utils.collect.Lists;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class JsonStrSplitter extends MessageToMessageDecoder<String> {
    //上一分粘包

    private String lastPart = "";

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, String s, List<Object> list) throws Exception {
        // The leftover text is prepended to the new chunk so that a document split across reads is
        // joined before splitting.
        s = lastPart + s;
        List<String> jsonStrList = JsonStrHelper.split(s);
        String last = Lists.peekLast(jsonStrList);
        // A trailing null marks the element before it as incomplete: a split of [A, B, part, null]
        // emits A and B and keeps part for the next read.
        if (last == null) {
            // s被切割了, last不是完整的数据包: {"asda": 23, "asas: 231}, 而是一个半包,需要缓存
            jsonStrList.remove(jsonStrList.size() - 1);
            // 如果传输数据足够长, 可能要截取多个部分发生的粘包, 认为除了最后都是全部接收的
            lastPart = Lists.peekLast(jsonStrList);
            for (int i = 0; i < jsonStrList.size() - 1; i++) {
                list.add(jsonStrList.get(i));
            }
        } else {
            lastPart = "";
            list.addAll(jsonStrList);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Drops the leftover text when the connection ends.
        lastPart = "";
        super.channelInactive(ctx);
    }
}
