// Part of the API stand-in: the service cards that a scan activates (CARDSTATE_URL, CARDACTIVATION_URL),
// in the table "card_codes" {card_number, password, title, mechanism, price, time_type, time_number, content, items,
// uid (who activated it), activated}. An activated card joins its user's "service_cards".
package apiserver;

import com.alibaba.fastjson.JSONObject;

final class CardApi {
    private CardApi() {
    }

    static void routes(ApiServer s) {
        s.on("GET", ApiServer.API, "/1.4/Cardstate", r -> ApiServer.ok("该卡可以激活", usable(s, r.get("card_number"))));
        s.on("POST", ApiServer.API, "/1.4/CardActivation", r -> {
            if (r.get("passowrd").isEmpty()) throw new ApiServer.Refuse("激活码不能为空");
            JSONObject c = usable(s, r.get("card_number"));
            if (!r.get("passowrd").equals(c.getString("password"))) throw new ApiServer.Refuse("激活码错误");
            c.put("uid", r.uid());
            c.put("activated", System.currentTimeMillis());
            s.store.table("service_cards").add(serviceCard(c));
            return ApiServer.ok("激活成功", view(c));
        });
    }

    /** The card with that number that no one has activated yet. */
    private static JSONObject usable(ApiServer s, String number) {
        for (JSONObject c : s.store.table("card_codes")) {
            if (!c.getString("card_number").equals(number)) continue;
            if (c.getString("uid") != null) throw new ApiServer.Refuse("该卡已被激活");
            return c;
        }
        throw new ApiServer.Refuse("无效的服务卡");
    }

    /** The activated card as one of its user's service cards (MeApi lists them), numbered by the card. */
    private static JSONObject serviceCard(JSONObject c) {
        JSONObject sc = new JSONObject(true);
        sc.put("uid", c.getString("uid"));
        sc.put("server_card_id", c.getString("card_number"));
        for (String k : new String[]{"title", "price", "time_type", "time_number", "content", "items"}) sc.put(k, c.get(k));
        JSONObject m = new JSONObject(true);
        m.put("name", c.getString("mechanism"));
        m.put("logo", "");
        sc.put("mechanism", m);
        return sc;
    }

    private static JSONObject view(JSONObject c) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"card_number", "title", "mechanism"}) v.put(k, c.get(k));
        return v;
    }
}
