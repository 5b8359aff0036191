/*
 * Reads a route plan's optional forced stops and builds the full stop list a robot follows for one
 * task. The three readers parse the plan's routeMust JSON text and split one key's value on
 * commas. fullPath places those stops around the task's start and destination, beginning and
 * ending with the given identity.
 */
package com.jalvadex.netty.client.common.dispatch;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.task.TaskHelper;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class RoutePlanHelper {

    /**
     * Empty when the plan is null, routeMust is blank, the key is absent (the JSON get gives null,
     * which map turns into empty) or its text is empty. A startMust of "C1,C3" gives [C1, C3].
     */
    public static Optional<String[]> startMust(SysRoutePlan plan) {
        Optional<String[]> r = Optional.empty();
        if (plan != null
                && StringUtils.isNotBlank(plan.getRouteMust())) {
            r = JacksonHelper.toJson(plan.getRouteMust())
                    .map(json -> json.get("startMust"))
                    .map(station -> station.asText().isEmpty() ? null : station.asText().split(","));
        }
        return r;
    }

    /**
     * Same parsing for the destMust key, whose stops lie between the task start and the
     * destination in fullPath.
     */
    public static Optional<String[]> destMust(SysRoutePlan plan) {
        Optional<String[]> r = Optional.empty();
        if (plan != null
                && StringUtils.isNotBlank(plan.getRouteMust())) {
            r = JacksonHelper.toJson(plan.getRouteMust())
                    .map(json -> json.get("destMust"))
                    .map(station -> station.asText().isEmpty() ? null : station.asText().split(","));
        }
        return r;
    }

    /**
     * Same parsing for the backMust key, whose stops lie between the destination and the closing
     * identity in fullPath.
     */
    public static Optional<String[]> backMust(SysRoutePlan plan) {
        Optional<String[]> r = Optional.empty();
        if (plan != null
                && StringUtils.isNotBlank(plan.getRouteMust())) {
            r = JacksonHelper.toJson(plan.getRouteMust())
                    .map(json -> json.get("backMust"))
                    .map(station -> station.asText().isEmpty() ? null : station.asText().split(","));
        }
        return r;
    }
/*
2  "routeMust": "{\"destMust\": \"\", \"backMust\": \"C2\", \"startMust\": \"C1\"}",
2  "routeMust": "{\"backMust\": \"\", \"destMust\": \"\", \"startMust\": \"\"}",
* */

    public static Optional<String[]> fullPath(SysRoutePlan pan, SysTask task, String identity) {
        Optional<String> startStationOp = TaskHelper.startStation(task);
        Optional<String> destStationOp = TaskHelper.destStation(task);
        Optional<String[]> r;
        // Both task stations are required; if either is missing, no path is built and the result
        // is empty.
        if (startStationOp.isPresent() && destStationOp.isPresent()) {
            String start = startStationOp.get();
            String dest = destStationOp.get();
            String[] startMust = startMust(pan).orElse(new String[0]);
            String[] destMust = destMust(pan).orElse(new String[0]);
            String[] backMust = backMust(pan).orElse(new String[0]);
            // The array has four fixed slots (identity, start, dest, identity) plus each stop
            // group. With startMust [C1], no destMust and backMust [C2], the result is [identity,
            // C1, start, dest, C2, identity].
            String[] fullPath = new String[4 + startMust.length + destMust.length + backMust.length];
            fullPath[0] = identity;
            System.arraycopy(startMust, 0, fullPath, 1, startMust.length);
            fullPath[1 + startMust.length] = start;
            System.arraycopy(destMust, 0, fullPath, 2 + startMust.length, destMust.length);
            fullPath[2 + startMust.length + destMust.length] = dest;
            System.arraycopy(backMust, 0, fullPath, 3 + startMust.length + destMust.length, backMust.length);
            fullPath[3 + startMust.length + destMust.length + backMust.length] = identity;
            r = Optional.of(fullPath);
        } else {
            r = Optional.empty();
        }
        return r;
    }
}
