/*
 * Builds command strings for a robot controller and keeps crossing locks up to date as robots
 * reach stations. navigationControl and navigationToLocation only build text made of
 * space-separated hex bytes. navigationEmulateControl pauses or resumes a simulated robot through
 * RobotContext. crossingControl reloads crossing rows from SysCrossingMapper, decides whether a
 * robot at a station and heading may go on, and writes new lock owners back through
 * updateSysCrossing. A row's robotName holds its lock state: "0" is free and can be claimed, a
 * robot name means that robot holds the lock, and "1" is a mark that the release steps turn back
 * into "0".
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.mapper.SysCrossingMapper;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The crossing lists are instance fields of this bean. They are reloaded on every crossingControl
 * call and shared by all callers, so crossingControl runs one call at a time.
 */
@Component
public class NavigationUtils {

    /**
     * Snapshots from the last crossingControl call. Each list is overwritten at the start of the
     * next call, and rows are edited in place before they are written back.
     */
    private List<SysCrossing> sysCrossingList;
    private List<SysCrossing> sysCrossingOppositeList;
    private List<SysCrossing> sysCrossingFollowList;
    private List<SysCrossing> sysCrossingTypicalList;
    private List<SysCrossing> sysCrossingConstraintList;
    private List<SysCrossing> sysCrossingRelationList;

    /**
     * 日志
     */
    protected final Logger log = LogManager.getLogger("task_publish");

    @Autowired
    private SysCrossingMapper sysCrossingMapper;

    /**
     * 生成继续导航（1）或暂停导航（-1）的指令.
     **/
    public static String navigationControl(int navigationType){
        // Any value other than 1 or -1 returns the empty string.
        String loadMsg = "";
        if (navigationType == 1){
            loadMsg = "5A 01 00 01 00 00 00 00 0B BA 00 00 00 00 00 00";
        }else if (navigationType == -1){
            loadMsg = "5A 01 00 01 00 00 00 00 0B B9 00 00 00 00 00 00";
        }
        return loadMsg;
    }

    /**
     * 仿真机器人继续导航（1）或暂停导航（-1）.
     **/
    public void navigationEmulateControl(SysRobot sysRobot, int navigationType){
        // Values other than 1 and -1 change nothing and log nothing.
        if (navigationType == 1){
            RobotContext.of(sysRobot).nav.resume();
            log.info("机器人{}继续导航", sysRobot.getRobotName());

        }else if (navigationType == -1){
            RobotContext.of(sysRobot).nav.pause();
            log.info("机器人{}暂停导航", sysRobot.getRobotName());
        }
    }

    /**
     * 导航到指定站点.
     */
    public static String navigationToLocation(String station){
        System.out.println(station.length());
        // The station name's UTF-8 byte count goes into the header, and the hex form of the name is
        // appended after it.
        String loadMsg = "5A 01 00 01"+HexUtils.intToHexString(station.getBytes(StandardCharsets.UTF_8).length)+" 0B EB 00 00 00 00 00 00";
        loadMsg += HexUtils.stringToHexString(station);
        return loadMsg;
    }

    /**
     * 逻辑锁控制.
     */
    public synchronized int crossingControl(String station, long stationDir, String robotName){
        // Returns -1, 0 or 1; the worked examples are on the steps below. Errors thrown by the
        // mapper propagate to the caller.
        int ret = 0;
        if (station.equals("")){
            ret = 0;
        }
        // 不彼交路口类型
        sysCrossingOppositeList =  sysCrossingMapper.getSysCrossingType(1L);
        // 单向交路口类型
        sysCrossingFollowList =  sysCrossingMapper.getSysCrossingType(2L);
        // 电梯交路口类型
        sysCrossingTypicalList =  sysCrossingMapper.getSysCrossingType(3L);
        // 约束交路口类型
        sysCrossingConstraintList =  sysCrossingMapper.getSysCrossingType(4L);
        // 所有交路口对应表
        sysCrossingList =  sysCrossingMapper.getSysCrossing();

        // The lock lists are already reloaded at this point. If no relation rows are found, the
        // method returns 0 before any lock is claimed or released.
        sysCrossingRelationList = sysCrossingMapper.getSysCrossingInfo(station, stationDir);
        if (sysCrossingRelationList.size()== 0){
            // 未查询到路口详情信息
            return 0;
        }

        // 小车起始位置、方向位置均在对应类型的路口内
        for (SysCrossing sysCrossing : sysCrossingOppositeList){
            // A row matches when the station equals either side's location and the heading equals
            // either side's dir. The two tests are independent, so the location and dir may come
            // from different sides. Every matching row is examined, and the last one decides ret.
            if ((sysCrossing.getCrossingLocation().equals(station) || sysCrossing.getCrossingMutexLocation().equals(station))
                    && (sysCrossing.getCrossingDir() == stationDir || sysCrossing.getCrossingMutexDir() == stationDir)){
                // A claim on a free row is saved at once, so the owner test below sees this robot
                // and keeps ret at 0.
                if (sysCrossing.getRobotName().equals("0")){
                    ret = 0;
                    sysCrossing.setRobotName(robotName);
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }
                if (sysCrossing.getRobotName().equals(robotName)){
                    ret = 0;
                }else {
                    ret = -1;
                }
                // A row marked "1" sets ret to 1, overriding the owner test.
                if (sysCrossing.getRobotName().equals("1")){
                    ret = 1;
                }
            }
        }

        // Each free matching row adds 1 unless ret is already -1. A row held by anyone makes ret -1
        // and ends the scan of this list.
        for (SysCrossing sysCrossing : sysCrossingTypicalList){
            if (sysCrossing.getCrossingLocation().equals(station) && sysCrossing.getCrossingDir() == stationDir){
                if (sysCrossing.getRobotName().equals("0")){
                    if (ret >= 0){
                        ret+=1;
                    }
                }else {
                    ret = -1;
                    break;
                }
            }
        }
        // Sorts in place by priority. A null priority throws NullPointerException from the
        // comparator.
        sysCrossingConstraintList.sort(Comparator.comparing(SysCrossing::getCrossingPriority));

        for (SysCrossing sysCrossing : sysCrossingConstraintList){
            if (sysCrossing.getCrossingLocation().equals(station) && sysCrossing.getCrossingDir() == stationDir){
                if (sysCrossing.getRobotName().equals("0")){
                    if (ret >= 0){
                        ret+=1;
                    }
                }else {
                    ret = -1;
                    break;
                }
            }
        }

        // Any positive count becomes 1. Example: a claimed opposite row gives 0, one free type 3
        // row raises it to 1, one free type 4 row raises it to 2, and the result is 1. If that
        // type 4 row is held instead, the result is -1.
        if (ret >= 1){
            ret = 1;
        }

        // 不彼交路口类型
        for (SysCrossing sysCrossing : sysCrossingOppositeList){
            // Release step: when the station is this row's unlock station, a row held by this
            // robot is set to "1". The next check then sets it straight to "0", so the row is
            // written twice. A row that is already "1" is freed as well.
            if (sysCrossing.getCrossingUnlock().equals(station)){
                if (sysCrossing.getRobotName().equals(robotName)){
                    sysCrossing.setRobotName("1");
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }
                if (sysCrossing.getRobotName().equals("1")){
                    sysCrossing.setRobotName("0");
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }

            }
            // Applies the same release for the unlock station of the mutex side.
            if (sysCrossing.getCrossingMutexUnlock().equals(station)){
                if (sysCrossing.getRobotName().equals(robotName)){
                    sysCrossing.setRobotName("1");
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }
                if (sysCrossing.getRobotName().equals("1")){
                    sysCrossing.setRobotName("0");
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }

            }
        }

        // Type 3 rows whose mutex location and dir do not both match are freed if this robot holds
        // them. The matching row is handed to this robot only when ret is 1.
        for (SysCrossing sysCrossing : sysCrossingTypicalList){
            if (!sysCrossing.getCrossingMutexLocation().equals(station) || !sysCrossing.getCrossingMutexDir().equals(stationDir)){
                if (sysCrossing.getRobotName().equals(robotName)){
                    sysCrossing.setRobotName("0");
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }
            }else if (sysCrossing.getCrossingMutexLocation().equals(station) && sysCrossing.getCrossingMutexDir().equals(stationDir)){
                if (ret == 1){
                    sysCrossing.setRobotName(robotName);
                    sysCrossingMapper.updateSysCrossing(sysCrossing);
                }
            }
        }
        return ret;
    }
}
