// Part of the stand-in back end (stubs/java/standin): the personal-centre routes CoreRoutes leaves out: the forgotten
// login password, the UnionPay transaction number for PayRoomFee (the payment itself stays unpaid), the agreement
// document CommonUseWeb downloads, and the pages the web screens load (service agreement, goods release, staff).
// Tables: users, codes, sms (CoreRoutes), uppay, documents.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static standin.StandInServer.now;

public class ProfileRoutes {
    static final String AGREEMENT = "联盟商家协议-电";

    static void register(StandInServer s) {
        // ForgetPasswordFrame: account, bound phone and the last SMS code sent to it -> a new login password by SMS
        s.on("forgetLoginPwd", r -> {
            JSONObject u = r.store().user(r.param("userId"));
            if (u == null) return "用户名不存在";
            String phone = r.param("phone", "").trim();
            if (!phone.equals(u.getString("mobilePhone"))) return "手机号与账户绑定的手机号不一致";
            JSONObject code = null;
            for (JSONObject c : r.store().findAll("codes", "phone", phone)) if ("code".equals(c.getString("purpose"))) code = c;
            if (code == null || !code.getString("code").equals(r.param("code", "").trim())) return "验证码不正确";
            r.store().table("codes").remove(code);
            String pwd = String.format("%06d", new java.util.Random().nextInt(1000000));
            u.put("md5Pwd", CoreRoutes.md5(pwd));
            CoreRoutes.sms(r.store(), phone, "您的新登录密码为" + pwd + "，请登录后及时修改。");
            return "success";
        });

        // /uppay/purchase.aspx (UPPayBank.getTn): a transaction number for an order; the payment stand-in never pays it
        s.on("purchase", r -> {
            String order = r.param("orderId", "").trim();
            double money;
            try { money = Double.parseDouble(r.param("money", "")); } catch (NumberFormatException e) { return "订单金额错误"; }
            if (order.isEmpty()) return "订单号不能为空";
            if (money <= 0) return "订单金额错误";
            JSONObject t = new JSONObject(true);
            t.put("orderId", order);
            t.put("money", String.format("%.2f", money));
            t.put("orderDesc", r.param("orderDesc", ""));
            t.put("userid", r.param("userid", ""));
            t.put("state", "未支付");
            t.put("date", now());
            r.store().insert("uppay", t);
            t.put("tn", "201" + String.format("%09d", t.getIntValue("id")));
            return "tn:" + t.getString("tn");
        });

        // the agreement document (/联盟商家协议-电.doc): the documents row of that name, sent as an RTF file
        s.on(AGREEMENT, r -> {
            JSONObject d = r.store().find("documents", "name", AGREEMENT);
            if (d == null) return null;
            StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi ");
            for (char c : (d.getString("title") + "\n" + d.getString("text")).toCharArray())
                rtf.append(c == '\n' ? "\\par " : c < 128 ? String.valueOf(c) : "\\u" + (int) (short) c + "?");
            return rtf.append("}").toString().getBytes(StandardCharsets.US_ASCII);
        });

        // CommonUseWeb's page: the service agreement with the link to the document
        s.on("lmsj", r -> page("〔联盟商家〕服务协议",
                "<p>本协议是联盟商家与商城之间的服务协议。</p><p><a href=\"/" + AGREEMENT + ".doc\">下载协议文档</a></p>"));

        // UpMerchant's page (/phone/ProList.aspx?userid=&md5pwd=): the merchant's uploaded pictures and five picture slots
        s.on("ProList", r -> {
            JSONObject u = r.user();
            if (u == null) return page("商品发布", "<p>" + CoreRoutes.BAD_LOGIN + "</p>");
            StringBuilder b = new StringBuilder("<p>" + u.getString("userId") + "</p><ul>");
            List<JSONObject> files = r.store().findAll("files", "owner", u.getString("userNo"));
            for (JSONObject f : files) b.append("<li>").append(f.getString("path")).append("</li>");
            b.append("</ul>");
            for (int i = 1; i <= 5; i++)
                b.append("<img id=\"img").append(i).append("\" onclick=\"myObject.HrefString('").append(i).append("')\"/>");
            b.append("<script>function set_c(id,src){document.getElementById(id).src=src;}function showimage(i){}</script>");
            return page("商品发布", b.toString());
        });

        // EmployeeManage's page (/zygl/Default.aspx?uname=&upass=)
        s.on("/zygl/Default.aspx", "Default", r -> {
            JSONObject u = r.store().user(r.param("uname"));
            if (u == null || !r.param("upass", "").equalsIgnoreCase(u.getString("md5Pwd")))
                return page("职员管理", "<p>" + CoreRoutes.BAD_LOGIN + "</p>");
            return page("职员管理", "<p>" + u.getString("userId") + " " + u.getString("shopName") + "</p>");
        });
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
