// Part of the stand-in back end (stubs/java/standin): members, a store's customers and the shop comments
// (a customer's purchases, getUserShopList, and validaUserName are MoneyRoutes').
// Members are rows of the users table whose inviter is the merchant (direct members); a store's consuming
// customers are the toUser of its rows in ReportRoutes' "sales" table (userId = the store). A store is the
// logged-in merchant, or one of its branches (table branches, parent = merchant) named by sUser.
// Table "comments" (seed stubs/resources/standin/comments.json): id, lmsj (the shop's lmsjId), userid, user,
// content, date, score, parentID ("-1" = a comment, else the comment replied to), files (picture names joined by
// "*|-_-|*"), exp4 (the merchant's reply) and huifu_user (who gave it).
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static standin.StandInServer.api;
import static standin.StandInServer.now;

public class MemberRoutes {
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        // ---- members ----
        s.on("/AllianceMerchant.asmx", "createNewUser", r -> {   // userId, md5Pwd, newUserPhone, name
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            String phone = r.param("newUserPhone", "").trim(), name = r.param("name", "").trim();
            if (!phone.matches("1\\d{10}")) return "手机号码格式不正确";
            if (name.isEmpty()) return "请填写会员的真实姓名";
            if (r.store().user(phone) != null || r.store().findIgnoreCase("users", "mobilePhone", phone) != null) return "该手机号已注册";
            String pwd = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject m = new JSONObject(true);
            m.put("userId", phone);
            m.put("userNo", String.valueOf(CoreRoutes.nextNumber(r.store().table("users"), "userNo", 100001)));
            m.put("md5Pwd", CoreRoutes.md5(pwd));
            m.put("secondPwd", "0");
            m.put("regdate", now());
            for (String k : new String[]{"supplierCredits", "consume", "red_Recharge_Point", "red_Business", "cash"}) m.put(k, "0");
            m.put("mobilePhone", phone);
            m.put("inviter", u.getString("userId"));
            m.put("zoneId", "0");
            m.put("level", "1");
            m.put("shopType", "0");
            for (String k : new String[]{"lmsjId", "logo", "zone", "sex", "nickName", "qq", "weixin", "mail", "idNo", "alipay", "shopName"}) m.put(k, "");
            m.put("name", name);
            r.store().table("users").add(m);
            CoreRoutes.sms(r.store(), phone, "您已成为" + u.getString("shopName") + "的会员，登录账号" + phone + "，初始密码" + pwd + "。");
            return "success";
        });
        // the direct members, newest first, page (from 1) and size
        s.on("/AllianceMerchant.asmx", "getAllUser", r -> {
            JSONObject u = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            if (u == null) return out;
            List<JSONObject> members = direct(r.store(), u.getString("userId"));
            members.sort(byDate(false));
            for (JSONObject m : page(members, r)) out.add(member(r.store(), m, u.getString("userId")));
            return out;
        });
        // ---- a store's customers (Store.aspx) ----
        s.on("/Store.aspx", "getAllDirectAndShopMoney", r -> {
            JSONObject u = r.user();
            if (u == null) return api(500, CoreRoutes.BAD_LOGIN, null);
            String h = holder(r, u);
            if (h == null) return api(500, "没有该店铺的权限", null);
            double direct = 0, all = 0;
            for (JSONObject o : sales(r.store(), h, null)) {
                double m = ReportRoutes.dbl(o.get("money"));
                all += m;
                JSONObject c = r.store().user(o.getString("toUser"));
                if (c != null && h.equalsIgnoreCase(c.getString("inviter"))) direct += m;
            }
            JSONObject o = new JSONObject(true);
            o.put("code", 200);
            o.put("message", "");
            o.put("directUserAllMoney", ReportRoutes.money(direct));
            o.put("shopUserAllMoney", ReportRoutes.money(all));
            o.put("allMoney", ReportRoutes.money(all));
            return o;
        });
        s.on("/Store.aspx", "getAllDirectAndShopUser", r -> customers(r, true, true, false));
        s.on("/Store.aspx", "getAllDirectUser", r -> customers(r, true, false, false));
        s.on("/Store.aspx", "getAllDirectAndShopUserBySearch", r -> customers(r, true, true, true));
        // NewWebAPI.getAllShopUser (no sUser: MemberManage) answers the total money in message;
        // MemberOneBanrch's call (with sUser) the number of customers, like the other lists
        s.on("/Store.aspx", "getAllShopUser", r -> {
            if (r.param("sUser") != null) return customers(r, false, true, false);
            JSONObject u = r.user();
            if (u == null) return api(500, CoreRoutes.BAD_LOGIN, null);
            String me = u.getString("userId");
            List<Map<String, Object>> all = new ArrayList<>();
            double sum = 0;
            for (String id : consumers(r.store(), me)) all.add(customer(r.store(), id, me));
            for (JSONObject o : sales(r.store(), me, null)) sum += ReportRoutes.dbl(o.get("money"));
            return api(200, ReportRoutes.money(sum), page(all, r));
        });

        // ---- shop comments: url2 (LMSJCommentActivity) and url3 (LMSJComment, Replay) ----
        s.on("getLMSJCommentPage", r -> {   // id = lmsjId, page, size: the comments, newest first
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : r.store().findAll("comments", "lmsj", r.param("id", ""))) if ("-1".equals(c.getString("parentID"))) rows.add(c);
            rows.sort(Comparator.comparing((JSONObject o) -> o.getString("date")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : page(rows, r)) out.add(comment(c));
            return out;
        });
        s.on("getLMSJCommentByParentID", r -> {   // parentID, lmsj, page, size: the replies, oldest first
            List<JSONObject> rows = r.store().findAll("comments", "parentID", r.param("parentID", ""));
            rows.sort(Comparator.comparing((JSONObject o) -> o.getString("date")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : page(rows, r)) out.add(comment(c));
            return out;
        });
        s.on("getLMSJ12345ScoreByLmsjId", r -> {   // id = lmsjId: one row per score given, with how many gave it
            Map<Double, Integer> count = new TreeMap<>();
            for (JSONObject c : r.store().findAll("comments", "lmsj", r.param("id", ""))) {
                double sc = ReportRoutes.dbl(c.get("score"));
                if ("-1".equals(c.getString("parentID")) && sc > 0) count.merge(sc, 1, Integer::sum);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<Double, Integer> e : count.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("score", String.valueOf(e.getKey()));
                m.put("person", String.valueOf(e.getValue()));
                out.add(m);
            }
            return out;
        });
        s.on("addLMSJComment", r -> {   // userid, md5Pwd, lmsj, message, parentID (-1 = a comment), rating, files
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            String msg = r.param("message", "").trim(), lmsj = r.param("lmsj", "").trim(), parent = r.param("parentID", "-1").trim();
            if (msg.isEmpty()) return "评论内容不能为空";
            if (lmsj.isEmpty() || r.store().find("users", "lmsjId", lmsj) == null) return "该商家不存在";
            double rating;
            try { rating = Double.parseDouble(r.param("rating", "0").trim()); } catch (NumberFormatException e) { return "评分不正确"; }
            if (rating < 0 || rating > 5) return "评分不正确";
            JSONObject p = null;
            if (!"-1".equals(parent)) {
                p = r.store().find("comments", "id", parent);
                if (p == null || !lmsj.equals(p.getString("lmsj"))) return "该评论不存在";
            }
            JSONObject c = new JSONObject(true);
            c.put("id", String.valueOf(r.store().nextId("comments")));
            c.put("lmsj", lmsj);
            c.put("userid", u.getString("userId"));
            c.put("user", display(u));
            c.put("content", msg);
            c.put("date", now());
            c.put("score", String.valueOf(rating));
            c.put("parentID", parent);
            c.put("files", r.param("files", "").trim());
            c.put("exp4", "");
            c.put("huifu_user", "");
            r.store().table("comments").add(c);
            if (p != null && lmsj.equals(u.getString("lmsjId"))) {   // the shop's own answer is its reply
                p.put("exp4", msg);
                p.put("huifu_user", u.getString("userId"));
            }
            return "success";
        });
    }

    // ---- helpers ----

    /** The store asked for by sUser: the merchant itself (empty, "null" or its own id) or one of its branches; null if not its own. */
    static String holder(Request r, JSONObject u) {
        String me = u.getString("userId"), s = r.param("sUser", "").trim();
        if (s.isEmpty() || "null".equals(s) || s.equalsIgnoreCase(me)) return me;
        for (JSONObject b : r.store().findAll("branches", "parent", me))
            if (s.equalsIgnoreCase(b.getString("id")) || s.equalsIgnoreCase(b.getString("userId"))) return b.getString("userId");
        return null;
    }

    /** The users invited by the store. */
    static List<JSONObject> direct(Store store, String holder) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : store.table("users")) if (holder.equalsIgnoreCase(u.getString("inviter"))) out.add(u);
        return out;
    }

    /** The store's sales rows, of one customer when toUser is not null. */
    static List<JSONObject> sales(Store store, String holder, String toUser) {
        ReportRoutes.seed(store);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : store.table("sales"))
            if (holder.equalsIgnoreCase(o.getString("userId")) && (toUser == null || toUser.equalsIgnoreCase(o.getString("toUser")))) out.add(o);
        return out;
    }

    /** The customers who bought at the store, in order of their first purchase. */
    static List<String> consumers(Store store, String holder) {
        List<JSONObject> rows = sales(store, holder, null);
        rows.sort(Comparator.comparing((JSONObject o) -> o.getString("date")));
        List<String> ids = new ArrayList<>();
        for (JSONObject o : rows) {
            boolean seen = false;
            for (String id : ids) seen |= id.equalsIgnoreCase(o.getString("toUser"));
            if (!seen) ids.add(o.getString("toUser"));
        }
        return ids;
    }

    /** A customer as the Store.aspx lists give it (ShopUserModel): what it spent at the store. */
    static Map<String, Object> customer(Store store, String id, String holder) {
        JSONObject u = store.user(id);
        double money = 0;
        for (JSONObject o : sales(store, holder, id)) money += ReportRoutes.dbl(o.get("money"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u == null ? id : u.getString("userId"));
        m.put("name", u == null ? "" : str(u.getString("name")));
        m.put("phone", u == null ? "" : str(u.getString("mobilePhone")));
        m.put("money", ReportRoutes.money(money));
        m.put("regTime", u == null ? "" : str(u.getString("regdate")));
        m.put("userLevel", u == null ? "" : str(u.getString("level")));
        return m;
    }

    /** A member as /getAllUser gives it (MemberInfo). */
    static Map<String, Object> member(Store store, JSONObject u, String holder) {
        Map<String, Object> m = customer(store, u.getString("userId"), holder);
        m.put("level", str(u.getString("level")));
        m.put("regDate", str(u.getString("regdate")));
        return m;
    }

    /** All, direct or consuming customers of the store (sUser), sorted by orderField/ascOrDesc, optionally by keyword. */
    static Object customers(Request r, boolean withDirect, boolean withShop, boolean search) {
        JSONObject u = r.user();
        if (u == null) return api(500, CoreRoutes.BAD_LOGIN, null);
        String h = holder(r, u);
        if (h == null) return api(500, "没有该店铺的权限", null);
        List<String> ids = new ArrayList<>();
        if (withDirect) for (JSONObject d : direct(r.store(), h)) ids.add(d.getString("userId"));
        if (withShop) for (String id : consumers(r.store(), h)) {
            boolean seen = false;
            for (String x : ids) seen |= x.equalsIgnoreCase(id);
            if (!seen) ids.add(id);
        }
        String kw = r.param("keyword", "").trim();
        if (kw.contains("%")) kw = Request.decode(kw);   // GetUserByPhone encodes it before NewWebAPI encodes the query
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> c = customer(r.store(), id, h);
            if (!search || (c.get("name") + "|" + c.get("phone") + "|" + c.get("userid")).contains(kw)) rows.add(c);
        }
        boolean asc = "asc".equalsIgnoreCase(r.param("ascOrDesc", "").trim());
        Comparator<Map<String, Object>> cmp = Comparator.comparing(m -> String.valueOf(m.get("regTime")));
        rows.sort(asc ? cmp : cmp.reversed());
        return api(200, rows.size(), page(rows, r));
    }

    /** The rows of page (from 1) of size (all when not given). */
    static <T> List<T> page(List<T> rows, Request r) {
        int size = r.intParam("size", Integer.MAX_VALUE), page = Math.max(1, r.intParam("page", 1));
        if (size <= 0) size = Integer.MAX_VALUE;
        long from = (long) (page - 1) * size;
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList((int) from, (int) Math.min(rows.size(), from + size)));
    }

    static Comparator<JSONObject> byDate(boolean asc) {
        Comparator<JSONObject> c = Comparator.comparing(o -> str(o.getString("regdate")));
        return asc ? c : c.reversed();
    }

    /** A comment row as both comment screens read it (LMSJCommentBean, LMSJCommentModel). */
    static JSONObject comment(JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "user", "userid", "content", "date", "score", "parentID", "files", "exp4", "huifu_user"})
            o.put(k, str(c.getString(k)));
        o.put("timeSpan", timeSpan(c.getString("date")));
        return o;
    }

    /** How long ago: 刚刚, N分钟前, N小时前, N天前, or the date. */
    static String timeSpan(String date) {
        try {
            long ms = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
            long min = ms / 60000;
            if (min < 1) return "刚刚";
            if (min < 60) return min + "分钟前";
            if (min < 24 * 60) return (min / 60) + "小时前";
            if (min < 30L * 24 * 60) return (min / (24 * 60)) + "天前";
            return date.substring(0, 10);
        } catch (Exception e) {
            return str(date);
        }
    }

    static String display(JSONObject u) {
        String n = str(u.getString("name"));
        return n.isEmpty() ? u.getString("userId") : n;
    }

    static String str(String s) { return s == null ? "" : s; }
}
