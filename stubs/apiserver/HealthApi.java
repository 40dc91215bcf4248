// Part of the API stand-in (see ApiServer), written for this project: blood-sugar readings and lab sheets.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Table "bloodsugar" (shared with the chat's report in WalletApi): {uid, value, time_area, check_time,
 * remark, image, time}, oldest first. A reading shared to the dynamics (is_dynamic=1) also becomes a
 * type-4 dynamic whose content is {time_area (the slot's name), value, remark}.
 * Table "laboratorysheets": {id, uid, type, content, images [urls], time}.
 */
final class HealthApi {
    /** The usual targets per time slot (mmol/L): before meals, at night and at dawn 4.4–7.0, two hours after a meal 4.4–10.0, at bedtime 4.4–8.0, random 4.4–11.1. */
    static final double[] HIGH = {0, 7.0, 10.0, 7.0, 10.0, 7.0, 10.0, 8.0, 7.0, 11.1};
    static final double LOW = 3.9, LOW_TARGET = 4.4, VERY_HIGH = 16.7;

    private HealthApi() {
    }

    static void routes(ApiServer s) {
        s.on("POST", ApiServer.API, "/1.0/loodSugar", r -> {
            JSONObject u = s.store.user(r.uid());
            if (u == null) throw new ApiServer.Refuse("用户不存在");
            double value;
            try {
                value = Double.parseDouble(r.get("value"));
            } catch (NumberFormatException e) {
                throw new ApiServer.Refuse("请输入血糖值");
            }
            if (value < 1.1 || value > 33.3) throw new ApiServer.Refuse("血糖值应在1.1到33.3之间");
            int area = ApiServer.num(r.get("time_area"), 0);
            if (area < 1 || area > 9) throw new ApiServer.Refuse("请选择测量时间段");
            if (r.get("check_time").isEmpty()) throw new ApiServer.Refuse("请选择测量日期");
            JSONObject b = new JSONObject(true);
            b.put("uid", u.getString("uid"));
            b.put("value", r.get("value"));
            b.put("time_area", String.valueOf(area));
            b.put("check_time", r.get("check_time"));
            b.put("remark", r.get("remark"));
            b.put("image", r.get("image"));
            b.put("time", System.currentTimeMillis());
            s.store.table("bloodsugar").add(b);
            if ("1".equals(r.get("is_dynamic"))) {
                JSONObject c = new JSONObject(true);
                c.put("time_area", WalletApi.TIME_AREAS[area]);
                c.put("value", r.get("value"));
                c.put("remark", r.get("remark"));
                JSONArray photo = new JSONArray();
                if (!r.get("image").isEmpty()) photo.add(r.get("image"));
                JSONObject d = new JSONObject(true);
                d.put("id", s.store.nextId());
                d.put("uid", u.getString("uid"));
                d.put("type", "4");
                d.put("content", c.toJSONString());
                d.put("time", System.currentTimeMillis());
                d.put("photo", photo);
                d.put("praise", new JSONArray());
                d.put("comment", new JSONArray());
                s.store.dynamics.add(d);
            }
            String suggest, next = WalletApi.TIME_AREAS[area == 8 || area == 9 ? 1 : area + 1];
            if (value < LOW) {
                suggest = "血糖偏低，请立即进食约15克含糖食物，15分钟后复测";
                next = "15分钟后";
            } else if (value >= VERY_HIGH) {
                suggest = "血糖过高，请多饮水并尽快就医";
                next = "2小时后";
            } else if (value > HIGH[area]) {
                suggest = "血糖偏高，请控制饮食、适量运动，遵医嘱用药";
            } else if (value < LOW_TARGET) {
                suggest = "血糖略低，请按时进餐，注意预防低血糖";
            } else {
                suggest = "血糖控制良好，请继续保持";
            }
            JSONObject data = new JSONObject(true);
            data.put("value", r.get("value"));
            data.put("suggest", suggest);
            data.put("next_time", next);
            return ApiServer.ok("记录成功", data);
        });
        s.on("POST", ApiServer.API, "/1.4/laboratorySheet", r -> {
            JSONObject u = s.store.user(r.uid());
            if (u == null) throw new ApiServer.Refuse("用户不存在");
            if (!r.get("type").matches("[1-7]")) throw new ApiServer.Refuse("请选择化验单类型");
            JSONArray images = new JSONArray();
            for (String p : r.get("images").split(",")) if (!p.trim().isEmpty()) images.add(p.trim());
            if (images.size() > 3) throw new ApiServer.Refuse("化验单最多3张图片");
            JSONObject sheet = new JSONObject(true);
            sheet.put("id", s.store.nextId());
            sheet.put("uid", u.getString("uid"));
            sheet.put("type", r.get("type"));
            sheet.put("content", r.get("content"));
            sheet.put("images", images);
            sheet.put("time", System.currentTimeMillis());
            s.store.table("laboratorysheets").add(sheet);
            return ApiServer.ok("保存成功", sheet);
        });
    }
}
