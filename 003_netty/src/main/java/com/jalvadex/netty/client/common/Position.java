/*
 * Lombok data class for a map station: name, x and y coordinates, heading and id, all stored as
 * strings.
 */
package com.jalvadex.netty.client.common;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Data
@Builder
public class Position {
        // 站点名称
        String posName;
        // 站点在坐标系的x坐标
        String posLocX;
        // 站点在坐标系的y坐标
        String posLocY;
        // 站点朝向角度
        String posDir;
        // 站点ID号
        String id;
}
