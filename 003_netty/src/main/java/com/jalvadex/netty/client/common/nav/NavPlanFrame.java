/*
 * Builds and walks a doubly linked chain of plan frames, one per station on a route. Each frame
 * holds the station position, the speed used to reach it and the least time that hop should take.
 * of looks up the curve for each consecutive pair of positions and derives speed and minimum time
 * from the curve length. It then links the frames through next and pre and flags the tail as
 * terminated. path turns the chain back into a position list and only accepts the head frame.
 */
package com.jalvadex.netty.client.common.nav;

import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.common.utils.Tuple2;
import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.ctx.GraphHelper;
import com.jalvadex.netty.server.slam.entity.Speed;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 规划帧, 依次表示从每节点前往下一节点的底层导航指令
 *
 */
@Data
public class NavPlanFrame {
    /**
     * The frames form a doubly linked chain. The head has a null pre, and only the last frame has
     * terminated set to true. equals and hashCode leave the links out, so they never walk the
     * chain.
     */
    @EqualsAndHashCode.Exclude
    public NavPlanFrame next;
    @EqualsAndHashCode.Exclude
    public NavPlanFrame pre;
    public Position position;
    public Speed speed;
    public long minCostTime;
    public boolean terminated;

    public NavPlanFrame(Position position, Speed speed, long minCostTime) {
        this.position = position;
        this.speed = speed;
        this.minCostTime = minCostTime;
    }

    /**
     *  从路径头开始获取完整路径
     *
     * @return  获取的路径结果
     * @throws IllegalStateException  对非头部帧获取路径时抛出
     */
    public List<Position> path() throws IllegalStateException {
        if(pre != null) {
            throw new IllegalStateException("对非头部帧获取路径,路径不全");
        }

        return Lists.seqUntilNull(this, NavPlanFrame::getNext, Integer.MAX_VALUE).stream()
                .map(e->e.position).collect(Collectors.toList());
    }

    /**
     * 从路线构建规划链表
     * @param path 路线
     * @param allCurves  地图
     * @return 规划的链表头
     */
    public static NavPlanFrame of(List<Position> path, Set<Curve> allCurves, Speed maxSpeed) {
        // Curves are keyed by what Curve::simplify returns, and the loop below looks them up by
        // the ordered pair (previous station name, current station name).
        Map<Tuple2<String, String>, Curve> curveMap = Maps.ofProvidedKey(allCurves, Curve::simplify);

        /* 确定每段曲线 */
        Curve[] curves = new Curve[path.size() - 1];
        // A path of n positions needs n-1 curves. An empty path fails with
        // NegativeArraySizeException when the array is sized. A one-position path yields a
        // head-only chain, and that head is marked terminated.
        Position last = path.get(0);
        Position now = last;

        for (int i = 1; i < path.size() ; i++) {
            last = now;
            now = path.get(i);

            // If any step has no matching curve, the whole plan is aborted rather than returning a
            // partial chain.
            Curve tc = curveMap.get(Tuple2.of(last.getPosName(), now.getPosName()));
            if(tc == null) {
                throw new IllegalStateException("无法规划路径");
            }

            curves[i-1] = tc;
        }

        /* 转换成规划器帧链表 */
        NavPlanFrame r = new NavPlanFrame(path.get(0), Speed.builder().v(0.5D).w(0D).build(), 0);

        NavPlanFrame t = r;
        int posIndex = 1;
        // Curve i ends at path position i+1, so posIndex pairs each new frame with the station
        // that its curve reaches.
        for (Curve c : curves) {
            BigDecimal len = c.len;
            // Speed is chosen in this order: an explicit maxSpeed wins; otherwise the curve's own
            // max speed string is used, or GraphHelper.DEFAULT_MAX_SPEED when that string is
            // blank.
            BigDecimal speed = maxSpeed == null ?
                    (StringUtils.isBlank(c.getMaxSpeed())? GraphHelper.DEFAULT_MAX_SPEED : new BigDecimal(c.getMaxSpeed())) :
                    BigDecimal.valueOf(maxSpeed.getV());
            // Divides length by speed at len's scale with HALF_DOWN rounding, and longValue then
            // drops any remaining fraction. For example, len 10 and speed 0.3 give 33. A zero
            // speed throws ArithmeticException.
            long minCost = len.divide(speed,RoundingMode.HALF_DOWN).longValue();

            NavPlanFrame n = new NavPlanFrame(
                    path.get(posIndex++),
                    Speed.builder().v(speed.doubleValue()).w(0D).build(),
                    minCost
            );

            t.setNext(n);
            n.setPre(t);
            t = n;
        }
        // Navigator checks this flag to tell arrival at the final station apart from arrival at an
        // intermediate one.
        t.terminated = true;

        return r;
    }

    @Override
    public String toString() {
        // Printing the identity hash stops toString from following next and pre. Lombok's
        // generated toString would include both links and recurse through the chain.
        return String.valueOf(System.identityHashCode(this));
    }
}
