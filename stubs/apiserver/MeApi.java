/*
 * The API stand-in's "me" area (written for this project): notification setting, about, app
 * version and its download, feedback, collections, service cards and their records, invitations,
 * and the QR pictures. State: the users, and the tables collections, service_cards,
 * service_blogs, feedback, invites and app_version (seeded from seed.json).
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MeApi {

    static void routes(ApiServer s) {
        s.on("GET", ApiServer.API, "/1.0/System", r -> {
            JSONObject u = caller(s, r);
            JSONObject d = new JSONObject(true);
            d.put("system_message", "2".equals(u.getString("system_message")) ? "2" : "1");
            return ApiServer.ok("获取成功", d);
        });
        s.on("PUT", ApiServer.API, "/1.0/System", r -> {
            JSONObject u = caller(s, r);
            if (!"2".equals(r.get("type")) || !r.get("state").matches("[12]")) throw new ApiServer.Refuse("参数错误");
            u.put("system_message", r.get("state"));
            return ApiServer.ok("1".equals(r.get("state")) ? "已开启系统消息通知" : "已关闭系统消息通知", "");
        });
        s.on("GET", ApiServer.API, "/1.0/about", r -> {
            JSONObject latest = latest(s);
            JSONObject d = new JSONObject(true);
            d.put("version", latest == null ? r.get("v") : latest.getString("version"));
            d.put("content", "依聊是糖友的记录与交流工具：记录血糖、分享经验、向医生提问。当前版本 " + r.get("v") + "。");
            return ApiServer.ok("获取成功", d);
        });
        s.on("GET", ApiServer.API, "/1.0/version", r -> {
            JSONObject latest = latest(s);
            JSONObject d = new JSONObject(true);
            boolean newer = latest != null && compare(latest.getString("version"), r.get("v")) > 0;
            d.put("version", newer ? latest.getString("version") : r.get("v"));
            d.put("url", newer ? apk(s, latest) : "");
            return ApiServer.ok("获取成功", d);
        });
        s.on("POST", ApiServer.API, "/1.0/Feedback", r -> {
            JSONObject u = caller(s, r);
            if (r.get("content").isEmpty()) throw new ApiServer.Refuse("信息反馈不能为空");
            JSONObject f = new JSONObject(true);
            f.put("id", s.store.nextId());
            f.put("uid", u.getString("uid"));
            f.put("content", r.get("content"));
            f.put("time", System.currentTimeMillis());
            s.store.table("feedback").add(f);
            return ApiServer.ok("感谢您的反馈", "");
        });
        s.on("GET", ApiServer.API, "/1.1/Collection", r -> {
            String uid = caller(s, r).getString("uid");
            int cursor = ApiServer.num(r.get("id"), 0), size = Math.max(1, ApiServer.num(r.get("pagesize"), 10));
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject c : s.store.table("collections"))
                if (uid.equals(c.getString("uid")) && (cursor == 0 || ApiServer.num(c.getString("id"), 0) < cursor)) mine.add(c);
            mine.sort((a, b) -> ApiServer.num(b.getString("id"), 0) - ApiServer.num(a.getString("id"), 0));
            JSONArray out = new JSONArray();
            for (JSONObject c : mine.subList(0, Math.min(size, mine.size()))) {
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"id", "type"}) o.put(k, c.get(k));
                o.put("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(c.getLongValue("time"))));
                o.put("exp_data", expData(s, c));
                out.add(o);
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("DELETE", ApiServer.API, "/1.1/Collectiondel", r -> {
            String uid = caller(s, r).getString("uid");
            for (Iterator<JSONObject> it = s.store.table("collections").iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                if (uid.equals(c.getString("uid")) && r.get("collect_id").equals(c.getString("id"))) {
                    it.remove();
                    return ApiServer.ok("已取消收藏", "");
                }
            }
            throw new ApiServer.Refuse("收藏不存在");
        });
        s.on("GET", ApiServer.API, "/1.4/ServiceCards", r -> {
            String uid = caller(s, r).getString("uid");
            JSONArray out = new JSONArray();
            for (JSONObject c : s.store.table("service_cards")) if (uid.equals(c.getString("uid"))) out.add(card(c, false));
            return ApiServer.ok("获取成功", out);
        });
        s.on("GET", ApiServer.API, "/1.4/ServiceCard", r -> ApiServer.ok("获取成功", card(myCard(s, r), true)));
        s.on("GET", ApiServer.API, "/1.4/ServiceBlogs", r -> {
            String no = myCard(s, r).getString("server_card_id");
            int page = Math.max(1, ApiServer.num(r.get("page"), 1)), size = Math.max(1, ApiServer.num(r.get("pagesize"), 10));
            List<JSONObject> blogs = new ArrayList<JSONObject>();
            for (JSONObject b : s.store.table("service_blogs")) if (no.equals(b.getString("server_card_id"))) blogs.add(b);
            blogs.sort((a, b) -> b.getString("addtime").compareTo(a.getString("addtime")));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(blogs.size(), page * size); i++) {
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"project", "number", "mechanism_name", "addtime"}) o.put(k, blogs.get(i).get(k));
                out.add(o);
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("GET", ApiServer.API, "/1.1/Invite", r -> {
            JSONObject u = caller(s, r);
            int number = 0, money = 0;
            for (JSONObject i : s.store.table("invites"))
                if (u.getString("uid").equals(i.getString("uid"))) {
                    number++;
                    money += ApiServer.num(i.getString("money"), 0);
                }
            JSONObject d = new JSONObject(true);
            d.put("code", u.getString("systemid"));
            d.put("url", "http://www.medapp.example/invite/" + u.getString("systemid") + ".html");
            d.put("number", String.valueOf(number));
            d.put("money", String.valueOf(money));
            return ApiServer.ok("获取成功", d);
        });
        // QR pictures: /qrcode/user/<uid>.png and /qrcode/card/<server_card_id>.png, a PNG of the code's text
        s.on("GET", ApiServer.STATIC, "/qrcode/*", r -> {
            String[] p = r.path.split("/");
            String type = p.length == 4 ? p[2] : "", id = p.length == 4 ? p[3].replace(".png", "") : "";
            boolean known = "user".equals(type) ? s.store.user(id) != null
                    : "card".equals(type) && s.store.table("service_cards").stream().anyMatch(c -> id.equals(c.getString("server_card_id")));
            if (!known) return new ApiServer.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return new ApiServer.Reply(200, "image/png", textPng("yiliao://" + type + "/" + id));
        });
    }

    private static JSONObject caller(ApiServer s, ApiServer.Req r) {
        JSONObject u = s.store.user(r.uid());
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        return u;
    }

    /** The caller's card whose server_card_id is the id parameter. */
    private static JSONObject myCard(ApiServer s, ApiServer.Req r) {
        String uid = caller(s, r).getString("uid");
        for (JSONObject c : s.store.table("service_cards"))
            if (uid.equals(c.getString("uid")) && r.get("id").equals(c.getString("server_card_id"))) return c;
        throw new ApiServer.Refuse("服务卡不存在");
    }

    private static JSONObject card(JSONObject c, boolean detail) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"server_card_id", "title", "price", "time_type", "mechanism"}) o.put(k, c.get(k));
        o.put("QR_code", "http://" + ApiServer.STATIC + "/qrcode/card/" + c.getString("server_card_id") + ".png");
        if (detail) {
            o.put("time_number", c.get("time_number"));
            o.put("content", c.get("content"));
            JSONArray orders = new JSONArray();
            for (Object t : c.getJSONArray("items")) {
                JSONObject so = new JSONObject(true);
                so.put("title", t);
                orders.add(so);
            }
            o.put("service_order", orders);
        }
        return o;
    }

    private static JSONObject latest(ApiServer s) {
        List<JSONObject> t = s.store.table("app_version");
        return t.isEmpty() ? null : t.get(t.size() - 1);
    }

    /** The update's file, made once and kept with the other served files. */
    private static String apk(ApiServer s, JSONObject v) {
        String path = "/app/yiliao_" + v.getString("version") + ".apk";
        if (!s.store.files.containsKey(path)) {
            // The update download in this stub is filler bytes repeating a fixed arithmetic
            // pattern, sized from the seeded version's size field, so it is not an installable
            // package as a real app update would be.
            byte[] b = new byte[ApiServer.num(v.getString("size"), 100000)];
            for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
            s.store.files.put(path, b);
        }
        return "http://" + ApiServer.STATIC + path;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = ApiServer.num(i < x.length ? x[i] : "0", 0) - ApiServer.num(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * This stub draws the code's text inside a framed 200x200 white PNG rather than encoding it as
     * a QR symbol, so a scanner reading the picture finds no code.
     */
    private static byte[] textPng(String text) throws Exception {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.BLACK);
        g.drawRect(10, 10, 179, 179);
        g.drawString(text, 16, 104);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The collected post or question as the list shows it: its id, first picture, author and text. */
    static JSONObject expData(ApiServer s, JSONObject c) {
        JSONObject d = DiscoverApi.find(s.store.table("2".equals(c.getString("type")) ? DiscoverApi.ASK : DiscoverApi.DOC),
                c.getString("document_id"));
        JSONObject e = new JSONObject(true);
        if (d == null) return e;
        JSONObject author = s.store.user(d.getString("uid"));
        JSONArray photo = d.getJSONArray("photo");
        e.put("id", d.getString("id"));
        e.put("photo", photo == null || photo.isEmpty() ? "" : photo.getString(0));
        e.put("author_photo", author == null ? "" : Store.head(author).getString("small"));
        e.put("author_nickname", author == null ? "" : author.getString("nickname"));
        e.put("info", d.getString("content"));
        return e;
    }
}
