/*
 * Integer constants for a lift controller: the asserted floor, the write addresses for floor and
 * door values, and a read start address with a read count of 7.
 */
package com.jalvadex.netty.client.common.lift;

public class ModbusLiftUtil {

    //    断言楼层
    public static final Integer floor = 0;
    //    断言存储器D10值为
    public static final Integer write_floor_reg = 200;
    public static final Integer write_door_reg = 210;
    //    输出到机器人内存地址
    public static final Integer read_lift_start_reg = 0;
    public static final Integer read_lift_num = 7;


}
