/*
 * Picks the index of the navigation frame that matches the current wall-clock time, from a list of
 * frames that must be non-empty and sorted by ascending time.
 */
package com.jalvadex.netty.server.slam.RPCService.util;

import com.jalvadex.netty.client.common.dispatch.BezierUtil;

import java.math.BigDecimal;
import java.util.List;

public class SlamFakeHelper {
    public static int nowNavFrame(List<BezierUtil.NavGoalViewFrame> lastNavView) {
        BigDecimal nowTime = new BigDecimal(System.currentTimeMillis());
        // If even the last frame is in the past, the last index is returned at once; an empty list
        // throws here.
        if (lastNavView.get(lastNavView.size() - 1).getTime().compareTo(nowTime) < 0) {
            return lastNavView.size() - 1;
        }
        int l = 0;
        int r = lastNavView.size() - 1;
        // Binary search for the first frame whose time is not before now, e.g. times 100, 200, 300
        // and now 250 give mid 1 (200 < 250), so l becomes 2 and 2 is returned.
        while (l < r) {
            int mid = (l + r) / 2;
            if (lastNavView.get(mid).getTime().compareTo(nowTime) >= 0) {
                r = mid;
            } else {
                l = mid + 1;
            }
        }
        return l;
    }
}
