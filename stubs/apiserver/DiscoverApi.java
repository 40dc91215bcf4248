/*
 * The discover area of the API stand-in (see ApiServer), written for this project: experience posts
 * ("documents") with comments, tips and collections, and gold-reward questions with answers and adoption,
 * search and suggestions, and the share credit. Posts are kept in store.table("documents") and
 * store.table("questions") (seeded from seed.json), newest first by id, paged by the last id the app sends.
 * Gold moves between the users' "gold" balances: a tip from tipper to author, a question's money from the
 * asker when posting (refused when short) to the adopted answer's author.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class DiscoverApi {
    static final String DOC = "documents", ASK = "questions", COLLECT = "collections", SHARE = "shares";

    static void routes(ApiServer s) {
        s.on("GET", ApiServer.API, "/1.1/RewardMoney", r -> ApiServer.ok("获取成功", JSONArray.parseArray("[\"2\",\"5\",\"10\",\"20\",\"50\",\"100\"]")));
        s.on("GET", ApiServer.API, "/1.1/Documents", r -> {
            List<JSONObject> docs = new ArrayList<JSONObject>();
            for (JSONObject d : newest(s.store.table(DOC)))
                if (r.get("tags").isEmpty() || d.getJSONArray("tags").contains(r.get("tags"))) docs.add(d);
            if ("2".equals(r.get("type"))) docs.sort((a, b) -> b.getIntValue("number") - a.getIntValue("number"));
            return ApiServer.ok("获取成功", rows(s, page(docs, r.get("id"), size(r)), false));
        });
        s.on("GET", ApiServer.API, "/1.1/Questions", r -> ApiServer.ok("获取成功", rows(s, page(newest(s.store.table(ASK)), r.get("id"), size(r)), true)));
        s.on("GET", ApiServer.API, "/1.1/MY", r -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject d : s.store.table(DOC)) if (d.getString("uid").equals(r.uid())) mine.add(d);
            for (JSONObject q : s.store.table(ASK)) if (q.getString("uid").equals(r.uid())) mine.add(q);
            JSONArray out = new JSONArray();
            for (JSONObject o : page(newest(mine), r.get("id"), size(r))) {
                JSONObject row = row(s, o, o.containsKey("money"));
                row.put("exp_id", o.getString("id"));
                out.add(row);
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("GET", ApiServer.API, "/1.1/Document", r -> {
            JSONObject d = find(s.store.table(DOC), r.get("document_id"));
            if (d == null) throw new ApiServer.Refuse(50000, "该文章不存在");
            d.put("number", d.getIntValue("number") + 1);
            JSONObject o = row(s, d, false);
            o.put("user", author(s, d.getString("uid")));
            o.put("time", Store.addtime(d.getLongValue("time")));
            o.put("documents", after(d.getJSONArray("comments"), "", 10));
            o.put("award", after(d.getJSONArray("award"), "", 10));
            o.put("share", share(d, "document"));
            o.put("collect_state", collected(s, r.uid(), d.getString("id")) ? "2" : "1");
            o.put("state", "2");
            return ApiServer.ok("获取成功", o);
        });
        s.on("POST", ApiServer.API, "/1.1/Document", r -> {
            JSONObject u = caller(s, r);
            if (r.get("content").isEmpty()) throw new ApiServer.Refuse("请输入发布内容");
            JSONObject d = post(s, u, r);
            d.put("original", r.get("original").isEmpty() ? "1" : r.get("original"));
            d.put("url", r.get("url"));
            d.put("tags", new JSONArray());
            d.put("number", 0);
            d.put("comments", new JSONArray());
            d.put("award", new JSONArray());
            s.store.table(DOC).add(d);
            return ApiServer.ok("发布成功", d.getString("id"));
        });
        s.on("GET", ApiServer.API, "/1.1/Comments", r -> {
            JSONObject d = find(s.store.table(DOC), r.get("document_id"));
            if (d == null) throw new ApiServer.Refuse(50000, "该文章不存在");
            return ApiServer.ok("获取成功", after(d.getJSONArray("comments"), r.get("id"), size(r)));
        });
        s.on("POST", ApiServer.API, "/1.1/Comment", r -> {
            JSONObject u = caller(s, r), d = find(s.store.table(DOC), r.get("document_id"));
            if (d == null) throw new ApiServer.Refuse(50000, "该文章不存在");
            if (r.get("content").isEmpty() && r.get("file").isEmpty()) throw new ApiServer.Refuse("评论内容不能为空");
            JSONObject c = new JSONObject(true);
            c.put("id", s.store.nextId());
            c.put("user", author(s, u.getString("uid")));
            c.put("addtime", Store.addtime(System.currentTimeMillis()));
            c.put("content", r.get("content"));
            c.put("file", urls(r.get("file")));
            d.getJSONArray("comments").add(c);
            return ApiServer.ok("评论成功", c);
        });
        s.on("POST", ApiServer.API, "/1.1/Reward", r -> {
            JSONObject u = caller(s, r), d = find(s.store.table(DOC), r.get("project_id"));
            if (d == null) throw new ApiServer.Refuse(50000, "该文章不存在");
            int money = ApiServer.num(r.get("money"), 0);
            if (money <= 0) throw new ApiServer.Refuse("请选择打赏金币");
            JSONObject to = s.store.user(d.getString("uid"));
            move(u, to, money);
            JSONObject t = new JSONObject(true);
            t.put("id", s.store.nextId());
            t.put("user", author(s, u.getString("uid")));
            t.put("money", String.valueOf(money));
            d.getJSONArray("award").add(0, t);
            return ApiServer.ok("打赏成功", t);
        });
        s.on("GET", ApiServer.API, "/1.1/Rewards", r -> {
            JSONObject d = find(s.store.table(DOC), r.get("ex_id"));
            if (d == null) throw new ApiServer.Refuse(50000, "该文章不存在");
            return ApiServer.ok("获取成功", after(d.getJSONArray("award"), r.get("id"), size(r)));
        });
        s.on("POST", ApiServer.API, "/1.1/Collection", r -> {
            JSONObject u = caller(s, r);
            String id = r.get("document_id"), kind = r.get("content");
            if (find(s.store.table("2".equals(kind) ? ASK : DOC), id) == null) throw new ApiServer.Refuse("收藏的内容不存在");
            if (collected(s, u.getString("uid"), id)) throw new ApiServer.Refuse("您已经收藏过了");
            JSONObject c = new JSONObject(true);
            c.put("id", s.store.nextId());
            c.put("uid", u.getString("uid"));
            c.put("document_id", id);
            c.put("type", kind);
            c.put("time", System.currentTimeMillis());
            s.store.table(COLLECT).add(c);
            return ApiServer.ok("收藏成功", "");
        });
        s.on("DELETE", ApiServer.API, "/1.1/documentsdel", r -> delete(s, DOC, r));
        s.on("DELETE", ApiServer.API, "/1.1/askdel", r -> delete(s, ASK, r));
        s.on("GET", ApiServer.API, "/1.1/Question", r -> {
            JSONObject q = find(s.store.table(ASK), r.get("id"));
            if (q == null) throw new ApiServer.Refuse(50000, "该问题不存在");
            q.put("number", q.getIntValue("number") + 1);
            JSONObject o = new JSONObject(true);
            o.put("id", q.getString("id"));
            o.put("uid", q.getString("uid"));
            o.put("author", author(s, q.getString("uid")));
            o.put("content", q.getString("content"));
            o.put("introduction", profile(q));
            o.put("money", q.getString("money"));
            o.put("addtime", Store.addtime(q.getLongValue("time")));
            o.put("photo", q.getJSONArray("photo"));
            JSONArray rest = new JSONArray();
            for (Object a : q.getJSONArray("replay"))
                if (((JSONObject) a).getString("id").equals(q.getString("adopted"))) o.put("adoption", a);
                else rest.add(a);
            o.put("replay", after(rest, "", 10));
            o.put("share", share(q, "question"));
            o.put("collect_state", collected(s, r.uid(), q.getString("id")) ? "2" : "1");
            o.put("state", "2");
            return ApiServer.ok("获取成功", o);
        });
        s.on("POST", ApiServer.API, "/1.1/Question", r -> {
            JSONObject u = caller(s, r);
            if (r.get("content").isEmpty()) throw new ApiServer.Refuse("请输入发布内容");
            int money = ApiServer.num(r.get("money"), 0);
            if (money < 0) throw new ApiServer.Refuse("悬赏金币不正确");
            move(u, null, money);
            JSONObject q = post(s, u, r);
            q.put("money", String.valueOf(money));
            q.put("adopted", "");
            q.put("replay", new JSONArray());
            s.store.table(ASK).add(q);
            return ApiServer.ok("发布成功", q.getString("id"));
        });
        s.on("GET", ApiServer.API, "/1.1/ReplyQuestions", r -> {
            JSONObject q = find(s.store.table(ASK), r.get("ask_id"));
            if (q == null) throw new ApiServer.Refuse(50000, "该问题不存在");
            JSONArray rest = new JSONArray();
            for (Object a : q.getJSONArray("replay"))
                if (!((JSONObject) a).getString("id").equals(q.getString("adopted"))) rest.add(a);
            return ApiServer.ok("获取成功", after(rest, r.get("id"), size(r)));
        });
        s.on("POST", ApiServer.API, "/1.1/ReplyQuestions", r -> {
            JSONObject u = caller(s, r), q = find(s.store.table(ASK), r.get("ask_id"));
            if (q == null) throw new ApiServer.Refuse(50000, "该问题不存在");
            if (r.get("content").isEmpty()) throw new ApiServer.Refuse("回复内容不能为空");
            JSONObject a = new JSONObject(true);
            a.put("id", s.store.nextId());
            a.put("author", author(s, u.getString("uid")));
            a.put("addtime", Store.addtime(System.currentTimeMillis()));
            a.put("content", r.get("content"));
            a.put("images", urls(r.get("images")));
            q.getJSONArray("replay").add(a);
            return ApiServer.ok("回复成功", a);
        });
        s.on("POST", ApiServer.API, "/1.1/Adopt", r -> {
            JSONObject u = caller(s, r), q = find(s.store.table(ASK), r.get("ask_id"));
            if (q == null) throw new ApiServer.Refuse(50000, "该问题不存在");
            if (!q.getString("uid").equals(u.getString("uid"))) throw new ApiServer.Refuse("只有提问者才能采纳");
            if (!q.getString("adopted").isEmpty()) throw new ApiServer.Refuse("已经采纳过回答了");
            JSONObject a = find(q.getJSONArray("replay").toJavaList(JSONObject.class), r.get("reply_id"));
            if (a == null) throw new ApiServer.Refuse("回答不存在");
            move(null, s.store.user(a.getJSONObject("author").getString("uid")), q.getIntValue("money"));
            q.put("adopted", a.getString("id"));
            return ApiServer.ok("采纳成功", "");
        });
        s.on("GET", ApiServer.API, "/1.1/Suggest", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : newest(s.store.table(DOC))) {
                String p = profile(d);
                if (!r.get("keyword").isEmpty() && p.contains(r.get("keyword")) && !out.contains(p) && out.size() < 10) out.add(p);
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("GET", ApiServer.API, "/1.1/DocumentSearch", r -> {
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject d : newest(s.store.table(DOC)))
                if (!r.get("keyword").isEmpty() && d.getString("content").contains(r.get("keyword"))) hits.add(d);
            int size = size(r), page = Math.max(1, ApiServer.num(r.get("page"), 1));
            return ApiServer.ok("获取成功", rows(s, hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size)), false));
        });
        s.on("POST", ApiServer.API, "/1.1/Share", r -> {
            JSONObject u = caller(s, r), c = new JSONObject(true);
            c.put("uid", u.getString("uid"));
            c.put("time", System.currentTimeMillis());
            s.store.table(SHARE).add(c);
            return ApiServer.ok("分享成功", "");
        });
    }

    static JSONObject caller(ApiServer s, ApiServer.Req r) {
        JSONObject u = s.store.user(r.uid());
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        return u;
    }

    /** Moves gold from one balance to another (null: none), refusing a shortfall. */
    static void move(JSONObject from, JSONObject to, int money) {
        if (from != null && from.getIntValue("gold") < money) throw new ApiServer.Refuse("金币不足");
        if (from != null) from.put("gold", from.getIntValue("gold") - money);
        if (to != null) to.put("gold", to.getIntValue("gold") + money);
    }

    static JSONObject post(ApiServer s, JSONObject u, ApiServer.Req r) {
        JSONObject p = new JSONObject(true);
        p.put("id", s.store.nextId());
        p.put("uid", u.getString("uid"));
        p.put("content", r.get("content"));
        p.put("photo", urls(r.get("images")));
        p.put("time", System.currentTimeMillis());
        return p;
    }

    static Object delete(ApiServer s, String table, ApiServer.Req r) {
        JSONObject p = find(s.store.table(table), r.get("id"));
        if (p == null) throw new ApiServer.Refuse(50000, "该文章不存在");
        if (!p.getString("uid").equals(r.uid())) throw new ApiServer.Refuse("只能删除自己发布的内容");
        s.store.table(table).remove(p);
        return ApiServer.ok("删除成功", "");
    }

    /** A list row (AmoyNewObj): type 1 question, 2 experience. */
    static JSONObject row(ApiServer s, JSONObject p, boolean question) {
        JSONObject o = new JSONObject(true), u = s.store.user(p.getString("uid"));
        o.put("id", p.getString("id"));
        o.put("type", question ? "1" : "2");
        o.put("original", question ? "" : p.getString("original"));
        o.put("author", u == null ? "" : u.getString("nickname"));
        o.put("number", String.valueOf(p.getIntValue("number")));
        o.put("profile", profile(p));
        o.put("content", p.getString("content"));
        o.put("photo", p.getJSONArray("photo"));
        if (question) o.put("money", p.getString("money"));
        return o;
    }

    static JSONArray rows(ApiServer s, List<JSONObject> list, boolean question) {
        JSONArray out = new JSONArray();
        for (JSONObject p : list) out.add(row(s, p, question));
        return out;
    }

    static JSONObject author(ApiServer s, String uid) {
        JSONObject u = s.store.user(uid), o = new JSONObject(true);
        o.put("uid", uid);
        o.put("nickname", u == null ? "" : u.getString("nickname"));
        o.put("photo", u == null ? "" : Store.head(u).getString("small"));
        return o;
    }

    static JSONObject share(JSONObject p, String kind) {
        JSONObject o = new JSONObject(true);
        o.put("url", "http://" + ApiServer.STATIC + "/" + kind + "/" + p.getString("id") + ".html");
        o.put("title", profile(p));
        o.put("ico", p.getJSONArray("photo").isEmpty() ? "" : p.getJSONArray("photo").getString(0));
        o.put("content", p.getString("content"));
        return o;
    }

    static String profile(JSONObject p) {
        String c = p.getString("content");
        return c.length() > 30 ? c.substring(0, 30) : c;
    }

    static boolean collected(ApiServer s, String uid, String id) {
        for (JSONObject c : s.store.table(COLLECT))
            if (c.getString("uid").equals(uid) && id.equals(c.getString("document_id"))) return true;
        return false;
    }

    static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) if (o.getString("id").equals(id)) return o;
        return null;
    }

    static List<JSONObject> newest(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<JSONObject>(list);
        out.sort((a, b) -> Integer.compare(ApiServer.num(b.getString("id"), 0), ApiServer.num(a.getString("id"), 0)));
        return out;
    }

    /** The page after the item with id last (the first page when last is empty or unknown). */
    static List<JSONObject> page(List<JSONObject> list, String last, int size) {
        int from = 0;
        for (int i = 0; i < list.size(); i++) if (list.get(i).getString("id").equals(last)) from = i + 1;
        return list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size));
    }

    static JSONArray after(JSONArray list, String last, int size) {
        JSONArray out = new JSONArray();
        out.addAll(page(list.toJavaList(JSONObject.class), last, size));
        return out;
    }

    static int size(ApiServer.Req r) {
        return Math.max(1, ApiServer.num(r.get("pagesize").isEmpty() ? r.get("size") : r.get("pagesize"), 10));
    }

    static JSONArray urls(String joined) {
        JSONArray out = new JSONArray();
        for (String u : joined.split(",")) if (!u.trim().isEmpty()) out.add(u.trim());
        return out;
    }
}
