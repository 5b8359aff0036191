/*
 * Navigator leg whose route comes from RouteUtils.getRouteList for the start and end names. plan0
 * checks the returned station names, resolves them to map positions, builds the frame chain and
 * only then records the names in currentPathMap. pathFuture returns the raw list. I/O failures
 * while reading the route become RoutePlanException, and no re-planning is done.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.nav.NavPlanFrame;
import com.jalvadex.netty.client.common.nav.Navigator;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JscriptNavigator extends Navigator {
    private static final Logger log = LoggerFactory.getLogger("navigation");

    JscriptNavigator(RobotContext robotCtx, String sName, String eName, GraphContext graphCtx) {
        super(robotCtx, sName, eName, graphCtx);
    }

    @Override
    public NavPlanType navPlanType() {
        return NavPlanType.Jsprit;
    }

    @Override
    protected NavPlanFrame plan0() throws RoutePlanException {
        try {
            final String[] path = RouteUtils.getRouteList(sName, eName);
            // A null or empty route and a route with names missing from the map both surface as
            // the same not-reachable error.
            if (path == null || path.length == 0)
                throw new RoutePlanException(String.format("未找到可达路径: %s -> %s", sName, eName));
            final Position[] points = graphCtx.helper.points(path);
            if (points.length < path.length)
                throw new RoutePlanException(String.format("未找到可达路径: %s -> %s", sName, eName));
            NavPlanFrame plan = NavPlanFrame.of(Lists.of(points), graphCtx.getCurves(), robotCtx.getSpeed());
            // Recorded after the frame chain is built, so the map entry changes only once planning
            // got this far.
            RouteUtils.currentPathMap.put(robotCtx.entity.getRobotName(), Lists.of(path));
            return plan;
        } catch (IOException ex) {
            throw new RoutePlanException("地图文件异常", ex);
        }
    }

    @Override
    public List<String> pathFuture() throws RoutePlanException {
        try {
            final String[] path = RouteUtils.getRouteList(sName, eName);
            // Unlike plan0, these names are not checked against the map.
            return Lists.of(path);
        } catch (IOException ex) {
            throw new RoutePlanException("地图文件异常", ex);
        }
    }

    @Override
    protected boolean rePlan() {
        return false;
    }
}
