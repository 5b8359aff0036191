/*
 * Handles decoded text from robot connections. On the run-info port it picks fields out of the
 * robot's JSON push and adds task, path and charging details from exMsg. It then rebuilds a flat
 * JSON string, stores it in NettyClient's robot map and inserts a log row. Any message that then
 * parses as JSON becomes a RunInfo and is passed on to RunInfoHandler. init publishes the
 * Spring-built bean through the static nettyClientHandler, and the database calls go through that
 * static. exMsg draws on AuboConfig's dispatch type and on the running-task maps in TaskPublisher
 * and NettyClientActiveHandler.
 */
package com.jalvadex.netty.client.handler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.netty.client.common.enumpool.RobotType;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.system.domain.SysCharge;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRobotLog;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysRobotLogMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ProtocolSelectorHandler creates this handler with new, so those instances have null autowired
 * fields. That is why the code reaches mappers through the static nettyClientHandler instead.
 */
@Component
@ChannelHandler.Sharable
public class NettyClientHandler extends SimpleChannelInboundHandler<Object> {

    private static final Logger log = LoggerFactory.getLogger(NettyClientHandler.class);

    /**
     * Keyed by robot name. exMsg reads the path text from it when route plan 1 has plan type "3".
     */
    public static Map<String, String> robotPathMap = new HashMap<>();
    public static Map<String, String> robotJPathMap = new HashMap<>();

    @Autowired
    private SysTaskMapper sysTaskMapper;

    @Autowired
    private SysRobotMapper sysRobotMapper;

    @Autowired
    private SysRobotLogMapper sysRobotLogMapper;

    private SysRobotLog sysRobotLog;

    /**
     * Set in init to the Spring-managed instance. The static methods and the new-built instances
     * all read their mappers from it.
     */
    public static NettyClientHandler nettyClientHandler;

    //底层通信获取机器人运行数据需要使用该类才能获取到现有的数据
    @Autowired
    private NettyClientActiveHandler nettyClientActiveHandler;

    @Autowired
    private NettyClientActiveHandlerTest nettyClientActiveHandlerTest;

    @Autowired
    private SysRoutePlanMapper sysRoutePlanMapper;

    @Autowired
    private SysChargeMapper sysChargeMapper;

    /**
     * Overwritten on every channelRead0 call from the sender's address and the robot table.
     */
    private String robotName;
    private String host;

    @PostConstruct
    public void init() {
        nettyClientHandler = this;
        nettyClientHandler.sysRoutePlanMapper = sysRoutePlanMapper;
        nettyClientHandler.sysRobotMapper = sysRobotMapper;
        nettyClientHandler.sysTaskMapper = sysTaskMapper;
        nettyClientHandler.sysRobotLogMapper = sysRobotLogMapper;
        nettyClientHandler.sysRobotLog = sysRobotLog;
        nettyClientHandler.nettyClientActiveHandler = nettyClientActiveHandler;
        nettyClientHandler.nettyClientActiveHandlerTest = nettyClientActiveHandlerTest;
        nettyClientHandler.sysChargeMapper = sysChargeMapper;
    }


    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object message) throws Exception {

        // The cast expects the StringDecoder that ProtocolSelectorHandler puts ahead of this
        // handler.
        String msg = (String) message;
        InetSocketAddress ipSocket = (InetSocketAddress) channelHandlerContext.channel().remoteAddress();
        int port = ipSocket.getPort();
        host = ipSocket.getHostString();
        //机器人消息
        String locX = "";
        String locY = "";
        String angle = "";
        String station = "";
        String current = "";
        String voltage = "";
        String battery = "";
        String taskStatus = "";
        String emergency = "";
        String motorInfo = "";
        String softEmc = "";
        String confidence = "";
        String brake = "";
        String odo = "";
        String todayOdo = "";
        //附属信息
        String taskNo = "0";//作业编号
        String robotPath = "0";
        String projStatus = "0";//作业状态
        String chargeState = "0";//充电状态
        String map = "0";//作业地图

        log.info("{}接收到 {}:{}  的dsds数据{}", new Date(), host, port, msg);

        robotName = nettyClientHandler.sysRobotMapper.getSysRobotName(host);


        // Only run-info pushes are rebuilt. Text from any other port reaches the Jackson parse
        // below unchanged.
        if (port == Ports.SEER_RUN_INFO_PORT) {

            JSONObject obj = JSON.parseObject(msg);

            if (obj.containsKey("x")) {
                locX = obj.getString("x");
            }
            if (obj.containsKey("y")) {
                locY = obj.getString("y");
            }
            if (obj.containsKey("angle")) {
                angle = obj.getString("angle");
            }
            if (obj.containsKey("current_station")) {
                station = obj.getString("current_station");
            }
            if (obj.containsKey("battery_level")) {
                battery = obj.getString("battery_level");
            }
            if (obj.containsKey("voltage")) {
                voltage = obj.getString("voltage");
            }
            if (obj.containsKey("current")) {
                current = obj.getString("current");
            }
            if (obj.containsKey("task_status")) {
                taskStatus = obj.getString("task_status");
            }
            if (obj.containsKey("emergency")) {
                emergency = obj.getString("emergency");
            }
            if (obj.containsKey("motor_info")) {
                motorInfo = obj.getString("motor_info");
            }
            if (obj.containsKey("soft_emc")) {
                softEmc = obj.getString("soft_emc");
            }
            if (obj.containsKey("confidence")) {
                confidence = obj.getString("confidence");
            }
            if (obj.containsKey("brake")) {
                brake = obj.getString("brake");
            }
            if (obj.containsKey("current_map")) {
                map = obj.getString("current_map");
            }
            if (obj.containsKey("odo")) {
                odo = obj.getString("odo");
            }
            if (obj.containsKey("today_odo")) {
                todayOdo = obj.getString("today_odo");
            }
            // These two statuses are only printed and do not go into the rebuilt message.
            if (obj.containsKey("reloc_status")) {
                System.out.println("reloc: " + obj.getString("reloc_status"));
            }
            if (obj.containsKey("loadmap_status")) {
                System.out.println("loadmap_status: " + obj.getString("loadmap_status"));
            }

            JSONObject ex = exMsg(host);
            // exMsg puts an empty taskNo when no running task is recorded. Replacing it with "0"
            // keeps the raw number in the JSON valid. A value of "-1" passes through unchanged.
            robotPath = ex.get("robotPath").toString();
            taskNo = ex.get("taskNo").toString();
            if(taskNo.isEmpty()) taskNo = "0";
            projStatus = ex.get("projStatus").toString();
            // chargeState is either "0" or JSON text from exMsg. It is inserted unquoted below, so
            // it becomes a nested object.
            chargeState = ex.get("chargeState").toString();

            // Drops the first and last characters of bracketed text. For example, "[A1,A2]"
            // becomes "A1,A2".
            if(robotPath!=null&& robotPath.length()>=3&&robotPath.contains("[")){
                robotPath = robotPath.substring(1,robotPath.length()-1);
            }

            // With task status 4 the reported path is replaced by the current station.
            if(taskStatus.equals("4")){
                robotPath = station;
            }

            // Numeric-looking fields go in unquoted through jsonValue: x "1.5" gives "x":1.5, and
            // a missing x gives "x":null. station, robotPath, voltage and current are quoted,
            // while taskNo, projStatus and chargeState go in raw.
            msg = "{" + "\"robotName\":\"" + robotName + "\"" + ",\"x\":" + jsonValue(locX)  + ",\"y\":" + jsonValue(locY)  + ",\"angle\":" + jsonValue(angle) + ",\"station\":\"" + station + "\"" + ",\"battery\":" + jsonValue(battery) + ",\"taskStatus\":" + jsonValue(taskStatus)  +  ",\"motorInfo\":" + jsonValue(motorInfo) + ",\"emergency\":" + jsonValue(emergency) + ",\"softEmc\":" + jsonValue(softEmc) + ",\"confidence\":" + jsonValue(confidence) + ",\"brake\":" + jsonValue(brake) + ",\"taskNo\":" + taskNo + ",\"projStatus\":" + projStatus + ",\"chargeState\":" + chargeState + ",\"odo\":" + jsonValue(odo) + ",\"todayOdo\":" + jsonValue(todayOdo) + ",\"robotPath\":" + "\"" + robotPath + "\"" + ",\"voltage\":\"" + voltage +"\",\"current\":\"" + current+ "\"}";
            System.out.println(msg);
            // Either branch leaves the latest rebuilt message under robotName.
            if(!NettyClient.getRobotMap().containsKey(robotName)){
                NettyClient.getRobotMap().put(robotName,msg);
            }else{
                NettyClient.getRobotMap().replace(robotName,msg);
            }
            // One log row is inserted for every run-info push.
            SysRobotLog robotLog = setSysRobotLog(robotName,locX,locY,angle,station,battery,voltage,current,taskStatus);
            nettyClientHandler.sysRobotLogMapper.insertSysRobotLog(robotLog);
            System.out.println("机器人推送消息" + NettyClient.getRobotMap());
        }

        // Text that is not JSON ends processing here, so no RunInfo is fired for it.
        JsonNode msgJson;
        try {
            msgJson = JacksonHelper.OBJECT_MAPPER.readTree(msg);
        } catch (Exception e) {
            return;
        }

        RunInfo runInfo = RunInfo.of(msgJson);
        // fireChannelRead goes to the handlers after this one. RunInfoHandler is appended only if
        // the pipeline has none, because ProtocolSelectorHandler already inserts this handler
        // before an existing one.
        if (channelHandlerContext.pipeline().get(RunInfoHandler.class) == null) {
            channelHandlerContext.pipeline().addLast(new RunInfoHandler());
        }
        channelHandlerContext.fireChannelRead(runInfo);
    }


    /*额外信息
*  getTaskNo,//任务号
 *  getProjStatus,//任务状态
 *  getChargeInfo,//充电状态
 *  getRobotWorkAddress//作业地址
 *  没有可以默认0"
 *
 * */
    public static JSONObject exMsg(String host) {
        // Looks up the robot by IP, then fills robotPath and chargeState according to AuboConfig's
        // dispatch type. It then takes the running task number from TaskPublisher by robot type
        // and reads that task's status. Any value not found stays "0".
        JSONObject ex = new JSONObject();

        SysRobot robot = new SysRobot();
        robot.setRobotIp(host);
        robot = BeanProvider.getBean(SysRobotMapper.class).entityOf(robot);
        String rName = robot.getRobotName();/*机器人名称*/
        RobotType rType = RobotType.of(robot.getRobotType());/*机器人类型*/
        // The active charging stations are queried again on every call.
        List<SysCharge> sysChargeList = nettyClientHandler.sysChargeMapper.selectAllByChargeEnable();//获取激活的充电桩列表
        String dockingStation = robot.getDockingStation();

        String projStatus = "0";/*项目状态*/
        String robotPath = "0";
        String chargeState = "0";
        //获取项目分发类型
        if (AuboConfig.getDoTaskType().equals("seer_separate")) {
            JSONObject listObj = new JSONObject();
            JSONArray js = new JSONArray();
            for (SysCharge charge : sysChargeList) {
                if (charge.getChargeProject().contains("CP")) {
                    //遍历所有花样牌充电桩，将其加入js
                    JSONObject chargeObj = new JSONObject();
                    chargeObj.put("name", charge.getChargeProject());
                    chargeObj.put("state", charge.getChargeState());
                    js.add(chargeObj);
                    listObj.put("chargeList", js);
                }
            }
            chargeState = listObj.toJSONString();


            // The stored path's toString text is used. Bracketed text gets its brackets stripped
            // later in channelRead0.
            if (RouteUtils.currentPathMap.get(rName) == null) {
                robotPath = "0";
            } else {
                robotPath = RouteUtils.currentPathMap.get(rName).toString();
            }
        } else if (AuboConfig.getDoTaskType().equals("seer_combine")) {
            // Path and charge data are filled only when the robot has a running task under its IP,
            // or its robot number is in the SLAM running map.
            boolean flag = nettyClientHandler.nettyClientActiveHandler.getSysTaskRunningMap().containsKey(host);//通过底层通信获取运行中的任务(按车辆IP)
            flag |= TaskPublisher.SLAM_RUNNING_RNO_TNO.containsKey(robot.getRobotNo());
            if (flag) {
                JSONObject listObj = new JSONObject();
                JSONArray js = new JSONArray();
                for (SysCharge charge : sysChargeList) {
                    if (charge.getChargeProject().contains("CP")) {
                        //遍历所有花样牌充电桩，将其加入js
                        JSONObject chargeObj = new JSONObject();
                        chargeObj.put("name", charge.getChargeProject());
                        chargeObj.put("station", charge.getChargeState());
                        js.add(chargeObj);
                        listObj.put("chargeList", js);
                    }
                }
                chargeState = listObj.toJSONString();

                // 只在SLAM运行表中的机器人在此表中没有任务, 没有发起对象位置的任务也无终点
                SysTask runningTask = nettyClientHandler.nettyClientActiveHandler.getSysTaskRunningMap().get(host);
                // With plan type "2", the path is the route from the robot's docking station to
                // where the task was published, joined with commas. For example, a route of A, B,
                // C gives "A,B,C".
                if (nettyClientHandler.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(Long.valueOf(1)).getPlanType().equals("2") && runningTask != null && runningTask.getPublisherLocation() != null) {
                    //获取最新规划路径
                    // 开始点
                    String startPos = dockingStation;

                    //结束点
                    String endPos = runningTask.getPublisherLocation().toString();
                    //生成最短路径

                    /*花样牌的起点和终点*/
                    try {
                        robotPath = String.join(",", RouteUtils.getRouteList(startPos, endPos));
                    } catch (IOException e) {
                        // A route lookup failure is rethrown unchecked and propagates out of
                        // channelRead0.
                        throw new RuntimeException(e);
                    }
                } else if (nettyClientHandler.sysRoutePlanMapper.selectSysRoutePlanByRouteNo(Long.valueOf(1)).getPlanType().equals("3")){
                    if(robotPathMap.containsKey(rName)){
                        robotPath = robotPathMap.get(rName);
                    }
                }
            }
        }

        // A SEER robot takes its number from the SEER map, and EMULATE and SLAM robots from the
        // SLAM map. Any other type keeps -1. A robot missing from its map yields null.
        Long taskNo = -1L;
        switch (rType) {
            case SEER:
                taskNo = TaskPublisher.SEER_RUNNING_RNO_TNO.get(robot.getRobotNo());
                break;
            case EMULATE:
            case SLAM:
                taskNo = TaskPublisher.SLAM_RUNNING_RNO_TNO.get(robot.getRobotNo());
                break;
        }
        // The task status is looked up only for a real number. For null or -1, projStatus stays
        // "0".
        if (!(taskNo == null || taskNo.equals(-1L)))
            projStatus = String.valueOf(BeanProvider.getBean(SysTaskMapper.class).entityOfNo(taskNo).getTaskStatus());

        ex.put("robotPath", robotPath);
        // null becomes an empty string, which channelRead0 turns into "0". -1 is written as "-1".
        ex.put("taskNo", taskNo == null ? "" : taskNo.toString());
        ex.put("projStatus", projStatus);
        ex.put("chargeState", chargeState);
        return ex;
    }

    // 推送中缺少的字段为空串, 在手拼的JSON中写作 null
    private static String jsonValue(String value) {
        return "".equals(value) ? "null" : value;
    }

    /**
     * Builds an unsaved log row stamped with the current time, with task id and work status fixed
     * at "0". The caller inserts it.
     */
    public SysRobotLog setSysRobotLog(String robotName, String locX, String locY, String angle, String station, String battery, String voltage, String current, String taskStatus) {
        SysRobotLog sysRobotLog = new SysRobotLog();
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
     * Overwrites any earlier message for the robot.
     */
    public static void updateRobotMsg(String robotName, String msg) {
        NettyClient.getRobotMap().put(robotName, msg);
    }

    /**
     * Returns null for a robot that has no stored message.
     */
    public static String getRobotMsg(String robotName) {
        return NettyClient.getRobotMap().get(robotName);
    }

    /**
     * Inserts the row only if none exists yet for the same robot name and datetime. This lets a
     * repeated log for the same moment be dropped.
     */
    public static void updateRobotLog(SysRobotLog sysRobotLog) {
        int count = nettyClientHandler.sysRobotLogMapper.selectSysRobotLogExists(sysRobotLog.getRobotName(),sysRobotLog.getDatetime());
        if(count<1){
            nettyClientHandler.sysRobotLogMapper.insertSysRobotLog(sysRobotLog);
        }
    }

}
