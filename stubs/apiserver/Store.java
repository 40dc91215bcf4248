/*
 * The in-memory state of the API stand-in (see ApiServer), written for this project.
 * It is loaded from seed.json and changed only by the requests; the views below build the JSON
 * shapes that the app reads (UserInfo, User, Group, DynamicObj) from that state.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import net.sourceforge.pinyin4j.PinyinHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** Plain text fields of a user, sent as they are stored. */
    static final String[] USER_FIELDS = {"nickname", "sex", "age", "brithday", "background_img", "systemid",
            "province", "city", "area", "active_index", "signature", "zambia", "is_authenticate"};

    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** uid -> (friend uid -> remark that uid gave the friend). Friendship is kept both ways. */
    final Map<String, Map<String, String>> friends = new HashMap<String, Map<String, String>>();
    /** Friend requests {id, uid (from), fid (to), status "0" waiting / "1" agreed, time}. */
    final List<JSONObject> requests = new ArrayList<JSONObject>();
    /** Groups {id, imid, name, header, owner, members [uid], nicknames {uid: nickname}}. */
    final List<JSONObject> groups = new ArrayList<JSONObject>();
    /** Dynamics {id, uid, type, content (plain text), time (ms), photo [], praise [uid], comment []}. */
    final List<JSONObject> dynamics = new ArrayList<JSONObject>();
    final List<JSONObject> statistics = new ArrayList<JSONObject>();
    final List<Object> crashReports = new ArrayList<Object>();
    final List<JSONObject> codes = new ArrayList<JSONObject>();
    final List<JSONObject> uploads = new ArrayList<JSONObject>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, JSONObject> patches = new HashMap<String, JSONObject>();
    JSONArray ills = new JSONArray(), tags = new JSONArray(), activities = new JSONArray();
    int seq = 1000;
    /** The other areas' records by table name, seeded from the seed's key of that name when it has one. */
    final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    JSONObject seed;

    List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JSONObject>();
            if (seed.containsKey(name)) {
                for (Object o : seed.getJSONArray(name)) t.add((JSONObject) o);
            }
            tables.put(name, t);
        }
        return t;
    }

    /** Loads the seed file; times in the seed are minutes before now ("ago"). */
    void load(String file) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        seed = JSON.parseObject(text, Feature.OrderedField);
        long now = System.currentTimeMillis();
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("uid"), u);
            friends.put(u.getString("uid"), new LinkedHashMap<String, String>());
        }
        for (Object o : seed.getJSONArray("friends")) {
            JSONArray pair = (JSONArray) o;
            befriend(pair.getString(0), pair.getString(1));
        }
        for (Object o : seed.getJSONArray("groups")) groups.add((JSONObject) o);
        for (Object o : seed.getJSONArray("dynamics")) {
            JSONObject d = (JSONObject) o;
            d.put("time", now - d.getLongValue("ago") * 60000L);
            d.remove("ago");
            for (Object c : d.getJSONArray("comment")) {
                JSONObject cm = (JSONObject) c;
                cm.put("time", now - cm.getLongValue("ago") * 60000L);
                cm.remove("ago");
            }
            dynamics.add(d);
        }
        ills = seed.getJSONArray("ills");
        tags = seed.getJSONArray("tags");
        activities = seed.getJSONArray("activities");
        seq = seed.getIntValue("next_id");
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    JSONObject user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    void befriend(String a, String b) {
        if (!friends.get(a).containsKey(b)) friends.get(a).put(b, "");
        if (!friends.get(b).containsKey(a)) friends.get(b).put(a, "");
    }

    boolean areFriends(String a, String b) {
        Map<String, String> f = friends.get(a);
        return f != null && f.containsKey(b);
    }

    JSONObject pendingRequest(String from, String to) {
        for (JSONObject r : requests)
            if (r.getString("uid").equals(from) && r.getString("fid").equals(to) && "0".equals(r.getString("status")))
                return r;
        return null;
    }

    /** How viewer stands to uid, as the app reads UserInfo.identity: 4 self, 1 friend, 2 asked, 3 stranger. */
    String identity(String viewer, String uid) {
        if (uid.equals(viewer)) return "4";
        if (areFriends(viewer, uid)) return "1";
        return pendingRequest(viewer, uid) != null ? "2" : "3";
    }

    String remark(String viewer, String uid) {
        Map<String, String> f = friends.get(viewer);
        String r = f == null ? null : f.get(uid);
        return r == null ? "" : r;
    }

    static String str(JSONObject o, String k) {
        String v = o.getString(k);
        return v == null ? "" : v;
    }

    static JSONObject head(JSONObject u) {
        JSONObject h = u.getJSONObject("headImg"), o = new JSONObject(true);
        for (String k : new String[]{"small", "middle", "big"}) o.put(k, h == null ? "" : str(h, k));
        return o;
    }

    JSONArray illsOf(JSONObject u) {
        JSONArray out = new JSONArray();
        JSONArray ids = u.getJSONArray("ill");
        for (Object o : ills) {
            JSONObject ill = (JSONObject) o;
            if (ids != null && ids.contains(ill.getString("id"))) out.add(ill(ill));
        }
        return out;
    }

    static JSONObject ill(JSONObject ill) {
        JSONObject o = new JSONObject(true);
        o.put("id", ill.getString("id"));
        o.put("name", ill.getString("name"));
        return o;
    }

    JSONObject illById(String id) {
        for (Object o : ills) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        return null;
    }

    /** The photo wall: the newest pictures of the user's dynamics, up to 4. */
    List<String> photos(String uid) {
        List<String> out = new ArrayList<String>();
        for (JSONObject d : sorted(dynamics))
            if (d.getString("uid").equals(uid))
                for (Object p : d.getJSONArray("photo")) if (out.size() < 4) out.add((String) p);
        return out;
    }

    /** UserInfo of u as viewer sees it. */
    JSONObject userInfo(String viewer, JSONObject u) {
        String uid = u.getString("uid");
        JSONObject o = new JSONObject(true);
        o.put("uid", uid);
        o.put("imid", uid);
        for (String k : USER_FIELDS) o.put(k, str(u, k));
        o.put("remark", remark(viewer, uid));
        o.put("headImg", head(u));
        o.put("identity", identity(viewer, uid));
        o.put("ill", illsOf(u));
        o.put("photo", photos(uid));
        if (uid.equals(viewer)) o.put("phone", str(u, "phone"));
        return o;
    }

    /** The list letter of a name: its first letter, or for a Chinese character the initial of its pinyin. */
    static String headname(String name) {
        char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) c = Character.toUpperCase(pinyin[0].charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** A contact (domain.User) of viewer. */
    JSONObject contact(String viewer, JSONObject u) {
        String uid = u.getString("uid"), remark = remark(viewer, uid);
        JSONObject o = new JSONObject(true);
        o.put("uid", uid);
        o.put("nickname", str(u, "nickname"));
        o.put("remark", remark);
        o.put("headname", headname(remark.isEmpty() ? str(u, "nickname") : remark));
        o.put("systemid", str(u, "systemid"));
        o.put("headimg", head(u));
        o.put("identity", identity(viewer, uid));
        o.put("relationship", identity(viewer, uid));
        o.put("userInfo", userInfo(viewer, u));
        return o;
    }

    String groupNick(JSONObject g, String uid) {
        JSONObject nicks = g.getJSONObject("nicknames");
        String n = nicks == null ? null : nicks.getString(uid);
        return n == null || n.isEmpty() ? str(user(uid), "nickname") : n;
    }

    /** A group (domain.Group) as member viewer sees it. */
    JSONObject group(String viewer, JSONObject g) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "imid", "name", "header"}) o.put(k, str(g, k));
        JSONArray members = new JSONArray();
        for (Object m : g.getJSONArray("members")) {
            String uid = (String) m;
            JSONObject mo = new JSONObject(true);
            mo.put("uid", uid);
            mo.put("nickname", groupNick(g, uid));
            mo.put("headimg", head(user(uid)));
            members.add(mo);
        }
        o.put("member", members);
        JSONObject mine = new JSONObject(true);
        mine.put("nickname", groupNick(g, viewer));
        o.put("userInfo", mine);
        return o;
    }

    static List<JSONObject> sorted(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<JSONObject>(list);
        java.util.Collections.sort(out, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(b.getLongValue("time"), a.getLongValue("time"));
                return c != 0 ? c : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        return out;
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Display time as the feed shows it: 今天HH:mm, 昨天HH:mm, else MM-dd HH:mm. */
    static String addtime(long t) {
        int days = daysAgo(t);
        Date d = new Date(t);
        String hm = new SimpleDateFormat("HH:mm").format(d);
        return days == 0 ? "今天" + hm : days == 1 ? "昨天" + hm : new SimpleDateFormat("MM-dd HH:mm").format(d);
    }

    /** show_time: empty for today, 昨天, else yyyy-MM-dd (the app's date grouping). */
    static String showTime(long t) {
        int days = daysAgo(t);
        return days == 0 ? "" : days == 1 ? "昨天" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    static int daysAgo(long t) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTimeInMillis(t);
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }

    JSONObject brief(String viewer, String uid) {
        JSONObject u = user(uid), o = new JSONObject(true);
        o.put("uid", uid);
        o.put("nickname", u == null ? "" : str(u, "nickname"));
        o.put("remark", remark(viewer, uid));
        o.put("headImg", u == null ? head(new JSONObject()) : head(u));
        return o;
    }

    /** A dynamic (domain.DynamicObj) as viewer sees it; content and comments go out Base64, as the app reads them. */
    JSONObject dynamic(String viewer, JSONObject d) {
        String uid = d.getString("uid");
        long t = d.getLongValue("time");
        JSONObject o = new JSONObject(true);
        o.put("id", d.getString("id"));
        o.put("uid", uid);
        o.put("type", d.getString("type"));
        o.put("content", b64(str(d, "content")));
        o.put("addtime", addtime(t));
        o.put("show_time", showTime(t));
        o.put("photo", d.getJSONArray("photo"));
        JSONArray praise = new JSONArray();
        for (Object p : d.getJSONArray("praise")) praise.add(brief(viewer, (String) p));
        o.put("praise", praise);
        o.put("iszambia", d.getJSONArray("praise").contains(viewer) ? "10000" : "50000");
        JSONArray comments = new JSONArray();
        for (Object c : d.getJSONArray("comment")) {
            JSONObject cm = (JSONObject) c, co = new JSONObject(true);
            String cu = cm.getString("uid"), ru = str(cm, "r_uid");
            co.put("id", cm.getString("id"));
            co.put("uid", cu);
            co.put("nickname", brief(viewer, cu).getString("nickname"));
            co.put("remark", remark(viewer, cu));
            co.put("content", b64(str(cm, "content")));
            co.put("r_uid", ru.isEmpty() ? "0" : ru);
            co.put("r_nickname", ru.isEmpty() || "0".equals(ru) ? "" : brief(viewer, ru).getString("nickname"));
            co.put("r_remark", ru.isEmpty() || "0".equals(ru) ? "" : remark(viewer, ru));
            co.put("addtime", addtime(cm.getLongValue("time")));
            comments.add(co);
        }
        o.put("comment", comments);
        o.put("userinfo", userInfo(viewer, user(uid)));
        return o;
    }
}
