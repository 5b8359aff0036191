/*
 * Shared SLF4J logger for the simulated SLAM service under the slamInfo topic.
 */
package com.jalvadex.netty.server.slam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlamLog
{
    /**
     * slam 仿真服务日志主题
     */
    public static final String TOPIC = "slamInfo";

    public static final String RUN_INF = "slamRunInfo";

    public static final Logger log = LoggerFactory.getLogger(TOPIC);
}
