/*
 * Creates navigator legs for a robot. of fetches the current GraphContext and a RobotContext for
 * the entity once per call and picks the planner class from the NavPlanType. ofFixedPath builds a
 * fixed-path navigator whose start is the station in the robot's latest message. The shorter
 * overloads pass DEFAULT_MAX_SPEED.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.fastjson.FastJsonHelper;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.nav.Navigator;
import com.jalvadex.netty.server.slam.entity.Speed;
import com.jalvadex.system.domain.SysRobot;

import java.util.List;
import java.util.Optional;

/**
 * 快速创建导航器的工厂方法.
 *
 * <p>不建议直接使用构造方法.
 */
public class NavFactory {
    /**
     * 默认导航速度.
     */
    public static final Speed DEFAULT_MAX_SPEED = new Speed(2.0, 3.0);

    /**
     * 创建导航器.
     *
     * @param entity        机器人实体类实例
     * @param sName         传感器名/站点名
     * @param eName         传感器名/站点名
     * @param maxSpeed      最大速度 {@link Speed}
     * @param routePlanType 寻路算法
     * @return 生产的导航器实例
     */
    public static Navigator of(
            SysRobot entity,
            String sName,
            String eName,
            Speed maxSpeed,
            NavPlanType routePlanType)
            throws Exception {
        // Both contexts are fetched on each call and passed into the navigator's constructor, so
        // each leg is built with the map context current at its creation.
        final GraphContext nowContext = GraphContext.now();
        final RobotContext ctx = RobotContext.of(entity);
        // FIXED_PATH and any other unlisted type fall to the default branch and throw, so fixed
        // paths must go through ofFixedPath. A null type makes the switch throw
        // NullPointerException.
        switch (routePlanType) {
            case AStar:
                return new AStarNavigator(ctx, sName, eName, nowContext);
            case Jsprit:
                return new JscriptNavigator(ctx, sName, eName, nowContext);
            case DStar:
                return new DstarNavigator(ctx, sName, eName, nowContext);
            default:
                throw new UnsupportedOperationException(
                        "unSupported RoutePlanType: " + routePlanType);
        }
    }

    /**
     * 创建默认速度的导航器.
     *
     * @see NavFactory#of(SysRobot, String, String, Speed, NavPlanType)
     */
    public static Navigator of(
            SysRobot entity,
            String sName,
            String eName,
            NavPlanType routePlanType) throws Exception {
        return of(entity, sName, eName, DEFAULT_MAX_SPEED, routePlanType);
    }

    /**
     * 创建一个按固定路径导航的导航器
     *
     * @param entity 机器人
     * @param path 导航路径
     * @param maxSpeed 导航速度
     * @return 一个按固定路径导航的导航器
     */
    public static Navigator ofFixedPath(SysRobot entity, List<String> path, Speed maxSpeed) {
        final String robotName = entity.getRobotName();
        JSONObject msgJson = NettyClient.getRobotMsg(robotName);
        // The start station comes from the latest status message NettyClient holds for this robot
        // name. Without a station field, no navigator is made and IllegalStateException is thrown.
        final Optional<String> stationOp = FastJsonHelper.tryGetAndParse(msgJson, "station", JSONObject::getString);
        if (stationOp.isPresent()) {
            final String sName = stationOp.get();
            return new FixedPathNavigator(RobotContext.of(entity), sName, GraphContext.now(), path);
        }
        throw new IllegalStateException("no stationInfo in msg of robot " + robotName);
    }

    public static Navigator ofFixedPath(SysRobot entity, List<String> path) {
        return ofFixedPath(entity, path, DEFAULT_MAX_SPEED);
    }
}
