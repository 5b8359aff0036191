/*
 * Drives task dispatch. start schedules a one-second tick; while the global switch is on, each
 * tick gives every TaskPublisher bean a fresh graph context and calls its run. Subclasses supply
 * candidate robots and tasks, and plan pairs them in two stages. First, each SPECIFY_TASK goes to
 * a robot whose line matches the task's order publisher. The rest go to the strategy named by the
 * current route plan, or are matched in creation-time order when no plan is enabled. Static state
 * shared by all publishers holds the bound robot numbers, the running robot-to-task maps and the
 * dispatch switch.
 */
package com.jalvadex.netty.client.common.task;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.config.inner.Publish;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.BuildString;
import com.jalvadex.common.utils.Tuple2;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.enumpool.TaskType;
import com.jalvadex.netty.client.common.project.ProStatusMonitor;
import com.jalvadex.netty.client.handler.SlamNettyClientActiveHandler;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysRoutePlanMapper;

import io.netty.channel.nio.NioEventLoopGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TaskPublisher {

    protected final Logger log= LogManager.getLogger("task_publish");
    protected final Logger taskStatusLog=LogManager.getLogger("task_status");

    //已绑定的机器人编号
    private static final List<Long> connectedRNos=new CopyOnWriteArrayList<>();

    //运行中的机器人编号与任务编号
    public static final ConcurrentHashMap<Long,Long> SLAM_RUNNING_RNO_TNO=new ConcurrentHashMap<>();
    /**
     * Same key and value as the SLAM map above; both maps are static and shared by all publishers.
     */
    public static final ConcurrentHashMap<Long,Long> SEER_RUNNING_RNO_TNO=new ConcurrentHashMap<>();

    //是否总派发开关
    public static AtomicBoolean dispatchEnable=new AtomicBoolean(true);
    /**
     * Replaced on every tick just before run; volatile so that a read on any thread sees the
     * context set by the latest tick.
     */
    protected volatile GraphContext graphCtx;

    public static void enable(boolean enable){
        // 仅当原value为!enable的时候才修改为enable
        dispatchEnable.compareAndSet(!enable,enable);
    }

    /**
     * Registers the robot with ProStatusMonitor first; the list does not check for duplicates, but
     * isBound only tests membership, so a repeat bind does not change its answer.
     */
    public static void bind(Long robotNo){
        ProStatusMonitor.bind(robotNo);
        connectedRNos.add(robotNo);
    }

    public static boolean isBound(Long robotNo){
        return connectedRNos.contains(robotNo);
    }

    public void taskStatusModifyLog(SysTask task){
        taskStatusLog.info("任务{}状态变更为{}",task.getTaskNo(),task.getTaskStatus());
    }

    /**
     * The schedule runs on one loop of the group, and with a fixed rate a slow tick delays the
     * next one instead of overlapping it.
     */
    public static void start(NioEventLoopGroup eventLoop){
        //每隔一秒即进行一次
        eventLoop.scheduleAtFixedRate(()->{
            try{
                // Publishers are looked up again on every tick.
                for (TaskPublisher p : BeanProvider.getBeans(TaskPublisher.class)) {
                    // The switch is read for each publisher, so turning it off mid-tick skips the
                    // publishers not yet run.
                    if(dispatchEnable.get()){
                        // Each publisher gets a fresh graph context right before its run, so
                        // plan() sees the current graph. A failing publisher is logged here and
                        // the later ones still run in this tick.
                        try{
                            p.graphCtx=GraphContext.now();
                            p.run();
                        }catch (Exception e){
                            LogManager.getLogger("task_publish").error("任务分配期间发生异常",e);
                        }
                    }
                }
            }catch (Exception e){
                // Catching here keeps any exception out of the scheduled task, which would
                // otherwise cancel all later ticks.
                LogManager.getLogger("task_publish").error("任务分配期间发生异常",e);
            }
        },0,1, TimeUnit.SECONDS);
    }

    //两个抽象方法
    protected abstract List<SysRobot> robots();
    /**
     * Order matters: postFilter keeps only the first maxSize entries of each list.
     */
    protected abstract List<SysTask> tasks();

    //从配置读取最大数量，并截取最多该数量的robot与tasks返回
    public Tuple2<List<SysRobot>,List<SysTask>> postFilter(){
        // Config is read on every call, so a changed maximum applies from the next tick.
        Publish pubConfig = AuboConfig.taskPublishConfig();
        List<SysRobot> robots=robots();
        List<SysTask> tasks=tasks();
        //最大任务数
        Integer maxSize=pubConfig.getMaxSize();
        // Robots and tasks are cut to the same maximum independently, keeping the first ones in
        // the order supplied; with maxSize 10 and 15 tasks, tasks 11 to 15 are left out this tick.
        // A null maxSize throws on unboxing, and a negative one makes limit throw.
        tasks = tasks.stream().limit(maxSize).collect(Collectors.toList());
        robots=robots.stream().limit(maxSize).collect(Collectors.toList());
        return Tuple2.of(robots,tasks);
    }

    protected Map<SysRobot,SysTask> plan(){
        //获取过滤过的机器人、任务
        Tuple2<List<SysRobot>,List<SysTask>> tuple2=postFilter();
        List<SysRobot> rs=tuple2.first;
        List<SysTask> ts=tuple2.second;
        Map<SysRobot, SysTask> result=new HashMap<>();
        //遍历所有任务 找到specify指定任务
        Map<String,List<SysRobot>> line=null;
        Set<SysTask> excludeTS=new HashSet<>();
        //根据线路分配任务
        for(SysTask t:ts){
            if(TaskType.SPECIFY_TASK.getValue().equals(t.getTaskType())){
                if(line==null){
                    line=rs.stream().filter(r->r.getRobotLine()!=null).collect(Collectors.groupingBy(SysRobot::getRobotLine,Collectors.toList()));
                }
                List<SysRobot> rList;
                // The task's order publisher serves as the line key.
                if(CollectionUtils.isNotEmpty(rList=line.get(t.getOrderPublisher()))){
                    // Taking the first robot off the list means each robot gets at most one
                    // specified task; a second specified task on a one-robot line stays unmatched
                    // and goes on to general planning.
                    SysRobot r=rList.remove(0);
                    result.put(r,t);
                    excludeTS.add(t);
                }
            }
        }

        //exclude为规定适用某task的车，将这些车与task去除
        rs=rs.stream().filter(r->!result.containsKey(r)).collect(Collectors.toList());
        // Matched robots and tasks leave the pools, so the strategies below only receive unmatched
        // ones.
        ts=ts.stream().filter(t->!excludeTS.contains(t)).collect(Collectors.toList());
        //根据配置的分配策略进行机器人与任务的分配
        Map<SysRobot, SysTask> planResult;
        //若有可用机器人和任务
        if(!rs.isEmpty()&&!ts.isEmpty()){
            //获取路线计划
            SysRoutePlan routePlan = BeanProvider.getBean(SysRoutePlanMapper.class).now();
            // With no route plan, or a plan whose planEnable is not 1, tasks are matched by
            // creation time instead.
            if(routePlan!=null){
                //若路线计划正常可用
                if(routePlan.getPlanEnable()==1L){
                    String routeType=routePlan.getPlanType();
                    //A*算法
                    if("1".equals(routeType)){
                        // Plan types 1, 2 and 3 choose the strategy; the A* and D* routes use the
                        // graph context set for this tick.
                        planResult=graphCtx.aStar.route(rs, ts, routePlan);
                    }
                    //JSprit算法
                    else if("2".equals(routeType)){
                        planResult= SlamNettyClientActiveHandler.runJspritOrderSeparate(rs, ts);
                    }
                    //D*算法
                    else if("3".equals(routeType)){
                        planResult=graphCtx.dStar.route(rs, ts, routePlan);
                    }
                    //若无可用算法 抛异常
                    else {
                        // An unknown type throws instead of falling back, so this call to plan
                        // returns no pairs at all.
                        throw new IllegalStateException("无法识别的任务分配策略类型"+routeType);
                    }
                }
                else {
                    planResult=randomRoute(rs,ts);
                }
            }
            else {
                planResult=randomRoute(rs,ts);
            }
        }
        else {
            // With no free robots or no free tasks, only the specified pairs are returned.
            planResult=Maps.empty();
        }

        System.out.println("最优任务分配plan大小:"+planResult.size());
        result.putAll(planResult);

        // Logs each entry as r<robotNo>:t<taskNo> followed by a comma, e.g. [r1:t100,r2:t101,].
        log.info("任务规划完成，结果为{}", BuildString.of(s -> {
            s.append("[");
            for (Map.Entry<SysRobot, SysTask> e : result.entrySet()) {
                s.append(String.format("r%s:t%s,", e.getKey().getRobotNo(), e.getValue().getTaskNo()));
            }
            s.append("]");
        }));
       return result;
    }

    private Map<SysRobot, SysTask> randomRoute(List<SysRobot> rs, List<SysTask> ts) {
        // Tasks are sorted by creation time and task number and cut to the robot count before both
        // lists go to Maps.ofKVLists; with 3 robots and 5 tasks, only the 3 oldest tasks are
        // passed.
        ts=TaskHelper.topOfCreateTime(ts,rs.size());
        return Maps.ofKVLists(rs,ts);
    }

    //抽象方法
    protected abstract void run();
}
