/*
 * Caches StaffManagerAdapter row views, stored in the view tag so each is looked up once.
 */
package com.mall.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class StaffViewHolder {
		public View LetterView;
		TextView phone;
		TextView name;
		LinearLayout item;
		TextView group;
		TextView cate_pinyin;
		TextView fufen;
}
