package com.mall.view.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The question dialog of the phone account screens: a message and two buttons, each running its
 * listener (if any) and closing the dialog.
 */
public class VoipPhoneUtils {
	public static AlertDialog showIntent(String msg, Context context, String sure, String cancel,
			final View.OnClickListener sureClick, final View.OnClickListener cancelClick) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				View.OnClickListener l = which == DialogInterface.BUTTON_POSITIVE ? sureClick : cancelClick;
				if (l != null)
					l.onClick(((AlertDialog) dialog).getButton(which));
				dialog.dismiss();
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(sure, click).setNegativeButton(cancel, click).create();
		dialog.show();
		return dialog;
	}
}
