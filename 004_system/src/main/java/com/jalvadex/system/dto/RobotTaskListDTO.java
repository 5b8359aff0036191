/*
 * Holds a robot name with its task counts for the day and the month; unset counts are zero.
 */
package com.jalvadex.system.dto;

import lombok.Data;

@Data
public class RobotTaskListDTO {
    public String robotName;
    public int dayTaskNum;
    public int monthTaskNum;
}
