// The API stand-in's red packets and the chat's blood-sugar report, written for this project.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Red packets: issuing takes the sender's gold, drawing adds to the receiver's. A group packet is
 * split at random into its count (at least 1 gold each) when issued. A packet not drawn out within
 * 24 hours expires and the rest goes back to the sender.
 * Table "wallets": {id, uid, m_id, type "1" single / "2" group, money, number, remark, time,
 * shares [gold still to draw], receive [{uid, money, time}], refunded}.
 * Table "bloodsugar": the users' readings {uid, value, time_area, check_time}, oldest first.
 */
final class WalletApi {
    static final long EXPIRE_MS = 24L * 3600 * 1000;
    static final String[] TIME_AREAS = {"", "早餐前血糖", "早餐后2小时血糖", "午餐前血糖", "午餐后2小时血糖",
            "晚餐前血糖", "晚餐后2小时血糖", "睡前血糖", "凌晨血糖", "随机血糖"};
    static final Random RANDOM = new Random();

    private WalletApi() {
    }

    static void routes(ApiServer s) {
        s.on("POST", ApiServer.API, "/1.2/issuewallet", r -> {
            JSONObject u = caller(s, r);
            String type = r.get("type");
            int money, number = ApiServer.num(r.get("number"), 0);
            try {
                money = Integer.parseInt(r.get("money"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refuse("红包金额须为整数金币");
            }
            if ("1".equals(type)) {
                if (s.store.user(r.get("m_id")) == null) throw new ApiServer.Refuse("请选择红包的接收人");
                if (number != 1) throw new ApiServer.Refuse("单聊只能发1个红包");
                if (money < 1) throw new ApiServer.Refuse("单个红包金额不可低于1金币");
                if (money > 600) throw new ApiServer.Refuse("单个红包金额不可超过600金币");
            } else if ("2".equals(type)) {
                if (number < 1) throw new ApiServer.Refuse("至少需要设置1个红包");
                if (number > 30) throw new ApiServer.Refuse("一次最多可发30个红包");
                if (money > 6000) throw new ApiServer.Refuse("单次支付总额不能超过6000金币");
                if (money < number) throw new ApiServer.Refuse("总金额不可低于红包数量个数");
            } else {
                throw new ApiServer.Refuse("红包类型不正确");
            }
            int gold = u.getIntValue("gold");
            if (gold < money) throw new ApiServer.Refuse("金币不足，当前余额" + gold + "金币");
            u.put("gold", gold - money);
            JSONArray shares = new JSONArray();
            int[] split = new int[number];
            for (int i = 0; i < number; i++) split[i] = 1;
            for (int left = money - number; left > 0; left--) split[RANDOM.nextInt(number)]++;
            for (int v : split) shares.add(v);
            JSONObject w = new JSONObject(true);
            w.put("id", s.store.nextId());
            w.put("uid", u.getString("uid"));
            w.put("m_id", r.get("m_id"));
            w.put("type", type);
            w.put("money", money);
            w.put("number", number);
            w.put("remark", r.get("remark"));
            w.put("time", System.currentTimeMillis());
            w.put("shares", shares);
            w.put("receive", new JSONArray());
            s.store.table("wallets").add(w);
            JSONObject data = new JSONObject(true);
            data.put("id", w.getString("id"));
            data.put("gold", u.getIntValue("gold"));
            return ApiServer.ok("发送成功", data);
        });
        s.on("GET", ApiServer.API, "/1.2/walletstate", r -> {
            JSONObject u = caller(s, r);
            return ApiServer.ok("获取成功", view(s, wallet(s, r.get("id")), u.getString("uid")));
        });
        s.on("POST", ApiServer.API, "/1.2/walletdraw", r -> {
            JSONObject u = caller(s, r);
            String uid = u.getString("uid");
            JSONObject w = wallet(s, r.get("id"));
            String state = state(s, w);
            if (drawOf(w, uid) != null) throw new ApiServer.Refuse("你已经领过这个红包了");
            if ("3".equals(state)) throw new ApiServer.Refuse("该红包已过期");
            if ("2".equals(state)) throw new ApiServer.Refuse("手慢了，红包已被领完");
            if ("1".equals(w.getString("type")) && !uid.equals(w.getString("m_id")))
                throw new ApiServer.Refuse("这个红包不是发给你的");
            int money = (Integer) w.getJSONArray("shares").remove(0);
            JSONObject d = new JSONObject(true);
            d.put("uid", uid);
            d.put("money", money);
            d.put("time", System.currentTimeMillis());
            w.getJSONArray("receive").add(d);
            u.put("gold", u.getIntValue("gold") + money);
            return ApiServer.ok("领取成功", view(s, w, uid));
        });
        s.on("GET", ApiServer.API, "/1.2/walletrecord", r -> {
            String uid = caller(s, r).getString("uid");
            int issueMoney = 0, issueCount = 0, drawMoney = 0, drawCount = 0;
            for (JSONObject w : s.store.table("wallets")) {
                if (uid.equals(w.getString("uid"))) {
                    issueMoney += w.getIntValue("money");
                    issueCount++;
                }
                JSONObject d = drawOf(w, uid);
                if (d != null) {
                    drawMoney += d.getIntValue("money");
                    drawCount++;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("IssueMoney", String.valueOf(issueMoney));
            data.put("IssueCount", String.valueOf(issueCount));
            data.put("DrawMoney", String.valueOf(drawMoney));
            data.put("DrawMCount", String.valueOf(drawCount));
            return ApiServer.ok("获取成功", data);
        });
        // the chat's blood-sugar report: the latest reading and the recent values, newest first
        s.on("GET", ApiServer.API, "/1.2/cozeBloodSugar", r -> {
            String uid = caller(s, r).getString("uid");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject b : s.store.table("bloodsugar")) if (uid.equals(b.getString("uid"))) mine.add(0, b);
            if (mine.isEmpty()) throw new ApiServer.Refuse("暂无血糖记录，请先记录血糖");
            JSONObject last = mine.get(0);
            JSONArray values = new JSONArray();
            for (JSONObject b : mine) {
                JSONObject v = new JSONObject(true);
                v.put("value", b.getString("value"));
                values.add(v);
            }
            int area = ApiServer.num(last.getString("time_area"), 0);
            JSONObject data = new JSONObject(true);
            data.put("value", last.getString("value"));
            data.put("type", area > 0 && area < TIME_AREAS.length ? TIME_AREAS[area] : "");
            data.put("time", Store.str(last, "check_time"));
            data.put("blood_sugar", values);
            return ApiServer.ok("获取成功", data);
        });
    }

    private static JSONObject caller(ApiServer s, ApiServer.Req r) {
        JSONObject u = s.store.user(r.uid());
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        return u;
    }

    private static JSONObject wallet(ApiServer s, String id) {
        for (JSONObject w : s.store.table("wallets")) if (w.getString("id").equals(id)) return w;
        throw new ApiServer.Refuse("红包不存在");
    }

    private static JSONObject drawOf(JSONObject w, String uid) {
        for (Object o : w.getJSONArray("receive")) if (uid.equals(((JSONObject) o).getString("uid"))) return (JSONObject) o;
        return null;
    }

    /** "1" still open, "2" drawn out, "3" expired (the rest is refunded once). */
    private static String state(ApiServer s, JSONObject w) {
        if (w.getJSONArray("shares").isEmpty()) return "2";
        if (System.currentTimeMillis() - w.getLongValue("time") < EXPIRE_MS) return "1";
        if (!w.getBooleanValue("refunded")) {
            int rest = 0;
            for (Object o : w.getJSONArray("shares")) rest += (Integer) o;
            JSONObject sender = s.store.user(w.getString("uid"));
            sender.put("gold", sender.getIntValue("gold") + rest);
            w.put("refunded", true);
        }
        return "3";
    }

    /** The packet as the viewer sees it (the app's Wallet). The best draw is marked once all are drawn. */
    private static JSONObject view(ApiServer s, JSONObject w, String viewer) {
        String state = state(s, w);
        JSONObject mine = drawOf(w, viewer);
        JSONObject o = new JSONObject(true);
        o.put("id", w.getString("id"));
        o.put("type", w.getString("type"));
        o.put("money", w.getString("money"));
        o.put("number", w.getString("number"));
        o.put("remark", w.getString("remark"));
        o.put("state", state);
        o.put("user_state", mine != null ? "1" : "2");
        o.put("draw_state", "1".equals(state) ? "1" : "2");
        o.put("draw_money", mine != null ? mine.getString("money") : "");
        o.put("send_user", person(s, viewer, w.getString("uid")));
        JSONObject best = null;
        if ("2".equals(state)) {
            for (Object d : w.getJSONArray("receive"))
                if (best == null || ((JSONObject) d).getIntValue("money") > best.getIntValue("money")) best = (JSONObject) d;
        }
        JSONArray list = new JSONArray();
        for (Object x : w.getJSONArray("receive")) {
            JSONObject d = (JSONObject) x, p = person(s, viewer, d.getString("uid"));
            p.put("time", Store.addtime(d.getLongValue("time")));
            p.put("money", d.getString("money"));
            p.put("best", d == best ? "2" : "1");
            list.add(p);
        }
        o.put("receive_list", list);
        return o;
    }

    private static JSONObject person(ApiServer s, String viewer, String uid) {
        JSONObject u = s.store.user(uid), p = new JSONObject(true);
        p.put("uid", uid);
        p.put("nickname", u == null ? "" : Store.str(u, "nickname"));
        p.put("remark", s.store.remark(viewer, uid));
        p.put("headimg", u == null ? "" : Store.head(u).getString("small"));
        return p;
    }
}
