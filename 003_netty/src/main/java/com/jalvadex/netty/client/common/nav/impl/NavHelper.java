/*
 * Drives navigation for one robot context. navSeq turns a target and required waypoints into a
 * navigator chain starting at the robot's reported station, using the plan type from the current
 * route plan. toStation starts that chain after resetting the nav channel's priority, and
 * pathFuture only asks the chain for the names it would travel. toFixedPath runs a single
 * fixed-path navigator, and pause and resume send their command after the same priority reset.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.collect.Streams;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.nav.Navigator;
import com.jalvadex.netty.client.common.nav.NavigatorNode;
import com.jalvadex.netty.client.common.nav.NavigatorSequenceFactory;
import com.jalvadex.netty.client.common.slam.template.SlamNavTemplate;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.mapper.SysRoutePlanMapper;

import io.netty.channel.Channel;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavHelper {
    private static final Logger log = LoggerFactory.getLogger("navigation");

    /**
     * 相关的机器人上下文.
     */
    public final RobotContext robotCtx;

    public NavHelper(RobotContext robotCtx) {
        this.robotCtx = robotCtx;
    }

    /**
     * 新建一个导航助手.
     *
     * @param ctx 相关的机器人上下文
     * @return a NavHelper describing the {@code ctx}
     */
    public static NavHelper inRobotCtx(RobotContext ctx) {
        return new NavHelper(ctx);
    }

    private Optional<NavigatorNode> navSeq(String target,
                                           String[] must,
                                           Runnable whenArrived,
                                           Runnable finallyAction)
            throws RoutePlanException {
        final SysRobot robot = robotCtx.entity;
        // The planner type is read from the route-plan record on every call, so a changed setting
        // applies to the next navigation.
        SysRoutePlan sysRoutePlan = BeanProvider.getBean(SysRoutePlanMapper.class).now();
        NavPlanType navPlanType = NavPlanType.of(sysRoutePlan.getPlanType());
        final Optional<String> s = NettyClient.stationOf(robot.getRobotName());
        if (!s.isPresent()) throw new RoutePlanException(String.format("无法获取机器人%s当前信息", robot.getRobotNo()));
        final String identity = s.get();
        // The full path is the current station, then the required waypoints in order, then the
        // target.
        final String[] path = new String[must.length + 2];
        path[0] = identity;
        path[path.length - 1] = target;
        if (must.length > 0) System.arraycopy(must, 0, path, 1, must.length);
        // An entry equal to its predecessor in the original array is dropped, which collapses
        // repeats. Current A, must [A, B, B] and target C give [A, A, B, B, C] and then [A, B, C].
        String[] fullPath = Streams.filterIndexed(
                Arrays.stream(path),
                (i, e) -> i == 0 || !path[i - 1].equals(e)
        ).toArray(String[]::new);
        // A single remaining name means the robot already stands at the target with nothing to
        // pass. finallyAction then whenArrived run at once, and no chain is built.
        if (fullPath.length <= 1) {
            finallyAction.run();
            whenArrived.run();
            return Optional.empty();
        }
        NavigatorNode navSequence;
        try {
            navSequence = NavigatorSequenceFactory
                    .of(robot, fullPath, NavFactory.DEFAULT_MAX_SPEED, navPlanType);
        } catch (Exception e) {
            log.error("导航链构建失败", e);
            throw new RuntimeException("导航链构建失败", e);
        }
        // Both hooks are registered on the chain before it is returned, so they are in place
        // before start is called.
        navSequence.whenAllArrived(whenArrived);
        navSequence.finallyActionForAll(finallyAction);
        return Optional.of(navSequence);
    }

    public void toStation(String target, String[] must) throws RoutePlanException {
        toStation(target, must, () -> {
        });
    }

    public void toStation(String target, String[] must, Runnable whenArrived) throws RoutePlanException {
        toStation(target, must, whenArrived, () -> {
        });
    }

    /**
     * 导航去站点.
     *
     * @param target 目标站点
     * @param must 必须途径点
     * @param whenArrived 到达目标站之后的行动
     * @param finallyAction 无论是否到达, 最终都将执行
     * @throws RoutePlanException 规划简单路径失败
     */
    public void toStation(String target,
                          String[] must,
                          Runnable whenArrived,
                          Runnable finallyAction)
            throws RoutePlanException {
        // The priority on the nav channel is released and set again before planning, even when the
        // robot is already at the target.
        Channel navChannel = robotCtx.navChannel();
        SlamNavTemplate.releasePriority(navChannel);
        SlamNavTemplate.setPriority(navChannel);
        navSeq(target, must, whenArrived, finallyAction).ifPresent(NavigatorNode::start);
    }

    /**
     * 获知到达某一站点的路径.
     *
     * @param target 目标站点
     * @param must 必须途径站点
     * @return 有序路径
     * @throws RoutePlanException 规划失败
     */
    public List<String> pathFuture(String target, String[] must) throws RoutePlanException {
        // No-op hooks are used because this chain is never started. A target already reached gives
        // an empty list.
        return navSeq(target, must, () -> {
        }, () -> {
        }).map(NavigatorNode::pathFuture).orElseGet(Lists::empty);
    }

    /**
     * 按照指定路径前往目的地.
     *
     * <pre>
     * 合法路径说明
     * 1. {@code path} 的点必须都是地图中的, 否则规划失败.
     * </pre>
     * @param robot 机器人
     * @param path 指定路径
     * @param whenArrived 到达后行动
     * @param finallyAction 无论是否到达都将执行
     * @throws RoutePlanException 规划失败, 不合法的输入路径
     */
    public void toFixedPath(SysRobot robot, List<String> path, Runnable whenArrived,
                            Runnable finallyAction) throws RoutePlanException {
        // Fails early when no station is known for the robot. ofFixedPath then reads the start
        // station from the robot message itself.
        final Optional<String> s = NettyClient.stationOf(robot.getRobotName());
        if (!s.isPresent()) throw new RoutePlanException(String.format("无法获取机器人%s当前信息", robot.getRobotNo()));
        final String identity = s.get();
        // ensurePath must accept the whole list before a navigator is created. The navigator uses
        // the default speed, and planAndNav both plans and starts it.
        if (robotCtx.graph().helper.ensurePath(path)) {
            Navigator navigator = NavFactory.ofFixedPath(robot, path);
            navigator.whenArrived(whenArrived);
            navigator.finallyAction(finallyAction);
            navigator.planAndNav();
        } else {
            throw new RoutePlanException("路径存在无法通行路段");
        }
    }

    /**
     * Returns true in every case.
     */
    public boolean pause() {
        Channel navChannel = robotCtx.navChannel();
        SlamNavTemplate.releasePriority(navChannel);
        SlamNavTemplate.setPriority(navChannel);
        SlamNavTemplate.pause(navChannel);
        return true;
    }

    public void resume() {
        Channel navChannel = robotCtx.navChannel();
        SlamNavTemplate.releasePriority(navChannel);
        SlamNavTemplate.setPriority(navChannel);
        SlamNavTemplate.resume(navChannel);
    }
}
