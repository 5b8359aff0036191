/*
 * Sends commands over a Netty channel. toStation frames a JSON request naming the target and
 * source points under a fresh serial number and writes it as a hex string. callProject writes a
 * loaded project's text unchanged.
 */
package com.jalvadex.netty.client.common.template;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.netty.client.common.seer.SeerUtil;

import io.netty.channel.Channel;

public class SeerTemplate {
    public static void toStation(String nowPointName, String targetPointName , Channel channel) {
        String json = JSONObject.of("id", targetPointName, "source_id", nowPointName).toString();
        char requestNo = SeerUtil.getSerialNo();
        byte[] message = SeerUtil.buildMessage(json, requestNo, '\u0beb');
        // Both the callback kept for this serial number and the write listener have empty bodies,
        // so neither a reply nor the write's outcome is acted on.
        SeerASync.recordCallback(requestNo, r -> {
        });
        channel.writeAndFlush(SeerUtil.toHexString(message)).addListener(future -> {
        });
    }

    public static void callProject(String projectName , Channel channel) {
        String msg = ProjectUtils.loadProject(projectName);
        channel.writeAndFlush(msg);
    }

}
