/*
 * Member detail screen that fills five text views from the "minfo" intent extra, a single string
 * whose parts are separated by ",,,". init must run first: it checks login, sets a top bar whose
 * back control opens the member management screen, and finds the five views that onCreate then
 * fills.
 */
package com.mall.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.UserInfo;

public class SearchMemberInfo extends Activity {

	private TextView name;
	private TextView phone;
	private TextView time;
	private TextView level;
	private TextView userid;
	private String md5Pwd = "";
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchmemberinfo);
		init();
		// The parts are, in order, name, phone, time, level and user id, e.g.
		// "A,,,138,,,t,,,1,,,42"; fewer than five parts throws an index exception.
		String[] minfos = getIntent().getStringExtra("minfo").split(",,,");
		name.setText(minfos[0]);
		phone.setText(minfos[1]);
		time.setText(minfos[2]);
		level.setText(minfos[3]);
		userid.setText(minfos[4]);
	}

	private void init() {

		// When not logged in, login is opened but setup continues, so the details are still shown.
		if (Util.checkLoginOrNot()) {
			UserInfo ui = new UserInfo();
			md5Pwd = ui.getMd5Pwd();
			userId = UserInfo.getUser().getUserId();
		} else {
			Util.showIntent(this, Login.class);
		}
		Util.initTop(this, "会员详细信息", 0, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back opens the member management screen instead of finishing this one, so this
				// screen stays in the back stack.
				Util.showIntent(SearchMemberInfo.this, MemberManage.class);
			}
		}, null);

		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		time = (TextView) findViewById(R.id.time);
		level = (TextView) findViewById(R.id.level);
		userid = (TextView) findViewById(R.id.id);
	}

}
