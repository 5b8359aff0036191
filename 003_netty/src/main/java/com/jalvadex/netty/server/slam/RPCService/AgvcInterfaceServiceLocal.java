/*
 * Simulates one robot's navigation service. setNavGoal turns a list of station ids into timed
 * frames along the map curves through BezierUtil and stores them in NavFlag. getAgvCurrentPose and
 * getNavInfo read those frames against the wall clock to report position, heading and status.
 * login records names, setPriority and releasePriority keep a single owner by CAS, and pause and
 * resume freeze the route at one frame and then shift its times. Before any goal is set, the pose
 * is the robot's docking station, or the origin if none is found.
 */
package com.jalvadex.netty.server.slam.RPCService;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.jalvadex.common.utils.StringUtils;
import com.jalvadex.common.utils.collect.Lists;
import com.jalvadex.common.utils.collect.Maps;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.RouteUtils;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.dispatch.BezierUtil;
import com.jalvadex.netty.server.slam.RPCService.util.SlamFakeHelper;
import com.jalvadex.netty.server.slam.SlamLog;
import com.jalvadex.netty.server.slam.entity.Header;
import com.jalvadex.netty.server.slam.entity.NavGoalType;
import com.jalvadex.netty.server.slam.entity.NavInfo;
import com.jalvadex.netty.server.slam.entity.NavStatus;
import com.jalvadex.netty.server.slam.entity.NavType;
import com.jalvadex.netty.server.slam.entity.Pose2d;
import com.jalvadex.netty.server.slam.entity.RunningInfo;
import com.jalvadex.netty.server.slam.entity.StationMark;
import com.jalvadex.system.domain.SysRobot;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds per-robot simulation state; each method reads the shared NavFlag and owner and keeps no
 * other mutable fields.
 */
public class AgvcInterfaceServiceLocal implements RPCServiceLocal
{
    /**
     * Pairs the current route frames with the paused frame index, replaced as one tuple; null
     * route means no goal was ever set, null index means not paused.
     */
    private final NavFlag navFlag = new NavFlag();

    /**
     * Names passed to login; entries are never removed, and setPriority only warns when a name is
     * missing.
     */
    private final ConcurrentSkipListSet<String /*name*/> logged = new ConcurrentSkipListSet<String /*name*/>();

    /**
     * Name of the priority holder, null when free; pauseAgvSpeed refuses to pause while it is
     * null.
     */
    private final AtomicReference<String> owner = new AtomicReference<>();

    Logger navLogger = LogManager.getLogger("navigation");

    public final SysRobot robot;

    /**
     * Pose reported while no route has been set.
     */
    private final Pose2d dockingStation;

    /**
     * The robot may be null or have a blank docking station name; both fall through to the origin
     * pose.
     */
    public AgvcInterfaceServiceLocal(SysRobot robot) {
        this.robot = robot;
        Optional<Position> posOp = Optional.empty();
        if(robot != null && StringUtils.isNotBlank(robot.getDockingStation())){
            // The station is looked up by name in the current graph; its coordinate and direction
            // strings are parsed with Double.parseDouble, which throws on non-numeric text.
            posOp = GraphContext.now().helper.point(robot.getDockingStation());
        }
        // 充电桩找到了
        if(posOp.isPresent()){
            Position pos = posOp.get();
            dockingStation = Pose2d.builder()
                    .x(Double.parseDouble(pos.getPosLocX()))
                    .y(Double.parseDouble(pos.getPosLocY()))
                    .yaw(Double.parseDouble(pos.getPosDir()))
                    .build();
        }
        // 没有充电桩或找不到充电桩
        else{
            // Fallback pose when there is no robot, no station name, or the name is not in the
            // graph.
            dockingStation = Pose2d.builder().x(0D).y(0D).yaw(0D).build();
        }
    }

    @SuppressWarnings("all")
    public RunningInfo getRunningInfo()
    {
        // 固定的模拟运行信息
        String s = "{\n" +
                "\t\"id\": 1,\n" +
                "\t\"jsonrpc\": \"2.0\",\n" +
                "\t\"result\": {\n" +
                "\t\t\"battery_current\": 1.600000023841858,\n" +
                "\t\t\"battery_voltage\": 49.70000076293945,\n" +
                "\t\t\"remaining_voltage\": 77,\n" +
                "\t\t\"current_dist\": 37.651095786101266,\n" +
                "\t\t\"current_running_time\": 999.0,\n" +
                "\t\t\"current_speed\": {\n" +
                "\t\t\t\"v\": 0.0,\n" +
                "\t\t\t\"w\": 0.0\n" +
                "\t\t},\n" +
                "\t\t\"header\": {\n" +
                "\t\t\t\"id\": \"\",\n" +
                "\t\t\t\"map_id\": \"\",\n" +
                "\t\t\t\"name\": \"\",\n" +
                "\t\t\t\"stamp\": 0\n" +
                "\t\t},\n" +
                "\t\t\"location_score\": 0,\n" +
                "\t\t\"running_mode\": \"START\",\n" +
                "\t\t\"running_status\": \"NORMAL\",\n" +
                "\t\t\"total_dist\": 500.0,\n" +
                "\t\t\"total_running_time\": 9999.0\n" +
                "\t}\n" +
                "}";
        // The fixed JSON-RPC envelope is parsed on every call and only its result object is
        // mapped, so every caller gets the same values.
        return JSONObject.parseObject(s).getObject("result", RunningInfo.class, new JSONReader.Feature[0]);
    }

    /**
     * Without a route the docking pose is returned. Otherwise the frame is the paused index if
     * set, else the one SlamFakeHelper picks for the current time; the heading points from the
     * previous frame to this one.
     */
    public Pose2d getAgvCurrentPose()
    {
        NavFlag flag = this.navFlag;
        List<BezierUtil.NavGoalViewFrame> view = flag.lastNavView();
        if(view == null){
            return this.dockingStation;
        }
        Integer nowAt;
        BezierUtil.NavGoalViewFrame nowFrame;
        double dir = 0D;
        // 若暂停，取暂停帧的点，否则取当前时间对应帧的点; a paused robot keeps the heading of that frame
        if((nowAt = flag.pauseAt()) == null){
            nowAt = SlamFakeHelper.nowNavFrame(view);
        }
        // Frame 0 and routes with fewer than two frames keep heading 0, because there is no
        // previous point.
        nowFrame = view.get(nowAt);

        // nowAt=0后续直接跳过避免越界. view.size() >= 2确保能有至少2个点，否则根本就没有线段
        if (view.size() >= 2 && nowAt > 0) {
            // 角度确定
            double bx = view.get(nowAt - 1).getLocation()[0].doubleValue();
            double by = view.get(nowAt - 1).getLocation()[1].doubleValue();
            double nx = nowFrame.getLocation()[0].doubleValue();
            double ny = nowFrame.getLocation()[1].doubleValue();

            // 附角度
            if (bx == nx) {
                // A vertical move gets plus or minus pi/2; moving from y=1 to y=3 gives pi/2.
                dir = by > ny ? -Math.PI * 0.5 : Math.PI * 0.5;
            } else if (by == ny) {
                // A horizontal move gets -pi when going toward smaller x and 0 otherwise.
                dir = bx > nx ? -Math.PI * 1 : 0D;
            } else {
                double k = (by - ny) / (bx - nx);
                // atan covers only -pi/2 to pi/2, so moves toward smaller x are shifted by pi:
                // from (1,1) to (0,0), k=1 gives pi/4, minus pi gives -3pi/4; from (1,0) to (0,1),
                // k=-1 gives -pi/4, plus pi gives 3pi/4.
                dir = Math.atan(k);
                // 象限修正
                if (by > ny && bx > nx) {
                    dir -= Math.PI;
                }
                if (by < ny && bx > nx) {
                    dir += Math.PI;
                }
            }
        }
        Pose2d pos = Pose2d.builder()
                .x(nowFrame.getLocation()[0].doubleValue())
                .y(nowFrame.getLocation()[1].doubleValue())
                .yaw(dir == -0.0D ? 0D : dir)
                .build();
        return pos;
    }

    public int setNavGoal(NavGoalType type)
    {
        NavFlag flag = this.navFlag;
        // A paused state is only logged here; the call continues and the replacement below keeps
        // the pause at the new first frame.
        if(flag.pauseAt() != null){
            navLogger.error("\u673a\u5668\u4eba\u5904\u4e8e\u5bfc\u822a\u6682\u505c\u72b6\u6001\uff0c\u5bfc\u822a\u547d\u4ee4\u5931\u8d25");
        }
        List<String> stations = type.getStations_id();
        // Station ids are resolved against the advanced points keyed by id; an empty or unknown id
        // throws IllegalStateException before any state changes.
        Map<String, Position> idToStationPOJO = Maps.ofProvidedKey(RouteUtils.getAdvancedPoint(), Position::getId);
        String[] stationNames = new String[stations.size()];
        // 将站点编号转成站点名
        for (int i = 0; i < stations.size(); i++)
        {
            String id = stations.get(i);
            if(StringUtils.isEmpty(id) || idToStationPOJO.get(id) == null){
                throw new IllegalStateException("no such pointId in mapFile : " + stations.get(i));
            }
            stationNames[i] = idToStationPOJO.get(id).getPosName();
        }
        // Needs at least one station, since the first and last names are read here.
        navLogger.info("\u4eff\u771f\u670d\u52a1\u63a5\u6536\u5230\u5bfc\u822a\u547d\u4ee4: {}->{}", stationNames[0], stationNames[stationNames.length - 1]);

        BigDecimal[] speeds = new BigDecimal[stationNames.length - 1];
        double v = type.getMax_vel().getV();
        // With a non-zero requested speed every segment gets its curve's max speed in the loop
        // below; with zero the speed entries stay null for BezierUtil.navGoalView.
        if(v != 0d){
            Arrays.fill(speeds, BigDecimal.valueOf(v));
        }
        RouteUtils.getAdvancedCurve();
        BigDecimal[][][] paths = new BigDecimal[stationNames.length - 1][][];
        for (int i = 1 ; i < stationNames.length; i++)
        {
            // Each consecutive pair of names must be joined by a curve in the current graph,
            // otherwise the call throws and the old route stays.
            Optional<Curve> curveOp = GraphContext.now().helper.curve(stationNames[i - 1], stationNames[i]);
            if(!curveOp.isPresent()){
                throw new IllegalStateException("no such path in mapFile : "
                        + stationNames[i - 1] + "->" + stationNames[i]);
            }
            Curve curve = curveOp.get();
            paths[i - 1] = curve.xyArray();
            if(v != 0d){
                speeds[i - 1] = new BigDecimal(curve.getMaxSpeed());
            }
        }
        List<BezierUtil.NavGoalViewFrame> navGoalView = BezierUtil.navGoalView(paths, speeds);
        long offset = System.currentTimeMillis();
        // 帧时间加上当前时间戳，偏移量必须是long
        for (BezierUtil.NavGoalViewFrame f : navGoalView)
        {
            // Frame times come out relative and are shifted to absolute epoch milliseconds, so a
            // frame at 1500 lands 1500 ms after now; getNavInfo and resume compare against
            // System.currentTimeMillis.
            f.setTime(f.getTime().add(new BigDecimal(offset)));
        }

        // Replaces the route; a pause holds at its first frame. Returns false if the state
        // changed concurrently since it was read.
        if(flag.lastNavView(navGoalView)){
            // The logged estimate is the last frame's time minus now, in milliseconds.
            navLogger.info("\u66f4\u65b0\u4e86\u5bfc\u822a\u9884\u89c8\u56fe,\u9884\u8ba1{}ms\u540e\u62b5\u8fbe{}",
                    Lists.peekLast(navGoalView).getTime().longValue() - System.currentTimeMillis(),
                    stationNames[stationNames.length - 1]);
            return 1;
        } else {
            navLogger.error("\u673a\u5668\u4eba\u5904\u4e8e\u5bfc\u822a\u6682\u505c\u72b6\u6001\uff0c\u5bfc\u822a\u547d\u4ee4\u5931\u8d25");
            return -1;
        }
    }

    /**
     * Status is chosen in order: no route is NONE, a pause index is PAUSED, a last frame time
     * already passed is FINISHED, else RUNNING. The two fields are read with separate gets, not
     * from one snapshot.
     */
    public NavInfo getNavInfo()
    {
        NavFlag flag = this.navFlag;
        NavStatus status = flag.lastNavView() == null
                ? NavStatus.NONE
                : flag.pauseAt() != null
                ? NavStatus.PAUSED
                : Lists.peekLast(flag.lastNavView()).getTime().longValue() < System.currentTimeMillis()
                ? NavStatus.FINISHED
                : NavStatus.RUNNING;
        // Only status and header vary; type, trajectory and goal station are fixed placeholders.
        Header header = GraphContext.now().helper.slam().header();
        return NavInfo.builder()
                .type(NavType.NONE)
                .header(header)
                .current_trajectory(Lists.empty())
                .status(status)
                .goal_station(StationMark.builder()
                        .header(header)
                        .pose(Pose2d.builder().x(0d).y(0d).build())
                        .type("")
                        .build()
                ).build();
    }

    /**
     * Any name is accepted and the password is ignored; repeat logins are no-ops and the result is
     * always 0.
     */
    public int login(String userName, String passwd)
    {
        logged.add(userName);
        return 0;
    }

    /**
     * Returns 0 only when the name takes a free priority. For example, A gets 0, A again gets 1,
     * and B gets 1 while A holds it. The ip argument is not used.
     */
    public int setPriority(String name, String ip)
    {
        if(!logged.contains(name)){
            SlamLog.log.warn("{}\u62a2\u5360\u4f18\u5148\u6743\u524d\u672a\u767b\u5f55", name);
        }
        if(name.equals(owner.get())){
            return 1;
        }
        return owner.compareAndSet(null, name) ? 0 : 1;
    }

    public int releasePriority()
    {
        String oldV = owner.get();
        // Releases whoever holds priority; the caller is not checked. Returns 0 once nobody holds it
        // (also when nobody held it), -1 if the owner changed between get and CAS.
        return oldV == null || owner.compareAndSet(oldV, null) ? 0 : -1;
    }

    /**
     * Any owner lets anyone pause; the caller is not compared with the owner.
     */
    public int pauseAgvSpeed(){
        if(owner.get() == null){
            navLogger.error("\u672a\u62a2\u5360\u4f18\u5148\u6743\uff0c\u6682\u505c\u5bfc\u822a\u5931\u8d25");
            return -1;
        }
        NavFlag data = this.navFlag;
        List<BezierUtil.NavGoalViewFrame> navView = data.lastNavView();
        if(navView == null){
            navLogger.warn("\u5bfc\u822a\u6682\u505c\u8b66\u544a\uff1a\u673a\u5668\u4eba\u672a\u5728\u5bfc\u822a\u4e2d");
            // 实际上可以发生，若有线程堆积执行这个方法，但一个先把导航结束发了，还有一个就警告了
            // 但并发环境下pause类似于队列行为，不好说有没有成功
            return 0;
        }
        // A robot paused again stays at the frame where it stopped.
        int nowAt = data.pauseAt() != null ? data.pauseAt() : SlamFakeHelper.nowNavFrame(navView);
        // Pausing at the last frame is treated as done and returns 0 without storing a pause.
        if(nowAt == navView.size() - 1){
            navLogger.warn("\u5bfc\u822a\u6682\u505c\u8b66\u544a\uff1a\u53d1\u8d77\u6682\u505c\u547d\u4ee4\u65f6\u5bfc\u822a\u5df2\u7ecf\u7ed3\u675f");
            return 0;
        }
        // The CAS fails if a goal or another pause replaced the tuple after it was read.
        if(!data.pauseAt(nowAt)){
            navLogger.warn("\u6682\u505c\u5931\u8d25:\u6267\u884c\u6682\u505c\u671f\u95f4 \u91cd\u590d\u6682\u505c\u547d\u4ee4\u5e76\u53d1\u51b2\u7a81 \u6216 \u5bfc\u822a\u89c6\u56fe\u53d1\u751f\u66f4\u65b0");
            return -1;
        }
        else{
            return 0;
        }
    }

    public int resumeAgvSpeed()
    {
        // Clears the pause; 0 on success, -1 on a CAS conflict, and it also succeeds when not
        // paused. The frames are shifted by the time spent paused, so the robot goes on from the
        // frame where it stopped.
        Integer at = navFlag.pauseAt();
        List<BezierUtil.NavGoalViewFrame> view = navFlag.lastNavView();
        if(at != null && view != null){
            // Example: paused at a frame timed 10000, resumed at 13000, so 3000 is added to every
            // frame and the paused frame now matches the current time. The frames are changed in
            // place before the pause is cleared.
            BigDecimal paused = new BigDecimal(System.currentTimeMillis()).subtract(view.get(at).getTime());
            for (BezierUtil.NavGoalViewFrame f : view)
            {
                f.setTime(f.getTime().add(paused));
            }
        }
        return navFlag.pauseAt(null) ? 0 : -1;
    }
}
