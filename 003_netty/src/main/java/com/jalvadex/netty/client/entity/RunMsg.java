/*
 * Holds one robot's live status snapshot, mostly as strings, with the charge flags kept as a JSON
 * node. Lombok generates the accessors that the rest of the code fills. toJsonString turns a
 * snapshot into text for sending, and defMsg gives a preset starting instance.
 */
package com.jalvadex.netty.client.entity;

import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.fasterxml.jackson.databind.JsonNode;
import lombok.Data;

/**
 * 用于接收实时数据,发送实时数据有关信息
 */
@Data
public class RunMsg {

    /**
     * 机器人名称
     */
    private String robotName;

    /**
     * x 坐标
     */
    private String x;

    /**
     * y 坐标
     */
    private String y;

    /**
     * 机器人与世界坐标角度
     */
    private String angle;

    /**
     * 当前使用机器人地图
     */
    private String currentMap;

    /**
     * 当前站点
     */
    private String station;

    /**
     * 电池信息
     */
    private String battery;

    /**
     * 当前任务状态
     */
    private String taskStatus;

    /**
     * 电机信息
     */
    private String motorInfo;

    /**
     * 急停状态
     */
    private String emergency;

    /**
     * 软急停
     */
    private String softEmc;

    /**
     * 置信度
     */
    private String confidence;

    /**
     * 抱闸（伺服刹车）true-打开
     */
    private String brake;

    /**
     * 当前任务名称 （设置任务）
     */
    private String taskNo;

    /**
     * 任务执行状态 -1：发送任务失败 0：任务接收成功 1:任务执行完 2:任务已取消 3:任务执行中 4：任务执行失败
     */
    private String projStatus;

    /**
     * 电池充电状态
     *      字符串数组，不同标识位的含义如下：
     *     车体充电状态返回0：未充电；1：充电中；其他充电状态：码垛状态/急停等；
     *     车体电机状态差速轮电机状态返回0：电机处于初始化状态；1：电机处于空闲状态；2:电机处于移动状态；其他电机状态：码垛状态/急停等；
     *     测距传感器状态返回0：无点云数据；1：点云数据不在安比网格内；2：点云数据在安比网格内；其他传感器状态：码垛状态/急停等；
     *     码垛模块急停状态
     */
    private JsonNode chargeState;

    /**
     * 当前使用路径名
     */
    private String robotPath;

    /**
     * 实时电机电压
     */
    private String voltage;

    /**
     * 实时电机电流
     */
    private String current;

    /**
     * 总里程
     */
    private String totalDist;

    /**
     * 当前任务里程
     * */
    private String currentDist;

    /**
     * 逻辑暂停
     */
    private String pause;

    /**
     * 是否存在异常  true-异常
     */
    private String alarm;


    /**自定义方法*/
    public String toJsonString(){
        // JacksonHelper converts the whole object to a node, whose text form is returned; if that
        // yields no node, the literal "{}" is sent instead, so callers never get null.
        return JacksonHelper.toJson(this).map(JsonNode::toString).orElse("{}");
    }

    /**
     * 默认配置数据
     */
    public static RunMsg defMsg(){
        // Most fields start as empty strings, so a default message serializes as blank values
        // rather than nulls; voltage and current are not assigned here and stay null.
        RunMsg msg = new RunMsg();
        msg.setRobotName("");
        msg.setX("");
        msg.setY("");
        msg.setAngle("");
        msg.setCurrentMap("");
        msg.setStation("");
        msg.setBattery("");
        // Task status starts at "0" rather than blank.
        msg.setTaskStatus("0");
        msg.setMotorInfo("");
        msg.setEmergency("");
        msg.setSoftEmc("");
        msg.setConfidence("");
        msg.setBrake("");
        msg.setTaskNo("");
        msg.setProjStatus("");
        // Uses an empty JSON array, not a string, so the field keeps the array shape its flag list
        // expects.
        msg.setChargeState(JacksonHelper.emptyArray());
        msg.setRobotPath("");
        msg.setTotalDist("");
        msg.setCurrentDist("");
        // Pause and alarm carry the text "false", not a boolean.
        msg.setPause("false");
        msg.setAlarm("false");
        return msg;
    }

}
