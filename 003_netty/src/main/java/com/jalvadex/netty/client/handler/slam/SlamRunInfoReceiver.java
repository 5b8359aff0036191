/*
 * Turns each run-info result, an array of [channel number, data], into the robot's current RunMsg.
 * The topic for that channel fills fields of one message kept across reads. Task details from
 * NettyClientHandler.exMsg, a station and post-processing are added next. The message is then
 * stored by robot name, logged, appended to a daily text file when it changed, and sent on as a
 * RunInfo. The handler is not marked sharable, so each pipeline has its own instance, and lastMsg
 * and robotTmpMsg hold one channel's state.
 */
package com.jalvadex.netty.client.handler.slam;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.entity.RunMsg;
import com.jalvadex.netty.client.handler.NettyClientHandler;
import com.jalvadex.netty.server.slam.common.RTDERecipeTopic;
import com.jalvadex.system.domain.SysRobot;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlamRunInfoReceiver extends SimpleChannelInboundHandler<JsonNode> {


  private static final Logger log = LoggerFactory.getLogger ( "slamRunInfo" );

  /**
   * Topics fill different fields, so values from earlier reads stay until a later read of the same
   * topic replaces them.
   */
  private final RunMsg lastMsg = RunMsg.defMsg ();

  /**
   * The last line written to the file; it starts empty, so the first line is always written.
   */
  private String robotTmpMsg = "";

  @Override
  protected void channelRead0(ChannelHandlerContext ctx, JsonNode result) throws Exception {

    // Non-array results are dropped without being passed on.
    if (!result.isArray ()) {
      return;
    }

    int resultChannelNo = result.get ( 0 ).asInt ();
    JsonNode data = result.get ( 1 );
    RTDERecipeTopic topic = RTDERecipeTopic.ofChanel ( resultChannelNo );

    // The topic's filler copies data into lastMsg; which fields it sets depends on the topic.
    topic.getFiller ().accept ( lastMsg, data );


    SysRobot robot = ChannelManager.robotOf ( ctx.channel () );
    if (robot == null) {
      throw new IllegalStateException ( "无法从channel中获取到机器人信息" );

    }

    List<String> cPath = RouteUtils.currentPathMap.get ( robot.getRobotName () );
    lastMsg.setRobotPath ( cPath == null ? "" : cPath.toString () );

    lastMsg.setRobotName ( robot.getRobotName () );//添加机器人名字

    // ex is found by robot IP; taskNo, robotPath, chargeState and projStatus are read with
    // toString, and its robotPath replaces the path set just above.
    JSONObject ex = NettyClientHandler.exMsg ( robot.getRobotIp () );
    lastMsg.setTaskNo ( ex.get ( "taskNo" ).toString () );//添加任务号
    lastMsg.setRobotPath ( ex.get ( "robotPath" ).toString () );//添加路径点
    lastMsg.setChargeState ( JacksonHelper.toJson ( ex.get ( "chargeState" ).toString ()  ).orElse ( JacksonHelper.empty () ) );
    lastMsg.setProjStatus ( ex.get ( "projStatus" ).toString () );


    // 添加站点
    String lastStation = "";
    // With no current path, the docking station is used. With a path and both coordinates,
    // RouteUtils.lastStation picks a station by position, or empty when it finds none. Without
    // coordinates, the station is empty.
    List<String> navPath = RouteUtils.currentPathMap.get ( robot.getRobotName () );
    // 无路径时返回机器人默认停驻点，否则返回机器人最近的一站
    if (navPath == null) {
      lastStation = robot.getDockingStation ();//返回机器人默认停驻点
    } else {
      if (lastMsg.getX () != null && null != lastMsg.getY ()) {
        lastStation =
          RouteUtils.lastStation (
            navPath,
            new BigDecimal ( lastMsg.getX () ),
            new BigDecimal ( lastMsg.getY () ) ).orElseGet ( String::new );

      }
    }
    lastMsg.setStation ( lastStation );

    postProcess ( lastMsg, data );

    // The stored copy is refreshed before the log and file write.
    NettyClientHandler.updateRobotMsg ( robot.getRobotName (), lastMsg.toJsonString () );

    log.info ( "{} msg : {}", robot.getRobotName (), lastMsg.toJsonString () );
    Date date = new Date ();
    WriteSysRobotMsg ( date, lastMsg.getRobotName (), lastMsg.getX (), lastMsg.getY (), lastMsg.getAngle (), lastMsg.getStation (),
      lastMsg.getBattery (), lastMsg.getVoltage (), lastMsg.getCurrent (), lastMsg.getTaskStatus (),
      lastMsg.getTotalDist (), lastMsg.getCurrentDist () );

    // When lastMsg cannot be turned into a JSON tree, nothing is passed on.
    JacksonHelper.toJson ( lastMsg )
      .map ( RunInfo::of )
      .ifPresent ( ctx::fireChannelRead );

  }

  /**
   * Strips one pair of enclosing brackets from the path, e.g. "[A, B]" becomes "A, B". It then
   * blanks the path unless taskStatus is "0", "2" or "3".
   */
  public static void postProcess(RunMsg runMsg, JsonNode data) {
    String path = runMsg.getRobotPath ();
    if ((StringUtils.length ( path ) >= 2) &&
      (path.charAt ( 0 ) == '[') &&
      (path.charAt ( path.length () - 1 ) == ']')) {
      runMsg.setRobotPath ( path.substring ( 1, path.length () - 1 ) );
    }

    if (!("2".equals ( runMsg.getTaskStatus () ) ||
      "3".equals ( runMsg.getTaskStatus () ) ||
      "0".equals ( runMsg.getTaskStatus () ))) {
      runMsg.setRobotPath ( "" );
    }


  }


  /**
   * @description:记录机器人运行信息到日志文件，内容与上一条相同时不重复写入
   */

  public void WriteSysRobotMsg(Date date, String robotName, String locX, String locY, String angle, String station, String battery, String voltage, String current, String taskStatus, String totalDist, String currentDist) {

    FileWriter fw = null;
    // Files go to a fixed directory, which is created when missing, one file per day named
    // robot-info plus yyyy-MM-dd plus .txt.
    String filePath = "D:\\aubo\\logs";
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    String fileName = "robot-info" + df.format ( new Date () ) + ".txt";

    File newFile = new File ( filePath );
    if (!newFile.exists ()) {
      newFile.mkdirs ();
    }

    File f = new File ( filePath, fileName );


    try {
      f.createNewFile ();

      // Opened in append mode, and closed in finally on each call.
      fw = new FileWriter ( f, true );

      String robotMsg =
        dfTime.format ( new Date () ) + robotName + "," + locX + "," + locY + ","
          + angle + "," + station + "," + battery + "," + voltage + "," + current + ","
          + taskStatus + "," + totalDist + "," + currentDist + "\r\n";


      // Each line starts with the time to the second, so only identical lines within the same
      // second are skipped.
      if (!this.robotTmpMsg.equals ( robotMsg )) {
        fw.write ( robotMsg );

        this.robotTmpMsg = robotMsg;
      }
    } catch (IOException e) {

      // An I/O failure becomes a RuntimeException that leaves channelRead0.
      throw new RuntimeException ( "文件创建失败" );
    } finally {
      try {
        if (fw != null) {
          fw.close ();
        }
      } catch (IOException e1) {
        throw new RuntimeException ( "文件流关闭失败" );
      }

    }
  }


}
