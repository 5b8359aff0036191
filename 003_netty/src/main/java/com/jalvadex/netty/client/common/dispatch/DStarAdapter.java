/*
 * Turns the map's points and curves into indexed cost data for a DStar planner and assigns waiting
 * tasks to idle robots. The static fields are filled once at class load and map point names to
 * matrix indexes and back. The static helpers use them to turn names into indexes for DStar calls
 * and turn its results back into names. route asks buildCost for a route Frame per task and robot
 * pair; each pair's Frame comes from planForPath chaining per-leg best-first searches in
 * planForPoint. route then runs a breadth-first search over assignments and keeps the node with
 * the most assigned robots, breaking ties by lowest total length. One shared empty Frame marks any
 * leg that cannot be routed.
 */
package com.jalvadex.netty.client.common.dispatch;

import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.DStar;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.ctx.GraphContext;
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
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

public class DStarAdapter {

    /**
     * Curve lengths are multiplied by this before truncation to int, so one decimal place survives
     * in the matrix; a length of 2.35 becomes 23.50 and then 23.
     */
    public static final Integer COST_MULTIPLY = 10;
    /**
     * Graph lookups used by the instance search methods; the static members never read it.
     */
    private final GraphContext ctx;

    private DStarAdapter(GraphContext graph) {
        this.ctx = graph;
    }

    /**
     * Only way to get an instance; each call wraps the given context in a new adapter.
     */
    public static DStarAdapter inContext(GraphContext context) {
        return new DStarAdapter(context);
    }

    // init the help data

    private static int[][] costs = initCostsByMapJson();

    /**
     * Static initializers run in source order, so costs is built first and its helper assigns this
     * map and the fields below. Having no initializers of their own, these fields keep those
     * values.
     */
    private static Map<String, Integer> nameToIndexMap;

    private static Map<Integer, String> indexToNameMap;

    private static List<Position> points;

    private static List<Curve> curves;

    public static Set<DStar> subscriber = new HashSet<>();

    /**
     * Builds a directed matrix where cell [s][e] holds a curve's scaled length and every other
     * cell stays Integer.MAX_VALUE, read as no edge. Any exception, including a duplicate point
     * name rejected by toMap, is printed and yields null.
     */
    private static int[][] initCostsByMapJson() {
        try {
            points = RouteUtils.getAdvancedPoint();
            curves = RouteUtils.getAdvancedCurve();
            AtomicInteger index = new AtomicInteger();
            // Indexes follow the list order of points, so the i-th point gets index i; the counter
            // is only advanced sequentially.
            nameToIndexMap = points.stream().collect(Collectors.toMap(Position::getPosName, x -> index.getAndAdd(1)));
            // Every index value is distinct, so inverting gives the reverse lookup with no
            // collisions.
            indexToNameMap = MapUtils.invertMap(nameToIndexMap);
            int[][] costs = new int[points.size()][points.size()];
            for (int i = 0; i < points.size(); i++) {
                Arrays.fill(costs[i], Integer.MAX_VALUE);
            }
            for (Curve c : curves) {
                Integer s = nameToIndexMap.get(c.getStartPosName());
                Integer e = nameToIndexMap.get(c.getEndPosName());
                // A curve naming a point outside the list is skipped instead of failing the whole
                // build.
                if (ObjectUtils.anyNull(s, e)) {
                    continue;
                }
                BigDecimal cost = c.len;
                // Only the start-to-end direction is set, so a two-way passage needs a curve each
                // way. A later curve with the same endpoints overwrites an earlier one.
                costs[s][e] = cost.multiply(new BigDecimal(COST_MULTIPLY)).intValue();
            }
            return costs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param pointName id or position name.
     */
    public static boolean containsPoint(String pointName) {
        return nameToIndexMap.containsKey(pointName);
    }

    public static DStar getDStar() {
        // Every planner is built from the same static matrix.
        return new DStar(costs);
    }

    /**
     *
     * @param dStar
     * @param starPointName id or position name.
     * @param endPointName id or position name.
     */
    public static List<String> planAndGetPointsName(DStar dStar, String starPointName, String endPointName) {
        // Returns null both when a name is unknown and when DStar yields no indexes, so callers
        // cannot tell these cases apart.
        Integer sIndex = nameToIndexMap.get(starPointName);
        Integer eIndex = nameToIndexMap.get(endPointName);
        if (ObjectUtils.anyNull(sIndex, eIndex)) {
            return null;
        }
        List<Integer> indexes = dStar.planAndGetPointsIndexes(sIndex, eIndex);
        if (CollectionUtils.isEmpty(indexes)) {
            return null;
        }
        // Maps each index back to its name, keeping DStar's order.
        return indexes.stream().map(i -> indexToNameMap.get(i)).collect(Collectors.toList());
    }

    public static Set<String> getPointsNameSet() {
        return points.stream().map(Position::getPosName).collect(Collectors.toSet());
    }

    public static Integer getIndexByNodeName(String name) {
        return nameToIndexMap.get(name);
    }

    public static String getNodeNameByIndex(Integer index) {
        return indexToNameMap.get(index);
    }

    public static boolean runLoop(DStar dStar, String startName, GoAction<String> goAction) {
        Integer start = getIndexByNodeName(startName);
        if (Objects.isNull(start)) {
            return false;
        }
        // Returns false without calling DStar when the start name is unknown. The callback
        // receives names, not indexes, and its boolean is handed back to DStar unchanged.
        return dStar.runLoop(start, (x, y) -> goAction.go(getNodeNameByIndex(x), getNodeNameByIndex(y)));
    }

    /**
     *
     * @param robots Idle robots and not null.
     * @param tasks Waiting tasks and not null.
     * @return map the result of routing
     */
    public Map<SysRobot, SysTask> route(List<SysRobot> robots, List<SysTask> tasks, SysRoutePlan plan) {
        // top
        tasks = TaskHelper.topOfCreateTime(tasks, robots.size());
        // plan
        Map<Integer, Map<Integer, Frame>> cost = buildCost(robots, tasks, plan);
        // try route
        // the number of tasks and robots finally matching.
        Set<Integer> achievableTasks = cost.keySet();
        // Task indexes are copied in the map's iteration order, and that order decides which task
        // each search level handles.
        int[] achievableTIndex = new int[achievableTasks.size()];
        int i = 0;
        for (Integer t : achievableTasks) {
            achievableTIndex[i++] = t;
        }
        // Breadth-first search over partial assignments: each level gives the next achievable task
        // to one free robot, or skips it when none can reach it. The node count can grow
        // factorially with the robot count.
        Queue<PlanNode> q = new ArrayDeque<>();
        // task index assigned to each robot, -1 when the robot is free
        int[] usedRobot = new int[robots.size()];
        Arrays.fill(usedRobot, -1);
        // Root node: no robot assigned, zero cost, depth -1. It is also the first best-so-far
        // result.
        PlanNode r = new PlanNode(usedRobot, BigDecimal.ZERO, -1);
        q.add(r);
        // Depth indexes achievableTIndex, and the search stops after min(robots, achievable tasks)
        // levels. With 3 robots and 2 achievable tasks maxDeep is 1, so only levels 0 and 1 are
        // built.
        int maxDeep = Math.min(robots.size(), achievableTIndex.length) - 1;
        while (!q.isEmpty()) {
            PlanNode node = q.poll();
            int nDeep = node.getDeep();
            BigDecimal nCosted = node.getUsedCost();
            int[] nUsedRobot = node.getUsedRobot();
            // Best-node rule: more assigned robots wins, and among equal counts a strictly lower
            // summed cost wins, so a tie on both keeps the earlier node.
            long nAssigned = Arrays.stream(nUsedRobot).filter(t -> t != -1).count();
            long rAssigned = Arrays.stream(r.getUsedRobot()).filter(t -> t != -1).count();
            if (nAssigned > rAssigned
                    || nAssigned == rAssigned && nCosted.compareTo(r.getUsedCost()) < 0) {
                r = node;
            }
            if (nDeep == maxDeep) {
                continue;
            }
            int nextDeep = nDeep + 1;
            int nextTaskIndex = achievableTIndex[nextDeep];
            Map<Integer, Frame> pendingPlan = cost.get(nextTaskIndex);
            // Never null, since the task indexes come from cost's own keys. When no free robot can
            // reach this task, the branch skips it and goes on to the next task.
            boolean assigned = false;
            for (Integer robotIndex : pendingPlan.keySet()) {
                if (-1 == nUsedRobot[robotIndex]) {
                    // Each branch gets its own copy of the assignment array, so sibling nodes
                    // never see each other's choices.
                    int[] nextUsedRobot = Arrays.copyOf(nUsedRobot, nUsedRobot.length);
                    nextUsedRobot[robotIndex] = nextTaskIndex;
                    // Adds the g of the stored Frame, which is the summed length of that robot's
                    // whole route for this task.
                    BigDecimal nextCost = nCosted.add(pendingPlan.get(robotIndex).getG());
                    q.add(new PlanNode(nextUsedRobot, nextCost, nextDeep));
                    assigned = true;
                }
            }
            if (!assigned) {
                // The skip node shares the parent's array; no node writes to an array after
                // creating it, because every change goes into a copy.
                q.add(new PlanNode(nUsedRobot, nCosted, nextDeep));
            }
        }
        Map<SysRobot, SysTask> result;
        // A depth of -1 means r is still the root, and the result is an empty map.
        if (r.getDeep() > -1) {
            result = new HashMap<>();
            for (int rIndex = 0; rIndex < r.getUsedRobot().length; rIndex++) {
                int tIndex = r.getUsedRobot()[rIndex];
                if (-1 != tIndex) {
                    // Robot and task indexes are positions in the robots list and the trimmed
                    // tasks list handed to buildCost.
                    result.put(robots.get(rIndex), tasks.get(tIndex));
                }
            }
        } else {
            result = Maps.empty();
        }
        return result;
    }

    /**
     * Fills task index to robot index to route Frame for each pair where the robot has a station
     * and the plan's full path is routable. Unroutable pairs are left out, and a task no robot can
     * reach gets no entry, so route never considers it.
     */
    private Map<Integer, Map<Integer, Frame>> buildCost(List<SysRobot> robots, List<SysTask> tasks, SysRoutePlan plan) {
        List<Curve> curve = RouteUtils.getAdvancedCurve();
        List<Position> pos = RouteUtils.getAdvancedPoint();
        Map<Integer, Map<Integer, Frame>> cost = new HashMap<>(); // key1: task index, key2: robot index, val: cost
        int ti = 0;
        for (SysTask t : tasks) {
            int ri = 0;
            for (SysRobot r : robots) {
                // check whether the task can be assigned or not
                Optional<String> sOp = NettyClient.stationOf(r.getRobotName());
                if (sOp.isPresent()) {
                    String start = sOp.get();
                    Optional<String[]> fullPath = RoutePlanHelper.fullPath(plan, t, start);
                    if (fullPath.isPresent()) {
                        List<String> path = Lists.of(fullPath.get());
                        // The path starts with the robot's own station, which planForPath takes
                        // separately as the start, so it is dropped. The rest runs start-must
                        // stops, task start, dest-must stops, destination, back-must stops and the
                        // station again.
                        path.remove(0);
                        Frame tenimalFrame = planForPath(curve, pos, start, path);
                        // Identity check against the sentinel; a real Frame with equal fields
                        // still counts as routable.
                        if (tenimalFrame != CAN_NOT_ROUTE) {
                            // A task's inner map is created when its first reachable robot is
                            // found.
                            cost.computeIfAbsent(ti, k -> Maps.empty());
                            cost.get(ti).put(ri, tenimalFrame);
                        }
                    }
                }
                ri++;
            }
            ti++;
        }
        return cost;
    }

    /**
     * Shared sentinel with null g, h and path. It is only ever compared by reference, and append
     * passes it on.
     */
    private static final Frame CAN_NOT_ROUTE = new Frame();

    /**
     * Chains one search per leg: start to endPath[0], then each consecutive pair, joined with
     * append. An empty endPath is unroutable. From S with endPath [A, B] it searches S to A and A
     * to B, and g is the sum of both legs.
     */
    public Frame planForPath(List<Curve> curves, List<Position> positions, String startPName, List<String> endPath) {
        Frame f;
        if (CollectionUtils.isEmpty(endPath)) {
            f = CAN_NOT_ROUTE;
        } else {
            f = planForPoint(curves, positions, startPName, endPath.get(0));
            for (int i = 1; i < endPath.size(); i++) {
                // Once a leg fails, f stays the sentinel and the remaining legs are not searched.
                if (f != CAN_NOT_ROUTE) {
                    Frame nf = planForPoint(curves, positions, endPath.get(i - 1), endPath.get(i));
                    f = f.append(nf);
                }
            }
        }
        return f;
    }

    /**
     * Best-first search ordered by f = g + h, where g sums the curve lengths walked and h is the
     * straight-line distance from the candidate to the goal. The first frame polled at the goal is
     * returned with its full position list. If the queue empties first, or the helper does not
     * resolve exactly two positions, the sentinel is returned.
     */
    public Frame planForPoint(List<Curve> curves, List<Position> positions,
                              String startPName, String endPName) {
        Frame terminalFrame = CAN_NOT_ROUTE;
        Position[] ps = ctx.helper.points(startPName, endPName);
        if (ps.length == 2) {
            Position sPos = ps[0];
            Position ePos = ps[1];
            // open and closed
            Set<Position> closed = new HashSet<>();
            PriorityQueue<Frame> open = new PriorityQueue<>(Comparator.comparing(Frame::getF));
            // init the head frame
            open.add(new Frame(BigDecimal.ZERO, BigDecimal.ZERO, Lists.of(sPos)));
            while (!open.isEmpty()) {
                Frame frame = open.poll();
                // arrived
                Position nowPos = frame.getArrived().get(frame.getArrived().size() - 1);
                if (nowPos.equals(ePos)) {
                    // completed
                    terminalFrame = frame;
                    break;
                }
                // A position is closed when expanded, not when queued, so several frames can queue
                // the same position before its first expansion.
                closed.add(nowPos);
                // plan to next position
                for (Position nextPos : ctx.helper.accessiblePoints(nowPos.getPosName())) {
                    if (!closed.contains(nextPos)) {
                        Optional<Curve> curve = ctx.helper.curve(nowPos.getPosName(), nextPos.getPosName());
                        if (!curve.isPresent()) {
                            continue;
                        }
                        BigDecimal nextStepCost = curve.get().len;
                        // Negative lengths are skipped, so g never decreases along a path.
                        if (nextStepCost.compareTo(BigDecimal.ZERO) < 0) {
                            continue;
                        }
                        double minCost = ctx.helper.euclideanDistanceOf(nextPos.getPosName(), endPName);
                        // A result of -1 means no distance is available, and the step is dropped.
                        if (minCost == -1) {
                            continue;
                        }
                        // g uses the raw curve length, not the ×10 integer cost of the static
                        // matrix.
                        BigDecimal g = frame.getG().add(nextStepCost);
                        BigDecimal h = new BigDecimal(minCost);
                        // Each frame gets a fresh copy of the path, so sibling branches never
                        // share lists.
                        List<Position> arrived = new ArrayList<>(frame.getArrived());
                        arrived.add(nextPos);
                        open.add(new Frame(g, h, arrived));
                    }
                }
            }
        }
        return terminalFrame;
    }

    /**
     * Partial route: g is the length walked, h the heuristic remainder, and arrived the positions
     * in order. Lombok's generated equals is value-based, which is why the sentinel is always
     * tested with ==.
     */
    @Data
    public static class Frame {
        private BigDecimal g;
        private BigDecimal h;

        /**
         * Priority key in planForPoint; appended frames have h zero, so their f equals g.
         */
        public BigDecimal getF() {
            return g.add(h);
        }

        private List<Position> arrived;

        public Frame() {
        }

        public Frame(BigDecimal g, BigDecimal h, List<Position> arrived) {
            this.g = g;
            this.h = h;
            this.arrived = arrived;
        }

        public boolean canNotRoute() {
            return this == CAN_NOT_ROUTE;
        }

        public boolean canRoute() {
            return this != CAN_NOT_ROUTE;
        }

        /**
         * Builds a new Frame from the same g and h, and the position list itself is shared, not
         * copied.
         */
        private Frame wrap(Frame frame) {
            if (frame == null) {
                throw new NullPointerException("frame is null");
            }
            return new Frame(frame.getG(), frame.getH(), frame.getArrived());
        }

        /**
         * The sentinel on either side wins, and an empty path yields a copy of the other leg.
         * Otherwise the paths are joined, g is summed and h is reset to zero. Legs [S, A] with g 5
         * and [A, B] with g 3 give [S, A, B] with g 8.
         */
        private Frame append(Frame after) {
            if (this == CAN_NOT_ROUTE
                    || after == CAN_NOT_ROUTE) {
                return CAN_NOT_ROUTE;
            }
            List<Position> nowPath = this.arrived,
                    otherPath = after.arrived;
            if (CollectionUtils.isEmpty(nowPath)) {
                return wrap(after);
            }
            if (CollectionUtils.isEmpty(otherPath)) {
                return wrap(this);
            }
            int sIndex = 0;
            // discard repeated points on the path
            if (Lists.peekLast(nowPath).equals(Lists.peekFirst(otherPath))) {
                sIndex = 1;
            }
            List<Position> combinePath = new ArrayList<>(nowPath);
            for (; sIndex < otherPath.size(); sIndex++) {
                combinePath.add(otherPath.get(sIndex));
            }
            BigDecimal ng = this.g.add(after.g);
            return new Frame(ng, BigDecimal.ZERO, combinePath);
        }
    }

}
