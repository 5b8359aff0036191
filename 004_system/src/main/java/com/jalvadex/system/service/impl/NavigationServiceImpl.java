/*
 * Spring service implementing NavigationService with one entry point for a station request DTO and
 * one for a path request DTO. Each runs in a transaction that also rolls back on checked
 * exceptions, because rollbackFor is set to Exception.
 */
package com.jalvadex.system.service.impl;

import com.jalvadex.system.dto.NavToPathDTO;
import com.jalvadex.system.dto.NavToStationDTO;
import com.jalvadex.system.service.NavigationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 导航控制实现
 */
@Service
public class NavigationServiceImpl implements NavigationService {
    /**
     * Static SLF4J logger for this class.
     */
    private static final Logger log = LoggerFactory.getLogger(NavigationServiceImpl.class);

    /**
     * 导航到站点
     *
     * @param navToStationDTO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void toStation(NavToStationDTO navToStationDTO) {
    }

    /**
     * 导航到指定路径
     *
     * @param navToPathDTO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void toPath(NavToPathDTO navToPathDTO) {
    }
}
