/*
 * Stand-in for a SEER robot (robot type 1), which can't be had here. One process plays one robot at
 * the address it is given (127.0.0.x) on the robot's fixed ports:
 *   19301  status push: a frame every 500 ms (16-byte header 0x5A, version, serial, length, type,
 *          then JSON with x, y, angle, current_station, battery_level, task_status, odo, today_odo ...)
 *   19206  navigation: 0x0BEB go to station, 0x0BFA station list, 0x0BB9 pause, 0x0BBA resume;
 *          answered in the same framing with {"ret_code":0}, then it travels station by station
 *          (a station the map does not hold: a non-zero ret_code with err_msg, and it stays put)
 *   19205  control: 0x07E6 load map, 0x07D2 relocate, 0x07D3 confirm location; answered likewise
 *   1206   project text "DATA_HEAD<count>{json}DATA_TAIL": load project, run to ready point, start
 *          and stop, answered with a JSON text holding the phrase the dispatcher waits for
 * Start: java stubs/seer/SeerRobotStub.java <ip> [mapfile] [station] [battery]
 * (station positions come from the SEER map file; travel is 1 m/s in straight lines, or 2 s a
 * station without a map.)
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class SeerRobotStub {
    static final double SPEED = 1.0, NEAR = 0.3;
    static final long PROJECT_RUN_MILLIS = 3000;
    static final Map<String, double[]> stations = new LinkedHashMap<>();
    static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);

    // robot state, guarded by the class lock
    static double x, y, angle, battery = 0.9, odo, todayOdo;
    static String station = "", lastStation = "", map = "", project = "";
    static int taskStatus = 0, relocStatus = 1, loadmapStatus = 1;
    static boolean paused;
    static final Deque<String> targets = new ArrayDeque<>();
    static double legDone, legLength;
    static ScheduledFuture<?> script;

    public static void main(String[] args) throws Exception {
        InetAddress ip = InetAddress.getByName(args[0]);
        if (args.length > 1) loadMap(Files.readString(Path.of(args[1])));
        station = args.length > 2 ? args[2] : stations.isEmpty() ? "" : stations.keySet().iterator().next();
        if (args.length > 3) battery = Double.parseDouble(args[3]);
        if (args.length > 1) map = Path.of(args[1]).getFileName().toString().replaceFirst("\\.json$", "");
        double[] p = stations.getOrDefault(station, new double[2]);
        x = p[0];
        y = p[1];
        lastStation = station;
        taskStatus = 4;
        serve(ip, 19301, SeerRobotStub::push);
        serve(ip, 19206, s -> frames(s, SeerRobotStub::navigate));
        serve(ip, 19205, s -> frames(s, SeerRobotStub::control));
        serve(ip, 1206, SeerRobotStub::project);
        timer.scheduleAtFixedRate(SeerRobotStub::move, 100, 100, TimeUnit.MILLISECONDS);
        System.out.println("SEER stand-in on " + ip.getHostAddress() + " at " + station + ", map " + map);
    }

    interface Session { void run(Socket s) throws Exception; }

    static void serve(InetAddress ip, int port, Session session) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, ip);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    s.setTcpNoDelay(true);
                    new Thread(() -> {
                        try (s) { session.run(s); } catch (Exception e) { log(port + " closed: " + e); }
                    }).start();
                } catch (IOException e) { log(port + " accept: " + e); }
            }
        });
        t.start();
    }

    static void loadMap(String json) {
        Matcher m = Pattern.compile("\"instanceName\"\\s*:\\s*\"([^\"]+)\"[^{}]*?\"pos\"\\s*:\\s*\\{\\s*\"x\"\\s*:\\s*(-?[\\d.eE+-]+)\\s*,\\s*\"y\"\\s*:\\s*(-?[\\d.eE+-]+)").matcher(json);
        while (m.find()) stations.putIfAbsent(m.group(1), new double[]{Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))});
    }

    // ---- 19301 status push
    static void push(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        for (int serial = 0; ; serial++) {
            String body;
            synchronized (SeerRobotStub.class) {
                // Voltage, current, confidence, emergency, soft_emc and brake go out as fixed
                // values, and battery_level never drops however far it travels, whereas a real
                // robot reports the values it measures.
                body = String.format(Locale.ROOT, "{\"x\":%.3f,\"y\":%.3f,\"angle\":%.4f,\"current_station\":\"%s\",\"last_station\":\"%s\","
                        + "\"battery_level\":%.2f,\"voltage\":48.2,\"current\":-1.5,\"task_status\":%d,\"emergency\":false,\"motor_info\":[],"
                        + "\"soft_emc\":false,\"confidence\":0.98,\"brake\":false,\"current_map\":\"%s\",\"odo\":%.3f,\"today_odo\":%.3f,"
                        + "\"reloc_status\":%d,\"loadmap_status\":%d}",
                        x, y, angle, station, lastStation, battery, taskStatus, map, odo, todayOdo, relocStatus, loadmapStatus);
            }
            out.write(frame(serial, 19301, body));
            out.flush();
            Thread.sleep(500);
        }
    }

    // ---- 19206 / 19205 framing: 0x5A, version, serial u16, length u32, type u16, 6 reserved, JSON
    interface Handler { String handle(int type, String body); }

    static void frames(Socket s, Handler handler) throws Exception {
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        while (true) {
            if (in.readUnsignedByte() != 0x5A) continue;   // skip anything until a frame start
            in.readUnsignedByte();
            int serial = in.readUnsignedShort();
            int length = in.readInt();
            int type = in.readUnsignedShort();
            in.skipNBytes(6);
            if (length < 0 || length > 1 << 20) continue;
            byte[] body = in.readNBytes(length);
            String request = new String(body, StandardCharsets.UTF_8);
            log(s.getLocalPort() + " <- " + String.format("0x%04X ", type) + request);
            String reply = handler.handle(type, request);
            out.write(frame(serial, type + 10000, reply));
            out.flush();
        }
    }

    static byte[] frame(int serial, int type, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try {
            d.writeByte(0x5A);
            d.writeByte(1);
            d.writeShort(serial);
            d.writeInt(body.length);
            d.writeShort(type);
            d.write(new byte[6]);
            d.write(body);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return b.toByteArray();
    }

    static synchronized String navigate(int type, String body) {
        switch (type) {
            case 0x0BEB:      // go to station {"id","source_id"}
                return go(List.of(text(body, "id")));
            case 0x0BFA: {    // {"move_task_list":[{"id","source_id","task_id"}...]}
                List<String> ids = new ArrayList<>();
                Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                while (m.find()) ids.add(m.group(1));
                return go(ids);
            }
            case 0x0BB9:      // pause
                paused = true;
                if (taskStatus == 2) taskStatus = 3;
                break;
            case 0x0BBA:      // resume
                paused = false;
                if (taskStatus == 3) taskStatus = 2;
                break;
            default:
                break;
        }
        return "{\"ret_code\":0}";
    }

    // A station that the map does not hold is refused, and the robot stays put.
    static String go(List<String> ids) {
        for (String id : ids)
            if (!stations.isEmpty() && !stations.containsKey(id))
                return "{\"ret_code\":1,\"err_msg\":\"no such station: " + id + "\"}";
        targets.clear();
        targets.addAll(ids);
        legDone = 0;
        legLength = -1;
        taskStatus = targets.isEmpty() ? 4 : 2;
        return "{\"ret_code\":0}";
    }

    static synchronized String control(int type, String body) {
        switch (type) {
            case 0x07E6:      // load map {"map_name"}
                map = text(body, "map_name");
                loadmapStatus = 1;
                break;
            case 0x07D2:      // relocate {"x","y","angle"}
                x = number(body, "x");
                y = number(body, "y");
                angle = number(body, "angle");
                targets.clear();
                station = nearest();
                relocStatus = 3;
                break;
            case 0x07D3:      // confirm location
                relocStatus = 1;
                break;
            default:
                break;
        }
        return "{\"ret_code\":0}";
    }

    // ---- travel: straight from the current position to the next target, SPEED m/s
    static synchronized void move() {
        if (paused || targets.isEmpty()) return;
        String target = targets.peek();
        double[] to = stations.get(target);
        if (legLength < 0) {
            // A leg runs in a straight line from the present position to the station at SPEED,
            // unlike a real robot, which follows the paths of its map; with no map, each station
            // simply takes 2 × SPEED metres of odometry, i.e. 20 ticks of 100 ms.
            legLength = to == null ? 2 * SPEED : Math.hypot(to[0] - x, to[1] - y);
            if (to != null && legLength > 0) angle = Math.atan2(to[1] - y, to[0] - x);
            station = "";
        }
        double step = Math.min(SPEED * 0.1, legLength - legDone);
        legDone += step;
        odo += step;
        todayOdo += step;
        if (to != null && legLength > 0) {
            x += step * Math.cos(angle);
            y += step * Math.sin(angle);
        }
        if (legDone >= legLength - 1e-9) {
            if (to != null) { x = to[0]; y = to[1]; }
            station = lastStation = targets.poll();
            legDone = 0;
            legLength = -1;
            if (targets.isEmpty()) taskStatus = 4;
            log("arrived at " + station);
        }
    }

    static String nearest() {
        for (Map.Entry<String, double[]> e : stations.entrySet())
            if (Math.hypot(e.getValue()[0] - x, e.getValue()[1] - y) <= NEAR) return e.getKey();
        return "";
    }

    // ---- 1206 project protocol
    static void project(Socket s) throws Exception {
        Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.append(chunk, 0, n);
            for (int end; (end = buf.indexOf("DATA_TAIL")) >= 0; buf.delete(0, end + 9)) {
                int start = buf.lastIndexOf("DATA_HEAD", end);
                int json = buf.indexOf("{", Math.max(start, 0));
                if (start < 0 || json < 0 || json > end) continue;
                String request = buf.substring(json, end);
                log("1206 <- " + request);
                projectCommand(request, reply -> {
                    synchronized (out) {
                        try { out.write(reply.getBytes(StandardCharsets.UTF_8)); out.flush(); } catch (IOException ignored) { }
                    }
                    log("1206 -> " + reply);
                });
            }
        }
    }

    interface Reply { void send(String text); }

    static synchronized void projectCommand(String request, Reply reply) {
        String load = text(request, "load project");
        String control = text(request, "program control");
        if (!load.isEmpty()) {
            project = load;
            reply.send("{\"load project\":\"" + load + "\",\"state\":\"Loading project is complete\"}");
        } else if (control.equals("run to ready point")) {
            String state = project.isEmpty() ? "Run to ready point error" : "Move to ready point completed";
            timer.schedule(() -> reply.send("{\"program control\":\"run to ready point\",\"state\":\"" + state + "\"}"),
                    500, TimeUnit.MILLISECONDS);
        } else if (control.equals("start")) {
            script = timer.schedule(() -> reply.send("{\"program control\":\"start\",\"project\":\"" + project
                    + "\",\"state\":\"Script exits normally\"}"), PROJECT_RUN_MILLIS, TimeUnit.MILLISECONDS);
        } else if (control.equals("stop")) {
            if (script != null) script.cancel(false);
            reply.send("{\"program control\":\"stop\",\"project\":\"" + project + "\",\"state\":\"Script exits normally\"}");
        }
    }

    static String text(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    static double number(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"?(-?[\\d.eE+-]+)").matcher(json);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    static void log(String s) {
        System.out.println(s);
    }
}
