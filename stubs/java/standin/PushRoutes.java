// Part of the stand-in back end (stubs/java/standin): push messages to a merchant's members (PushMessage2, PushMessage),
// their counts and member lists, and sharing a text to the 心情空间 message board.
// Groups: 智数 (index) members = the users the merchant invited (MemberRoutes.direct); shop consumers = the users who
// bought at the merchant (MemberRoutes.consumers); all = both. The member lists themselves are MemberRoutes'
// (Store.aspx getAllDirectAndShopUser, getAllDirectUser, getAllShopUser).
// Table "pushes" (filled at run time): id, userId (the merchant), content, shopName, phone (the merchant's details sent
// with it), isAll, isShop, isInviter, person (as sent), recipients (array of user ids), date.
// Table "message_board" (filled at run time): id, userId, message, files, forward, date.
// No push or SMS is sent; a server SMS (/sendMessage) is kept in the sms table.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.api;
import static standin.StandInServer.now;

public class PushRoutes {

    static void register(StandInServer s) {
        // counts of the three groups: allcount (all), xfcount (shop consumers), zscount (智数 members)
        s.on("/Store.aspx", "getTypeCountUser", r -> {
            JSONObject u = r.user();
            if (u == null) return api(500, CoreRoutes.BAD_LOGIN, null);
            String me = u.getString("userId");
            JSONObject o = api(200, "", null);
            o.put("allcount", String.valueOf(group(r.store(), me, true, true).size()));
            o.put("xfcount", String.valueOf(group(r.store(), me, false, true).size()));
            o.put("zscount", String.valueOf(group(r.store(), me, true, false).size()));
            return o;
        });
        // PushMessage's three count calls (userid lower-case): a number
        s.on("getAllUserCount", r -> count(r, true, false));
        s.on("getAllShopUserCount", r -> count(r, false, true));
        s.on("getAllUserByShopAndInviterCount", r -> count(r, true, true));
        s.on("sendPushMessage", r -> send(r, false));
        s.on("sendMessage", r -> send(r, true));
        // url2: share a text to the merchant's 心情空间 (the password comes as userPaw)
        s.on("addUserMessageBoard", r -> {
            JSONObject u = r.store().user(r.param("userId", ""));
            if (u == null || !r.param("userPaw", "").equalsIgnoreCase(u.getString("md5Pwd"))) return CoreRoutes.BAD_LOGIN;
            String message = r.param("message", "").trim();
            if (message.isEmpty()) return "请填写内容";
            JSONObject m = new JSONObject(true);
            m.put("id", r.store().nextId("message_board"));
            m.put("userId", u.getString("userId"));
            m.put("message", message);
            m.put("files", r.param("files", ""));
            m.put("forward", r.param("forward", "-1"));
            m.put("date", now());
            r.store().table("message_board").add(m);
            return "success";
        });
    }

    /** The merchant's members of the chosen groups (ids, without repeats). */
    static List<String> group(Store store, String me, boolean inviter, boolean shop) {
        List<String> ids = new ArrayList<>();
        if (inviter) for (JSONObject d : MemberRoutes.direct(store, me)) add(ids, d.getString("userId"));
        if (shop) for (String id : MemberRoutes.consumers(store, me)) add(ids, id);
        return ids;
    }

    private static void add(List<String> ids, String id) {
        for (String x : ids) if (x.equalsIgnoreCase(id)) return;
        ids.add(id);
    }

    private static Object count(Request r, boolean inviter, boolean shop) {
        JSONObject u = r.user();
        if (u == null) return "0";
        return String.valueOf(group(r.store(), u.getString("userId"), inviter, shop).size());
    }

    /** The recipients: all members (isAll), shop consumers (isShop), 智数 members (isInviter) and the ids in person. */
    private static Object send(Request r, boolean sms) {
        JSONObject u = r.user();
        if (u == null) return CoreRoutes.BAD_LOGIN;
        String me = u.getString("userId");
        String content = r.param("content", "").trim();
        if (content.isEmpty()) return "请填写发送内容";
        boolean all = "1".equals(r.param("isAll")), shop = "1".equals(r.param("isShop")), inviter = "1".equals(r.param("isInviter"));
        List<String> ids = group(r.store(), me, inviter || all, shop || all);
        List<String> mine = group(r.store(), me, true, true);
        for (String p : r.param("person", "").split("\\|,\\|")) {
            p = p.trim();
            if (p.isEmpty()) continue;
            boolean member = false;
            for (String x : mine) member |= x.equalsIgnoreCase(p);
            if (!member) return "接收对象不是您的会员：" + p;
            for (String x : mine) if (x.equalsIgnoreCase(p)) add(ids, x);
        }
        if (ids.isEmpty()) return "请选择接收对象！";
        JSONObject m = new JSONObject(true);
        m.put("id", r.store().nextId("pushes"));
        m.put("userId", me);
        m.put("content", content);
        m.put("shopName", u.getString("shopName"));
        m.put("phone", u.getString("mobilePhone"));
        m.put("isAll", all ? "1" : "0");
        m.put("isShop", shop ? "1" : "0");
        m.put("isInviter", inviter ? "1" : "0");
        m.put("person", r.param("person", ""));
        m.put("recipients", new JSONArray(new ArrayList<Object>(ids)));
        m.put("sms", sms);
        m.put("date", now());
        r.store().table("pushes").add(m);
        if (sms) for (String id : ids) {
            JSONObject to = r.store().user(id);
            String phone = to == null ? null : to.getString("mobilePhone");
            if (phone != null && !phone.isEmpty())
                CoreRoutes.sms(r.store(), phone, content + "【" + u.getString("shopName") + " " + u.getString("mobilePhone") + "】");
        }
        return "success";
    }
}
