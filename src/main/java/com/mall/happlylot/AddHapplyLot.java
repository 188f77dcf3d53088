/*
 * Activity screen for adding points to one staff member's member account, or, through addDutyLot,
 * a weighted station to a department. On start it reads intent extras, and if no user id arrived
 * it loads all staff so that typing an exact staff name fills uid and the point display; it also
 * loads departments, and picking one loads that department's stations. The reward-rule list is
 * fetched on the first tap of the reward type or name and cached in guizes; picking a rule sets
 * guizeId and income, which addFuFen sends together with uid. Every request runs in an IAsynTask
 * whose run() calls Web off the UI thread and whose updateUI handles the result, mostly wrapped in
 * a HashMap.
 */
package com.mall.happlylot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.adapter.StaffSpinnerAdapter;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.staffmanager.AddGroupFrame;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 添加福分
 */
public class AddHapplyLot extends Activity {
	/**
	 * Bound in findView to R.id.people_name, the same widget the injected people_name field points
	 * at, so text set through either one shows in both.
	 */
	private EditText staffName;
	private TextView awardName;
	private EditText awardValue;
	private EditText dutyValue;
	/**
	 * Member id that receives the points, taken from the "userid" extra or copied from a matched
	 * staff member's join user id; while empty, the confirm button refuses to submit.
	 */
	private String uid = "";
	private String username = "";
	/**
	 * Only carried through from the "fufen" extra to HapplyLotFrame when the back key is pressed.
	 */
	private String userFuFen = "";
	private View addLotType, addLotTypeShow;// 选择按钮
	private TextView dutyTypeTv, awardTypeTv;
	private View dutyValueView, awardValueView, nameView;
	private String title = "";
	private String guiZeId = "";
	private String guizeFuFen = "";
	/**
	 * Starts as the "id" extra and is replaced by the id of the rule picked in show(); addFuFen
	 * sends it as typeid.
	 */
	private String guizeId = "";
	/**
	 * Point value of the picked rule, kept as the server's string; it stays empty until a rule is
	 * picked and is what addFuFen sends, not the awardValue text.
	 */
	private String income = "";
	/**
	 * Rules cached by getFuFen; positions match guizeStrings and the rows of the dialog built by
	 * show().
	 */
	private List<HapplyLot> guizes = new ArrayList<HapplyLot>();
	/**
	 * Kept as a field so that show()'s item click can dismiss the dialog; showDialogForSelect uses
	 * its own local dialog instead.
	 */
	private Dialog dialog;
	private String password = "";
	private String role = "";
	private String allfufen = "";
	/**
	 * Holds the base points that show() adds a rule's value to, so its text must parse as a number
	 * whenever a rule is picked.
	 */
	@ViewInject(R.id.now_fen)
	private TextView now_fen;
	/**
	 * The tag holds the starting total from the "allfufen" extra and is what the back key hands
	 * on; later text changes do not touch the tag.
	 */
	@ViewInject(R.id.all_fen)
	private TextView all_fen;
	@ViewInject(R.id.jc_type)
	private TextView jc_type;
	@ViewInject(R.id.jc_fen)
	private TextView jc_fen;
	@ViewInject(R.id.jc_time)
	private TextView jc_time;
	@ViewInject(R.id.jc_men)
	private TextView jc_men;
	@ViewInject(R.id.people_name)
	private TextView people_name;
	/**
	 * Show the chosen department and station names; the text "请选择部门" counts as no department
	 * chosen.
	 */
	private TextView part, duty;
	private View partView, dutyView, awardNameView;
	/**
	 * Each array is built in the same order as partList, dutyList or guizes, so a dialog row index
	 * selects the matching object.
	 */
	private String[] partArray, dutyArray, guizeStrings;
	private boolean showLotType = false;
	/**
	 * Set by the station and reward type buttons; the two flags are always set opposite to each
	 * other.
	 */
	private boolean addDuty = false;// 判断是否选择了添加岗位福分
	private boolean addAward = false;// 判断是否选择了添加奖励福分
	/**
	 * Tell the item handler in showDialogForSelect which list a row index refers to; the values
	 * only need to differ.
	 */
	private final static int PART_TYPE = 886;
	private final static int DUTY_TYPE = 887;
	private List<Rw_Sys_Group> partList = new ArrayList<>();
	private List<Rw_Sys_Station> dutyList = new ArrayList<>();
	/**
	 * Filled by getData only when no user id was passed in; while it is null or empty, the name
	 * watcher does nothing.
	 */
	private List<Rw_Sys_User> staffList = new ArrayList<>();// 获取到的职员列表
	private String partId = "";
	private String dutyId = "";
	private String staffId = "";// 职员id
	private String staffPartId = "";// 所属部门id
	private String staffPart = "";// 部门名称
	private String staffDuty = "";// 绑定岗位id
	private String staffBelssing = "";// 福分
	private String staffScore = "";// 当前积分
	private String allFufen = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before ViewUtils.inject so the annotated views can be found,
		// and init runs after both because getInten writes into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_happly_lot);
		ViewUtils.inject(AddHapplyLot.this);
		init();
	}

	/**
	 * findView must run first because getInten and setListener use the fields it assigns; getDep
	 * only starts a background load.
	 */
	private void init() {
		findView();
		getInten();
		setListener();
		getDep();
	}

	private void setListener() {
		// 隐藏显示加减录入类型
		addLotType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap flips the type chooser between shown and hidden.
				if (!showLotType) {
					addLotTypeShow.setVisibility(View.VISIBLE);
					showLotType = true;
				} else {
					addLotTypeShow.setVisibility(View.GONE);
					showLotType = false;
				}
			}
		});
		// 岗位录入
		dutyTypeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Station mode hides the chooser and shows only the station value row, hiding the
				// award value and staff name rows.
				addLotTypeShow.setVisibility(View.GONE);
				showLotType = false;
				addDuty = true;
				addAward = false;
				awardValueView.setVisibility(View.GONE);
				nameView.setVisibility(View.GONE);
				dutyValueView.setVisibility(View.VISIBLE);
			}
		});
		// 奖励录入
		awardTypeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reward mode shows the staff name and award value rows and hides the station
				// value row.
				addLotTypeShow.setVisibility(View.GONE);
				showLotType = false;
				addAward = true;
				addDuty = false;
				nameView.setVisibility(View.VISIBLE);
				awardValueView.setVisibility(View.VISIBLE);
				dutyValueView.setVisibility(View.GONE);
			}
		});
		// 设置点击部门查询监听
		partView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// partArray is still null while getDep is loading or after it failed, so an early
				// tap also leads here and opens AddGroupFrame.
				if (partArray == null || partArray.length < 1) {
					Util.show("你还没有添加部门信息", AddHapplyLot.this);
					Util.showIntent(AddHapplyLot.this, AddGroupFrame.class);
					return;
				}

				showDialogForSelect(partArray, PART_TYPE, part.getText().toString().trim(), "部门");
			}
		});
		// 设置点击岗位查询监听
		dutyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check runs before the department check, so with no department chosen yet
				// dutyArray is null and the no-station toast appears instead of the
				// choose-department one.
				if (dutyArray == null || dutyArray.length < 1) {
					Toast.makeText(AddHapplyLot.this, "该部门下暂无岗位，请添加", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(part.getText().toString().trim()) || "请选择部门".equals(part.getText().toString().trim())) {
					Toast.makeText(AddHapplyLot.this, "请选择部门", Toast.LENGTH_SHORT).show();
					return;
				}
				showDialogForSelect(dutyArray, DUTY_TYPE, duty.getText().toString().trim(), "职位");
			}
		});
		// 设置点击奖励名称事件
		awardNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Later taps reuse the cached rules; only the first tap, or a tap after an empty
				// or failed load, calls getFuFen.
				if (guizes.size() > 0) {
					show(guizeStrings, jc_type.getText().toString(), "奖励名称");
				} else {
					getFuFen();
				}
			}
		});
		// 监听员工姓名改变
		staffName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Runs after every edit, so uid is cleared and searched again on each keystroke.
			@Override
			public void afterTextChanged(Editable s) {
				// 职员信息改变时获取数据
				if (staffList == null || staffList.size() <= 0) {// 没有查到职员信息则返回
					return;
				}
				// Cleared first so that a name matching no staff member leaves uid empty and the
				// confirm button refuses.
				uid = "";
				for (Rw_Sys_User staff : staffList) {
					// Only an exact real-name match counts, and the first match ends the loop. If
					// that staff member has no linked member id, nothing is copied and uid stays
					// empty.
					if (staffName.getText().toString().equals(staff.getRealName())) {
						if (Util.isNull(staff.getJoinUserId().trim())) {
							Util.show("职员需关联会员帐号才能添加福分", AddHapplyLot.this);
							return;
						}
						uid = staff.getJoinUserId();
						username = staff.getRealName();
						staffId = staff.getUserId();
						staffPartId = staff.getUserGroup();
						staffPart = staff.getgName();
						staffDuty = staff.getJob();
						password = staff.getPassWord();
						staffBelssing = staff.getBlessing();
						staffScore = staff.getScore();
						// Each value is truncated on its own before adding: blessing "12.7" and
						// score "3.9" give now_fen 12 and all_fen 12 + 3 = 15.
						if (!(Util.isNull(staffBelssing))) {
							now_fen.setText("" + (int) Double.parseDouble(staff.getBlessing()));

							if (!Util.isNull(staff.getScore().trim())) {
								int x = (int) Double.parseDouble(staff.getBlessing()) + (int) Double.parseDouble(staff.getScore());
								all_fen.setText("" + x);
							} else {
								all_fen.setText("" + (int) Double.parseDouble(staff.getBlessing()));
							}
							return;

						} else {
							now_fen.setText("0");
						}
						return;
					}
				}
			}
		});
	}

	// 找到view
	private void findView() {
		// Assigns the plain views not covered by @ViewInject; setListener and getInten both need
		// these fields.
		staffName = (EditText) findViewById(R.id.people_name);

		addLotType = findViewById(R.id.add_lot_ll_lot_type);
		addLotTypeShow = findViewById(R.id.add_lot_ll_show_or_hide_lottype);
		dutyTypeTv = (TextView) findViewById(R.id.add_lot_duty_lot);
		awardTypeTv = (TextView) findViewById(R.id.add_lot_award_lot);
		dutyValueView = findViewById(R.id.add_lot_ll_duty_value);
		awardValueView = findViewById(R.id.add_lot_ll_award_value);
		nameView = findViewById(R.id.add_lot_ll_staff_name);
		awardName = (TextView) findViewById(R.id.add_lot_ed_award_name);
		// 获取部门、岗位、奖励分值等
		awardValue = (EditText) findViewById(R.id.add_lot_ed_award_value);// 奖励分值
		partView = findViewById(R.id.add_lot_ll_part_choice);// 部门选择
		dutyView = findViewById(R.id.add_lot_ll_duty_choice);// 岗位选择
		dutyValue = (EditText) findViewById(R.id.add_lot_ed_duty_value);// 岗位权重值
		part = (TextView) findViewById(R.id.add_lot_part_tv);
		duty = (TextView) findViewById(R.id.add_lot_duty_tv);

		awardNameView = findViewById(R.id.add_lot_ll_award_name);
	}

	// 得到转过来的数据
	private void getInten() {
		// A missing extra gives null here; a null or empty uid is what starts the staff list
		// download in getData.
		uid = getIntent().getStringExtra("userid");
		username = getIntent().getStringExtra("username");
		userFuFen = getIntent().getStringExtra("fufen");
		title = getIntent().getStringExtra("title");
		guizeId = getIntent().getStringExtra("id");
		guizeFuFen = getIntent().getStringExtra("fufens");// 加分
		password = getIntent().getStringExtra("password");
		role = getIntent().getStringExtra("role");
		allfufen = getIntent().getStringExtra("allfufen");// 总分
		if (Util.isNull(uid)) {
			getData();
		}
		if (username != null) {
			people_name.setText(username);
		}
		// For example, allfufen "88.6" shows 88 in both totals and stores "88" as the tag used by
		// the back key.
		if (!(Util.isNull(allfufen))) {
			now_fen.setText("" + (int) Double.parseDouble(allfufen));
			all_fen.setText("" + (int) Double.parseDouble(allfufen));
			all_fen.setTag(""+(int) Double.parseDouble(allfufen));
		}

		Date date = new Date();
		// Stamps the time the screen opened, for example 2000-01-31 09:05:00, not the time of
		// submission.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		jc_time.setText(sdf.format(date));
		// The operator shown is the logged-in user's id.
		jc_men.setText(UserInfo.getUser().getUserid());

	}

	/**
	 * ViewUtils routes clicks on these three ids here; it does not replace the listeners set in
	 * setListener.
	 */
	@OnClick({ R.id.top_back, R.id.jc_type, R.id.queding })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			if (!Util.isNull(uid)) {
				finish();
			} else {
				finish();
			}
			break;
		// 选择奖励类型
		case R.id.jc_type:
			if (guizes.size() > 0) {
				show(guizeStrings, jc_type.getText().toString(), "奖励类型");
			} else {
				getFuFen();
			}

			break;

		case R.id.queding:
			// The checks run in order (member id, name, award name, award value), and the first
			// one that fails shows its message and stops the submission.
			if (Util.isNull(uid)) {// 判断职员是否绑定了会员帐号，若没有则不进行以下操作
				Util.show("职员需关联会员帐号才能添加福分", AddHapplyLot.this);
				return;
			}
			if ("请输入姓名".equals(staffName.getText().toString().trim()) || Util.isNull(staffName.getText().toString().trim())) {// 判断姓名是否填写
				Util.show("请输入职员姓名", AddHapplyLot.this);
				return;
			}
			if ("请输入奖励名称".equals(awardName.getText().toString().trim()) || Util.isNull(awardName.getText().toString().trim())) {// 判断奖励名称是否填写
				Util.show("请输入奖励名称", AddHapplyLot.this);
				return;
			}
			if ("请输入奖励分值".equals(awardValue.getText().toString().trim()) || Util.isNull(awardValue.getText().toString().trim())) {// 判断奖励分值是否填写
				Util.show("请输入奖励分值", AddHapplyLot.this);
				return;
			}
			addFuFen();
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the award; the reply "success" closes the screen, any other reply text is shown as a
	 * toast, and a null reply means a network failure.
	 */
	public void addFuFen() {
		final User user = UserInfo.getUser();
		Util.asynTask(AddHapplyLot.this, "添加中…", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData != null) {
					if (("success").equals(runData.toString())) {
						Toast.makeText(AddHapplyLot.this, "添加成功", Toast.LENGTH_SHORT).show();
						// Success reports RESULT_CANCELED to a caller that started this screen for
						// a result.
						setResult(RESULT_CANCELED);
						finish();
					} else {
						Toast.makeText(AddHapplyLot.this, runData.toString(), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(AddHapplyLot.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public Serializable run() {
				// The remark joins the username and the rule title with "..--..", for example
				// "A..--..B".
				Web web = new Web(Web.staffManager_service, "/addBlessingInfo", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&uid=" + uid + "&typeid=" + guizeId + "&income=" + income + "&remark=" + username + "..--.." + jc_type.getText().toString().trim());
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(AddHapplyLot.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads every rule in one page of size 1000000 and opens the reward name dialog once they
	 * arrive, whichever control triggered the load.
	 */
	public void getFuFen() {
		final User user = UserInfo.getUser();
		Util.asynTask(AddHapplyLot.this, "载入中……", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {

				if (runData != null) {
					List<HapplyLot> guize = new ArrayList<HapplyLot>();
					int pos = 0;
					@SuppressWarnings("unchecked")
					HashMap<Integer, List<HapplyLot>> map = (HashMap<Integer, List<HapplyLot>>) runData;
					// run() stores the list under key 0 and returns null when the list is null, so
					// a non-null map always has a non-null list here.
					guize = map.get(pos++);
					if (guize.size() > 0) {
						guizes = guize;
						guizeStrings = new String[guize.size()];
						for (int i = 0; i < guizes.size(); i++) {
							guizeStrings[i] = guizes.get(i).getTitle();
						}
						show(guizeStrings, jc_type.getText().toString(), "奖励名称");
					} else {
						// An empty result keeps any earlier cache, and the dialog is not opened.
						Toast.makeText(AddHapplyLot.this, "没有更多福分规则信息", Toast.LENGTH_LONG).show();

					}
				} else {
					Toast.makeText(AddHapplyLot.this, "网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
				}

			}

			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				int post = 0;
				List<HapplyLot> guiZes;
				Web web = new Web(Web.staffManager_service, "/getStaffUserInstitution", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&pagesize=" + 1000000 + "&curpage=" + 1 + "&keyword=");
				guiZes = web.getList(HapplyLot.class);
				if (guiZes == null) {
					return null;
				}
				HashMap<Integer, List<HapplyLot>> map = new HashMap<Integer, List<HapplyLot>>();
				map.put(post++, guiZes);
				return map;
			}

			@Override
			public void onError(Throwable e) {

			}
		});
	}

	/**
	 * Rows come from types, but a click reads guizes by position, so types must be guizeStrings,
	 * as it is for both callers.
	 */
	private void show(String[] types, String message, String title) {
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(AddHapplyLot.this).inflate(R.layout.staff_spinner_dialog, null);
		dialog = new AlertDialog.Builder(AddHapplyLot.this).create();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		// The dialog is shown before its window is resized and given its content; the width is
		// four fifths of the screen, for example 1080 px gives 864 px.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dialogWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(relativeLayout);
		dialog.setCanceledOnTouchOutside(true);
		ListView var_type = (ListView) relativeLayout.findViewById(R.id.types);
		TextView tv_title = (TextView) relativeLayout.findViewById(R.id.dialog_staff_spinner_title);
		tv_title.setText(title);
		var_type.setAdapter(new StaffSpinnerAdapter(types, message, AddHapplyLot.this));
		// Selects the row whose text equals message; if several rows match, the last one wins.
		for (int i = 0; i < types.length; i++) {
			if (message.equals(types[i])) {
				var_type.setSelection(i);
			}
		}
		var_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				income = guizes.get(arg2).getBlessing();
				guizeId = guizes.get(arg2).getId();
				jc_fen.setText("" + (int) Double.parseDouble(income));
				jc_type.setText(guizes.get(arg2).getTitle());
				awardName.setText(guizes.get(arg2).getTitle());// 设置奖励名称
				awardValue.setText(income);
				// The total is the current points (now_fen) plus the rule's value.
				all_fen.setText("" + (int) (Double.parseDouble(now_fen.getText().toString().trim()) + Double.parseDouble(income)));
				dialog.dismiss();
			}
		});

	}

	/**
	 * 获取部门信息
	 */
	private void getDep() {
		// Runs without a progress dialog; partList takes the result even when it is null, while
		// partArray is only rebuilt on success.
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Group>> map = (HashMap<String, List<Rw_Sys_Group>>) runData;
				List<Rw_Sys_Group> list = map.get("list");
				partList = list;
				if (list == null) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				} else {
					partArray = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						partArray[i] = list.get(i).getGroupName();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service, "/getAllGroup", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd());
				HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
				List<Rw_Sys_Group> list = web.getList(Rw_Sys_Group.class);
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Util.show("网络错误，请重试！", AddHapplyLot.this);
			}
		});
	}

	/**
	 * 显示选择工具框
	 * 
	 * @param types 可选项
	 */
	private void showDialogForSelect(final String[] types, final int type, String include, String title) {
		// Shared picker for departments and stations; the type argument decides whether a row
		// index is read from partList or dutyList.
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(AddHapplyLot.this).inflate(R.layout.staff_spinner_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(AddHapplyLot.this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWidth = dm.widthPixels;
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dialogWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(relativeLayout);
		dialog.setCanceledOnTouchOutside(true);
		// The title is looked up through the dialog only after setContentView has put the layout
		// into its window.
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_staff_spinner_title);
		tvTitle.setText(title);
		ListView listview = (ListView) relativeLayout.findViewById(R.id.types);
		listview.setAdapter(new StaffSpinnerAdapter(types, include, AddHapplyLot.this));
		// 设置当前选中项
		for (int i = 0; i < types.length; i++) {
			if (include.equals(types[i])) {
				listview.setSelection(i);
			}
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				switch (type) {
				case PART_TYPE:
					// partArray was built from partList in the same order, so arg2 picks the same
					// department in both.
					part.setText(partList.get(arg2).getGroupName());
					partId = partList.get(arg2).getId();// 获取选中的部门id
					// Until the reply arrives, dutyArray and dutyList still hold the previous
					// department's stations.
					getStations(partId);
					break;
				case DUTY_TYPE:
					duty.setText(types[arg2]);
					dutyId = dutyList.get(arg2).getId();
					// A station with a value, for example "5.0", shows 5 as the current points; an
					// empty value leaves now_fen unchanged.
					if (!Util.isNull((dutyList.get(arg2).getBlessing()).trim())) {
						int b = (int) Double.parseDouble(dutyList.get(arg2).getBlessing() + "");
						now_fen.setText(b + "");
					}
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});

	}

	/**
	 * 获取岗位信息
	 * 
	 * @param gid 部门id
	 */
	private void getStations(final String gid) {
		// Loads the stations of department gid; on a null result the previous stations are kept
		// and an error is shown.
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Station>> map = (HashMap<String, List<Rw_Sys_Station>>) runData;
				List<Rw_Sys_Station> list = map.get("list");
				if (list == null) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				} else {
					dutyList = list;
					// 清除上一个部门的岗位
					dutyArray = null;
					if (list != null && list.size() > 0) {
						dutyArray = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							dutyArray[i] = list.get(i).getName();
						}
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service, "/getGroupPost", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&gid=" + gid);
				HashMap<String, List<Rw_Sys_Station>> map = new HashMap<String, List<Rw_Sys_Station>>();
				List<Rw_Sys_Station> list = web.getList(Rw_Sys_Station.class);
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				// Only timeouts produce a message; other errors end silently.
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				}
			}
		});
	}

	/**
	 * 添加岗位福分
	 */
	public void addDutyLot() {
		// Creates a station named by the duty text, with the typed weight, in department partId;
		// "success" closes the screen and any other reply is shown.
		Util.asynTask(AddHapplyLot.this, "正在添加岗位福分...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				} else {
					if (("" + runData.toString()).equals("success")) {
						Util.show("添加成功", AddHapplyLot.this);
						finish();
					} else {
						Util.show("" + runData.toString(), AddHapplyLot.this);
					}
				}
			}

			@Override
			public Serializable run() {
				User user = UserInfo.getUser();
				Web web = new Web(Web.staffManager_service, "/addGroupPost", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&groupId=" + partId + "&name=" + Util.get(duty.getText().toString().trim()) + "&blessing=" + dutyValue.getText().toString().trim());
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				}
			}
		});
	}

	// 获取职员信息列表
	private void getData() {
		// Fetches all staff in one page of size 9999999 so the name watcher can match names
		// locally.
		Util.asynTask(this, "正在获取职员信息...", new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_User>> map = (HashMap<String, List<Rw_Sys_User>>) runData;
				staffList = map.get("list");
				if (staffList == null) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				}
			}

			@Override
			public Serializable run() {
				User user = UserInfo.getUser();
				Web web = new Web(Web.staffManager_service, "/getAllUser", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&groupId=&page=1&size=9999999");
				HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
				List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", AddHapplyLot.this);
				}
			}
		});
	}

	// 物理键返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When uid is set, the back key reopens HapplyLotFrame with the member's data instead of
		// only closing; allfufen becomes the string "null" if the tag was never set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Util.isNull(uid)) {
				Intent intent = new Intent(this, HapplyLotFrame.class);
				intent.putExtra("userid", uid);
				intent.putExtra("username", username);
				intent.putExtra("fufen", userFuFen);
				intent.putExtra("password", password);
				intent.putExtra("role", role);
				intent.putExtra("allfufen", all_fen.getTag()+"");
				startActivity(intent);
				finish();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
