/*
 * Creates either a department together with its first post, or a new post under an existing
 * department, depending on the "dowhat" extra. onCreate picks the mode and title, findView binds
 * the widgets, and init fills in the creation date and user and wires the clear and submit
 * buttons. Submit checks the department and post names. It then calls addDuty in post mode, or
 * runs an inline task against /addGroup; either closes the screen on an exact "success" reply and
 * otherwise shows the reply. A separate local list of post/fufen pairs is built through
 * addStation, tishi and GroupAdapter, which all share gangweis.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.fragment.f_Staff_part;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddGroupFrame extends Activity {

	private TextView	createTime;
	private TextView	createUser;
	private EditText	groupName;
	private Button		submit;
	private Button		staff_manager_qingkong;
	private EditText	jichu_fufen;
	private ListView	listview;
	private List<String> stations = new ArrayList<String>();
	/**
	 * These are posts entered through the station dialog. GroupAdapter renders them, and
	 * addStation, the delete icon and the clear button each change the list and then install a
	 * fresh GroupAdapter to redraw it.
	 */
	private List<Gangwei> gangweis = new ArrayList<Gangwei>();
	String postName = "";
	String fufen = "";
	/**
	 * dialog holds the post-entry dialog and dialog1 the follow-up prompt; their button listeners
	 * dismiss them through these fields, so each new show overwrites the previous reference.
	 */
	private Dialog dialog, dialog1;
	private EditText partNameEd;
	private EditText dutyNameEd;
	private EditText dutyLotEd;
	private String partName = "";
	private String dutyName = "";
	private String dutyLot = "";
	/**
	 * The mode comes from the "dowhat" extra; only the exact value "addduty" selects post mode,
	 * and anything else, including null, means department mode.
	 */
	private String doWhat = "";
	/**
	 * The department id comes from the "groupid" extra; it is filled only in post mode and sent as
	 * groupId by addDuty.
	 */
	private String partId = "";
	private String depName = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_part);
		findView();

		doWhat = getIntent().getStringExtra("dowhat");
		// In post mode the department name comes from the caller, and the field is disabled so the
		// user cannot change which department receives the post.
		if (!Util.isNull(doWhat) && "addduty".equals(doWhat)) {
			Util.initTop(this, "添加岗位", 0, null, null);
			partId = getIntent().getStringExtra("groupid");
			depName = getIntent().getStringExtra("groupName");

			groupName.setText(depName);
			groupName.setEnabled(false);
		} else {
			Util.initTop(this, "添加部门", 0, null, null);
		}

		init();
	}

	private void findView() {
		createTime = (TextView) findViewById(R.id.staff_manager_add_group_createTime);
		createUser = (TextView) findViewById(R.id.staff_manager_add_group_createUser);
		groupName = (EditText) findViewById(R.id.staff_manager_add_group_name);
		submit = (Button) findViewById(R.id.staff_manager_add_group_submit);
		staff_manager_qingkong = (Button) findViewById(R.id.staff_manager_qingkong);
		jichu_fufen = (EditText) findViewById(R.id.jichu_fufen);
		listview = (ListView) findViewById(R.id.listview);

		dutyNameEd = (EditText) findViewById(R.id.a_add_part_duty_name);
		dutyLotEd = (EditText) findViewById(R.id.a_add_part_duty_lot);

	}

	private void init() {
		// Calendar.MONTH is zero-based, so March (value 2) is shown as 3; the day is appended with
		// no suffix after it.
		final Calendar now = Calendar.getInstance(Locale.CHINA);
		createTime.setText(now.get(Calendar.YEAR) + "年"
				+ (now.get(Calendar.MONTH) + 1) + "月"
				+ now.get(Calendar.DAY_OF_MONTH));
		createUser.setText(UserInfo.getUser().getUserid());
		staff_manager_qingkong.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Clear empties only the department name and the local post list; the post name
				// and dutyLot fields keep their text.
				groupName.setText("");

				gangweis.clear();
				listview.setAdapter(new GroupAdapter());
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				partName = groupName.getText().toString().trim();
				dutyName = dutyNameEd.getText().toString().trim();
				dutyLot = dutyLotEd.getText().toString().trim();

				// Both names are required in either mode, and each failing check shows its own
				// prompt and stops before any request is made.
				if (Util.isNull(partName)) {
					Util.show("请输入部门名称！", AddGroupFrame.this);
					return;
				}
				if (Util.isNull(dutyName)) {
					Util.show("请输入岗位名称！", AddGroupFrame.this);
					return;
				}

				if ("addduty".equals(doWhat)) {
					if (Util.isNull(dutyLot)) {
						// An empty dutyLot becomes "0" only in post mode; the department request
						// sends dutyLot exactly as typed, possibly empty.
						dutyLot = "0";
					}

					addDuty();
				} else {
					Util.asynTask(AddGroupFrame.this, "正在添加新部门...", new IAsynTask() {

						public void updateUI(Serializable runData) {
							if (runData == null) {
								Util.show("网络错误，请重试！", AddGroupFrame.this);
							} else {
								String str = "" + runData.toString();

								if (str.equals("success")) {
									// The static f_Staff_part.load flag is raised before
									// finishing; the post branch in addDuty finishes without
									// setting it.
									f_Staff_part.load = true;
									AddGroupFrame.this.finish();
								} else {
									Util.show("" + runData.toString(), AddGroupFrame.this);
								}
							}
						}

						public Serializable run() {
							User user = UserInfo.getUser();

							// userId, partName and dutyName pass through Util.get, while the MD5
							// password and dutyLot are concatenated directly into the query.
							Web web = new Web(Web.staffManager_service, "/addGroup", "userId="
									+ Util.get(user.getUserid()) + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&groupName="
									+ Util.get(partName) + "&postName="
									+ Util.get(dutyName) + "&blessing="
									+ dutyLot);

							return web.getPlan();
						}

						public void onError(Throwable e) {
							if (e instanceof SocketTimeoutException) {
								Util.show("网络错误，请重试！", AddGroupFrame.this);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * 添加岗位
	 */
	private void addDuty() {
		// This reads partId, dutyName and dutyLot from fields filled by onCreate and the submit
		// handler, so it must run after both; an exact "success" reply finishes the activity.
		Util.asynTask(this, "正在添加岗位...", new IAsynTask() {

			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", AddGroupFrame.this);
				} else {
					String str = "" + runData.toString();

					if (str.equals("success")) {
						AddGroupFrame.this.finish();
					} else {
						Util.show("" + runData.toString(), AddGroupFrame.this);
					}
				}
			}

			public Serializable run() {
				User user = UserInfo.getUser();

				// As in /addGroup, dutyName passes through Util.get; partId and the lot are sent raw.
				Web web = new Web(Web.staffManager_service, "/addGroupPost",
						"userId="
								+ Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd()
								+ "&groupId="
								+ partId
								+ "&name="
								+ Util.get(dutyName)
								+ "&blessing="
								+ dutyLot);

				return web.getPlan();
			}

			// Only timeouts are reported; any other failure reaches this handler and shows nothing
			// to the user.
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", AddGroupFrame.this);
				}
			}
		});
	}

	private void addStation() {
		LinearLayout ly = (LinearLayout) LayoutInflater
				.from(this)
				.inflate(R.layout.staff_manager_add_group_station_dialog, null);

		// The dialog is shown before its window attributes change, so the width override applies
		// to a live window; for example, a 1080-pixel screen gives 864.
		dialog = new Dialog(this, R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		Window dialogWIndow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWIndow.getAttributes(); // 获取对话框当前的参数值
		p.width = width * 4 / 5; // 宽度设置为屏幕宽度的0.8
		dialog.getWindow().setAttributes(p);
		dialogWIndow.setContentView(ly);

		Button add_quxiao = (Button) ly
				.findViewById(R.id.staff_manager_update_quxiao);
		Button add_submit = (Button) ly
				.findViewById(R.id.staff_manager_update_submit);
		final EditText station = (EditText) ly
				.findViewById(R.id.staff_manager_add_station_name);
		final EditText fufen = (EditText) ly
				.findViewById(R.id.staff_manager_add_fufen);

		add_quxiao.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		add_submit.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// The dialog is dismissed first, so a duplicate or empty entry closes it and only
				// shows a toast; the user must reopen it to try again.
				dialog.dismiss();
				if (!TextUtils.isEmpty(fufen.getText().toString().trim())
						&& !TextUtils.isEmpty(station.getText().toString()
								.trim())) {
					// Post names are compared after trimming and by case; the fufen value is never
					// checked for duplicates.
					for (Gangwei gw : gangweis) {
						if (gw.gangwei.equals(station.getText().toString().trim())) {
							Toast.makeText(AddGroupFrame.this, "岗位名称重复！",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					Gangwei gangwei = new Gangwei(station.getText().toString()
							.trim(), fufen.getText().toString().trim());

					gangweis.add(gangwei);
					listview.setAdapter(new GroupAdapter());

					// After each accepted post, tishi asks whether to continue, and confirming
					// reopens this dialog through addStation.
					tishi();
				} else {
					Toast.makeText(AddGroupFrame.this, "请输入职位名称及职位岗位福分",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	private void tishi() {
		LinearLayout ly = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_tishi, null);
		dialog1 = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog1.show();
		Window dialogWIndow = dialog1.getWindow();
		WindowManager.LayoutParams p = dialogWIndow.getAttributes(); // 获取对话框当前的参数值
		p.width = width * 4 / 5; // 宽度设置为屏幕宽度的0.8
		dialog1.getWindow().setAttributes(p);
		dialogWIndow.setContentView(ly);
		TextView tishi = (TextView) ly.findViewById(R.id.tishi);
		Button returns = (Button) ly.findViewById(R.id.returns);
		Button queren = (Button) ly.findViewById(R.id.queding);
		tishi.setText("添加成功，是否继续添加？");
		returns.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				dialog1.dismiss();
			}
		});
		queren.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// addStation stores a new Dialog in the dialog field before dialog1 is dismissed,
				// so the two prompts briefly overlap.
				addStation();
				dialog1.dismiss();
			}
		});
		dialog1.setCanceledOnTouchOutside(false);
	}

	/**
	 * The adapter draws from gangweis and uses each position as the row id; it is replaced rather
	 * than notified whenever the list changes.
	 */
	public class GroupAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(AddGroupFrame.this);

		public int getCount() {
			return gangweis.size();
		}

		public Object getItem(int position) {
			return gangweis.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but the delete listener is set again on every call, so
			// each listener captures the row's current position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.staff_manager_gangwei_item, null);
			}
			TextView gangwei = (TextView) convertView
					.findViewById(R.id.gangwei);
			final TextView fufen = (TextView) convertView
					.findViewById(R.id.fufen);
			ImageView delete = (ImageView) convertView
					.findViewById(R.id.delete);
			System.out.println("--------"
					+ gangweis.get(position).getGangwei());
			gangwei.setText(gangweis.get(position).getGangwei());
			fufen.setText(gangweis.get(position).getFufen());
			delete.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Removing by index shifts later posts down one place; installing a new
					// adapter rebuilds every row, so their captured positions match the list
					// again.
					gangweis.remove(position);
					listview.setAdapter(new GroupAdapter());
				}
			});
			return convertView;
		}

	}

	/**
	 * A mutable pair holds a post name and its fufen value, both stored as the trimmed dialog
	 * strings and displayed by the adapter without parsing.
	 */
	public class Gangwei {
		public String gangwei, fufen;

		public Gangwei(String gangwei, String fufen) {
			this.gangwei = gangwei;
			this.fufen = fufen;
		}

		public String getGangwei() {
			return gangwei;
		}

		public void setGangwei(String gangwei) {
			this.gangwei = gangwei;
		}

		public String getFufen() {
			return fufen;
		}

		public void setFufen(String fufen) {
			this.fufen = fufen;
		}
	}

}
