/*
 * Carries a robot name with its daily and monthly mileage, daily work time and mean power, all as
 * text.
 */
package com.jalvadex.system.dto;

import lombok.Data;

@Data
public class RobotLogQueryDTO {
    public String robotName;
    public String mileageDay;
    public String mileageMonth;
    public String workTimeDay;
    public String meanPower;
}
