/*
 * The gold shop of the API stand-in (see ApiServer), written for this project: products, exchanges,
 * orders and shipping addresses. Products are seeded from seed.json "products"; addresses and
 * orders live in store.table("addresses") and store.table("orders"). An exchange takes the price
 * from the caller's "gold" balance and the quantity from the product's stock.
 */
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ShopApi {
    private ShopApi() {
    }

    static final String[] ADDRESS_FIELDS = {"name", "phone", "province", "city", "area", "zip_code", "address"};

    static void routes(ApiServer s) {
        s.on("GET", ApiServer.API, "/1.1/Commoditys", r -> {
            JSONObject u = caller(s, r);
            List<JSONObject> all = s.store.table("products");
            JSONArray out = new JSONArray();
            for (JSONObject p : page(all, r.get("id"), ApiServer.num(r.get("pagesize"), 10))) out.add(brief(p));
            JSONObject data = new JSONObject(true);
            data.put("product", out);
            data.put("user", money(u));
            return ApiServer.ok(out.isEmpty() ? "暂无更多商品" : "获取成功", data);
        });
        s.on("GET", ApiServer.API, "/1.1/Commodity", r -> {
            JSONObject u = caller(s, r);
            JSONObject p = find(s.store.table("products"), r.get("id"));
            if (p == null) throw new ApiServer.Refuse("商品不存在");
            JSONObject data = new JSONObject(true);
            data.put("product", p.clone());
            data.put("user", money(u));
            List<JSONObject> mine = addresses(s, u.getString("uid"));
            data.put("address", mine.isEmpty() ? null : mine.get(0));
            return ApiServer.ok("获取成功", data);
        });
        s.on("POST", ApiServer.API, "/1.1/Exchange", r -> {
            JSONObject u = caller(s, r);
            String uid = u.getString("uid");
            JSONObject p = find(s.store.table("products"), r.get("commodity_id"));
            if (p == null) throw new ApiServer.Refuse("商品不存在");
            int num = ApiServer.num(r.get("num"), 0);
            if (num < 1) throw new ApiServer.Refuse("兑换数量不正确");
            int stock = p.getIntValue("stock");
            if (stock <= 0) throw new ApiServer.Refuse("该商品已兑换完");
            if (num > stock) throw new ApiServer.Refuse("库存不足，最多可兑换" + stock + "件");
            JSONObject a = find(s.store.table("addresses"), r.get("address_id"));
            if (a == null || !uid.equals(a.getString("uid"))) throw new ApiServer.Refuse("请选择收货地址");
            int total = num * p.getIntValue("price"), gold = u.getIntValue("gold");
            if (gold < total) throw new ApiServer.Refuse("您的金币余额已不够支付本次订单交易");
            u.put("gold", gold - total);
            p.put("stock", stock - num);
            p.put("purchase_number", p.getIntValue("purchase_number") + num);
            long now = System.currentTimeMillis();
            String id = s.store.nextId();
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("uid", uid);
            o.put("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + id);
            o.put("receiver", Store.str(a, "name"));
            o.put("phone", Store.str(a, "phone"));
            o.put("address", Store.str(a, "province") + Store.str(a, "city") + Store.str(a, "area") + Store.str(a, "address"));
            o.put("total_money", String.valueOf(total));
            o.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
            o.put("remark", r.get("remark"));
            JSONObject line = new JSONObject(true);
            line.put("id", p.getString("id"));
            line.put("title", Store.str(p, "title"));
            line.put("images", Store.str(p, "images"));
            line.put("money_total", String.valueOf(total));
            line.put("num", String.valueOf(num));
            JSONArray lines = new JSONArray();
            lines.add(line);
            o.put("product", lines);
            s.store.table("orders").add(o);
            JSONObject data = new JSONObject(true);
            data.put("id", id);
            data.put("order_num", o.getString("order_num"));
            data.put("money", String.valueOf(u.getIntValue("gold")));
            return ApiServer.ok("兑换成功", data);
        });
        s.on("GET", ApiServer.API, "/1.1/Orders", r -> {
            String uid = caller(s, r).getString("uid");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            List<JSONObject> all = s.store.table("orders");
            for (int i = all.size() - 1; i >= 0; i--) if (uid.equals(all.get(i).getString("uid"))) mine.add(all.get(i));
            return ApiServer.ok("获取成功", new JSONArray(new ArrayList<Object>(page(mine, r.get("id"), ApiServer.num(r.get("pagesize"), 10)))));
        });
        s.on("GET", ApiServer.API, "/1.1/Order", r -> ApiServer.ok("获取成功", order(s, r)));
        s.on("DELETE", ApiServer.API, "/1.1/Order", r -> {
            s.store.table("orders").remove(order(s, r));
            return ApiServer.ok("删除成功", "");
        });
        s.on("GET", ApiServer.API, "/1.1/AddressList", r ->
                ApiServer.ok("获取成功", new JSONArray(new ArrayList<Object>(addresses(s, caller(s, r).getString("uid"))))));
        s.on("PUT", ApiServer.API, "/1.1/Address", r -> {
            String uid = caller(s, r).getString("uid");
            if (r.get("name").isEmpty()) throw new ApiServer.Refuse("请录入收货人姓名");
            if (!r.get("phone").matches("\\d{11}")) throw new ApiServer.Refuse("请录入11位手机号");
            if (r.get("address").isEmpty()) throw new ApiServer.Refuse("请录入详细地址");
            List<JSONObject> all = s.store.table("addresses");
            JSONObject a;
            if (r.get("id").isEmpty()) {
                a = new JSONObject(true);
                a.put("id", s.store.nextId());
                a.put("uid", uid);
            } else {
                a = find(all, r.get("id"));
                if (a == null || !uid.equals(a.getString("uid"))) throw new ApiServer.Refuse("收货地址不存在");
                all.remove(a);
            }
            for (String k : ADDRESS_FIELDS) a.put(k, r.get(k));
            all.add(a); // the last saved is the newest, listed first and used as the default
            return ApiServer.ok("保存成功", a);
        });
        s.on("DELETE", ApiServer.API, "/1.1/Address", r -> {
            String uid = caller(s, r).getString("uid");
            JSONObject a = find(s.store.table("addresses"), r.get("id"));
            if (a == null || !uid.equals(a.getString("uid"))) throw new ApiServer.Refuse("收货地址不存在");
            s.store.table("addresses").remove(a);
            return ApiServer.ok("删除成功", "");
        });
    }

    static JSONObject caller(ApiServer s, ApiServer.Req r) {
        JSONObject u = s.store.user(r.uid());
        if (u == null) throw new ApiServer.Refuse("用户不存在");
        return u;
    }

    static JSONObject money(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("money", String.valueOf(u.getIntValue("gold")));
        return o;
    }

    static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) if (o.getString("id").equals(id)) return o;
        return null;
    }

    /** The rows after the one with id `cursor` ("0" or unknown: from the start), at most size. */
    static List<JSONObject> page(List<JSONObject> list, String cursor, int size) {
        int from = 0;
        for (int i = 0; i < list.size(); i++) if (list.get(i).getString("id").equals(cursor)) from = i + 1;
        return new ArrayList<JSONObject>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + Math.max(1, size))));
    }

    static JSONObject brief(JSONObject p) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "title", "price", "images", "purchase_number"}) o.put(k, p.get(k));
        return o;
    }

    /** uid's addresses, newest first. */
    static List<JSONObject> addresses(ApiServer s, String uid) {
        List<JSONObject> out = new ArrayList<JSONObject>(), all = s.store.table("addresses");
        for (int i = all.size() - 1; i >= 0; i--) if (uid.equals(all.get(i).getString("uid"))) out.add(all.get(i));
        return out;
    }

    static JSONObject order(ApiServer s, ApiServer.Req r) {
        String uid = caller(s, r).getString("uid");
        JSONObject o = find(s.store.table("orders"), r.get("id"));
        if (o == null || !uid.equals(o.getString("uid"))) throw new ApiServer.Refuse("订单不存在");
        return o;
    }
}
