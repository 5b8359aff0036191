/*
 * Follows a robot's run-info messages and moves its current task through numbered statuses as the
 * robot reaches stations. bind creates a monitor for one robot number and subscribes it, and
 * cancel unsubscribes it. Each message is parsed for "station" and "taskStatus". The running task
 * number is then looked up in TaskPublisher's SLAM map first and its SEER map second, and the task
 * is loaded through SysTaskMapper. Station and status checks then decide whether to advance the
 * status, send the start or destination project, send "running", or start navigation to the
 * destination.
 */
package com.jalvadex.netty.client.common.project;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.ChannelManager;
import com.jalvadex.netty.client.common.ProjectUtils;
import com.jalvadex.netty.client.common.channel.ChannelWrap;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.dispatch.RoutePlanHelper;
import com.jalvadex.netty.client.common.enumpool.NumEnum;
import com.jalvadex.netty.client.common.enumpool.RobotType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.common.runInfo.RunInfoSubscriber;
import com.jalvadex.netty.client.common.task.TaskHelper;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import io.netty.channel.Channel;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProStatusMonitor extends RunInfoSubscriber {

    private static final Logger log = LoggerFactory.getLogger("project_monitor");

    private ProStatusMonitor(RobotContext robot) {
        super(robot);
    }


    /**
     * 绑定RobotContext到ProStatusMonitor
     */
    public static ProStatusMonitor bind(long rNo) {
        RobotContext rCtx = RobotContext.of(rNo);
        ProStatusMonitor monitor = new ProStatusMonitor(rCtx);
        // The monitor is subscribed before it is returned, so a caller gets a monitor that is
        // already registered.
        monitor.asSubscriber();
        return monitor;
    }

    /**
     * 取消订阅
     */
    public void cancel() {
        cancelSubscribe();
    }

    @Override
    protected RunInfo whenAcceptedMsg(RunInfo runInfo, Channel runInfoChannel) {
        try {
            // Any exception from the handler is rethrown unchanged; the catch adds no handling.
            return whenAcceptedMsg0(runInfo, runInfoChannel);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    protected RunInfo whenAcceptedMsg0(RunInfo runInfo, Channel runInfoChannel) {
        String nowAt = JacksonHelper.tryParseText(runInfo.getMsg(), "station");
        String navState = JacksonHelper.tryParseText(runInfo.getMsg(), "taskStatus");

        // With no station in the message, nothing is looked up and the message is returned
        // unchanged.
        if (nowAt.isEmpty()) {
            log.warn("丢失机器人站点信息");
            return runInfo;
        }
        String rName = robotCtx.entity.getRobotName();
        Long taskNo;
        // A robot number present in the SLAM map wins, and the SEER map is consulted only when the
        // SLAM map has no entry. With no entry in either map, no checks run.
        if (null == (taskNo = TaskPublisher.SLAM_RUNNING_RNO_TNO.get(robotCtx.entity.getRobotNo()))) {
            taskNo = TaskPublisher.SEER_RUNNING_RNO_TNO.get(robotCtx.entity.getRobotNo());
        }
        if (null != taskNo) {
            SysTask task =
                    BeanProvider.getBean(SysTaskMapper.class)
                            .entityOfNo(taskNo);

            try {
                // An invalid task is logged and the exception propagates, so none of the status
                // checks run on it.
                TaskHelper.ensureMsg(task);
            } catch (IllegalArgumentException e) {
                log.error(e.getMessage());
                throw e;
            }

            // The status is read once before any branch runs. Every branch below requires a
            // different value (2, 18, 11, 15, 19, 14, 12), so at most one branch fires per
            // message, even when a branch advances the task.
            Long tStatus = task.getTaskStatus();
            // Optional.get() throws NoSuchElementException when the task has no start or
            // destination station.
            String sStation = TaskHelper.startStation(task).get();
            String dStation = TaskHelper.destStation(task).get();
            String dockingStation = robotCtx.entity.getDockingStation();
            /* 判断是否到达开始站点 */
            if (sStation.equals(nowAt) && tStatus.equals(2L)
                    && navState.equals("4")
            ) {
                arrivedSStation(sStation, rName, task);
            }
            //更新程序状态
            if (sStation.equals(nowAt) && tStatus.equals(18L)
            ) {
                programState();
            }

            /* 判断是否执行完startProject，机器人启用时重新发起导航 */
            if (sStation.equals(nowAt) && tStatus.equals(11L)) {
                // The enable flag is read from the database on every message. While the robot is
                // disabled the task stays at 11, and the next message at the start station tries
                // again.
                Integer enable =
                        BeanProvider.getBean(SysRobotMapper.class)
                                .entityOfNo(robotCtx.entity.getRobotNo())
                                .getRobotEnable();
                if (enable.intValue() == NumEnum.RT_ENABLE_TRUE.getNum()) {
                    afterSProject(dStation, rName, task);
                }
            }

            /* 判断是否到达目标站点 */
            if (dStation.equals(nowAt) && tStatus.equals(15L) && navState.equals("4")) {
                TaskHelper.toNextStatus(task);
            }

            //更新程序状态
            if (dStation.equals(nowAt) && tStatus.equals(19L)) {
                programState();
            }

            //到达充电站点，进入下一状态并更新程序状态
            if (dockingStation.equals(nowAt) && tStatus.equals(14L) && navState.equals("4")) {
                TaskHelper.toNextStatus(task);
                programState();
            }

            // Unlike the other arrival checks, this one does not require the navigation state "4".
            if (tStatus.equals(12L) && dStation.equals(nowAt)) {
                arrivedDStation(dStation, rName, task);
            }
        }
        return runInfo;
    }

    /**
     * Only SLAM and emulated robots receive "running". For other robot types nothing is written.
     */
    private void programState() {
        // The channel comes from robotCtx here, while arrivedSStation uses ChannelManager. A write
        // failure is logged and rethrown.
        Channel channel = robotCtx.projectChannel();
        try {
            switch (robotCtx.getType()) {
                case EMULATE:
                case SLAM:
                    ChannelWrap.writeAndFlush(channel, "running");
                    break;
            }
        } catch (IllegalStateException e) {
            log.error("查询任务状态:{}", e.getMessage());
            throw e;
        }
    }

    /**
     * The status is advanced before the project is sent. SEER gets loadProject, while EMULATE and
     * SLAM get loadARCSProject. Any other type only advances the status and logs.
     */
    private void arrivedSStation(String sStation, String rName, SysTask task) {
        log.info("{}成功抵达startStation[{}]", rName, sStation);
        TaskHelper.toNextStatus(task);
        Channel channel = ChannelManager.projectChannelOf(robotCtx.entity);
        try {
            switch (robotCtx.getType()) {

                case SEER:
                    ChannelWrap.writeAndFlush(channel,
                            ProjectUtils.loadProject(TaskHelper.startProject(task).get()));
                    break;
                case EMULATE:
                case SLAM:
                    ChannelWrap.writeAndFlush(channel,
                            ProjectUtils.loadARCSProject(TaskHelper.startProject(task).get()));
                    break;
            }
        } catch (IllegalStateException e) {
            log.error("调用startProject失败:{}", e.getMessage());
            throw e;
        }
        log.info("{}发起了startProject调用命令", rName);
    }

    /**
     * Same order as arrivedSStation, but it sends the task's destination project on
     * robotCtx.projectChannel().
     */
    private void arrivedDStation(String dStation, String rName, SysTask task) {
        log.info("{}成功抵达destStation{}", rName, dStation);
        TaskHelper.toNextStatus(task);

        Channel channel = robotCtx.projectChannel();
        try {
            switch (robotCtx.getType()) {
                case SEER:
                    ChannelWrap.writeAndFlush(channel,
                            ProjectUtils.loadProject(TaskHelper.destProject(task).get()));
                    break;

                case EMULATE:
                case SLAM:
                    ChannelWrap.writeAndFlush(channel,
                            ProjectUtils.loadARCSProject(TaskHelper.destProject(task).get()));
                    break;
            }
        } catch (IllegalStateException e) {
            log.error("调用destProject失败:{}", e.getMessage());
            throw e;
        }
        log.info("{}发起了destProject调用命令", rName);
    }

    /**
     * Route plan number 1 supplies any mandatory waypoints for the trip to the destination; with
     * none, an empty array is passed. A RoutePlanException is wrapped and rethrown before
     * toNextStatus, so the task stays at 11 and a later message retries.
     */
    private void afterSProject(String dStation, String rName, SysTask task) {
        log.info("{}执行完毕工程{}，即将发起导航至destStation{}",
                rName,
                TaskHelper.destProject(task).get(),
                dStation);
        SysRoutePlan plan = BeanProvider.getBean(SysRoutePlanMapper.class).selectSysRoutePlanByRouteNo(1L);
        Optional<String[]> must = RoutePlanHelper.destMust(plan);
        try {
            if (must.isPresent()) {
                robotCtx.nav.toStation(dStation, must.get());
            } else {
                robotCtx.nav.toStation(dStation, new String[0]);
            }
        } catch (RoutePlanException e) {
            throw new RuntimeException(e);
        }
        log.info("{}将前往destStation[{}]", rName, dStation);
        TaskHelper.toNextStatus(task);
    }
}
