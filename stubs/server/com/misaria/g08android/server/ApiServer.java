package com.misaria.g08android.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Stand-in for the app's backend API (the real one can't be had here): an in-memory HTTP server on 127.0.0.1 that
 * answers the paths of the app's Retrofit interfaces in the {success, message, errcode, data} envelope, working from
 * what each request sends. SMS codes are printed and readable through lastCode(phone); a token "onekey:PHONE" is a
 * one-key login for PHONE; devices report to the open "device/..." paths.
 */
public class ApiServer {
    static final Gson G = new Gson();
    static final TimeZone CN = TimeZone.getTimeZone("GMT+08:00");   // the zone of the app's times (it strips "+08:00" and reads the rest as its own)
    static final SimpleDateFormat ISO = cn("yyyy-MM-dd'T'HH:mm:ss");

    static class U { String id, phone, pwd, name, avatar; JsonObject archive; }
    static class E extends RuntimeException { final String code; E(String c, String m) { super(m); code = c; } }
    static class M { final String msg; final Object data; M(String m, Object d) { msg = m; data = d; } }   // data answered with its own message
    interface H { Object h(Q q) throws Exception; }
    static class Route { final String method; final Pattern re; final boolean open; final H h;
        Route(String m, Pattern r, boolean o, H h) { method = m; re = r; open = o; this.h = h; } }
    static class Q {
        Matcher m; Map<String, String> q = new HashMap<>(); JsonObject b = new JsonObject(); byte[] raw = {}; String ct, token; U u;
        String p(int i) { return m.group(i); }
        String a(String k) { JsonElement e = b.get(k); return q.containsKey(k) ? q.get(k) : e == null || e.isJsonNull() ? null : e.getAsString(); }
        int i(String k, int d) { String v = a(k); return v == null || v.isEmpty() ? d : Integer.parseInt(v); }
    }

    HttpServer http;
    final Random rnd = new Random();
    final List<Route> routes = new ArrayList<>();
    final Map<String, U> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>(), pend = new HashMap<>(), third = new HashMap<>(), shares = new HashMap<>(), queries = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>();
    final List<JsonObject> families = new ArrayList<>(), msgs = new ArrayList<>(), invites = new ArrayList<>(), devices = new ArrayList<>(), records = new ArrayList<>();
    final Map<String, JsonObject> hw = new HashMap<>(), binds = new HashMap<>(), configs = new HashMap<>();
    final Map<String, Long> seen = new HashMap<>();
    String mqttHost = System.getProperty("mqtt.host", "127.0.0.1");
    int mqttPort = Integer.getInteger("mqtt.port", 1883);
    int seq = 1000, app = 1;
    String appRemark = "";

    public ApiServer() {
        // The first release's package is 256 KiB of zero bytes, not an installable APK.
        publishApp(1, "", new byte[256 * 1024]);
        addFaq("android", "设备无法连接Wi-Fi怎么办？", "请确认路由器为2.4GHz频段，密码输入正确，并让手机靠近设备后重试。");
        addFaq("android", "如何添加家庭成员？", "在“我的-家庭管理”中进入家庭，点击添加成员，可通过手机号或微信邀请。");
        passport(); family(); messages(); devices(); washroom(); health();
    }

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }
    public void stop() { http.stop(0); }
    public synchronized String lastCode(String phone) { return codes.get(phone); }
    /** The raw URL query of the last request to path (null when it had none), as a proxy's log would record it. */
    public synchronized String lastQuery(String path) { return queries.get(path); }
    /** Holds a new app release; the update check then offers it and its download_url serves the bytes. */
    public synchronized void publishApp(int versionCode, String remark, byte[] apk) { app = versionCode; appRemark = remark; files.put("app-" + versionCode + ".apk", apk); }

    /** Where g20/v1/server/mqtt sends the app (the broker of this machine). */
    public synchronized void setMqtt(String host, int port) { mqttHost = host; mqttPort = port; }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer at " + s.url());
    }

    // ---- plumbing
    void on(String method, String re, H h) { routes.add(new Route(method, Pattern.compile(re + "/?"), false, h)); }
    void open(String method, String re, H h) { routes.add(new Route(method, Pattern.compile(re + "/?"), true, h)); }
    String id() { return String.valueOf(++seq); }
    static String now() { synchronized (ISO) { return ISO.format(new Date()); } }
    static SimpleDateFormat cn(String pattern) { SimpleDateFormat f = new SimpleDateFormat(pattern); f.setTimeZone(CN); return f; }
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return j;
    }
    static String s(JsonObject j, String k) { JsonElement e = j == null ? null : j.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static JsonArray arr(Stream<?> st) { JsonArray a = new JsonArray(); st.forEach(x -> a.add(G.toJsonTree(x))); return a; }
    static JsonArray page(List<?> l, Q q) {
        int n = q.i("page_size", 20), from = (Math.max(q.i("page_index", 1), 1) - 1) * n;
        return arr(l.stream().skip(from).limit(n));
    }
    static void need(boolean ok, String code, String msg) { if (!ok) throw new E(code, msg); }
    static JsonObject pub(JsonObject j) { JsonObject c = j.deepCopy(); new ArrayList<>(c.keySet()).stream().filter(k -> k.startsWith("_")).forEach(c::remove); return c; }

    void serve(HttpExchange x) throws IOException {
        byte[] out; int status = 200; String type = "application/json; charset=utf-8";
        try {
            Object r;
            synchronized (this) { r = dispatch(x); }
            if (r instanceof byte[]) { out = (byte[]) r; type = "application/octet-stream"; }
            else { M m = r instanceof M ? (M) r : new M("success", r); out = G.toJson(o("success", true, "message", m.msg, "errcode", "0", "data", m.data)).getBytes(StandardCharsets.UTF_8); }
        } catch (E e) {
            status = e.code.equals("404") ? 404 : 200;
            out = G.toJson(o("success", false, "message", e.getMessage(), "errcode", e.code)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; out = G.toJson(o("success", false, "message", String.valueOf(e), "errcode", "500")).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    Object dispatch(HttpExchange x) throws Exception {
        String path = URLDecoder.decode(x.getRequestURI().getRawPath(), StandardCharsets.UTF_8).substring(1);
        Q q = new Q();
        q.raw = x.getRequestBody().readAllBytes();
        q.ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String query = x.getRequestURI().getRawQuery();
        parseForm(query, q.q);
        queries.put(path, query);
        String body = new String(q.raw, StandardCharsets.UTF_8).trim();
        if (q.ct.contains("x-www-form-urlencoded")) parseForm(body, q.q);
        else if (body.startsWith("{")) q.b = JsonParser.parseString(body).getAsJsonObject();
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth != null) q.token = auth.replaceFirst("^Bearer ", "");
        q.u = q.token == null ? null : users.get(tokens.get(q.token));
        for (Route r : routes) {
            if (!r.method.equals(x.getRequestMethod()) || !(q.m = r.re.matcher(path)).matches()) continue;
            if (!r.open && q.u == null) throw new E("-4", "登录已过期，请重新登录");
            return r.h.h(q);
        }
        throw new E("404", "no such path: " + x.getRequestMethod() + " " + path);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** The bytes of the first multipart part (the uploaded file). */
    static byte[] part(Q q) {
        String s = new String(q.raw, StandardCharsets.ISO_8859_1), b = "--" + q.ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        int start = s.indexOf("\r\n\r\n", s.indexOf(b)) + 4, end = s.indexOf("\r\n" + b, start);
        return Arrays.copyOfRange(q.raw, start, end);
    }

    String file(String name, byte[] data) { files.put(name, data); return url() + "files/" + name; }

    // ---- accounts
    U byPhone(String phone) { return users.values().stream().filter(u -> phone != null && phone.equals(u.phone)).findFirst().orElse(null); }
    U user(String id) { U u = users.get(id); need(u != null, "16", "用户不存在"); return u; }
    void useCode(String phone, String code) {
        String c = codes.get(phone);
        need(c != null, "8", "验证码已失效，请重新获取");
        need(c.equals(code), "7", "验证码错误");
        codes.remove(phone);
    }
    U newUser(String phone, String name, String pwd) {
        U u = new U(); u.id = id(); u.phone = phone; u.name = name != null ? name : phone; u.pwd = pwd;
        users.put(u.id, u); return u;
    }
    String tp(U u) { return third.entrySet().stream().filter(e -> e.getValue().equals(u.id)).map(Map.Entry::getKey).findFirst().orElse(null); }
    JsonObject tok(U u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return o("token", t, "userId", u.id, "tpuid", tp(u), "isNeedPhone", u.phone == null);
    }
    JsonObject info(U u) { return o("userId", u.id, "name", u.name, "avatarUrl", u.avatar, "phone", u.phone, "isHasPassword", u.pwd != null); }
    JsonObject person(U u) { return o("id", u.id, "name", u.name, "avatarUrl", u.avatar); }
    static final List<String> DISEASES = List.of("高血压", "糖尿病", "冠心病", "心律失常", "高血脂", "脑卒中", "慢性肾病", "痛风");

    void passport() {
        open("POST", "passport/v1/verifyCode", q -> {
            String phone = q.a("phone");
            need(phone != null && phone.matches("1\\d{10}"), "1", "手机号格式不正确");
            String c = String.format("%06d", rnd.nextInt(1000000));
            codes.put(phone, c);
            System.out.println("[ApiServer] SMS code for " + phone + ": " + c);
            return null;
        });
        open("POST", "passport/v1/user/login", q -> {
            U u = byPhone(q.a("account"));
            need(u != null, "16", "该手机号未注册");
            need(u.pwd != null && u.pwd.equals(q.a("password")), "17", "密码错误");
            return tok(u);
        });
        open("POST", "passport/v1/user/fastlogin", q -> {
            U u = byPhone(q.a("phone"));
            need(u != null, "16", "该手机号未注册");
            useCode(u.phone, q.a("authcode"));
            return tok(u);
        });
        open("POST", "passport/v1/user/register", q -> {
            String phone = q.a("phone");
            need(byPhone(phone) == null, "18", "该手机号已注册");
            useCode(phone, q.a("authcode"));
            return tok(newUser(phone, q.a("name"), q.a("password")));
        });
        open("GET", "passport/v1/user/existence", q -> byPhone(q.a("username")) != null);
        open("POST", "passport/v1/user/resetPassword", q -> {
            U u = byPhone(q.a("phone"));
            need(u != null, "16", "该手机号未注册");
            useCode(u.phone, q.a("authcode"));
            u.pwd = q.a("newPassword");
            return null;
        });
        on("POST", "passport/v1/user/updatePassword", q -> {
            need(q.u.pwd == null || q.u.pwd.equals(q.a("oldPassword")), "17", "原密码错误");
            q.u.pwd = q.a("newPassword");
            return null;
        });
        on("GET", "passport/v1/user/info", q -> info(q.a("userId") == null ? q.u : user(q.a("userId"))));
        on("PATCH", "passport/v1/user/info", q -> {
            if (q.a("name") != null) { need(!q.a("name").trim().isEmpty(), "1", "昵称不能为空"); q.u.name = q.a("name"); }
            return info(q.u);
        });
        on("POST", "passport/v1/check/verifyCode", q -> { useCode(q.u.phone, q.a("verifyCode")); return null; });
        on("POST", "passport/v1/check/password", q -> { need(q.u.pwd != null && q.u.pwd.equals(q.a("password")), "17", "密码错误"); return null; });
        on("POST", "passport/v1/user/phone", q -> {
            String phone = q.a("phone");
            need(byPhone(phone) == null, "18", "该手机号已注册");
            useCode(phone, q.a("authcode"));
            q.u.phone = phone;
            return null;
        });
        on("POST", "passport/v1/user/delete", q -> {
            String id = q.u.id;
            users.remove(id);
            tokens.values().removeIf(id::equals);
            third.values().removeIf(id::equals);
            follows.removeIf(f -> f.startsWith(id + ">") || f.endsWith(">" + id));
            families.removeIf(f -> id.equals(s(f, "_owner")) && devicesOf(f).isEmpty());
            families.forEach(f -> mem(f).remove(new JsonPrimitive(id)));
            return null;
        });
        on("GET", "passport/v1/user/logout", q -> { tokens.remove(q.token); return null; });
        on("POST", "passport/v1/user/([^/]+)/avatar", q -> {
            need(q.u.id.equals(q.p(1)), "1", "只能修改自己的头像");
            byte[] img = q.ct.contains("multipart") ? part(q) : Base64.getDecoder().decode(q.a("file"));
            q.u.avatar = file("avatar-" + q.u.id + "-" + id() + ".jpg", img);
            return q.u.avatar;
        });
        open("GET", "files/(.+)", q -> { byte[] f = files.get(q.p(1)); need(f != null, "404", "no such file"); return f; });
        // third-party: "mobile" codes are one-key tokens "onekey:PHONE"; any other type keys the account by type:code
        open("POST", "passport/v1/user/3rd-party/login", q -> {
            String code = q.a("code"), type = q.a("type"), t = UUID.randomUUID().toString();
            need(code != null && !code.isEmpty(), "1", "授权失败");
            if ("mobile".equals(type)) {
                // The phone number is read straight out of the token; a backend using the Aliyun
                // one-key service has to exchange the token with that service to learn the number.
                need(code.startsWith("onekey:"), "1", "一键登录认证失败");
                String phone = code.substring(7);
                U u = byPhone(phone);
                if (u != null) return tok(u);
                pend.put(t, "phone:" + phone);
                return o("token", t, "userId", "", "isNeedPhone", false);
            }
            String tpuid = type + ":" + code;
            if (third.containsKey(tpuid)) return tok(users.get(third.get(tpuid)));
            pend.put(t, "tp:" + tpuid);
            return o("token", t, "userId", "", "tpuid", tpuid, "isNeedPhone", true);
        });
        open("POST", "passport/v1/user/3rd-party/register", q -> {
            String p = pend.remove(q.a("token"));
            need(p != null, "1", "授权已失效，请重新登录");
            if (p.startsWith("phone:")) {
                String phone = p.substring(6);
                U u = byPhone(phone);
                return tok(u != null ? u : newUser(phone, null, null));
            }
            String tpuid = p.substring(3);
            if (!third.containsKey(tpuid)) third.put(tpuid, newUser(null, "微信用户", null).id);
            return tok(users.get(third.get(tpuid)));
        });
        open("POST", "passport/v1/user/3rd-party/bind", q -> {
            String tpuid = q.a("tpuid"), phone = q.a("phone");
            U self = q.u != null ? q.u : users.get(third.get(tpuid));
            need(self != null && tpuid != null && self.id.equals(third.get(tpuid)), "-4", "授权已失效，请重新登录");
            U owner = byPhone(phone);
            String kind = tpuid.substring(0, tpuid.indexOf(':') + 1);
            need(owner == null || third.entrySet().stream().noneMatch(e -> e.getValue().equals(owner.id) && e.getKey().startsWith(kind)), "1", "phone is binded");
            useCode(phone, q.a("authcode"));
            if (owner == null) { self.phone = phone; return tok(self); }
            third.put(tpuid, owner.id);
            if (self.phone == null) users.remove(self.id);
            return tok(owner);
        });
        // Accepts any request and stores nothing; it only answers success with no data.
        on("POST", "passport/v1/user/3rd-party/info", q -> null);
        on("GET", "jiankang/v1/archive/user/([^/]+)", q -> user(q.p(1)).archive);
        on("PATCH", "jiankang/v1/archive/user/([^/]+)", q -> {
            U u = user(q.p(1));
            if (u.archive == null) u.archive = new JsonObject();
            q.b.entrySet().forEach(e -> u.archive.add(e.getKey(), e.getValue()));
            return u.archive;
        });
        on("GET", "jiankang/v1/disease/user/([^/]+)", q -> {
            JsonObject a = user(q.p(1)).archive;
            JsonArray has = a != null && a.get("diseases") != null && a.get("diseases").isJsonArray() ? a.getAsJsonArray("diseases") : new JsonArray();
            return arr(DISEASES.stream().map(d -> o("value", d, "isHas", has.contains(new JsonPrimitive(d)))));
        });
    }

    // ---- families, app version, messages
    static JsonArray mem(JsonObject f) { return f.getAsJsonArray("_members"); }
    static boolean isMember(JsonObject f, String uid) { return mem(f).contains(new JsonPrimitive(uid)); }
    List<JsonObject> devicesOf(JsonObject f) { return devices.stream().filter(d -> s(f, "id").equals(s(d, "_family"))).collect(Collectors.toList()); }
    List<JsonObject> famsOf(String uid) { return families.stream().filter(f -> isMember(f, uid)).collect(Collectors.toList()); }
    JsonObject fam(String id) { return families.stream().filter(f -> id.equals(s(f, "id"))).findFirst().orElseThrow(() -> new E("1", "家庭不存在")); }
    JsonObject owned(Q q, String fid) { JsonObject f = fam(fid); need(q.u.id.equals(s(f, "_owner")), "1", "只有家庭创建者可以操作"); return f; }
    void join(JsonObject f, String uid) { need(!isMember(f, uid), "-2", "您已是该家庭成员"); mem(f).add(uid); }
    String remark(JsonObject f, String uid) { return s(f.getAsJsonObject("_remarks"), uid); }
    JsonObject member(JsonObject f, U m, String viewer) {
        return o("id", m.id, "name", m.name, "avatarUrl", m.avatar, "phone", m.phone, "remark", remark(f, m.id),
                "role", m.id.equals(s(f, "_owner")) ? "ADMIN" : "MEMBER", "isFollow", follows.contains(viewer + ">" + m.id), "isCheck", false);
    }
    Stream<U> members(JsonObject f) { return StreamSupport.stream(mem(f).spliterator(), false).map(e -> users.get(e.getAsString())).filter(Objects::nonNull); }
    JsonObject summary(JsonObject f) { return o("id", s(f, "id"), "name", s(f, "name"), "members", mem(f).size(), "devices", devicesOf(f).size()); }
    JsonObject choose(JsonObject f, String viewer) {
        return o("id", s(f, "id"), "name", s(f, "name"), "isCheck", false,
                "members", arr(members(f).map(m -> member(f, m, viewer))),
                "devices", arr(devicesOf(f).stream().map(d -> o("id", s(d, "id"), "name", s(d, "name"), "serialNumber", s(d, "serialNumber"), "thumbnailUrl", s(d, "thumbnailUrl")))));
    }
    void message(String to, String type, String title, String text, String url, String image) {
        msgs.add(o("id", id(), "_to", to, "type", type, "title", title, "text", text, "url", url, "image", image, "createTime", now(), "readStatus", "unread"));
    }
    Stream<JsonObject> inbox(String uid, String type) { return msgs.stream().filter(m -> uid.equals(s(m, "_to")) && ("all".equals(type) || type.equals(s(m, "type")))); }

    void family() {
        on("POST", "family/v1/family", q -> {
            String name = q.a("name");
            need(name != null && !name.trim().isEmpty(), "1", "家庭名称不能为空");
            need(families.stream().filter(f -> q.u.id.equals(s(f, "_owner"))).count() < 5, "1", "最多只能创建5个家庭");
            JsonObject f = o("id", id(), "name", name.trim(), "_owner", q.u.id, "_members", List.of(q.u.id), "_remarks", Map.of());
            families.add(f);
            return summary(f);
        });
        on("DELETE", "family/v1/family/([^/]+)", q -> {
            JsonObject f = owned(q, q.p(1));
            need(devicesOf(f).isEmpty(), "1", "请先移除家庭中的设备");
            families.remove(f);
            return null;
        });
        on("GET", "family/v1/family", q -> arr(famsOf(q.u.id).stream().map(f -> choose(f, q.u.id))));
        on("GET", "family/v1/family/create", q -> arr(famsOf(q.u.id).stream().filter(f -> q.u.id.equals(s(f, "_owner"))).map(f -> choose(f, q.u.id))));
        on("PATCH", "family/v1/family/([^/]+)/name", q -> {
            String name = q.a("name");
            need(name != null && !name.trim().isEmpty(), "1", "家庭名称不能为空");
            owned(q, q.p(1)).addProperty("name", name.trim());
            return null;
        });
        on("GET", "family/v1/family/group", q -> o(
                "creates", arr(famsOf(q.u.id).stream().filter(f -> q.u.id.equals(s(f, "_owner"))).map(this::summary)),
                "joins", arr(famsOf(q.u.id).stream().filter(f -> !q.u.id.equals(s(f, "_owner"))).map(this::summary))));
        on("GET", "family/v1/family/(\\d+)", q -> {
            JsonObject f = fam(q.p(1)), c = choose(f, q.u.id);
            need(isMember(f, q.u.id), "1", "您不是该家庭成员");
            c.addProperty("isAdmin", q.u.id.equals(s(f, "_owner")));
            return c;
        });
        on("DELETE", "family/v1/family/([^/]+)/member/exit", q -> {
            JsonObject f = fam(q.p(1));
            need(!q.u.id.equals(s(f, "_owner")), "1", "创建者不能退出家庭");
            mem(f).remove(new JsonPrimitive(q.u.id));
            return null;
        });
        on("DELETE", "family/v1/family/([^/]+)/member/([^/]+)", q -> {
            JsonObject f = owned(q, q.p(1));
            need(!q.p(2).equals(q.u.id), "1", "不能移除自己");
            mem(f).remove(new JsonPrimitive(q.p(2)));
            return null;
        });
        on("PATCH", "family/v1/family/([^/]+)/member/([^/]+)/remark", q -> {
            JsonObject f = fam(q.p(1));
            need(isMember(f, q.u.id) && isMember(f, q.p(2)), "1", "该用户不是家庭成员");
            f.getAsJsonObject("_remarks").addProperty(q.p(2), q.a("remark"));
            return null;
        });
        on("GET", "family/v1/family/([^/]+)/member/phone/([^/]+)", q -> {
            U m = byPhone(q.p(2));
            need(m != null, "5", "该手机号未注册");
            need(!isMember(fam(q.p(1)), m.id), "-2", "该用户已是家庭成员");
            return person(m);
        });
        on("GET", "family/v1/family/member", q -> arr(famsOf(q.u.id).stream().map(f -> o("id", s(f, "id"), "name", s(f, "name"), "members", arr(members(f).map(m -> member(f, m, q.u.id)))))));
        on("GET", "family/v1/family/([^/]+)/member/others", q -> {
            JsonObject to = fam(q.p(1));
            return arr(famsOf(q.u.id).stream().filter(f -> f != to).map(f -> o("id", s(f, "id"), "name", s(f, "name"),
                    "members", arr(members(f).filter(m -> !isMember(to, m.id)).map(m -> member(f, m, q.u.id))))));
        });
        on("POST", "family/v1/family/([^/]+)/member/([^/]+)/invitation", q -> {
            JsonObject f = fam(q.p(1));
            U m = user(q.p(2));
            need(isMember(f, q.u.id), "1", "您不是该家庭成员");
            need(!isMember(f, m.id), "-2", "该用户已是家庭成员");
            String iid = id();
            invites.add(o("id", iid, "family", s(f, "id"), "from", q.u.id, "to", m.id, "status", "pending"));
            message(m.id, "chengyuanxiaoxi", "成员消息", q.u.name + "邀请您加入家庭“" + s(f, "name") + "”", "eaphonejiankang://family/invitation?id=" + iid, q.u.avatar);
            return null;
        });
        on("POST", "family/v1/family/([^/]+)/member/register", q -> {
            JsonObject f = fam(q.p(1));
            String phone = q.a("phone");
            need(byPhone(phone) == null, "18", "该手机号已注册");
            useCode(phone, q.a("verifyCode"));
            mem(f).add(newUser(phone, null, null).id);
            return null;
        });
        on("POST", "family/v1/share/family/([^/]+)", q -> {
            JsonObject f = fam(q.p(1));
            need(isMember(f, q.u.id), "1", "您不是该家庭成员");
            String sid = UUID.randomUUID().toString().replace("-", "");
            shares.put(sid, s(f, "id"));
            return sid;
        });
        on("POST", "family/v1/share/([^/]+)/join", q -> {
            String fid = shares.get(q.p(1));
            need(fid != null, "1", "邀请已失效");
            JsonObject f = fam(fid);
            join(f, q.u.id);
            return o("id", fid, "name", s(f, "name"));
        });
        on("POST", "family/v1/invitation/([^/]+)/(agree|refuse)", q -> {
            JsonObject in = invites.stream().filter(i -> q.p(1).equals(s(i, "id")) && q.u.id.equals(s(i, "to"))).findFirst().orElseThrow(() -> new E("1", "邀请不存在"));
            need("pending".equals(s(in, "status")), "1", "邀请已处理");
            JsonObject f = fam(s(in, "family"));
            in.addProperty("status", q.p(2));
            if (q.p(2).equals("refuse")) return null;
            join(f, q.u.id);
            return o("id", s(f, "id"), "name", s(f, "name"));
        });
        on("POST", "family/v1/follow/user/([^/]+)", q -> { user(q.p(1)); follows.add(q.u.id + ">" + q.p(1)); return null; });
        on("DELETE", "family/v1/follow/user/([^/]+)", q -> { follows.remove(q.u.id + ">" + q.p(1)); return null; });
        on("GET", "family/v1/follow", q -> arr(users.values().stream()
                .filter(m -> follows.contains(q.u.id + ">" + m.id) || follows.contains(m.id + ">" + q.u.id))
                .map(m -> { JsonObject p = person(m); boolean mine = follows.contains(q.u.id + ">" + m.id), theirs = follows.contains(m.id + ">" + q.u.id);
                    p.addProperty("isNoFocus", !mine); p.addProperty("isBoth", mine && theirs); return p; })));
    }

    void messages() {
        on("GET", "common/v1/app/version/([^/]+)(/[^/]+)?", q -> o("version_code", app, "version_name", app + ".0", "remark", appRemark, "download_url", url() + "files/app-" + app + ".apk"));
        on("GET", "common/v1/user/message/type/([^/]+)/unreadCount", q -> inbox(q.u.id, q.p(1)).filter(m -> "unread".equals(s(m, "readStatus"))).count());
        on("GET", "common/v1/user/message/level/1", q -> arr(Stream.of("xitongxiaoxi:系统消息", "chengyuanxiaoxi:成员消息", "fuwuxiaoxi:服务消息").map(t -> {
            String[] p = t.split(":");
            JsonObject last = inbox(q.u.id, p[0]).reduce((a, b) -> b).orElse(null);
            return o("id", p[0], "type", p[0], "title", p[1], "text", last == null ? null : s(last, "text"), "createTime", last == null ? null : s(last, "createTime"),
                    "readStatus", inbox(q.u.id, p[0]).anyMatch(m -> "unread".equals(s(m, "readStatus"))) ? "unread" : "read");
        })));
        on("GET", "common/v1/user/message/level/2/type/([^/]+)", q -> {
            List<JsonObject> l = inbox(q.u.id, q.p(1)).map(ApiServer::pub).collect(Collectors.toList());
            Collections.reverse(l);
            return page(l, q);
        });
        on("PATCH", "common/v1/user/message/([^/]+)", q -> {
            JsonObject m = inbox(q.u.id, "all").filter(x -> q.p(1).equals(s(x, "id"))).findFirst().orElseThrow(() -> new E("1", "消息不存在"));
            m.addProperty("readStatus", q.a("readStatus"));
            return null;
        });
    }

    // ---- products and devices; a serial's leading letters name its product
    static final List<JsonObject> PRODUCTS = Arrays.asList(
            product("c174983f-c106-4898-9a39-78d2bd8e8572", "X1", "智能马桶盖 X1", "ble"),
            product("7ba215d9-34b9-4efe-92a9-b153ec5456f2", "X1R", "智能马桶盖 X1R", "oble"),
            product("ab794be2-2585-41f0-997c-220ebab21482", "X1D", "智能马桶盖 X1D", "smartconfig"));
    static JsonObject product(String id, String prefix, String name, String bind) {
        return o("id", id, "product_id", id, "name", name, "_prefix", prefix,
                "bind_instruction", o("bind_type", bind, "bind_text", "ble".equals(bind) || "oble".equals(bind) ? "请靠近设备并打开手机蓝牙" : "长按设备配网键直到指示灯快闪",
                        "confirm_text", "已完成上述操作", "problem_title", "配网失败怎么办", "problem_text", "请确认Wi-Fi为2.4GHz并且密码正确"),
                "usage_instruction", Arrays.asList(o("title", "坐下即开始检测", "content", "坐下后设备自动记录如厕数据")));
    }
    static JsonObject productFor(String sn) {
        String up = sn == null ? "" : sn.toUpperCase();
        return PRODUCTS.stream().filter(x -> up.matches(s(x, "_prefix") + "\\d+")).findFirst().orElseThrow(() -> new E("21", "序列号不存在"));
    }
    JsonObject productOf(String sn) {
        JsonObject p = productFor(sn);
        JsonObject c = pub(p);
        String img = url() + "img/product-" + s(p, "_prefix") + ".png";
        c.addProperty("thumbnailUrl", img); c.addProperty("thumbnail_url", img); c.addProperty("image_url", img);
        return c;
    }
    JsonObject dev(String idOrSn) {
        return devices.stream().filter(d -> idOrSn.equals(s(d, "id")) || idOrSn.equals(s(d, "serialNumber"))).findFirst().orElseThrow(() -> new E("1", "设备不存在"));
    }
    JsonObject myDev(Q q, String idOrSn) { JsonObject d = dev(idOrSn); need(isMember(fam(s(d, "_family")), q.u.id), "1", "无权查看该设备"); return d; }
    boolean admin(JsonObject d, String uid) { return uid.equals(s(fam(s(d, "_family")), "_owner")); }
    List<JsonObject> myDevices(String uid) { return devices.stream().filter(d -> isMember(fam(s(d, "_family")), uid)).collect(Collectors.toList()); }
    String state(String sn) { JsonObject h = hw.get(sn); return h == null || s(h, "status") == null ? "offline" : s(h, "status"); }

    void devices() {
        on("GET", "jiankang/v1/product", q -> arr(PRODUCTS.stream().map(p -> productOf(s(p, "_prefix") + "0"))));
        on("GET", "jiankang/v1/product/serial/([^/]+)", q -> {
            JsonObject p = productOf(q.p(1));
            JsonObject d = devices.stream().filter(x -> q.p(1).equals(s(x, "serialNumber"))).findFirst().orElse(null);
            p.addProperty("bind_status", d == null ? 0 : q.u.id.equals(s(d, "_owner")) ? 1 : 2);
            return p;
        });
        on("GET", "jiankang/v1/product/([^/]+)", q -> productOf(s(PRODUCTS.stream().filter(p -> q.p(1).equals(s(p, "id"))).findFirst().orElseThrow(() -> new E("1", "产品不存在")), "_prefix") + "0"));
        // Every product, banner, ECG or share image here is a generated 96-pixel blue square with
        // the captured name written on it, not a stored picture.
        open("GET", "img/([^/]+)\\.png", q -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(0x3a8ee6)); g.fillRect(0, 0, 96, 96);
            g.setColor(java.awt.Color.WHITE); g.drawString(q.p(1), 4, 52); g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", b);
            return b.toByteArray();
        });
        on("POST", "g08/v1/bind/app", q -> {
            String sn = q.a("serialNumber");
            productOf(sn);
            JsonObject b = q.b.deepCopy();
            b.addProperty("_user", q.u.id); b.addProperty("_at", System.currentTimeMillis());
            binds.put(sn, b);
            return null;
        });
        on("GET", "g08/v1/bind/status", q -> {
            String sn = q.a("serialNumber");
            JsonObject b = binds.get(sn), h = hw.get(sn);
            if (b == null || !q.u.id.equals(s(b, "_user"))) return "expired";
            JsonObject d = devices.stream().filter(x -> sn.equals(s(x, "serialNumber"))).findFirst().orElse(null);
            if (d != null && !q.u.id.equals(s(d, "_owner"))) return "already_bond_by_other";
            if (h == null || h.get("_at").getAsLong() < b.get("_at").getAsLong())
                return System.currentTimeMillis() - b.get("_at").getAsLong() > 120_000 ? "expired" : "waiting";
            if (d == null) {
                String fid = s(b, "familyId");
                JsonObject f = fid == null ? null : families.stream().filter(x -> fid.equals(s(x, "id")) && isMember(x, q.u.id)).findFirst().orElse(null);
                if (f == null) f = famsOf(q.u.id).stream().filter(x -> q.u.id.equals(s(x, "_owner"))).findFirst().orElse(null);
                need(f != null, "1", "请先选择家庭");
                JsonObject p = productOf(sn);
                devices.add(d = o("id", id(), "name", s(p, "name"), "serialNumber", sn, "thumbnailUrl", s(p, "thumbnailUrl"), "_owner", q.u.id, "_family", s(f, "id")));
            }
            binds.remove(sn);
            return "success";
        });
        // device-facing: a device on Wi-Fi reports its state (serialNumber, ssid, bssid, ip, mac, status, signal, firmware, hardware)
        open("POST", "device/v1/report", q -> {
            String sn = q.a("serialNumber");
            productOf(sn);
            JsonObject h = hw.computeIfAbsent(sn, k -> new JsonObject());
            q.b.entrySet().forEach(e -> h.add(e.getKey(), e.getValue()));
            q.q.forEach(h::addProperty);
            h.addProperty("_at", System.currentTimeMillis());
            return null;
        });
        open("POST", "device/v1/config/([^/]+)", q -> { configs.put(q.p(1), q.b); return null; });
        open("POST", "device/v1/record/([^/]+)", q -> {
            JsonObject d = dev(q.p(1));
            String rid = id();
            records.add(o("id", rid, "rawDataId", rid, "batchId", rid, "serialNumber", q.p(1), "deviceName", s(d, "name"),
                    "beginTime", q.a("beginTime") != null ? q.a("beginTime") : ts(System.currentTimeMillis() - q.i("duration", 0) * 1000L),
                    "duration", String.valueOf(q.i("duration", 0)), "_decided", q.a("userId"), "_at", System.currentTimeMillis()));
            return rid;
        });
        on("GET", "family/v1/device", q -> arr(myDevices(q.u.id).stream().filter(d -> q.a("familyId") == null || q.a("familyId").isEmpty() || q.a("familyId").equals(s(d, "_family"))).map(d -> {
            JsonObject f = fam(s(d, "_family")), p = productOf(s(d, "serialNumber")), h = hw.get(s(d, "serialNumber"));
            return o("id", s(d, "id"), "name", s(d, "name"), "serialNumber", s(d, "serialNumber"), "thumbnailUrl", s(d, "thumbnailUrl"),
                    "role", admin(d, q.u.id) ? "ADMIN" : "MEMBER", "family", o("id", s(f, "id"), "name", s(f, "name")),
                    "product", o("id", s(p, "id"), "name", s(p, "name")), "status", o("status", state(s(d, "serialNumber")), "signalStrength", s(h, "signal")));
        })));
        on("GET", "g08/v1/user/device/([^/]+)/detail", q -> {
            JsonObject d = myDev(q, q.p(1)), p = productOf(s(d, "serialNumber")), h = hw.get(s(d, "serialNumber"));
            return o("device", o("id", s(d, "id"), "name", s(d, "name"), "serial_number", s(d, "serialNumber")),
                    "product", o("id", s(p, "id"), "name", s(p, "name"), "image_url", s(p, "image_url")),
                    "status", o("status", state(s(d, "serialNumber")), "signal", s(h, "signal"), "firmware", s(h, "firmware"), "hardware", s(h, "hardware"),
                            "ssid", s(h, "ssid"), "ip", s(h, "ip"), "mac", s(h, "mac")),
                    "user", o("is_admin", admin(d, q.u.id)));
        });
        on("PATCH", "jiankang/v1/device/([^/]+)", q -> {
            JsonObject d = myDev(q, q.p(1));
            need(q.a("name") != null && !q.a("name").trim().isEmpty(), "1", "设备名称不能为空");
            d.addProperty("name", q.a("name").trim());
            return null;
        });
        on("DELETE", "jiankang/v1/device/([^/]+)", q -> {
            JsonObject d = myDev(q, q.p(1));
            need(admin(d, q.u.id) || q.u.id.equals(s(d, "_owner")), "1", "只有管理员可以解绑设备");
            devices.remove(d);
            return null;
        });
        on("PATCH", "family/v1/device/serial/([^/]+)/transfer/([^/]+)/([^/]+)", q -> {
            JsonObject d = myDev(q, q.p(1)), to = fam(q.p(3));
            need(q.p(2).equals(s(d, "_family")) && admin(d, q.u.id), "1", "只有管理员可以移动设备");
            need(isMember(to, q.u.id), "1", "您不是该家庭成员");
            d.addProperty("_family", q.p(3));
            return null;
        });
        on("GET", "family/v1/device/serial/([^/]+)", q -> choose(fam(s(myDev(q, q.p(1)), "_family")), q.u.id));
        on("GET", "family/v1/device/offline/serial/([^/]+)", q -> { JsonObject d = myDev(q, q.p(1)); return o("time", s(d, "_offline"), "isOpen", s(d, "_offline") != null); });
        on("POST", "family/v1/device/offline/serial/([^/]+)", q -> { myDev(q, q.p(1)).addProperty("_offline", q.a("time") == null ? "0" : q.a("time")); return null; });
        on("DELETE", "family/v1/device/offline/serial/([^/]+)", q -> { myDev(q, q.p(1)).remove("_offline"); return null; });
        on("GET", "family/v1/family/members", q -> {   // with self=true the user comes first, also when in no family
            String sn = q.a("serialNumber");
            boolean me = "true".equals(q.a("self"));
            Stream<JsonObject> fs = sn == null || sn.isEmpty() ? famsOf(q.u.id).stream() : Stream.of(fam(s(myDev(q, sn), "_family")));
            return arr(Stream.concat(fs.flatMap(f -> members(f).map(m -> member(f, m, q.u.id))), me ? Stream.of(person(q.u)) : Stream.empty()).filter(m -> !"false".equals(q.a("self")) || !q.u.id.equals(s(m, "id")))
                    .collect(Collectors.toMap(m -> s(m, "id"), m -> m, (a, b) -> a, LinkedHashMap::new)).values().stream().sorted(Comparator.comparing(m -> !(me && q.u.id.equals(s(m, "id"))))));
        });
        on("GET", "g20/v1/server/mqtt", q -> o("host", mqttHost, "port", mqttPort, "client_id", "app-" + q.u.id + "-" + id(), "user", "app", "password", q.token));
        on("GET", "g20/v1/device/([^/]+)/config", q -> { myDev(q, q.p(1)); JsonObject c = configs.get(q.p(1)); return o("items", c == null ? List.of() : List.of(o("value", c))); });
    }

    // ---- washroom records: a record is the user's when assigned to them, else when the device decided on them
    static final SimpleDateFormat TS = cn("yyyy-MM-dd'T'HH:mm:ssXXX");
    static String ts(long t) { synchronized (TS) { return TS.format(new Date(t)); } }
    String owner(JsonObject r) { return s(r, "_actual") != null ? s(r, "_actual") : s(r, "_decided"); }
    JsonObject rec(JsonObject r) {
        JsonObject c = pub(r);
        U a = s(r, "_actual") == null ? null : users.get(s(r, "_actual")), d = s(r, "_decided") == null ? null : users.get(s(r, "_decided"));
        c.add("actualUser", a == null ? JsonNull.INSTANCE : person(a));
        c.add("decidedUser", d == null ? JsonNull.INSTANCE : person(d));
        return c;
    }
    Stream<JsonObject> related(String uid, String kind) {
        Set<String> sns = myDevices(uid).stream().map(d -> s(d, "serialNumber")).collect(Collectors.toSet());
        return records.stream().filter(r -> sns.contains(s(r, "serialNumber")))
                .filter(r -> kind.equals("all") || kind.equals("mine") && uid.equals(owner(r)) || kind.equals("unassigned") && s(r, "_actual") == null)
                .sorted(Comparator.comparing((JsonObject r) -> s(r, "beginTime")).reversed());
    }
    Object feed(Q q, String kind, Stream<JsonObject> st) {   // the first page's message: how many records came since the user's last fetch of that list
        List<JsonObject> l = st.collect(Collectors.toList());
        long last = seen.getOrDefault(q.u.id + kind, 0L);
        boolean first = q.i("page_index", 1) <= 1;
        if (first) seen.put(q.u.id + kind, System.currentTimeMillis());
        JsonArray p = page(l.stream().map(this::rec).collect(Collectors.toList()), q);
        return !first ? p : new M(String.valueOf(l.stream().filter(r -> r.get("_at").getAsLong() > last).count()), p);
    }
    JsonObject record(String id) { return records.stream().filter(r -> id.equals(s(r, "id"))).findFirst().orElseThrow(() -> new E("1", "数据不存在")); }

    void washroom() {
        on("GET", "identify/v1/data/device/related/(all|mine|unassigned)", q -> feed(q, q.p(1), related(q.u.id, q.p(1))));
        on("GET", "identify/v1/data/device/related/reddot", q -> {
            JsonObject r = new JsonObject();
            for (String k : Arrays.asList("mine", "unassigned", "all"))
                r.addProperty(k, related(q.u.id, k).anyMatch(x -> x.get("_at").getAsLong() > seen.getOrDefault(q.u.id + k, 0L)));
            return r;
        });
        on("GET", "g08/v1/data/serial/([^/]+)/(all|mine|unassigned)", q -> {
            myDev(q, q.p(1));
            return feed(q, q.p(1) + q.p(2), related(q.u.id, q.p(2)).filter(r -> q.p(1).equals(s(r, "serialNumber"))));
        });
        on("GET", "identify/v1/user/device/([^/]+)/statistics", q -> {
            myDev(q, q.p(1));
            List<JsonObject> l = related(q.u.id, "mine".equals(q.a("type")) ? "mine" : "all").filter(r -> q.p(1).equals(s(r, "serialNumber"))).collect(Collectors.toList());
            int secs = l.stream().mapToInt(r -> Integer.parseInt(s(r, "duration"))).sum();
            return o("count", l.size(), "seconds", secs, "average", l.isEmpty() ? 0 : secs / l.size());
        });
        on("POST", "g08/v1/data/batchId/([^/]+)/assign/user/([^/]+)", q -> { user(q.p(2)); record(q.p(1)).addProperty("_actual", q.p(2)); return null; });
        on("POST", "g08/v1/data/batchId/([^/]+)/assign/right", q -> { JsonObject r = record(q.p(1)); r.addProperty("_actual", s(r, "_decided")); return null; });
        on("POST", "g08/v1/data/batchId/([^/]+)/assign/wrong", q -> { record(q.p(1)).remove("_decided"); return null; });
    }

    // ---- health: every measurement {sensorType, value, text, timestamp, batchId} belongs to a user
    final List<JsonObject> meas = new ArrayList<>(), ecgs = new ArrayList<>(), faqs = new ArrayList<>();
    final Set<String> readReports = new HashSet<>();
    static final Map<String, String[]> SENSORS = new LinkedHashMap<>();
    static {   // type -> title, unit, range low, range high, levels blue, green, red
        for (String t : new String[]{"17,心率,次/分,40,160,60,100,160", "18,血压,mmHg,40,200,90,140,200", "21,血糖,mmol/L,2,20,3.9,6.2,20",
                "22,血氧,%,80,100,90,95,100", "23,体温,℃,34,42,36,37.3,42", "resp_rate,呼吸率,次/分,1,30,12,20,30", "43,心电,次/分,40,160,60,100,160"})
            SENSORS.put(t.split(",")[0], t.split(","));
    }
    /** Adds a help entry of the given type (e.g. "android") to news/v1/faq. */
    public synchronized void addFaq(String type, String question, String answer) { faqs.add(o("id", id(), "type", type, "question", question, "answer", answer)); }
    static long time(String ts) {
        try { return cn(ts.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss").parse(ts).getTime(); }
        catch (Exception e) { throw new E("1", "时间格式不正确"); }
    }
    JsonObject measure(String uid, String type, String value, String text, String status, long t, String batch) {
        String[] m = SENSORS.get(type);
        JsonObject j = o("id", id(), "batchId", batch, "sensorType", type, "title", m[1], "unit", m[2], "value", value, "text", text,
                "status", o("value", status), "range", new double[]{Double.parseDouble(m[3]), Double.parseDouble(m[4])},
                "levels", o("blue", band(m, 3, 5), "green", band(m, 5, 6), "red", band(m, 6, 7)),
                "tip", null, "isClick", true, "timestamp", ts(t), "_user", uid, "_t", t);
        meas.add(j);
        return j;
    }
    static double[] band(String[] m, int lo, int hi) { return new double[]{Double.parseDouble(m[lo]), Double.parseDouble(m[hi])}; }
    Stream<JsonObject> of(String uid, String type) {
        return meas.stream().filter(m -> uid.equals(s(m, "_user")) && (type == null || type.equals(s(m, "sensorType")))).sorted(Comparator.comparingLong((JsonObject m) -> m.get("_t").getAsLong()).reversed());
    }
    static double num(JsonObject m) { String v = s(m, "value"); return v.startsWith("{") ? JsonParser.parseString(v).getAsJsonObject().get("systolic").getAsDouble() : Double.parseDouble(s(m, "text")); }
    JsonObject room(String uid, String id, List<JsonObject> l) {
        if (l.isEmpty()) return null;
        return o("id", id, "userId", uid, "timestamp", s(l.get(0), "timestamp"), "duration", 0, "etscore", o("score", 0, "note", ""),
                "datas", arr(l.stream().map(ApiServer::pub)));
    }
    String uidOf(Q q) { String u = q.a("userId"); return u == null || u.isEmpty() ? q.u.id : user(u).id; }
    static Calendar cal(long t) { Calendar c = Calendar.getInstance(CN); c.setTimeInMillis(t); c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0); return c; }
    JsonObject weekly(String uid, long weekStart) {
        long end = weekStart + 7 * 86400_000L;
        List<JsonObject> l = of(uid, "43").filter(m -> m.get("_t").getAsLong() >= weekStart && m.get("_t").getAsLong() < end).collect(Collectors.toList());
        if (l.isEmpty()) return null;
        String id = uid + "-" + weekStart / 1000;
        long bad = l.stream().filter(m -> num(m) < 60 || num(m) > 100).count();
        Set<String> days = l.stream().map(m -> s(m, "timestamp").substring(0, 10)).collect(Collectors.toSet());
        Set<String> badDays = l.stream().filter(m -> num(m) < 60 || num(m) > 100).map(m -> s(m, "timestamp").substring(0, 10)).collect(Collectors.toSet());
        String text = "Weekly ECG report " + ts(weekStart).substring(0, 10) + " - " + ts(end - 1000).substring(0, 10) + ": " + l.size() + " tests, " + bad + " abnormal";
        // The weekly report is a one-page PDF holding only the summary line of counts, not a
        // rendered ECG report.
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj 3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>endobj\n"
                + "4 0 obj<</Length " + (30 + text.length()) + ">>stream\nBT /F1 12 Tf 40 800 Td (" + text + ") Tj ET\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return o("id", id, "userId", uid, "followUser", person(users.get(uid)), "week", cal(weekStart).get(Calendar.WEEK_OF_YEAR), "beginTime", ts(weekStart), "endTime", ts(end - 1000),
                "createTime", ts(end - 1000), "uses", l.size(), "timesOfValid", l.size(), "timesOfAbnormal", bad, "daysOfValid", days.size(), "daysOfAbnormal", badDays.size(),
                "serialNumber", s(l.get(0), "_sn"), "isReadStatus", readReports.contains(id), "pdf", file("weekly-" + id + ".pdf", pdf.getBytes(StandardCharsets.ISO_8859_1)));
    }
    List<JsonObject> reports(String uid) {
        List<String> who = new ArrayList<>(Collections.singletonList(uid));
        users.keySet().stream().filter(x -> follows.contains(uid + ">" + x)).forEach(who::add);
        List<JsonObject> r = new ArrayList<>();
        for (String w : who)
            of(w, "43").map(m -> { Calendar c = cal(m.get("_t").getAsLong()); c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek()); return c.getTimeInMillis(); })
                    .distinct().map(t -> weekly(w, t)).forEach(r::add);
        return r;
    }

    void health() {
        on("POST", "jiankang/v1/data/manual/batch", q -> {
            String uid = uidOf(q), b = id(), sys = q.a("systolic"), dia = q.a("diastolic");
            long t = q.a("time") == null ? System.currentTimeMillis() : time(q.a("time"));
            need(t <= System.currentTimeMillis() + 60_000, "1", "测量时间不能晚于当前时间");
            if (sys != null || dia != null) {
                need(sys != null && dia != null && Integer.parseInt(sys) > Integer.parseInt(dia), "1", "收缩压必须大于舒张压");
                measure(uid, "18", G.toJson(o("systolic", Integer.parseInt(sys), "diastolic", Integer.parseInt(dia))), sys + "/" + dia, null, t, b);
            }
            String[][] simple = {{"heart_rate", "17"}, {"spo2", "22"}, {"temperature", "23"}, {"respiration", "resp_rate"}};
            for (String[] k : simple) if (q.a(k[0]) != null) measure(uid, k[1], q.a(k[0]), q.a(k[0]), null, t, b);
            if (q.b.get("bloodSugar") != null) { JsonObject bs = q.b.getAsJsonObject("bloodSugar"); measure(uid, "21", s(bs, "value"), s(bs, "value"), s(bs, "text"), t, b); }
            need(meas.stream().anyMatch(m -> b.equals(s(m, "batchId"))), "1", "请填写至少一项健康数据");
            meas.stream().filter(m -> b.equals(s(m, "batchId"))).forEach(m -> m.addProperty("_manual", true));
            return b;
        });
        on("GET", "jiankang/v1/data/index", q -> {
            Map<String, JsonObject> last = new LinkedHashMap<>();
            of(q.u.id, null).forEach(m -> last.putIfAbsent(s(m, "sensorType"), m));
            return room(q.u.id, q.u.id, new ArrayList<>(last.values()));
        });
        on("GET", "jiankang/v3/data/batch", q -> {
            String uid = uidOf(q);
            Map<String, List<JsonObject>> bs = of(uid, null).collect(Collectors.groupingBy(m -> s(m, "batchId"), LinkedHashMap::new, Collectors.toList()));
            return page(bs.entrySet().stream().map(e -> room(uid, e.getKey(), e.getValue())).collect(Collectors.toList()), q);
        });
        on("GET", "jiankang/v1/data/sensor/([^/]+)/(day|week|month|year)", q -> {
            String uid = uidOf(q), span = q.p(2);
            Calendar c = cal(q.a("lastDay") == null || q.a("lastDay").isEmpty() ? System.currentTimeMillis() : time(q.a("lastDay").substring(0, 10) + " 00:00:00"));
            int n, field;
            if (span.equals("day")) { n = 24; field = Calendar.HOUR_OF_DAY; }
            else if (span.equals("week")) { n = 7; field = Calendar.DAY_OF_MONTH; c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)); }
            else if (span.equals("month")) { n = c.getActualMaximum(Calendar.DAY_OF_MONTH); field = Calendar.DAY_OF_MONTH; c.set(Calendar.DAY_OF_MONTH, 1); }
            else { n = 12; field = Calendar.MONTH; c.set(Calendar.DAY_OF_YEAR, 1); }
            JsonArray out = new JsonArray();
            for (int i = 0; i < n; i++) {
                long from = c.getTimeInMillis(); c.add(field, 1); long to = c.getTimeInMillis();
                boolean hr = q.p(1).equals("hr_full");
                DoubleSummaryStatistics st = of(uid, hr ? "17" : q.p(1)).filter(m -> m.get("_t").getAsLong() >= from && m.get("_t").getAsLong() < to).mapToDouble(ApiServer::num).summaryStatistics();
                boolean has = st.getCount() > 0;
                Double avg = has ? Math.round(st.getAverage() * 10) / 10.0 : null, max = has ? st.getMax() : null, min = has ? st.getMin() : null;
                JsonObject hrs = has ? o("maxHR", Math.round(max), "minHR", Math.round(min), "meanHR", Math.round(avg)) : null;
                out.add(o("timestamp", ts(from), "time", ts(from).substring(0, 10), "type", q.p(1), "count", st.getCount(), "hasData", has,
                        "value", avg, "avg", hr ? hrs : avg, "max", hr ? hrs : max, "min", hr ? hrs : min));
            }
            return out;
        });
        on("GET", "jiankang/v1/data/sensor/([^/]+)", q -> page(of(uidOf(q), q.p(1)).map(m -> {   // an ECG row's text is its test length "[seconds]"
            JsonObject d = pub(m), e = m.getAsJsonObject("_ecg");
            if (e != null) d.addProperty("text", "[" + (e.get("seconds") == null ? 0 : e.get("seconds").getAsInt()) + "]");
            return d;
        }).collect(Collectors.toList()), q));
        on("GET", "jiankang/v1/data/manual/sensorType/([^/]+)", q -> page(of(uidOf(q), q.p(1)).filter(m -> m.has("_manual")).map(ApiServer::pub).collect(Collectors.toList()), q));
        on("GET", "jiankang/v1/data/manual/last", q -> {
            Map<String, JsonObject> last = new LinkedHashMap<>();
            of(uidOf(q), null).filter(m -> m.has("_manual")).forEach(m -> last.putIfAbsent(s(m, "sensorType"), pub(m)));
            return arr(last.values().stream());
        });
        // device-facing: an ECG test's result {heartRate, samples:[...], seconds}; the app then assigns it to a member
        open("POST", "device/v1/ecg/([^/]+)", q -> { JsonObject e = q.b.deepCopy(); e.addProperty("_sn", q.p(1)); e.addProperty("_t", System.currentTimeMillis()); ecgs.add(e); return null; });
        on("POST", "identify/v1/data/serial/([^/]+)/assign/user/([^/]+)", q -> {
            myDev(q, q.p(1));
            U u = user(q.p(2));
            JsonObject e = ecgs.stream().filter(x -> q.p(1).equals(s(x, "_sn"))).reduce((a, b) -> b).orElseThrow(() -> new E("1", "暂无测量数据"));
            ecgs.remove(e);
            String b = id(), hr = s(e, "heartRate") == null ? "0" : s(e, "heartRate");
            JsonObject m = measure(u.id, "43", url() + "img/ECG-" + b + ".png?heartRate=" + hr, hr, null, e.get("_t").getAsLong(), b);
            m.addProperty("_sn", q.p(1));
            m.add("_ecg", e);
            measure(u.id, "17", hr, hr, null, e.get("_t").getAsLong(), b);
            return b;
        });
        on("GET", "jiankang/v2/data/batchId/([^/]+)/ecg/detail", q -> {
            JsonObject m = meas.stream().filter(x -> q.p(1).equals(s(x, "batchId")) && "43".equals(s(x, "sensorType"))).findFirst().orElseThrow(() -> new E("1", "数据不存在"));
            JsonObject d = pub(m), e = m.getAsJsonObject("_ecg");
            d.addProperty("userId", s(m, "_user")); d.addProperty("serialNumber", s(m, "_sn")); d.addProperty("heartRate", s(m, "text"));
            d.addProperty("timestamp", cn("yyyy-MM-dd HH:mm:ss").format(new Date(m.get("_t").getAsLong())));   // the report parses this form
            if (e != null) { d.add("samples", e.get("samples")); d.add("seconds", e.get("seconds")); }
            int hr = (int) num(m), secs = e == null || e.get("seconds") == null ? 0 : e.get("seconds").getAsInt();
            // Mean, max and min all repeat the one heart rate the device sent, and numBeats is
            // derived as rate × seconds / 60, e.g. 72 bpm over 30 s gives 36; the samples
            // themselves are not analysed.
            o("meanHR", hr, "maxHR", hr, "minHR", hr, "numBeats", hr * secs / 60, "duration", secs, "durationOfValid", secs, "imageUrl", s(m, "value"),
                    "sourceText", s(m, "_sn"), "reportTip", hr < 60 || hr > 100 ? "心率异常" : "心率正常", "report", false).entrySet().forEach(x -> d.add(x.getKey(), x.getValue()));
            return d;
        });
        on("GET", "news/v1/banner", q -> arr(Stream.of(o("title", "健康档案", "image", url() + "img/BANNER.png", "url", url() + "img/BANNER.png"))));
        on("GET", "news/v1/faq/type/([^/]+)", q -> page(faqs.stream().filter(f -> q.p(1).equals(s(f, "type"))).collect(Collectors.toList()), q));
        on("GET", "news/v1/faq/([^/]+)", q -> faqs.stream().filter(f -> q.p(1).equals(s(f, "id"))).findFirst().orElseThrow(() -> new E("1", "问题不存在")));
        on("GET", "arrhythmia/v1/weekly/report", q -> page(reports(q.a("userId") == null || q.a("userId").isEmpty() ? q.u.id : q.a("userId")), q));
        on("GET", "arrhythmia/v1/weekly/report/unread", q -> reports(q.u.id).stream().filter(r -> !r.get("isReadStatus").getAsBoolean()).count());
        on("POST", "arrhythmia/v1/weekly/report/batch/read", q -> {
            reports(q.u.id).stream().map(r -> s(r, "id")).filter(i -> q.a("id") == null || q.a("id").isEmpty() || i.equals(q.a("id"))).forEach(readReports::add);
            return null;
        });
        on("GET", "jiankang/v1/report/weekly/users", q -> arr(users.values().stream().filter(m -> m.id.equals(q.u.id) || follows.contains(q.u.id + ">" + m.id))
                .map(m -> o("id", m.id, "name", m.name, "unread", reports(m.id).stream().filter(r -> !r.get("isReadStatus").getAsBoolean()).count()))));
        on("GET", "g08/v1/share/([^/]+)/([^/]+)", q -> url() + "img/" + q.p(1) + "-" + q.p(2) + ".png");
    }
}
