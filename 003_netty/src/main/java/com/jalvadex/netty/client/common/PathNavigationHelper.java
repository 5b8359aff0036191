/*
 * Calls the given navigation action directly, on the caller's thread, with the path and robot
 * name.
 */
package com.jalvadex.netty.client.common;

import java.util.List;

public class PathNavigationHelper {

    public static void runAsync(List<String> path, String robotName, NavigationAction goAction) {
        goAction.navigation(path, robotName);
    }
}
