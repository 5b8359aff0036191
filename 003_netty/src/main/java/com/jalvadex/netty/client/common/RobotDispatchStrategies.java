/*
 * Computes a robot's dispatch priority from its stored dispatch factors and saves it on the
 * robot's record. The Spring bean stores itself in a static field at startup so that the static
 * methods can reach the injected mappers. updateRobotPriority calls getRobotPriority, then loads
 * the robot row, sets the priority and writes the row back.
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRobotDispatch;
import com.jalvadex.system.mapper.SysRobotDispatchMapper;
import com.jalvadex.system.mapper.SysRobotMapper;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RobotDispatchStrategies {
    @Autowired
    private SysRobotDispatchMapper sysRobotDispatchMapper;
    private SysRobot sysRobot;
    @Autowired
    private SysRobotMapper sysRobotMapper;

    public static RobotDispatchStrategies robotDispatchStrategies;
    /**
     *  初始化配置
     */
    @PostConstruct // 被注解的方法在依赖注入后会被执行
    public void init() {
        // The static field is null until this runs, so both static methods throw
        // NullPointerException if called earlier.
        robotDispatchStrategies = this;
        // 初始化后指向自身
        robotDispatchStrategies.sysRobotDispatchMapper = sysRobotDispatchMapper;
        robotDispatchStrategies.sysRobot = sysRobot;
        robotDispatchStrategies.sysRobotMapper = sysRobotMapper;
    }

    public static String getRobotPriority(Long RobotNo){
        String robotPriority = "";
        SysRobotDispatch sysRobotDispatch = robotDispatchStrategies.sysRobotDispatchMapper.selectSysRobotDispatchByRobotNo(RobotNo);
        // The factors are stored as strings. A missing record or a non-numeric factor throws an
        // exception.
        Double robotConstraint = Double.parseDouble(sysRobotDispatch.getRobotConstraint());
        Double robotRoutePlan = Double.parseDouble(sysRobotDispatch.getRoutePlan());
        Double robotIdleTime = Double.parseDouble(sysRobotDispatch.getIdleTime());
        Double robotBattery = Double.parseDouble(sysRobotDispatch.getRobotBattery());

        // This is the plain mean of the four factors; for example, 1, 0.5, 0.5 and 0 give "0.5".
        robotPriority = String.valueOf(robotConstraint / 4 + robotRoutePlan / 4 + robotIdleTime / 4 + robotBattery / 4);
        return robotPriority;
    }

    public static void updateRobotPriority(String RobotNo){
        SysRobot sysRobot = new SysRobot();
        // The same number is parsed to a Long for the dispatch lookup but passed as text to the
        // robot lookup.
        String robotPriority = getRobotPriority(Long.valueOf(RobotNo));
        sysRobot = robotDispatchStrategies.sysRobotMapper.selectSysRobotByRobotNo(RobotNo);
        sysRobot.setRobotPriority(robotPriority);
        robotDispatchStrategies.sysRobotMapper.updateSysRobot(sysRobot);
    }
}
