// Part of the stand-in back end (stubs/java/standin): 福分 (staff merit points) on the staff service. Tables: lot_rules
// (reward/penalty rules: title, blessing; negative = penalty, owner = merchant), lot_records (one award to a staff
// member: rule, income, the running balance after it). An award adds its income to the staff row's blessing.
// The post base points, departments and staff are StaffRoutes' tables.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LotRoutes {
    static final String RULES = "lot_rules", RECORDS = "lot_records";

    static void register(StandInServer s) {
        StaffRoutes.on(s, "getStaffUserInstitution", r -> {
            String owner = StaffRoutes.owner(r);
            if (owner == null) return StaffRoutes.DENIED;
            String key = r.param("keyword", "").trim();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : r.store().findAll(RULES, "owner", owner))
                if (key.isEmpty() || q.getString("title").contains(key)) out.add(rule(q));
            return StaffRoutes.page(out, r.intParam("curpage", 1), r.intParam("pagesize", Integer.MAX_VALUE));
        });
        StaffRoutes.on(s, "addInstitutionInfo", r -> {
            String owner = StaffRoutes.owner(r);
            if (owner == null) return StaffRoutes.DENIED;
            String bad = check(r);
            if (bad != null) return bad;
            JSONObject q = new JSONObject(true);
            q.put("owner", owner);
            put(r, q);
            r.store().insert(RULES, q);
            return "success";
        });
        StaffRoutes.on(s, "updateInstitution", r -> {
            String owner = StaffRoutes.owner(r);
            if (owner == null) return StaffRoutes.DENIED;
            JSONObject q = StaffRoutes.own(r, RULES, owner, r.param("id"));
            if (q == null) return "规则不存在";
            String bad = check(r);
            if (bad != null) return bad;
            put(r, q);
            return "success";
        });
        StaffRoutes.on(s, "deleteInstitution", r -> {
            String owner = StaffRoutes.owner(r);
            if (owner == null) return StaffRoutes.DENIED;
            JSONObject q = StaffRoutes.own(r, RULES, owner, r.param("pid"));
            if (q == null) return "规则不存在";
            r.store().table(RULES).remove(q);
            return "success";
        });
        StaffRoutes.on(s, "addBlessingInfo", r -> {
            String owner = StaffRoutes.owner(r);
            if (owner == null) return StaffRoutes.DENIED;
            JSONObject u = StaffRoutes.byAccount(r, owner, r.param("uid"));
            if (u == null) return "职员需关联会员帐号才能添加福分";
            JSONObject q = StaffRoutes.own(r, RULES, owner, r.param("typeid"));
            if (q == null) return "请选择福分规则";
            String income = r.param("income", "").trim();
            if (!StaffRoutes.number(income)) income = q.getString("blessing");
            double balance = num(u.getString("blessing")) + num(income);
            u.put("blessing", fmt(balance));
            JSONObject d = new JSONObject(true);
            d.put("owner", owner);
            d.put("uid", u.getString("id"));
            d.put("typeid", String.valueOf(q.get("id")));
            d.put("typename", q.getString("title"));
            d.put("income", income);
            d.put("balance", fmt(balance));
            d.put("date", new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date()));
            d.put("comments", r.param("remark", ""));
            d.put("detail", q.getString("title") + " " + r.param("remark", ""));
            r.store().insert(RECORDS, d);
            return "success";
        });
        // asked with the staff member's own account and password hash (the linked member's), as HapplyLotFrame does
        StaffRoutes.on(s, "getStaffUserBlessingByUserId", r -> {
            String account = r.param("userId", "").trim(), pwd = r.param("md5Pwd", "");
            JSONObject u = null;
            for (JSONObject o : r.store().table(StaffRoutes.STAFF))
                if (!account.isEmpty() && account.equalsIgnoreCase(o.getString("joinUserId")) && pwd.equalsIgnoreCase(o.getString("passWord"))) u = o;
            if (u == null) return StaffRoutes.DENIED;
            String type = r.param("typeid", "");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject d : r.store().findAll(RECORDS, "uid", u.getString("id")))
                if (type.isEmpty() || type.equals(d.getString("typeid"))) {
                    JSONObject o = new JSONObject(true);
                    for (String k : new String[]{"id", "typeid", "typename", "income", "balance", "date", "comments", "detail"})
                        o.put(k, String.valueOf(d.get(k)));
                    out.add(o);
                }
            return StaffRoutes.page(out, r.intParam("curpage", 1), r.intParam("pagesize", Integer.MAX_VALUE));
        });
    }

    static String check(Request r) {
        if (r.param("title", "").trim().isEmpty()) return "请输入规则名称";
        if (!StaffRoutes.number(r.param("blessing", ""))) return "福分必须是数字";
        return null;
    }

    static void put(Request r, JSONObject q) {
        q.put("title", r.param("title").trim());
        q.put("blessing", r.param("blessing").trim());
        q.put("remark", r.param("remark", ""));
    }

    static JSONObject rule(JSONObject q) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(q.get("id")));
        o.put("title", q.getString("title"));
        o.put("blessing", q.getString("blessing"));
        o.put("remark", q.getString("remark"));
        return o;
    }

    static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
