/*
 * Navigation state report with header, status, navigation type, goal station and current
 * trajectory points, with Lombok-generated accessors, builder and both constructors.
 */
package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NavInfo {
    private Header header;
    private NavStatus status;
    private NavType type;
    private StationMark goal_station;
    private List<Point2d> current_trajectory;
}
