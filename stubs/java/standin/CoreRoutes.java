// Part of the stand-in back end (stubs/java/standin): login, registration, SMS codes, profile and passwords,
// version check and download, branch shops, push-reply count, system notices, feedback, SOAP image upload, the
// thumbnail service and the merchant application. Tables: users, codes, imgcodes, sms, branches, version, notices,
// push_replies, feedback, files, alliance, bankcards.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import static standin.StandInServer.api;
import static standin.StandInServer.now;

public class CoreRoutes {
    static final String BAD_LOGIN = "用户名或密码错误";
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        // ---- login and registration ----
        s.on("doLogin", r -> {   // default base: userId+password; url2: userid+pwd (md5 both)
            JSONObject u = r.store().user(r.param("userId"));
            if (u == null) return "用户名不存在";
            MoneyRoutes.sync(r.store());   // the balances in the row, as computed from the ledger
            return r.param("password", r.param("pwd", "")).equalsIgnoreCase(u.getString("md5Pwd")) ? u : "密码错误";
        });
        s.on("addAlias", r -> {
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            u.put("alias", r.param("Remark", ""));
            return "success";
        });
        s.on("validaUserName", r -> r.store().user(r.param("userId")) == null ? "你输入的用户不存在" : "该用户名已存在");
        s.on("registor", r -> {
            String id = r.param("userid", "").trim(), pwd = r.param("pwd", ""), inviter = r.param("inviter", "");
            if (id.isEmpty()) return "用户名不能为空";
            if (r.store().user(id) != null) return "该用户名已存在";
            if (pwd.length() < 6) return "密码不能小于6位";
            if (!inviter.isEmpty() && r.store().user(inviter) == null) return "分享ID不存在";
            JSONObject u = new JSONObject(true);
            u.put("userId", id);
            u.put("userNo", String.valueOf(nextNumber(r.store().table("users"), "userNo", 100001)));
            u.put("md5Pwd", md5(pwd));
            u.put("secondPwd", "0");
            u.put("regdate", now());
            for (String k : new String[]{"supplierCredits", "consume", "red_Recharge_Point", "red_Business", "cash"}) u.put(k, "0");
            String phone = r.param("phone", id.matches("1\\d{10}") ? id : "");
            u.put("mobilePhone", phone);
            u.put("inviter", inviter);
            u.put("zoneId", "0");
            u.put("level", "1");
            u.put("shopType", "0");
            for (String k : new String[]{"lmsjId", "logo", "zone", "sex", "nickName", "qq", "weixin", "mail", "idNo", "name", "alipay", "shopName"}) u.put(k, "");
            r.store().table("users").add(u);
            return "success";
        });
        // an SMS code: url2 (registration, phone only) and the default base (forgotten trade password, with the picture code)
        s.on("sendRandomCodeForNoMd5Pwd", r -> {
            String phone = r.param("phone", "").trim();
            if (!phone.matches("1\\d{10}")) return "手机号码格式不正确";
            String img = r.param("imgcode");
            // a repeated request (an earlier code of this purpose for the phone) needs the picture code
            if (img != null && r.store().findAll("codes", "phone", phone).stream().anyMatch(c -> "code".equals(c.getString("purpose")))) {
                JSONObject ic = last(r.store().findAll("imgcodes", "phone", phone));
                if (ic == null || !ic.getString("code").equalsIgnoreCase(img.trim())) return "图形验证码不正确";
                r.store().table("imgcodes").remove(ic);
            }
            return "success:" + newCode(r.store(), phone, "code");
        });
        s.on("ImgCode", r -> {   // /ashx/ImgCode.ashx?action=imgcode&phone=: a picture of a new 4-digit code
            String code = String.format("%04d", RANDOM.nextInt(10000));
            JSONObject row = new JSONObject(true);
            row.put("phone", r.param("phone", ""));
            row.put("code", code);
            row.put("date", now());
            r.store().table("imgcodes").add(row);
            return png(code);
        });
        s.on("sendPhoneValidataCode", r -> {
            if (r.user() == null) return BAD_LOGIN;
            String phone = r.param("phone", "").trim();
            if (!phone.matches("1\\d{10}")) return "手机号码格式不正确";
            return "success:" + newCode(r.store(), phone, "bind");
        });
        s.on("validataPhoneExiste", r -> {
            String phone = r.param("phone", "").trim(), me = r.param("userid", "");
            for (JSONObject u : r.store().findAll("users", "mobilePhone", phone))
                if (!u.getString("userId").equalsIgnoreCase(me)) return "该手机号已被其他账号绑定";
            return "success";
        });
        s.on("getInviter", r -> {
            if (r.user() == null) return BAD_LOGIN;
            JSONObject i = r.store().user(r.param("uid"));
            if (i == null) return null;
            JSONObject o = new JSONObject(true);
            o.put("userid", i.getString("userId"));
            o.put("name", i.getString("name"));
            o.put("phone", i.getString("mobilePhone"));
            o.put("level", i.getString("level"));
            o.put("shopType", i.getString("shopType"));
            return o;
        });
        s.on("/Store.aspx", "updateUserInfo", r -> {   // NewWebAPI: area, zoneId, phone, inviter
            JSONObject u = r.user();
            if (u == null) return api(500, BAD_LOGIN, null);
            String phone = r.param("phone", ""), inviter = r.param("inviter", "");
            if (!phone.matches("1\\d{10}")) return api(500, "手机号码格式不正确", null);
            JSONObject inv = r.store().user(inviter);
            if (inv == null || inv == u) return api(500, "分享ID不存在", null);
            String area = r.param("area", r.param("zone", ""));
            // a region picked by hand comes as zoneId alone: its names are read up the stored region tree
            if (area.isEmpty()) {
                for (JSONObject z = r.store().find(StaffRoutes.ZONES, "id", r.param("zoneId", "")); z != null;
                     z = r.store().find(StaffRoutes.ZONES, "id", z.getString("parentId"))) {
                    area = z.getString("name") + (area.isEmpty() ? "" : " " + area);
                }
            }
            u.put("zone", area);
            u.put("zoneId", r.param("zoneId", "-1"));
            u.put("mobilePhone", phone);
            u.put("inviter", inv.getString("userId"));
            return api(200, "资料完善成功", null);
        });

        // ---- profile and passwords ----
        s.on("updateUInfo_2017", r -> {
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            for (String k : new String[]{"mail", "qq", "weixin", "nickName", "sex", "alipay"}) if (r.param(k) != null) u.put(k, r.param(k));
            return "success";
        });
        s.on("/getUserInfo.asmx", "updateUserInfo", r -> {
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            String idNo = r.param("idNo", "");
            if (!idNo.isEmpty() && !idNo.matches("\\d{15}|\\d{17}[\\dXx]")) return "身份证号码格式不正确";
            for (String k : new String[]{"mail", "idNo", "nickName", "sex"}) if (r.param(k) != null) u.put(k, r.param(k));
            if (r.param("realName") != null) u.put("name", r.param("realName"));
            return "success";
        });
        s.on("updateTwoPwd_n2", r -> {   // sets the trade password when none is set
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            String set = u.getString("secondPwd");
            if (set != null && !set.isEmpty() && !"0".equals(set)) return "您已设置过交易密码";
            u.put("secondPwd", r.param("twoPwd", "").toLowerCase());
            return "success";
        });
        s.on("updateTwoPwd2", r -> {
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            if (!r.param("twoPwd", "").equalsIgnoreCase(u.getString("secondPwd"))) return "原交易密码错误";
            u.put("secondPwd", r.param("newPwd", "").toLowerCase());
            return "success";
        });
        s.on("updateLoginPwd", r -> {
            JSONObject u = r.store().user(r.param("userId"));
            if (u == null) return "用户名不存在";
            if (!r.param("oldMd5Pwd", "").equalsIgnoreCase(u.getString("md5Pwd"))) return "原登录密码错误";
            if (r.param("newMD5Pwd", "").isEmpty()) return "新密码不能为空";
            u.put("md5Pwd", r.param("newMD5Pwd").toLowerCase());
            return "success";
        });
        s.on("forgetTradePassword", r -> {   // NewWebAPI: a new trade password goes by SMS to the bound phone
            JSONObject u = r.user();
            if (u == null) return api(500, BAD_LOGIN, null);
            if (!r.param("phone", "").equals(u.getString("mobilePhone"))) return api(500, "手机号与账户绑定的手机号不一致", null);
            String pwd = String.format("%06d", RANDOM.nextInt(1000000));
            u.put("secondPwd", md5(pwd));
            sms(r.store(), u.getString("mobilePhone"), "您的新交易密码为" + pwd + "，请妥善保管。");
            return api(200, "新的交易密码已发送到您的手机，请注意查收", null);
        });

        // ---- personal centre ----
        s.on("getAllAssociateShop", r -> {
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            String kw = r.param("keyword", "").trim();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : r.store().findAll("branches", "parent", u.getString("userId")))
                if (kw.isEmpty() || (b.getString("name") + "|" + b.getString("userId") + "|" + b.getString("shopcphone")).contains(kw)) out.add(b);
            return out;
        });
        s.on("Get_Push_replay_noread", r -> {
            JSONObject u = r.user();
            if (u == null) return api(500, BAD_LOGIN, null);
            int n = 0;
            for (JSONObject p : r.store().findAll("push_replies", "userId", u.getString("userId"))) if (!"1".equals(p.getString("read"))) n++;
            return api(200, n, null);
        });
        s.on("get_tx_way", r -> {   // /red_box.aspx: list[0].bank = number of bound bank cards ("0" = none)
            JSONObject u = r.user();
            if (u == null) return api(500, BAD_LOGIN, null);
            JSONObject way = new JSONObject(true);
            way.put("bank", String.valueOf(r.store().findAll("bankcards", "userId", u.getString("userId")).size()));
            JSONArray list = new JSONArray();
            list.add(way);
            return api(200, "", list);
        });
        s.on("requestAlliance", r -> {   // payType 3 = bank (an order to pay), 1 = from the cash balance
            JSONObject u = r.user();
            if (u == null) return BAD_LOGIN;
            if (u.getString("lmsjId") != null && !u.getString("lmsjId").isEmpty()) return "您已经是联盟商家";
            String inviter = r.param("inviter", "");
            if (!inviter.isEmpty() && r.store().user(inviter) == null) return "辅导老师不存在";
            double money;
            try { money = Double.parseDouble(r.param("money", "")); } catch (NumberFormatException e) { return "充值金额错误"; }
            if (money <= 0) return "充值金额错误";
            JSONObject a = new JSONObject(true);
            a.put("userId", u.getString("userId"));
            a.put("inviter", inviter);
            a.put("money", r.param("money"));
            a.put("payType", r.param("payType", ""));
            a.put("payMoney", r.param("payMoney", ""));
            a.put("date", now());
            if ("3".equals(r.param("payType"))) {
                a.put("orderId", "LM" + System.currentTimeMillis() % 100000000L + r.store().nextId("alliance"));
                a.put("state", "待支付");
                r.store().insert("alliance", a);
                return "success:bank:" + a.getString("orderId");
            }
            double cash = u.getDoubleValue("cash");
            if (cash < money) return "您的现金账户余额不足";
            u.put("cash", String.format("%.2f", cash - money));
            a.put("state", "已支付");
            r.store().insert("alliance", a);
            return "success";
        });

        // ---- version check and download ----
        s.on("getAndroidVersion", r -> {
            JSONObject v = last(r.store().table("version"));
            if (v == null || versionNumber(r.param("version", "0")) >= versionNumber(v.getString("version"))) return "success";
            StringBuilder b = new StringBuilder(v.getString("version")).append("|,|").append(v.getString("line"));
            for (Object n : v.getJSONArray("notes") == null ? new JSONArray() : v.getJSONArray("notes")) b.append("|,|").append(n);
            return b.toString();
        });
        s.on("alainmall2_*", r -> {   // /phone/download/alainmall2_<v>.apk
            String name = r.method();
            String ver = name.substring("alainmall2_".length()).replaceAll("\\.apk$", "");
            JSONObject v = r.store().find("version", "version", ver);
            if (v == null) return null;
            int size = v.getIntValue("size") > 0 ? v.getIntValue("size") : 65536;
            byte[] data = new byte[size];
            byte[] head = ("PK\u0003\u0004 stand-in update " + ver + "\n").getBytes("UTF-8");
            for (int i = 0; i < size; i++) data[i] = i < head.length ? head[i] : (byte) (i * 31 + ver.hashCode());
            return data;
        });

        // ---- system notices ----
        s.on("getMessageInfo", r -> r.store().find("notices", "id", r.param("id")));
        StandInServer.Route list = r -> {   // page (from 1), size; newest first
            List<JSONObject> all = new ArrayList<>(r.store().table("notices"));
            all.sort((a, b) -> String.valueOf(b.getString("date")).compareTo(String.valueOf(a.getString("date"))));
            int size = r.intParam("size", r.intParam("pageSize", 20)), page = Math.max(1, r.intParam("page", 1));
            return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        };
        s.on("getMessageList", list);
        s.on("getAllMessage", list);

        // ---- feedback and image upload (SOAP: the ksoap2 stand-in POSTs the properties as a form to <url>/<method>) ----
        s.on("fankuiMessage", r -> {
            String msg = r.param("message", "").trim();
            if (msg.isEmpty() && r.intParam("images", 0) == 0) return "反馈内容不能为空";
            JSONObject f = new JSONObject(true);
            for (String k : new String[]{"type", "phone", "userid", "images", "source"}) f.put(k, r.param(k, ""));
            f.put("message", msg);
            f.put("date", now());
            f.put("files", new JSONArray());
            r.store().insert("feedback", f);
            return "success:" + f.get("id");
        });
        s.on("uploadImage", r -> {
            String type = r.param("imgType", "");
            return "success:" + chunk(r, "/upload/" + r.param("userno", "anonymous") + "/" + r.param("fName", "image")
                    + (type.isEmpty() ? "" : "." + type.toLowerCase()));
        });
        s.on("uoloadFeedbackImage", r -> {
            String name = r.param("fileName", "fb_0.jpg"), path = chunk(r, "/upload/feedback/" + name);
            String[] p = name.split("_");
            JSONObject f = p.length > 1 ? r.store().find("feedback", "id", p[1]) : null;
            if (f != null && !f.getJSONArray("files").contains(path)) f.getJSONArray("files").add(path);
            return "success:" + path;
        });
        s.on("createThmub", r -> {
            JSONObject f = r.store().find("files", "path", r.param("newFile"));
            if (f == null) return "文件不存在";
            int dot = f.getString("path").lastIndexOf('.');
            String thumb = dot > 0 ? f.getString("path").substring(0, dot) + "_s" + f.getString("path").substring(dot) : f.getString("path") + "_s";
            f.put("thumb", thumb);
            return "success:" + thumb;
        });

        // ---- the thumbnail service (/v2/thumb/resize/w/<w>/h/<h>/zi/on?...&url=<address>) the personal centre loads
        // the merchant's logo through: the upload or seed picture that the address's path names, at w x h ----
        s.on("on", r -> {
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("/v2/thumb/resize/w/(\\d+)/h/(\\d+)/.*").matcher(r.path());
            String path = r.param("url", "").replaceFirst("^\\w+://[^/]*", "").replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
            byte[] picture = held(r.store(), path);
            return size.matches() && picture != null ? scale(picture, Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2))) : null;
        });
    }

    /** Keeps one Base64 chunk (params image, tag) of an uploaded file in the files table; returns the path. Other areas may use it. */
    public static String chunk(Request r, String path) {
        JSONObject f = r.store().find("files", "path", path);
        if (f == null) {
            f = new JSONObject(true);
            f.put("path", path);
            f.put("owner", r.param("userno", r.param("userId", "")));
            f.put("date", now());
            f.put("chunks", new JSONObject(true));
            r.store().insert("files", f);
        }
        f.getJSONObject("chunks").put(r.param("tag", "0"), r.param("image", "").replaceAll("\\s", ""));
        f.put("size", bytes(f).length);
        return path;
    }

    /** The bytes of the upload (a files row) or else the seed picture at path, or null when it holds neither. */
    static byte[] held(Store store, String path) {
        JSONObject file = store.find("files", "path", path);
        return file != null ? bytes(file) : Store.picture(path);
    }

    /** The bytes of a files row, its chunks joined in tag order. */
    public static byte[] bytes(JSONObject file) {
        JSONObject c = file.getJSONObject("chunks");
        List<Integer> tags = new ArrayList<>();
        for (String k : c.keySet()) try { tags.add(Integer.parseInt(k)); } catch (NumberFormatException ignored) { }
        tags.sort(null);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int t : tags) { byte[] b = Base64.getMimeDecoder().decode(c.getString(String.valueOf(t))); out.write(b, 0, b.length); }
        return out.toByteArray();
    }

    /** Lowercase hex md5 of the UTF-8 text, as the app's MD5 class makes it. */
    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Makes and stores a 6-digit SMS code for a phone (table codes) and "sends" it (table sms); returns it. */
    public static String newCode(Store store, String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject c = new JSONObject(true);
        c.put("phone", phone);
        c.put("code", code);
        c.put("purpose", purpose);
        c.put("date", now());
        store.table("codes").add(c);
        sms(store, phone, "您的验证码是" + code);
        return code;
    }

    static void sms(Store store, String phone, String text) {
        JSONObject m = new JSONObject(true);
        m.put("phone", phone);
        m.put("text", text);
        m.put("date", now());
        store.table("sms").add(m);
    }

    static JSONObject last(List<JSONObject> rows) { return rows.isEmpty() ? null : rows.get(rows.size() - 1); }

    static long nextNumber(List<JSONObject> rows, String key, long first) {
        long max = first - 1;
        for (JSONObject r : rows) try { max = Math.max(max, Long.parseLong(r.getString(key))); } catch (Exception ignored) { }
        return max + 1;
    }

    static int versionNumber(String v) {
        try { return Integer.parseInt(v.replace(".", "").trim()); } catch (Exception e) { return 0; }
    }

    /** A small PNG showing the code (plain when no fonts can be drawn). */
    static byte[] png(String code) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        try { g.setColor(java.awt.Color.BLACK); g.drawString(code, 20, 20); } catch (Throwable ignored) { }
        g.dispose();
        return png(img);
    }

    /** The picture scaled to w x h, as a PNG; null when the bytes are no picture. */
    static byte[] scale(byte[] picture, int w, int h) throws java.io.IOException {
        java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
        if (in == null) return null;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.drawImage(in, 0, 0, w, h, null);
        g.dispose();
        return png(img);
    }

    private static byte[] png(java.awt.image.BufferedImage img) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
