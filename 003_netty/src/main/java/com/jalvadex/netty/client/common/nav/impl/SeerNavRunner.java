/*
 * Drives SEER robots through the NavRunner contract by sending one station-to-station hop per plan
 * frame, while whole-path runs are rejected. Each hop looks up the robot's navigation channel,
 * sends an asynchronous to-point request with the current and next position names, logs it to the
 * "navigation" logger and stamps lastNavCmdTime.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.nav.NavPlanFrame;
import com.jalvadex.netty.client.common.nav.NavRunner;
import com.jalvadex.netty.client.common.seer.template.NavigationTemplate;

import io.netty.channel.Channel;

import org.apache.logging.log4j.LogManager;

public class SeerNavRunner extends NavRunner {

    public SeerNavRunner(RobotContext robot, GraphContext ctx) {
        super(robot, ctx);
    }

    @Override
    public void runPath(NavPlanFrame plan) {
        // This runner always throws here, so callers must drive this robot type one station at a
        // time through runStation0.
        throw new UnsupportedOperationException(
                "unSupported Operation: routePath for SeerRobot");
    }

    @Override
    public void runStation0(NavPlanFrame plan) {
        Channel channel =
                ChannelManager.navChannelOf(robotCtx.entity);
        // plan.next must be non-null, because a frame with no successor fails when next.position
        // is read. Only the two position names go out; the frame's speed is not passed.
        NavigationTemplate.toPointAsync(plan.position.getPosName(),
                plan.next.position.getPosName(), channel);
        LogManager.getLogger("navigation").info("{}client发起了导航请求：{} -> {}"
                , "SEER"
                , plan.position.getPosName()
                , plan.next.position.getPosName());
        // The time is set only after the request call returns, so it marks when the last command
        // was issued.
        lastNavCmdTime = System.currentTimeMillis();
    }
}
