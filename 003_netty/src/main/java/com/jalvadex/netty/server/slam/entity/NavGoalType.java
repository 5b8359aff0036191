/*
 * Navigation goal request: header, navigation type, target pose, station ids, direction and speed
 * limit, with Lombok-generated accessors, builder and constructors.
 */
package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class NavGoalType {
    Header header;
    NavType type;
    Pose2d target_pose;
    List<String> stations_id;
    boolean forward_flag;
    Speed max_vel;
    boolean goal_end_rotate;
}
