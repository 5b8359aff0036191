/*
 * Builds a DStar planner straight from the map's points and curves, using the same directed,
 * ×10-truncated integer cost matrix as DStarAdapter. It then prints every edge in the matrix. Only
 * the planner is returned, because the name lookups stay local; any exception during the build is
 * printed and null is returned.
 */
package com.jalvadex.netty.client.common.dispatch;

import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.DStar;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class DstarUtil {
    public static final Integer COST_MULTIPLY = 10;


    public static DStar initDStarByMapJson() {
        try {
            List<Position> points = RouteUtils.getAdvancedPoint();
            List<Curve> curves = RouteUtils.getAdvancedCurve();
            AtomicInteger index = new AtomicInteger();
            Map<String, Position> nameToPointMap = points.stream()
                    .collect(Collectors.toMap(Position::getPosName, x -> x));
            Map<String, Integer> nameToIndexMap = points.stream()
                    .collect(Collectors.toMap(Position::getPosName, x -> index.getAndAdd(1)));
            int[][] costs = new int[points.size()][points.size()];
            for (int i = 0; i < points.size(); i++) {
                Arrays.fill(costs[i], Integer.MAX_VALUE);
            }
            // Indexes come from the points list order, so cell [i][j] matches points.get(i) and
            // points.get(j) in the print loop below.
            for (Curve c : curves) {
                Integer s = nameToIndexMap.get(c.getStartPosName());
                Integer e = nameToIndexMap.get(c.getEndPosName());
                BigDecimal cost = c.len;
                costs[s][e] = cost.multiply(new BigDecimal(COST_MULTIPLY)).intValue();
            }

            DStar ds = new DStar(costs);
            // Prints each finite cell as "from -> to: cost", since Integer.MAX_VALUE cells mean no
            // curve. The matrix is square, so costs[0].length equals the point count.
            for (int i = 0; i < costs.length; i++) {
                for (int j = 0; j < costs[0].length; j++) {
                    if (costs[i][j] != Integer.MAX_VALUE) {
                        String s = points.get(i).getPosName();
                        String e = points.get(j).getPosName();
                        System.out.println(s + " -> " + e + ": " + costs[i][j]);
                    }
                }
            }
            return ds;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
