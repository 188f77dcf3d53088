// Part of the stand-in back end (stubs/java/standin): the store reports. Every answer sums the stored records:
// table "ledger" (helper B's: userId, account red_b|sb|jf, signed income, date, type, detail, balance, toUserId/fromUserId)
// for the seed (RedBox.asmx *_con), coin (plain names) and points (*_con elsewhere) reports and the points list
// /getHandselAccount; table "sales" (userId = shop, toUser, money, sb, jf, zz, date) for the sales reports.
// The report rows of /standin/report_seed.json carry dates relative to today ("ago" months, "day" 0 = today, "time");
// they are added to those tables, with a plain date, the first time a report is asked for.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ReportRoutes {
    static final String REDBOX = "/RedBox.asmx";

    static void register(StandInServer s) {
        // seeds (红包种子) on RedBox.asmx, points (积分) on the other bases: the same method names
        s.on(REDBOX, "getDayReportDetail_con", req -> day(req, "red_b"));
        s.on(REDBOX, "getYearMonthReport_con", req -> month(req, "red_b"));
        s.on(REDBOX, "getYearReport_con", req -> year(req, "red_b"));
        s.on("getDayReportDetail_con", req -> day(req, "jf"));
        s.on("getYearMonthReport_con", req -> month(req, "jf"));
        s.on("getYearReport_con", req -> year(req, "jf"));
        // coins (商币)
        s.on("getDayReportDetail", req -> day(req, "sb"));
        s.on("getYearMonthReport", req -> month(req, "sb"));
        s.on("getYearReport", req -> year(req, "sb"));
        // sales (营业)
        s.on("getMoneyReportForDay", ReportRoutes::salesDay);
        s.on("getMoneyReportForMonth", ReportRoutes::salesMonth);
        s.on("getMoneyReportForYear", ReportRoutes::salesYear);
        // the points account, newest first, page by page
        s.on("getHandselAccount", ReportRoutes::handsel);
    }

    // ---- whose records ----

    /** The account holder asked for: the logged-in merchant, or its branch named by sUser; null when refused. */
    static String holder(Request req) {
        JSONObject u = req.user();
        if (u == null) return null;
        String me = u.getString("userId"), sUser = req.param("sUser");
        if (sUser == null || sUser.trim().isEmpty()) return me;
        JSONObject b = req.store().find("branches", "id", sUser.trim());
        if (b == null || !me.equalsIgnoreCase(b.getString("parent"))) return "";  // not one of mine: nothing
        return b.getString("userId");
    }

    static int num(Request req, String... names) {
        for (String n : names) {
            String v = req.param(n);
            if (v == null) continue;
            String d = v.replaceAll("[^0-9]", "");
            if (!d.isEmpty()) return Integer.parseInt(d);
        }
        return -1;
    }

    /** {year, month, day} of a "yyyy-MM-dd ..." date. */
    static int[] ymd(String date) {
        return new int[]{Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)), Integer.parseInt(date.substring(8, 10))};
    }

    static boolean within(String date, int y, int m, int d) {
        if (date == null || date.length() < 10) return false;
        int[] p = ymd(date);
        return (y < 0 || p[0] == y) && (m < 0 || p[1] == m) && (d < 0 || p[2] == d);
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v + 0.0);
    }

    static double dbl(Object o) {
        try { return o == null ? 0 : Double.parseDouble(String.valueOf(o)); } catch (NumberFormatException e) { return 0; }
    }

    /** The records of a table of one holder within year/month/day (-1 = any), oldest first. */
    static List<JSONObject> records(Store store, String table, String holder, String account, int y, int m, int d) {
        seed(store);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.table(table))
            if (holder.equalsIgnoreCase(r.getString("userId")) && (account == null || account.equals(r.getString("account")))
                    && within(r.getString("date"), y, m, d)) out.add(r);
        out.sort((a, b) -> a.getString("date").compareTo(b.getString("date")));
        return out;
    }

    // ---- ledger reports ----

    static Object day(Request req, String account) {
        String h = holder(req);
        if (h == null) return new ArrayList<>();  // an account the server does not accept has no records
        int y = num(req, "year"), m = num(req, "moneh", "month"), d = num(req, "day");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JSONObject r : records(req.store(), "ledger", h, account, y, m, d)) {
            Map<String, Object> row = new LinkedHashMap<>();
            String other = r.getString("toUserId") != null ? r.getString("toUserId")
                    : r.getString("fromUserId") != null ? r.getString("fromUserId") : r.getString("userId");
            row.put("userId", other);
            row.put("income", money(dbl(r.get("income"))));
            row.put("inMoney", money(dbl(r.get("income"))));
            row.put("date", r.getString("date"));
            row.put("year", y + "年");
            row.put("month", m + "月");
            row.put("day", d + "日");
            row.put("type", r.getString("type"));
            row.put("balance", money(dbl(r.get("balance"))));
            row.put("detail", r.getString("detail"));
            rows.add(row);
        }
        return rows;
    }

    /** Sums of in (income >= 0) and out (income < 0, negative) per key. */
    static Map<Integer, double[]> inOut(List<JSONObject> recs, int part) {
        Map<Integer, double[]> by = new TreeMap<>();
        for (JSONObject r : recs) {
            double v = dbl(r.get("income"));
            double[] s = by.computeIfAbsent(ymd(r.getString("date"))[part], k -> new double[2]);
            if (v >= 0) s[0] += v; else s[1] += v;
        }
        return by;
    }

    static Object month(Request req, String account) {
        String h = holder(req);
        if (h == null) return new ArrayList<>();  // an account the server does not accept has no records
        int y = num(req, "year"), m = num(req, "month", "moneh");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, double[]> e : inOut(records(req.store(), "ledger", h, account, y, m, -1), 2).entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("year", y + "年");
            row.put("month", m + "月");
            row.put("day", String.valueOf(e.getKey()));
            row.put("in", money(e.getValue()[0]));
            row.put("out", money(e.getValue()[1]));
            rows.add(row);
        }
        return rows;
    }

    static Object year(Request req, String account) {
        String h = holder(req);
        if (h == null) return new ArrayList<>();  // an account the server does not accept has no records
        int y = num(req, "year");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, double[]> e : inOut(records(req.store(), "ledger", h, account, y, -1, -1), 1).entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("year", y + "年");
            row.put("month", e.getKey() + "月");
            row.put("day", "");
            row.put("in", money(e.getValue()[0]));
            row.put("out", money(e.getValue()[1]));
            rows.add(row);
        }
        return rows;
    }

    // ---- sales reports ----

    static Map<String, Object> sales(int y, String month, String day, List<JSONObject> recs) {
        double in = 0, sb = 0, jf = 0, zz = 0;
        for (JSONObject r : recs) { in += dbl(r.get("money")); sb += dbl(r.get("sb")); jf += dbl(r.get("jf")); zz += dbl(r.get("zz")); }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("year", y + "年");
        row.put("month", month);
        row.put("day", day);
        row.put("inMoney", money(in));
        row.put("outSB", money(sb));
        row.put("outJF", money(jf));
        row.put("outZZ", money(zz));
        return row;
    }

    static Object salesDay(Request req) {
        String h = holder(req);
        if (h == null) return new ArrayList<>();  // an account the server does not accept has no records
        int y = num(req, "year"), m = num(req, "month", "moneh"), d = num(req, "day");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JSONObject r : records(req.store(), "sales", h, null, y, m, d)) {
            List<JSONObject> one = new ArrayList<>();
            one.add(r);
            Map<String, Object> row = sales(y, m + "月", d + "日", one);
            row.put("userid", r.getString("toUser"));
            row.put("date", r.getString("date"));
            rows.add(row);
        }
        return rows;
    }

    static Map<Integer, List<JSONObject>> group(List<JSONObject> recs, int part) {
        Map<Integer, List<JSONObject>> by = new TreeMap<>();
        for (JSONObject r : recs) by.computeIfAbsent(ymd(r.getString("date"))[part], k -> new ArrayList<>()).add(r);
        return by;
    }

    static Object salesMonth(Request req) {
        String h = holder(req);
        if (h == null) return new ArrayList<>();  // an account the server does not accept has no records
        int y = num(req, "year"), m = num(req, "month", "moneh");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> e : group(records(req.store(), "sales", h, null, y, m, -1), 2).entrySet())
            rows.add(sales(y, m + "月", e.getKey() + "日", e.getValue()));
        return rows;
    }

    static Object salesYear(Request req) {
        String h = holder(req);
        if (h == null) return new ArrayList<>();  // an account the server does not accept has no records
        int y = num(req, "year");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> e : group(records(req.store(), "sales", h, null, y, -1, -1), 1).entrySet())
            rows.add(sales(y, e.getKey() + "月", "", e.getValue()));
        return rows;
    }

    // ---- the points account list ----

    static Object handsel(Request req) {
        JSONObject u = req.user();
        if (u == null) return new ArrayList<>();
        int page = Math.max(1, req.intParam("page", 1)), size = Math.max(1, req.intParam("pageSize", 10));
        List<JSONObject> recs = records(req.store(), "ledger", u.getString("userId"), "jf", -1, -1, -1);
        java.util.Collections.reverse(recs);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < recs.size() && i < page * size; i++) {
            JSONObject r = recs.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", r.getString("type"));
            row.put("income", money(dbl(r.get("income"))));
            row.put("date", r.getString("date"));
            row.put("balance", money(dbl(r.get("balance"))));
            row.put("detail", r.getString("detail"));
            rows.add(row);
        }
        return rows;
    }

    // ---- the report seed rows, dated relative to today ----

    public static void seed(Store store) {
        synchronized (store) {
            List<JSONObject> ledger = store.table("ledger");
            for (JSONObject r : ledger) if ("report".equals(r.getString("seed"))) return;
            Calendar now = Calendar.getInstance();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject src : store.table("report_seed")) {
                JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
                r.putAll(src);
                String table = (String) r.remove("table");
                int ago = r.getIntValue("ago"), day = r.getIntValue("day");
                String time = r.getString("time") == null ? "10:00:00" : r.getString("time");
                r.remove("ago"); r.remove("day"); r.remove("time");
                Calendar c = (Calendar) now.clone();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, -ago);
                int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                int dd = day <= 0 ? now.get(Calendar.DAY_OF_MONTH) : day;
                if (ago == 0) dd = Math.min(dd, now.get(Calendar.DAY_OF_MONTH));
                c.set(Calendar.DAY_OF_MONTH, Math.min(dd, last));
                r.put("date", String.format(Locale.US, "%tF %s", c, time));
                r.put("seed", "report");
                r.put("id", Math.max(store.nextId(table), 90001));
                store.table(table).add(r);
                if ("ledger".equals(table)) mine.add(r);
            }
            // balance after each added ledger row: the sum of the holder's account up to it (B's rows keep theirs)
            for (JSONObject r : mine) {
                double sum = 0;
                for (JSONObject o : ledger)
                    if (r.getString("userId").equals(o.getString("userId")) && r.getString("account").equals(o.getString("account"))
                            && o.getString("date") != null && o.getString("date").compareTo(r.getString("date")) <= 0) sum += dbl(o.get("income"));
                r.put("balance", money(sum));
            }
        }
    }
}
