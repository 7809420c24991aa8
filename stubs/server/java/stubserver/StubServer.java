// Stands in for the app's backend (/jd_server on port 6700; files and pages on 8087), Tencent's IP-location lookup, the SMS gateway (codes go to the log) and the tracker device (its reports come in through the device endpoints).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory replacement server: API under /jd_server on the API port, uploads, pages and IP location on the file port. */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** A device not heard from for this long counts as offline. */
    public static long offlineMs = 10 * 60_000L;
    private static HttpServer api, files;
    private static ExecutorService pool;

    static class User { String id, phone, password, name = "", avatar = "", sex = "", birthday = "", areaInfo = "", idCard = "", address = "", wechat = "", job = ""; }
    static class Code { String messageId, phone, code; long expires; boolean used; }
    static class Pt { double lat, lng; long t; }
    /** A wearer and the family around it share one id: one wearer per family. */
    static class Wearer {
        String id, adminId, name = "", phone = "", sex = "1", age = "", height = "", weight = "", behaviorType = "", deviceId = "", avatar;
        String address = "", updateTime = "", alarmType = "0", alarmMsgId;
        Double lat, lng;
        final List<String> members = new ArrayList<>();
        final List<Pt> track = new ArrayList<>();
    }
    /** userId: the account the older device screen bound it to; workModel "0" normal, "1" energy-saving; ssid: the Wi-Fi it was set up on. */
    static class Device { String id, name, mac = "", currBattery, wearerId = "", userId = "", workModel = "0", ssid = ""; long lastSeen; }
    static class Guard { Integer id; String wearerId, userId, guardName, address; Double guardLat, guardLng; Integer guardRangen, isEnable; }
    static class Msg { String id, wearerId = "", title, type, content, longitude = "", latitude = "", avatar = "", alarmType = "", isReal = "1", address = "", createTime; transient String toUser; transient boolean read; }
    static class Feedback { String userId, content, contact; List<String> pictures = new ArrayList<>(); }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Code> codes = new HashMap<>();
    static final Map<String, String> lastCodes = new HashMap<>();
    static final Map<String, Wearer> wearers = new LinkedHashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final Map<Integer, Guard> guards = new LinkedHashMap<>();
    static final List<Msg> msgs = new ArrayList<>();
    static final Map<String, String> remarks = new HashMap<>();
    static final Map<String, String> shareCodes = new HashMap<>(), shareVisits = new HashMap<>();
    static final List<Feedback> feedbacks = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final Map<String, Object> apk = new LinkedHashMap<>();
    static int seq;

    static { reset(); }

    public static synchronized void start() throws IOException {
        if (api != null) return;
        pool = Executors.newCachedThreadPool();
        api = HttpServer.create(new InetSocketAddress(System.getProperty("jidian.host", "127.0.0.1"), Integer.getInteger("stubserver.apiPort", 6700)), 50);
        files = HttpServer.create(new InetSocketAddress(System.getProperty("jidian.host", "127.0.0.1"), Integer.getInteger("stubserver.filePort", 8087)), 50);
        api.createContext("/", StubServer::onApi);
        files.createContext("/", StubServer::onFile);
        api.setExecutor(pool);
        files.setExecutor(pool);
        api.start();
        files.start();
    }

    public static synchronized void stop() {
        if (api == null) return;
        api.stop(0);
        files.stop(0);
        pool.shutdownNow();
        api = files = null;
    }

    /** Forgets every user, family, device, message and upload; the update info goes back to version 1. */
    public static synchronized void reset() {
        users.clear(); codes.clear(); lastCodes.clear(); wearers.clear(); devices.clear(); guards.clear(); msgs.clear();
        remarks.clear(); shareCodes.clear(); shareVisits.clear(); feedbacks.clear(); uploads.clear();
        apk.clear();
        apk.put("versionCode", 1); apk.put("versionName", "1.0.0"); apk.put("modifyContent", ""); apk.put("downloadUrl", "");
        seq = 0;
    }

    /** The last SMS code sent to phone, or null. */
    public static synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StubServer: API on 127.0.0.1:" + api.getAddress().getPort() + "/jd_server, files on 127.0.0.1:" + files.getAddress().getPort());
    }

    // ---- transport ----

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<String[]> parts = new ArrayList<>(); // {field name, file name, latin-1 content}
        String body = "", host = "127.0.0.1", ip = "127.0.0.1";
        String p(String k) { return p.getOrDefault(k, ""); }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h != null) r.host = h.replaceAll(":\\d+$", "");
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        form(r, ex.getRequestURI().getRawQuery());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) {
            String all = new String(raw, StandardCharsets.ISO_8859_1), sep = "--" + b.group(1);
            for (String part : all.split(Pattern.quote(sep))) {
                int cut = part.indexOf("\r\n\r\n");
                if (cut < 0) continue;
                String head = part.substring(0, cut), content = part.substring(cut + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                if (f.find()) r.parts.add(new String[]{n.group(1), f.group(1), content});
                else r.p.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            r.body = new String(raw, StandardCharsets.UTF_8);
            if (!r.body.startsWith("{") && !r.body.startsWith("[")) form(r, r.body);
        }
        return r;
    }

    static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            r.p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static void onApi(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = read(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (StubServer.class) {
                out = path.startsWith("/jd_server/") ? route(path.substring(10), r) : fail("接口不存在");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = fail("服务器错误: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static void onFile(HttpExchange ex) throws IOException {
        Req r = read(ex);
        String path = ex.getRequestURI().getPath();
        if (path.equals("/ws/location/v1/ip")) {
            String cb = r.p("callback").isEmpty() ? "callback" : r.p("callback");
            // Unlike Tencent's IP location service, which needs a key and looks up where the
            // caller's IP is, this stub ignores any key and returns the same fixed point and
            // district for every request, echoing only the caller's IP.
            String js = "{\"status\":0,\"message\":\"Success\",\"result\":{\"ip\":\"" + r.ip + "\",\"location\":{\"lat\":30.27415,\"lng\":120.15515},"
                    + "\"ad_info\":{\"nation\":\"中国\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"adcode\":330106}}}";
            send(ex, 200, "application/javascript; charset=utf-8", (cb + "(" + js + ");").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = PAGES.get(path);
        if (page != null) {
            if (path.endsWith("share.html") && !r.p("code").isEmpty()) synchronized (StubServer.class) { shareVisits.put(r.ip, r.p("code")); }
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data;
        synchronized (StubServer.class) { data = uploads.get(path); }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, path.endsWith(".png") ? "image/png" : path.matches(".*\\.(jpe?g|JPE?G)$") ? "image/jpeg" : "application/octet-stream", data);
    }

    static final Map<String, String> PAGES = Map.of(
            "/file/jidian/pages/word1.html", page("用户协议", "欢迎使用迹点。使用本应用即表示您同意本服务协议：请妥善保管账号，如实填写佩戴人信息，不得将定位信息用于违法用途。"),
            "/file/jidian/pages/word2.html", page("隐私政策", "我们收集您的手机号、佩戴人资料和设备上报的位置信息，仅用于向您和您的家人展示佩戴人的安全状况。"),
            "/file/jidian/pages/product.html", page("产品介绍", "迹点：家人佩戴定位设备，您可随时查看其位置、今日轨迹、守护地址和告警消息。"),
            "/file/jidian/pages/company.html", page("公司介绍", "迹点团队致力于为家庭提供安全守护服务。"),
            "/file/jidian/pages/share.html", page("邀请您加入家庭", "下载并打开迹点App，即可一同关注家人的安全状况。"));

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
    }

    // ---- envelope and helpers ----

    static Map<String, Object> ok(Object data) { return env(true, "操作成功", data); }
    static Map<String, Object> fail(String msg) { return env(false, msg, null); }
    static Map<String, Object> env(boolean ok, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msg", msg); m.put("code", ok ? 200 : 500); m.put("success", ok); m.put("data", data);
        return m;
    }
    static String id() { return String.valueOf(++seq); }
    static String now() { return LocalDateTime.now().format(TIME); }
    static String num(String s) { return s == null || s.isEmpty() ? "0" : s; }
    static Double dbl(String s) { try { return Double.valueOf(s.trim()); } catch (RuntimeException e) { return null; } }
    static boolean online(Device d) { return d.lastSeen > 0 && System.currentTimeMillis() - d.lastSeen < offlineMs; }

    /** Keeps each uploaded file of the field; gives the paths the file port serves them at. */
    static List<String> save(Req r, String field, String dir) {
        List<String> l = new ArrayList<>();
        for (String[] f : r.parts) if (f[0].equals(field)) {
            String ext = f[1].contains(".") ? f[1].substring(f[1].lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
            String path = "/file/upload/" + dir + "/" + id() + "." + (ext.isEmpty() ? "jpg" : ext.toLowerCase());
            uploads.put(path, f[2].getBytes(StandardCharsets.ISO_8859_1));
            l.add(path);
        }
        return l;
    }

    static Map<String, Object> user(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id); m.put("name", u.name); m.put("password", u.password); m.put("phone", u.phone); m.put("avatar", u.avatar);
        return m;
    }

    static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    // ---- SMS codes ----

    static Object sendCode(String phone, int purpose) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (purpose == 1 && byPhone(phone) != null) return fail("该手机号已注册");
        if (purpose == 2 && byPhone(phone) == null) return fail("该手机号未注册");
        Code c = new Code();
        c.messageId = UUID.randomUUID().toString().replace("-", "");
        c.phone = phone;
        c.code = String.format("%06d", new Random().nextInt(1_000_000));
        c.expires = System.currentTimeMillis() + 5 * 60_000L;
        codes.put(c.messageId, c);
        lastCodes.put(phone, c.code);
        System.out.println("SMS to " + phone + ": " + c.code);
        return ok(c.messageId);
    }

    /** Checks and uses up a code; null when it is right. */
    static String useCode(String messageId, String phone, String code) {
        Code c = codes.get(messageId);
        if (c == null || !c.phone.equals(phone) || c.used || !c.code.equals(code)) return "验证码错误";
        if (System.currentTimeMillis() > c.expires) return "验证码已过期";
        c.used = true;
        return null;
    }

    // ---- families, wearers, devices ----

    static List<Wearer> familiesOf(String userId) {
        List<Wearer> l = new ArrayList<>();
        for (Wearer w : wearers.values()) if (w.members.contains(userId)) l.add(w);
        return l;
    }

    static String[] state(Wearer w) {
        Device d = devices.get(w.deviceId);
        String t = !"0".equals(w.alarmType) ? w.alarmType : d == null || !online(d) ? "-1"
                : d.currBattery != null && Integer.parseInt(d.currBattery) <= 20 ? "5" : "0";
        return new String[]{t, Map.of("-1", "离线", "2", "已离开守护区域", "3", "疑似跌倒", "5", "电量低").getOrDefault(t, "状态正常")};
    }

    static Map<String, Object> familyBean(Wearer w) {
        String[] s = state(w);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id); m.put("wearerId", w.id); m.put("familyName", w.name); m.put("name", w.name);
        m.put("alarmType", s[0]); m.put("title", ""); m.put("address", w.address);
        m.put("estLongitude", w.lng == null ? "0.0" : String.valueOf(w.lng)); m.put("estLatitude", w.lat == null ? "0.0" : String.valueOf(w.lat));
        m.put("alarmStr", s[1]); m.put("updateDataTime", w.updateTime); m.put("avatar", w.avatar);
        return m;
    }

    static Map<String, Object> wearerInfo(Wearer w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id); m.put("adminId", w.adminId); m.put("phone", w.phone); m.put("name", w.name); m.put("age", num(w.age));
        m.put("sex", w.sex); m.put("height", num(w.height)); m.put("weight", num(w.weight)); m.put("behaviorType", w.behaviorType);
        m.put("deviceId", w.deviceId); m.put("currStatus", state(w)[1]); m.put("address", w.address); m.put("avatar", w.avatar);
        m.put("estLongitude", w.lng == null ? "0.0" : String.valueOf(w.lng)); m.put("estLatitude", w.lat == null ? "0.0" : String.valueOf(w.lat));
        m.put("estAltitude", "0");
        return m;
    }

    static Map<String, Object> device(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id); m.put("name", d.name); m.put("mac", d.mac); m.put("currBattery", d.currBattery);
        m.put("isOnline", online(d) ? 1 : 0); m.put("wearerId", d.wearerId);
        return m;
    }

    static Device deviceOf(String id) {
        return devices.computeIfAbsent(id, k -> { Device d = new Device(); d.id = k; d.name = "迹点定位器 " + k; return d; });
    }

    static Object bind(Wearer w, String deviceId) {
        Device d = deviceOf(deviceId);
        if (!d.wearerId.isEmpty() && !d.wearerId.equals(w.id)) return fail("该设备已被绑定");
        Device old = devices.get(w.deviceId);
        if (old != null) old.wearerId = "";
        d.wearerId = w.id;
        w.deviceId = d.id;
        return null;
    }

    static Wearer newWearer(User admin, String name, String phone) {
        Wearer w = new Wearer();
        w.id = id(); w.adminId = admin.id; w.name = name; w.phone = phone;
        w.members.add(admin.id);
        wearers.put(w.id, w);
        return w;
    }

    static String profile(Wearer w, Req r) {
        for (String k : new String[]{"age", "height", "weight"}) if (!r.p(k).isEmpty() && dbl(r.p(k)) == null) return "请输入正确的数字";
        w.name = r.p("name"); w.phone = r.p("phone"); w.sex = r.p("sex").isEmpty() ? "1" : r.p("sex");
        w.age = r.p("age"); w.height = r.p("height"); w.weight = r.p("weight"); w.behaviorType = r.p("behaviorType");
        return null;
    }

    static void removeWearer(Wearer w) {
        wearers.remove(w.id);
        Device d = devices.get(w.deviceId);
        if (d != null) d.wearerId = "";
        guards.values().removeIf(g -> g.wearerId.equals(w.id));
    }

    // ---- device reports ----

    /** The wearer a device report is about: found by the device id, else by the wearer id. */
    static Wearer reporter(String id) {
        Device d = devices.get(id);
        if (d != null) d.lastSeen = System.currentTimeMillis();
        return d != null && !d.wearerId.isEmpty() ? wearers.get(d.wearerId) : wearers.get(id);
    }

    static void point(Wearer w, double lat, double lng, String address, long t) {
        Pt p = new Pt();
        p.lat = lat; p.lng = lng; p.t = t;
        boolean latest = w.track.stream().allMatch(q -> q.t <= t);
        w.track.add(p);
        if (!latest) return;
        w.lat = lat; w.lng = lng;
        if (address != null && !address.isEmpty()) w.address = address;
        w.updateTime = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(t), java.time.ZoneId.systemDefault()).format(TIME);
    }

    static Msg warn(Wearer w, String alarmType, String title, String content, String lat, String lng) {
        Msg m = new Msg();
        m.id = id(); m.wearerId = w.id; m.title = title; m.type = "告警消息"; m.content = content; m.alarmType = alarmType;
        boolean real = dbl(lat) != null && dbl(lng) != null;
        m.latitude = real ? lat : w.lat == null ? "" : String.valueOf(w.lat);
        m.longitude = real ? lng : w.lng == null ? "" : String.valueOf(w.lng);
        m.isReal = real ? "1" : "0"; m.avatar = w.avatar == null ? "" : w.avatar; m.address = w.address; m.createTime = now();
        msgs.add(m);
        System.out.println("Warning for wearer " + w.id + ": " + title + " - " + content);
        return m;
    }

    static Object alarm(Req r, String type) {
        Wearer w = reporter(r.p("userId"));
        if (w == null) return fail("设备未绑定佩戴人");
        Double lat = dbl(r.p("lat")), lng = dbl(r.p("lng"));
        if (lat != null && lng != null) point(w, lat, lng, r.p("address"), System.currentTimeMillis());
        Msg m = "3".equals(type)
                ? warn(w, "3", "跌倒报警", w.name + "疑似跌倒，请及时确认。" + (w.address.isEmpty() ? "" : "位置：" + w.address), r.p("lat"), r.p("lng"))
                : warn(w, "2", "出圈报警", w.name + "已离开守护区域，请及时关注。", r.p("lat"), r.p("lng"));
        w.alarmType = type;
        w.alarmMsgId = m.id;
        return ok(true);
    }

    static Object trackPoints(Req r) {
        List<JsonObject> list = new ArrayList<>();
        if (r.body.startsWith("{") || r.body.startsWith("[")) {
            JsonElement e = JsonParser.parseString(r.body);
            if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> list.add(x.getAsJsonObject()));
            else list.add(e.getAsJsonObject());
        } else list.add(GSON.toJsonTree(r.p).getAsJsonObject());
        Wearer w = null;
        for (JsonObject o : list) {
            String dev = str(o, "deviceId", "userId"), time = str(o, "createTime", "time");
            w = reporter(dev);
            Double lat = dbl(str(o, "estLatitude", "lat")), lng = dbl(str(o, "estLongitude", "lng"));
            if (w == null) return fail("设备未绑定佩戴人");
            if (lat == null || lng == null) return fail("位置信息有误");
            long t = System.currentTimeMillis();
            try { if (!time.isEmpty()) t = LocalDateTime.parse(time, TIME).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(); }
            catch (RuntimeException ignored) { }
            point(w, lat, lng, str(o, "address", "address"), t);
        }
        List<Map<String, String>> out = new ArrayList<>();
        if (w != null) for (Pt p : w.track) out.add(Map.of("estLatitude", String.valueOf(p.lat), "estLongitude", String.valueOf(p.lng),
                "createTime", LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(p.t), java.time.ZoneId.systemDefault()).format(TIME)));
        return ok(out);
    }

    static String day(long t) { return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(t), java.time.ZoneId.systemDefault()).format(TIME).substring(0, 10); }

    static double metres(Pt a, Pt b) {
        double r = Math.PI / 180, x = Math.sin((b.lat - a.lat) * r / 2), y = Math.sin((b.lng - a.lng) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(x * x + Math.cos(a.lat * r) * Math.cos(b.lat * r) * y * y));
    }

    /** A wearer's track by month and day, newest first, with totals; distances in metres; the device reports no steps or calories. */
    static Map<String, Object> history(Wearer w) {
        TreeMap<String, List<Pt>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Pt p : w.track) days.computeIfAbsent(day(p.t), k -> new ArrayList<>()).add(p);
        Map<String, List<Object>> months = new LinkedHashMap<>();
        long total = 0, minutes = 0;
        for (Map.Entry<String, List<Pt>> e : days.entrySet()) {
            List<Pt> l = e.getValue();
            l.sort(Comparator.comparingLong(p -> p.t));
            double m = 0;
            for (int i = 1; i < l.size(); i++) m += metres(l.get(i - 1), l.get(i));
            total += Math.round(m);
            minutes += (l.get(l.size() - 1).t - l.get(0).t) / 60_000;
            String k = e.getKey();
            months.computeIfAbsent(k.substring(0, 7), x -> new ArrayList<>()).add(Map.of("day", Integer.valueOf(k.substring(8)),
                    "month", Integer.valueOf(k.substring(5, 7)), "distance", Math.round(m), "startTime", l.get(0).t, "endTime", l.get(l.size() - 1).t));
        }
        List<Object> monthly = new ArrayList<>();
        months.forEach((k, l) -> monthly.add(Map.of("month", Integer.valueOf(k.substring(5)), "dailyTrack", l)));
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("userId", w.id); stat.put("totalStep", 0); stat.put("totalCalorie", 0); stat.put("totalDistance", total);
        stat.put("durationDay", days.size()); stat.put("durationMinute", minutes);
        return Map.of("statisticData", stat, "monthlyTrack", monthly);
    }

    static String str(JsonObject o, String a, String b) {
        JsonElement e = o.has(a) ? o.get(a) : o.get(b);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<Map<String, Object>> today(Wearer w) {
        List<Map<String, Object>> segs = new ArrayList<>();
        List<Map<String, Double>> seg = null;
        long last = 0;
        String day = now().substring(0, 10);
        List<Pt> pts = new ArrayList<>(w.track);
        pts.sort(Comparator.comparingLong(p -> p.t));
        for (Pt p : pts) {
            if (!LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(p.t), java.time.ZoneId.systemDefault()).format(TIME).startsWith(day)) continue;
            if (seg == null || p.t - last > 30 * 60_000L) segs.add(Map.of("latlngs", seg = new ArrayList<>()));
            seg.add(Map.of("latitude", p.lat, "longitude", p.lng));
            last = p.t;
        }
        return segs;
    }

    // ---- messages ----

    static List<Msg> visible(String userId, boolean warning) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : msgs) {
            Wearer w = wearers.get(m.wearerId);
            if (warning ? "告警消息".equals(m.type) && w != null && w.members.contains(userId)
                    : "系统消息".equals(m.type) && (m.toUser == null || m.toUser.equals(userId))) l.add(0, m);
        }
        return l;
    }

    // ---- guard addresses ----

    static String guard(Guard g, Req r) {
        Double lat = dbl(r.p("lat")), lng = dbl(r.p("lng")), rad = dbl(r.p("protectRadius"));
        if (lat == null || lng == null) return "位置信息有误";
        if (!wearers.containsKey(r.p("wearerId"))) return "佩戴人不存在";
        g.wearerId = r.p("wearerId"); g.address = r.p("address"); g.guardName = r.p("guardName");
        g.guardLat = lat; g.guardLng = lng; g.guardRangen = rad == null ? 50 : rad.intValue();
        g.isEnable = "1".equals(r.p("isProtect")) || "true".equals(r.p("isProtect")) ? 1 : 0;
        return null;
    }

    // ---- routes ----

    static Object route(String path, Req r) {
        User u = users.get(r.p("userId"));
        Wearer w = wearers.get(r.p("wearerId"));
        Wearer fam = wearers.get(r.p("familyId"));
        String err;
        switch (path) {
            case "/user/sendSMSCode": return sendCode(r.p("account"), 0);
            case "/user/sendSMSCodeForRegister": return sendCode(r.p("account"), 1);
            case "/user/sendSMSCodeForForget": return sendCode(r.p("account"), 2);
            case "/user/verifyCode": {
                if ((err = useCode(r.p("messageId"), r.p("account"), r.p("code"))) != null) return fail(err);
                User v = byPhone(r.p("account"));
                if (v != null) return ok(user(v));
                v = new User(); v.id = ""; v.password = ""; v.phone = r.p("account");
                return ok(user(v));
            }
            case "/user/register": {
                if (!r.p("phone").matches("1\\d{10}")) return fail("手机号格式不正确");
                if (byPhone(r.p("phone")) != null) return fail("该手机号已注册");
                if (r.p("password").length() < 6 || r.p("password").length() > 16) return fail("密码长度为6-16位");
                User n = new User(); n.id = id(); n.phone = r.p("phone"); n.password = r.p("password");
                users.put(n.id, n);
                return ok(true);
            }
            case "/user/login": {
                User v = byPhone(r.p("account"));
                return v == null || !v.password.equals(r.p("password")) ? fail("账号或密码错误") : ok(user(v));
            }
            case "/user/loginByCode": {
                if ((err = useCode(r.p("messageId"), r.p("phone"), r.p("code"))) != null) return fail(err);
                User v = byPhone(r.p("phone"));
                if (v == null) {
                    v = new User(); v.id = id(); v.phone = r.p("phone");
                    v.password = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    users.put(v.id, v);
                }
                return ok(user(v));
            }
            case "/user/updatePassword": {
                if (u == null) return fail("用户不存在");
                if (r.p("password").length() < 6 || r.p("password").length() > 16) return fail("密码长度为6-16位");
                u.password = r.p("password");
                return ok(true);
            }
            case "/user/delete": {
                User v = byPhone(r.p("phone"));
                if (v == null) return fail("用户不存在");
                users.remove(v.id);
                remarks.keySet().removeIf(k -> k.startsWith(v.id + "/") || k.endsWith("/" + v.id));
                for (Wearer f : familiesOf(v.id)) {
                    f.members.remove(v.id);
                    if (f.members.isEmpty()) removeWearer(f);
                    else if (f.adminId.equals(v.id)) f.adminId = f.members.get(0);
                }
                return ok("注销成功");
            }
            case "/user/getUserInfo": {
                if (u == null) return fail("用户不存在");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", u.id); m.put("name", u.name); m.put("phone", u.phone); m.put("sex", u.sex); m.put("birthday", u.birthday);
                m.put("areaInfo", u.areaInfo); m.put("avatar", u.avatar); m.put("idCard", u.idCard); m.put("address", u.address);
                m.put("wechat", u.wechat); m.put("job", u.job);
                return ok(m);
            }
            case "/user/updateUserInfo": {
                if (u == null) return fail("用户不存在");
                if (r.p.containsKey("userName")) { u.name = r.p("userName"); return ok(true); } // the older profile screen sends the name alone
                u.name = r.p("name"); u.sex = r.p("sex"); u.birthday = r.p("birthday").length() >= 10 ? r.p("birthday") : "";
                u.areaInfo = r.p("areaInfo"); u.idCard = r.p("idCard"); u.address = r.p("address"); u.wechat = r.p("wechat"); u.job = r.p("job");
                return ok(true);
            }
            case "/user/updateUserAvatar": {
                User v = users.get(r.p("id"));
                if (v == null) return fail("用户不存在");
                List<String> p = save(r, "head", "avatar");
                return p.isEmpty() ? fail("请选择图片") : ok(v.avatar = p.get(0));
            }
            case "/user/userFeedback": {
                if (u == null) return fail("用户不存在");
                if (r.p("content").isEmpty()) return fail("请填写反馈内容");
                Feedback f = new Feedback();
                f.userId = u.id; f.content = r.p("content"); f.contact = r.p("contact");
                f.pictures.addAll(save(r, "pictures", "feedback"));
                feedbacks.add(f);
                System.out.println("Feedback from user " + u.id + " (" + f.contact + "): " + f.content + " " + f.pictures);
                return ok("反馈成功");
            }
            case "/user/getUserMessageCount": {
                int n = 0;
                for (Msg m : visible(r.p("userId"), true)) if (!m.read) n++;
                for (Msg m : visible(r.p("userId"), false)) if (!m.read) n++;
                return ok(String.valueOf(n));
            }
            case "/family/familyList": {
                List<Object> l = new ArrayList<>();
                for (Wearer f : familiesOf(r.p("userId"))) l.add(familyBean(f));
                return ok(l);
            }
            case "/family/getUserFamilyCout": return ok(String.valueOf(familiesOf(r.p("userId")).size()));
            case "/family/getAdminUser": return fam == null ? fail("家庭不存在") : ok(fam.adminId);
            case "/family/familyUserList": {
                if (fam == null) return fail("家庭不存在");
                List<Object> l = new ArrayList<>();
                for (String id : fam.members) {
                    User m = users.get(id);
                    if (m == null) continue;
                    String remark = remarks.getOrDefault(r.p("userId") + "/" + id, "");
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("id", m.id); b.put("name", remark.isEmpty() ? m.name : remark); b.put("phone", m.phone); b.put("avatar", m.avatar);
                    b.put("isAdmin", id.equals(fam.adminId) ? 1 : 0);
                    l.add(b);
                }
                return ok(l);
            }
            case "/family/deleteUser": {
                if (fam == null || !fam.members.contains(r.p("userId"))) return fail("该成员不在家庭中");
                if (fam.adminId.equals(r.p("userId"))) return fail("不能移除管理员");
                fam.members.remove(r.p("userId"));
                return ok(true);
            }
            case "/family/updateRemark": {
                if (u == null || !users.containsKey(r.p("tagUserId"))) return fail("用户不存在");
                if (r.p("remark").length() > 10) return fail("备注最多10个字");
                remarks.put(u.id + "/" + r.p("tagUserId"), r.p("remark"));
                return ok(true);
            }
            case "/family/getFamily": return ok(String.valueOf(System.currentTimeMillis()));
            case "/family/addUserFamily": {
                if (u == null) return fail("用户不存在");
                if (fam == null) return fail("家庭不存在");
                if (!fam.members.contains(u.id)) fam.members.add(u.id);
                return ok(true);
            }
            case "/wechat/getUrl": {
                if (fam == null) return fail("家庭不存在");
                String code = null;
                for (Map.Entry<String, String> e : shareCodes.entrySet()) if (e.getValue().equals(fam.id)) code = e.getKey();
                if (code == null) shareCodes.put(code = UUID.randomUUID().toString().substring(0, 8), fam.id);
                return ok("http://" + r.host + ":" + (files == null ? 8087 : files.getAddress().getPort()) + "/file/jidian/pages/share.html?code=" + code);
            }
            case "/wechat/getFamily": {
                String code = r.p("code");
                if (code.isEmpty() || code.equals("null")) code = shareVisits.remove(r.p("ip"));
                String f = code == null ? null : shareCodes.get(code);
                return f == null || !wearers.containsKey(f) ? fail("没有待加入的家庭") : ok(f);
            }
            case "/deviceBind/bind": {
                if (u == null) return fail("用户不存在");
                if (r.p("deviceId").isEmpty()) return fail("请扫描设备二维码");
                Device d = devices.get(r.p("deviceId"));
                if (d != null && !d.wearerId.isEmpty()) return fail("该设备已被绑定");
                Wearer n = newWearer(u, "", "");
                if ((err = profile(n, r)) != null) { wearers.remove(n.id); return fail(err); }
                bind(n, r.p("deviceId"));
                return ok(true);
            }
            case "/userWearer/add": {
                if (u == null) return fail("用户不存在");
                Wearer n = newWearer(u, r.p("name"), r.p("phone"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", n.id); m.put("name", n.name); m.put("phone", n.phone); m.put("adminId", Integer.valueOf(u.id));
                return ok(m);
            }
            case "/userWearer/bindDevice": {
                if (w == null) return fail("佩戴人不存在");
                if (r.p("deviceId").isEmpty()) return fail("请扫描设备二维码");
                Object f = bind(w, r.p("deviceId"));
                return f != null ? f : ok(device(devices.get(w.deviceId)));
            }
            case "/userWearer/getWearer": return w == null ? fail("佩戴人不存在") : ok(wearerInfo(w));
            case "/userWearer/updateWearer": {
                if (w == null) return fail("佩戴人不存在");
                return (err = profile(w, r)) != null ? fail(err) : ok(true);
            }
            case "/userWearer/updateUserWearerAvatar": {
                Wearer v = wearers.get(r.p("id"));
                if (v == null) return fail("佩戴人不存在");
                List<String> p = save(r, "head", "wearer");
                return p.isEmpty() ? fail("请选择图片") : ok(v.avatar = p.get(0));
            }
            case "/device/deviceInfo": {
                Device d = devices.get(r.p("deviceId"));
                return d == null ? fail("未找到设备") : ok(device(d));
            }
            case "/livedata/getToadyLocation": return w == null ? fail("佩戴人不存在") : ok(today(w));
            case "/guard/getAddresses": {
                List<Guard> l = new ArrayList<>();
                for (Guard g : guards.values()) if (g.wearerId.equals(r.p("wearerId"))) l.add(g);
                return ok(l);
            }
            case "/guard/get": {
                Guard g = guards.get(Integer.valueOf(num(r.p("id"))));
                return g == null ? fail("守护地址不存在") : ok(g);
            }
            case "/guard/add": {
                if (guards.values().stream().filter(g -> g.wearerId.equals(r.p("wearerId"))).count() >= 3) return fail("最多添加3个守护地址");
                Guard g = new Guard();
                if ((err = guard(g, r)) != null) return fail(err);
                g.id = Integer.valueOf(id()); g.userId = r.p("userId");
                guards.put(g.id, g);
                return ok(true);
            }
            case "/guard/update": {
                Guard g = guards.get(Integer.valueOf(num(r.p("id"))));
                if (g == null) return fail("守护地址不存在");
                return (err = guard(g, r)) != null ? fail(err) : ok(true);
            }
            case "/guard/updateUse": {
                Guard g = guards.get(Integer.valueOf(num(r.p("id"))));
                if (g == null) return fail("守护地址不存在");
                g.isEnable = "1".equals(r.p("isEnable")) ? 1 : 0;
                return ok(true);
            }
            case "/guard/delete": return guards.remove(Integer.valueOf(num(r.p("id")))) == null ? fail("守护地址不存在") : ok(true);
            case "/message/warningMsgList": return ok(visible(r.p("userId"), true));
            case "/message/systemMsgList": return ok(visible(r.p("userId"), false));
            case "/message/msgDetail": {
                for (Msg m : msgs) if (m.id.equals(r.p("msgId"))) {
                    m.read = true;
                    Wearer v = wearers.get(m.wearerId);
                    if (v != null && m.id.equals(v.alarmMsgId)) { v.alarmType = "0"; v.alarmMsgId = null; }
                    return ok(m);
                }
                return fail("消息不存在");
            }
            case "/apk/getApkInfo": return ok(apk);
            // the older screens: a wearer's card, devices bound to an account, a track history
            case "/userWearerBind/getWearerInfo": {
                Wearer b = wearers.get(r.p("bindId")); // the bind of a user to a wearer is its family, which shares the wearer's id
                if (b == null) return fail("佩戴人不存在");
                Map<String, Object> m = new LinkedHashMap<>(), uw = new LinkedHashMap<>();
                uw.put("id", b.id); uw.put("name", b.name); uw.put("phone", b.phone); uw.put("adminId", Integer.valueOf(b.adminId));
                List<Guard> l = new ArrayList<>();
                for (Guard g : guards.values()) if (g.wearerId.equals(b.id)) l.add(g);
                m.put("userWearer", uw); m.put("device", devices.containsKey(b.deviceId) ? device(devices.get(b.deviceId)) : null); m.put("guardList", l);
                return ok(m);
            }
            case "/userWearer/unBindDevice": {
                Device d = w == null ? null : devices.get(w.deviceId);
                if (d == null) return fail("未绑定设备");
                d.wearerId = ""; w.deviceId = "";
                return ok(true);
            }
            case "/device/deviceList": {
                List<Object> l = new ArrayList<>();
                for (Device d : devices.values()) if (d.userId.equals(r.p("userId")))
                    l.add(Map.of("id", d.id, "name", d.name, "mac", d.mac, "workModel", d.workModel, "isWifi", d.ssid.isEmpty() ? "0" : "1"));
                return ok(l);
            }
            case "/device/bindDevice": {
                if (u == null) return fail("用户不存在");
                if (r.p("deviceId").isEmpty()) return fail("请扫描设备二维码");
                Device d = deviceOf(r.p("deviceId"));
                if (!d.userId.isEmpty() && !d.userId.equals(u.id)) return fail("该设备已被绑定");
                d.userId = u.id;
                return ok(true);
            }
            case "/device/unbindDevice": {
                Device d = devices.get(r.p("deviceId"));
                if (d == null || d.userId.isEmpty() || !d.userId.equals(r.p("userId"))) return fail("未找到设备");
                d.userId = "";
                return ok(true);
            }
            case "/device/setWorkMode": {
                Device d = devices.get(r.p("deviceId"));
                if (d == null) return fail("未找到设备");
                if (!r.p("mode").matches("[01]")) return fail("工作模式有误");
                d.workModel = r.p("mode");
                return ok(true);
            }
            case "/device/setWIFIConfigure": {
                Device d = devices.get(r.p("deviceId"));
                if (d == null) return fail("未找到设备");
                if (r.p("ssid").isEmpty()) return fail("请选择wifi");
                d.ssid = r.p("ssid");
                System.out.println("Wi-Fi for device " + d.id + ": " + d.ssid);
                return ok(true);
            }
            case "/user/getUserFamily": { // the members whose history the user sees: the wearers of his families
                List<Object> l = new ArrayList<>();
                for (Wearer f : familiesOf(r.p("userId")))
                    l.add(Map.of("id", f.id, "name", f.name, "password", "", "phone", f.phone, "avatar", f.avatar == null ? "" : f.avatar));
                return ok(l);
            }
            case "/Track/historyTrackList": {
                Device hd = devices.get(r.p("userId")); // the member: a wearer, the device it wears, or the account that device is bound to
                if (hd == null && !r.p("userId").isEmpty()) for (Device d : devices.values()) if (d.userId.equals(r.p("userId"))) hd = d;
                Wearer t = hd != null && !hd.wearerId.isEmpty() ? wearers.get(hd.wearerId) : wearers.get(r.p("userId"));
                return t == null ? fail("佩戴人不存在") : ok(history(t));
            }
            // the tracker device (stand-in) reports here
            case "/device/updateRealTime": {
                if (r.p("deviceId").isEmpty()) return fail("缺少设备号");
                Device d = deviceOf(r.p("deviceId"));
                d.lastSeen = System.currentTimeMillis();
                Double b = dbl(r.p("battery"));
                if (b != null) {
                    Wearer v = wearers.get(d.wearerId);
                    boolean low = b <= 20 && (d.currBattery == null || Integer.parseInt(d.currBattery) > 20);
                    d.currBattery = String.valueOf(Math.max(0, Math.min(100, b.intValue())));
                    if (low && v != null) warn(v, "5", "电量低提醒", v.name + "的设备电量仅剩" + d.currBattery + "%，请及时充电。", "", "");
                }
                return ok(true);
            }
            case "/realtimeMap/userTrackPoint": return trackPoints(r);
            case "/realtimeMap/upLoadFall": return alarm(r, "3");
            case "/realtimeMap/upLoadOut": return alarm(r, "2");
            // operator endpoints
            case "/operator/systemMsg": {
                if (r.p("title").isEmpty()) return fail("缺少标题");
                Msg m = new Msg();
                m.id = id(); m.title = r.p("title"); m.type = "系统消息"; m.content = r.p("content"); m.createTime = now();
                m.toUser = r.p("userId").isEmpty() ? null : r.p("userId");
                msgs.add(m);
                return ok(true);
            }
            case "/operator/feedbacks": return ok(feedbacks);
            case "/operator/apkInfo": {
                apk.put("versionCode", Integer.valueOf(num(r.p("versionCode"))));
                for (String k : new String[]{"versionName", "modifyContent", "downloadUrl"}) apk.put(k, r.p(k));
                return ok(true);
            }
            default: return fail("接口不存在");
        }
    }
}
