/*
 * Base class for robot-specific drivers that send navigation commands for plan frames. runStation
 * first occupies the graph for the robot, then reserves the curve from the frame's station to the
 * next frame's station, and only then calls the subclass's runStation0. If either step fails it
 * returns false, so the caller keeps the same frame and tries again on a later report. markTime
 * and costedTime measure the milliseconds since the last command.
 */
package com.jalvadex.netty.client.common.nav;

import com.jalvadex.common.utils.KT;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NavRunner {
    private static final Logger log = LoggerFactory.getLogger(Navigator.NAV_LOG_TOPIC);

    protected final RobotContext robotCtx;

    protected final GraphContext graphCtx;

    /**
     * 最近一个导航指令的下发时间
     */
    protected long lastNavCmdTime;

    public NavRunner(RobotContext robotCtx, GraphContext graphCtx) {
        this.robotCtx = robotCtx;
        this.graphCtx = graphCtx;
    }

    /**
     * 运行帧
     * @param plan 目标规划帧
     */
    public abstract void runPath(NavPlanFrame plan);

    /**
     * 运行站点
     * @param plan 目标规划站点
     * @return 是否可以继续行进
     */
    public boolean runStation(NavPlanFrame plan) {
        // An empty Optional means the graph could not be occupied right now, so no command is
        // sent.
        Optional<GraphContext.LockedGraph> lockedOp = robotCtx.occupyGraph(graphCtx);

        if(!lockedOp.isPresent()) {
            return false;
        }

        // The lambda's boolean becomes the result. A curve that cannot be reserved is logged as a
        // delay and yields false. runStation0 runs only after useCurves succeeds. plan must have a
        // next frame, because the curve is looked up toward it.
        return KT.use(lockedOp.get(), lockedGraph -> {
            Curve curve = graphCtx.helper.curve(plan.getPosition(), plan.getNext().getPosition());
            try {
                lockedGraph.useCurves(curve);
            } catch (Exception e) {
                log.warn("{}前往{}延迟:{}", robotCtx.getEntity().getRobotName(), plan.next.getPosition().getPosName(), e.getMessage());
                return false;
            }
            runStation0(plan);
            return true;
        });
    }

    /**
     * 运行站点
     * @param plan 目标规划站点
     */
    public abstract void runStation0(NavPlanFrame plan);

    public final void markTime() {
        lastNavCmdTime = System.currentTimeMillis();
    }

    public final long costedTime() {
        return System.currentTimeMillis() - lastNavCmdTime;
    }
}
