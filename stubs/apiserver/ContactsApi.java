// API stand-in: contacts, friend requests, service people, groups and reports.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ContactsApi {
    private ContactsApi() {
    }

    /** POST /1.0/Praise with type 2, a like of a person (DynamicApi's handler of that path passes it here). */
    static Object praisePerson(ApiServer s, ApiServer.Req r) {
        String uid = me(s, r).getString("uid");
        JSONObject u = s.store.user(r.get("exid"));
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        for (JSONObject p : s.store.table("userPraises"))
            if (p.getString("uid").equals(uid) && p.getString("exid").equals(r.get("exid"))) throw new ApiServer.Refuse("您已经赞过了");
        JSONObject p = new JSONObject(true);
        p.put("uid", uid);
        p.put("exid", r.get("exid"));
        s.store.table("userPraises").add(p);
        int n = ApiServer.num(Store.str(u, "zambia"), 0) + 1;
        u.put("zambia", String.valueOf(n));
        return ApiServer.ok("点赞成功", n);
    }

    static JSONObject me(ApiServer s, ApiServer.Req r) {
        JSONObject u = s.store.user(r.uid());
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        return u;
    }

    /** age filter of the find-people screen: "0" all, "1_20" 1..19, "50_" 50 and over. */
    static boolean ageIn(String age, String range) {
        if (range.isEmpty() || "0".equals(range)) return true;
        int a = ApiServer.num(age, -1);
        String[] p = range.split("_", -1);
        int lo = ApiServer.num(p[0], 0), hi = p.length > 1 ? ApiServer.num(p[1], Integer.MAX_VALUE) : Integer.MAX_VALUE;
        return a >= lo && a < hi;
    }

    static JSONObject group(ApiServer s, String gid, String imid) {
        for (JSONObject g : s.store.groups)
            if ((!gid.isEmpty() && gid.equals(g.getString("id"))) || (gid.isEmpty() && imid.equals(g.getString("imid")))) return g;
        throw new ApiServer.Refuse(50000, "该群已解散");
    }

    static JSONObject memberOf(ApiServer s, ApiServer.Req r, String uid) {
        JSONObject g = group(s, r.get("gid"), r.get("imid"));
        if (!g.getJSONArray("members").contains(uid)) throw new ApiServer.Refuse("您不是该群成员");
        return g;
    }

    static List<String> ids(String csv) {
        List<String> out = new ArrayList<String>();
        for (String f : csv.split(",")) if (!f.trim().isEmpty() && !out.contains(f.trim())) out.add(f.trim());
        return out;
    }

    static void routes(ApiServer s) {
        s.on("GET", ApiServer.API, "/1.0/UserSearch", r -> {
            String uid = me(s, r).getString("uid");
            JSONArray out = new JSONArray();
            if (r.p.containsKey("system_number")) {
                for (JSONObject u : s.store.users.values())
                    if (r.get("system_number").equals(u.getString("systemid"))) out.add(s.store.contact(uid, u));
                if (out.isEmpty()) throw new ApiServer.Refuse("没有找到该用户");
                return ApiServer.ok("获取成功", out);
            }
            List<String> iids = ids(r.get("iid"));
            String sex = r.get("sex");
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject u : s.store.users.values()) {
                if (u.getString("uid").equals(uid)) continue;
                if (!sex.isEmpty() && !"0".equals(sex) && !sex.equals(u.getString("sex"))) continue;
                if (!ageIn(Store.str(u, "age"), r.get("age"))) continue;
                JSONArray ill = u.getJSONArray("ill");
                boolean illOk = iids.isEmpty();
                for (String i : iids) illOk |= ill != null && ill.contains(i);
                if (illOk) hits.add(u);
            }
            int page = Math.max(1, ApiServer.num(r.get("page"), 1)), size = Math.max(1, ApiServer.num(r.get("pagesize"), 10));
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) out.add(s.store.contact(uid, hits.get(i)));
            return ApiServer.ok("获取成功", out);
        });
        // people who share an illness with the caller, or a friend: strangers only
        s.on("GET", ApiServer.API, "/1.0/FriendRecommand", r -> {
            JSONObject me = me(s, r);
            String uid = me.getString("uid");
            JSONArray mine = me.getJSONArray("ill"), out = new JSONArray();
            for (JSONObject u : s.store.users.values()) {
                if (!"3".equals(s.store.identity(uid, u.getString("uid")))) continue;
                JSONArray ill = u.getJSONArray("ill");
                boolean near = false;
                if (mine != null && ill != null) for (Object i : ill) near |= mine.contains(i);
                for (String f : s.store.friends.get(uid).keySet()) near |= s.store.areFriends(f, u.getString("uid"));
                if (near) out.add(s.store.contact(uid, u));
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("GET", ApiServer.API, "/1.2/requestlist", r -> {
            String uid = me(s, r).getString("uid");
            JSONArray out = new JSONArray();
            for (JSONObject q : Store.sorted(s.store.requests)) {
                if (!uid.equals(q.getString("fid"))) continue;
                JSONObject from = s.store.user(q.getString("uid")), o = new JSONObject(true);
                o.put("id", q.getString("id"));
                o.put("uid", q.getString("uid"));
                o.put("nickname", Store.str(from, "nickname"));
                o.put("headimg", Store.head(from).getString("small"));
                o.put("status", q.getString("status"));
                out.add(o);
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("DELETE", ApiServer.API, "/1.2/request", r -> {
            String uid = me(s, r).getString("uid");
            boolean gone = s.store.requests.removeIf(q -> q.getString("id").equals(r.get("id")) && uid.equals(q.getString("fid")));
            if (!gone) throw new ApiServer.Refuse("好友申请不存在");
            return ApiServer.ok("删除成功", "");
        });
        s.on("PUT", ApiServer.API, "/1.2/FriendOperating", r -> {
            String uid = me(s, r).getString("uid"), fid = r.get("fid");
            JSONObject q = s.store.pendingRequest(fid, uid);
            if (q == null) throw new ApiServer.Refuse("好友申请不存在");
            if ("1".equals(r.get("result"))) {
                q.put("status", "1");
                s.store.befriend(uid, fid);
                JSONObject back = s.store.pendingRequest(uid, fid);
                if (back != null) back.put("status", "1");
                return ApiServer.ok("已同意", "");
            }
            q.put("status", "2");
            return ApiServer.ok("已拒绝", "");
        });
        s.on("PUT", ApiServer.API, "/1.0/FriendRemark", r -> {
            String uid = me(s, r).getString("uid"), fid = r.get("fid");
            if (!s.store.areFriends(uid, fid)) throw new ApiServer.Refuse("对方不是您的好友");
            s.store.friends.get(uid).put(fid, r.get("remark"));
            return ApiServer.ok("修改成功", "");
        });
        s.on("GET", ApiServer.API, "/1.4/Services", r -> {
            String uid = me(s, r).getString("uid");
            JSONArray out = new JSONArray();
            for (JSONObject sv : s.store.table("services")) {
                JSONObject u = s.store.user(sv.getString("uid"));
                if (u != null) out.add(s.store.contact(uid, u));
            }
            return ApiServer.ok("获取成功", out);
        });
        s.on("GET", ApiServer.API, "/1.4/Service", r -> {
            me(s, r);
            for (JSONObject sv : s.store.table("services"))
                if (sv.getString("uid").equals(r.get("s_id"))) return ApiServer.ok("获取成功", sv.getJSONArray("profile"));
            throw new ApiServer.Refuse("暂无服务介绍");
        });
        s.on("POST", ApiServer.API, "/1.2/groupadd", r -> {
            String uid = me(s, r).getString("uid");
            List<String> fids = ids(r.get("fid"));
            fids.remove(uid);
            if (fids.isEmpty()) throw new ApiServer.Refuse("请选择群成员");
            JSONArray members = new JSONArray();
            members.add(uid);
            StringBuilder name = new StringBuilder(Store.str(s.store.user(uid), "nickname"));
            for (String f : fids) {
                if (!s.store.areFriends(uid, f)) throw new ApiServer.Refuse("只能邀请好友入群");
                members.add(f);
                if (members.size() <= 3) name.append("、").append(Store.str(s.store.user(f), "nickname"));
            }
            JSONObject g = new JSONObject(true);
            String id = s.store.nextId();
            g.put("id", id);
            g.put("imid", "g" + id);
            g.put("name", name.toString());
            g.put("header", "");
            g.put("owner", uid);
            g.put("members", members);
            g.put("nicknames", new JSONObject(true));
            s.store.groups.add(g);
            return ApiServer.ok("创建成功", s.store.group(uid, g));
        });
        s.on("POST", ApiServer.API, "/1.2/GroupInvite", r -> {
            String uid = me(s, r).getString("uid");
            JSONObject g = memberOf(s, r, uid);
            List<String> fids = ids(r.get("fid"));
            if (fids.isEmpty()) throw new ApiServer.Refuse("请选择群成员");
            for (String f : fids) if (s.store.user(f) == null) throw new ApiServer.Refuse("用户不存在");
            for (String f : fids) if (!g.getJSONArray("members").contains(f)) g.getJSONArray("members").add(f);
            return ApiServer.ok("邀请成功", s.store.group(uid, g));
        });
        s.on("GET", ApiServer.API, "/1.0/GroupInfo", r -> {
            String uid = me(s, r).getString("uid");
            return ApiServer.ok("获取成功", s.store.group(uid, group(s, r.get("gid"), r.get("imid"))));
        });
        s.on("GET", ApiServer.API, "/1.0/PlazaUsers", r -> {
            JSONObject g = group(s, "", r.get("imid"));
            JSONArray all = s.store.group(r.uid(), g).getJSONArray("member"), out = new JSONArray();
            int size = ApiServer.num(r.get("size"), 0);
            for (Object m : all) if (size <= 0 || out.size() < size) out.add(m);
            return ApiServer.ok("获取成功", out);
        });
        s.on("PUT", ApiServer.API, "/1.0/groupset", r -> {
            String uid = me(s, r).getString("uid");
            JSONObject g = memberOf(s, r, uid);
            if (r.get("title").isEmpty()) throw new ApiServer.Refuse("群名称不能为空");
            g.put("name", r.get("title"));
            return ApiServer.ok("修改成功", "");
        });
        s.on("PUT", ApiServer.API, "/1.0/GroupNickname", r -> {
            String uid = me(s, r).getString("uid");
            JSONObject g = memberOf(s, r, uid);
            if (g.getJSONObject("nicknames") == null) g.put("nicknames", new JSONObject(true));
            g.getJSONObject("nicknames").put(uid, r.get("nickname"));
            return ApiServer.ok("修改成功", "");
        });
        s.on("DELETE", ApiServer.API, "/1.0/Quit", r -> {
            String uid = me(s, r).getString("uid");
            JSONObject g = memberOf(s, r, uid);
            if (uid.equals(g.getString("owner"))) {
                s.store.groups.remove(g);
                return ApiServer.ok("群已解散", "");
            }
            g.getJSONArray("members").remove(uid);
            return ApiServer.ok("已退出该群", "");
        });
        s.on("POST", ApiServer.API, "/1.0/Report", r -> {
            String uid = me(s, r).getString("uid");
            if (!r.get("type").matches("[1-4]")) throw new ApiServer.Refuse("举报类型不正确");
            if (r.get("id").isEmpty()) throw new ApiServer.Refuse("举报对象不能为空");
            if (r.get("content").isEmpty()) throw new ApiServer.Refuse("请选择举报原因");
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"type", "id", "content", "remark"}) o.put(k, r.get(k));
            o.put("uid", uid);
            o.put("time", System.currentTimeMillis());
            s.store.table("reports").add(o);
            return ApiServer.ok("举报成功，我们会尽快处理", "");
        });
    }
}
