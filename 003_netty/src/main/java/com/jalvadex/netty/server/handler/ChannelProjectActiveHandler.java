/*
 * Emulates a robot-program endpoint that answers text commands. For each message it rebuilds a map
 * from robot name to running task using TaskPublisher.SLAM_RUNNING_RNO_TNO. It answers a matching
 * load command with "Loading installation", simulates a run for "play" and reports not running for
 * a status query. The remote port selects the emulated robot name through
 * NettyClient.getEmulateMap().
 */
package com.jalvadex.netty.server.handler;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysChargeMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ChannelHandler.Sharable
public class ChannelProjectActiveHandler extends SimpleChannelInboundHandler<Object> {

    private static final Logger log = LoggerFactory.getLogger(ChannelProjectActiveHandler.class);

    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private SysRobotMapper sysRobotMapper;
    /**
     * Replaced with a new map on every read. Since one Sharable instance serves all channels, the
     * field holds the snapshot of whichever read ran last.
     */
    private Map<String, SysTask> sysTaskRunningMap = new HashMap<String, SysTask>();


    @Autowired
    private SysChargeMapper sysChargeMapper;

    @Autowired
    public static ChannelProjectActiveHandler channelProjectActiveHandler;

    @Autowired
    private SlamNettyClientActiveHandler slamNettyClientActiveHandler;


    @PostConstruct
    public void init() {
        // Stores the Spring-built instance, with its injected mappers, in the static field once
        // injection is complete.
        channelProjectActiveHandler = this;
        channelProjectActiveHandler.sysTaskMapper = this.sysTaskMapper;

    }


    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) throws Exception {

        // The cast needs a String, so a decoder ahead in the pipeline must have produced one.
        String msg = (String) o;
        InetSocketAddress ipSocket = (InetSocketAddress) channelHandlerContext.channel().remoteAddress();
        int port = ipSocket.getPort();
        String host = ipSocket.getHostString();


        // A port missing from the emulate map gives null, and the load branch is then skipped
        // unless a robot name is null.
        String emulateName = NettyClient.getEmulateMap().get(port);
        log.info(new Date() +"接收到 {}:{}  的数据{}", host, port, msg);

        Map<Long, Long> runRTNo = TaskPublisher.SLAM_RUNNING_RNO_TNO;
        sysTaskRunningMap = new HashMap<String, SysTask>();

        // Each running robot-number/task-number pair becomes a robot-name/task entry. Two robots
        // with the same name keep only the task put last.
        runRTNo.forEach(
                (k, v) -> sysTaskRunningMap.put(
                        BeanProvider.getBean(SysRobotMapper.class).entityOfNo(k).getRobotName(),
                        BeanProvider.getBean(SysTaskMapper.class).entityOfNo(v)));
        
        boolean containsRobot = sysTaskRunningMap.containsKey(emulateName);


        // 如果获取到 加载命令 就返回数据
        if (containsRobot) {
            SysTask sysTask = sysTaskRunningMap.get(emulateName);
            String taskMsg = sysTask.getTaskMsg();
            JSONObject task = JSONObject.parseObject(taskMsg);
            JSONObject jsonStart = task.getJSONObject("start");
            String startProject = jsonStart.getString("project");

            JSONObject jsonDestination = task.getJSONObject("destination");
            String destProject = jsonDestination.getString("project");

            //获取目标站点工程名
            String startMsg = "load </root/arcs_ws/program/" + startProject + ".pro>";
            // For example, destination project "B" gives "load </root/arcs_ws/program/B.pro>". The
            // message must equal this exactly, so any trailing newline or space in msg suppresses
            // the reply.
            String destMsg = "load </root/arcs_ws/program/" + destProject + ".pro>";
             // 推送信息
            if (msg.equals(startMsg)) {
                // Loads of the start project and of the destination project both receive the same
                // reply.
                channelHandlerContext.channel().writeAndFlush("Loading installation");
            }else if (msg.equals(destMsg)){
                channelHandlerContext.channel().writeAndFlush("Loading installation");
            }
        }


        // 如果 客户端发来play 指令 就开始循环发布消息
        if (msg.contains("play")){
            // Any message containing "play" triggers this. It sends true three times 2 s apart,
            // then false after 2 s more, about 8 s in all. The writes are scheduled on the
            // channel's event loop, which keeps serving its other channels meanwhile; this channel
            // reads nothing more until false is sent.
            channelHandlerContext.channel().config().setAutoRead(false);
            for (int i = 0; i < 3; i++) {

                // i = 0, 1 and 2 give delays of 0, 2000 and 4000 ms. The false message at 8000 ms
                // therefore comes 4 s after the last true.
                channelHandlerContext.channel().eventLoop().schedule(() -> channelHandlerContext.channel().writeAndFlush("\"Program running: true\""), 2000L * i, TimeUnit.MILLISECONDS);
            }

            channelHandlerContext.channel().eventLoop().schedule(() -> {
                channelHandlerContext.channel().writeAndFlush("\"Program running: false\"");
                // Reading on this channel resumes only when this task runs, 8000 ms after the play
                // command.
                channelHandlerContext.channel().config().setAutoRead(true);
            }, 8000L, TimeUnit.MILLISECONDS);

        }

        // 查询程序状态: 程序未在运行, 与程序结束时的回答相同
        if (msg.contains("running")) {
            // Checked independently of the play branch. A message containing both "play" and
            // "running" gets this immediate false as well as the scheduled replies.
            channelHandlerContext.channel().writeAndFlush("\"Program running: false\"");
        }

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        log.debug("\n");
        log.debug("开始连接");
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        log.debug("\n");
        log.debug("成功建立连接,channelId：{}", ctx.channel().id());
        super.channelActive(ctx);
    }

}
