// Stand-in for ksoap2's HttpTransportSE: POSTs the SoapObject's properties form-encoded to url/methodName and puts the answer in envelope.bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpTransportSE {
    private final String url;
    /**
     * The debug flag is never read here, whereas in ksoap2 it keeps requestDump and responseDump.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Sends envelope.bodyOut (a SoapObject) and sets envelope.bodyIn to a SoapObject
     * "&lt;method&gt;Response" holding "&lt;method&gt;Result" = the answer text.
     * Scheme, host and port are replaced by the system property mall.server when set.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> e : request.getProperties().entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        // Unlike ksoap2, which posts a SOAP XML envelope to the url itself, the request goes
        // form-encoded to url/method name, for example .../Service.asmx/login for method login.
        String target = rewrite(url.endsWith("/") ? url + request.getName() : url + "/" + request.getName());
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (soapAction != null) c.setRequestProperty("SOAPAction", soapAction);
            byte[] body = form.toString().getBytes("UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " from " + target);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
            String text = unwrap(new String(buf.toByteArray(), "UTF-8"));
            String method = request.getName();
            // The answer is not parsed as SOAP, as ksoap2 would do. Its text is wrapped instead,
            // so method login yields loginResponse{loginResult=text; }.
            SoapObject response = new SoapObject(request.getNamespace(), method + "Response");
            response.addProperty(method + "Result", new SoapPrimitive(request.getNamespace(), method + "Result", text));
            envelope.bodyIn = response;
        } finally {
            c.disconnect();
        }
    }

    /** The text of an ASMX answer &lt;string ...&gt;text&lt;/string&gt;, unescaped; other answers as they are. */
    private static String unwrap(String s) {
        int open = s.indexOf("<string");
        if (open < 0) return s;
        int gt = s.indexOf('>', open);
        if (gt < 0) return s;
        if (s.charAt(gt - 1) == '/') return "";
        int close = s.lastIndexOf("</string>");
        if (close < gt) return s;
        String t = s.substring(gt + 1, close);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            int semi = ch == '&' ? t.indexOf(';', i) : -1;
            if (semi < 0) {
                sb.append(ch);
                continue;
            }
            String ent = t.substring(i + 1, semi);
            if (ent.equals("lt")) sb.append('<');
            else if (ent.equals("gt")) sb.append('>');
            else if (ent.equals("amp")) sb.append('&');
            else if (ent.equals("quot")) sb.append('"');
            else if (ent.equals("apos")) sb.append('\'');
            else if (ent.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
            else if (ent.startsWith("#")) sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
            else {
                sb.append(ch);
                continue;
            }
            i = semi;
        }
        return sb.toString();
    }

    private static String rewrite(String u) {
        String server = System.getProperty("mall.server");
        if (server == null || server.isEmpty()) return u;
        int start = u.indexOf("://");
        int slash = start < 0 ? -1 : u.indexOf('/', start + 3);
        String rest = slash < 0 ? "" : u.substring(slash);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }
}
