// Part of the API stand-in (see ApiServer): the dynamics feed's endpoints and the link pages that a link dynamic fetches.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class DynamicApi {
    private DynamicApi() {
    }

    static void routes(ApiServer s) {
        s.on("POST", ApiServer.API, "/1.1/Dynamic", r -> {
            JSONObject u = caller(s, r);
            String type = r.get("type");
            if (!type.matches("[1-6]")) throw new ApiServer.Refuse("动态类型错误");
            String content = text(r.get("content"));
            JSONArray photo = new JSONArray();
            for (String p : r.get("images").split(",")) if (!p.trim().isEmpty()) photo.add(p.trim());
            if ("2".equals(type) && photo.isEmpty()) throw new ApiServer.Refuse("请选择图片");
            if (!"2".equals(type) && content.trim().isEmpty()) throw new ApiServer.Refuse("请输入信息");
            JSONObject d = new JSONObject(true);
            d.put("id", s.store.nextId());
            d.put("uid", u.getString("uid"));
            d.put("type", type);
            d.put("content", content);
            d.put("time", System.currentTimeMillis());
            d.put("photo", photo);
            d.put("praise", new JSONArray());
            d.put("comment", new JSONArray());
            s.store.dynamics.add(d);
            return ApiServer.ok("发布成功", s.store.dynamic(u.getString("uid"), d));
        });
        s.on("DELETE", ApiServer.API, "/1.1/Dynamic", r -> {
            JSONObject d = dynamic(s, r.get("dynamic_id"));
            if (!d.getString("uid").equals(caller(s, r).getString("uid"))) throw new ApiServer.Refuse("只能删除自己的动态");
            s.store.dynamics.remove(d);
            return ApiServer.ok("删除成功", "");
        });
        s.on("GET", ApiServer.API, "/1.0/DynamicInfo", r -> {
            JSONObject d = dynamic(s, r.get("id"));
            return ApiServer.ok("获取成功", s.store.dynamic(caller(s, r).getString("uid"), d));
        });
        s.on("GET", ApiServer.API, "/1.0/UserDynamic", r -> {
            String uid = caller(s, r).getString("uid"), fid = r.get("fid").isEmpty() ? uid : r.get("fid");
            if (s.store.user(fid) == null) throw new ApiServer.Refuse("用户不存在");
            int page = Math.max(1, ApiServer.num(r.get("page"), 1)), size = Math.max(1, ApiServer.num(r.get("size"), 10));
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject d : Store.sorted(s.store.dynamics)) if (d.getString("uid").equals(fid)) mine.add(d);
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++)
                out.add(s.store.dynamic(uid, mine.get(i)));
            return ApiServer.ok("获取成功", out);
        });
        s.on("POST", ApiServer.API, "/1.0/Praise", r -> {
            if ("2".equals(r.get("type"))) return ContactsApi.praisePerson(s, r);
            String uid = caller(s, r).getString("uid");
            JSONArray praise = dynamic(s, r.get("exid")).getJSONArray("praise");
            if (praise.contains(uid)) throw new ApiServer.Refuse("您已经赞过了");
            praise.add(uid);
            return ApiServer.ok("点赞成功", "");
        });
        s.on("DELETE", ApiServer.API, "/1.0/Praise", r -> {
            String uid = caller(s, r).getString("uid");
            if (!dynamic(s, r.get("exid")).getJSONArray("praise").remove(uid)) throw new ApiServer.Refuse("您还没有赞过");
            return ApiServer.ok("取消成功", "");
        });
        s.on("POST", ApiServer.API, "/1.0/Comment", r -> {
            String uid = caller(s, r).getString("uid");
            JSONObject d = dynamic(s, r.get("dynamic_id"));
            String text = text(r.get("comment")), fid = r.get("fid");
            if (text.trim().isEmpty()) throw new ApiServer.Refuse("请输入评论信息");
            if (!fid.isEmpty() && s.store.user(fid) == null) throw new ApiServer.Refuse("用户不存在");
            JSONObject cm = new JSONObject(true);
            cm.put("id", s.store.nextId());
            cm.put("uid", uid);
            cm.put("r_uid", fid);
            cm.put("content", text);
            cm.put("time", System.currentTimeMillis());
            d.getJSONArray("comment").add(cm);
            JSONArray all = s.store.dynamic(uid, d).getJSONArray("comment");
            return ApiServer.ok("评论成功", all.get(all.size() - 1));
        });
        s.on("DELETE", ApiServer.API, "/1.0/Comment", r -> {
            String uid = caller(s, r).getString("uid");
            JSONArray comments = dynamic(s, r.get("dynamic_id")).getJSONArray("comment");
            for (Object o : comments) {
                JSONObject cm = (JSONObject) o;
                if (cm.getString("id").equals(r.get("comment_id"))) {
                    if (!cm.getString("uid").equals(uid)) throw new ApiServer.Refuse("只能删除自己的评论");
                    comments.remove(cm);
                    return ApiServer.ok("删除成功", "");
                }
            }
            throw new ApiServer.Refuse("评论不存在");
        });
        s.on("POST", ApiServer.API, "/1.0/Background", r -> {
            JSONObject u = caller(s, r);
            String url = r.get("background_img");
            if (url.isEmpty()) throw new ApiServer.Refuse("请选择封面图片");
            u.put("background_img", url);
            return ApiServer.ok("设置成功", s.store.userInfo(u.getString("uid"), u));
        });
        // the web pages that links point at (seed "linkpages": url, title, body), and the activity pages
        s.on("GET", "www.medapp.example", "/*", r -> {
            for (JSONObject p : s.store.table("linkpages")) {
                if (p.getString("url").equals("http://www.medapp.example" + r.path))
                    return HealthApi.page(200, p.getString("title"), p.getString("body"));
            }
            for (Object o : s.store.activities) { // the activity pages that the main screen opens (seed "activities")
                JSONObject a = (JSONObject) o;
                if (a.getString("url").equals("http://www.medapp.example" + r.path))
                    return HealthApi.page(200, HealthApi.esc(a.getString("title")), "<h1>" + HealthApi.esc(a.getString("title")) + "</h1><img src=\""
                            + HealthApi.esc(a.getString("image")) + "\" alt=\"活动图片\"><p>" + HealthApi.esc(a.getString("body")) + "</p>");
            }
            return new ApiServer.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The text as the client sent it: Base64 where the client encodes, else as it is (a link dynamic's JSON). */
    static String text(String s) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(s);
            String t = new String(b, StandardCharsets.UTF_8);
            if (!s.isEmpty() && Base64.getEncoder().encodeToString(b).equals(s.replaceAll("\\s", ""))) return t;
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        return s;
    }

    private static JSONObject caller(ApiServer s, ApiServer.Req r) {
        JSONObject u = s.store.user(r.uid());
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        return u;
    }

    private static JSONObject dynamic(ApiServer s, String id) {
        for (JSONObject d : s.store.dynamics) if (d.getString("id").equals(id)) return d;
        throw new ApiServer.Refuse("该动态已删除");
    }
}
