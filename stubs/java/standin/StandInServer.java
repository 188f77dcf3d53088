// Part of the stand-in back end (stubs/java/standin): a small HTTP server on 127.0.0.1 standing in for the app's web
// back end (every ASMX service, the .aspx JSON calls of NewWebAPI, the SOAP image upload, downloads) on one port.
// The app is pointed at it with the system property mall.server=http://127.0.0.1:PORT (see com.LanmeLia.web.Web).
// Routing: /<Service>.asmx/<method>?q  and  /<any>.aspx|.asmx?call=<method>&q  and  /a/b/<last>?q  by name
// (<method>, the call= value, or the last path segment, also without its extension). ASMX answers (/X.asmx/m) are
// wrapped as <string xmlns="http://tempuri.org/">escaped</string>; all others are sent as they are.
// A route answers a String, a byte[] (a file, Range honoured), or a JSON-able object (JSONObject, List, Map: sent as
// JSON text); null means "no such thing" and is sent as 404, so Web's getPlan/getObject/getList see a failure.
// Names registered as "prefix*" match by prefix. A path with no route that names a stored file (table files,
// see CoreRoutes.chunk) or a seed picture (Store.picture) is answered with the file's bytes (CoreRoutes.held).
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The route classes; each has `static void register(StandInServer s)`. Add one line for a new area. */
    static final String[] ROUTE_CLASSES = {
        "standin.CoreRoutes",
        "standin.ProfileRoutes",
        "standin.NoteRoutes",
        "standin.ReportRoutes",
        "standin.MemberRoutes",
        "standin.StaffRoutes",
        "standin.LotRoutes",
        "standin.MoneyRoutes",
        "standin.AccountRoutes",
        "standin.PushRoutes",
        "standin.GoodsRoutes",
    };

    /** One route: computes the answer of a request from the stored state. */
    public interface Route { Object answer(Request req) throws Exception; }

    private static StandInServer current;
    private final Store store = new Store();
    private final Map<String, List<Object[]>> routes = new LinkedHashMap<>();  // lower-case name -> {service or null, route}
    private final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    private static final boolean LOG = Boolean.getBoolean("standin.log");

    /** Registers a route for a method name on every service. */
    public StandInServer on(String name, Route route) { return on(null, name, route); }

    /** Registers a route for a method name on one service only (e.g. "/StaffManager.asmx"); tried before the general one. */
    public StandInServer on(String service, String name, Route route) {
        List<Object[]> list = routes.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>());
        for (Object[] r : list)
            if (r[0] == null ? service == null : ((String) r[0]).equalsIgnoreCase(service))
                System.err.println("stand-in: route " + name + (service == null ? "" : " on " + service) + " registered twice; the later one wins");
        list.add(0, new Object[]{service, route});
        return this;
    }

    /** Starts a fresh stand-in (fresh state) on 127.0.0.1:port (0 = a free port); stops a running one first. */
    public static synchronized StandInServer start(int port) {
        stop();
        StandInServer s = new StandInServer();
        for (String cls : ROUTE_CLASSES) {
            try {
                Class.forName(cls).getDeclaredMethod("register", StandInServer.class).invoke(null, s);
            } catch (ClassNotFoundException e) {
                System.err.println("stand-in: route class " + cls + " not found, skipped");
            } catch (Exception e) {
                throw new IllegalStateException("stand-in: " + cls + ".register failed: " + e, e);
            }
        }
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in: cannot listen on port " + port + ": " + e, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        current = s;
        return s;
    }

    /** "http://127.0.0.1:PORT" of the running stand-in (null when none runs). */
    public static synchronized String address() {
        return current == null ? null : "http://127.0.0.1:" + current.http.getAddress().getPort();
    }

    /** The state of the running stand-in (null when none runs). */
    public static synchronized Store store() { return current == null ? null : current.store; }

    /** The requests (path and query) the running stand-in was asked, oldest first. */
    public static synchronized List<String> asked() { return current == null ? null : current.asked; }

    public static synchronized void stop() {
        if (current == null) return;
        current.http.stop(0);
        current.pool.shutdownNow();
        current = null;
    }

    /** Start command: java standin.StandInServer [port]; prints the address (the value for mall.server) and stays up. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(address());
        Thread.currentThread().join();
    }

    /** The JSON envelope of the NewWebAPI (.aspx) answers: {"code":..,"message":..,"list":[..]}. */
    public static com.alibaba.fastjson.JSONObject api(int code, Object message, Object list) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject(true);
        o.put("code", code);
        o.put("message", message == null ? "" : String.valueOf(message));
        o.put("list", list == null ? new com.alibaba.fastjson.JSONArray() : list);
        return o;
    }

    /** The current time as the back end writes it: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        asked.add(ex.getRequestURI().toString());
        try {
            // a doubled "/" (host + "/" + "/upload/...") would read as a host in the URI: the path is taken whole, one "/" kept
            String path = ex.getRequestURI().getRawSchemeSpecificPart().replaceFirst("\\?.*", "").replaceAll("/{2,}", "/");
            Map<String, String> params = Request.parse(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("form-urlencoded")))
                Request.parse(new String(body, StandardCharsets.UTF_8), params);
            String decoded = Request.decode(path);
            int asmx = decoded.toLowerCase().indexOf(".asmx/");
            String call = params.get("call"), service, method;
            int slash = decoded.lastIndexOf('/');
            if (asmx >= 0 && call == null) {
                service = decoded.substring(0, asmx + 5);
                method = decoded.substring(asmx + 6);
            } else {
                boolean svc = decoded.endsWith(".aspx") || decoded.endsWith(".asmx") || decoded.endsWith(".ashx");
                service = svc ? decoded : decoded.substring(0, Math.max(slash, 0));
                method = call != null ? call : decoded.substring(slash + 1);
            }
            boolean wrap = asmx >= 0 && call == null;
            Route route = find(service, method);
            if (route == null && method.contains(".")) route = find(service, method.substring(0, method.lastIndexOf('.')));
            if (route == null) route = findPrefix(service, method);
            byte[] held = route == null ? CoreRoutes.held(store, decoded) : null;
            Object answer;
            if (held != null) {
                answer = held;
            } else if (route == null) {
                System.err.println("stand-in: no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
                answer = null;
            } else {
                Request req = new Request(service, method, ex.getRequestMethod(), decoded, params, ex.getRequestHeaders(), body, store);
                synchronized (store) { answer = route.answer(req); }
            }
            if (LOG) System.err.println("stand-in: " + ex.getRequestURI() + " -> " + (answer instanceof byte[] ? ((byte[]) answer).length + " bytes" : answer));
            if (answer == null) { send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", ("no " + method).getBytes(StandardCharsets.UTF_8)); return; }
            if (answer instanceof byte[]) { sendFile(ex, decoded, (byte[]) answer); return; }
            String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
            if (wrap) text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>";
            send(ex, HttpURLConnection.HTTP_OK, (wrap ? "text/xml" : text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain") + "; charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private Route find(String service, String method) {
        List<Object[]> list = routes.get(method.toLowerCase());
        if (list == null) return null;
        for (Object[] r : list) if (r[0] != null && ((String) r[0]).equalsIgnoreCase(service)) return (Route) r[1];
        for (Object[] r : list) if (r[0] == null) return (Route) r[1];
        return null;
    }

    /** Routes registered as "prefix*" match any name that starts with the prefix (e.g. "alainmall2_*" for the update files). */
    private Route findPrefix(String service, String method) {
        for (String name : routes.keySet())
            if (name.endsWith("*") && method.toLowerCase().startsWith(name.substring(0, name.length() - 1))) return find(service, name);
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendFile(HttpExchange ex, String path, byte[] data) throws java.io.IOException {
        int from = 0, to = data.length - 1, status = HttpURLConnection.HTTP_OK;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            try {
                String[] p = range.substring(6).split("-", -1);
                if (!p[0].isEmpty()) { from = Integer.parseInt(p[0].trim()); if (!p[1].isEmpty()) to = Math.min(to, Integer.parseInt(p[1].trim())); }
                else from = Math.max(0, data.length - Integer.parseInt(p[1].trim()));
                status = HttpURLConnection.HTTP_PARTIAL;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            } catch (NumberFormatException ignored) { from = 0; to = data.length - 1; }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(data, from, part, 0, part.length);
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(data));
        // The JDK server spells the length header "Content-length"; a downloader that looks up "Content-Length"
        // case-sensitively (Aria) would see none, so the header also goes in under that spelling where the JDK allows it.
        try {
            java.lang.reflect.Field f = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            java.util.Map<String, java.util.List<String>> map = (java.util.Map<String, java.util.List<String>>) f.get(ex.getResponseHeaders());
            map.put("Content-Length", java.util.Collections.singletonList(String.valueOf(part.length)));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // without --add-opens jdk.httpserver/com.sun.net.httpserver the header keeps the JDK's spelling
        }
        send(ex, status, type == null ? "application/octet-stream" : type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
