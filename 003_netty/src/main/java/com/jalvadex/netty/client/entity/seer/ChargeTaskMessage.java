/*
 * Charge task payload whose fastjson2 annotations map the JSON keys station, project and chargeNo;
 * Lombok generates the accessors, equals, hashCode and both constructors.
 */
package com.jalvadex.netty.client.entity.seer;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChargeTaskMessage {
    @JSONField(name = "station")
    private String station;
    @JSONField(name="project")
    private String project;
    @JSONField(name="chargeNo")
    private Long chargeNo;
}
