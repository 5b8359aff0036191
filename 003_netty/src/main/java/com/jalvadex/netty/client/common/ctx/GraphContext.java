/*
 * Holds one loaded map as a graph, together with the helpers built on it, and tracks robots' curve
 * reservations. now() lazily builds a shared context from the current map record. The constructor
 * parses curves and positions, then creates GraphHelper, AStarHelper and DStarAdapter around
 * itself. LockedGraph keeps a per-curve time table of reservations by robot. useCurves checks a
 * run against a curve's table and records it on the reverse curve, runnableCurves filters a
 * station's outgoing curves by those tables, and close clears the owning robot.
 */
package com.jalvadex.netty.client.common.ctx;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.KT;
import com.jalvadex.common.utils.Tuple2;
import com.jalvadex.common.utils.Tuple3;
import com.jalvadex.common.utils.collect.LongRange;
import com.jalvadex.common.utils.collect.TimeTable;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.dispatch.DStarAdapter;
import com.jalvadex.netty.client.common.enumpool.MapType;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Closeable;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphContext {

    private static final Logger log = LoggerFactory.getLogger("graph_context");
    private static final AtomicReference<GraphContext> now = new AtomicReference<>();

    /**
     * Builds the context from the current map record on first use. When two threads build at once,
     * compareAndSet installs only one context and the other thread returns it. Within this class
     * the reference is only ever set from null.
     */
    public static GraphContext now() {
        GraphContext ref = now.get();
        while (ref == null) {
            SysLoadmap map = BeanProvider.getBean(SysLoadmapMapper.class).now();
            Tuple3<JsonNode, MapType, String> info = StateLess.mapInfo(map);
            ref = new GraphContext(info.first, info.second, info.third);

            if (!now.compareAndSet(null, ref))
                ref = now.get();

            log.info("地图上下文更新为{}", ref.name);
        }
        return ref;
    }

    protected final JsonNode json;

    private final MapType type;
    protected final String name;
    private final Set<Curve> curves;
    private final Set<Position> positions;
    public final GraphHelper helper;
    public final AStarHelper aStar;
    public final DStarAdapter dStar;
    public GraphContext(JsonNode json, MapType type, String name) {
        this.json = json;
        this.type = type;
        this.name = name;
        // Curves and positions must be assigned before the helpers are built, because GraphHelper
        // reads them in its constructor.
        this.curves = StateLess.curves(json, type);
        this.positions = StateLess.positions(json, type);

        this.helper = GraphHelper.inContext(this);
        this.aStar = AStarHelper.inContext(this);
        this.dStar = DStarAdapter.inContext(this);
    }

    public MapType getType() {
        return type;
    }

    public Set<Curve> getCurves() {
        return curves;
    }

    public Set<Position> getPositions() {
        return positions;
    }

    /**
     * Reservation state for this map. ownerRobot is the robot whose runs useCurves records and
     * whose speed sets each run's duration.
     */
    protected final LockedGraph locked = new LockedGraph();
    public class LockedGraph implements Closeable {
        private LockedGraph() {}
        protected final AtomicReference<RobotContext> ownerRobot = new AtomicReference<>();
        public final GraphContext outer = GraphContext.this;
        private final ConcurrentHashMap<Curve, TimeTable<RobotContext>> curveSchedule = new ConcurrentHashMap<>();

        public void useCurves(Curve c) throws Exception {
            this.useCurves(c, System.currentTimeMillis());
        }
        /**
         * Throws IllegalStateException when no robot owns the graph. Throws a checked Exception,
         * after logging, when the run overlaps an entry in c's own table.
         */
        public void useCurves(Curve c, Long beginTime) throws Exception {
            curveSchedule.computeIfAbsent(c, (curve) -> new TimeTable<>());
            RobotContext owner = Optional.ofNullable(ownerRobot.get())
                    .orElseThrow(() -> new IllegalStateException("地图未被占用时调用占据曲线方法"));

            // The range from c.timeRange at the owner's speed is offset by beginTime minus its
            // left end, moving its start to beginTime. Example: 100 to 400 with beginTime 1000
            // becomes 1000 to 1300.
            LongRange range = KT.reMap(c.timeRange(owner.getSpeed()), (r) -> r.offset(beginTime-r.left));

            TimeTable<RobotContext> timeTable = curveSchedule.get(c);
            Tuple2<LongRange, RobotContext> anyLap = timeTable.anyOverLap(range);

            if (anyLap.isNotEmpty()) {
                String errorMsg = String.format("%s试图在%s使用曲线%s失败,与%s在%s对曲线的阻塞冲突",
                        owner.entity.getRobotName(), range.asTimeStr(), c.info(),
                        anyLap.second.entity.getRobotName(), anyLap.first.asTimeStr());
                log.warn(errorMsg);
                throw new Exception(errorMsg);
            } else {
                ///case 若已被顺利占用, 记录占用情况
                GraphContext.this.helper
                        .reversCurve(c)
                        .ifPresent((reverse)-> {
                            // The run is recorded on the reverse curve rather than on c. A later
                            // run on the opposite direction over that time therefore fails the
                            // check above. When c has no reverse curve, nothing is recorded.
                            curveSchedule.putIfAbsent(reverse, new TimeTable<>());
                            TimeTable<RobotContext> rTimeTable = curveSchedule.get(reverse);
                            rTimeTable.merge(range, owner);
                            log.info("{}将在{}阻塞曲线{}", owner.entity.getRobotName(), range.asTimeStr(), reverse.info());
                        });
            }
        }

        /**
         * Returns curves leaving nowAt whose table shows no overlap for a run starting at time.
         * Curves without a table always pass. When a table exists, ownerRobot must be non-null.
         */
        public  Curve[] runnableCurves(String nowAt, Long time) {
            return GraphContext.this.helper.curves((Curve c) -> {
                if (c.getStartPosName().equals(nowAt)) {
                    TimeTable<RobotContext> timeTable = curveSchedule.get(c);
                    // 尚无占用记录的曲线可直接通行
                    if (timeTable == null) return true;
                    // Applies the same shift as useCurves, so the checked range starts at time.
                    LongRange nowTimeRange = KT.reMap(c.timeRange(ownerRobot.get().getSpeed()), (r) -> r.offset(time-r.left));
                    return timeTable.anyOverLap(nowTimeRange).isEmpty();
                } else {
                    return false;
                }
            }).toArray(Curve[]::new);
        }

        /**
         * Lets the locked graph close a try-with-resources block. Afterwards useCurves throws
         * until an owner is set again.
         */
        @Override
        public void close() {
            GraphContext.this.locked.ownerRobot.set(null);
        }
    }
}
