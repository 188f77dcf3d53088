// Part of the stand-in back end (stubs/java/standin): the in-memory state of the stand-in server.
// Each table is a list of fastjson JSONObject rows, seeded lazily from the classpath file /standin/<name>.json
// (a JSON array; stubs/resources/standin/<name>.json). A table without a file starts empty. The pictures the seed
// rows name are files in stubs/resources/standin/pictures.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();

    /** The rows of a table (a synchronized list; the live rows, changes stay). */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = Collections.synchronizedList(new ArrayList<JSONObject>());
            Object seed = load(name);
            if (seed instanceof JSONArray)
                for (Object o : (JSONArray) seed) if (o instanceof JSONObject) t.add((JSONObject) o);
            tables.put(name, t);
        }
        return t;
    }

    private static Object load(String name) {
        try {
            byte[] b = read("/standin/" + name + ".json");
            return b == null ? null : JSON.parse(new String(b, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in table " + name + ": " + e, e);
        }
    }

    /** A picture the seed data names, shipped as /standin/pictures/<name> (stubs/resources/standin/pictures), or null. */
    public static byte[] picture(String path) {
        try {
            return path.matches("/[\\w.-]+\\.png") ? read("/standin/pictures" + path) : null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in picture " + path + ": " + e, e);
        }
    }

    private static byte[] read(String resource) throws java.io.IOException {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            return in == null ? null : StandInServer.readAll(in);
        }
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** First row whose key equals value (compared as text), or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject r : table(table)) if (same(r.get(key), value)) return r;
        return null;
    }

    /** First row whose key equals value ignoring case, or null (user ids, phone numbers). */
    public synchronized JSONObject findIgnoreCase(String table, String key, Object value) {
        for (JSONObject r : table(table))
            if (r.get(key) != null && value != null && String.valueOf(r.get(key)).equalsIgnoreCase(String.valueOf(value))) return r;
        return null;
    }

    /** All rows whose key equals value (a copy of the list; the rows are live). */
    public synchronized List<JSONObject> findAll(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) if (same(r.get(key), value)) out.add(r);
        return out;
    }

    /** 1 + the largest numeric "id" of the table (1 for an empty table). */
    public synchronized int nextId(String table) {
        int max = 0;
        for (JSONObject r : table(table)) {
            try { max = Math.max(max, Integer.parseInt(String.valueOf(r.get("id")))); } catch (NumberFormatException ignored) { }
        }
        return max + 1;
    }

    /** Adds a row, giving it the next "id" when it has none; returns the row. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (row.get("id") == null) row.put("id", nextId(table));
        table(table).add(row);
        return row;
    }

    /** Removes the rows whose key equals value; returns how many. */
    public synchronized int remove(String table, String key, Object value) {
        List<JSONObject> rows = findAll(table, key, value);
        table(table).removeAll(rows);
        return rows.size();
    }

    /** The user row of userId (ignoring case), or null. */
    public JSONObject user(String userId) {
        return findIgnoreCase("users", "userId", userId);
    }

    /** Forgets every table, so each is seeded again from its file when next used. */
    public synchronized void reset() {
        tables.clear();
    }
}
