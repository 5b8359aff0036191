/*
 * Sends "go to target" requests to a robot over a Netty channel, then polls the robot's latest
 * status message until its station matches the target or a time budget runs out. Each request is a
 * JSON body with the target as "id" and the start point as "source_id", framed by SeerUtil under a
 * fresh serial number. An optional callback is recorded under that serial before the write, so the
 * reply can find it. The blocking overloads call validateNavigation after writing, while
 * toPointAsync writes and returns at once. Overloads without a start point use SELF_POINT.
 */
package com.jalvadex.netty.client.common.seer.template;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.fastjson.FastJsonHelper;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.seer.SeerASync;
import com.jalvadex.netty.client.common.seer.SeerProtoType;
import com.jalvadex.netty.client.common.seer.SeerUtil;

import io.netty.channel.Channel;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导航部分：
 *      自生位置name： SELF_POSITION
 */
public class NavigationTemplate {

    private static final Logger log = LoggerFactory.getLogger(NavigationTemplate.class);

    /**
     * Sent as "source_id" when the caller gives no start point, so the route begins at the robot's
     * own position.
     */
    public static final String SELF_POINT = "SELF_POSITION";

    // 默认最大阻塞时常：2min
    public static final long DEFAULT_MAX_BLOCK_MILLS = 2 * 60 * 1000;

    /**
     * 分段式去点，从自身位置出发
     *
     * @param targetPointName 目标点
     * @param channel
     * @return
     */
    public static boolean goToPoint(String targetPointName, Channel channel, String robotName, Consumer<String> callBack) {
        // Passing -1 makes validateNavigation use the default two-minute budget.
        return goToPoint(SELF_POINT, targetPointName, robotName, channel, callBack, -1);
    }

    public static boolean goToPoint(String targetPointName, Channel channel, String robotName, Consumer<String> callBack,long minMills) {
        return goToPoint(SELF_POINT, targetPointName, robotName, channel, callBack, minMills);
    }

    /**
     * 分段式去点（从A去往B点）
     *
     * @param nowPointName    开始点
     * @param targetPointName 目标点
     * @return
     * @param channel
     */
    public static boolean goToPoint(String nowPointName, String targetPointName, String robotName, Channel channel, Consumer<String> callBack) {
        // For example, target "B" from "A" gives {"id":"B","source_id":"A"}.
        final String json = JSONObject.of("id", targetPointName, "source_id", nowPointName).toString();
        final char id = SeerUtil.getSerialNo();
        final byte[] message = SeerUtil.buildMessage(json, id, SeerProtoType.GoTarget.robot_task_gotarget_req);
        System.out.println("dStarNavigation: 尝试导航到点 -> " + targetPointName);
        // 如果回调不为空，则记录下来
        if (Objects.nonNull(callBack)) {
            // The callback is recorded before the write, so a fast reply already finds an entry
            // under this serial.
            SeerASync.recordCallback(id, callBack);
        }
        // The listener is empty, so the boolean returned below depends only on the polled station,
        // not on the write outcome.
        channel.writeAndFlush(SeerUtil.toHexString(message)).addListener(future -> {});
        return validateNavigation(robotName, targetPointName, -1);
    }

    public static boolean goToPoint(String nowPointName, String targetPointName, String robotName, Channel channel, Consumer<String> callBack,long minMills) {
        final String json = JSONObject.of("id", targetPointName, "source_id", nowPointName).toString();
        final char id = SeerUtil.getSerialNo();
        final byte[] message = SeerUtil.buildMessage(json, id, SeerProtoType.GoTarget.robot_task_gotarget_req);
        System.out.println("dStarNavigation: 尝试导航到点 -> " + targetPointName);
        // 如果回调不为空，则记录下来
        if (Objects.nonNull(callBack)) {
            SeerASync.recordCallback(id, callBack);
        }
        channel.writeAndFlush(SeerUtil.toHexString(message)).addListener(future -> {});
        return validateNavigation(robotName, targetPointName, minMills);
    }

    // todo  导航状态未校验
    public static boolean validateNavigation(String robotName, String targetPointName, long minMills) {
        int stepNums = 10;
        // The poll always takes ten steps. A negative minMills gives 120000 ms in total, or 12000
        // ms per step. A minMills of 500 gives 5000 ms in total, or 500 ms per step, so a
        // non-negative value acts as the per-step wait. With 0, the ten polls run back to back.
        long maxBlockMills = minMills < 0 ? DEFAULT_MAX_BLOCK_MILLS : minMills * stepNums;
        long oneStepMills = maxBlockMills / stepNums;
        boolean found = false;
        for (int i = 0; i < stepNums; i++) {
            JSONObject msgJson = NettyClient.getRobotMsg(robotName);
            // An empty message means no status has arrived for this robot yet, so the step only
            // sleeps.
            if (!msgJson.isEmpty()) {
                Optional<String> stationOp = FastJsonHelper.tryGetAndParse(msgJson, "station", JSONObject::getString);
                // StringUtils.equals treats a null station as a mismatch, not an error.
                if (stationOp.isPresent() && StringUtils.equals(stationOp.get(), targetPointName)) {
                    found = true;
                    return found;
                }
            }
            // An interrupt is swallowed, and the loop goes on to its next poll.
            try {Thread.sleep(oneStepMills);} catch (InterruptedException ignored) {}
        }
        // This is reached only after all ten polls missed the target, so it is false.
        return found;
    }

    /**
     * 分段式去点（从A去往B点）, 异步去点，不处理点占用结果
     *
     * @param nowPointName    开始点
     * @param targetPointName 目标点
     * @param channel
     */
    public static void toPointAsync(String nowPointName, String targetPointName, Channel channel) {
        final String json = JSONObject.of("id", targetPointName, "source_id", nowPointName).toString();
        final char id = SeerUtil.getSerialNo();
        final byte[] message = SeerUtil.buildMessage(json, id, SeerProtoType.GoTarget.robot_task_gotarget_req);
        // A no-op callback still gives the reply an entry under this serial to resolve against.
        SeerASync.recordCallback(id, rsp -> {});
        channel.writeAndFlush(SeerUtil.toHexString(message)).addListener(future -> {});
    }

}
