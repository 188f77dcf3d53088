package com.LanmeLia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Connectivity changes: tells the listener the new network type (see Util.getNetworkType). */
public class NetBroadcastReceiver extends BroadcastReceiver {
	public interface NetEvent {
		void onNetChange(int netType);
	}

	private NetEvent event;

	public void setNetEvent(NetEvent event) {
		this.event = event;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (event != null) {
			event.onNetChange(Util.getNetworkType(context));
		}
	}
}
