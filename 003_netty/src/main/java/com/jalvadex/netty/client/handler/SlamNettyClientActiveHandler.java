/*
 * Runs crossing control for each robot connected on the navigation port. Once a channel opens, a
 * one-second timer reads the robot's latest pushed station and angle and turns the angle into a
 * direction. It then claims or releases crossing rows in the database and passes any nonzero
 * decision to navigation control. When a channel closes, the robot row is marked unavailable and a
 * reconnect is requested. Mappers are reached through the static instance, which init fills. A
 * static helper pairs robots with tasks by matching docking, start and destination stations
 * against a route-solver result.
 */
package com.jalvadex.netty.client.handler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.JspritSolution;
import com.jalvadex.netty.client.common.NavigationUtils;
import com.jalvadex.netty.client.common.enumpool.Ports;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysCrossingMapper;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ChannelHandler.Sharable
public class SlamNettyClientActiveHandler extends ChannelInboundHandlerAdapter {


    private static final Logger log = LoggerFactory.getLogger ( "task_info" );
    public static SlamNettyClientActiveHandler instance;//解决自动注入静态值为null的问题

    @Autowired
    private SysRobotMapper sysRobotMapper;
    @Autowired
    private SysCrossingMapper sysCrossingMapper;
    @Autowired
    private SysTaskMapper sysTaskMapper;
    @Autowired
    private NavigationUtils navigationUtils;

    private SysRobot sysRobot=new SysRobot();

    private List<SysRobot> sysRobotList;

    private List<SysTask> sysTaskList;

    private List<SysCrossing> sysCrossingList;

    private List<SysCrossing> sysCrossingRelationList;



    /**
     * Stores this Spring-built bean in the static instance; methods here reach the mappers through
     * instance, so they work from any object of this class once Spring has run this.
     */
    @PostConstruct
    public void init() {
        instance = this;
        instance.sysRobotMapper = sysRobotMapper;
        instance.sysCrossingMapper = sysCrossingMapper;
        instance.sysTaskMapper = sysTaskMapper;

    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        try
        {
            // The remote port selects the behaviour, and the local port, looked up in
            // NettyClient.getEmulateMap(), gives the robot this channel serves.
            InetSocketAddress ipSocket = (InetSocketAddress)ctx.channel().remoteAddress();
            InetSocketAddress ipLocalSocket = (InetSocketAddress)ctx.channel().localAddress();
            int localPort = ipLocalSocket.getPort();
            int port = ipSocket.getPort();
            ipSocket.getHostString();

            String robotName = NettyClient.getEmulateMap().get(localPort);
            // Only channels whose remote port is Ports.SLAM_NAV_PORT get the crossing timer;
            // others just pass the event on.
            if(port == Ports.SLAM_NAV_PORT) {
                // Runs every second on the channel's own event loop, starting at once. Each run
                // catches its own exceptions, because a run that throws would stop all later runs
                // of a fixed-rate task. It is cancelled when this channel closes, as a reconnect
                // brings a new channel with its own task.
                ScheduledFuture<?> future = ctx.channel().eventLoop().scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        //每一秒获取机器人信息
                        try
                        {
                            // A closed channel (robot deleted or reconnected) claims no crossing.
                            if(!ctx.channel().isActive()) return;
                            // Latest data pushed for this robot, found by name in
                            // NettyClient.getRobotMap(); see getRobotMsg.
                            JSONObject jsonData = getRobotMsg(robotName);
                            // Each channel's timer queries its own robot, so timers of other robots
                            // running on other event loops cannot swap it before navigation control.
                            SysRobot sysRobot = new SysRobot();
                            sysRobot.setRobotName(robotName);
                            // Navigation control receives this database row by name, not the
                            // pushed data.
                            sysRobot=instance.sysRobotMapper.getSysRobotEmulateInfo(sysRobot);//获取机器人信息
                            if(jsonData!=null)
                            {
                                String station=jsonData.getString("station");
                                String angle=jsonData.getString("angle");

                                // Both the station name and the angle are needed; a push lacking
                                // either is skipped for this second.
                                if(StringUtils.isNotBlank(station)&& StringUtils.isNotBlank(angle)){
                                    // Radians to a direction code from get_station_dir, e.g. "0.5"
                                    // gives 1.
                                    long dir=get_station_dir(angle);//按角度划分方向
                                    System.out.println(station+"站点"+",角度"+dir);
                                    // -1 means a row at this spot is already held and 1 means it
                                    // was granted to this robot; 0 (no crossing rule here, or an
                                    // empty station) leaves navigation alone.
                                    int ret=crossingControl(station, dir,robotName);
                                    if(ret!=0)
                                    {
                                        navigationUtils.navigationEmulateControl(sysRobot,ret);
                                    }
                                }
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                    }
                }, 0, 1, TimeUnit.SECONDS);
                // cancel(false) does not interrupt a run already in progress; it only stops later
                // ones.
                ctx.channel().closeFuture().addListener(f -> future.cancel(false));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Exceptions above are caught, so later handlers see the channel as active even when setup
        // failed.
        ctx.fireChannelActive();
    }
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        try{

            // The event goes down the pipeline first, so later handlers run their inactive logic
            // before the database update here.
            super.channelInactive(ctx);
            Channel channel = ctx.channel();
            SysRobot robot = ChannelManager.robotOf(channel);
            // Without a robot bound to the channel, nothing is updated or reconnected; the
            // exception only reaches the info log below.
            if (robot == null) throw new IllegalStateException("no robot info of channel "+channel.remoteAddress());
            robot.setRobotStatus(0);
            robot.setRobotEnable(0);
            robot.setRobotIdle(0);
            instance.sysRobotMapper.updateSysRobot(robot);
            log.info("{}更新机器人状态为非空闲",robot.getRobotName());

            // The callback sets status and enable back to 1 but leaves idle at 0, updating the
            // same robot object captured here.
            ChannelManager.reConnect(channel, ifSuccess-> {
                robot.setRobotStatus(1);
                robot.setRobotEnable(1);
                instance.sysRobotMapper.updateSysRobot(robot);
            });


        }catch (Exception e){
            log.info("channelInactive: {}",e.getMessage());
        }

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        log.error("服务端连接异常",cause);
    }

    /**
     * Reads all crossing rows plus the rows tied to this station and direction. Returns 0 when
     * station is empty or no row is tied to it. Returns -1 when a row at this spot names any robot
     * (anything but "0"). Returns 1 when every row at this spot is free. With 1, the robot's name
     * is written into each row whose mutex spot is this one. In every non-empty case, other rows
     * holding this robot's name are reset to "0".
     */
    public int crossingControl(String station,long stationDir,String robotName)
    {
        int ret=0;
        // An empty station returns 0 without touching the database.
        if(station.equals(""))
        {
            ret=0;
        }else{
            // Locals, as the timers of several robots run this at once on their own event loops.
            List<SysCrossing> sysCrossingList=instance.sysCrossingMapper.getSysCrossing();
            List<SysCrossing> sysCrossingRelationList=instance.sysCrossingMapper.getSysCrossingInfo(station,stationDir);
            if(sysCrossingRelationList.size()!=0)//机器人当前所在命名点和方向存在交管
            {

                //查看当前位置是否已被放行
                for(SysCrossing crossing:sysCrossingList)
                {
                    // crossingDir is compared with ==; the first occupied row at this spot ends
                    // the scan with -1, and free rows add 1 each, e.g. two free rows give 2,
                    // capped to 1 below.
                    if((crossing.getCrossingLocation().equals(station))&&crossing.getCrossingDir()==(stationDir))
                    {
                        if(!crossing.getRobotName().equals("0"))//当前站点的机器人名字不为0说明当前站点已被占用
                        {
                            ret=-1;
                            break;

                        }else{
                            ret+=1;
                        }
                    }
                }
                //如果当前站点被放行；
                if(ret>=1)
                {
                    ret=1;
                }
                //与当前站点相互排斥的站点名字
                for(SysCrossing crossing:sysCrossingList)
                {
                    // Mutex rows are claimed only when ret is 1; with -1 or 0 they are left as
                    // they are, while the else branch releases this robot's other rows in all
                    // cases.
                    if((crossing.getCrossingMutexLocation().equals(station))&&crossing.getCrossingMutexDir().equals(stationDir))
                    {
                        if(ret==1)
                        {
                            crossing.setRobotName(robotName);
                            instance.sysCrossingMapper.updateSysCrossing(crossing);//更新
                        }

                    }else{//与当前站点不互斥的站点名字为当前机器人名字则清空
                        if(crossing.getRobotName().equals(robotName))
                        {
                            crossing.setRobotName("0");
                            instance.sysCrossingMapper.updateSysCrossing(crossing);//更新
                        }
                    }
                }
            }else{//当机器人到达命名点且命名点无交管，则对与机器人相关的站点清空
                // At a station with no crossing rule, every row still naming this robot is
                // released.
                ret=0;
                for(SysCrossing crossing:sysCrossingList)
                {
                    crossing.getRobotName();
                    if(crossing.getRobotName().equals(robotName))
                    {
                        crossing.setRobotName("0");
                        instance.sysCrossingMapper.updateSysCrossing(crossing);//更新
                    }
                }
            }
        }
        return ret;
    }
    //根据角度(-pi~pi)获取机器人方向；
    public long get_station_dir(String stationDir)
    {
        // Sectors of π/2 radians: [-π/4, π/4) gives 1, [π/4, 3π/4) gives 2, [3π/4, π) or [-π,
        // -3π/4) gives 3, and [-3π/4, -π/4) gives 4. For example, "2.0" gives 2, "-2.0" gives 4
        // and "3.0" gives 3. An angle outside all of these keeps 0.
        long ret=0;
        float angle=Float.valueOf(stationDir);
        if(-Math.PI/4<=angle&&angle< Math.PI/4)//(-45°-45°)
        {
            ret=1l;
        }else  if(Math.PI/4<=angle&&angle< 3*Math.PI/4)//[45°-135°）
        {
            ret=2l;
        }else if((-Math.PI<=angle&&angle<-3*Math.PI/4)||(3*Math.PI/4<=angle&&angle< Math.PI))//[180_半边 135° ~180°）)
        {
            ret=3l;
        }else if((-3*Math.PI/4<=angle&&angle< -Math.PI/4))//[225~315°]（-135° ~-45°）
        {
            ret=4l;
        }
        return ret;
    }

    //获取机器人位置方向
    public JSONObject getRobotMsg(String robotName){

        // Text that is exactly empty returns the empty object made below; other text is parsed
        // with fastjson2.
        JSONObject data = new JSONObject(NettyClient.getRobotMap());
        JSONObject jsonData =new JSONObject();

        String robotPushData=data.getString(robotName);
        if(robotPushData==null||!robotPushData.equals(""))
        {
            jsonData = JSON.parseObject(robotPushData);
        }
        return jsonData;
    }

    /**
     * @description：vrp问题，当机器人小于或等于任务时，看机器人
     * @params：@param sysRobot
     * @params：@param sysTask
     * @params：@return
     */
    public static Map<SysRobot,SysTask> runJspritOrderSeparate(List<SysRobot> sysRobot,List<SysTask> sysTask){

        // Only the first min(robots, tasks) tasks go to the solver, e.g. 3 robots and 5 tasks send
        // tasks 0–2 with all 3 docking stations as vehicles. Each taskMsg must be JSON holding
        // start.station and destination.station.
        Map<SysRobot,SysTask> sysTaskMap = Maps.empty();
        int taskSize=0;
        if(sysRobot.size()<=sysTask.size())
        {
            taskSize=sysRobot.size();
        }else{
            taskSize=sysTask.size();
        }

        String vehicleList[] =new String[sysRobot.size()];//记录机器人当前位置
        String serviceStartList[] = new String[taskSize];//记录每个任务起始点
        String serviceDestList[] = new String[taskSize];//记录每个任务的终点
        for(int i = 0; i < taskSize; i++){
            SysTask systask=sysTask.get(i);//读取当前任务
            String taskMsg=systask.getTaskMsg();
            JSONObject task=JSONObject.parseObject(taskMsg);
            JSONObject jsonStart=task.getJSONObject("start");//获取起始点json
            String startStation=jsonStart.getString("station");//获取起始点命名
            JSONObject jsonDestination=task.getJSONObject("destination");//获取终点json
            String destStation=jsonDestination.getString("station");//获取终点命名
            serviceStartList[i]=startStation;//记录任务起始点命名
            serviceDestList[i]=destStation;//记录任务目的点命名
        }
        for(int i = 0; i < sysRobot.size(); i++){
            SysRobot robot=sysRobot.get(i);
            vehicleList[i]=robot.getDockingStation();

        }
        //每个机器人占3项：停驻点、起点、终点
        String[] bestSolution = JspritSolution.getVRPSolutionShipment(serviceStartList,serviceDestList,vehicleList);

        // Robots are matched back by docking station. A robot with no matching triple or free task
        // is left out of the map.
        for(int i = 0; i < sysRobot.size(); i++){

            SysRobot robot=sysRobot.get(i);//当前机器人信息
            // The result holds three entries per route (docking, start, destination); a robot
            // takes the route whose vehicle is its docking station, whatever their order and count.
            for(int r = 0; r < bestSolution.length; r += 3)
            if(robot.getDockingStation().equals(bestSolution[r])){//机器人停驻点相同

                for(int j = 0; j < taskSize; j++){
                    SysTask systask=sysTask.get(j);//当前任务信息
                    String taskMsg=systask.getTaskMsg();

                    JSONObject task=JSONObject.parseObject(taskMsg);
                    JSONObject jsonStart=task.getJSONObject("start");//获取起始点json
                    String startStation=jsonStart.getString("station");//获取起始点命名
                    JSONObject jsonDestination=task.getJSONObject("destination");//获取终点json
                    String destStation=jsonDestination.getString("station");//获取终点命名

                    if(destStation.equals(bestSolution[2+r])&&startStation.equals(bestSolution[1+r])&&!sysTaskMap.containsValue(systask)){//任务起点、终点等于当前vrp分配的起点、终点
                        // The first matching task not yet given to another robot takes the slot.
                        sysTaskMap.put(robot,systask);
                        break;
                    }
                }
            }
        }
        return sysTaskMap;
    }
}
