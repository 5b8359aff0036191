/*
 * Parses map files into positions and curves without keeping any state. mapInfo loads the JSON
 * tree for a map record. positions and curves then read that tree, switching on the map type
 * between SEER and SLAM field names. SEER curves carry numbered control points that are read until
 * one is missing. SLAM curves come from separate straight and bezier lists, and the Curve::reverse
 * of each is added as well. Results are sets, so entries that compare equal collapse into one.
 */
package com.jalvadex.netty.client.common.ctx;

import com.jalvadex.common.config.AuboConfig;
import com.jalvadex.common.utils.Tuple3;
import com.jalvadex.common.utils.jackson.JacksonHelper;
import com.jalvadex.netty.client.common.Curve;
import com.jalvadex.netty.client.common.Point2d;
import com.jalvadex.netty.client.common.Position;
import com.jalvadex.netty.client.common.enumpool.MapType;
import com.jalvadex.netty.client.common.enumpool.SlamStationType;
import com.jalvadex.system.domain.SysLoadmap;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 处理纯粹无状态的逻辑
 */
class StateLess {

    /**
     * Returns the parsed tree, the type and the name together. Both supported types read the same
     * path, the profile directory plus /upload/ plus the map name plus .json, so a map named A
     * loads profile/upload/A.json.
     */
    public static Tuple3<JsonNode, MapType, String> mapInfo(SysLoadmap map) {
        var type = MapType.of(map.getMapType());
        var name = map.getMapName();
        JsonNode json;

        try {
            switch (type) {
                case SEER:
                    byte[] bytes = Files.readAllBytes(Paths.get(
                            AuboConfig.getProfile() + "/upload/" + name + ".json"));
                    json = JacksonHelper.OBJECT_MAPPER.readTree(bytes);
                    break;
                case SLAM:
                    byte[] bytesSlam = Files.readAllBytes(Paths.get(
                            AuboConfig.getProfile() + "/upload/" + name + ".json"));
                    json = JacksonHelper.OBJECT_MAPPER.readTree(bytesSlam);
                    break;
                default:
                    // Any type other than SEER or SLAM fails before a file is read.
                    throw new IllegalStateException("unknown mapType : " + type);
            }
        } catch (IOException e) {
            // Read and parse failures surface as an unchecked RuntimeException with a fixed
            // message, so callers need no checked handling.
            throw new RuntimeException("\u5730\u56fe\u6587\u4ef6\u89e3\u6790\u9519\u8bef");
        }

        return Tuple3.of(json, type, name);
    }

    // 返回地图上的所有点
    public static Set<Position> positions(JsonNode json, MapType type) {
        // A HashSet, so positions that compare equal are kept once.
        Set<Position> result = new HashSet<>();

        Optional<JsonNode> posListOp;
        switch (type) {
            case SEER:
                posListOp = JacksonHelper.tryGet(json, "advancedPointList");
                break;
            case SLAM:
                posListOp = JacksonHelper.tryGet(json, "advanced_point_vector");
                break;
            default:
                throw new IllegalStateException("illegal mapType : " + type);
        }


        // A missing point list, or one that is not an array, gives an empty set rather than an
        // error.
        if (posListOp.isPresent() && posListOp.get().isArray()) {
            for (JsonNode node : posListOp.get()) {
                // Only SLAM points fill in id, and SEER points keep this default.
                String id = "";
                String posName;
                String dir;
                String x;
                String y;

                switch (type) {
                    case SEER:
                        // A missing instanceName or dir on a SEER point falls back to empty text
                        // rather than failing.
                        posName =
                                JacksonHelper.tryGet(node, "instanceName").map(JsonNode::asText).orElse("");
                        dir = JacksonHelper.tryGet(node, "dir").map(JsonNode::asText).orElse("");
                        x = JacksonHelper.linkedGet(node).to("pos").to("x").text();
                        y = JacksonHelper.linkedGet(node).to("pos").to("y").text();
                        break;
                    case SLAM:
                        // A SLAM name joins the prefix that SlamStationType maps from station_type
                        // with the station_index text.
                        posName = SlamStationType.mapPrefix(JacksonHelper.tryParseInt(node, "station_type"))//
                                                 + JacksonHelper.tryParseText(node, "station_index");
                        x = JacksonHelper.linkedGet(node).to("station_pos").to("x").text();
                        y = JacksonHelper.linkedGet(node).to("station_pos").to("y").text();
                        dir = JacksonHelper.tryParseText(node, "station_dir");
                        id = JacksonHelper.tryParseText(node, "id");
                        break;
                    default:
                        throw new IllegalStateException("mapType is null");
                }

                result.add(Position.builder().posName(posName).posLocY(y).posLocX(x).posDir(dir).id(id)
                                   .build());
            }
        }
        return result;
    }

    public static Set<Curve> curves(JsonNode json, MapType type) {
        Set<Curve> list;
        switch (type) {
            case SEER:
                list = curvesSeer(json);
                break;
            case SLAM:
                list = curvesSlam(json);

                // The reversed copies are collected into a list first, because adding to the set
                // while streaming over it would change the set mid-iteration and throw
                // ConcurrentModificationException.
                List<Curve> reverse =
                        list.stream().map(Curve::reverse).collect(Collectors.toList());
                list.addAll(reverse);
                break;
            default:
                throw new IllegalStateException("\u65e0\u6cd5\u89e3\u6790\u7684\u5730\u56fe\u7c7b\u578b");
        }

        // Wrapped read-only so callers cannot add or remove parsed curves.
        return Collections.unmodifiableSet(list);
    }

    private static Set<Curve> curvesSeer(JsonNode mapJson) {
        Optional<JsonNode> adOp = JacksonHelper.tryGet(mapJson, "advancedCurveList");
        Set<Curve> r = new HashSet<>();

        // Without advancedCurveList the result is an empty set.
        if (adOp.isPresent()) {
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

                                            .type(JacksonHelper.tryParseText(item, "className")).controlXY(null)
                                            .curveOccupy(false);

                // 依次读取 controlPos1, controlPos2 ... 直到缺失为止
                StringBuilder prefix = new StringBuilder("controlPos");
                // Numbering starts at 1. For example, if controlPos1 and controlPos2 are present
                // and controlPos3 is absent, two points are read.
                int num = 1;
                List<Point2d> xy = new ArrayList<>();

                JsonNode j, x, y;
                // Stops at the first missing entry, or at one that lacks x or y, so a gap ends the
                // reading even if higher numbers exist.
                while (null != (j = item.get(prefix.append(num).toString()))
                       && null != (x = j.get("x"))
                       && null != (y = j.get("y"))) {
                    xy.add(Point2d.of(x.asText(), y.asText()));

                    num++;
                    // Cuts the builder back to the bare prefix, so the next append gives
                    // controlPos2 rather than controlPos12.
                    prefix.delete("controlPos".length(), prefix.length());
                }

                // With no control points this is a zero-length array, which replaces the null set
                // on the builder above.
                c.controlXY(xy.toArray(new Point2d[0]));
                r.add(c.build());
            }
        }

        return r;
    }

    private static Set<Curve> curvesSlam(JsonNode mapJson) {
        // Straight and bezier paths merge into one set, where curves that compare equal collapse.
        Set<Curve> curves = new HashSet<>(straight(mapJson));
        curves.addAll(bezier(mapJson));
        return curves;
    }

    private static Set<Curve> straight(JsonNode mapJson) {
        Set<Curve> r = new HashSet<>();
        // Without straight_path_vector the result is an empty set.
        JsonNode straightPath = mapJson.get("straight_path_vector");

        if (straightPath != null) {
            for (JsonNode item : straightPath) {
                JacksonHelper.LinkedGetNode root = JacksonHelper.linkedGet(item);

                // Start and end take their direction from the same direction field. curveOccupy
                // comes from use_direction, and straight paths get a zero-length control array.
                var curve =
                        Curve.builder().startPosLocX(root.to("start_point").to("x").text())
                             .startPosLocY(root.to("start_point").to("y").text())
                             .startPosName(SlamStationType.mapPrefix(//
                                     JacksonHelper.tryParseInt(item, "station_type1"))//
                                           + item.get("station_index1"))
                             .startPosDir(JacksonHelper.tryParseText(item, "direction"))

                             .endPosLocX(root.to("end_point").to("x").text())
                             .endPosLocY(root.to("end_point").to("y").text())
                             .endPosName(SlamStationType.mapPrefix(//
                                     JacksonHelper.tryParseInt(item, "station_type2"))//
                                         + item.get("station_index2"))
                             .endPosDir(JacksonHelper.tryParseText(item, "direction"))

                             .curveOccupy(JacksonHelper.tryParseBool(item, "use_direction"))
                             .type(JacksonHelper.tryParseText(item, "path_type"))
                             .maxSpeed(JacksonHelper.tryParseText(item, "max_speed"))
                             .controlXY(new Point2d[0]);

                r.add(curve.build());
            }
        }
        return r;
    }

    /**
     * Builds each curve with the same fields as straight, then adds control points from
     * control_points when that list is present.
     */
    private static Set<Curve> bezier(JsonNode mapJson) {
        Set<Curve> r = new HashSet<>();
        JsonNode bezier_path_vector = mapJson.get("bezier_path_vector");

        if (bezier_path_vector != null) {
            for (JsonNode item : bezier_path_vector) {
                JacksonHelper.LinkedGetNode root = JacksonHelper.linkedGet(item);

                var curve =
                        Curve.builder().startPosLocX(root.to("start_point").to("x").text())
                             .startPosLocY(root.to("start_point").to("y").text())
                             .startPosName(SlamStationType.mapPrefix(//
                                     JacksonHelper.tryParseInt(item, "station_type1"))//
                                           + item.get("station_index1"))
                             .startPosDir(JacksonHelper.tryParseText(item, "direction"))

                             .endPosLocX(root.to("end_point").to("x").text())
                             .endPosLocY(root.to("end_point").to("y").text())
                             .endPosName(SlamStationType.mapPrefix(//
                                     JacksonHelper.tryParseInt(item, "station_type2"))//
                                         + item.get("station_index2"))
                             .endPosDir(JacksonHelper.tryParseText(item, "direction"))

                             .curveOccupy(JacksonHelper.tryParseBool(item, "use_direction"))
                             .type(JacksonHelper.tryParseText(item, "path_type"))
                             .maxSpeed(JacksonHelper.tryParseText(item, "max_speed"))
                             .controlXY(new Point2d[0]);

                // Without control_points, the zero-length array set above stays in place.
                JsonNode ctls = item.get("control_points");
                if (ctls != null) {
                    // Sized from the node count, so the loop below fills each slot in order.
                    Point2d[] xys = new Point2d[ctls.size()];

                    int i = 0;
                    JsonNode x, y;
                    for (JsonNode ctl : ctls) {
                        // A control point missing x or y fails the whole map load; the point is
                        // not skipped.
                        if (null == (x = ctl.get("x")) || null == (y = ctl.get("y"))) {
                            throw new IllegalStateException("\u5730\u56fe\u6587\u4ef6\u683c\u5f0f\u9519\u8bef\uff1a\u66f2\u7ebf\u63a7\u5236\u70b9xy\u503c\u7f3a\u5931");
                        }
                        xys[i++] = Point2d.of(x.asText(), y.asText());
                    }

                    curve.controlXY(xys);
                }

                r.add(curve.build());
            }
        }
        return r;
    }
}
