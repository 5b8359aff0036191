/*
 * Request to send a named robot to one named station; bean validation rejects either field if it
 * is blank.
 */
package com.jalvadex.system.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class NavToStationDTO {
    @NotBlank
    private String robotName;

    @NotBlank
    private String navStationName;
}
