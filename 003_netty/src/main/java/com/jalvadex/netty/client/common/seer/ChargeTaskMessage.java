package com.jalvadex.netty.client.common.seer;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * STATION_CHARGE_TASK_MESSAGE：充电任务消息
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChargeTaskMessage {

    // 导航范围ID
    @JSONField(name = "station")
    private String station;
    // 项目组
    @JSONField(name = "project")
    private String project;
    // 充电任务编号
    @JSONField(name = "chargeNo")
    private Long chargeNo;

}
