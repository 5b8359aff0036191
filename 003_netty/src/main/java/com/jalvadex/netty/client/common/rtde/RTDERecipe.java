/*
 * A Jackson-mappable recipe record with a channel, frequency, trigger and segment list. Lombok
 * generates its accessors, equals/hashCode and builder, and toServer is bound to the JSON name
 * "to_server".
 */
package com.jalvadex.netty.client.common.rtde;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Data
@Builder
public class RTDERecipe {

    @JsonProperty("to_server")
    private Boolean toServer;

    private int chanel;
    private double frequency;
    private int trigger;
    private List<String> segments;

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("toServer", getToServer())
                .append("chanel", getChanel())
                .append("frequency", getFrequency())
                .append("trigger", getTrigger())
                .append("segments", getSegments())
                .toString();
    }
}
