/*
 * Shows one staff member's reward and penalty records and lets the user search, inspect and delete
 * them. Each onResume runs init, which binds views, reads the staff identifiers from the launching
 * intent, attaches the adapter and one search watcher, and then fetches every record in getInfo.
 * The full fetched list is kept in the list field, and the search filter, the detail dialog and
 * the employee filter all read from it. Deleting a record from the dialog reloads the screen
 * through init, and a result of 1 from the add screen triggers another fetch.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.UserRewardAdapter;
import com.mall.model.Rw_Sys_Reward;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisciplinaryPracticeRecordsFrame extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created instance so that other code can reach this
	 * screen.
	 */
	public static DisciplinaryPracticeRecordsFrame recordsFrame;
	private TextView top_back;
	private TextView staff_manager_add;
	private ListView listView;
	private EditText search;
	private TextView none;
	private String userId;
	private String uid;
	private String userName;
	private String partName;
	private UserRewardAdapter adapter;
	/**
	 * Holds every record from the last fetch. getInfo replaces it wholesale with map.get("list"),
	 * which can be null, so employeeRecords checks for null before looping.
	 */
	private List<Rw_Sys_Reward> list = new ArrayList<Rw_Sys_Reward>();
	private Dialog dialog;
	/**
	 * Kept so that setView can detach the watcher from an earlier resume before it attaches a new
	 * one.
	 */
	private TextWatcher searchWatcher;

	/**
	 * The identifiers start as empty strings until getInten overwrites them with intent extras,
	 * which are null when an extra is absent.
	 */
	public DisciplinaryPracticeRecordsFrame() {
		this.userId = "";
		this.userName = "";
		this.adapter = null;
		this.uid = "";
		this.partName = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.staff_manager_disciplinary_practice_records);
		recordsFrame = this;
	}

	@Override
	protected void onResume() {
		// Because init runs on every resume and not only on creation, coming back to this screen
		// reads the intent again and fetches the records again.
		super.onResume();
		this.init();
	}

	/**
	 * findView must run first because the other steps use the view fields, and getInten must run
	 * before getInfo because the filter reads uid and userId.
	 */
	private void init() {
		this.findView();
		this.getInten();
		this.setView();
		this.getInfo();
	}

	private void setView() {
		// The adapter is created only on the first resume and reused afterwards.
		if (this.adapter == null) {
			this.adapter = new UserRewardAdapter(this);
		}
		this.listView.setAdapter(this.adapter);
		this.top_back.setOnClickListener(this);
		this.staff_manager_add.setOnClickListener(this);
		// Without this removal each resume would add another watcher, and every keystroke would
		// then run the filtering several times.
		if (this.searchWatcher != null) {
			this.search.removeTextChangedListener(this.searchWatcher);
		}
		this.search.addTextChangedListener(this.searchWatcher = new TextWatcher() {
			public void beforeTextChanged(final CharSequence arg0,
					final int arg1, final int arg2, final int arg3) {
			}

			public void onTextChanged(final CharSequence arg0, final int arg1,
					final int arg2, final int arg3) {
			}

			// Blank or whitespace-only text shows this employee's records again. Any other text
			// goes through check, which fills the fresh empty list passed to it.
			public void afterTextChanged(final Editable arg0) {
				List<Rw_Sys_Reward> rewards = new ArrayList<Rw_Sys_Reward>();
				if (DisciplinaryPracticeRecordsFrame.this.search.getText()
						.toString().trim().length() == 0) {
					rewards = DisciplinaryPracticeRecordsFrame.this.employeeRecords();
				} else {

					rewards = DisciplinaryPracticeRecordsFrame.this
							.check(rewards);
				}
				// An empty result hides the list and shows the none view instead of an empty list.
				if (rewards.size() > 0) {
					DisciplinaryPracticeRecordsFrame.this.listView
							.setVisibility(View.VISIBLE);
					DisciplinaryPracticeRecordsFrame.this.none
							.setVisibility(View.GONE);
					DisciplinaryPracticeRecordsFrame.this.adapter.clear();
					DisciplinaryPracticeRecordsFrame.this.adapter
							.setList(rewards);
					DisciplinaryPracticeRecordsFrame.this.adapter.updateUI();
				} else {
					DisciplinaryPracticeRecordsFrame.this.listView
							.setVisibility(View.GONE);
					DisciplinaryPracticeRecordsFrame.this.none
							.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getInten() {
		this.userId = this.getIntent().getStringExtra("userid");
		this.uid = this.getIntent().getStringExtra("id");
		this.userName = this.getIntent().getStringExtra("username");
		this.partName = this.getIntent().getStringExtra("groupName");
	}

	private void findView() {
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.search = (EditText) this.findViewById(R.id.staffmanager_search);
		this.top_back = (TextView) this.findViewById(R.id.top_back);
		this.staff_manager_add = (TextView) this
				.findViewById(R.id.staff_manager_add);
		(this.listView = (ListView) this.findViewById(R.id.listView1))
				.setOnItemClickListener(this);
		this.none = (TextView) this.findViewById(R.id.none_jc);
	}

	private void getInfo() {
		Util.asynTask(this, "正在获得奖惩记录...", new IAsynTask() {
			@Override
			public void updateUI(final Serializable runData) {
				// A null result from the background step is reported as a network error and the
				// current list is left as it is.
				if (runData == null) {
					Util.show("网络错误，请重试！",
							DisciplinaryPracticeRecordsFrame.this);
				} else {
					final HashMap<String, List<Rw_Sys_Reward>> map = (HashMap<String, List<Rw_Sys_Reward>>) runData;
					DisciplinaryPracticeRecordsFrame.this.list.clear();
					DisciplinaryPracticeRecordsFrame.this.list = map.get("list");
					final List<Rw_Sys_Reward> rw_List = new ArrayList<Rw_Sys_Reward>();
					Log.e("返回信息", "1");
					if (DisciplinaryPracticeRecordsFrame.this.list != null
							&& DisciplinaryPracticeRecordsFrame.this.list
									.size() > 0) {
						Log.e("返回信息", "2");
						// uid takes precedence. With id "7" only records whose uid is "7" are
						// kept. With an empty id and userid "abc", records whose uName equals
						// "abc" are kept. When both are empty, rw_List stays empty and the none
						// view is shown.
						if (!Util
								.isNull(DisciplinaryPracticeRecordsFrame.this.uid)) {
							Log.e("返回信息", "3");
							rw_List.clear();
							for (final Rw_Sys_Reward rd : DisciplinaryPracticeRecordsFrame.this.list) {
								Log.e("返回信息", "4");
								if (rd.getUid().equals(
										DisciplinaryPracticeRecordsFrame.this.uid)) {
									Log.e("返回信息", "5");
									rw_List.add(rd);
								}
							}
						} else {
							Log.e("返回信息", "6");
						}
						if (Util.isNull(DisciplinaryPracticeRecordsFrame.this.uid) && !Util
								.isNull(DisciplinaryPracticeRecordsFrame.this.userId)) {
							Log.e("返回信息", "7");
							rw_List.clear();
							Log.e("返回信息", "8");
							for (final Rw_Sys_Reward rw : DisciplinaryPracticeRecordsFrame.this.list) {
								Log.e("返回信息", "9");
								if (DisciplinaryPracticeRecordsFrame.this.userId
										.equals(rw.getuName())) {
									rw_List.add(rw);
								}
								Log.e("返回信息", "10");
							}
						}
						// The filtered records replace the adapter's contents, so searches later
						// start from this employee-only view.
						if (rw_List != null && rw_List.size() > 0) {
							Log.e("返回信息", "11");
							DisciplinaryPracticeRecordsFrame.this.listView
									.setVisibility(View.VISIBLE);
							DisciplinaryPracticeRecordsFrame.this.none
									.setVisibility(View.GONE);
							DisciplinaryPracticeRecordsFrame.this.adapter
									.clear();
							DisciplinaryPracticeRecordsFrame.this.adapter
									.setList(rw_List);
							DisciplinaryPracticeRecordsFrame.this.adapter
									.updateUI();
						} else {
							Log.e("返回信息", "12");
							DisciplinaryPracticeRecordsFrame.this.listView
									.setVisibility(View.GONE);
							DisciplinaryPracticeRecordsFrame.this.none
									.setVisibility(View.VISIBLE);
						}
					} else {
						Log.e("返回信息", "13");
						DisciplinaryPracticeRecordsFrame.this.listView
								.setVisibility(View.GONE);
						DisciplinaryPracticeRecordsFrame.this.none
								.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(
							Web.staffManager_service,
							"/getReward",
							"userId="
									+ URLEncoder.encode(UserInfo.getUser()
											.getUserid(), "UTF-8")
									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
									+ "&page=1&size=100000");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				final List<Rw_Sys_Reward> list = web
						.getList(Rw_Sys_Reward.class);
				final HashMap<String, List<Rw_Sys_Reward>> map = new HashMap<String, List<Rw_Sys_Reward>>();
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(final Throwable e) {
				Util.show("网络错误，请重试！",
						DisciplinaryPracticeRecordsFrame.this);
			}
		});
	}

	// true when the name consists only of Latin letters
	private boolean checkEN(final String name) {
		// The * quantifier means an empty string also matches, but check only calls this with
		// non-empty text.
		final String regex = "[a-zA-Z]*";
		final Pattern pa = Pattern.compile(regex);
		final Matcher ma = pa.matcher(name);
		return ma.matches();
	}

	/**
	 * arg2 is the tapped position. It indexes the list rebuilt below, not the adapter directly.
	 */
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {
		final LayoutInflater inflaterDl = LayoutInflater.from(this);
		final RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(
				R.layout.staff_manager_rewardandpromotion_message_dialog,
				null);
		this.dialog = new Dialog(this, R.style.CustomDialogStyle);
		final TextView name = (TextView) layout.findViewById(R.id.name1);
		final TextView type = (TextView) layout.findViewById(R.id.type1);
		final TextView cause = (TextView) layout.findViewById(R.id.cause1);
		final TextView remark = (TextView) layout.findViewById(R.id.remark1);
		final TextView time = (TextView) layout.findViewById(R.id.time1);
		final TextView leixing = (TextView) layout.findViewById(R.id.leixing);
		final LinearLayout scrollView2 = (LinearLayout) layout
				.findViewById(R.id.scrollView2);
		final LinearLayout scrollView1 = (LinearLayout) layout
				.findViewById(R.id.scrollView1);
		final Button del = (Button) layout.findViewById(R.id.jiangcheng_del);
		// The dialog layout has two sections, and only the second one is used for a reward record.
		scrollView1.setVisibility(View.GONE);
		scrollView2.setVisibility(View.VISIBLE);
		// check builds the same list the adapter shows. Blank search text gives employeeRecords,
		// the same set getInfo displays, and other text gives the filter the watcher applied, so
		// arg2 points at the tapped record.
		final List<Rw_Sys_Reward> rewards = new ArrayList<Rw_Sys_Reward>();
		this.check(rewards);
		name.setText(rewards.get(arg2).getuName());
		// The money string is parsed as a double and truncated to an int. For example "-50.00"
		// becomes "-50 元" and "120.5" becomes "120 元".
		type.setText((int) Double.parseDouble(rewards.get(arg2).getMoney()) + " 元");
		cause.setText(rewards.get(arg2).getCause());
		remark.setText(rewards.get(arg2).getRemark());
		// Keeps only the text before the first space of the date value.
		time.setText(rewards.get(arg2).getDate().split(" ")[0]);
		// A minus sign in the shown amount labels the record as a penalty, and anything else
		// labels it as a reward.
		if (type.getText().toString().trim().indexOf("-") != -1) {
			leixing.setText("惩罚");
		} else {
			leixing.setText("奖励");
		}
		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Util.asynTask(DisciplinaryPracticeRecordsFrame.this,
						"正在删除...", new IAsynTask() {
							@Override
							public void updateUI(final Serializable runData) {
								if (Util.isNull(runData)) {
									Util.show("网络异常，请重试！",
											DisciplinaryPracticeRecordsFrame.this);
								} else if ("success".equals("" + runData)) {
									DisciplinaryPracticeRecordsFrame.this.dialog
											.cancel();
									DisciplinaryPracticeRecordsFrame.this.dialog
											.dismiss();
									Log.e("eeeeeeeee",
											"删除成功！"
													+ DisciplinaryPracticeRecordsFrame.this.dialog
															.isShowing());
									// Reloading through init fetches the records again, so the
									// deleted record drops out of the list.
									DisciplinaryPracticeRecordsFrame.this
											.init();
									Util.show("删除成功！",
											DisciplinaryPracticeRecordsFrame.this);
								} else {
									Util.show(
											"" + runData,
											DisciplinaryPracticeRecordsFrame.this);
								}
							}

							@Override
							public Serializable run() {
								// Sends the uid and record id of the tapped record, and whatever
								// getPlan returns goes straight to updateUI.
								return new Web(
										Web.staffManager_service,
										"/delReward",
										"userId="
												+ UserInfo.getUser()
														.getUserId()
												+ "&md5Pwd="
												+ UserInfo.getMd5Pwd()
												+ "&uid="
												+ rewards.get(arg2).getUid()
												+ "&rid="
												+ rewards.get(arg2).getId())
										.getPlan();
							}

							@Override
							public void onError(final Throwable e) {
								Util.show("网络异常，请重试！",
										DisciplinaryPracticeRecordsFrame.this);
							}
						});
			}
		});
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Fills and returns the list it is given. Blank text adds this employee's records, while other
	 * text searches every fetched record, not only this employee's.
	 */
	private List<Rw_Sys_Reward> check(final List<Rw_Sys_Reward> rewards) {
		if (TextUtils.isEmpty(this.search.getText().toString().trim())) {
			rewards.addAll(this.employeeRecords());
		} else if (this.search.getText().toString().trim().length() == 0) {
			rewards.addAll(this.employeeRecords());
		} else if (this.checkEN(this.search.getText().toString().trim())) {
			for (final Rw_Sys_Reward reward : this.list) {
				final String string = PinyinComparator.converterToSpell(reward
						.getuName());
				final int result = string.indexOf(this.search.getText()
						.toString().trim());
				if (result != -1) {
					rewards.add(reward);
				}
			}
		} else {
			// Any other query, for example one containing Chinese characters or digits, is matched
			// as a substring of the raw name.
			for (final Rw_Sys_Reward reward : this.list) {
				final String string = reward.getuName();
				final int result = string.indexOf(this.search.getText()
						.toString().trim());
				if (result != -1) {
					rewards.add(reward);
				}
			}
		}
		return rewards;
	}

	/**
	 * Applies the same uid-first, then-userid rule as getInfo and returns a new list each time.
	 * With both identifiers empty, the result is an empty list.
	 */
	private List<Rw_Sys_Reward> employeeRecords() {
		final List<Rw_Sys_Reward> rw_List = new ArrayList<Rw_Sys_Reward>();
		if (this.list == null) {
			return rw_List;
		}
		for (final Rw_Sys_Reward rw : this.list) {
			if (!Util.isNull(this.uid) ? rw.getUid().equals(this.uid)
					: !Util.isNull(this.userId)
							&& this.userId.equals(rw.getuName())) {
				rw_List.add(rw);
			}
		}
		return rw_List;
	}

	private List<Rw_Sys_Reward> Search(List<Rw_Sys_Reward> rewards,
			final String str) {
		if (str != null && str.length() > 0) {
			if (this.checkEN(str)) {
				for (final Rw_Sys_Reward reward : this.list) {
					final String string = PinyinComparator
							.converterToSpell(reward.getuName());
					final int result = string.indexOf(str);
					if (result != -1) {
						rewards.add(reward);
					}
				}
			} else {
				for (final Rw_Sys_Reward reward : this.list) {
					final String string = reward.getuName();
					final int result = string.indexOf(str);
					if (result != -1) {
						rewards.add(reward);
					}
				}
			}
		} else {
			rewards = null;
		}
		return rewards;
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.top_back: {
			this.finish();
			break;
		}
		case R.id.staff_manager_add: {
			final Intent intent = new Intent(this,
					AddPromotionWorkFrame.class);
			// Without a userid there is no staff member to add a record for, so a toast is shown
			// and nothing is started.
			if (TextUtils.isEmpty(this.userId)) {
				Toast.makeText(this, "没有员工信息，请检查网络",
						Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("userid", this.userId);
				intent.putExtra("id", this.uid);
				intent.putExtra("username", this.userName);
				intent.putExtra("groupName", this.partName);
				// Request code 1 is the one that onActivityResult checks for.
				this.startActivityForResult(intent, 1);
				break;
			}
			break;
		}
		}
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 1 fetches the records here. onResume then runs init
		// after returning, which fetches them again.
		if (requestCode == 1 && resultCode == 1) {
			this.getInfo();
		}
	}
}
