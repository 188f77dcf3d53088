// Part of the stand-in back end (stubs/java/standin): balances and their ledgers, seed gifts and coin/point
// transfers, the detail lists, recharges and payment orders, phone and game top-ups, a store's customer purchases.
// Tables: ledger (userId, account, signed income, balance after it, date, type, detail, toUserId/fromUserId),
// orders (payment orders handed to an outside payment: they stay unpaid here), shopsets (gift ratios), sales,
// games, game_cards, game_areas, phone_areas, phone_prices. Accounts: red_b seeds, red_p recharge points, sb coins,
// jf points, rec recharge ("云商") account, pho phone account, red_cash, bus, cp, rai, sto1, sto2, zcb, tixian.
// A balance is the sum of an account's incomes; the users row keeps a copy (red_Business, red_Recharge_Point,
// supplierCredits, consume, recharge, phoneAccount) so that /doLogin shows it.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.api;
import static standin.StandInServer.now;

/**
 * Most routes resolve the caller through user(), whose first call on a store copies every cached
 * balance from the ledger, and they run all their checks before writing, so a request refused with
 * one of the Chinese messages changes nothing. Transfers, recharges and paid top-ups post through
 * book(), which locks the store, adds the income to the balance summed from the existing rows and
 * stores that result on the new row. page() walks an account newest first, subtracting each income
 * from the current balance to give every row its balance after. Top-ups debit rec at the price or
 * sb at ten times it, or else open an unpaid order.
 */
public class MoneyRoutes {
    static final String BAD_LOGIN = "用户名或密码错误";
    static final String BAD_TWO_PWD = "交易密码错误";
    /** account -> the users field that caches its balance */
    static final String[][] CACHED = {{"red_b", "red_Business"}, {"red_p", "red_Recharge_Point"}, {"sb", "supplierCredits"},
            {"jf", "consume"}, {"rec", "recharge"}, {"pho", "phoneAccount"}};

    static void register(StandInServer s) {
        // ---- balances ----
        s.on("getMoney_2017", r -> {   // type=red_b,red_p: both balances written one after the other
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            StringBuilder b = new StringBuilder();
            for (String a : r.param("type", "red_b,red_p").split(",")) b.append(money(balance(r.store(), u, a.trim())));
            return b.toString();
        });
        s.on("getMoney", r -> {   // type=sb coins, han points
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            return money(balance(r.store(), u, "han".equals(r.param("type")) ? "jf" : r.param("type", "sb")));
        });
        // an existing account: name and phone; anything else means not registered (registration reads "不存在")
        s.on("/getUserInfo.asmx", "validaUserName", r -> {
            JSONObject u = r.store().user(r.param("userId", "").trim());
            if (u == null) u = r.store().find("users", "mobilePhone", r.param("userId", "").trim());
            return u == null ? "你输入的用户不存在" : "name:" + str(u, "name") + "|,|phone:" + str(u, "mobilePhone");
        });

        // ---- gifts and transfers ----
        s.on("doSendRed_Business", r -> {   // seeds from the merchant to another account
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            if (!twoPwdOk(u, r.param("twoPwd"))) return BAD_TWO_PWD;
            JSONObject to = target(r);
            if (to == null) return "赠送失败，对方账户不存在";
            if (to == u) return "不能赠送给自己";
            int m = intMoney(r.param("money"));
            if (m < 10) return "赠送数量至少为10个";
            if (balance(r.store(), u, "red_b") < m) return "红包种子余额不足";
            String me = u.getString("userId"), other = to.getString("userId");
            book(r.store(), me, "red_b", -m, "赠送", "赠送红包种子给" + other, "toUserId", other);
            book(r.store(), other, "red_b", m, "获赠", "获赠" + me + "的红包种子", "fromUserId", me);
            return "success";
        });
        s.on("getShopProportion", r -> {
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            JSONObject set = r.store().find("shopsets", "userId", u.getString("userId"));
            return set == null ? "您还未设置赠送比例" : set.getString("sb") + "|,|" + set.getString("jf");
        });
        s.on("saveSendSet", r -> {
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            double sb = dbl(r.param("sb")), jf = dbl(r.param("jf"));
            if (sb < 0 || jf < 0 || sb > 1 || jf > 1) return "赠送比例应在0到1之间";
            JSONObject set = r.store().find("shopsets", "userId", u.getString("userId"));
            if (set == null) set = r.store().insert("shopsets", new JSONObject(true).fluentPut("userId", u.getString("userId")));
            set.put("sb", r.param("sb").trim());
            set.put("jf", r.param("jf").trim());
            return "success";
        });
        s.on("doSendScore", r -> {   // money × the gift ratios: coins and points from the merchant to another account
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            if (!twoPwdOk(u, r.param("twoPwd"))) return BAD_TWO_PWD;
            JSONObject to = target(r);
            if (to == null) return "转账失败，对方账户不存在";
            if (to == u) return "不能转账给自己";
            int m = intMoney(r.param("money"));
            if (m < 10) return "消费金额至少为10";
            JSONObject set = r.store().find("shopsets", "userId", u.getString("userId"));
            if (set == null) return "您还未设置赠送比例";
            double sb = round2(m * dbl(set.getString("sb"))), jf = round2(m * dbl(set.getString("jf")));
            if (balance(r.store(), u, "sb") < sb) return "商币余额不足";
            if (balance(r.store(), u, "jf") < jf) return "积分余额不足";
            String me = u.getString("userId"), other = to.getString("userId");
            String what = "消费" + m + "元";
            book(r.store(), me, "sb", -sb, "转账", what + "，转账商币给" + other, "toUserId", other);
            book(r.store(), me, "jf", -jf, "转账", what + "，转账积分给" + other, "toUserId", other);
            book(r.store(), other, "sb", sb, "获赠", what + "，获赠" + me + "的商币", "fromUserId", me);
            book(r.store(), other, "jf", jf, "获赠", what + "，获赠" + me + "的积分", "fromUserId", me);
            return "success";
        });

        // ---- detail lists (NewWebAPI): message = balance, list newest first, page by page ----
        s.on("getSbList", r -> detail(r, "red_b", false));
        s.on("getSbList1", r -> detail(r, "sb", false));
        s.on("getJfList", r -> detail(r, "red_p", true));
        s.on("getJfList1", r -> detail(r, "jf", true));

        // ---- recharges and orders ----
        s.on("Red_BusinessChongzhi", r -> recharge(r, "red_b", "seeds"));
        s.on("sbChongzhi", r -> recharge(r, "sb", "coins"));
        s.on("writerOrder3", r -> order(r, "seeds_alipay"));
        s.on("writerOrder4", r -> order(r, "seeds_wechat"));

        // ---- a store's customers' purchases ----
        s.on("/Store.aspx", "getUserShopList", r -> {   // {code, message: total, list: purchases}
            JSONObject u = user(r);
            if (u == null) return api(500, BAD_LOGIN, null);
            String shop = r.param("sUser", "").trim().isEmpty() ? u.getString("userId") : r.param("sUser").trim();
            double total = 0;
            JSONArray list = new JSONArray();
            for (JSONObject p : purchases(r.store(), shop, r.param("toUserid"))) {
                total += p.getDoubleValue("money");
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"id", "userId", "toUser", "jf", "sb", "date", "jfbl", "sbbl"}) row.put(k, str(p, k));
                row.put("money", money(p.getDoubleValue("money")));
                list.add(row);
            }
            return api(200, money(total), list);
        });
        s.on("getUserShopList", r -> {   // the old form (AllianceMerchant.asmx): rows as Supplier
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            double sum = 0;
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> ps = purchases(r.store(), u.getString("userId"), r.param("toUserid"));
            Collections.reverse(ps);
            for (JSONObject p : ps) {
                sum += p.getDoubleValue("money");
                JSONObject row = new JSONObject(true);
                row.put("UserId", str(p, "toUser"));
                row.put("Income", money(p.getDoubleValue("money")));
                row.put("Date", str(p, "date"));
                row.put("Detail", "消费" + money(p.getDoubleValue("money")) + "元，赠送商币" + str(p, "sb") + "，积分" + str(p, "jf"));
                row.put("typeDes", "消费");
                row.put("Balance", money(sum));
                out.add(0, row);
            }
            return out;
        });

        // ---- game top-up ----
        s.on("getGameClass", r -> r.store().table("games"));
        s.on("getGameTwoClass", r -> r.store().findAll("game_cards", "categoryId", r.param("categoryId", "")));
        s.on("getGameAera", r -> r.store().findAll("game_areas", "cardid", r.param("cradid", r.param("cardid", ""))));
        s.on("payGameOrder", r -> {
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            JSONObject card = r.store().find("game_cards", "cardid", r.param("cardId", ""));
            if (card == null) return "该游戏点卡不存在";
            int num = r.intParam("num", 0);
            if (num <= 0 || !amountAllowed(card.getString("amounts"), num)) return "购买数量不正确";
            if (r.param("userName", "").trim().isEmpty()) return "请输入游戏账号";
            if (!r.store().findAll("game_areas", "cardid", card.getString("cardid")).isEmpty()
                    && r.store().find("game_areas", "area", r.param("area", "")) == null) return "请选择游戏专区";
            double price = round2(dbl(card.getString("price")) * num);
            String what = card.getString("cardName") + "×" + num + "，账号" + r.param("userName").trim();
            return pay(r, u, "game", price, what, "twpPwd");
        });

        // ---- phone top-up ----
        s.on("getPhoneCityForInterface", r -> {
            String phone = r.param("phone", "").trim();
            if (!phone.matches("1\\d{10}")) return "手机号码格式不正确";
            return phoneArea(r.store(), phone);
        });
        s.on("getPhoneMoney", r -> {
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            String phone = r.param("phone", "").trim();
            if (!phone.matches("1\\d{10}")) return "手机号码格式不正确";
            JSONObject p = phonePrice(r.store(), phone, r.param("money", ""));
            return p == null ? "暂不支持该面额的充值:" + r.param("money", "") : p.getString("price") + ":" + p.getString("interfaceType");
        });
        s.on("getGoPhone", r -> {
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            String phone = r.param("phone", "").trim();
            if (!phone.matches("1\\d{10}")) return "手机号码格式不正确";
            JSONObject p = phonePrice(r.store(), phone, r.param("oldMoney", ""));
            if (p == null) return "暂不支持该面额的充值";
            return pay(r, u, "phone", dbl(p.getString("price")), "为" + phone + "充值话费" + r.param("oldMoney") + "元", "twoPwd");
        });
    }

    // ---- shared by the routes (also used by AccountRoutes) ----

    /** The logged-in user (userId/userid + md5Pwd/pwd/password); null when refused. Syncs the cached balances once. */
    static JSONObject user(Request r) {
        sync(r.store());
        return r.user();
    }

    /** The other party named by toUserId: a user id or a registered phone number. */
    static JSONObject target(Request r) {
        String id = r.param("toUserId", "").trim();
        JSONObject to = r.store().user(id);
        return to != null ? to : r.store().find("users", "mobilePhone", id);
    }

    /** The trade password: sent as its md5 (most screens) or as typed (the top-ups); "0" = none set. */
    static boolean twoPwdOk(JSONObject u, String given) {
        String stored = str(u, "secondPwd");
        if (given == null || given.isEmpty() || stored.isEmpty() || "0".equals(stored)) return false;
        return given.equalsIgnoreCase(stored) || CoreRoutes.md5(given).equalsIgnoreCase(stored);
    }

    /** The rows of one account of one user, oldest first (by date, then id). */
    static List<JSONObject> rows(Store store, String userId, String account) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.findAll("ledger", "userId", userId)) if (account.equals(r.getString("account"))) out.add(r);
        out.sort(Comparator.comparing((JSONObject r) -> str(r, "date")).thenComparingInt(r -> r.getIntValue("id")));
        return out;
    }

    static double balance(Store store, JSONObject u, String account) {
        double sum = 0;
        for (JSONObject r : rows(store, u.getString("userId"), account)) sum += r.getDoubleValue("income");
        return round2(sum);
    }

    /** Adds a booking (with its balance after) and updates the users row's cached balance. */
    static JSONObject book(Store store, String userId, String account, double income, String type, String detail, String... more) {
        synchronized (store) {
            JSONObject u = store.user(userId);
            double after = round2((u == null ? 0 : balance(store, u, account)) + income);
            JSONObject row = new JSONObject(true);
            row.put("userId", u == null ? userId : u.getString("userId"));
            row.put("account", account);
            row.put("income", round2(income));
            row.put("balance", after);
            row.put("date", now());
            row.put("type", type);
            row.put("detail", detail);
            for (int i = 0; i + 1 < more.length; i += 2) row.put(more[i], more[i + 1]);
            store.insert("ledger", row);
            if (u != null) for (String[] c : CACHED) if (c[0].equals(account)) u.put(c[1], money(after));
            return row;
        }
    }

    /** Once per store: the users rows' cached balances from the ledger. */
    static void sync(Store store) {
        synchronized (store) {
            if (!store.table("money_synced").isEmpty()) return;
            store.table("money_synced").add(new JSONObject());
            for (JSONObject u : store.table("users"))
                for (String[] c : CACHED) u.put(c[1], money(balance(store, u, c[0])));
        }
    }

    /** One page of an account, newest first, as rows {date, type, income, detail, balance[, comments]}. */
    static List<Map<String, Object>> page(Store store, JSONObject u, String account, int page, int size, boolean comments) {
        List<JSONObject> all = rows(store, u.getString("userId"), account);
        Collections.reverse(all);
        List<Map<String, Object>> out = new ArrayList<>();
        double after = balance(store, u, account);
        for (int i = 0; i < all.size() && i < page * size; i++) {
            JSONObject r = all.get(i);
            if (i >= (page - 1) * size) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", str(r, "date"));
                row.put("type", str(r, "type"));
                row.put("income", money(r.getDoubleValue("income")));
                row.put("detail", str(r, "detail"));
                row.put("balance", money(after));
                if (comments) row.put("comments", str(r, "detail"));
                out.add(row);
            }
            after = round2(after - r.getDoubleValue("income"));
        }
        return out;
    }

    private static Object detail(Request r, String account, boolean points) {
        JSONObject u = user(r);
        if (u == null) return api(500, BAD_LOGIN, null);
        int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("size", 20));
        return api(200, money(balance(r.store(), u, account)), page(r.store(), u, account, page, size, points));
    }

    /** A recharge of `account`: type 2 pays from the recharge account with the trade password, 3 makes a UnionPay order. */
    private static Object recharge(Request r, String account, String what) {
        JSONObject u = user(r);
        if (u == null) return BAD_LOGIN;
        int m = intMoney(r.param("money"));
        if (m <= 0) return "充值金额错误";
        String type = r.param("type", "");
        if ("3".equals(type)) return "success:" + newOrder(r, u, what + "_unionpay", m, "银联支付").getString("orderId");
        if (!"2".equals(type)) return "不支持的支付方式";
        if (!twoPwdOk(u, r.param("twoPwd"))) return BAD_TWO_PWD;
        if (balance(r.store(), u, "rec") < m) return "账户余额不足";
        String label = "red_b".equals(account) ? "红包种子" : "商币";
        book(r.store(), u.getString("userId"), "rec", -m, "消费", "购买" + label + m);
        book(r.store(), u.getString("userId"), account, m, "充值", "账户余额购买" + label);
        return "success";
    }

    /** An order paid outside (Alipay, WeChat): "success:<orderId>". */
    private static Object order(Request r, String kind) {
        JSONObject u = user(r);
        if (u == null) return BAD_LOGIN;
        int m = intMoney(r.param("money"));
        if (m < 10) return "充值金额最低为10元";
        return "success:" + newOrder(r, u, kind, m, kind.endsWith("alipay") ? "支付宝支付" : "微信支付").getString("orderId");
    }

    /** Pays a top-up: 2 from the recharge account, 5 with coins (×10), 3 UnionPay / 4 Alipay as an order to pay outside. */
    private static Object pay(Request r, JSONObject u, String kind, double price, String what, String pwdParam) {
        String type = r.param("payMoneyType", "");
        String me = u.getString("userId");
        if ("3".equals(type) || "4".equals(type)) {
            JSONObject o = newOrder(r, u, kind, price, "3".equals(type) ? "银联支付" : "支付宝支付");
            o.put("detail", what);
            return "success:" + o.getString("orderId") + ":" + money(price);
        }
        if (!"2".equals(type) && !"5".equals(type)) return "暂不支持该支付方式";
        if (!twoPwdOk(u, r.param(pwdParam))) return BAD_TWO_PWD;
        String account = "2".equals(type) ? "rec" : "sb";
        double cost = "2".equals(type) ? price : round2(price * 10);
        if (balance(r.store(), u, account) < cost) return "2".equals(type) ? "账户余额不足" : "商币余额不足";
        book(r.store(), me, account, -cost, "消费", what);
        JSONObject o = newOrder(r, u, kind, price, "2".equals(type) ? "云商账户支付" : "商币支付");
        o.put("state", "paid");
        o.put("detail", what);
        return "success";
    }

    private static JSONObject newOrder(Request r, JSONObject u, String kind, double money, String payWay) {
        JSONObject o = new JSONObject(true);
        int id = r.store().nextId("orders");
        o.put("id", id);
        o.put("orderId", "R" + now().replaceAll("[^0-9]", "") + id);
        o.put("userId", u.getString("userId"));
        o.put("kind", kind);
        o.put("money", money(money));
        o.put("payWay", payWay);
        o.put("state", "unpaid");
        o.put("date", now());
        return r.store().insert("orders", o);
    }

    private static List<JSONObject> purchases(Store store, String shop, String toUser) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : store.findAll("sales", "userId", shop))
            if (toUser == null || toUser.trim().isEmpty() || toUser.trim().equalsIgnoreCase(str(p, "toUser"))) out.add(p);
        out.sort(Comparator.comparing((JSONObject p) -> str(p, "date")).reversed());
        return out;
    }

    static boolean amountAllowed(String amounts, int num) {
        for (String part : amounts.split(",")) {
            String[] ab = part.trim().split("-");
            try {
                int a = Integer.parseInt(ab[0].trim()), b = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
                if (num >= a && num <= b) return true;
            } catch (NumberFormatException ignored) { }
        }
        return false;
    }

    static String carrier(String phone) {
        String p3 = phone.substring(0, 3);
        if (p3.matches("13[4-9]|15[0-27-9]|18[2-47-8]|147|178")) return "中国移动";
        if (p3.matches("13[0-2]|15[56]|18[56]|145|176")) return "中国联通";
        if (p3.matches("133|153|18[019]|177|173")) return "中国电信";
        return null;
    }

    private static JSONObject phoneArea(Store store, String phone) {
        JSONObject a = store.find("phone_areas", "prefix", phone.substring(0, 7));
        String carrier = carrier(phone);
        if (a == null && carrier == null) return null;
        JSONObject out = new JSONObject(true);
        out.put("chgmobile", phone);
        out.put("province", a == null ? "未知" : a.getString("province"));
        out.put("city", a == null ? "未知" : a.getString("city"));
        out.put("supplier", a == null ? carrier : a.getString("supplier"));
        return out;
    }

    private static JSONObject phonePrice(Store store, String phone, String money) {
        JSONObject area = phoneArea(store, phone);
        if (area == null) return null;
        for (JSONObject p : store.findAll("phone_prices", "supplier", area.getString("supplier")))
            if (p.getString("money").equals(money.trim())) return p;
        return null;
    }

    static int intMoney(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return -1; }
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    static String str(JSONObject o, String k) {
        Object v = o.get(k);
        return v == null ? "" : String.valueOf(v);
    }
}
