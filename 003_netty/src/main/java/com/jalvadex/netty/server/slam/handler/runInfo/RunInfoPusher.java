/*
 * Turns subscription messages into a periodic status feed for one robot. Each incoming message
 * adds a topic. The first subscription starts a fixed-rate task on the channel's executor, and
 * each tick sends one [channel, data] array per topic, read from the robot's shared
 * AgvcInterfaceServiceLocal. The task is cancelled when the channel goes inactive.
 */
package com.jalvadex.netty.server.slam.handler.runInfo;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceServiceLocal;
import com.jalvadex.netty.server.slam.SlamServerManager;
import com.jalvadex.netty.server.slam.common.RTDERecipeTopic;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.concurrent.ScheduledFuture;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunInfoPusher extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger("slamInfo");
    private volatile AgvcInterfaceServiceLocal rpcInstance;

    private RunInfoPusher() {
    }

    /**
     * Replaced as a whole by updateState, never modified in place, so a tick iterating the old
     * array is unaffected.
     */
    private volatile RTDERecipeTopic[] nowTopics = new RTDERecipeTopic[0];


    /**
     * Set once by the first subscription and running until the channel becomes inactive.
     */
    private volatile ScheduledFuture<?> runningTask;

    public static RunInfoPusher of(long robotNo) throws Exception {
        RunInfoPusher pusher = new RunInfoPusher();
        SysRobot entity = BeanProvider.getBean(SysRobotMapper.class).entityOfNo(robotNo);
        // Same per-robot map that RPCResourceLoader uses, so both connection kinds of a robot
        // share one instance.
        SlamServerManager.RPCInstancesMap.putIfAbsent(entity.getRobotNo(), new AgvcInterfaceServiceLocal(entity));
        pusher.rpcInstance = (AgvcInterfaceServiceLocal) SlamServerManager.RPCInstancesMap.get(entity.getRobotNo());

        return pusher;
    }


    private void push(Channel channel) {
        try {
            if (!Thread.currentThread().isInterrupted()) {
                for (RTDERecipeTopic nowTopic : nowTopics) {
                    ArrayNode message = new ArrayNode(JsonNodeFactory.instance);
                    message.add(nowTopic.getMode().getChanel());
                    JsonNode data;
                    switch (nowTopic) {
                        case NAV -> {
                            data = JacksonHelper.OBJECT_MAPPER.valueToTree(rpcInstance.getNavInfo());
                        }
                        case POSE -> {
                            data = JacksonHelper.OBJECT_MAPPER.valueToTree(rpcInstance.getAgvCurrentPose());
                        }
                        case RUN -> {
                            data = JacksonHelper.OBJECT_MAPPER.valueToTree(rpcInstance.getRunningInfo());
                        }
                        // Any exception, this one included, ends the whole tick at the catch
                        // below, skipping the remaining topics until the next tick.
                        default ->
                                throw new IllegalArgumentException("无法解析的订阅主题");
                    }
                    message.add(data);
                    channel.writeAndFlush(message.toString());
                }

            }
        } catch (Exception e) {
            log.error("推送异常", e);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof JsonNode) {
            JsonNode jsonMsg = (JsonNode) msg;
            updateState(jsonMsg);
            if (nowTopics.length > 0) {
                // The rate comes from the first topic and is fixed when the task starts. For
                // example, frequency 3 gives 1000/3 = 333.33, which longValue truncates to a 333
                // ms period.
                double nowFrequency = nowTopics[0].getMode().getFrequency();
                BigDecimal gap = new BigDecimal(1000).divide(BigDecimal.valueOf(nowFrequency), 2, RoundingMode.HALF_UP);
                if (runningTask == null) {
                    runningTask = ctx.executor().scheduleAtFixedRate(() -> push(ctx.channel()), 0, gap.longValue(), TimeUnit.MILLISECONDS);
                }
            }
        }
        ctx.fireChannelRead(msg);
    }

    private void updateState(JsonNode jsonMsg) {
        //{"chanel": 1, "speed": {"x": 15.0, "y": 8.0}}
        int channelNo = JacksonHelper.tryGet(jsonMsg, "chanel").map(JsonNode::asInt).orElse(-1);
        try {
            RTDERecipeTopic topic = RTDERecipeTopic.ofChanel(channelNo);
            log.info("server add topic {}", topic.name());
            // A repeated subscription is appended again, so that topic is sent twice per tick.
            RTDERecipeTopic[] nTopic = new RTDERecipeTopic[this.nowTopics.length + 1];
            System.arraycopy(nowTopics, 0, nTopic, 0, nowTopics.length);
            nTopic[nowTopics.length] = topic;
            nowTopics = nTopic;
        } catch (IllegalArgumentException e) {
            // This escapes channelRead before fireChannelRead, reaching the exception catcher with
            // the topic list unchanged.
            throw new IllegalArgumentException("发起订阅失败,无法识别的chanelNo");
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (runningTask != null) {
            // Stops further ticks once the connection closes.
            runningTask.cancel(true);
        }
        super.channelInactive(ctx);
    }
}
