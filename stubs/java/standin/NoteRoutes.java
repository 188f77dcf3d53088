// Part of the stand-in back end (stubs/java/standin): the merchant's important notes (ImportantNote, DayNote,
// NoteActivity). Table: notes (id, userId, title, content, publishTime "yyyy-MM-dd HH:mm:ss", color).
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.StandInServer.now;

public class NoteRoutes {

    static void register(StandInServer s) {
        // userId, md5Pwd, yearMonthDay ("" = every day, else "yyyy-MM-dd"), page (from 1), size: newest first
        s.on("getImportantNotes", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            String day = r.param("yearMonthDay", "").trim();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject n : r.store().table("notes"))
                if (u.getString("userId").equalsIgnoreCase(n.getString("userId"))
                        && (day.isEmpty() || n.getString("publishTime").startsWith(day)))
                    mine.add(n);
            mine.sort(Comparator.comparing((JSONObject n) -> n.getString("publishTime"))
                    .thenComparing(n -> n.getIntValue("id")).reversed());
            int size = Math.max(1, r.intParam("size", 10)), page = Math.max(1, r.intParam("page", 1));
            List<JSONObject> out = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) out.add(view(mine.get(i)));
            return out;
        });
        // userId, md5Pwd, title, content, publishtime, color
        s.on("addImportantNotes", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            String content = r.param("content", "");
            if (content.trim().isEmpty()) return "记事内容不能为空";
            JSONObject n = new JSONObject(true);
            n.put("id", r.store().nextId("notes"));
            n.put("userId", u.getString("userId"));
            fill(n, r, content);
            r.store().table("notes").add(n);
            return "success";
        });
        // the same plus id
        s.on("updateImportantNotes", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject n = own(r, u);
            if (n == null) return "记事不存在";
            String content = r.param("content", "");
            if (content.trim().isEmpty()) return "记事内容不能为空";
            fill(n, r, content);
            return "success";
        });
        // userId, md5Pwd, id
        s.on("deleteImportantNotes", r -> {
            JSONObject u = r.user();
            if (u == null) return CoreRoutes.BAD_LOGIN;
            JSONObject n = own(r, u);
            if (n == null) return "记事不存在";
            r.store().table("notes").remove(n);
            return "success";
        });
    }

    /** The note named by id when it belongs to the user u, else null. */
    private static JSONObject own(Request r, JSONObject u) {
        JSONObject n = r.store().find("notes", "id", r.param("id", "").trim());
        return n != null && u.getString("userId").equalsIgnoreCase(n.getString("userId")) ? n : null;
    }

    private static void fill(JSONObject n, Request r, String content) {
        String title = r.param("title", "");
        n.put("title", title.isEmpty() ? content.substring(0, Math.min(20, content.length())) : title);
        n.put("content", content);
        n.put("color", r.param("color", ""));
        String time = r.param("publishtime", "").trim();
        n.put("publishTime", time.matches("\\d{4}-\\d{2}-\\d{2}.*") ? time : n.getString("publishTime") != null ? n.getString("publishTime") : now());
    }

    private static JSONObject view(JSONObject n) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "title", "content", "publishTime", "color"}) o.put(k, n.getString(k));
        return o;
    }
}
