package com.jalvadex.system.service;

import com.jalvadex.system.dto.NavToPathDTO;
import com.jalvadex.system.dto.NavToStationDTO;

/**
 * NavigationServiceService接口
 */
public interface NavigationService
{
    /**
     * 导航到站点
     *
     * @param navToStationDTO
     */
    public void toStation(NavToStationDTO navToStationDTO);

    /**
     * 导航到指定路径
     *
     * @param navToPathDTO
     */
    public void toPath(NavToPathDTO navToPathDTO);
}
