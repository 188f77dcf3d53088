/*
 * Bundles one item's type, money, date and bann views and its itemLine layout.
 */
package com.LanmeLia.alainmall2;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	public TextView type;
	public TextView money;
	public TextView date;
	public TextView bann;
	public LinearLayout itemLine;
}
