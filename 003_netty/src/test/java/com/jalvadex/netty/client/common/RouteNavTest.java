/*
 * Unit tests for the routing and navigation helpers: crossing control against mocked crossing
 * rows, curves and a route read from the demo map, time-based curve booking, D* and A* task
 * assignment on a small two-line map, equality of chained plan frames, and the yaw of an emulated
 * pose. demoMap runs once before all tests. It puts a RouteUtils instance and mocked loadmap and
 * route-plan mappers into RouteUtils' static fields, so the tests that read the demo map depend on
 * it. Shared static state, such as NettyClient's robot map, is written inside a test and removed
 * in a finally block so later tests see it unchanged.
 */
package com.jalvadex.netty.client.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.NettyClient;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.ctx.RobotContext;
import com.jalvadex.netty.client.common.dispatch.BezierUtil;
import com.jalvadex.netty.client.common.enumpool.MapType;
import com.jalvadex.netty.client.common.nav.NavPlanFrame;
import com.jalvadex.netty.server.slam.RPCService.AgvcInterfaceServiceLocal;
import com.jalvadex.netty.server.slam.entity.Speed;
import com.jalvadex.system.domain.SysCrossing;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.domain.SysRobot;
import com.jalvadex.system.domain.SysRoutePlan;
import com.jalvadex.system.domain.SysTask;
import com.jalvadex.system.mapper.SysCrossingMapper;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class RouteNavTest {

    /**
     * Resolved against the JVM working directory, so the tests must run from a directory that has
     * profile as a sibling; demoMap passes its absolute path as the map path, and one test reads
     * upload/demo.json under it.
     */
    private static final File PROFILE = new File("../profile");

    // RouteUtils reads the demo map through its static mappers
    @BeforeAll
    static void demoMap() {
        // The mocked loadmap query returns this single record, type 2 and named demo, for any
        // argument.
        SysLoadmap map = new SysLoadmap();
        map.setMapType(2);
        map.setMapName("demo");
        SysLoadmapMapper loadmapMapper = mock(SysLoadmapMapper.class);
        when(loadmapMapper.selectSysLoadmapList(any())).thenReturn(Collections.singletonList(map));
        SysRoutePlan plan = new SysRoutePlan();
        // Route plan 1 has empty must and disable strings; only route number 1 is stubbed, so any
        // other number gets Mockito's default null.
        plan.setRouteMust("");
        plan.setRouteDisable("");
        SysRoutePlanMapper routePlanMapper = mock(SysRoutePlanMapper.class);
        when(routePlanMapper.selectSysRoutePlanByRouteNo(1L)).thenReturn(plan);
        // setField with a Class target writes static fields, so the static RouteUtils calls in the
        // tests below see this instance and the two mocks.
        RouteUtils routeUtils = new RouteUtils(null);
        routeUtils.setMapPath(PROFILE.getAbsolutePath());
        ReflectionTestUtils.setField(RouteUtils.class, "routeUtils", routeUtils);
        ReflectionTestUtils.setField(RouteUtils.class, "sysLoadmapMapper", loadmapMapper);
        ReflectionTestUtils.setField(RouteUtils.class, "sysRoutePlanMapper", routePlanMapper);
    }

    private static JsonNode json(String text) {
        return JacksonHelper.toJson(text).get();
    }

    private static SysRobot robot(String name) {
        SysRobot r = new SysRobot();
        r.setRobotName(name);
        return r;
    }

    /**
     * Builds a crossing row whose mutex location and direction equal its own, with priority 1 and
     * empty unlock strings; robotName records the holder, and the first test uses "0" for the rows
     * its name calls free.
     */
    private static SysCrossing crossing(String location, long dir, String robotName) {
        SysCrossing c = new SysCrossing();
        c.setCrossingLocation(location);
        c.setCrossingDir(dir);
        c.setCrossingMutexLocation(location);
        c.setCrossingMutexDir(dir);
        c.setRobotName(robotName);
        c.setCrossingPriority(1L);
        c.setCrossingUnlock("");
        c.setCrossingMutexUnlock("");
        return c;
    }

    @Test
    void crossingHeldByAnotherRobotStaysBlockedWhenLiftAndConstraintRowsAreFree() {
        // Each stub returns a new ArrayList rather than an immutable List.of, so the code under
        // test gets a mutable list; type 1 holds R2's row with mutex ST4 direction 2, type 2 is
        // empty, and types 3 and 4 are rows marked "0".
        SysCrossingMapper mapper = mock(SysCrossingMapper.class);
        SysCrossing opposite = crossing("ST2", 1L, "R2");
        opposite.setCrossingMutexLocation("ST4");
        opposite.setCrossingMutexDir(2L);
        SysCrossing lift = crossing("ST2", 1L, "0");
        when(mapper.getSysCrossingType(1L)).thenReturn(new ArrayList<>(List.of(opposite)));
        when(mapper.getSysCrossingType(2L)).thenReturn(new ArrayList<>());
        when(mapper.getSysCrossingType(3L)).thenReturn(new ArrayList<>(List.of(lift)));
        when(mapper.getSysCrossingType(4L)).thenReturn(new ArrayList<>(List.of(crossing("ST2", 1L, "0"))));
        when(mapper.getSysCrossing()).thenReturn(new ArrayList<>());
        when(mapper.getSysCrossingInfo(anyString(), anyLong())).thenReturn(new ArrayList<>(List.of(opposite)));
        NavigationUtils utils = new NavigationUtils();
        ReflectionTestUtils.setField(utils, "sysCrossingMapper", mapper);

        // R1 asks for ST2 direction 1 while R2 holds it. The result is -1, and the lift row still
        // names "0", so the refusal left the free lift row unclaimed.
        assertEquals(-1, utils.crossingControl("ST2", 1L, "R1"));
        assertEquals("0", lift.getRobotName());
    }

    @Test
    void slamBezierKeepsItsControlPointsAndSloRouteCutsOnlyTheListedSegment() throws Exception {
        // Reads curves from the demo map that demoMap installed and picks the one whose info is
        // "ST1 -> CP1"; get() throws if the map has no such curve.
        Curve bezier = RouteUtils.getAdvancedCurve().stream()
                .filter(c -> c.info().equals("ST1 -> CP1")).findFirst().get();
        assertEquals(2, bezier.getControlXY().length);

        // The third argument lists ST2,ST3. The expected route from ST1 still reaches ST3, but it
        // goes through ST4 after ST2, so only the direct ST2 to ST3 step is cut.
        assertArrayEquals(new String[]{"ST1", "ST2", "ST4", "ST3"}, RouteUtils.getSloRouteList("ST1", "ST3", "ST2,ST3"));
    }

    @Test
    void runnableCurvesJudgeBookingsAtTheAskedTime() throws Exception {
        // Builds a SLAM GraphContext straight from the demo file on disk, not through RouteUtils.
        JsonNode demo = json(new String(Files.readAllBytes(new File(PROFILE, "upload/demo.json").toPath())));
        GraphContext graph = new GraphContext(demo, MapType.SLAM, "demo");
        // get() fails the test if R1 is not given the graph.
        GraphContext.LockedGraph locked = new RobotContext(robot("R1")).occupyGraph(graph).get();
        // One hour ahead (60 × 60 × 1000 = 3,600,000 ms), so the booking cannot overlap the
        // current time.
        long later = System.currentTimeMillis() + 3_600_000L;
        // booking ST1 -> ST2 blocks its reverse at that time
        locked.useCurves(graph.helper.curve("ST1", "ST2").get(), later);

        // From ST2 the reverse curve is offered at the current time but not at the booked time.
        assertTrue(Arrays.stream(locked.runnableCurves("ST2", System.currentTimeMillis())).anyMatch(c -> c.info().equals("ST2 -> ST1")));
        assertFalse(Arrays.stream(locked.runnableCurves("ST2", later)).anyMatch(c -> c.info().equals("ST2 -> ST1")));
    }

    @Test
    void dStarAndAStarRoutesSkipATaskNoFreeRobotReachesAndAssignTheNext() {
        // two separate lines: PP1 - ST1 - ST3 and PP2 - ST2 - ST4
        String point = "{\"station_type\":%d,\"station_index\":%d,\"station_pos\":{\"x\":%d,\"y\":%d},\"station_dir\":0,\"id\":\"p%d\"}";
        // Path fields in order: start x,y, end x,y, station_type1, station_index1, then
        // station_index2, with station_type2 fixed at 0; all paths are straight lines with no
        // direction constraint.
        String path = "{\"start_point\":{\"x\":%d,\"y\":%d},\"end_point\":{\"x\":%d,\"y\":%d},\"station_type1\":%d,\"station_index1\":%d,"
                + "\"station_type2\":0,\"station_index2\":%d,\"direction\":0,\"use_direction\":false,\"path_type\":\"line\",\"max_speed\":1.0}";
        // Six points: type 2 index 1 at (0,0) and type 2 index 2 at (0,10), and type 0 indexes 1
        // and 3 at x = 2 and 4 on y = 0, indexes 2 and 4 on y = 10. The four paths join each row
        // left to right, and no path links the two rows.
        String map = "{\"id\":\"m\",\"name\":\"m\",\"map_id\":\"m\",\"advanced_point_vector\":["
                + String.join(",", String.format(point, 2, 1, 0, 0, 1), String.format(point, 0, 1, 2, 0, 2), String.format(point, 0, 3, 4, 0, 3),
                String.format(point, 2, 2, 0, 10, 4), String.format(point, 0, 2, 2, 10, 5), String.format(point, 0, 4, 4, 10, 6))
                + "],\"straight_path_vector\":["
                + String.join(",", String.format(path, 0, 0, 2, 0, 2, 1, 1), String.format(path, 2, 0, 4, 0, 0, 1, 3),
                String.format(path, 0, 10, 2, 10, 2, 2, 2), String.format(path, 2, 10, 4, 10, 0, 2, 4))
                + "]}";
        GraphContext graph = new GraphContext(json(map), MapType.SLAM, "m");
        SysRobot a = robot("RouteNavA"), b = robot("RouteNavB"), c = robot("RouteNavC");
        // Only a and b get a status entry naming their start station; c has none.
        NettyClient.getRobotMap().put(a.getRobotName(), "{\"station\":\"PP1\"}");
        NettyClient.getRobotMap().put(b.getRobotName(), "{\"station\":\"PP2\"}");
        SysTask t0 = task(0, "ST1", "ST3"), t1 = task(1, "ST3", "ST1"), t2 = task(2, "ST2", "ST4");
        try {
            // Tasks are given in the order t0, t1, t2. a takes t0. t1 starts at ST3 on a's row,
            // b's row has no path there, and c has no station, so t1 is skipped and b gets t2: two
            // assignments for three robots.
            Map<SysRobot, SysTask> result = graph.dStar.route(List.of(a, b, c), List.of(t0, t1, t2), new SysRoutePlan());
            assertEquals(2, result.size());
            assertEquals(t0, result.get(a));
            assertEquals(t2, result.get(b));
            // A* gets the same input and must give the same two assignments.
            result = graph.aStar.route(List.of(a, b, c), List.of(t0, t1, t2), new SysRoutePlan());
            assertEquals(2, result.size());
            assertEquals(t0, result.get(a));
            assertEquals(t2, result.get(b));
        } finally {
            // Removes the two entries so the shared static robot map is left as it was.
            NettyClient.getRobotMap().remove(a.getRobotName());
            NettyClient.getRobotMap().remove(b.getRobotName());
        }
    }

    private static SysTask task(long no, String start, String dest) {
        SysTask t = new SysTask();
        t.setTaskNo(no);
        // Creation times rise with the task number: t0 at 1000 ms, t1 at 2000 ms and t2 at 3000 ms
        // after the epoch.
        t.setCreateTime(new Date(1000L * (no + 1)));
        t.setTaskMsg(String.format("{\"start\":{\"station\":\"%s\",\"project\":\"p\"},\"destination\":{\"station\":\"%s\",\"project\":\"p\"}}", start, dest));
        return t;
    }

    @Test
    void chainedPlanFramesHashAndCompareWithoutWalkingTheChain() {
        Speed speed = Speed.builder().v(0.5D).w(0D).build();
        NavPlanFrame head = new NavPlanFrame(Position.builder().posName("ST1").posLocX("2").posLocY("0").build(), speed, 0);
        NavPlanFrame next = new NavPlanFrame(Position.builder().posName("ST2").posLocX("4").posLocY("0").build(), speed, 4);
        // The two frames refer to each other, so an equals or hashCode that followed pre or next
        // would recurse between them; collecting into a set calls both.
        head.setNext(next);
        next.setPre(head);

        Set<NavPlanFrame> frames = List.of(head, next).stream().collect(Collectors.toSet());
        assertEquals(2, frames.size());
        assertNotEquals(head, next);
    }

    @Test
    void emulatedPoseHeadsAlongADiagonalStep() throws Exception {
        double[][] steps = {{0, 0, 1, 1}, {1, 1, 0, 0}, {1, 0, 0, 1}, {0, 1, 1, 0}};
        // Each expected yaw is atan2(dy, dx) of its step. (0,0) to (1,1) gives atan2(1, 1) = π/4,
        // (1,1) to (0,0) gives atan2(-1, -1) = -3π/4, and the last two steps cover the other two
        // diagonals.
        double[] yaws = {Math.PI / 4, -3 * Math.PI / 4, 3 * Math.PI / 4, -Math.PI / 4};
        for (int i = 0; i < steps.length; i++) {
            // A fresh service for each step, so no view from an earlier step carries over.
            AgvcInterfaceServiceLocal service = new AgvcInterfaceServiceLocal(null);
            // navFlag and its lastNavView method are reached by reflection with setAccessible,
            // which lets the test set the view frames directly.
            Field flagField = AgvcInterfaceServiceLocal.class.getDeclaredField("navFlag");
            flagField.setAccessible(true);
            Object flag = flagField.get(service);
            Method setView = flag.getClass().getDeclaredMethod("lastNavView", List.class);
            setView.setAccessible(true);
            double[] s = steps[i];
            // both frames lie in the past, so the pose is the second one
            setView.invoke(flag, List.of(
                    new BezierUtil.NavGoalViewFrame(BigDecimal.ONE, new BigDecimal[]{BigDecimal.valueOf(s[0]), BigDecimal.valueOf(s[1])}),
                    new BezierUtil.NavGoalViewFrame(BigDecimal.TEN, new BigDecimal[]{BigDecimal.valueOf(s[2]), BigDecimal.valueOf(s[3])})));
            // The 1e-9 tolerance absorbs floating-point rounding; the message names the failing
            // step.
            assertEquals(yaws[i], service.getAgvCurrentPose().getYaw(), 1e-9, "step " + i);
        }
    }
}
