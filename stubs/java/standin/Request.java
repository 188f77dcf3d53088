// Part of the stand-in back end (stubs/java/standin): one request as the routes see it.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    private final String service, method, httpMethod, path;
    private final Map<String, String> params;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final Store store;

    Request(String service, String method, String httpMethod, String path, Map<String, String> params,
            Map<String, List<String>> headers, byte[] body, Store store) {
        this.service = service; this.method = method; this.httpMethod = httpMethod; this.path = path;
        this.params = params; this.headers = headers; this.body = body; this.store = store;
    }

    /** "/StaffManager.asmx", "/Store.aspx", or for other paths the folder ("/phone/download"). */
    public String service() { return service; }
    /** The routed name: the ASMX method, the call= value, or the last path segment. */
    public String method() { return method; }
    /** GET, POST, HEAD. */
    public String httpMethod() { return httpMethod; }
    public String path() { return path; }
    public Store store() { return store; }
    public byte[] body() { return body; }
    /** All parameters (query, then a form-encoded body), decoded. */
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    /** A parameter by name (exact, else ignoring case: userId = userid), decoded; null when absent. */
    public String param(String name) {
        String v = params.get(name);
        if (v != null) return v;
        for (Map.Entry<String, String> e : params.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    /** A parameter, or def when absent or empty. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A parameter as an int, or def when absent or not a number. */
    public int intParam(String name, int def) {
        try { return Integer.parseInt(param(name).trim()); } catch (Exception e) { return def; }
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        return null;
    }

    /** The user row named by userId/userid whose stored md5 matches md5Pwd (or pwd/password), ignoring case; else null. */
    public JSONObject user() {
        JSONObject u = store.user(param("userId"));
        if (u == null) return null;
        String given = param("md5Pwd", param("pwd", param("password", "")));
        return given.equalsIgnoreCase(u.getString("md5Pwd")) ? u : null;
    }

    static Map<String, String> parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return into;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!into.containsKey(k)) into.put(k, v);
        }
        return into;
    }

    static Map<String, String> parse(String query) { return parse(query, new LinkedHashMap<String, String>()); }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }
}
