/*
 * Finds the cheapest route over a directed cost matrix by searching backward from the goal,
 * keeping a g and an rhs estimate per node and an ordered open set of inconsistent nodes. of()
 * builds the matrix from map curves and positions; plan, nowPath and pathIndexes then follow
 * next() from the start, which picks the successor with the least edge cost plus g. Blocking an
 * edge updates only the node it leaves, and computeShortestPath repairs from there, so runLoop and
 * rePlan reuse earlier work. init must run before any search, since it allocates g, rhs and keys.
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.netty.client.common.dispatch.GoAction;
import com.jalvadex.netty.client.common.ex.RoutePlanException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * D* Lite 路径规划器
 * 在有向代价矩阵上从终点反向搜索: costs[s][e] 为 s->e 的代价, Integer.MAX_VALUE 表示无边。
 * 机器人前进(takeAStep)或边被阻塞(markBlocked)后, rePlan 只修复受影响的节点, 不从头规划。
 * 启发值取 0(地图曲线长度没有可靠的下界), 因此起点移动时无需 km 修正。
 */
public class DStar {

    /**
     * A quarter of Long.MAX_VALUE, so adding two finite costs below it cannot overflow; add() caps
     * anything at or above it to INF.
     */
    private static final long INF = Long.MAX_VALUE / 4;
    // of() 中曲线长度(米)换算为代价(毫米), 向上取整
    private static final BigDecimal COST_MULTIPLY = new BigDecimal(1000);

    private final int[][] costs;
    // 仅 of() 构建时有, 下标即矩阵下标
    private final List<Position> positions;
    // 被阻塞的边 s * n + e, 不修改共享的代价矩阵
    private final Set<Long> blocked = new HashSet<>();

    /**
     * g is the settled cost to the goal and rhs the one-step lookahead from successors; a node is
     * consistent when the two match.
     */
    private long[] g;
    private long[] rhs;
    private long[] keys;
    /**
     * Ordered by key, then by index so that equal keys stay distinct; a node's key must not change
     * while it is in the set.
     */
    private final TreeSet<Integer> open = new TreeSet<>(
            Comparator.comparingLong((Integer s) -> keys[s]).thenComparingInt(s -> s));
    private int start = -1;
    private int goal = -1;

    public DStar(int[][] costs) {
        this(costs, null);
    }

    private DStar(int[][] costs, List<Position> positions) {
        this.costs = costs;
        this.positions = positions;
    }

    /**
     * 由地图曲线构建, 下标为 positions 中的下标; 长度为负的曲线(长度无法计算)不可通行
     */
    public static DStar of(List<Curve> curves, List<Position> positions, int startIndex, int endIndex) throws RoutePlanException {
        int n = positions.size();
        if (startIndex < 0 || startIndex >= n || endIndex < 0 || endIndex >= n) {
            throw new RoutePlanException("导航起始点/终点不在地图文件中");
        }
        Map<String, Integer> nameToIndex = new HashMap<>();
        for (int i = 0; i < n; i++) {
            // When two positions share a name, curves attach to the first index.
            nameToIndex.putIfAbsent(positions.get(i).getPosName(), i);
        }
        int[][] costs = new int[n][n];
        for (int[] row : costs) {
            Arrays.fill(row, Integer.MAX_VALUE);
        }
        for (Curve c : curves) {
            Integer s = nameToIndex.get(c.getStartPosName());
            Integer e = nameToIndex.get(c.getEndPosName());
            // Curves that name unknown positions are dropped, as well as negative-length ones.
            if (s == null || e == null || c.len.signum() < 0) {
                continue;
            }
            // Metres become millimetres rounded up, e.g. 1.2341 gives 1234.1, then 1235.
            int cost = c.len.multiply(COST_MULTIPLY).setScale(0, RoundingMode.CEILING).intValue();
            // Parallel curves between the same pair keep only the cheapest.
            costs[s][e] = Math.min(costs[s][e], cost);
        }
        DStar dStar = new DStar(costs, positions);
        dStar.init(startIndex, endIndex);
        return dStar;
    }

    /**
     * 规划从当前起点到终点的路径, 无路径时为空
     */
    public List<Position> plan() {
        computeShortestPath();
        return nowPath();
    }

    /**
     * 当前起点能否抵达终点
     */
    public boolean canRun() {
        return start >= 0 && g[start] < INF;
    }

    /**
     * 将当前起点前往下一站的边标记为阻塞
     * @return 标记的边数, 已在终点或无路可走时为 0
     */
    public long markBlocked() {
        int next = next(start);
        if (start == goal || next < 0) {
            return 0;
        }
        block(start, next);
        return 1;
    }

    /**
     * 增量重新规划
     * @return 当前起点到终点的代价; 已在终点为 0; 无路径为 Integer.MAX_VALUE
     */
    public long rePlan() {
        computeShortestPath();
        // Infinite cost is reported as Integer.MAX_VALUE, although the return type is long.
        return g[start] >= INF ? Integer.MAX_VALUE : g[start];
    }

    /**
     * 从当前起点到终点的路径, 无路径时为空
     */
    public List<Position> nowPath() {
        return pathIndexes().stream().map(positions::get).collect(Collectors.toList());
    }

    /**
     * 机器人沿路径前进一站, 起点随之移动
     */
    public void takeAStep() {
        // Uses the current g values without searching again, so rePlan must run first after any
        // change.
        int next = next(start);
        if (start != goal && next >= 0) {
            start = next;
        }
    }

    /**
     * 规划 start 到 end 的路径, 返回途经点下标(含两端), 无路径时为空
     */
    public List<Integer> planAndGetPointsIndexes(Integer start, Integer end) {
        // Resets the blocked edges as well as the search state.
        init(start, end);
        computeShortestPath();
        return pathIndexes();
    }

    /**
     * 从 start 出发逐站执行 action(当前点, 下一点) 直到终点: 返回 true 即前进一站,
     * 返回 false 则阻塞该边并增量重规划后继续。须先经 planAndGetPointsIndexes 或 of 确定终点。
     * @return 抵达终点为 true, 无路可走为 false
     */
    public boolean runLoop(Integer start, GoAction<Integer> action) {
        if (goal < 0) {
            return false;
        }
        // Moving the start needs no key correction because the heuristic is zero.
        this.start = start;
        computeShortestPath();
        while (this.start != goal) {
            int next = next(this.start);
            if (next < 0) {
                return false;
            }
            if (action.go(this.start, next)) {
                this.start = next;
            } else {
                // Only this edge's source node is updated before the repair search runs.
                block(this.start, next);
                computeShortestPath();
            }
        }
        return true;
    }

    private void init(int start, int goal) {
        int n = costs.length;
        g = new long[n];
        rhs = new long[n];
        keys = new long[n];
        Arrays.fill(g, INF);
        Arrays.fill(rhs, INF);
        open.clear();
        blocked.clear();
        this.start = start;
        this.goal = goal;
        // The goal costs 0 to itself and is the only node seeded into the open set.
        rhs[goal] = 0;
        keys[goal] = 0;
        open.add(goal);
    }

    private void computeShortestPath() {
        while (!open.isEmpty()
                && (keys[open.first()] < Math.min(g[start], rhs[start]) || rhs[start] != g[start])) {
            int u = open.pollFirst();
            // An overconsistent node lowers g to rhs; an underconsistent one resets g to INF and
            // is requeued so it can settle again.
            if (g[u] > rhs[u]) {
                g[u] = rhs[u];
            } else {
                g[u] = INF;
                updateVertex(u);
            }
            // Every predecessor of u is rechecked by scanning the whole column, so each expansion
            // costs O(n).
            for (int s = 0; s < costs.length; s++) {
                if (cost(s, u) < INF) {
                    updateVertex(s);
                }
            }
        }
    }

    private void updateVertex(int u) {
        if (u != goal) {
            long min = INF;
            for (int s = 0; s < costs.length; s++) {
                // rhs is the cheapest successor edge plus that successor's g.
                min = Math.min(min, add(cost(u, s), g[s]));
            }
            rhs[u] = min;
        }
        // 先移除再改键值, 否则有序集合找不到它
        open.remove(u);
        if (g[u] != rhs[u]) {
            keys[u] = Math.min(g[u], rhs[u]);
            open.add(u);
        }
    }

    private void block(int s, int e) {
        blocked.add((long) s * costs.length + e);
        updateVertex(s);
    }

    // 代价最小的下一站, 同代价取离终点更近者(避免在零代价边上打转), 无路可走为 -1
    private int next(int s) {
        int best = -1;
        long min = INF;
        for (int e = 0; e < costs.length; e++) {
            long c = add(cost(s, e), g[e]);
            // On a tie the successor with lower g wins, so a zero-cost edge back to an equal node
            // is not chosen.
            if (c < min || c == min && best >= 0 && g[e] < g[best]) {
                min = c;
                best = e;
            }
        }
        return best;
    }

    private List<Integer> pathIndexes() {
        List<Integer> path = new ArrayList<>();
        if (!canRun()) {
            return path;
        }
        int s = start;
        path.add(s);
        while (s != goal) {
            s = next(s);
            // 路径长度超过节点数说明代价表不一致, 按无路径处理
            if (s < 0 || path.size() > costs.length) {
                return new ArrayList<>();
            }
            path.add(s);
        }
        return path;
    }

    private long cost(int s, int e) {
        int c = costs[s][e];
        // Missing and blocked edges both read as INF.
        return c == Integer.MAX_VALUE || blocked.contains((long) s * costs.length + e) ? INF : c;
    }

    private static long add(long a, long b) {
        return a >= INF || b >= INF ? INF : a + b;
    }
}
