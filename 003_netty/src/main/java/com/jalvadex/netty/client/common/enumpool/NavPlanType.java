/*
 * Lists the route-planning methods and parses their string codes: of maps "1", "2" and "3" to
 * AStar, Jsprit and DStar. It never returns FIXED_PATH, and any other string throws
 * IllegalArgumentException.
 */
package com.jalvadex.netty.client.common.enumpool;

/**
 * 导航方式
 *
 */
public enum NavPlanType {

    AStar,

    Jsprit,

    DStar,

    FIXED_PATH;


    public static NavPlanType of(String routeType) {
        switch (routeType) {
            case "1":
                return AStar;
            case "2":
                return Jsprit;
            case "3":
                return DStar;
            default:
                throw new IllegalArgumentException("unsupported routePlanType of " + routeType);
        }
    }
}
