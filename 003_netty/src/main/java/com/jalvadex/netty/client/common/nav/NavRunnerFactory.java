/*
 * Chooses the navigation runner from the robot's type: SEER robots get SeerNavRunner, while SLAM
 * and EMULATE robots share SlamNavRunner. Any other type raises UnsupportedOperationException.
 */
package com.jalvadex.netty.client.common.nav;

import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.RobotType;
import com.jalvadex.netty.client.common.nav.impl.SeerNavRunner;
import com.jalvadex.netty.client.common.nav.impl.SlamNavRunner;

public class NavRunnerFactory {
    public static NavRunner of(RobotContext robotCtx, GraphContext ctx) {
        // A null type makes the switch throw NullPointerException before the default branch is
        // reached.
        RobotType type = robotCtx.getType();
        switch (type) {
            case SEER:
                return new SeerNavRunner(robotCtx, ctx);
            case EMULATE:
            case SLAM:
                return new SlamNavRunner(robotCtx, ctx);
            default:
                throw new UnsupportedOperationException("unSupported robotType : " + type);
        }
    }
}
