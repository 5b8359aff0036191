/*
 * Claims each robot-task pair from plan() for robots of type 1 that the database lists as idle,
 * enabled and in working status, then starts the task the way the configured task type says. Each
 * pair gets its own transaction, run in order. The robot is marked busy, the task is marked
 * started, and the pair is recorded in SEER_RUNNING_RNO_TNO. Then either navigation to the start
 * station is requested or the task's project text is sent over the robot's channel. A failure
 * rolls that pair back, removes what it recorded and rethrows, which ends the run.
 */
package com.jalvadex.netty.client.common.task.impl;

import com.alibaba.fastjson2.JSONObject;
import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.dispatch.RoutePlanHelper;
import com.jalvadex.netty.client.common.enumpool.NumEnum;
import com.jalvadex.netty.client.common.task.TaskHelper;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.netty.client.handler.NettyClientActiveHandler;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.Channel;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

@Component
public class SeerTaskPublisher extends TaskPublisher {

    private final SysTaskMapper sysTaskMapper;
    private final SysRobotMapper sysRobotMapper;

    public SeerTaskPublisher(SysTaskMapper sysTaskMapper, SysRobotMapper sysRobotMapper) {
        this.sysTaskMapper = sysTaskMapper;
        this.sysRobotMapper = sysRobotMapper;
    }

    /**
     * Only robot type 1 is queried, and the other three fields take the enum's true values. A
     * robot marked busy by an earlier run therefore drops out of later queries.
     */
    @Override
    protected List<SysRobot> robots() {
        SysRobot query = new SysRobot();
        query.setRobotType(1L);
        query.setRobotIdle((int) NumEnum.RT_IDLE_TRUE.getNum());
        query.setRobotEnable((int) NumEnum.RT_ENABLE_TRUE.getNum());
        query.setRobotStatus((int) NumEnum.RT_STATUS_TRUE.getNum());
        return sysRobotMapper.entities(query);
    }

    @Override
    protected List<SysTask> tasks() {
        return sysTaskMapper.sortedInitialTasks();
    }

    @Override
    protected void run() {
        final Map<SysRobot, SysTask> plan = plan();
        SysRobotMapper sysRobotMapper = BeanProvider.getBean(SysRobotMapper.class);
        SysTaskMapper sysTaskMapper = BeanProvider.getBean(SysTaskMapper.class);
        for (Map.Entry<SysRobot, SysTask> entry : plan.entrySet()) {
            SysRobot r = entry.getKey();
            RobotContext rCtx = RobotContext.of(r);
            rCtx.inGraph(graphCtx);
            SysTask t = entry.getValue();
            // Pairs committed earlier in the loop stay committed when a later one rolls back. The
            // exception rethrown from execute leaves run(), so the pairs after it are not
            // attempted.
            BeanProvider.getBean(TransactionTemplate.class).execute(status -> {
                boolean claimed = false;
                try {
                    // A false result means the robot row was not switched to busy, which the log
                    // puts down to another thread. The throw reaches the catch while claimed is
                    // still false.
                    if (!sysRobotMapper.markBusy(r.getRobotNo())) {
                        log.warn("机器人{}开始执行任务{}失败: 分配任务过程中机器人已被其他线程标记为非空闲", r.getRobotName(), t
                                .getTaskNo());
                        throw new ConcurrentModificationException();
                    }
                    // The robot was already marked busy in this transaction, so this failure
                    // relies on the rollback to make it idle again.
                    if (!sysTaskMapper.markStart(t.getTaskNo(), r.getRobotName())) {
                        log.warn("机器人{}开始执行任务{}失败: 分配任务过程中任务已被其他线程标记为非初始状态", r.getRobotName(), t.getTaskNo());
                        throw new ConcurrentModificationException();
                    }
                    taskStatusModifyLog(t);
                    SEER_RUNNING_RNO_TNO.put(r.getRobotNo(), t.getTaskNo());
                    claimed = true;
                    Channel seerChannel = ChannelManager.projectChannelOf(r);
                    String taskMsg = t.getTaskMsg();
                    // The message is parsed for both branches, though only seer_combine reads it.
                    // A message fastjson2 cannot parse throws here, after the claims, so the catch
                    // undoes them.
                    JSONObject task = JSONObject.parseObject(taskMsg);
                    // With any task type other than seer_separate or seer_combine, nothing is
                    // sent, yet both status updates still commit.
                    if (AuboConfig.getDoTaskType().equals("seer_separate")) {
                        String startStation = TaskHelper.requireStartStation(t);
                        SysRoutePlan routePlan = BeanProvider.getBean(SysRoutePlanMapper.class).now();
                        // When the current route plan gives no start points, navigation gets an
                        // empty array rather than null.
                        Optional<String[]> start = RoutePlanHelper.startMust(routePlan);
                        if (start.isPresent()) {
                            rCtx.nav.toStation(startStation, start.get());
                        } else {
                            rCtx.nav.toStation(startStation, new String[0]);
                        }
                    } else if (AuboConfig.getDoTaskType().equals("seer_combine")) {
                        // The task message's "project" field names the project whose loaded text
                        // is written as-is to the project channel. The 1206 module finds the task
                        // under the robot's IP.
                        BeanProvider.getBean(NettyClientActiveHandler.class).getSysTaskRunningMap().put(r.getRobotIp(), t);
                        String projectName = task.getString("project");
                        String msg = ProjectUtils.loadProject(projectName);
                        seerChannel.writeAndFlush(msg);
                    }
                } catch (Exception e) {
                    // Rollback undoes both status updates, and the running-map entries this run
                    // wrote for the pair go with them; a failed claim leaves another run's entries.
                    // Wrapping keeps the original exception as the cause.
                    if (claimed) {
                        SEER_RUNNING_RNO_TNO.remove(r.getRobotNo(), t.getTaskNo());
                        BeanProvider.getBean(NettyClientActiveHandler.class).getSysTaskRunningMap().remove(r.getRobotIp(), t);
                    }
                    status.setRollbackOnly();
                    throw new IllegalStateException(e);
                }
                return null;
            });
        }
    }
}
