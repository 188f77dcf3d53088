// Part of the stand-in back end (stubs/java/standin): the merchant's goods (GoodsReleaseActivity, its adapter,
// a_Goods_PreView, ProductReleaseActivity). Table: products (id, userId, name, shortName, price, priceMarket, stock,
// image = uploaded paths joined by "|", auditState, proState "上架"/"下架", top, productExplain, bulPositionNotice,
// afterService, date). Pictures are uploaded first with uploadImage (CoreRoutes).
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.StandInServer.now;

public class GoodsRoutes {
    /** The host the app joins picture paths to (Web.webImage1). */
    static final String IMAGE_HOST = "http://img.mall.example/";

    static void register(StandInServer s) {
        // userid, md5Pwd, page (from 1), size: the merchant's goods, set-on-top first, then newest first
        s.on("getProducts", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            List<JSONObject> mine = new ArrayList<>(r.store().findAll("products", "userId", u.getString("userId")));
            mine.sort(Comparator.comparing((JSONObject p) -> p.getIntValue("top"))
                    .thenComparing(p -> p.getIntValue("id")).reversed());
            int size = Math.max(1, r.intParam("size", 10)), page = Math.max(1, r.intParam("page", 1));
            List<JSONObject> out = new ArrayList<>();
            for (long i = (long) (page - 1) * size; i < Math.min(mine.size(), (long) page * size); i++) out.add(view(mine.get((int) i)));
            return out;
        });
        // userid, md5Pwd, id: a list of the one product (empty when it isn't the merchant's)
        s.on("getProductById", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject p = own(r, u);
            List<JSONObject> out = new ArrayList<>();
            if (p != null) out.add(view(p));
            return out;
        });
        s.on("getProductExplainById", r -> text(r, "productExplain"));
        s.on("getBulPositionNoticeById", r -> text(r, "bulPositionNotice"));
        s.on("getAfterServiceById", r -> text(r, "afterService"));
        // userId, md5Pwd, pid
        s.on("deleteServiceProduct", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject p = own(r, u);
            if (p == null) return "商品不存在";
            r.store().table("products").remove(p);
            return "success";
        });
        // userId, md5Pwd, pid, upOrDown (up | down)
        s.on("serviceProductUpOrDown", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject p = own(r, u);
            if (p == null) return "商品不存在";
            String way = r.param("upOrDown", "");
            if (!way.equals("up") && !way.equals("down")) return "操作类型错误";
            p.put("proState", way.equals("up") ? "上架" : "下架");
            return "success";
        });
        // userId, md5Pwd, pid: the product goes before all the merchant's others
        s.on("setTop", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject p = own(r, u);
            if (p == null) return "商品不存在";
            int top = 0;
            for (JSONObject o : r.store().findAll("products", "userId", u.getString("userId"))) top = Math.max(top, o.getIntValue("top"));
            p.put("top", top + 1);
            return "success";
        });
        // userId, md5Pwd, name, shortName, price, priceMarket, stock, productExplain, bulPositionNotice, afterService,
        // image: "success:<id>"; a new product waits for its audit and is on the shelf
        s.on("addProduct", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            String bad = check(r);
            if (bad != null) return bad;
            JSONObject p = new JSONObject(true);
            p.put("id", r.store().nextId("products"));
            p.put("userId", u.getString("userId"));
            fill(p, r);
            p.put("proState", "上架");
            p.put("top", 0);
            p.put("date", now());
            r.store().insert("products", p);
            return "success:" + p.get("id");
        });
        // the same plus id: the changed product is audited again
        s.on("updateProduct", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject p = own(r, u);
            if (p == null) return "商品不存在";
            String bad = check(r);
            if (bad != null) return bad;
            fill(p, r);
            return "success";
        });
    }

    /** The product named by id or pid when it belongs to the user u, else null. */
    private static JSONObject own(Request r, JSONObject u) {
        JSONObject p = r.store().find("products", "id", r.param("id", r.param("pid", "")).trim());
        return p != null && u.getString("userId").equalsIgnoreCase(p.getString("userId")) ? p : null;
    }

    private static Object text(Request r, String key) {
        JSONObject u = r.user();
        if (u == null) return CoreRoutes.BAD_LOGIN;
        JSONObject p = own(r, u);
        return p == null ? "商品不存在" : p.getString(key) == null ? "" : p.getString(key);
    }

    private static String check(Request r) {
        if (r.param("name", "").trim().isEmpty()) return "商品名称不能为空";
        try {
            if (Double.parseDouble(r.param("price", "").trim()) < 0) return "商品价格不正确";
        } catch (NumberFormatException e) {
            return "商品价格不正确";
        }
        try {
            if (Integer.parseInt(r.param("stock", "").trim()) < 0) return "库存不正确";
        } catch (NumberFormatException e) {
            return "库存不正确";
        }
        return null;
    }

    private static void fill(JSONObject p, Request r) {
        for (String k : new String[]{"name", "shortName", "price", "priceMarket", "stock", "productExplain",
                "bulPositionNotice", "afterService", "image"})
            p.put(k, r.param(k, "").trim());
        p.put("auditState", "待审核");
    }

    /** A product as the app reads it: path holds the full picture addresses joined by ",". */
    private static JSONObject view(JSONObject p) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"id", "name", "shortName", "image", "price", "priceMarket", "stock", "auditState", "proState"})
            v.put(k, p.get(k) == null ? "" : String.valueOf(p.get(k)));
        StringBuilder path = new StringBuilder();
        for (String img : v.getString("image").split("\\|")) {
            if (img.trim().isEmpty()) continue;
            if (path.length() > 0) path.append(',');
            path.append(img.startsWith("http") ? img : IMAGE_HOST + img.replaceFirst("^/", ""));
        }
        v.put("path", path.toString());
        return v;
    }
}
