/*
 * Shows a checkable list of members passed in by intent, one per "name,,,phone,,,regtime,,,userid"
 * string, and forwards the checked ones to PushMessage2. onCreate reads the "listtype" extra to
 * choose which string-list extra to parse into MemberInfo rows, then initView wires the title bar
 * and hands the rows to the adapter. The adapter keeps two lists: list for display and usersstring
 * for the current selection, which checkbox toggles add to and remove from. The save button joins
 * usersstring back into the same string format and sends it under a key chosen by the same
 * listtype.
 */
package com.mall.pushmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.MemberInfo;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.pushmessage2.PushMessage2;
import com.mall.pushmessage2.a_Add_PushUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushUsersList extends Activity {
	private SerchMemberAdapter adapter;
	private User user;
	private String md5Pwd = "";
	private String userid = "";
	private Button push;
	private ListView listview;
	private UserInfo userInfo;
	/**
	 * Members parsed in onCreate; handed to the adapter once, which copies them into its own two
	 * lists.
	 */
	private ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
	private String listtype = "";
	private List<String> userlist = new ArrayList<String>();
	private List<String> zjduserlist = new ArrayList<String>();
	private List<String> xfhyuserlist = new ArrayList<String>();
	private List<String> zshyuserlist = new ArrayList<String>();

	/**
	 * Rebuilt from the current selection on every save press and placed in the outgoing intent.
	 */
	private ArrayList<String> lists = new ArrayList<String>();
	/**
	 * Passed through unchanged: read from the "totalcount" extra for xfhy and forwarded under the
	 * same key on save.
	 */
	private String allShopUserCount = "";
	private String allUserCount = "";
	/**
	 * Replaced in onCreate by the display height in pixels; used only to size the list view.
	 */
	private int windowHeight = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_user_list);
		Log.e("pushuserlist--------------", "pushuserlist + ");
		WindowManager wm = getWindowManager();
		windowHeight = wm.getDefaultDisplay().getHeight();
		// The caller must supply this extra, since equals is called on it below. A value other
		// than the four handled ones leaves the list empty.
		listtype = getIntent().getStringExtra("listtype");

		// Each incoming entry must be "name,,,phone,,,regtime,,,userid" with at least four fields,
		// or s[3] throws. Every incoming member starts checked.
		if (listtype.equals("zdy")) {
			userlist = getIntent().getStringArrayListExtra("userlist");

			if (userlist != null && userlist.size() != 0) {// 如果获取的list不为空且大小不为0

				for (int i = 0; i < userlist.size(); i++) {
					// 姓名 + 手机号 + 注册日期 + 用户id
					String[] s = userlist.get(i).split(",,,");
					MemberInfo m = new MemberInfo();
					m.setName(s[0]);
					m.setPhone(s[1]);
					m.setUserid(s[3]);
					m.setRegTime(s[2]);
					m.setSelected(true);
					list.add(m);
				}

			} else {
				Toast.makeText(PushUsersList.this, "还未选中发送对象！", Toast.LENGTH_LONG).show();
				// With an empty or missing list, the picker screen is opened, but this screen
				// still goes on to initView with no rows.
				Util.showIntent(PushUsersList.this, a_Add_PushUser.class);
			}
		} else if (listtype.equals("zjd")) {
			zjduserlist = getIntent().getStringArrayListExtra("zjduserlist");

			if (zjduserlist != null && zjduserlist.size() != 0) {// 如果获取的list不为空且大小不为0

				for (int i = 0; i < zjduserlist.size(); i++) {
					// 姓名 + 手机号 + 注册日期 + 用户id
					String[] s = zjduserlist.get(i).split(",,,");
					MemberInfo m = new MemberInfo();
					m.setName(s[0]);
					m.setPhone(s[1]);
					m.setUserid(s[3]);
					m.setRegTime(s[2]);
					m.setSelected(true);
					list.add(m);
				}

			} else {
				Toast.makeText(PushUsersList.this, "还未选中发送对象！", Toast.LENGTH_LONG).show();
				// The zjd, xfhy and zshy branches all send an empty selection back to ZJHy.
				Util.showIntent(PushUsersList.this, ZJHy.class);
			}
		} else if (listtype.equals("xfhy")) {
			allShopUserCount = getIntent().getStringExtra("totalcount");
			xfhyuserlist = getIntent().getStringArrayListExtra("xfhyuserlist");

			if (xfhyuserlist != null && xfhyuserlist.size() != 0) {// 如果获取的list不为空且大小不为0

				for (int i = 0; i < xfhyuserlist.size(); i++) {
					// 姓名 + 手机号 + 注册日期 + 用户id
					String[] s = xfhyuserlist.get(i).split(",,,");
					MemberInfo m = new MemberInfo();
					m.setName(s[0]);
					m.setPhone(s[1]);
					m.setUserid(s[3]);
					m.setRegTime(s[2]);
					m.setSelected(true);
					list.add(m);
				}

			} else {
				Toast.makeText(PushUsersList.this, "还未选中发送对象！", Toast.LENGTH_LONG).show();
				Util.showIntent(PushUsersList.this, ZJHy.class);
			}
		} else if (listtype.equals("zshy")) {
			allUserCount = getIntent().getStringExtra("totalcount");
			zshyuserlist = getIntent().getStringArrayListExtra("zshyuserlist");

			if (zshyuserlist != null && zshyuserlist.size() != 0) {// 如果获取的list不为空且大小不为0

				for (int i = 0; i < zshyuserlist.size(); i++) {
					// 姓名 + 手机号 + 注册日期 + 用户id
					String[] s = zshyuserlist.get(i).split(",,,");
					MemberInfo m = new MemberInfo();
					m.setName(s[0]);
					m.setPhone(s[1]);
					m.setUserid(s[3]);
					m.setRegTime(s[2]);
					m.setSelected(true);
					list.add(m);
				}

			} else {
				Toast.makeText(PushUsersList.this, "还未选中发送对象！", Toast.LENGTH_LONG).show();
				Util.showIntent(PushUsersList.this, ZJHy.class);
			}
		}

		// Runs for every listtype, including the empty cases above.
		initView();

	}

	private void initView() {

		// 判断登录状态
		if (Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			md5Pwd = UserInfo.getMd5Pwd();
			userid = user.getUserid();
		} else {
			Util.showIntent(PushUsersList.this, Login.class);
		}

		// 初始化titlebar
		Util.initTop2(PushUsersList.this, "选中用户", "保存", new onclick(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 提交人员信息
						lists.clear();
						// Order of the result follows usersstring: first all incoming members,
						// then later checks appended at the end. Example: A, B, C incoming,
						// uncheck B, recheck B gives A, C, B.
						for (MemberInfo m : adapter.getUsersstring()) {
							// 姓名 + 手机号 + 注册日期 + 用户id
							String s = m.getName() + ",,," + m.getPhone()
									+ ",,," + m.getRegTime() + ",,,"
									+ m.getUserid();
							lists.add(s);
						}

						// The extra key depends on listtype: zjd → zjduserlist, zdy → userlist,
						// xfhy → allshopuserlist plus totalcount, zshy → alluserlist plus
						// totalcount.
						Intent intent = new Intent(PushUsersList.this,
								PushMessage2.class);

						if (listtype.equals("zjd")) {
							intent.putStringArrayListExtra("zjduserlist", lists);
						} else if (listtype.equals("zdy")) {
							intent.putStringArrayListExtra("userlist", lists);
						} else if (listtype.equals("xfhy")) {
							intent.putExtra("totalcount", allShopUserCount);
							System.out.println("消费客户数目 ：" + allShopUserCount);
							intent.putStringArrayListExtra("allshopuserlist",
									lists);
						} else if (listtype.equals("zshy")) {
							intent.putExtra("totalcount", allUserCount);
							intent.putStringArrayListExtra("alluserlist", lists);
						}

						startActivity(intent);
					}
				});

		// 初始化数据源
		listview = (ListView) findViewById(R.id.push_listview);
		ViewGroup.LayoutParams parames = listview.getLayoutParams();
		int padding = Util.dpToPx(PushUsersList.this, 40.0F);
		// Height is the window height minus the 40dp converted by Util.dpToPx. For example, 1920
		// minus 120 gives 1800 pixels.
		parames.height = windowHeight - padding;
		// setList appends rather than replaces, so it must run only once for a given adapter.
		if (adapter == null) {
			adapter = new SerchMemberAdapter(PushUsersList.this,
					R.layout.push_user_list_item);
		}
		adapter.setList(list);
		listview.setAdapter(adapter);

	}

	// 返回监听，关闭当前页面
	class onclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Finishing when stopped means starting PushMessage2 or any other screen ends this one, so
	 * back never returns to it.
	 */
	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}

	/**
	 * Rows come from list; the selection lives in usersstring, which starts as a copy of every row
	 * and is changed by the checkboxes.
	 */
	public class SerchMemberAdapter extends BaseAdapter {

		private List<MemberInfo> list = new ArrayList<MemberInfo>();
		private List<MemberInfo> usersstring = new ArrayList<MemberInfo>();
		private List<View> viewList = new ArrayList<View>();

		/**
		 * Maps each position to its own inflated row for the adapter's lifetime; convertView is
		 * ignored, so a row and its checkbox never show another member.
		 */
		private Map<Integer, View> map = new HashMap<Integer, View>();

		private LayoutInflater inflater;
		private Context context;
		private int layoutid;

		public SerchMemberAdapter(final Context context, int layoutid) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.layoutid = layoutid;

		}

		/**
		 * Both lists receive every member, so all count as selected at the start whatever their
		 * isSelected flag says.
		 */
		public void setList(List<MemberInfo> list) {
			this.list.addAll(list);
			this.usersstring.addAll(list);
			notifyDataSetChanged();
		}

		public List<MemberInfo> getList() {

			return list;
		}

		public List<MemberInfo> getUsersstring() {

			return usersstring;
		}

		/**
		 * Clears only the displayed rows; the selection in usersstring is kept.
		 */
		public void clearlist() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
			final MemberInfo m = list.get(position);

			// 每个位置的视图缓存在map中，不复用convertView
			View view;
			ViewHolder holder;
			if (map.get(position) == null) {
				view = inflater.inflate(layoutid, null);
				holder = new ViewHolder();
				holder.t1 = (TextView) view.findViewById(R.id.search_t1);
				holder.t2 = (TextView) view.findViewById(R.id.search_t2);
				holder.c1 = (CheckBox) view.findViewById(R.id.search_c1);
				view.setTag(holder);
				view.setFocusable(false);
				holder.c1.setFocusable(true);
				map.put(position, view);
			} else {
				view = map.get(position);
				holder = (ViewHolder) view.getTag();
			}

			// 姓名
			if (m.getName().equals("") || m.getName() == null) {
				holder.t1.setText("  " + "暂无姓名");
			} else {
				holder.t1.setText("  " + m.getName());
			}
			holder.t1.setTextColor(Color.BLACK);

			// Every "_P" is stripped for display only. For example, "12_P" shows "12", while the
			// stored phone keeps it and is sent that way on save.
			if (m.getPhone().contains("_P")) {
				holder.t2.setText(m.getPhone().replace("_P", ""));
			} else {
				holder.t2.setText(m.getPhone());
			}
			holder.t2.setTextColor(Color.BLACK);
			// The checkbox is set before the listener below is replaced, so any callback this
			// triggers reaches the earlier listener of the same row and member.
			holder.c1.setChecked(m.isSelected());

			// contains relies on MemberInfo's equals, which decides whether a member counts as a
			// duplicate.
			if (m.isSelected() && !usersstring.contains(m)) {
				usersstring.add(m);
			}

			holder.c1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds the member at most once and marks it selected. Unchecking
					// clears the flag and removes it only if it was present.
					if (isChecked) {
						System.out.println("" + isChecked);
						if (!usersstring.contains(m)) {

							usersstring.add(m);
							m.setSelected(true);
						}
						buttonView.invalidate();
						state.put(position, isChecked);
					} else {
						System.out.println("" + isChecked);
						if (usersstring.contains(m)) {
							m.setSelected(false);
							usersstring.remove(m);
							buttonView.invalidate();
						}
						state.remove(position);
					}
				}

			});
			return view;
		}
	}

	static class ViewHolder {
		TextView t1, t2;
		CheckBox c1;
	}
}
