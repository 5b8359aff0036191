/*
 * Request to send a named robot along an ordered list of path points, checked by bean validation.
 */
package com.jalvadex.system.dto;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class NavToPathDTO {
    @NotBlank
    private String robotName;

    @NotNull
    private List<String> navPath;
}
