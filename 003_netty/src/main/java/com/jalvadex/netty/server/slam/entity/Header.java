package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 消息头: 地图信息与时间戳
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Header {

    //地图文件id
    private String id;

    //地图名称
    private String name;

    //地图id
    private String map_id;

    //时间戳(毫秒)
    private String stamp;
}
