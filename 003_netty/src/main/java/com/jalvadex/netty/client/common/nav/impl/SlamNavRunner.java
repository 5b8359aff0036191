/*
 * Drives SLAM robots by turning navigation plan frames into SlamNavTemplate calls on the robot's
 * navigation channel. The template is bound to the graph context once, in the constructor. runPath
 * flattens the linked chain of frames into one position array and sends it as a single path
 * command. runStation0 sends one hop from a frame to its successor. Both log the start and end
 * names and update lastNavCmdTime.
 */
package com.jalvadex.netty.client.common.nav.impl;

import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.nav.NavPlanFrame;
import com.jalvadex.netty.client.common.nav.NavRunner;
import com.jalvadex.netty.client.common.slam.template.SlamNavTemplate;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;

public class SlamNavRunner extends NavRunner {

    private final SlamNavTemplate template;

    public SlamNavRunner(RobotContext robot, GraphContext ctx) {
        super(robot, ctx);
        // graphCtx is inherited from NavRunner, so the template can only be built after super(...)
        // has run.
        template = SlamNavTemplate.inGraphContext(graphCtx);
    }

    @Override
    public void runPath(NavPlanFrame plan) {
        // The walk keeps the caller's head frame in plan and advances planRef along the next
        // links. For frames A->B->C the array is [A, B, C] and planRef ends on C. A single frame
        // gives a one-element array, and the log then shows the same name twice.
        NavPlanFrame planRef = plan;
        List<Position> pos = new ArrayList<>();
        pos.add(planRef.getPosition());
        while (planRef.next != null) {
            pos.add(planRef.next.getPosition());
            planRef = planRef.getNext();
        }

        // The head frame's speed is used for the whole path; speeds on later frames are ignored.
        template.toPath(pos.toArray(new Position[0]), plan.speed, ChannelManager.navChannelOf(robotCtx.entity));

        LogManager.getLogger("navigation").info("{}client发起了导航请求：{} -> {}"
                , "SLAM"
                , plan.position.getPosName()
                , planRef.position.getPosName());
        lastNavCmdTime = System.currentTimeMillis();
    }

    @Override
    public void runStation0(NavPlanFrame frame) {
        Channel channel =
                ChannelManager.navChannelOf(robotCtx.entity);
        // Unlike runPath, the speed here comes from the target frame (frame.next), and frame.next
        // must be non-null.
        template.toPoint(frame.position, frame.next.position, frame.next.speed, channel);
        LogManager.getLogger("navigation").info("{}client发起了导航请求：{} -> {}"
                , "SLAM"
                , frame.position.getPosName()
                , frame.next.position.getPosName());
        lastNavCmdTime = System.currentTimeMillis();
    }
}
