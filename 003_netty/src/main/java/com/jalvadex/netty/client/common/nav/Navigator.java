/*
 * Drives one trip from a start station to an end station by reacting to the robot's run-info
 * reports. planAndNav plans a frame chain, stores the expected path on the robot context, starts
 * the runner's clock and subscribes. Each later report passes through whenAcceptedMsg, which lets
 * whenAcceptedMsg0 advance, replan or finish and then tags the report with an arrival, failure or
 * exception code. That code selects the whenArrived, whenFailed or whenCaughtEx callback, and each
 * of these runs finallyAction, which cancels the subscription.
 */
package com.jalvadex.netty.client.common.nav;

import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.enumpool.NavPlanType;
import com.jalvadex.netty.client.common.ex.RoutePlanException;
import com.jalvadex.netty.client.common.runInfo.RunInfo;
import com.jalvadex.netty.client.common.runInfo.RunInfoSubscriber;
import com.fasterxml.jackson.databind.JsonNode;

import io.netty.channel.Channel;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 规划器
 * 导航主要逻辑
 *
 */
public abstract class Navigator extends RunInfoSubscriber {
    private static final Logger log = LoggerFactory.getLogger(Navigator.NAV_LOG_TOPIC);

    public static final String NAV_LOG_TOPIC = "navigation";
    /**
     * Two minutes (1000*60*2 = 120000 ms). This slack is added to a frame's minimum cost before a
     * robot stuck at the wrong station triggers a replan.
     */
    public static final long BLOCKED_MAX_MILLS = 1000 * 60 * 2L;

    // 附带信息表明导航成功
    public static final int NAV_ARRIVED_MSG = 0;
    // 附带信息表明导航失败
    public static final int NAV_FAILURE_MSG = 1;
    // 附带信息表明导航异常
    public static final int NAV_EXCEPTION_MSG = 2;
    /**
     *  起始站点名
     */
    protected final String sName;
    /**
     *  终点站点名
     */
    protected final String eName;

    /**
     * Picked by NavRunnerFactory from the robot's type. It sends the commands and times the latest
     * one.
     */
    protected final NavRunner runner;

    /* 回调 */
    protected Runnable finallyAction = ()->cancelSubscribe();

    /**
     * The default callbacks only run finallyAction. A navigator with no callbacks set therefore
     * just unsubscribes when the trip ends, fails or throws.
     */
    protected Consumer<? super Exception> whenCaughtEx = e -> {
        finallyAction.run();
    };

    protected Runnable whenArrived = ()->{
        finallyAction.run();
    };
    protected Runnable whenFailed = ()->{
        finallyAction.run();
    };

    /**
     *  图上下文
     */
    protected final GraphContext graphCtx;

    /**
     *  下一个规划中的站点
     */
    protected NavPlanFrame nextFrame;

    protected Navigator(RobotContext robotCtx, String sName, String eName, GraphContext graphCtx) {
        super(robotCtx);
        this.sName = sName;
        this.eName = eName;
        this.runner = NavRunnerFactory.of(robotCtx, graphCtx);
        this.graphCtx = graphCtx;
    }

    /**
     * 扩展原抽象方法, 加导航返回值
     * @param runInfo TCP运行时上报状态 json报文
     * @return 返回更新扩展字段后的报文
     */
    @Override
    protected final RunInfo whenAcceptedMsg(RunInfo runInfo, Channel runInfoChannel) throws Exception {

        // An exception runs whenCaughtEx, tags the report NAV_EXCEPTION_MSG and is rethrown
        // wrapped in a plain Exception. Because of that tag, the finally block then runs neither
        // the arrival nor the failure callback.
        try {

            runInfo = whenAcceptedMsg0(runInfo, runInfoChannel);
        } catch (Exception e) {
            whenCaughtEx.accept(e);
            runInfo.extraMsg = NAV_EXCEPTION_MSG; // 标识异常
            throw new Exception(e);
        } finally {
            // The callbacks are checked in finally so they fire on the normal path as well. At
            // most one of them runs, because the tag holds a single value.
            if (runInfo.extraMsg == NAV_ARRIVED_MSG) {
                whenArrived.run();
            }
            if (runInfo.extraMsg == NAV_FAILURE_MSG) {
                whenFailed.run();
            }
        }

        return runInfo;
    }

    /**
     * 导航到达回调
     *
     * @param action 导航成功执行
     */
    public void whenArrived(Runnable action) {

        // 清除订阅并执行 whenArrived
        String msg = "机器人导航抵达";
        // Replaces, rather than adds to, any earlier arrival callback. finallyAction is read when
        // the callback runs, so a later finallyAction call still takes effect.
        whenArrived = () -> {
            finallyAction.run();
            action.run();
            log.info(msg);
        };
    }

    /**
     * 导航异常回调
     *
     * @param catcher 捕获异常时执行
     */
    public void whenCaughtEx(Consumer<Exception> catcher) {

        // 清除订阅并执行捕获异常
        String msg = "机器人导航异常";
        // Replaces any earlier exception callback; it unsubscribes first, then hands the exception
        // to catcher and logs it.
        whenCaughtEx = e -> {
            finallyAction.run();
            catcher.accept(e);
            log.error(msg, e);
        };
    }

    /**
     * 导航失败回调
     *
     * @param action 导航失败执行
     */
    public void whenFailed(Runnable action) {

        // 清除订阅并执行 whenFailed
        String msg = "机器人导航失败";
        // Replaces any earlier failure callback; it unsubscribes first, then runs action and logs
        // a warning.
        whenFailed = () -> {
            finallyAction.run();
            action.run();
            log.warn(msg);
        };
    }

    public void finallyAction(Runnable action) {
        finallyAction = () -> {
            // The try keeps cancelSubscribe running even if action throws. That exception then
            // propagates out of whichever callback invoked finallyAction.
            try {
                action.run();
            } finally {
                cancelSubscribe();
            }
        };
    }

    /**
     * 获取方法支持的规划类型
     *
     * @return 规划类型枚举
     */
    public abstract NavPlanType navPlanType();


    /**
     * 路径规划,返回规划结果
     *
     * @return 规划结果
     */
    protected final NavPlanFrame plan() throws RoutePlanException {

        // path() only accepts a head frame, so plan0 must return the chain head or this throws
        // IllegalStateException. Any RoutePlanException from plan0 propagates unchanged.
        NavPlanFrame r = plan0();
        robotCtx.pathFuture = r.path();
        return r;
    }

    /**
     * 路径规划
     *
     * @return 规划结果
     */
    protected abstract NavPlanFrame plan0() throws RoutePlanException;

    /**
     * 获取预测的行程路径
     * @return 路径前置节点链表
     * @throws  RoutePlanException 规划行程发生异常时抛出
     */
    public abstract List<String> pathFuture() throws RoutePlanException;

    /**
     * 重新规划路径
     */
    protected abstract boolean rePlan();

    /**
     * 执行具体导航前逻辑
     */
    protected void planAndNav0() throws RoutePlanException {
        // Order matters: nextFrame and the clock must be set before subscribing, because
        // whenAcceptedMsg0 reads both on the first report. nextFrame starts as the head, which is
        // the start station.
        nextFrame = plan();

        runner.markTime();

        asSubscriber();
    }

    /**
     * 路径规划并执行
     */
    public final void planAndNav() throws RoutePlanException {

        // Every failure, checked or not, first runs whenCaughtEx and then leaves as a
        // RoutePlanException, with any other exception type wrapped.
        try {
            planAndNav0();
        } catch (RoutePlanException e) {
            whenCaughtEx.accept(e);
            throw e;
        } catch (Exception e) {
            whenCaughtEx.accept(e);
            throw new RoutePlanException(e);
        }
    }

    /**
     * 到达站点的处理逻辑
     */
    @Override
    protected RunInfo whenAcceptedMsg0(RunInfo runInfo, Channel runInfoChannel) {
        JsonNode info = runInfo.getMsg();
        // Jackson's get returns null when the report has no "station" field, so asText would then
        // throw NullPointerException.
        String sName = info.get("station").asText();
        // Reports with a blank station name change nothing. The stall timer is only checked when
        // some station is reported.
        if(StringUtils.isNotBlank(sName)){

            String tName = nextFrame.getPosition().getPosName();

            // 到站了
            if (sName.equals(tName)) {

                // 如果到终点了
                if(nextFrame.terminated) {
                    runInfo.extraMsg = NAV_ARRIVED_MSG;
                } else {
                    log.info("成功到点 {}", sName);
                    // At an intermediate station, runStation reserves the curve to the following
                    // frame and sends the command; nextFrame advances only when that succeeds. For
                    // a path A, B, C: a report of A sends A to B and moves to B, a report of B
                    // moves to C, and a report of C, being terminated, tags arrival.
                    if (runner.runStation(nextFrame)) {
                        nextFrame = nextFrame.getNext();
                    }
                }
            } else {
                log.info("机器人{}当前到点： {}, 目标点{}", robotCtx.getEntity().getRobotName(), sName, tName);
                long costed = runner.costedTime();
                // The robot reports a station other than the expected one. A replan starts once
                // the time since the last command reaches the frame's minimum cost plus 120000;
                // for example, minCostTime 30 needs costedTime of at least 120030 ms.
                long maxCost = nextFrame.getMinCostTime() + BLOCKED_MAX_MILLS;
                // 消息无效，但to如果很久，重新规划
                if (maxCost <= costed) {
                    // When rePlan returns false the report is tagged as a failure. Otherwise the
                    // runner is restarted from the frame before nextFrame.
                    if(!rePlan()) {
                        runInfo.extraMsg = NAV_FAILURE_MSG;
                    } else {
                        runner.runStation(nextFrame.pre);
                    }
                }
            }
        }

        return runInfo;
    }

}
