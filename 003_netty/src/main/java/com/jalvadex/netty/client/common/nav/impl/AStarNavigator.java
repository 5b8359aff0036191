/*
 * Navigator leg that plans with the A* helper of the graph context. plan0 searches between the
 * start and end station names, records the station names in RouteUtils.currentPathMap under the
 * robot name, and turns the positions into a NavPlanFrame chain. pathFuture runs the same search
 * only to report the names, and a blocked leg is never re-routed.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.ctx.AStarHelper;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.nav.NavPlanFrame;
import com.jalvadex.netty.client.common.nav.Navigator;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AStarNavigator extends Navigator {
    private static final Logger log = LoggerFactory.getLogger("navigation");

    AStarNavigator(RobotContext robotCtx, String sName, String eName, GraphContext graphCtx) {
        super(robotCtx, sName, eName, graphCtx);
    }

    @Override
    public NavPlanType navPlanType() {
        return NavPlanType.AStar;
    }

    @Override
    protected NavPlanFrame plan0() throws RoutePlanException {
        AStarHelper.Frame frame = graphCtx.aStar.planForPoint(sName, eName);
        // An unreachable pair is logged, with placeholders for a missing robot IP or station name,
        // and is then reported as RoutePlanException.
        if (!frame.canRoute()) {
            final String msg = String.format("无法为机器人[%s]规划以下导航路径: %s -> %s",
                    robotCtx.getEntity().getRobotIp() != null
                            ? robotCtx.getEntity().getRobotIp() : "unKnowIp robot",
                    sName == null ? " unknownStartStation" : sName,
                    eName == null ? " unknownEndStation" : eName);
            log.error(msg);
            throw new RoutePlanException("路径规划失败");
        }
        List<Position> arrived = frame.getArrived();
        log.info("导航开启，路径为："
                + arrived.stream().map(Position::getPosName).collect(Collectors.toList()));
        // The station names of the route are stored per robot name, so code reading currentPathMap
        // sees the route now being driven.
        RouteUtils.currentPathMap.put(robotCtx.getEntity().getRobotName(), arrived.stream().map(Position::getPosName).collect(Collectors.toList()));
        final NavPlanFrame r = NavPlanFrame.of(arrived, graphCtx.getCurves(), robotCtx.getSpeed());
        return r;
    }

    @Override
    public List<String> pathFuture() throws RoutePlanException {
        // Runs a fresh search on every call and, unlike plan0, writes no shared state.
        final AStarHelper.Frame frame = graphCtx.aStar.planForPoint(sName, eName);
        if (frame.canRoute()) {
            List<String> r = frame.getArrived()
                    .stream().map(Position::getPosName)
                    .collect(Collectors.toList());
            return r;
        }
        throw new RoutePlanException("路径规划失败");
    }

    @Override
    protected boolean rePlan() {
        // Always false, so an A* leg keeps its first plan even when blocked.
        return false;
    }
}
