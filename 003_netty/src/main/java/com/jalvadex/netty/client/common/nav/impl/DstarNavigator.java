/*
 * Navigator leg that plans with D* over the current map and can route around a blockage during a
 * run. plan0 and pathFuture both build a DStar from copies of the map positions and curves and
 * store it in the dStar field; plan0 also records the path and builds the frame chain.
 * whenAcceptedMsg0 reads robot status messages. Reaching the expected station advances nextFrame
 * and steps the D* state, while waiting too long calls rePlan, which splices a new frame chain in
 * after the last reached frame.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.DStar;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.nav.NavPlanFrame;
import com.jalvadex.netty.client.common.nav.Navigator;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

final class DstarNavigator extends Navigator {
    private static final Logger log = LoggerFactory.getLogger("navigation");
    /**
     * Written by plan0 and by pathFuture. rePlan and whenAcceptedMsg0 use whichever planner was
     * stored last.
     */
    private DStar dStar;

    DstarNavigator(RobotContext robotCtx, String sName, String eName, GraphContext graphCtx) {
        super(robotCtx, sName, eName, graphCtx);
    }

    @Override
    public NavPlanType navPlanType() {
        return NavPlanType.DStar;
    }

    @Override
    protected NavPlanFrame plan0() throws RoutePlanException {
        final ArrayList<Position> ps = new ArrayList<>(graphCtx.getPositions());

        final ArrayList<Curve> cs = new ArrayList<>(graphCtx.getCurves());
        // Keeps only the positions named sName or eName, in map order, and only the first two
        // matches are used. Fewer than two matches means an endpoint is not on the map, or both
        // names point to one position.
        Position[] ary = ps
                .stream()
                .filter(p -> p.getPosName().equals(sName) || p.getPosName().equals(eName))
                .toArray(Position[]::new);
        if (ary.length < 2) throw new RoutePlanException("导航起始点/终点不在地图文件中");
        // The filter keeps map order, so the start may come second. With eName at map index 3 and
        // sName at index 7, ary is [e, s], sAt is 1, and DStar gets start 7 and goal 3.
        int sAt = ary[0].getPosName().equals(sName) ? 0 : 1;
        DStar dStar = DStar.of(cs, ps, ps.indexOf(ary[sAt]), ps.indexOf(ary[sAt == 0 ? 1 : 0]));
        this.dStar = dStar;
        final List<Position> plan = dStar.plan();
        if (!dStar.canRun()) throw new RoutePlanException("无路线可抵达");
        RouteUtils.currentPathMap.put(robotCtx.getEntity().getRobotName(), plan.stream().map(Position::getPosName).collect(Collectors.toList()));
        return NavPlanFrame.of(plan, graphCtx.getCurves(), robotCtx.getSpeed());
    }

    @Override
    public List<String> pathFuture() throws RoutePlanException {
        final ArrayList<Position> ps = new ArrayList<>(graphCtx.getPositions());
        final ArrayList<Curve> cs = new ArrayList<>(graphCtx.getCurves());
        Position[] ary = ps
                .stream()
                .filter(p -> p.getPosName().equals(sName) || p.getPosName().equals(eName))
                .toArray(Position[]::new);
        if (ary.length < 2) throw new RoutePlanException("导航起始点/终点不在地图文件中");
        int sAt = ary[0].getPosName().equals(sName) ? 0 : 1;
        DStar dStar = DStar.of(cs, ps, ps.indexOf(ary[sAt]), ps.indexOf(ary[sAt == 0 ? 1 : 0]));
        this.dStar = dStar;
        final List<Position> plan = dStar.plan();
        if (!dStar.canRun()) throw new RoutePlanException("无路线可抵达");
        return plan.stream().map(Position::getPosName).collect(Collectors.toList());
    }

    @Override
    protected boolean rePlan() {
        boolean r = false;
        // Splicing needs the frame before nextFrame as the reached point to attach the new route
        // to. If it is null, Assert throws instead.
        Assert.notNull(nextFrame.pre, "机器人未在导航初始点");
        String warnMsg = String.format("机器人%s被阻塞", robotCtx.getEntity().getRobotIp());
        log.warn(warnMsg);
        final long markBlocked = dStar.markBlocked();
        if (markBlocked > 0) {
            final long rp = dStar.rePlan();
            // A cost counts as a found route only when it is strictly between 0 and
            // Integer.MAX_VALUE.
            if (rp > 0 && rp < Integer.MAX_VALUE) {
                final List<Position> nPath = dStar.nowPath();
                RouteUtils.currentPathMap.put(robotCtx.getEntity().getRobotName(), nPath.stream().map(Position::getPosName).collect(Collectors.toList()));
                final NavPlanFrame newFrame = NavPlanFrame.of(nPath, graphCtx.getCurves(), robotCtx.getSpeed());
                // The new chain's first frame is dropped and the already reached frame takes its
                // place. The reached frame now points to the new second frame, the old nextFrame
                // is cut loose, and nextFrame becomes that new second frame.
                nextFrame.pre.next = newFrame.next;
                newFrame.next.pre = nextFrame.pre;
                NavPlanFrame t = newFrame.next;
                nextFrame.pre = null;
                newFrame.next = null;
                nextFrame = t;
                r = true;
            }
        }
        return r;
    }

    @Override
    public RunInfo whenAcceptedMsg0(RunInfo runInfo, Channel runInfoChannel) {
        JsonNode info = runInfo.getMsg();
        String sName = info.get("station").asText();
        log.info("当前到点： " + sName);
        if (StringUtils.isNotBlank(sName)) {
            String nName = nextFrame.getPosition().getPosName();
            // A message naming the expected next station means the leg advanced. On the last frame
            // only the arrived marker is set.
            if (sName.equals(nName)) {
                log.info("成功到点 " + sName);
                if (nextFrame.terminated) {
                    runInfo.extraMsg = NAV_ARRIVED_MSG;
                } else {
                    log.info("成功到点 {}", sName);
                    // The D* state is stepped only when runStation succeeds and the frame has a
                    // predecessor; nextFrame then moves on.
                    if (runner.runStation(nextFrame)) {
                        if (nextFrame.pre != null)
                            dStar.takeAStep();
                        nextFrame = nextFrame.getNext();
                    }
                }
            } else {
                long costed = runner.costedTime();
                // The allowance is the frame's minimum cost plus BLOCKED_MAX_MILLS. With a minimum
                // of 5000 ms, re-planning starts once the runner's cost time reaches 5000 ms plus
                // that constant.
                long maxCost = nextFrame.getMinCostTime() + BLOCKED_MAX_MILLS;
                if (maxCost <= costed) {
                    if (rePlan()) {
                        // After a splice nextFrame.pre is the last reached frame, and its next is
                        // the new route. If no route is found, the run is marked failed.
                        runner.runStation(nextFrame.pre);
                    } else {
                        runInfo.extraMsg = NAV_FAILURE_MSG;
                    }
                }
            }
        }
        return runInfo;
    }
}
