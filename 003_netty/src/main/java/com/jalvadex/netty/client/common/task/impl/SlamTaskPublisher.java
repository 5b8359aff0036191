/*
 * Does the same claim-and-start work as the Seer publisher, but for robots of types 2 and 3 that
 * TaskPublisher.isBound accepts. For each pair from plan(), one transaction marks the robot busy
 * and the task started. It records the pair in SLAM_RUNNING_RNO_TNO and asks for navigation to the
 * task's start station, using the current route plan's start points. A failure rolls the pair
 * back, drops its map entry and rethrows, which ends the loop.
 */
package com.jalvadex.netty.client.common.task.impl;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.dispatch.RoutePlanHelper;
import com.jalvadex.netty.client.common.enumpool.NumEnum;
import com.jalvadex.netty.client.common.task.TaskHelper;
import com.jalvadex.netty.client.common.task.TaskPublisher;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysRobotMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.jalvadex.system.mapper.SysTaskMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

@Component
class SlamTaskPublisher extends TaskPublisher {

    private final SysTaskMapper sysTaskMapper;
    private final SysRobotMapper sysRobotMapper;

    public SlamTaskPublisher(SysTaskMapper sysTaskMapper, SysRobotMapper sysRobotMapper) {
        this.sysTaskMapper = sysTaskMapper;
        this.sysRobotMapper = sysRobotMapper;
    }

    @Override
    protected List<SysRobot> robots() {
        SysRobot query = new SysRobot();
        query.setRobotType(2L);
        query.setRobotIdle((int) NumEnum.RT_IDLE_TRUE.getNum());
        query.setRobotEnable((int) NumEnum.RT_ENABLE_TRUE.getNum());
        query.setRobotStatus((int) NumEnum.RT_STATUS_TRUE.getNum());
        // The mapper's result is copied into a new list so the type-3 robots can be appended
        // without changing the list the mapper returned.
        List<SysRobot> r = new ArrayList<>(sysRobotMapper.entities(query));
        // The same query object is reused, so only the type changes and the idle, enabled and
        // status filters carry over.
        query.setRobotType(3L);
        r.addAll(sysRobotMapper.entities(query));
        log.info("可分配任务机器人列表{}", r.stream().map(SysRobot::getRobotName).collect(Collectors.toList()));
        // Robots that isBound rejects are dropped, and the next log calls them unconnected. If
        // none remain, an empty list is returned.
        r = r.stream().filter(s -> TaskPublisher.isBound(s.getRobotNo())).collect(Collectors.toList());
        log.info("剔除未连接机器人后：{}", r.stream().map(SysRobot::getRobotName).collect(Collectors.toList()));
        return r;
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
            BeanProvider.getBean(TransactionTemplate.class).execute(status -> {
                boolean claimed = false;
                try {
                    if (!sysRobotMapper.markBusy(r.getRobotNo())) {
                        log.warn("机器人{}开始执行任务{}失败: 分配任务过程中机器人已被其他线程标记为非空闲", r.getRobotName(), t
                                .getTaskNo());
                        // Unlike the Seer publisher, this throws a bare IllegalStateException. The
                        // catch wraps it again, so callers get an IllegalStateException whose
                        // cause is another one.
                        throw new IllegalStateException();
                    }
                    if (!sysTaskMapper.markStart(t.getTaskNo(), r.getRobotName())) {
                        log.warn("机器人{}开始执行任务{}失败: 分配任务过程中任务已被其他线程标记为非初始状态", r.getRobotName(), t.getTaskNo());
                        throw new IllegalStateException();
                    }
                    taskStatusModifyLog(t);
                    SLAM_RUNNING_RNO_TNO.put(r.getRobotNo(), t.getTaskNo());
                    claimed = true;
                    // A task with no start station is not rejected here, unlike
                    // requireStartStation in the Seer publisher. Navigation is still requested for
                    // it.
                    String startStation = TaskHelper.startStation(t).orElse("");
                    // The start points come from the current route plan, as in plan().
                    SysRoutePlan routePlan = BeanProvider.getBean(SysRoutePlanMapper.class).now();
                    Optional<String[]> startMust = RoutePlanHelper.startMust(routePlan);
                    log.info("机器人{}尝试发起导航至任务startStation{}", r.getRobotName(), startStation);
                    // Start points fall back to an empty array. The first callback logs arrival at
                    // the start station, and the second does nothing.
                    rCtx.nav.toStation(
                            startStation,
                            startMust.orElse(new String[0]),
                            () -> log.info("{}已抵达startStation{}", r.getRobotName(), startStation),
                            () -> {}
                    );
                } catch (Exception e) {
                    // The running-map entry this run wrote goes with the rolled-back claims; a
                    // failed claim leaves another run's entry.
                    if (claimed) {
                        SLAM_RUNNING_RNO_TNO.remove(r.getRobotNo(), t.getTaskNo());
                    }
                    status.setRollbackOnly();
                    throw new IllegalStateException(e);
                }
                return null;
            });
        }
    }
}
