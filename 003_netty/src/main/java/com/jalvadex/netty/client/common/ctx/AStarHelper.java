/*
 * Plans routes over the loaded map graph and assigns robots to tasks. planForPoint runs an A*
 * search between two named points, with g as the summed length of the curves taken and h as the
 * helper's distance to the goal. planForPath chains such searches through a list of waypoints and
 * joins the legs with Frame.append. route prices every robot–task pair through buildCost and
 * planForPath, then searches assignments breadth-first for the plan that covers the most tasks at
 * the lowest summed cost. Failure is signalled by the shared CAN_NOT_ROUTE frame, compared by
 * identity.
 */
package com.jalvadex.netty.client.common.ctx;

import com.jalvadex.common.utils.Tuple2;
import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.dispatch.RoutePlanHelper;
import com.jalvadex.netty.client.common.task.TaskHelper;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AStarHelper {
    private static final Logger log = LoggerFactory.getLogger(AStarHelper.class);


    /** 你不能从起点出发并走到终点时返回此对象*/
    private static final Frame CAN_NOT_ROUTE = new Frame();

    private final GraphContext ctx;

    private AStarHelper(GraphContext graph) {
        this.ctx = graph;
    }

    public static AStarHelper inContext(GraphContext context) {
        return new AStarHelper(context);
    }

    /**
     * Returns one frame whose path runs from startPName through every entry of endPath in order,
     * with g summed over the legs. Example: start A with [B, C] plans A→B, then B→C, and appends
     * them. An empty list gives CAN_NOT_ROUTE. Once any leg fails, f stays CAN_NOT_ROUTE and the
     * later legs are not planned.
     */
    public Frame planForPath(String startPName, List<String> endPath) {
        Frame f;
        if (CollectionUtils.isEmpty(endPath)) {
            f = CAN_NOT_ROUTE;
        } else {
            f = planForPoint(startPName, endPath.get(0));

            for (int i = 1; i < endPath.size(); i++) {
                if (f != CAN_NOT_ROUTE) {
                    Frame nf = planForPoint(endPath.get(i - 1), endPath.get(i));
                    f = f.append(nf);
                }
            }
        }
        return f;
    }

    /**
     * The open queue yields the frame with the lowest g + h, and each frame carries its whole
     * path. The first polled frame whose last position is the goal is returned. When both names
     * are equal, the starting frame itself is returned with g zero.
     */
    public Frame planForPoint(final String startPName, final String endPName) {
        Frame terminalFrame = CAN_NOT_ROUTE;

        Position[] poss = ctx.helper.points(startPName, endPName);
        // points returns an empty array when either name is unknown, so this check also covers
        // unknown names.
        if (poss.length < 2) return terminalFrame;

        final Position sPos = poss[0];
        final Position ePos = poss[1];
        final Set<Position> closed = new HashSet<>();
        final PriorityQueue<Frame> open = new PriorityQueue<>(Comparator.comparing(Frame::getF));

        // The start frame has g and h zero and a path holding only the start position.
        open.add(new Frame(BigDecimal.ZERO, BigDecimal.ZERO, Lists.of(sPos)));

        while (!open.isEmpty()) {
            Frame frame = open.poll();
            Position nowPos = frame.getArrived().get(frame.getArrived().size() - 1);

            if (nowPos.equals(ePos)) {
                terminalFrame = frame;
                break;
            }

            /// 如果未找到到终点, 去除当前已遍历点
            closed.add(nowPos);
            for (Curve c : ctx.helper.nextCurves(nowPos)) {
                Optional<Position> op = ctx.helper.point(c.getEndPosName());
                // 剔除找不到位置,重复已走位置
                if (!op.isPresent() || closed.contains(op.get())) continue;
                BigDecimal nextStepCost = c.len;
                // 剔除怎么也走不到终点的点
                double minCost = ctx.helper.euclideanDistanceOf(c.getEndPosName(), endPName);
                if (minCost == -1) continue;
                // Example: a frame at g = 3 taking a curve of length 2 to a point 4 from the goal
                // gives g = 5, h = 4 and priority 9.
                BigDecimal g = frame.getG().add(nextStepCost);
                BigDecimal h = new BigDecimal(minCost);

                // Each branch gets its own copy of the path, so sibling frames do not share one
                // list.
                List<Position> arrived = new ArrayList<>(frame.getArrived());
                arrived.add(op.get());

                Frame wandering = new Frame(g, h, arrived);

                open.add(wandering);
            }
        }

        return terminalFrame;
    }

    /**
     * Maps each robot to at most one task, keeping only assigned pairs. Indices refer to the
     * sorted and padded lists. The result is empty when nothing can be assigned.
     */
    public Map<SysRobot, SysTask> route(List<SysRobot> robots, List<SysTask> tasks, SysRoutePlan plan) {
        /// 将任务依据优先级进行排序
        tasks = TaskHelper.sorted(tasks);
        /// 若任务与机器人数量不对等,补空
        Tuple2<List<SysRobot>, List<SysTask>> aline = Lists.aline(robots, tasks);
        robots = aline.first;
        tasks = aline.second;
        /// 定义同等规模的表,表示机器人到达某点的最小时间(即花费)
        Map<Integer, Map<Integer, BigDecimal>> cost = buildCost(robots, tasks, plan);
        /// 获取机器人可顺利到达的任务(即花费非CanNotRoute)
        Set<Integer> achievableTasks = cost.keySet();
        // Only tasks with at least one routable robot are keys in cost. The search walks these
        // task indices in the map's key order.
        int[] achievableTIndex = new int[achievableTasks.size()];
        int i = 0;
        for (Integer taskIndex : achievableTasks)
            achievableTIndex[i++] = taskIndex;
        /// 初始化动态规化表(此数组记录任意已规划完毕任务时任务与机器人的匹配信息)
        Queue<PlanNode> q = new ArrayDeque<>();
        // usedRobot[r] is the task index given to robot r, or -1 while r is free.
        int[] usedRobot = new int[robots.size()];
        Arrays.fill(usedRobot, -1);
        /// 初始条件节点: 无任何机器人被分配任务时,花费为零
        PlanNode best = new PlanNode(usedRobot, BigDecimal.ZERO, -1);
        q.add(best);
        /// 最大深度, 由任务/机器人最短数组决定
        int maxDeep = Math.min(robots.size(), achievableTIndex.length) - 1;///从零开计数
        int maxSize = 0;

        while (!q.isEmpty()) {
            maxSize = Math.max(maxSize, q.size());
            PlanNode node = q.poll();
            int nDeep = node.getDeep();

            BigDecimal nCosted = node.getUsedCost();
            int[] nUsedRobot = node.getUsedRobot();
            /// 如果这个计划比目前的最优计划完成了更多任务或计划成本更低,将当前计划更新为现在的计划
            long nAssigned = Arrays.stream(nUsedRobot).filter(t -> t != -1).count();
            // A node replaces the best when it assigns more tasks, or as many at a strictly lower
            // cost, so on a tie the earlier node stays.
            long bestAssigned = Arrays.stream(best.getUsedRobot()).filter(t -> t != -1).count();
            if (nAssigned > bestAssigned || (nAssigned == bestAssigned && nCosted.compareTo(best.getUsedCost()) < 0)) {
                best = node;
            }
            /// 如果当前计划已分配的机器已是上限,则停止分配机器
            if (nDeep == maxDeep) continue;
            // Example: robots r0 and r1 cost 5 and 3 for task 0, and 4 and 6 for task 1. The full
            // branches are [0,1] at 5 + 6 = 11 and [1,0] at 3 + 4 = 7, so [1,0] wins.
            int nextDeep = nDeep + 1;
            int nextTaskIndex = achievableTIndex[nextDeep];
            Map<Integer, BigDecimal> pendingPlan = cost.get(nextTaskIndex);
            // Only robots with a finite cost for this task appear here. A branch whose remaining
            // robots cannot reach the task skips it and goes on to the next task.
            boolean assigned = false;
            for (Integer robotIndex : pendingPlan.keySet()) {
                if (-1 == nUsedRobot[robotIndex]) {
                    int[] nextUsedRobot = Arrays.copyOf(nUsedRobot, nUsedRobot.length);
                    nextUsedRobot[robotIndex] = nextTaskIndex;
                    BigDecimal nextCost = nCosted.add(pendingPlan.get(robotIndex));
                    q.add(new PlanNode(nextUsedRobot, nextCost, nextDeep));
                    assigned = true;
                }
            }
            if (!assigned) {
                // The skip node reuses the parent's array. That works because branches copy it
                // before writing, so no queued array is changed.
                q.add(new PlanNode(nUsedRobot, nCosted, nextDeep));
            }
        }
        Map<SysRobot, SysTask> result;
        // The root keeps deep -1 and yields the empty map.
        if (best.getDeep() > -1) {
            result = new HashMap<>();
            for (int rIndex = 0; rIndex < best.getUsedRobot().length; rIndex++) {
                int tIndex = best.getUsedRobot()[rIndex];
                if (-1 != tIndex) {
                    result.put(robots.get(rIndex), tasks.get(tIndex));
                }
            }
        } else {
            result = Maps.empty();
        }
        return result;
    }


    /**
     * Builds task index → (robot index → g of the planned route from the robot's station through
     * the task's path). A pair is stored only when the robot has a station, the plan gives a path
     * and every leg routes. A task no robot can reach therefore gets no key.
     */
    private Map<Integer, Map<Integer, BigDecimal>> buildCost(List<SysRobot> robots, List<SysTask> tasks, SysRoutePlan plan) {
        RouteUtils.getAdvancedCurve();
        RouteUtils.getAdvancedPoint();

        Map<Integer, Map<Integer, BigDecimal>> cost = new HashMap<>();
        int ti = 0;
        for (SysTask t : tasks) {
            int ri = 0;
            for (SysRobot r : robots) {
                Optional<String> sOp = NettyClient.stationOf(r.getRobotName());
                if (sOp.isPresent()) {
                    String nowAt = sOp.get();
                    Optional<String[]> fullPath = RoutePlanHelper.fullPath(plan, t, nowAt);
                    if (fullPath.isPresent()) {
                        List<String> path = Lists.of(fullPath.get());
                        // planForPath starts at nowAt itself, so only the entries after the first
                        // are passed as waypoints.
                        path.remove(0);
                        Frame tenimalFrame = planForPath(nowAt, path);
                        if (tenimalFrame != CAN_NOT_ROUTE) {
                            cost.computeIfAbsent(ti, (t1) -> Maps.empty());
                            cost.get(ti).put(ri, tenimalFrame.getG());
                        }
                    }
                }
                // Indices advance for skipped robots and tasks too, so they keep matching
                // positions in the lists route indexes.
                ri++;
            }
            ti++;
        }
        return cost;

    }

    @NoArgsConstructor
    @Data
    public static class Frame {
        /// 已耗费的运行时间
        private BigDecimal g;
        /// 理想时间(以欧氏距离表示)
        private BigDecimal h;
        /// 已走过的路径
        private List<Position> arrived;

        public BigDecimal getF() {
            return g.add(h);
        }

        public Frame(BigDecimal g, BigDecimal h, List<Position> arrived) {
            this.g = g;
            this.h = h;
            this.arrived = arrived;
        }

        public boolean canNotRoute() {
            return this == AStarHelper.CAN_NOT_ROUTE;
        }

        public boolean canRoute() {
            return this != AStarHelper.CAN_NOT_ROUTE;
        }

        private Frame wrap(Frame frame) {
            if (frame == null) throw new NullPointerException("frame is null");
            return new Frame(frame.getG(), frame.getH(), frame.getArrived());
        }

        /**
         * Paths are concatenated, dropping the second's first position when it repeats the first's
         * last, and g is summed. h becomes zero because joined frames are not searched further.
         * Example: [A,B] with g 2 plus [B,C] with g 3 gives [A,B,C] with g 5. If one path is
         * empty, a new frame with the other frame's values is returned.
         */
        private Frame append(Frame after) {
            if (this == CAN_NOT_ROUTE || after == CAN_NOT_ROUTE)
                return CAN_NOT_ROUTE;

            List<Position> nowPath = this.arrived;
            List<Position> otherPath = after.arrived;
            if (CollectionUtils.isEmpty(nowPath)) return wrap(after);
            if (CollectionUtils.isEmpty(otherPath)) return wrap(this);

            int sIndex = 0;
            /// 如果拼接点重复,忽略other path开始点
            if (Lists.peekLast(nowPath).equals(Lists.peekFirst(otherPath)))
                sIndex = 1;

            List<Position> combinePath = new ArrayList<>(nowPath);
            for (; sIndex < otherPath.size(); sIndex++)
                combinePath.add(otherPath.get(sIndex));

            BigDecimal ng = this.g.add(after.g);

            return new Frame(ng, BigDecimal.ZERO, combinePath);
        }
    }
}
