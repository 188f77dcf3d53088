package com.mall.staffmanager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.fragment.f_Staff_part;

/** 部门管理: the department list (f_Staff_part) on a screen of its own, opened from a department's staff list. */
public class UserGroupFrame extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_group_frame);
		Util.initTop(this, "部门管理", 0, null, null);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.user_group_frame_content, new f_Staff_part()).commit();
		}
	}
}
