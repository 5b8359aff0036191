/*
 * Loads the active warehouse map and runs shortest-path searches over its stations. getMapInfo
 * reads the first row of the load-map table, parses `<mapPath>/upload/<mapName>.json`, and caches
 * the result in an atomic reference keyed by map name. getAdvancedPoint and getAdvancedCurve turn
 * that JSON into Position and Curve lists, with one parsing path for each MapType. The route
 * methods build a cost matrix from those lists, block stations listed in route plan 1, and hand
 * the matrix to DijkstraPath. lastStation matches a robot coordinate against a path through the
 * current GraphContext.
 */
package com.jalvadex.netty.client.common;

import com.jalvadex.common.utils.BeanProvider;
import com.jalvadex.common.utils.Tuple3;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.ctx.GraphContext;
import com.jalvadex.netty.client.common.dispatch.BezierUtil;
import com.jalvadex.netty.client.common.enumpool.MapType;
import com.jalvadex.system.domain.SysLoadmap;
import com.jalvadex.system.mapper.SysLoadmapMapper;
import com.jalvadex.system.mapper.SysRoutePlanMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 路径搜索算法
 *
 */
@Component
@Data
public class RouteUtils {

    private static final Logger log = LoggerFactory.getLogger(RouteUtils.class);

    /**
     * Base directory for map files; getMapInfo appends `/upload/<mapName>.json` to it.
     */
    @Value("${aubo.profile}")
    private String mapPath;

    @Autowired
    private final BeanProvider beanProvider;

    /**
     * Holds the Spring-created bean so the static methods can reach its mapPath. Because init sets
     * it, calling any static method before init makes this, and the mapper fields below, throw
     * NullPointerException.
     */
    private static RouteUtils routeUtils;
    public static int [][] myCost = null;
    private static SysLoadmapMapper sysLoadmapMapper;
    private static SysRoutePlanMapper sysRoutePlanMapper;
    public static final ConcurrentHashMap<String, List<String>> currentPathMap = new ConcurrentHashMap<>();

    /**
     * <地图json,地图类型,地图名称>
     */
    private static final AtomicReference<Tuple3<JsonNode,MapType, String>> nowMapInfo = new AtomicReference<>(Tuple3.empty3());

    /**
     * Must run before any static method is used, since it sets the static instance and resolves
     * both mappers through the static BeanProvider.getBean.
     */
    @PostConstruct
    public void init() {
        routeUtils = this;
        routeUtils.mapPath = mapPath;
        sysRoutePlanMapper = BeanProvider.getBean(SysRoutePlanMapper.class);
        sysLoadmapMapper = BeanProvider.getBean(SysLoadmapMapper.class);
    }

    /**
     * Queries the load-map table on every call and uses only the first row. The file is re-read
     * only when that row's map name differs from the cached name. If the table is empty, the
     * previously cached map is returned. If nothing was ever cached, the method throws
     * IllegalStateException.
     */
    public  static Tuple3<JsonNode,MapType, String> getMapInfo() {
        List<SysLoadmap> sysLoadmaps = sysLoadmapMapper.selectSysLoadmapList(null);
        if(CollectionUtils.isNotEmpty(sysLoadmaps)){
            SysLoadmap sysLoadmap = sysLoadmaps.get(0);
            MapType mapType = MapType.of(sysLoadmap.getMapType());
            String mapName = sysLoadmap.getMapName();
            // The cache is keyed on the name alone, so changing only the map type of a row with
            // the same name does not trigger a reload.
            if(!nowMapInfo.get().isEmpty3() && nowMapInfo.get().third.equals(mapName)){
                //pass
            }else {
                JsonNode mapJsonInfo;
                try {
                    switch (mapType){
                        case SEER:
                            // SEER and SLAM maps use the same file path and are both parsed as
                            // plain JSON; they differ only in how the point and curve readers walk
                            // the tree later.
                            byte[] bytes = Files.readAllBytes(Paths.get(routeUtils.mapPath + "/upload/" + sysLoadmap.getMapName() + ".json"));
                            mapJsonInfo = JacksonHelper.OBJECT_MAPPER.readTree(bytes);
                            break;
                        case SLAM:
                            byte[] bytesSlam = Files.readAllBytes(Paths.get(routeUtils.mapPath + "/upload/" + sysLoadmap.getMapName() + ".json"));
                            mapJsonInfo = JacksonHelper.OBJECT_MAPPER.readTree(bytesSlam);
                            break;
                        default:
                            throw new IllegalStateException("illegal mapType : " + mapType);
                    }
                }catch (IOException e){
                    // Any read or parse failure, not only a missing file, surfaces as this
                    // IllegalStateException, and the original IOException is not attached.
                    throw new IllegalStateException("地图文件不存在 : " + routeUtils.mapPath + sysLoadmap.getMapName());
                }
                Tuple3<JsonNode,MapType, String> now = Tuple3.of(mapJsonInfo,mapType, mapName);
                Tuple3<JsonNode,MapType, String> mapInfo;
                // Retries the compare-and-set until either this thread installs its tuple or the
                // stored tuple already equals it, for example when another thread loaded the same
                // map. A lost race only logs a warning and tries again.
                while (!(mapInfo = nowMapInfo.get()).equals(now)){
                    if(nowMapInfo.compareAndSet(mapInfo,now)){
                        break;
                    }else {
                        log.warn("地图信息更新并发冲突,再次尝试");
                    }
                }
            }
        }
        // Reached when the table has no rows and no earlier call cached a map.
        if(nowMapInfo.get().isEmpty3()) {
            throw new IllegalStateException("未配置地图文件");
        }
        return nowMapInfo.get();
    }

    /**
     * Each call goes through getMapInfo, so it costs a database query and may trigger a map
     * reload.
     */
    public  static  MapType nowMapType(){
        return getMapInfo().second;
    }

    /**
     * Same as nowMapType: it queries the table and may reload the file.
     */
    public  static  String nowMapName(){
        return getMapInfo().third;
    }

    //    获取有向图
    public static int[][] getCost(String [] conflict) {
        // Loads the current points only to size the matrix; the returned n×n matrix keeps Java's
        // default zeros and the conflict argument is not read.
        List<Position> points = getAdvancedPoint();

        int[][] costs = new int[points.size()][points.size()];
        return costs;
    }
    /**
     * 迪杰特斯拉算法求最短路径 -- 节点名称转节点位置 int[]
     * @param start 起始点
     * @param end 结束点
     * @return
     */
    public static double getRoute(String start, String end){
        // Builds the same cost matrix as getRouteList and passes it to DijkstraPath.dijkstra,
        // returning its numeric result rather than a station list.
        List<Position> points = getAdvancedPoint();
        String [] node = points.stream().map(Position::getPosName)
                .collect(Collectors.toList()).toArray(new String[points.size()]);
        List<Curve> curves = getAdvancedCurve();
        AtomicInteger index = new AtomicInteger();
        // Reads the disabled stations from route plan number 1. A missing plan or a null
        // routeDisable field throws NullPointerException here.
        String routeDisable = sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getRouteDisable();
        String[] routeDisableList = routeDisable.split(",");
        Map<String, Position> nameToPointMap =points.stream().collect(Collectors.toMap(Position::getPosName, x->x));
        // Gives each station its position in the points list: the first point gets 0, the second
        // 1, and so on. Collectors.toMap throws IllegalStateException if two points share a name.
        Map<String, Integer> nameToIndexMap =points.stream().collect(Collectors.toMap(Position::getPosName, x-> index.getAndAdd(1)));



        // Matrix convention: -1 means no direct edge, 0 is a station to itself, and any other
        // value is an edge cost.
        int[][] costs = new int[points.size()][points.size()];
        for(int i=0;i<points.size();i++) {
            Arrays.fill(costs[i], -1);
            for(int j=0;j<points.size();j++) {
                if (i == j) {//起点到自己的距离为0
                    costs[i][j]=0;
                }
            }
        }

        for (Curve c :curves ) {
            // If a curve names a station missing from the points list, get returns null and
            // unboxing to int throws NullPointerException.
            int s =  nameToIndexMap.get(c.getStartPosName());
            int e =  nameToIndexMap.get(c.getEndPosName());
            BigDecimal cost = c.len;
            // The curve length is scaled by ten and truncated toward zero, so a length of 2.57
            // becomes 25. When two curves join the same ordered pair of stations, the later one
            // overwrites the earlier.
            costs[s][e] = cost.multiply(new BigDecimal(10)).intValue();
        }
        
        // Runs after all costs are filled so the blocking wins. Every curve that starts or ends at
        // a disabled station is reset to -1, which cuts that station off in both directions
        // whenever both curve directions exist.
        for (int i = 0; i<routeDisableList.length;i++){
            for (Curve c : curves){
                int s =  nameToIndexMap.get(c.getStartPosName());
                int e =  nameToIndexMap.get(c.getEndPosName());
                if(c.getStartPosName().equals(routeDisableList[i]) || c.getEndPosName().equals(routeDisableList[i])){
                    costs[s][e] = -1;
                }
            } 
        }
        
        // The node array and nameToIndexMap come from the same points order, so row i of costs and
        // node[i] describe the same station.
        DijkstraPath dijkstraPath = new DijkstraPath(points.size());
        double route = dijkstraPath.dijkstra(costs, node, start, end);
        System.out.println(route);
        return route;
    }
    /**
     *迪杰特斯拉算法求最短路径 -- 节点名称转节点位置 String []
     * @param start 起始点
     * @param end 结束点
     * @return
     */
    public static String[] getSloRouteList(String start, String end, String paths) throws IOException {
        // Like getRouteList, but also removes the direct curve between the first two names in the
        // comma-separated paths argument. If paths holds a single name, reading muxPaths[1] throws
        // ArrayIndexOutOfBoundsException as soon as a curve starts at that name.
        String [] muxPaths = paths.split(",");
        List<Position> points = getAdvancedPoint();
        String [] node = points.stream().map(Position::getPosName)
                .collect(Collectors.toList()).toArray(new String[points.size()]);
        List<Curve> curves = getAdvancedCurve();
        // Route plan 1 is queried twice, once for each field. A null routeMust or routeDisable
        // throws NullPointerException at the split below.
        String routeMust = sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getRouteMust();
        String routeDisable = sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getRouteDisable();
        String[] routeMustList = routeMust.split(",");
        String[] routeDisableList = routeDisable.split(",");
        AtomicInteger index = new AtomicInteger();
        Map<String, Position> nameToPointMap =points.stream().collect(Collectors.toMap(Position::getPosName, x->x));
        Map<String, Integer> nameToIndexMap =points.stream().collect(Collectors.toMap(Position::getPosName, x-> index.getAndAdd(1)));

        int[][] costs = new int[points.size()][points.size()];
        for(int i=0;i<points.size();i++) {
            Arrays.fill(costs[i], -1);
            for(int j=0;j<points.size();j++) {
                if (i == j) {//起点到自己的距离为0
                    costs[i][j]=0;
                }
            }
        }
        for (Curve c :curves ) {
            // Boxed Integer indices still unbox when used as array subscripts, so an unknown
            // station name throws NullPointerException just as in getRoute.
            Integer s = nameToIndexMap.get(c.getStartPosName());
            Integer e = nameToIndexMap.get(c.getEndPosName());
            BigDecimal cost = c.len;
            costs[s][e] = cost.multiply(new BigDecimal(10)).intValue();
        }
        for (int i = 0; i<routeDisableList.length;i++){
            for (Curve c : curves){
                Integer s = nameToIndexMap.get(c.getStartPosName());
                Integer e = nameToIndexMap.get(c.getEndPosName());
                if(c.getStartPosName().equals(routeDisableList[i]) || c.getEndPosName().equals(routeDisableList[i])){
                    costs[s][e] = -1;
                }
            }
        }
        // Applied last, so it overrides the costs set above. For paths "ST1,ST2,ST3", only ST1→ST2
        // is set to -1; ST2→ST1 and ST2→ST3 keep their costs, and the names after the second are
        // ignored.
        for (Curve c : curves){
            Integer s = nameToIndexMap.get(c.getStartPosName());
            Integer e = nameToIndexMap.get(c.getEndPosName());
            // Cuts only the direct curve from the first listed station to the second.
            if(c.getStartPosName().equals(muxPaths[0]) && c.getEndPosName().equals(muxPaths[1])){
                costs[s][e] = -1;
            }
        }
        // Same search as getRouteList, run on the matrix with the extra cut.
        DijkstraPath dijkstraPath = new DijkstraPath(points.size());
        String[] routeList = dijkstraPath.dijkstraList(costs, node, start, end);

        return routeList;
    }
    /**
     *迪杰特斯拉算法求最短路径 -- 节点名称转节点位置 String []
     * @param start 起始点
     * @param end 结束点
     * @return
     */
    public static String[] getRouteList(String start, String end) throws IOException {
        // Builds the length×10 cost matrix, removes curves touching stations disabled in route
        // plan 1, and returns the station list from DijkstraPath.dijkstraList. Unknown station
        // names and a missing route plan fail the same way as in getSloRouteList.
        List<Position> points = getAdvancedPoint();
        String [] node = points.stream().map(Position::getPosName)
                .collect(Collectors.toList()).toArray(new String[points.size()]);
        List<Curve> curves = getAdvancedCurve();
        String routeMust = sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getRouteMust();
        String routeDisable = sysRoutePlanMapper.selectSysRoutePlanByRouteNo(1L).getRouteDisable();
        String[] routeMustList = routeMust.split(",");
        String[] routeDisableList = routeDisable.split(",");
        AtomicInteger index = new AtomicInteger();
        Map<String, Position> nameToPointMap =points.stream().collect(Collectors.toMap(Position::getPosName, x->x));
        Map<String, Integer> nameToIndexMap =points.stream().collect(Collectors.toMap(Position::getPosName, x-> index.getAndAdd(1)));

        int[][] costs = new int[points.size()][points.size()];
        for(int i=0;i<points.size();i++) {
            Arrays.fill(costs[i], -1);
            for(int j=0;j<points.size();j++) {
                if (i == j) {//起点到自己的距离为0
                    costs[i][j]=0;
                }
            }
        }
        for (Curve c :curves ) {
           int s =  nameToIndexMap.get(c.getStartPosName());
            int e =  nameToIndexMap.get(c.getEndPosName());
            BigDecimal cost = c.len;
            costs[s][e] = cost.multiply(new BigDecimal(10)).intValue();
        }
        for (int i = 0; i<routeDisableList.length;i++){
            for (Curve c : curves){
                int s =  nameToIndexMap.get(c.getStartPosName());
                int e =  nameToIndexMap.get(c.getEndPosName());
                if(c.getStartPosName().equals(routeDisableList[i]) || c.getEndPosName().equals(routeDisableList[i])){
                    costs[s][e] = -1;
                }
            }
        }
        DijkstraPath dijkstraPath = new DijkstraPath(points.size());
        String[] routeList = dijkstraPath.dijkstraList(costs, node, start, end);

        return routeList;
    }

    /**
     * Reads stations from the cached map JSON. The list key and the field names depend on the map
     * type, and the list follows the file's order, which the route methods rely on for matrix
     * indices.
     */
    public static List<Position> getAdvancedPoint(){
        Tuple3<JsonNode, MapType, String> nowMapInfo = getMapInfo();
        MapType mapType = nowMapInfo.second;
        JsonNode mapJson = nowMapInfo.first;
        List<Position> result = new ArrayList<>();
        Optional<JsonNode> posListOp;
        switch (mapType) {
            case SEER:
                posListOp =  JacksonHelper.tryGet(mapJson,"advancedPointList");
                break;
            case SLAM:
                posListOp =  JacksonHelper.tryGet(mapJson,"advanced_point_vector");
                break;
            default:
                throw new IllegalStateException("illegal mapType : " + mapType);
        }
        // A missing or non-array point list yields an empty list rather than an error, which gives
        // zero-sized matrices later.
        if(posListOp.isPresent() && posListOp.get().isArray()){
            for (JsonNode posNode : posListOp.get()) {
                // SEER points keep an empty id; only SLAM points read one from the file.
                String id ="";
                String posName,dir,x,y;
                switch (mapType){
                    case SEER:
                        posName = JacksonHelper.tryGet(posNode,"instanceName").map(JsonNode::asText).orElse("");
                        dir = JacksonHelper.tryGet(posNode,"dir").map(JsonNode::asText).orElse("");
                        x = JacksonHelper.linkedGet(posNode).to("pos").to("x").text();
                        y = JacksonHelper.linkedGet(posNode).to("pos").to("y").text();
                        break;
                    case SLAM:
                        // The station name is the type prefix followed by the index text; for
                        // example, station_type 1 with station_index 7 gives "CP7". An unsupported
                        // type makes ofStationType throw.
                        posName = ofStationType(JacksonHelper.tryParseInt(posNode,"station_type"))+ JacksonHelper.tryParseText(posNode,"station_index");
                        x = JacksonHelper.linkedGet(posNode).to("station_pos").to("x").text();
                        y = JacksonHelper.linkedGet(posNode).to("station_pos").to("y").text();
                        dir = JacksonHelper.tryParseText(posNode,"station_dir");
                        id =  JacksonHelper.tryParseText(posNode,"id");
                        break;
                    default:
                        throw new IllegalStateException("mapType is null");
                }
                result.add(Position.builder()
                                .posName(posName)
                                .posLocY(y)
                                .posLocX(x)
                                .posDir(dir)
                                .id(id)
                                .build());
            }
        }
        return result;
    }

    /**
     * Dispatches on the cached map type to the matching curve parser; both parsers read the same
     * JsonNode returned by getMapInfo.
     */
    public static List<Curve> getAdvancedCurve(){
        Tuple3<JsonNode, MapType, String> nowMapInfo = getMapInfo();
        MapType mapType = nowMapInfo.second;
        JsonNode mapJson = nowMapInfo.first;
        List<Curve> r;
        switch (mapType) {
            case SEER:
                r = getAdvancedCurveList(mapJson);
                break;
            case SLAM:
                r = getAdvancedCurveListSlam(mapJson);
                break;
            default:
                throw new IllegalStateException("无法解析的地图类型");
        }
        return r;
    }

    /**
     * SEER curves are one-way entries, each with a start and end instance name, direction and
     * position. If the list key is absent, the result is an empty list.
     */
    private static List<Curve> getAdvancedCurveList(JsonNode mapJson){
        Optional<JsonNode> adOp = JacksonHelper.tryGet(mapJson,"advancedCurveList");
        List<Curve> r = new ArrayList<Curve>();
        if(adOp.isPresent()){
            for (JsonNode item : adOp.get()) {
                JacksonHelper.LinkedGetNode root = JacksonHelper.linkedGet(item);
                Curve.CurveBuilder c = Curve.builder()
                        .startPosName(root.to("startPos").to("instanceName").text())
                        .endPosName(root.to("endPos").to("instanceName").text())
                        .startPosDir(root.to("startPos").to("dir").text())
                        .endPosDir(root.to("endPos").to("dir").text())
                        .startPosLocX(root.to("startPos").to("pos").to("x").text())
                        .endPosLocX(root.to("endPos").to("pos").to("x").text())
                        .startPosLocY(root.to("startPos").to("pos").to("y").text())
                        .endPosLocY(root.to("endPos").to("pos").to("y").text())
                        .type(JacksonHelper.tryParseText(item,"className"))
                        .curveOccupy(false);
                // Collects control points named controlPos1, controlPos2, and so on, until one is
                // missing or lacks x or y. Numbering must be contiguous: with controlPos1 and
                // controlPos3 present, only controlPos1 is read.
                StringBuilder prefix = new StringBuilder("controlPos");
                int num = 1;
                List<Point2d> xy = new ArrayList<>();
                JsonNode j,x,y;
                while (null != (j = item.get(prefix.append(num).toString()))
                        && null != (x = j.get("x"))
                        && null != (y = j.get("y"))){
                    xy.add(Point2d.of(x.asText(),y.asText()));
                    num++;
                    // Trims the builder back to "controlPos" so that the next number replaces the
                    // old one instead of being appended, which would give "controlPos12".
                    prefix.delete("controlPos".length(),prefix.length());
                }
                r.add(c.controlXY(xy.toArray(new Point2d[0])).build());
            }
        }
        return r;
    }

    /** 贝塞尔曲线与直线合并，并追加各自的反向曲线 */
    private static List<Curve> getAdvancedCurveListSlam(JsonNode mapJson){
        // Straight curves are added after the Bezier curves, so the forward curves come first in
        // file order.
        List<Curve> curves = new java.util.ArrayList<>(curveOfBezier(mapJson));
        curves.addAll(curveOfStraight(mapJson));
        // The mapped list is fully collected before addAll, so the list is not modified while it
        // is being streamed. The result holds twice the forward count: 3 Bezier curves and 2
        // straight curves give 10.
        curves.addAll(curves.stream().map(Curve::reverse).collect(Collectors.toList()));
        return curves;
    }

    private static List<Curve> curveOfStraight(JsonNode mapJson){
        List<Curve> r = new java.util.ArrayList<Curve>();
        JsonNode straightPath = mapJson.get("straight_path_vector");
        if (straightPath != null) {
            for (JsonNode item : straightPath) {
                JacksonHelper.LinkedGetNode root = JacksonHelper.linkedGet(item);
                // The station index is appended via the JsonNode's JSON text, so station_type1 0
                // with a numeric station_index1 of 5 gives "ST5". A missing index field appends
                // "null". Both ends take the same direction field.
                Curve curve =  Curve.builder()
                        .startPosLocX(root.to("start_point").to("x").text())
                        .startPosLocY(root.to("start_point").to("y").text())
                        .startPosName(ofStationType(JacksonHelper.tryParseInt(item, "station_type1"))+ (item.get("station_index1")))
                        .startPosDir(JacksonHelper.tryParseText(item, "direction"))
                                .endPosLocX(root.to("end_point").to("x").text())
                                .endPosLocY(root.to("end_point").to("y").text())
                        .endPosName(ofStationType(JacksonHelper.tryParseInt(item, "station_type2"))+ (item.get("station_index2")))
                        .endPosDir(JacksonHelper.tryParseText(item, "direction"))
                        .curveOccupy(JacksonHelper.tryParseBool(item,"use_direction"))
                        .type(JacksonHelper.tryParseText(item,"path_type"))
                        .maxSpeed(JacksonHelper.tryParseText(item,"max_speed"))
                        .controlXY(new Point2d[0])
                        .build();
                r.add(curve);
            }
        }
        return r;
    }

    private static List<Curve> curveOfBezier(JsonNode mapJson){
        List<Curve> r = new java.util.ArrayList<Curve>();
        JsonNode bezier_path_vector = mapJson.get("bezier_path_vector");
        if (bezier_path_vector != null) {
            for (JsonNode item : bezier_path_vector) {
                JacksonHelper.LinkedGetNode root = JacksonHelper.linkedGet(item);
                // Same fields as a straight curve. controlXY starts as an empty array and is
                // replaced only when control_points exists.
                Curve.CurveBuilder curve =  Curve.builder()
                        .startPosLocX(root.to("start_point").to("x").text())
                        .startPosLocY(root.to("start_point").to("y").text())
                        .startPosName(ofStationType(JacksonHelper.tryParseInt(item, "station_type1"))+ (item.get("station_index1")))
                        .startPosDir(JacksonHelper.tryParseText(item, "direction"))
                        .endPosLocX(root.to("end_point").to("x").text())
                        .endPosLocY(root.to("end_point").to("y").text())
                        .endPosName(ofStationType(JacksonHelper.tryParseInt(item, "station_type2"))+ (item.get("station_index2")))
                        .endPosDir(JacksonHelper.tryParseText(item, "direction"))
                        .curveOccupy(JacksonHelper.tryParseBool(item,"use_direction"))
                        .type(JacksonHelper.tryParseText(item,"path_type"))
                        .maxSpeed(JacksonHelper.tryParseText(item,"max_speed"))
                        .controlXY(new Point2d[0]);
                JsonNode ctls = item.get("control_points");
                if(ctls != null){
                    // The array is sized to the node count. Every element is either filled or the
                    // method throws, so no null entries remain.
                    Point2d [] xys = new Point2d[ctls.size()];
                    int i = 0;
                    for(JsonNode ctl : ctls){
                       JsonNode x,y;
                       if(null != (x = ctl.get("x")) && null != (y = ctl.get("y"))){
                           xys[i++] = Point2d.of(x.asText(),y.asText());
                       }else {
                           throw new IllegalStateException("地图文件格式错误：曲线控制点xy值缺失");
                       }
                    }
                    curve.controlXY(xys);
                }
                r.add(curve.build());
            }
        }
        return r;
    }

    /**
     * 机器人最后通过的站点
     */
    public static Optional<String>  lastStation(List<String> paths, BigDecimal x, BigDecimal y) {
        // Returns empty when paths is null or empty, or when no segment or point matches the
        // coordinate.
        Optional<String> lastStation = Optional.empty();
        GraphContext now = GraphContext.now();
        if(paths != null && !paths.isEmpty()) {
            // A single entry is treated as a station: it is reported only if the robot's x and y
            // are near that station's position. A non-numeric stored position throws
            // NumberFormatException from the BigDecimal constructor.
            if (paths.size() == 1){ //点
                Optional<Position> pos = now.helper.point(paths.get(0));
                if (pos.isPresent()) {
                    boolean nearBy = BezierUtil.nearBy(new BigDecimal(pos.get().getPosLocX()), new BigDecimal(pos.get().getPosLocY()), x, y);
                    if(nearBy){
                        lastStation = Optional.of(paths.get(0));
                    }
                }
            }else {  //线
                // Walks the consecutive pairs without stopping, so a later matching segment
                // overrides an earlier one. For paths [A, B, C], a position on B→C reports B or C
                // even if A→B also matched.
                for(int i=1;i< paths.size();i++){
                    Optional<Curve> pathOp = now.helper.curve(paths.get(i-1), paths.get(i));
                    if(pathOp.isPresent()) {
                        Curve path = pathOp.get();
                        int isOnTheLine = BezierUtil.isOnTheLine(path.xyArray(), x, y);
                        // Results 0 and 1 report the segment's start station and 2 its end. Any
                        // other value leaves the previous answer unchanged, and pairs without a
                        // curve are skipped.
                        switch (isOnTheLine) {
                            case 0:
                            case 1:
                                lastStation = Optional.of(path.getStartPosName());
                                break;
                            case 2:
                                lastStation = Optional.of(path.getEndPosName());
                                break;
                        }
                    }
                }
            }
        }
        return lastStation;
    }

    /**
     * 站点开头的类型标识
     */
    public static String ofStationType(int type){
       // Maps the numeric station type from the map file to the name prefix used by every SLAM
       // station and curve name: 0 gives ST, 1 CP, 2 PP. Any other value throws, which aborts the
       // whole point or curve parse.
       String typeName;
        switch (type) {
            case 0:
                typeName = "ST";
                break;
            case 1:
                typeName = "CP";
                break;
            case 2:
                typeName = "PP";
                break;
            default:
                throw new IllegalStateException("unSupportedMapType : " + type);
        }
        return typeName;
    }
}
