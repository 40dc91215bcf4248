// Part of the API stand-in (see ApiServer), written for this project: blood-sugar readings and lab sheets.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Table "bloodsugar" (shared with the chat's report in WalletApi): {uid, value, time_area, check_time,
 * remark, image, time}, oldest first. A reading shared to the dynamics (is_dynamic=1) also becomes a
 * type-4 dynamic whose content is {time_area (the slot's name), value, remark}.
 * Table "laboratorysheets": {id, uid, type, content, images [urls], time}.
 * The health record page (InterfaceUrl.BloodDomainName + "?uid=N", which a browser asks as "/?uid=N") is a
 * plain HTML page made from both tables: the user's readings and lab sheets, newest first.
 */
final class HealthApi {
    /** The usual targets per time slot (mmol/L): before meals, at night and at dawn 4.4–7.0, two hours after a meal 4.4–10.0, at bedtime 4.4–8.0, random 4.4–11.1. */
    static final double[] HIGH = {0, 7.0, 10.0, 7.0, 10.0, 7.0, 10.0, 8.0, 7.0, 11.1};
    static final double LOW = 3.9, LOW_TARGET = 4.4, VERY_HIGH = 16.7;

    /** The lab sheet types as the lab sheet screen offers them ("1" 血常规 is its spinner's first item). */
    static final String[] SHEET_TYPES = {"", "血常规", "尿常规", "肝功能", "血脂", "糖化血红蛋白", "体检报告", "其它"};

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
        s.on("GET", "www.medapp.example", "/", r -> {
            JSONObject u = s.store.user(r.get("uid"));
            if (u == null) return page(404, "健康档案", "<p>用户不存在</p>");
            String uid = u.getString("uid");
            List<JSONObject> readings = new ArrayList<JSONObject>(), sheets = new ArrayList<JSONObject>();
            for (JSONObject b : s.store.table("bloodsugar")) if (uid.equals(b.getString("uid"))) readings.add(0, b);
            readings.sort((a, b) -> Store.str(b, "check_time").compareTo(Store.str(a, "check_time")));
            for (JSONObject l : s.store.table("laboratorysheets")) if (uid.equals(l.getString("uid"))) sheets.add(0, l);
            StringBuilder b = new StringBuilder("<h1>" + esc(u.getString("nickname")) + "的健康档案</h1><h2>血糖记录</h2>");
            if (readings.isEmpty()) b.append("<p>暂无血糖记录</p>");
            else b.append("<table><tr><th>日期</th><th>时间段</th><th>血糖 (mmol/L)</th></tr>");
            for (JSONObject x : readings) {
                int area = ApiServer.num(x.getString("time_area"), 0);
                b.append("<tr><td>").append(esc(Store.str(x, "check_time"))).append("</td><td>")
                        .append(area > 0 && area < WalletApi.TIME_AREAS.length ? WalletApi.TIME_AREAS[area] : "")
                        .append("</td><td>").append(esc(Store.str(x, "value"))).append("</td></tr>");
            }
            if (!readings.isEmpty()) b.append("</table>");
            b.append("<h2>化验单</h2>");
            if (sheets.isEmpty()) b.append("<p>暂无化验单</p>");
            for (JSONObject x : sheets) {
                int type = ApiServer.num(x.getString("type"), 0);
                b.append("<div><h3>").append(type > 0 && type < SHEET_TYPES.length ? SHEET_TYPES[type] : "")
                        .append(" ").append(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(x.getLongValue("time"))))
                        .append("</h3><p>").append(esc(Store.str(x, "content"))).append("</p>");
                JSONArray images = x.getJSONArray("images");
                for (int i = 0; i < images.size(); i++)
                    b.append("<a href=\"").append(esc(images.getString(i))).append("\"><img src=\"").append(esc(images.getString(i)))
                            .append("\" alt=\"图片").append(i + 1).append("\"></a>");
                b.append("</div>");
            }
            return page(200, "健康档案", b.toString());
        });
    }

    static ApiServer.Reply page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new ApiServer.Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
