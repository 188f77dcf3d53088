package com.LanmeLia.web;

/** Answer of a NewWebAPI request, on the main thread: success, fail or timeout, then requestEnd. */
public interface NewWebAPIRequestCallback {
	void success(Object result);

	void fail(Throwable e);

	void timeout();

	void requestEnd();
}
