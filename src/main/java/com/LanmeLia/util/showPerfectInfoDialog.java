package com.LanmeLia.util;

import android.app.Dialog;
import android.content.Context;

/** Dialog type of MainPage's (unused) "complete your profile" prompt. */
public class showPerfectInfoDialog extends Dialog {
	public showPerfectInfoDialog(Context context) {
		super(context);
	}
}
