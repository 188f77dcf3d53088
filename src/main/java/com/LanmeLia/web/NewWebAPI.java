/*
 * Sends GET requests to the store back end without blocking the caller. Each public method builds
 * a path with a query, and request resolves it against HOST and runs Web.fetch on a shared pool of
 * daemon threads. The outcome is posted to the main looper, so callbacks may touch views. Named
 * calls share one shape through call, which turns alternating name/value arguments into an ordered
 * query.
 */
package com.LanmeLia.web;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON requests to the store back end (host {@link #HOST}). Each request runs on a background
 * thread; the raw answer text goes to the callback's success on the main looper, then requestEnd
 * (a failure goes to fail or timeout, then requestEnd). Named methods send
 * /Store.aspx?call=&lt;method&gt;&amp;userId=..&amp;md5Pwd=..&amp;... as a GET.
 */
public class NewWebAPI {
	public static final String HOST = "http://test.mall.example";

	private static NewWebAPI instance;
	/**
	 * A cached pool starts a thread for each concurrent request and reuses idle ones; daemon
	 * threads do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "mall-task");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized NewWebAPI getNewInstance() {
		if (instance == null) {
			instance = new NewWebAPI();
		}
		return instance;
	}

	/** path with its whole query, e.g. "/Store.aspx?call=x&userId=..". */
	public void getWebRequest(String path, NewWebAPIRequestCallback callback) {
		request(path, callback);
	}

	/** path (may already hold "?call=x") plus the map's entries, URL-encoded, as the query. */
	public void getWebRequest(String path, Map<String, String> params, NewWebAPIRequestCallback callback) {
		request(withParams(path, params), callback);
	}

	public void getAllShopUser(String userId, String md5Pwd, int page, int size, NewWebAPIRequestCallback callback) {
		// Numbers become strings by concatenation, so page 1 becomes "1".
		call("getAllShopUser", callback, "userId", userId, "md5Pwd", md5Pwd, "page", "" + page, "size", "" + size);
	}

	public void getJfList1(String userId, String md5Pwd, int page, int size, NewWebAPIRequestCallback callback) {
		call("getJfList1", callback, "userId", userId, "md5Pwd", md5Pwd, "page", "" + page, "size", "" + size);
	}

	public void getSbList1(String userId, String md5Pwd, int page, int size, NewWebAPIRequestCallback callback) {
		call("getSbList1", callback, "userId", userId, "md5Pwd", md5Pwd, "page", "" + page, "size", "" + size);
	}

	public void getJfList(String userId, String md5Pwd, int page, int size, String type, NewWebAPIRequestCallback callback) {
		call("getJfList", callback, "userId", userId, "md5Pwd", md5Pwd, "page", "" + page, "size", "" + size, "type", type);
	}

	public void getSbList(String userId, String md5Pwd, int page, int size, String type, NewWebAPIRequestCallback callback) {
		call("getSbList", callback, "userId", userId, "md5Pwd", md5Pwd, "page", "" + page, "size", "" + size, "type", type);
	}

	public void updateUserInfo(String userId, String md5Pwd, String area, String zoneId, String phone, String inviter,
			NewWebAPIRequestCallback callback) {
		call("updateUserInfo", callback, "userId", userId, "md5Pwd", md5Pwd, "area", area, "zoneId", zoneId, "phone", phone,
				"inviter", inviter);
	}

	public void forgetTradePassword(String userId, String md5Pwd, String phone, NewWebAPIRequestCallback callback) {
		call("forgetTradePassword", callback, "userId", userId, "md5Pwd", md5Pwd, "phone", phone);
	}

	public void Get_Push_replay_noread(String userId, String md5Pwd, NewWebAPIRequestCallback callback) {
		call("Get_Push_replay_noread", callback, "userId", userId, "md5Pwd", md5Pwd);
	}

	/** /Store.aspx?call=method and the name/value pairs (values URL-encoded once). */
	private void call(String method, NewWebAPIRequestCallback callback, String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Arguments are read as name/value pairs; a trailing unpaired name is dropped, so five
		// strings yield only two parameters.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		// LinkedHashMap keeps argument order, giving call=x&userId=..&md5Pwd=.. in that order.
		request(withParams("/Store.aspx?call=" + method, map), callback);
	}

	static String withParams(String path, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(path == null ? "" : path);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator depends on whether a '?' is already present: "/Store.aspx?call=x"
				// gets "&", while "/a" gets "?" first and then "&".
				sb.append(sb.indexOf("?") >= 0 ? "&" : "?");
				// Only values are encoded; keys go in as they are, and a null value yields an
				// empty value such as "phone=".
				sb.append(e.getKey()).append('=').append(encode(e.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private void request(final String path, final NewWebAPIRequestCallback callback) {
		// A path with a scheme is used as it is; any other path is appended to HOST, so it must
		// start with "/".
		final String address = path != null && path.matches("^[a-zA-Z]+://.*") ? path : HOST + path;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Web.fetch blocks this pool thread and throws on a non-200 status or when its
					// 15000 ms limit passes.
					final String text = Web.fetch(address);
					post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								try {
									// The finally block guarantees requestEnd even if success
									// throws; that exception still propagates on the main thread.
									callback.success(text);
								} finally {
									callback.requestEnd();
								}
							}
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								try {
									// Timeouts are reported through timeout(); every other
									// failure, including a bad HTTP status, goes to fail.
									if (e instanceof SocketTimeoutException) {
										callback.timeout();
									} else {
										callback.fail(e);
									}
								} finally {
									callback.requestEnd();
								}
							}
						}
					});
				}
			}
		});
	}

	private void post(Runnable r) {
		// A Handler bound to the main looper makes callbacks run on the UI thread, whatever thread
		// started the request.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
