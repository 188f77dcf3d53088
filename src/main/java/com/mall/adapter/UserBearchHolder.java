/*
 * Caches a row's name label and layout so lookups happen once.
 */
package com.mall.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

class UserBearchHolder {
		public TextView name;
		public RelativeLayout item;
}
