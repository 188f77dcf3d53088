package com.LanmeLia.util;

import java.io.Serializable;

/** Work for Util.asynTask: run() off the main thread, then updateUI(result) or onError(e) on it. */
public interface IAsynTask {
	Serializable run();

	void updateUI(Serializable runData);

	void onError(Throwable e);
}
