package com.LanmeLia.web;

/** NewWebAPI callback with do-nothing defaults; override what is needed. */
public class WebRequestCallBack implements NewWebAPIRequestCallback {
	@Override
	public void success(Object result) {
	}

	@Override
	public void fail(Throwable e) {
	}

	@Override
	public void timeout() {
	}

	@Override
	public void requestEnd() {
	}
}
