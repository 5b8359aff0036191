/*
 * Holds one robot running-info report as a Lombok bean, including mode and status enums, a Speed
 * pair, distances, times and battery readings, filled through the builder or setters.
 */
package com.jalvadex.netty.server.slam.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class RunningInfo {

    Header header;

    //运行模式
    RunningMode running_mode;       


    //运行状态
    RunningStatus running_status;   

    //当前速度
    Speed current_speed;            

    //导航偏差值
    int location_score;        

    //总里程
    double total_dist;  

    //当前里程
    double current_dist; 

    //总时间
    double total_running_time; 

    //当前运行时间
    double current_running_time;    

    //电池电压
    double battery_voltage;

    //总电流                         
    double battery_current;   

    //剩余电压
    double remaining_voltage;                         
}
