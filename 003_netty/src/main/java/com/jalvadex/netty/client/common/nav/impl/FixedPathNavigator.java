/*
 * Navigator leg that follows a caller-given list of station names instead of searching. The end
 * station is the last name in the list. plan0 resolves every name to a map position and builds the
 * frame chain from them, and no re-planning is done.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class FixedPathNavigator extends Navigator {
    private static final Logger log = LoggerFactory.getLogger("navigation");
    /**
     * Station names in travel order. The robot's start station is held in sName and is not
     * inserted into this list.
     */
    private final List<String> path;

    FixedPathNavigator(RobotContext robotCtx, String sName, GraphContext graphCtx, List<String> path) {
        // An empty path fails here, because get(-1) is out of range.
        super(robotCtx, sName, path.get(path.size() - 1), graphCtx);
        this.path = path;
    }

    @Override
    public NavPlanType navPlanType() {
        return NavPlanType.FIXED_PATH;
    }

    @Override
    protected NavPlanFrame plan0() throws RoutePlanException {
        final Position[] points = graphCtx.helper.points(path.toArray(new String[]{}));
        // Any name missing from the map shrinks the point array, so the whole path is rejected.
        if (points.length < path.size()) throw new RoutePlanException("导航路径中有点不在地图文件中");
        RouteUtils.currentPathMap.put(robotCtx.getEntity().getRobotName(), Arrays.stream(points).map(Position::getPosName).collect(Collectors.toList()));
        return NavPlanFrame.of(Lists.of(points), graphCtx.getCurves(), robotCtx.getSpeed());
    }

    @Override
    public List<String> pathFuture() throws RoutePlanException {
        // Returns a copy, so callers cannot change the stored path.
        return new ArrayList<>(path);
    }

    @Override
    protected boolean rePlan() {
        return false;
    }
}
