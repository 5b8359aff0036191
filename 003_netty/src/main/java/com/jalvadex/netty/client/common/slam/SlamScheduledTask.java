/*
 * Once a second, polls every robot connected on the SLAM navigation port with three RPCs: current
 * pose, nav info and running info. It merges the replies into a status message stored per robot
 * through NettyClientHandler. Spring creates the bean, and init puts it in INSTANCE, which
 * tryPullRunningInfo schedules, so init must run first. Pose and nav-info replies fill two static
 * maps by robot name. The running-info callback reads those maps, works out the last station and
 * adds position and nav state to its own result. Replies are asynchronous, so the merge uses
 * whatever pose and nav info earlier replies left behind.
 */
package com.jalvadex.netty.client.common.slam;

import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.fun.SFunction;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.entity.slam.RPCRequest;
import com.jalvadex.netty.client.handler.NettyClientHandler;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceService;
import com.jalvadex.system.domain.SysRobot;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SlamScheduledTask implements Runnable{

    private static final Logger log = LoggerFactory.getLogger("slamInfo");



    /**
     * Null until init runs, and scheduling before then would pass null to the executor.
     */
    private static SlamScheduledTask INSTANCE;

    @PostConstruct
    public void init() { INSTANCE = this;}

    /**
     * Written by reply callbacks and read by the running-info callback, so they hold the most
     * recent successful reply for each robot.
     */
    public static final ConcurrentHashMap<String, JsonNode> ROBOTNAME_TO_CURRENTPOSE = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, JsonNode> ROBOTNAME_TO_NAVINFO = new ConcurrentHashMap<>();

    public static void tryPullRunningInfo(EventLoopGroup caller) {
        // Runs at once and then every 1000 ms. A run that throws would stop later runs, which
        // run() guards against.
        caller.scheduleAtFixedRate(INSTANCE,0, 1000, TimeUnit.MILLISECONDS);
    }

    public void run0() {
        // Only channels whose remote port is the SLAM navigation port are polled.
        final List<Channel> match = ChannelManager.match(channel ->
                channel != null && ((InetSocketAddress) channel.remoteAddress()).getPort() == Ports.SLAM_NAV_PORT
        );
        match.forEach(this::reqRunInfo);
    }

    public void reqNavInfo(Channel navChannel) {}

    @SuppressWarnings("unchecked")
    public void reqRunInfo(Channel navChannel) {
        // The robot is looked up before the active check, and its name becomes the key for all
        // three results.
        final SysRobot entity = ChannelManager.robotOf(navChannel);
        final String robotName = entity.getRobotName();
        if (navChannel != null && navChannel.isActive()) {
            RPCRequest req = RPCRequest.of((SFunction<AgvcInterfaceService, ?>) AgvcInterfaceService::getAgvCurrentPose, Lists.empty());
            req.setCallback(rep -> {
                if (rep.isSuccess()) {
                    ROBOTNAME_TO_CURRENTPOSE.put(robotName, rep.getResult());
                }
                else {
                    log.error("getAgvCurrentPose msg error : " + rep);
                }
            });
            // The three requests are written back to back without waiting, so their replies may
            // come back in any order.
            navChannel.writeAndFlush(req);
            req = RPCRequest.of((SFunction<AgvcInterfaceService, ?>) AgvcInterfaceService::getNavInfo, Lists.empty());
            req.setCallback(rep -> {
                if (rep.isSuccess()) {
                    ObjectNode navResult= (ObjectNode) rep.getResult();
                    ROBOTNAME_TO_NAVINFO.put(robotName, rep.getResult());
                }
                else {
                    log.error("getNavInfo msg error : " + rep);
                }
            });
            navChannel.writeAndFlush(req);

            req = RPCRequest.of((SFunction<AgvcInterfaceService, ?>) AgvcInterfaceService::getRunningInfo, Lists.empty());
            req.setCallback(rep -> {
                if (rep.isSuccess()) {
                    JsonNode currentPose =  ROBOTNAME_TO_CURRENTPOSE.get(robotName);
                    JsonNode navInfo = ROBOTNAME_TO_NAVINFO.get(robotName);
                    // Until a pose and a nav-info reply have been stored for this robot, there is
                    // nothing to merge, and the message is updated on a later round.
                    if (currentPose == null || navInfo == null) return;
                    // The route currently assigned to this robot, if any, is used to place it on a
                    // station.
                    List<String> navPath = RouteUtils.currentPathMap.get(robotName);
                    String lastStation;
                    // Without a route, the robot is reported at its docking station.
                    if (navPath == null) {
                        lastStation = entity.getDockingStation();
                    } else {
                        // Derives the station from the route and the current x and y. When no
                        // station is found, it falls back to an empty string.
                        lastStation = RouteUtils.lastStation(navPath, new BigDecimal(currentPose.get("x").asText()), new BigDecimal(currentPose.get("y").asText())).orElseGet(String::new);
                    }
                    // The running-info result is changed in place to carry navState, station,
                    // robotName, x and y.
                    ObjectNode writableResult = (ObjectNode) rep.getResult();
                    writableResult.put("navState", navInfo.get("navState").asText());
                    writableResult.put("station", lastStation);
                    writableResult.put("robotName", robotName);
                    writableResult.put("x", currentPose.get("x").asText());
                    writableResult.put("y", currentPose.get("y").asText());
                    final String msg = msgPreProcess(robotName, writableResult);
                    NettyClientHandler.updateRobotMsg(robotName, msg);
                    log.info("msg : " + NettyClientHandler.getRobotMsg(robotName));
                    // The merged node is set back on the response and marked as run info after the
                    // message has been stored.
                    rep.setResult(writableResult);
                    rep.markAsRunInfo();
                } else {
                    log.error("getRunningInfo error msg : " + rep);
                }
            });
            navChannel.writeAndFlush(req);
        }
    }

    /**
     * Returns the JSON text unchanged, so the stored message is exactly the merged node.
     */
    private static String msgPreProcess(String robotName, JsonNode msg){
        return msg.toString();
    }

    @Override
    public void run() {
        // Catching here keeps one failed round from cancelling the fixed-rate schedule.
        try{
            run0();
        } catch (Exception e) {
            log.error("runtimeException caught when slamScheduleTask running",e);
        }
    }


}
