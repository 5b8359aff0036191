/*
 * Groups the protocol's 16-bit message type numbers under the port each belongs to, with the port
 * kept as an Integer beside them. The char constants fit the two-byte type field that
 * SeerUtil.buildMessage writes into each frame header.
 */
package com.jalvadex.netty.client.common.seer;

/**
 * 海康协议类型
 */

public class SeerProtoType {

    /**
     * 状态端口 19204
     */

    public static class Status {

        public static final Integer port = 19204;

        /**
         * 抱闸状态
         */
        public static final char robot_status_block_req = 0x03EE;
        /**
         * 查询指令状态
         */
        public static final char robot_status_task_req = 0x03FC;

    }

    /**
     * 控制端口 19205
     */

    public static class Control {

        public static final Integer port = 19205;

        /**
         * 加载地图
         */
        public static final char robot_control_loadmap_req = 0x07E6;
        /**
         * 确认定位
         */
        public static final char robot_control_confirmloc_req = 0x07D3;
        /**
         * 重新定位
         */
        public static final char robot_control_reloc_req = 0x07D2;

    }

    /**
     * 导航端口 19206
     */

    public static class GoTarget {

        /**
         * This value equals SeerUtil.PORT_GOTARGET, so changing one without the other leaves two
         * different values for the navigation port.
         */
        public static final Integer port = 19206;

        /**
         * 点动导航请求
         */
        public static final char robot_task_gotarget_req = 0x0BEB;

    }

    /**
     * 控制状态信息
     */

    /* 返回机器人基础信息 */
    public static final char robot_status_info_req = 0x03E8;
    /* 返回机器人位置状态信息 */
    public static final char robot_status_station_req = 0x0515;

}
