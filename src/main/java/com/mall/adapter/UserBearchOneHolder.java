/*
 * Caches one row's four text labels and layout so lookups happen once.
 */
package com.mall.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class UserBearchOneHolder {
		public TextView number_name;
		public TextView register_date;
		public TextView account_number;
		public TextView grade_level;
		public LinearLayout item;
}
