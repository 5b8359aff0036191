/*
 * Indexes a GraphContext's curves and positions by name and answers graph queries for path
 * planning and curve reservation. The constructor builds three indexes: start/end name pairs to
 * curves, names to positions, and each position to the curves leaving it. AStarHelper's search
 * uses nextCurves, point, points and euclideanDistanceOf, and LockedGraph uses reversCurve and
 * curves. slam() exposes a map header for SLAM maps only.
 */
package com.jalvadex.netty.client.common.ctx;

import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.dispatch.EuclideanDistance;
import com.jalvadex.netty.client.common.enumpool.MapType;
import com.jalvadex.netty.server.slam.entity.Header;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import org.apache.commons.collections4.CollectionUtils;

public class GraphHelper {
    private final SlamMap slam = new SlamMap();

    public static final BigDecimal DEFAULT_MAX_SPEED = new BigDecimal("0.5");

    private final GraphContext graphCtx;
    private final Set<Curve> curves;
    private final Map<SimpleCurve, Curve> curveMap;

    private final Set<Position> points;
    private final Map<String, Position> pointsMap;

    /**
     * Outgoing curves per position, matched by start name and built once at construction.
     */
    private final Map<Position, Set<Curve>> nextCurve;

    private GraphHelper(GraphContext ctx) {
        this.graphCtx = ctx;

        curves = ctx.getCurves();
        points = ctx.getPositions();

        curveMap = Maps.ofProvidedKey(curves, SimpleCurve::reduce);
        pointsMap = Maps.ofProvidedKey(points, Position::getPosName);

        nextCurve = new HashMap<>();
        points.forEach((p) -> nextCurve.put(p,
                curves.stream()
                        .filter((c) -> StringUtils.equals(p.getPosName(), c.getStartPosName()))
                        .collect(Collectors.toSet()))
        );
    }

    public static GraphHelper inContext(GraphContext ctx) {
        return new GraphHelper(ctx);
    }


    /**
     * Unknown positions get an empty set rather than null.
     */
    public Set<Curve> nextCurves(Position p) {
        return nextCurve.getOrDefault(p, Collections.EMPTY_SET);
    }

    /**
     * Collects the end names of curves leaving startName, then returns the positions with those
     * names. Names without a matching position are left out.
     */
    public List<Position> accessiblePoints(String startName) {
        if (CollectionUtils.isEmpty(points)) return Lists.empty();
        Set<String> endNames = curves.stream()
                .filter((c) -> startName.equals(c.getStartPosName()))
                .map(Curve::getEndPosName)
                .collect(Collectors.toSet());
        return points.stream()
                .filter((pos) -> endNames.contains(pos.getPosName()))
                .collect(Collectors.toList());
    }

    /**
     * Returns 0 for equal names without checking that they exist. Returns -1 when either name is
     * empty, or when the scan does not find exactly two positions with these names, as with an
     * unknown or duplicated name. Otherwise both points' X and Y go to EuclideanDistance.distance
     * as BigDecimals. AStarHelper treats -1 as unreachable.
     */
    public double euclideanDistanceOf(String startName, String endName) {
        if (StringUtils.isEmpty(startName) || StringUtils.isEmpty(endName)) return -1;

        double dis = startName.equals(endName) ? 0 : -1;
        if (CollectionUtils.isNotEmpty(points) && dis != 0) {
            Position[] ps = points.stream()
                    .filter((p) -> startName.equals(p.getPosName()) || endName.equals(p.getPosName()))
                    .toArray(Position[]::new);
            if (ps.length == 2) {
                dis = EuclideanDistance.distance(new BigDecimal(ps[0].getPosLocX()), new BigDecimal(ps[0].getPosLocY()),
                        new BigDecimal(ps[1].getPosLocX()), new BigDecimal(ps[1].getPosLocY()));
            }
        }
        return dis;
    }

    /**
     * Empty when no curve runs from c's end back to its start.
     */
    public Optional<Curve> reversCurve(Curve c) {
        return Optional.ofNullable(curveMap.get(
                new SimpleCurve(c.getEndPosName(), c.getStartPosName())));
    }

    /**
     * Throws IllegalStateException when the two positions are not joined by a curve in this
     * direction.
     */
    public Curve curve(Position p1, Position p2) {
        String sName = p1.getPosName();
        String eName = p2.getPosName();
        return curve(sName, eName)
                .orElseThrow(() -> new IllegalStateException("非法的站点对象"));
    }

    public Optional<Curve> curve(String s, String e) {
        return Optional.ofNullable(curveMap.get(new SimpleCurve(s, e)));
    }

    public Optional<Curve> curve(Predicate<Curve> filter) {
        return curves.stream().filter(filter).findFirst();
    }

    public Stream<Curve> curves(Predicate<Curve> filter) {
        return curves.stream().filter(filter);
    }

    /**
     * Returns the curves joining consecutive names, or an empty array as soon as one pair has
     * none. At least one name is needed, and a single name gives an empty array. Example: A, B, C
     * yields the A→B and B→C curves.
     */
    public Curve[] curves(String... posNames) {
        Curve[] cs = new Curve[posNames.length - 1];
        for (int i = 1; i < posNames.length; i++) {
            cs[i - 1] = curveMap.get(new SimpleCurve(posNames[i - 1], posNames[i]));
            if(cs[i - 1] == null){
                return new Curve[0];
            }
        }
        return cs;
    }

    public Optional<Position> point(String name) {
       return Optional.ofNullable(pointsMap.get(name));
    }

    public Optional<Position> point(Predicate<Position> filter) {
        return points.stream().filter(filter).findFirst();
    }

    public Stream<Position> points(Predicate<Position> filter) {
        return points.stream().filter(filter);
    }

    /**
     * All or nothing: one position per name in order, or an empty array if any name is unknown.
     * AStarHelper's length check relies on this.
     */
    public Position[] points(String... pointsName) {
        Position[] pos = new Position[pointsName.length];
        for (int i = 0; i < pointsName.length; i++) {
            pos[i] = pointsMap.get(pointsName[i]);
            if(pos[i] == null){
                return new Position[0];
            }
        }
        return pos;
    }

    /**
     * True when every consecutive pair of names has a curve, so lists of zero or one name pass.
     * The pair set is rebuilt on each call.
     */
    public boolean ensurePath(List<String> path) {
        Set<SimpleCurve> curveSet = curves.stream()
                .map(SimpleCurve::reduce)
                .collect(Collectors.toSet());
        for (int i = 1; i < path.size(); i++) {
            if (!curveSet.contains(new SimpleCurve(path.get(i - 1), path.get(i))))
                return false;
        }
        return true;
    }

    /**
     * Throws IllegalStateException unless the context's map type is SLAM.
     */
    public SlamMap slam() {
        if (graphCtx.getType() != MapType.SLAM)
            throw new IllegalStateException("在非slam地图上下文中使用slam特有方法");
        return slam;
    }

    public class SlamMap {
        /**
         * Reads id, name and map_id as text from the context JSON and stamps the header with the
         * current time in milliseconds.
         */
        public Header header() {
            JsonNode maoJson = graphCtx.json;
            return Header.builder()
                    .id(JacksonHelper.tryParseText(maoJson, "id"))
                    .name(JacksonHelper.tryParseText(maoJson, "name"))
                    .map_id(JacksonHelper.tryParseText(maoJson, "map_id"))
                    .stamp(String.valueOf(System.currentTimeMillis()))
                    .build();
        }
    }

    /**
     * Lookup key for curves. Equality and hash come from the two names only, so a key built from
     * names matches the stored curve.
     */
    @EqualsAndHashCode
    private static class SimpleCurve {
        String sName;
        String eName;

        protected SimpleCurve(String sName, String eName) {
            this.sName = sName;
            this.eName = eName;
        }

        public static SimpleCurve reduce(Curve curve) {
            return new SimpleCurve(curve.getStartPosName(), curve.getEndPosName());
        }
    }

}
