package com.LanmeLia.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One GET request to an ASMX-style service: base + method + "?" + params. The request runs on the
 * calling thread, once: getPlan, getList and getObject all read the same answer. A failed request
 * (no connection, timeout, status other than 200) gives null.
 * When the system property mall.server is set (e.g. http://127.0.0.1:34567), scheme, host and
 * port of every URL are replaced by it and the path is kept.
 */
public class Web {
	public static final String url = "http://test.mall.example/AllianceMerchant.asmx";
	public static final String url2 = "http://203.0.113.10:8008/getUserInfo.asmx";
	public static final String url3 = "http://test.mall.example/LMSJComment.asmx";
	public static final String redurl = "http://test.mall.example/RedBox.asmx";
	public static final String staffManager_service = "http://test.mall.example/StaffManager.asmx";
	public static final String convience_service = "http://test.mall.example/Convenience.asmx";
	public static final String Sytem_notice = "http://test.mall.example/SystemNotice.asmx";
	public static final String imageip = "http://test.mall.example";
	public static final String imageServer = "http://img.mall.example";
	public static final String domain_url = "test.mall.example";
	public static final String webImage1 = "img.mall.example";

	public static final String sendRandomCodeForNoMd5Pwd = "/sendRandomCodeForNoMd5Pwd";
	public static final String getPhoneAccount = "/getPhoneAccount";
	public static final String sbToPhoneAccount = "/sbToPhoneAccount";
	public static final String getCardState = "/getCardState";
	public static final String getCardMoney = "/getCardMoney";
	public static final String topupCard = "/topupCard";

	static final int TIMEOUT = 15000;

	private final String address;
	private boolean sent = false;
	private String answer;

	public Web(String base, String method, String params) {
		String u = (base == null ? "" : base) + (method == null ? "" : method);
		if (params != null && params.length() > 0) {
			u += (u.contains("?") ? "&" : "?") + params;
		}
		address = u;
	}

	public Web(String method, String params) {
		this(url, method, params);
	}

	/** The address as the code names it (before the mall.server mapping). */
	public String getUrl() {
		return address;
	}

	/** Text of the answer; null when the request failed. Sent once per Web. */
	public String getPlan() {
		if (!sent) {
			sent = true;
			try {
				answer = unwrap(fetch(address));
			} catch (Exception e) {
				answer = null;
			}
		}
		return answer;
	}

	/** The answer as a JSON array of beans; null on failure, an empty list when there are no rows. */
	public <T> List<T> getList(Class<T> type) {
		String text = getPlan();
		if (text == null) {
			return null;
		}
		text = text.trim();
		if (text.length() == 0) {
			return new ArrayList<T>();
		}
		try {
			Object parsed = JSON.parse(text);
			JSONArray array;
			if (parsed instanceof JSONArray) {
				array = (JSONArray) parsed;
			} else if (parsed instanceof JSONObject && ((JSONObject) parsed).get("list") instanceof JSONArray) {
				array = ((JSONObject) parsed).getJSONArray("list");
			} else {
				return null;
			}
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < array.size(); i++) {
				Object o = array.get(i);
				if (o instanceof JSONObject) {
					list.add(toBean((JSONObject) o, type));
				}
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** The answer as one bean; null on failure, an empty bean when the answer is not an object. */
	public <T> T getObject(Class<T> type) {
		String text = getPlan();
		if (text == null) {
			return null;
		}
		try {
			Object parsed = JSON.parse(text.trim());
			if (parsed instanceof JSONArray && ((JSONArray) parsed).size() > 0
					&& ((JSONArray) parsed).get(0) instanceof JSONObject) {
				parsed = ((JSONArray) parsed).get(0);
			}
			if (parsed instanceof JSONObject) {
				return toBean((JSONObject) parsed, type);
			}
		} catch (Exception e) {
			// not JSON: an error text
		}
		try {
			return type.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/** Replaces scheme, host and port by the mall.server setting when it is set. */
	public static String map(String address) {
		String server = System.getProperty("mall.server");
		if (server == null || server.trim().length() == 0 || address == null) {
			return address;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		Matcher m = Pattern.compile("^[a-zA-Z]+://[^/?#]*").matcher(address);
		if (m.find()) {
			return server + address.substring(m.end());
		}
		return address;
	}

	/** GET of the (mapped) address; the body as UTF-8 text. Throws on failure or a status other than 200. */
	public static String fetch(String address) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(safe(map(address))).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setUseCaches(false);
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + address);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Percent-encodes (UTF-8) only the characters that may not stand in a URL (spaces, Chinese
	 * text, quotes...), as a browser does; what callers already encoded is kept as it is.
	 */
	static String safe(String address) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < address.length(); i++) {
				char c = address.charAt(i);
				if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0
						&& !(c == '%' && !(i + 2 < address.length() && isHex(address.charAt(i + 1)) && isHex(address.charAt(i + 2))))) {
					sb.append(c);
				} else {
					int end = i + 1;
					if (Character.isHighSurrogate(c) && end < address.length()) {
						end++;
					}
					for (byte b : address.substring(i, end).getBytes("UTF-8")) {
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
					i = end - 1;
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			return address;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private static final Pattern STRING_ELEMENT = Pattern.compile("<string[^>]*?>(.*)</string>", Pattern.DOTALL);
	private static final Pattern EMPTY_STRING = Pattern.compile("<string[^>]*/>");

	/** Text of an ASMX &lt;string&gt; answer; any other answer as it is. */
	static String unwrap(String body) {
		if (body == null) {
			return null;
		}
		String t = body.trim();
		if (t.startsWith("<?xml") || t.startsWith("<string")) {
			Matcher m = STRING_ELEMENT.matcher(t);
			if (m.find()) {
				return unescape(m.group(1));
			}
			if (EMPTY_STRING.matcher(t).find()) {
				return "";
			}
		}
		return body;
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i < 10) {
				String e = s.substring(i + 1, semi);
				String r = null;
				if (e.equals("lt")) r = "<";
				else if (e.equals("gt")) r = ">";
				else if (e.equals("amp")) r = "&";
				else if (e.equals("quot")) r = "\"";
				else if (e.equals("apos")) r = "'";
				else if (e.startsWith("#x") || e.startsWith("#X")) {
					try { r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16))); } catch (Exception ex) { r = null; }
				} else if (e.startsWith("#")) {
					try { r = new String(Character.toChars(Integer.parseInt(e.substring(1)))); } catch (Exception ex) { r = null; }
				}
				if (r != null) {
					sb.append(r);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/** Fills a new bean from a JSON object: keys matched to setters (then fields) ignoring case. */
	public static <T> T toBean(JSONObject o, Class<T> type) {
		T bean;
		try {
			bean = type.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + type.getName(), e);
		}
		for (String key : o.keySet()) {
			Object value = o.get(key);
			if (!setBy(bean, type, key, value)) {
				// key with underscores or other separators: try without them
				String plain = key.replace("_", "");
				if (!plain.equals(key)) {
					setBy(bean, type, plain, value);
				}
			}
		}
		return bean;
	}

	private static boolean setBy(Object bean, Class<?> type, String key, Object value) {
		for (Method m : type.getMethods()) {
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + key)
					&& !Modifier.isStatic(m.getModifiers())) {
				try {
					Object v = convert(value, m.getParameterTypes()[0]);
					if (v != null || !m.getParameterTypes()[0].isPrimitive()) {
						m.invoke(bean, v);
						return true;
					}
				} catch (Exception e) {
					// try the next one
				}
			}
		}
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase(key) && !Modifier.isStatic(f.getModifiers())
						&& !Modifier.isFinal(f.getModifiers())) {
					try {
						Object v = convert(value, f.getType());
						if (v != null || !f.getType().isPrimitive()) {
							f.setAccessible(true);
							f.set(bean, v);
							return true;
						}
					} catch (Exception e) {
						// not settable
					}
				}
			}
		}
		return false;
	}

	private static Object convert(Object value, Class<?> to) {
		if (value == null) {
			return null;
		}
		if (to.isInstance(value) && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
			return value;
		}
		String s = value instanceof JSONObject || value instanceof JSONArray ? JSON.toJSONString(value) : value.toString();
		if (to == String.class || to == Object.class || to == CharSequence.class) {
			return s;
		}
		try {
			if (to == int.class || to == Integer.class) return (int) Double.parseDouble(s.trim());
			if (to == long.class || to == Long.class) return s.trim().matches("[-+]?\\d+") ? Long.parseLong(s.trim()) : (long) Double.parseDouble(s.trim());
			if (to == double.class || to == Double.class) return Double.parseDouble(s.trim());
			if (to == float.class || to == Float.class) return Float.parseFloat(s.trim());
			if (to == boolean.class || to == Boolean.class) return "true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim());
			if (to == short.class || to == Short.class) return (short) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (value instanceof JSONObject) {
			try {
				return toBean((JSONObject) value, to);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
