/*
 * Links each pushed data topic (run info, pose, navigation) to its subscription recipe and to a
 * filler that copies that topic's JSON into a shared RunMsg. A caller resolves an incoming channel
 * number with ofChanel, then passes the RunMsg and JSON payload to that topic's getFiller, so
 * several topics can fill different fields of one message. The recipes are the SlamConfig
 * constants, whose channel numbers SlamConfig checks for duplicates when it loads. setSysRobotLog
 * turns the collected strings into a log entry.
 */
package com.jalvadex.netty.server.slam.common;

import com.jalvadex.common.utils.fun.BConsumer;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.rtde.RTDERecipe;
import com.jalvadex.netty.client.entity.RunMsg;
import com.jalvadex.netty.server.slam.entity.NavStatus;
import com.jalvadex.system.domain.SysRobotLog;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.function.Supplier;

public enum RTDERecipeTopic {
    // The modes are read from SlamConfig when first asked for, not while this enum loads:
    // SlamConfig's own loading reads these constants, so this enum must load without it.
    RUN(() -> SlamConfig.RUN_INFO_DEF_MODE, RTDERecipeTopic::fillRun),
    POSE(() -> SlamConfig.ACTUAL_POSE_MODE, RTDERecipeTopic::fillPose),
    NAV(() -> SlamConfig.NAV_INFO_MODE, RTDERecipeTopic::fillNav)
    ;
    /**
     * Supplier of the SlamConfig recipe, evaluated on each getMode or ofChanel call rather than
     * stored.
     */
    private final Supplier<RTDERecipe> mode;
    /**
     * Writes the fields of one topic's JSON payload into the RunMsg it is given.
     */
    private final BConsumer<RunMsg,JsonNode> filler;

    RTDERecipeTopic(Supplier<RTDERecipe> mode, BConsumer<RunMsg, JsonNode> filler) {
        this.mode = mode;
        this.filler = filler;
    }

    /**
     * Compares against the live recipe channels in the order RUN, NAV, POSE; with SlamConfig's
     * channels 0, 1 and 2, channel 2 gives NAV, and any other number throws.
     */
    public static RTDERecipeTopic ofChanel(int chanel) throws IllegalArgumentException{
        if(chanel==RUN.mode.get().getChanel()) return RUN;
        if(chanel==NAV.mode.get().getChanel()) return NAV;
        if(chanel==POSE.mode.get().getChanel()) return POSE;
        throw new IllegalArgumentException("Invalid chanel: " + chanel);
    }

    /**
     * Unlike the other fillers, most fields here go through JacksonHelper's tolerant readers, and
     * fields the robot does not report are set to empty strings.
     */
    private static void fillRun(RunMsg runMsg, JsonNode runInfo){
        // Walks header then map_id, falling back to an empty string when the path is absent.
        runMsg.setCurrentMap(JacksonHelper.linkedGet(runInfo)
                .to("header")
                .to("map_id")
                .parse(JsonNode::asText)
                .orElse("")
        );
        // Battery is remaining_voltage divided by 100, e.g. 8750 becomes "87.5".
        runMsg.setBattery(String.valueOf(JacksonHelper.tryParseDouble(runInfo,"remaining_voltage")/100));
        runMsg.setVoltage(JacksonHelper.tryParseText(runInfo,"battery_voltage"));
        runMsg.setCurrent(JacksonHelper.tryParseText(runInfo,"battery_current"));
        runMsg.setTotalDist(JacksonHelper.tryParseText(runInfo,"total_dist"));
        runMsg.setCurrentDist(JacksonHelper.tryParseText(runInfo,"current_dist"));
        runMsg.setMotorInfo("");
        runMsg.setEmergency(JacksonHelper.tryParseText(runInfo,"emergency_stop"));
        runMsg.setSoftEmc("");
        runMsg.setConfidence("");
        runMsg.setBrake("");
        runMsg.setPause(JacksonHelper.tryParseText(runInfo,"pause"));
        runMsg.setAlarm(JacksonHelper.tryParseText(runInfo,"fault_alarm"));
    }

    /**
     * Translates the navigation status into the task-status code string used by RunMsg.
     */
    private static void fillNav(RunMsg runMsg, JsonNode nav){
        runMsg.setTaskStatus(nav.get("status").asText());
        // The status text must be the exact name of a NavStatus constant, or valueOf throws
        // IllegalArgumentException.
        NavStatus status=NavStatus.valueOf(runMsg.getTaskStatus());
        // The output codes differ from NavStatus codes: FINISHED (code 1) becomes "4" and CANCELED
        // (code 5) becomes "6".
        switch (status){
            case NONE:runMsg.setTaskStatus("0");break; //无任务
            case RUNNING:runMsg.setTaskStatus("2");break; //执行中
            case PAUSED:runMsg.setTaskStatus("3");break;  //暂停
            case FINISHED:runMsg.setTaskStatus("4");break; //结束
            case FAILED:runMsg.setTaskStatus("5");break; // 失败
            case CANCELED:runMsg.setTaskStatus("6");break;
            default:runMsg.setTaskStatus(status.getCode().toString());break;
        }
    }

    /**
     * Reads x, y and yaw directly; yaw is stored as the message angle.
     */
    private static void fillPose(RunMsg runMsg, JsonNode pose){
        runMsg.setX(pose.get("x").asText());
        runMsg.setY(pose.get("y").asText());
        runMsg.setAngle(pose.get("yaw").asText());
    }

    /**
     * Uses no state of the enum constant; it stamps the entry with the current time and fixes task
     * id and work status at "0".
     */
    public SysRobotLog setSysRobotLog(String robotName,String locX,String locY,String angle,
                                      String station,String battery,String voltage,String current,String taskStatus){
        SysRobotLog sysRobotLog=new SysRobotLog();
        sysRobotLog.setDatetime(new Date());
        sysRobotLog.setRobotName(robotName);
        sysRobotLog.setLocX(locX);
        sysRobotLog.setLocY(locY);
        sysRobotLog.setAngle(angle);
        sysRobotLog.setStation(station);
        sysRobotLog.setBattery(battery);
        sysRobotLog.setVoltage(voltage);
        sysRobotLog.setCurrent(current);
        sysRobotLog.setTaskStatus(taskStatus);
        sysRobotLog.setTaskId("0");
        sysRobotLog.setWorkStatus("0");
        return sysRobotLog;
    }

    /**
     * Calls the supplier, so the first call anywhere loads SlamConfig.
     */
    public RTDERecipe getMode() {
        return mode.get();
    }

    public BConsumer<RunMsg, JsonNode> getFiller() {
        return filler;
    }
}
