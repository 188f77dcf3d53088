// Part of the stand-in back end (stubs/java/standin): the account detail lists by kind (paged, newest first, from the
// ledger table, see MoneyRoutes), the recharge cards on Convenience.asmx (table cards: cardId, cardPwd, money, used),
// coins to phone credit, and the withdrawal bank cards on red_box.aspx (table bankcards: userId, bank, cardNo, name).
// The points list /getHandselAccount is served by ReportRoutes.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static standin.MoneyRoutes.BAD_LOGIN;
import static standin.MoneyRoutes.book;
import static standin.MoneyRoutes.balance;
import static standin.MoneyRoutes.user;
import static standin.StandInServer.api;
import static standin.StandInServer.now;

public class AccountRoutes {
    /** method -> account kind of the ledger */
    static final String[][] LISTS = {{"getBusinessAccount", "bus"}, {"getRechargeAccount", "rec"}, {"getLotteryAccount", "cp"},
            {"getInterestsAccount", "rai"}, {"getSBDetailList", "sb"}, {"getPhoneAccount", "pho"}, {"getZCBDetailList", "zcb"},
            {"doTXDetails", "tixian"}, {"getRed_CashAccount", "red_cash"}};

    static void register(StandInServer s) {
        for (String[] l : LISTS) {
            final String account = l[1];
            s.on(l[0], r -> list(r, account));
        }
        s.on("getStoredAccount", r -> list(r, "sto" + ("1".equals(r.param("enumType")) ? "1" : "2")));   // shopping card 1 or 2

        // ---- recharge cards ----
        s.on("getCardState", r -> {
            JSONObject c = r.store().find("cards", "cardId", r.param("cardID", "").trim());
            return c == null ? "该充值卡不存在" : "success:" + c.getString("used");
        });
        s.on("getCardMoney", r -> {
            JSONObject c = r.store().find("cards", "cardId", r.param("cardID", "").trim());
            return c == null ? "该充值卡不存在" : "success:" + c.getString("money");
        });
        s.on("topupCard", r -> {   // userPaw = md5 login password; the card's value goes to the phone account
            JSONObject u = r.store().user(r.param("userId"));
            if (u == null || !r.param("userPaw", "").equalsIgnoreCase(u.getString("md5Pwd"))) return BAD_LOGIN;
            MoneyRoutes.sync(r.store());
            JSONObject c = r.store().find("cards", "cardId", r.param("cardID", "").trim());
            if (c == null || !c.getString("cardPwd").equals(r.param("cardPaw", ""))) return "";   // shown as a wrong number or password
            synchronized (r.store()) {
                if ("1".equals(c.getString("used"))) return "该充值卡已使用";
                c.put("used", "1");
                c.put("usedBy", u.getString("userId"));
                c.put("usedDate", now());
            }
            book(r.store(), u.getString("userId"), "pho", Double.parseDouble(c.getString("money")), "充值", "充值卡" + c.getString("cardId") + "充值");
            return "success";
        });

        // ---- coins to phone credit: 10 coins = 1 yuan ----
        s.on("sbToPhoneAccount", r -> {
            JSONObject u = user(r);
            if (u == null) return BAD_LOGIN;
            if (!MoneyRoutes.twoPwdOk(u, r.param("twoPwd"))) return "";   // empty: the screen says the trade password is wrong
            int m = MoneyRoutes.intMoney(r.param("money"));
            if (m < 10) return "兑换的商币数至少为10个";
            if (balance(r.store(), u, "sb") < m) return "商币余额不足";
            book(r.store(), u.getString("userId"), "sb", -m, "兑换", m + "商币兑换话费");
            book(r.store(), u.getString("userId"), "pho", m / 10, "充值", m + "商币兑换话费" + (m / 10) + "元");
            return "success";
        });

        // ---- withdrawal bank cards (get_tx_way is CoreRoutes') ----
        s.on("get_tx_bank", r -> {
            JSONObject u = r.user();
            if (u == null) return api(500, BAD_LOGIN, null);
            JSONArray list = new JSONArray();
            list.addAll(r.store().findAll("bankcards", "userId", u.getString("userId")));
            return api(200, "", list);
        });
        s.on("add_tx_bank", r -> {
            JSONObject u = r.user();
            if (u == null) return api(500, BAD_LOGIN, null);
            if (!MoneyRoutes.twoPwdOk(u, r.param("twoPwd"))) return api(500, MoneyRoutes.BAD_TWO_PWD, null);
            String bank = r.param("bank", "").trim(), no = r.param("cardNo", "").replace(" ", ""), name = r.param("name", "").trim();
            if (bank.isEmpty() || name.isEmpty() || !no.matches("\\d{12,19}")) return api(500, "银行卡信息不完整", null);
            for (JSONObject c : r.store().findAll("bankcards", "userId", u.getString("userId")))
                if (no.equals(c.getString("cardNo"))) return api(500, "该银行卡已添加", null);
            JSONObject c = new JSONObject(true);
            c.put("userId", u.getString("userId"));
            c.put("bank", bank);
            c.put("cardNo", no);
            c.put("name", name);
            c.put("date", now());
            r.store().insert("bankcards", c);
            return api(200, "添加成功", null);
        });
    }

    /** One page (page, pageSize) of an account, newest first, as Stored rows; a refused login gets a text. */
    static Object list(Request r, String account) {
        JSONObject u = user(r);
        if (u == null) return BAD_LOGIN;
        int page = Math.max(1, r.intParam("page", 1)), size = Math.max(1, r.intParam("pageSize", 20));
        return MoneyRoutes.page(r.store(), u, account, page, size, false);
    }
}
