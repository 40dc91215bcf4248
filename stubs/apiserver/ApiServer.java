/*
 * A stand-in for the app's server, written for this project, used by the start and the tests.
 * It listens on a loopback port and is reached through the JVM's http.proxyHost/http.proxyPort,
 * so the app's requests arrive in absolute form and are routed on method, host and path.
 * State lives in memory (Store), seeded from stubs/apiserver/seed.json; every answer is computed
 * from the request and that state. Answers are {"code":10000,"msg":..,"data":..}; a refusal has
 * another code and the Chinese msg that the app shows.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {
    static final String SEED = "stubs/apiserver/seed.json";
    static final String API = "api.medapp.example", STATIC = "static.medapp.example";
    static final int OK = 10000, REFUSED = 40000;
    private static ApiServer instance;

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    Store store;

    /** One request: method, host, path, and the parameters of query, form body or multipart text parts. */
    static final class Req {
        String method, host, path, type;
        byte[] body;
        final Map<String, String> p = new LinkedHashMap<String, String>();
        final List<Part> files = new ArrayList<Part>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        /** The caller: the uid parameter, else _u. */
        String uid() {
            String u = get("uid");
            return u.isEmpty() ? get("_u") : u;
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] bytes;
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler to refuse: becomes {code, msg, data:""}. */
    static final class Refuse extends RuntimeException {
        final int code;

        Refuse(String msg) {
            this(REFUSED, msg);
        }

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ApiServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            }
        }));
        reset();
        routes();
        http.start();
    }

    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("API stand-in did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Back to the seed state. */
    public synchronized void reset() {
        Store s = new Store();
        try {
            s.load(SEED);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        store = s;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            http.stop(0);
            if (instance == this) instance = null;
            if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start();
        System.out.println("API stand-in on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---- state, for the tests to look at -------------------------------------------------------

    public synchronized Map<String, JSONObject> users() {
        return store.users;
    }

    public synchronized JSONObject user(String uid) {
        return store.user(uid);
    }

    /** uid's friends: friend uid -> the remark uid gave them. */
    public synchronized Map<String, String> friends(String uid) {
        Map<String, String> f = store.friends.get(uid);
        return f == null ? Collections.<String, String>emptyMap() : f;
    }

    public synchronized List<JSONObject> friendRequests() {
        return store.requests;
    }

    public synchronized List<JSONObject> groups() {
        return store.groups;
    }

    public synchronized List<JSONObject> dynamics() {
        return store.dynamics;
    }

    public synchronized List<JSONObject> statistics() {
        return store.statistics;
    }

    public synchronized List<Object> crashReports() {
        return store.crashReports;
    }

    /** An area's records (store.table), e.g. "products", "orders", "addresses". */
    public synchronized List<JSONObject> table(String name) {
        return store.table(name);
    }

    /** The code requests {phone, time}. */
    public synchronized List<JSONObject> codes() {
        return store.codes;
    }

    /** The uploads {url, name, type, uid, size}. */
    public synchronized List<JSONObject> uploads() {
        return store.uploads;
    }

    /** Offers a patch for app version `version`; a null url withdraws it. */
    public synchronized void setPatch(String version, String patchVersion, String url, String namespace) {
        if (url == null) {
            store.patches.remove(version);
            return;
        }
        JSONObject p = new JSONObject(true);
        p.put("version", version);
        p.put("patch_version", patchVersion);
        p.put("url", url);
        p.put("namespace", namespace == null ? "" : namespace);
        store.patches.put(version, p);
    }

    // ---- routes ----------------------------------------------------------------------------

    /** Adds a route; each area's routes live in their own file and are added from routes(). */
    void on(String method, String host, String path, Handler h) {
        routes.put(method + " " + host + path, h);
    }

    private void routes() {
        on("POST", API, "/1.0/code", r -> {
            String phone = r.get("phone");
            if (!phone.matches("1\\d{10}")) throw new Refuse("手机号格式不正确");
            JSONObject c = new JSONObject(true);
            c.put("phone", phone);
            c.put("time", System.currentTimeMillis());
            store.codes.add(c);
            return ok("验证码已发送", "");
        });
        on("POST", API, "/1.2/Login", r -> {
            String phone = r.get("phone");
            if (!phone.matches("1\\d{10}")) throw new Refuse("手机号格式不正确");
            if (!r.get("code").matches("\\d{4,6}")) throw new Refuse("验证码错误");
            JSONObject u = null;
            for (JSONObject x : store.users.values()) if (phone.equals(x.getString("phone"))) u = x;
            if (u == null) u = newUser(phone);
            return ok("登录成功", store.userInfo(u.getString("uid"), u));
        });
        on("GET", API, "/1.0/User", r -> {
            JSONObject u = store.user(r.get("fid").isEmpty() ? r.uid() : r.get("fid"));
            if (u == null) throw new Refuse("用户不存在");
            return ok("获取成功", store.userInfo(r.uid(), u));
        });
        on("PUT", API, "/1.0/UserInfo", r -> {
            JSONObject u = caller(r);
            if (r.p.containsKey("nickname") && r.get("nickname").isEmpty()) throw new Refuse("昵称不能为空");
            for (String k : new String[]{"nickname", "sex", "brithday", "age", "province", "city", "area", "signature", "pushid"})
                if (r.p.containsKey(k)) u.put(k, k.equals("signature") ? DynamicApi.text(r.get(k)) : r.get(k));
            return ok("修改成功", store.userInfo(u.getString("uid"), u));
        });
        on("GET", API, "/1.0/Ill", r -> {
            JSONArray out = new JSONArray();
            for (Object o : store.ills) out.add(Store.ill((JSONObject) o));
            return ok("获取成功", out);
        });
        on("POST", API, "/1.0/AttentionIll", r -> {
            JSONObject u = caller(r);
            JSONArray ids = new JSONArray();
            for (String id : r.get("iid").split(",")) {
                id = id.trim();
                if (id.isEmpty() || ids.contains(id)) continue;
                if (store.illById(id) == null) throw new Refuse("所选疾病不存在");
                ids.add(id);
            }
            if (ids.isEmpty()) throw new Refuse("请至少选择一种关注疾病");
            u.put("ill", ids);
            return ok("设置成功", store.illsOf(u));
        });
        on("GET", API, "/1.2/Friend", r -> {
            String uid = caller(r).getString("uid");
            JSONArray out = new JSONArray();
            for (String fid : store.friends.get(uid).keySet()) out.add(store.contact(uid, store.user(fid)));
            out.sort((a, b) -> ((JSONObject) a).getString("headname").compareTo(((JSONObject) b).getString("headname")));
            return ok("获取成功", out);
        });
        on("POST", API, "/1.2/Friend", r -> {
            String uid = caller(r).getString("uid"), fid = r.get("fid");
            if (store.user(fid) == null) throw new Refuse("用户不存在");
            if (fid.equals(uid)) throw new Refuse("不能添加自己为好友");
            if (store.areFriends(uid, fid)) throw new Refuse("你们已经是好友了");
            JSONObject q = store.pendingRequest(uid, fid);
            if (q == null) {
                q = new JSONObject(true);
                q.put("id", store.nextId());
                q.put("uid", uid);
                q.put("fid", fid);
                q.put("status", "0");
                store.requests.add(q);
            }
            q.put("time", System.currentTimeMillis());
            return ok("好友申请已发送", "");
        });
        on("DELETE", API, "/1.2/Friend", r -> {
            String uid = caller(r).getString("uid"), fid = r.get("fid");
            if (!store.areFriends(uid, fid)) throw new Refuse("对方不是您的好友");
            store.friends.get(uid).remove(fid);
            store.friends.get(fid).remove(uid);
            return ok("删除成功", "");
        });
        on("GET", API, "/1.0/MyGroup", r -> {
            String uid = caller(r).getString("uid");
            JSONArray out = new JSONArray();
            for (JSONObject g : store.groups)
                if (g.getJSONArray("members").contains(uid)) out.add(store.group(uid, g));
            return ok("获取成功", out);
        });
        on("GET", API, "/1.1/Dynamic", r -> {
            String uid = caller(r).getString("uid");
            int page = Math.max(1, num(r.get("page"), 1)), size = Math.max(1, num(r.get("size"), 10));
            List<JSONObject> feed = new ArrayList<JSONObject>();
            for (JSONObject d : Store.sorted(store.dynamics))
                if (d.getString("uid").equals(uid) || store.areFriends(uid, d.getString("uid"))) feed.add(d);
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(feed.size(), page * size); i++)
                out.add(store.dynamic(uid, feed.get(i)));
            return ok("获取成功", out);
        });
        on("GET", API, "/1.1/tags", r -> ok("获取成功", store.tags));
        on("GET", API, "/1.2/activity", r -> ok("获取成功", store.activities));
        on("POST", API, "/1.2/statistics", r -> {
            JSONObject e = new JSONObject(true);
            for (String k : new String[]{"type", "source", "uuid"}) e.put(k, r.get(k));
            e.put("uid", r.uid());
            e.put("time", System.currentTimeMillis());
            store.statistics.add(e);
            return ok("统计成功", "");
        });
        on("POST", API, "/1.2/upload", this::upload);
        on("GET", STATIC, "/*", r -> {
            byte[] b = store.files.get(r.path);
            if (b == null) return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return new Reply(200, mime(r.path), b);
        });
        on("GET", "patch.example", "/api/*", r -> {
            String name = r.path.substring("/api/".length());
            JSONObject p = name.endsWith(".json") ? store.patches.get(name.substring(0, name.length() - 5)) : null;
            if (p == null) throw new Refuse("暂无补丁");
            return ok("获取成功", p);
        });
        on("POST", "crash.report.example", "/crash", r -> {
            String text = new String(r.body, StandardCharsets.UTF_8);
            Object report;
            try {
                report = JSON.parse(text);
            } catch (Exception e) {
                report = text;
            }
            JSONObject o = new JSONObject(true);
            String id = report instanceof JSONObject ? ((JSONObject) report).getString("request_id") : null;
            for (Object k : store.crashReports)
                if (id != null && k instanceof JSONObject && id.equals(((JSONObject) k).getString("request_id"))) {
                    o.put("errors", "request_id repeated");
                    return o;
                }
            if (!(report instanceof JSONObject) || ((JSONObject) report).getString("key") == null) {
                o.put("errors", "key required");
                return o;
            }
            store.crashReports.add(report);
            o.put("status", "ok");
            return o;
        });
        // each area's routes, in their own files (state in store.table(name))
        ContactsApi.routes(this);
        PatchApi.routes(this); CardApi.routes(this);
        MeApi.routes(this);
        ShopApi.routes(this);
        WalletApi.routes(this);
        DynamicApi.routes(this);
        DiscoverApi.routes(this);
        HealthApi.routes(this);
    }

    private JSONObject newUser(String phone) {
        int max = 10000;
        for (String uid : store.users.keySet()) max = Math.max(max, num(uid, 0));
        String uid = String.valueOf(max + 1);
        JSONObject u = new JSONObject(true);
        u.put("uid", uid);
        u.put("phone", phone);
        u.put("nickname", "用户" + phone.substring(phone.length() - 4));
        for (String k : Store.USER_FIELDS) if (!u.containsKey(k)) u.put(k, "");
        u.put("systemid", "8" + uid);
        u.put("active_index", "0");
        u.put("zambia", "0");
        u.put("is_authenticate", "0");
        u.put("gold", 100);
        u.put("headImg", Store.head(new JSONObject()));
        u.put("ill", new JSONArray());
        store.users.put(uid, u);
        store.friends.put(uid, new LinkedHashMap<String, String>());
        return u;
    }

    /** Upload: keeps each "file" part and answers its URL (several files: comma-joined); an avatar (type 1) also gets thumb. */
    private Object upload(Req r) {
        JSONObject u = caller(r);
        if (r.files.isEmpty()) throw new Refuse("请选择上传文件");
        List<String> urls = new ArrayList<String>();
        for (Part f : r.files) {
            String ext = f.filename != null && f.filename.contains(".")
                    ? f.filename.substring(f.filename.lastIndexOf('.') + 1).toLowerCase()
                    : f.type != null && f.type.contains("png") ? "png" : "jpg";
            String path = "/upload/" + store.nextId() + "." + ext, url = "http://" + STATIC + path;
            store.files.put(path, f.bytes);
            JSONObject m = new JSONObject(true);
            m.put("url", url);
            m.put("name", f.filename == null ? "" : f.filename);
            m.put("type", r.get("type"));
            m.put("uid", u.getString("uid"));
            m.put("size", f.bytes.length);
            store.uploads.add(m);
            urls.add(url);
        }
        String joined = String.join(",", urls);
        if ("1".equals(r.get("type"))) {
            JSONObject thumb = new JSONObject(true);
            for (String k : new String[]{"small", "middle", "big"}) thumb.put(k, urls.get(0));
            u.put("headImg", thumb);
            JSONObject data = new JSONObject(true);
            data.put("url", urls.get(0));
            data.put("thumb", Store.head(u));
            return ok("上传成功", data);
        }
        if ("2".equals(r.get("type"))) u.put("background_img", urls.get(0));
        return ok("上传成功", joined);
    }

    private JSONObject caller(Req r) {
        JSONObject u = store.user(r.uid());
        if (u == null) throw new Refuse("用户不存在");
        return u;
    }

    static JSONObject ok(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", OK);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static String mime(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".jar") ? "application/java-archive" : "application/octet-stream";
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.method + " " + r.host + r.path);
            if (h == null) {
                String best = null;
                for (String k : routes.keySet()) {
                    String pre = k.substring(0, k.length() - 1);
                    if (k.endsWith("*") && (r.method + " " + r.host + r.path).startsWith(pre) && (best == null || pre.length() > best.length()))
                        best = k;
                }
                h = best == null ? null : routes.get(best);
            }
            Object out;
            if (h == null) {
                out = new Reply(404, "application/json; charset=utf-8", json(refusal(40400, "接口不存在")));
            } else {
                synchronized (this) {
                    try {
                        out = h.handle(r);
                    } catch (Refuse e) {
                        out = refusal(e.code, e.getMessage());
                    }
                }
            }
            reply = out instanceof Reply ? (Reply) out : new Reply(200, "application/json; charset=utf-8", json(out));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json; charset=utf-8", json(refusal(40500, "服务器错误")));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply.bytes);
            os.close();
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static JSONObject refusal(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", "");
        return o;
    }

    static byte[] json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        r.method = ex.getRequestMethod().toUpperCase();
        String host = uri.getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "";
        if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
        r.host = host.toLowerCase();
        r.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        form(uri.getRawQuery(), r.p);
        r.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        r.type = type == null ? "" : type;
        if (r.type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
            form(new String(r.body, StandardCharsets.UTF_8), r.p);
        else if (r.type.toLowerCase().startsWith("multipart/form-data"))
            multipart(r);
        return r;
    }

    static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(Req r) {
        String b = null;
        for (String s : r.type.split(";")) {
            s = s.trim();
            if (s.startsWith("boundary=")) b = s.substring(9).replace("\"", "");
        }
        if (b == null) return;
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1), body = r.body;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            byte[] crlf2 = {'\r', '\n', '\r', '\n'};
            int hEnd = indexOf(body, crlf2, start);
            if (hEnd < 0 || hEnd > next) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            Part p = new Part();
            for (String line : headers.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (l.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                }
            }
            p.bytes = content;
            if (p.filename != null || "file".equals(p.name)) r.files.add(p);
            else if (p.name != null) r.p.put(p.name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static String attr(String header, String name) {
        for (String s : header.split(";")) {
            s = s.trim();
            if (s.startsWith(name + "=")) return s.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
