// Part of the stand-in back end (stubs/java/standin): the staff service (Web.staffManager_service, /StaffManager.asmx)
// and NewWebAPI's /StaffManager_New.asmx?call=updateStaffUser. Tables: staff (one row a staff member, owner = the
// merchant's userId), staff_groups (departments), staff_posts (posts of a department, with their base 福分),
// staff_rewards (rewards and penalties), staff_promotions (transfers/promotions), staff_zones (regions, a copy of the
// app's res/raw/zone.json). Every answer is computed from them.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Registers the staff handlers on the StandInServer, mostly tied to "/StaffManager.asmx" through
 * on(), and each handler starts by checking the caller's credentials through owner(), answering
 * DENIED when they fail. Handlers read and change JSONObject rows of the Store tables in place,
 * and match rows by "owner" so a merchant sees only its own rows. Errors come back as message text
 * and success as "success". The update handler is also bound to "/StaffManager_New.asmx", where
 * json() wraps its text as {code, message}. check() validates a record before link() copies the
 * linked account's userId and md5Pwd, and page() slices lists from page 1, treating size ≤ 0 as
 * everything.
 */
public class StaffRoutes {
    static final String STAFF = "staff", GROUPS = "staff_groups", POSTS = "staff_posts",
            REWARDS = "staff_rewards", PROMOTIONS = "staff_promotions", ZONES = "staff_zones";
    static final String SERVICE = "/StaffManager.asmx";
    static final String DENIED = "用户名或密码错误";
    /** The record fields of /addStaffUser and /updateStaffUser, stored under the same names (group -> userGroup). */
    static final String[] RECORD = {"userPhoto", "realName", "city", "address", "birthday", "sex", "school", "graduationTime",
            "idCard", "marital", "inWorkDate", "tryEndDate", "mobilePhone", "workType", "workExperience", "job",
            "educationalBackground", "ethnic", "joinUserId", "remark"};

    static void register(StandInServer s) {
        on(s, "getAllUser", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            String gid = r.param("groupId", "");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : r.store().findAll(STAFF, "owner", owner))
                if (gid.isEmpty() || gid.equals(u.getString("userGroup"))) out.add(staffOut(r, u));
            return page(out, r.intParam("page", 1), r.intParam("size", Integer.MAX_VALUE));
        });
        on(s, "getStaffUserById", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject u = staff(r, owner, r.param("id"));
            return u == null ? null : staffOut(r, u);
        });
        on(s, "delStaffUser", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject u = staff(r, owner, r.param("uid"));
            if (u == null) return "职员不存在";
            r.store().table(STAFF).remove(u);
            return "success";
        });
        on(s, "addStaffUser", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject u = new JSONObject(true);
            u.put("owner", owner);
            for (String k : RECORD) u.put(k, r.param(k, ""));
            u.put("userGroup", r.param("group", ""));
            String bad = check(r, owner, u);
            if (bad != null) return bad;
            u.put("blessing", "0");
            u.put("gScore", "0");
            u.put("score", "0");
            u.put("regTime", now());
            u.put("lastLoginTime", "");
            link(r, owner, u);
            r.store().insert(STAFF, u);
            return "success";
        });
        StandInServer.Route update = r -> {
            String owner = owner(r);
            if (owner == null) return json(r, DENIED);
            JSONObject u = staff(r, owner, r.param("uid"));
            if (u == null) return json(r, "职员不存在");
            JSONObject copy = new JSONObject(true);
            copy.putAll(u);
            for (String k : RECORD) if (r.param(k) != null) copy.put(k, r.param(k));
            if (r.param("group") != null) copy.put("userGroup", r.param("group"));
            String bad = check(r, owner, copy);
            if (bad != null) return json(r, bad);
            u.putAll(copy);
            link(r, owner, u);
            return json(r, "success");
        };
        on(s, "updateStaffUser", update);
        s.on("/StaffManager_New.asmx", "updateStaffUser", update);
        // regions on the user service (Web.url2), children of zoneId ("0" = provinces); the same data as the app's zone list
        s.on("/getUserInfo.asmx", "getZoneByParent", r -> r.store().findAll(ZONES, "parentId", r.param("zoneId", "0")));
        // the staff photo (ksoap2 upload in chunks; AddStaffFrame): kept with the other uploads, the answer is its path
        on(s, "uoloadStaffFace", r -> owner(r) == null ? DENIED
                : "success:" + CoreRoutes.chunk(r, "/upload/staff/" + r.param("fileName", "staff.jpg")));

        on(s, "getAllGroup", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : r.store().findAll(GROUPS, "owner", owner)) out.add(groupOut(r, g));
            return out;
        });
        on(s, "addGroup", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            String name = r.param("groupName", "").trim(), post = r.param("postName", "").trim();
            if (name.isEmpty()) return "部门名称不能为空";
            if (findByName(r, GROUPS, owner, "groupName", name, null) != null) return "该部门已存在";
            JSONObject g = new JSONObject(true);
            g.put("owner", owner);
            g.put("groupName", name);
            g.put("createDate", now());
            r.store().insert(GROUPS, g);
            if (!post.isEmpty()) addPost(r, owner, g.getString("id"), post, r.param("blessing", "0"));
            return "success";
        });
        on(s, "updateGroupName", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject g = group(r, owner, r.param("gid"));
            String name = r.param("groupName", "").trim();
            if (g == null) return "部门不存在";
            if (name.isEmpty()) return "部门名称不能为空";
            g.put("groupName", name);
            return "success";
        });
        on(s, "delGroup", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject g = group(r, owner, r.param("gid"));
            if (g == null) return "部门不存在";
            if (members(r, owner, g.getString("id")) > 0) return "该部门职员不为空，不能删除！";
            r.store().table(GROUPS).remove(g);
            r.store().table(POSTS).removeAll(r.store().findAll(POSTS, "groupId", g.getString("id")));
            return "success";
        });
        on(s, "getGroupPost", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            return posts(r, owner, r.param("gid", ""), "");
        });
        on(s, "getPostBelssing", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            return posts(r, owner, r.param("gid", ""), r.param("postId", ""));
        });
        on(s, "addGroupPost", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject g = group(r, owner, r.param("groupId"));
            String name = r.param("name", "").trim();
            if (g == null) return "部门不存在";
            if (name.isEmpty()) return "岗位名称不能为空";
            if (!number(r.param("blessing", "0"))) return "福分必须是数字";
            for (JSONObject p : r.store().findAll(POSTS, "groupId", g.getString("id")))
                if (name.equals(p.getString("name"))) return "该岗位已存在";
            addPost(r, owner, g.getString("id"), name, r.param("blessing", "0"));
            return "success";
        });
        on(s, "updateGroupPost", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject p = post(r, owner, r.param("pid"));
            if (p == null) return "岗位不存在";
            String name = r.param("newName", "").trim(), blessing = r.param("blessing", "");
            if (!blessing.isEmpty() && !number(blessing)) return "福分必须是数字";
            if (!name.isEmpty() && !name.equals(p.getString("name"))) {
                for (JSONObject u : r.store().findAll(STAFF, "owner", owner))
                    if (p.getString("groupId").equals(u.getString("userGroup")) && p.getString("name").equals(u.getString("job")))
                        u.put("job", name);
                p.put("name", name);
            }
            if (!blessing.isEmpty()) p.put("blessing", blessing);
            return "success";
        });
        on(s, "deleteGroupPost", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject p = post(r, owner, r.param("pid"));
            if (p == null) return "岗位不存在";
            r.store().table(POSTS).remove(p);
            return "success";
        });

        on(s, "moveUser", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject u = staff(r, owner, r.param("uid"));
            JSONObject g = group(r, owner, r.param("newGroup"));
            if (u == null) return "职员不存在";
            if (g == null) return "部门不存在";
            u.put("userGroup", g.getString("id"));
            if (r.param("newJob") != null) u.put("job", r.param("newJob"));
            return "success";
        });
        on(s, "addPromotionInfo", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject u = staff(r, owner, r.param("uid"));
            if (u == null) return "职员不存在";
            String cause = r.param("cause", "").trim();
            if (cause.isEmpty()) return "请输入新职位";
            JSONObject p = new JSONObject(true);
            p.put("owner", owner);
            p.put("uid", u.getString("id"));
            p.put("uName", u.getString("realName"));
            p.put("groupName", groupName(r, owner, u.getString("userGroup")));
            p.put("cause", cause);
            p.put("remark", r.param("remark", ""));
            p.put("date", now());
            r.store().insert(PROMOTIONS, p);
            u.put("job", cause);
            return "success";
        });
        on(s, "getPromotion", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            List<JSONObject> out = new ArrayList<>(r.store().findAll(PROMOTIONS, "owner", owner));
            Collections.reverse(out);
            return page(out, r.intParam("page", 1), r.intParam("size", Integer.MAX_VALUE));
        });
        on(s, "getReward", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            List<JSONObject> out = new ArrayList<>(r.store().findAll(REWARDS, "owner", owner));
            Collections.reverse(out);
            return page(out, r.intParam("page", 1), r.intParam("size", Integer.MAX_VALUE));
        });
        on(s, "addRewardInfo", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            JSONObject u = staff(r, owner, r.param("uid"));
            if (u == null) u = byAccount(r, owner, r.param("uid"));
            if (u == null) return "职员不存在";
            String money = r.param("money", "").trim(), cause = r.param("cause", "").trim();
            if (!number(money)) return "金额必须是数字";
            if (cause.isEmpty()) return "请输入奖惩原因";
            JSONObject w = new JSONObject(true);
            w.put("owner", owner);
            w.put("uid", u.getString("id"));
            w.put("uName", u.getString("realName"));
            w.put("money", money);
            w.put("cause", cause);
            w.put("remark", r.param("remark", ""));
            w.put("date", now());
            r.store().insert(REWARDS, w);
            return "success";
        });
        on(s, "delReward", r -> {
            String owner = owner(r);
            if (owner == null) return DENIED;
            for (JSONObject w : r.store().findAll(REWARDS, "id", r.param("rid")))
                if (owner.equals(w.getString("owner"))) {
                    r.store().table(REWARDS).remove(w);
                    return "success";
                }
            return "记录不存在";
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The merchant's userId when userId/md5Pwd match a stored user, else null. */
    static String owner(Request r) {
        JSONObject u = r.user();
        return u == null ? null : u.getString("userId");
    }

    /** Routes of the staff service only (other services have methods of the same names, e.g. getAllUser). */
    static void on(StandInServer s, String name, StandInServer.Route route) {
        s.on(SERVICE, name, route);
    }

    /** The StaffManager_New.asmx JSON call answers {code, message}; the ASMX call the bare text. */
    static Object json(Request r, String message) {
        if (r.service() == null || !r.service().toLowerCase().contains("staffmanager_new")) return message;
        JSONObject o = new JSONObject(true);
        o.put("code", "success".equals(message) ? 200 : 500);
        o.put("message", message);
        return o;
    }

    static JSONObject own(Request r, String table, String owner, String id) {
        if (id == null) return null;
        for (JSONObject o : r.store().findAll(table, "id", id.trim())) if (owner.equals(o.getString("owner"))) return o;
        return null;
    }

    static JSONObject staff(Request r, String owner, String id) { return own(r, STAFF, owner, id); }
    static JSONObject group(Request r, String owner, String id) { return own(r, GROUPS, owner, id); }
    static JSONObject post(Request r, String owner, String id) { return own(r, POSTS, owner, id); }

    /** The staff member whose linked member account is account. */
    static JSONObject byAccount(Request r, String owner, String account) {
        if (account == null || account.trim().isEmpty()) return null;
        for (JSONObject u : r.store().findAll(STAFF, "owner", owner))
            if (account.trim().equalsIgnoreCase(u.getString("joinUserId"))) return u;
        return null;
    }

    static JSONObject findByName(Request r, String table, String owner, String key, String name, String groupId) {
        for (JSONObject o : r.store().findAll(table, "owner", owner))
            if (name.equals(o.getString(key)) && (groupId == null || groupId.equals(o.getString("groupId")))) return o;
        return null;
    }

    static int members(Request r, String owner, String gid) {
        int n = 0;
        for (JSONObject u : r.store().findAll(STAFF, "owner", owner)) if (gid.equals(u.getString("userGroup"))) n++;
        return n;
    }

    static String groupName(Request r, String owner, String gid) {
        JSONObject g = group(r, owner, gid);
        return g == null ? "" : g.getString("groupName");
    }

    /** A record is refused without a name, with an unknown department, or linked to an unknown member account. */
    static String check(Request r, String owner, JSONObject u) {
        if (u.getString("realName").trim().isEmpty()) return "请输入职员姓名";
        String gid = u.getString("userGroup");
        if (!gid.isEmpty() && group(r, owner, gid) == null) return "部门不存在";
        String join = u.getString("joinUserId").trim();
        if (!join.isEmpty() && r.store().user(join) == null) return "关联账户不存在";
        JSONObject other = byAccount(r, owner, join);
        if (other != null && !other.getString("id").equals(u.getString("id"))) return "该会员账号已关联其他职员";
        return null;
    }

    /** The staff member's own account is the linked member account, which also gives the password hash. */
    static void link(Request r, String owner, JSONObject u) {
        JSONObject m = r.store().user(u.getString("joinUserId"));
        u.put("userId", m == null ? "" : m.getString("userId"));
        u.put("passWord", m == null ? "" : m.getString("md5Pwd"));
    }

    static JSONObject staffOut(Request r, JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "userId", "realName", "mobilePhone", "userGroup", "job", "blessing", "gScore", "score",
                "passWord", "joinUserId", "workType", "city", "address", "userPhoto", "sex", "ethnic", "idCard", "birthday",
                "marital", "school", "educationalBackground", "graduationTime", "inWorkDate", "tryEndDate", "workExperience",
                "regTime", "lastLoginTime", "remark"})
            o.put(k, u.get(k) == null ? "" : String.valueOf(u.get(k)));
        o.put("gName", groupName(r, u.getString("owner"), u.getString("userGroup")));
        o.put("lmsjId", u.getString("owner"));
        if (o.getString("blessing").isEmpty()) o.put("blessing", "0");
        return o;
    }

    static JSONObject groupOut(Request r, JSONObject g) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(g.get("id")));
        o.put("groupName", g.getString("groupName"));
        o.put("rules", String.valueOf(members(r, g.getString("owner"), String.valueOf(g.get("id")))));
        return o;
    }

    static List<JSONObject> posts(Request r, String owner, String gid, String postId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : r.store().findAll(POSTS, "owner", owner)) {
            if (!gid.isEmpty() && !gid.equals(p.getString("groupId"))) continue;
            if (!postId.isEmpty() && !postId.equals(String.valueOf(p.get("id")))) continue;
            JSONObject o = new JSONObject(true);
            o.put("id", String.valueOf(p.get("id")));
            o.put("name", p.getString("name"));
            o.put("groupId", p.getString("groupId"));
            o.put("groupName", groupName(r, owner, p.getString("groupId")));
            o.put("blessing", p.getString("blessing"));
            o.put("lmsjId", owner);
            o.put("createDate", p.getString("createDate"));
            out.add(o);
        }
        return out;
    }

    static void addPost(Request r, String owner, String gid, String name, String blessing) {
        JSONObject p = new JSONObject(true);
        p.put("owner", owner);
        p.put("groupId", gid);
        p.put("name", name);
        p.put("blessing", blessing == null || blessing.trim().isEmpty() ? "0" : blessing.trim());
        p.put("createDate", now());
        r.store().insert(POSTS, p);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) size = Integer.MAX_VALUE;
        long from = (long) Math.max(page - 1, 0) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static boolean number(String s) {
        try { Double.parseDouble(s.trim()); return true; } catch (Exception e) { return false; }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
