/*
 * Turns an ordered list of station names into a linked chain of navigators, one leg per
 * consecutive pair. NavFactory builds each leg with the same robot and plan type, and the head of
 * the chain is returned for the caller to start.
 */
package com.jalvadex.netty.client.common.nav;

import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.nav.impl.NavFactory;
import com.jalvadex.netty.server.slam.entity.Speed;
import com.jalvadex.system.domain.SysRobot;

public class NavigatorSequenceFactory {
    public static NavigatorNode of(SysRobot entity, String[] keyPos, Speed maxSpeed, NavPlanType routePlanType)
            throws Exception {
        final GraphContext now = GraphContext.now();
        Position[] points = now.helper.points(keyPos);
        if (points.length < keyPos.length) throw new IllegalStateException("途径点中有点位不在地图文件中");

        NavigatorNode head = null;
        NavigatorNode tail = null;

        // Legs start at index 1, so names A, B, C give the legs A->B and B->C. With fewer than two
        // names no leg is built and null is returned.
        for (int i = 1; i < keyPos.length; i++) {
            Navigator inner =
                    NavFactory.of(
                            entity,
                            keyPos[i - 1],
                            keyPos[i],
                            maxSpeed,
                            routePlanType);
            // The first leg becomes both head and tail; each later leg is appended, and the value
            // append returns is kept as the new tail.
            if (tail == null)
                tail = (head = NavigatorNode.wrap(inner));
            else
                tail = tail.append(NavigatorNode.wrap(inner));
        }
        return head;
    }
}
