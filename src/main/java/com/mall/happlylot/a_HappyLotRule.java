/*
 * Screen for viewing and adding lot-score rules. A ViewPager holds an award fragment and a duty
 * fragment, and it stays in step with a two-button RadioGroup. A top add button opens a popup
 * whose two entries each open an input dialog. The award dialog posts a rule through AddAwardRule.
 * The duty dialog matches the typed department name against partList, which getDep fills at start,
 * then calls addDutyLot for a known department or AddPartAndLot for a new one. Every server call
 * runs through Util.asynTask, which builds a Web request in run() and handles the reply in
 * updateUI.
 */
package com.mall.happlylot;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.staff_pageAdapter;
import com.mall.fragment.f_StaffRule_AwardLot;
import com.mall.fragment.f_staffRule_DutyLot;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_Station2;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class a_HappyLotRule extends FragmentActivity {

	private ImageView topBack, topAdd;
	private TextView topTitle;
	private RadioGroup radioGroup;
	private RadioButton radioButtonAward, radioButtonDuty;
	private ViewPager viewPager;
	/**
	 * Page fragments in adapter order; AWARD and DUTY serve both as page indexes and as dialog
	 * selectors, so index 0 must stay the award page and index 1 the duty page.
	 */
	private List<Fragment> ViewsList = null;
	/**
	 * The add popup; showPop uses whether it exists and is showing to decide between closing it
	 * and building a new one.
	 */
	private PopupWindow pop = null;
	private Handler handler = null;
	/**
	 * Last popup entry chosen, AWARD or DUTY, which is passed on to showHappylotDialog.
	 */
	private int indexForChoose = 0;
	private static final int AWARD = 0;
	private static final int DUTY = 1;
	/**
	 * Groups from /getAllGroup, read by the duty dialog's name matching; it is empty until
	 * getDep's reply arrives and takes the reply's value even when that is null.
	 */
	private List<Rw_Sys_Group> partList = new ArrayList<Rw_Sys_Group>();
	// 返回码3210：更新界面
	public static final int UPDATA = 3210;
	/**
	 * Posts of one group, filled by getStations and searched by name to set jobId.
	 */
	private List<Rw_Sys_Station> jobList = new ArrayList<Rw_Sys_Station>();
	/**
	 * Post scores from /getPostBelssing, searched by getData for the entry whose id and name both
	 * match.
	 */
	private List<Rw_Sys_Station2> dutyList = new ArrayList<Rw_Sys_Station2>();
	// 部门id
	private String partId = "";
	// 岗位id
	private String jobId = "";
	// 是否有该部门
	private boolean hasPart = false;
	private EditText edjobNum;
	private EditText edjobName;
	private Button dsure;
	/**
	 * Score text of the post matched by getData; it keeps its last value when a later search finds
	 * no match.
	 */
	private String dutyBlessing = "";
	/**
	 * Set to true once getData finds that the post already has a score.
	 */
	private boolean hasSet = false;
	private TextView LotIntroduce;
	private TextView lotSet;
	/**
	 * LOTSET and LOTWHAT pick which text showdWhatFufen shows.
	 */
	private static final int LOTSET = 11;
	private static final int LOTWHAT = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_happylot_rule);
		init();
	}

	/**
	 * Views are looked up before the pager and listeners use them. getDep only starts a background
	 * load, so partList may still be empty when the duty dialog is first opened.
	 */
	private void init() {
		findView();
		initViewPager();
		getDep();
		setListener();
	}

	/**
	 * 获取部门数据
	 */
	private void getDep() {
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				// run() wraps the list in a HashMap under "list" so that it fits the Serializable
				// return type; a null entry means the request produced no list.
				@SuppressWarnings("unchecked")
				List<Rw_Sys_Group> list = (List<Rw_Sys_Group>) ((HashMap<String, Object>) runData)
						.get("list");
				// partList takes the server result even when it is null. The posts of every
				// group are loaded here (an empty gid asks for all).
				partList = list;
				if (list == null) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
					return;
				} else {
					if (partList != null && partList.size() > 0) {
						getDepPost("");
					}

				}
			}

			@Override
			public Serializable run() {
				// The user id passes through Util.get, while the md5 password is appended as
				// stored.
				Web web = new Web(Web.staffManager_service, "/getAllGroup",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd());
				HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
				map.put("list", web.getList(Rw_Sys_Group.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				// Only timeouts show a message; other failures end silently and leave partList as
				// it was.
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				}
			}
		});
	}

	/**
	 * 获取当前部门的岗位数据
	 * 
	 * @param groupId
	 *            部门ID
	 */
	public void getDepPost(final String groupId) {

		Util.asynTask(new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				} else {
					// The posts go into the shared static HapplyLotUtil.allStations. A map whose
					// entry is null stores null there.
					HapplyLotUtil.allStations = (List<Rw_Sys_Station>) ((HashMap<Integer, Object>) runData)
							.get(1);
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// Here the user id is URL-encoded as UTF-8; every Java platform supports
					// UTF-8, so the catch below does not run in practice.
					web = new Web(Web.staffManager_service, "/getGroupPost",
							"userId="
									+ URLEncoder.encode(
											UserInfo.getUser().getUserid(),
											"UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&gid=" + groupId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				List<Rw_Sys_Station> list = web.getList(Rw_Sys_Station.class);
				HashMap<Integer, List<Rw_Sys_Station>> map = new HashMap<Integer, List<Rw_Sys_Station>>();
				// The list sits under the Integer key 1, which updateUI reads back.
				map.put(1, list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				}
			}
		});
	}

	/**
	 * Supplies the handler that AddAwardRule sends UPDATA to after a rule is added; until this is
	 * called the field stays null.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void setListener() {
		// Picking a radio button moves the pager to the matching page, and the pager listener
		// below checks the matching button, so tapping and swiping stay in step.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.a_staff_happylot_rule_radiobutton_award:
					viewPager.setCurrentItem(AWARD);
					break;
				case R.id.a_staff_happylot_rule_radiobutton_duty:
					viewPager.setCurrentItem(DUTY);
					break;

				default:
					break;
				}
			}
		});
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case AWARD:
					radioButtonAward.setChecked(true);
					break;
				case DUTY:
					radioButtonDuty.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				a_HappyLotRule.this.finish();
			}
		});

		topAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop();
			}
		});

		// LOTWHAT keeps the dialog layout's own text, while LOTSET swaps in R.string.lotset.
		LotIntroduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showdWhatFufen(LOTWHAT);
			}
		});
		lotSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showdWhatFufen(LOTSET);
			}
		});

	}

	/**
	 * 点击添加按钮弹出窗口
	 */
	protected void showPop() {

		// A visible popup is closed and dropped. Otherwise a fresh one is inflated and shown,
		// including after an earlier one was closed by an outside touch or an entry click.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		} else {
			initPop();
		}

	}

	/**
	 * 初始化pop窗口
	 */
	private void initPop() {
		View view = getLayoutInflater().inflate(R.layout.pop_staff_happylot,
				null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.a_staff_happylot_pop_layout);
		LinearLayout.LayoutParams llp = (LayoutParams) layout.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup takes a third of the screen width and wraps its height: 1080 px gives 360 px.
		// The same size is passed to the PopupWindow.
		int width = dm.widthPixels / 3;
		int height = LayoutParams.WRAP_CONTENT;
		llp.width = width;
		llp.height = height;
		layout.setLayoutParams(llp);
		View dutyView = view
				.findViewById(R.id.a_staff_happylot_pop_ll_dutylot);
		View awardView = view
				.findViewById(R.id.a_staff_happylot_pop_ll_awardlot);
		pop = new PopupWindow(view, width, height);

		dutyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each entry closes the popup before opening its dialog. pop is not reset here, so
				// the next tap on the add button finds it not showing and builds a new one.
				pop.dismiss();
				indexForChoose = DUTY;
				showHappylotDialog(indexForChoose);
			}
		});

		awardView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				indexForChoose = AWARD;
				showHappylotDialog(indexForChoose);
			}
		});

		// Focus, outside touch and a background drawable are set together; older platform versions
		// need the background before a touch outside dismisses the popup.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Shown just under the add icon, shifted down 10 px.
		pop.showAsDropDown(topAdd, 0, 10);
	}

	/**
	 * 展示对应的dialog
	 * 
	 * @param index
	 */
	private void showHappylotDialog(int index) {
		// index picks which layout fills the dialog. Any value other than AWARD or DUTY leaves a
		// dialog that is created but never shown.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		switch (index) {
		case AWARD:
			dialog.setContentView(R.layout.dialog_happylot_award);
			LinearLayout layout = (LinearLayout) dialog
					.findViewById(R.id.dialog_happylot_award_layout);
			final EditText edName = (EditText) dialog
					.findViewById(R.id.dialog_happylot_ed_award_name);
			final EditText edNum = (EditText) dialog
					.findViewById(R.id.dialog_happylot_ed_award_number);
			Button sure = (Button) dialog
					.findViewById(R.id.dialog_happylot_button_award_sure);
			Button cancel = (Button) dialog
					.findViewById(R.id.dialog_happylot_ed_award_cancel);
			TextView view = (TextView) dialog
					.findViewById(R.id.dialog_happylot_tv_award_name);

			// Four fifths of the screen width, with the integer division done first: 1080 gives
			// 1080/5 = 216, times 4 = 864 px, and 1078 gives 215 × 4 = 860 px.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					dm.widthPixels / 5 * 4, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(llp);
			sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Name and score must both be non-blank. The score text is sent as typed, and
					// this dialog always passes an empty remark.
					if (Util.isNull(edName.getText().toString().trim())) {
						Util.show("请输入奖励名称！", a_HappyLotRule.this);
					} else if (Util.isNull(edNum.getText().toString().trim())) {
						Util.show("请输入奖励分值！", a_HappyLotRule.this);
					} else {
						dialog.dismiss();

						AddAwardRule(edName.getText().toString().trim(), edNum
								.getText().toString().trim(), "");
					}

				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

			break;
		case DUTY:
			dialog.setContentView(R.layout.dialog_happylot_duty);
			// The duty dialog keeps its score field, name field and confirm button in fields
			// rather than locals; getData writes a found score into edjobNum, so it reaches
			// whichever duty dialog was opened last.
			LinearLayout dlayout = (LinearLayout) dialog
					.findViewById(R.id.dialog_happylot_duty_layout);
			/* 输入部门名称 */
			final EditText edPartName = (EditText) dialog
					.findViewById(R.id.dialog_happylot_ed_part_name);
			/* 输入岗位福分值 */
			edjobNum = (EditText) dialog
					.findViewById(R.id.dialog_happylot_ed_duty_number);
			/* 输入岗位名称 */
			edjobName = (EditText) dialog
					.findViewById(R.id.dialog_happylot_ed_duty_name);
			/* 确定 */
			dsure = (Button) dialog
					.findViewById(R.id.dialog_happylot_button_duty_sure);
			/* 取消 */
			Button dcancel = (Button) dialog
					.findViewById(R.id.dialog_happylot_ed_duty_cancel);
			/* 岗位名称标题 */
			TextView dview = (TextView) dialog
					.findViewById(R.id.dialog_happylot_duty_name);

			LinearLayout.LayoutParams dllp = new LinearLayout.LayoutParams(
					dm.widthPixels / 5 * 4, LayoutParams.WRAP_CONTENT);
			dlayout.setLayoutParams(dllp);

			edPartName.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Only an exact match of the trimmed text against a group name sets partId and
				// hasPart; the submit matches again from a cleared hasPart.
				@Override
				public void afterTextChanged(Editable s) {
					// A later edit that no longer matches any group leaves partId and hasPart as
					// the earlier match set them.
					if (partList != null && partList.size() > 0) {
						for (Rw_Sys_Group group : partList) {
							if (edPartName.getText().toString().trim()
									.equals(group.getGroupName())) {
								partId = group.getId();
								hasPart = true;
								break;
							}
						}
					}
				}
			});

			dsure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Department, post and score are checked in that order and the first blank one
					// is reported; the dialog stays open for correction.
					if (Util.isNull(edPartName.getText().toString().trim())) {
						Util.show("请输入部门名称！", a_HappyLotRule.this);
					} else if (Util.isNull(edjobName.getText().toString()
							.trim())) {
						Util.show("请输入岗位名称！", a_HappyLotRule.this);
					} else if (Util.isNull(edjobNum.getText().toString().trim())) {
						Util.show("请输入岗位分值！", a_HappyLotRule.this);
					} else {
						dialog.dismiss();
						String partName = edPartName.getText().toString()
								.trim();
						String dutyName = edjobName.getText().toString().trim();
						String lotNum = edjobNum.getText().toString().trim();
						// The match is redone on the final text from a cleared flag, so a match
						// made while typing cannot carry over: after typing "Sales" and then
						// changing it to "Sales2", the request goes to AddPartAndLot unless a
						// group is named "Sales2".
						hasPart = false;
						if (partList != null && partList.size() > 0) {
							for (Rw_Sys_Group group : partList) {
								if (edPartName.getText().toString().trim()
										.equals(group.getGroupName())) {
									partId = group.getId();
									hasPart = true;
									break;
								}
							}
						}
						// A known department adds only the post under its id; an unknown one is
						// created together with the post and score in one request.
						if (hasPart) {
							addDutyLot(partId, dutyName, lotNum);
						} else {
							AddPartAndLot(partName, dutyName, lotNum);
						}
					}
				}
			});
			dcancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();

			break;
		}
	}

	/**
	 * 当前设定的部门不存在，添加部门，岗位和福分值
	 * 
	 * @param partName
	 * @param dutyName
	 * @param lotNum
	 */
	private void AddPartAndLot(final String partName, final String dutyName,
			final String lotNum) {
		// A progress message shows while /addGroup runs. A "success" reply closes the screen; any
		// other reply text is shown as is.
		Util.asynTask(a_HappyLotRule.this, "正在添加新部门...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				} else {
					if (("" + runData.toString()).equals("success")) {
						a_HappyLotRule.this.finish();

					} else {
						Util.show("" + runData.toString(), a_HappyLotRule.this);
					}
				}
			}

			@Override
			public Serializable run() {
				User user = UserInfo.getUser();
				// Names go through Util.get, while the score is appended as typed.
				final Web web = new Web(Web.staffManager_service, "/addGroup",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&groupName="
								+ Util.get(partName) + "&postName="
								+ Util.get(dutyName) + "&blessing=" + lotNum);
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				}
			}
		});
	}

	/**
	 * 添加岗位福分值
	 * 
	 * @param partId
	 *            部门ID
	 * @param dutyName
	 *            岗位名称
	 * @param lotNum
	 *            福分值
	 */
	public void addDutyLot(final String partId, final String dutyName,
			final String lotNum) {
		// Same flow as AddPartAndLot, but against /addGroupPost, and it shows a toast before
		// closing on "success".
		Util.asynTask(a_HappyLotRule.this, "正在添加岗位福分...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				} else {
					if (("" + runData.toString()).equals("success")) {
						Util.show("添加成功", a_HappyLotRule.this);
						a_HappyLotRule.this.finish();
					} else {
						Util.show("" + runData.toString(), a_HappyLotRule.this);
					}
				}
			}

			@Override
			public Serializable run() {

				User user = UserInfo.getUser();
				// groupId is appended as taken from the matched group, without Util.get.
				final Web web = new Web(Web.staffManager_service,
						"/addGroupPost", "userId="
								+ Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&groupId=" + partId
								+ "&name=" + Util.get(dutyName) + "&blessing=" + lotNum);
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				}
			}
		});
	}

	/**
	 * Posts a new award rule to /addInstitutionInfo. On "success" it shows a toast and sends
	 * UPDATA to handler; other replies are dropped without a message; a null reply or any error
	 * shows a network toast.
	 */
	private void AddAwardRule(final String title, final String blessing,
			final String remark) {
		final User user = UserInfo.getUser();
		Util.asynTask(this, "添加中…", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData != null) {
					if ("success".equals(runData.toString())) {
						Toast.makeText(a_HappyLotRule.this, "添加成功", Toast.LENGTH_SHORT).show();
						Message.obtain(handler, UPDATA).sendToTarget();
					}
				} else {
					Toast.makeText(a_HappyLotRule.this, "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			@Override
			public Serializable run() {

				Web web = new Web(Web.staffManager_service,
						"/addInstitutionInfo", "userId="
								+ Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&title=" + Util.get(title)
								+ "&blessing=" + blessing + "&remark=" + remark);
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(a_HappyLotRule.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * The order of additions fixes the page indexes that AWARD and DUTY refer to; the pager opens
	 * on the award page.
	 */
	private void initViewPager() {
		ViewsList = new ArrayList<Fragment>();
		ViewsList.add(0, new f_StaffRule_AwardLot());
		ViewsList.add(1, new f_staffRule_DutyLot());
		viewPager.setAdapter(new staff_pageAdapter(
				getSupportFragmentManager(), ViewsList));
		viewPager.setCurrentItem(0);
	}

	private void findView() {
		topBack = (ImageView) findViewById(R.id.a_staff_topback);
		topTitle = (TextView) findViewById(R.id.a_staff_toptitle);
		topTitle.setText("福分规则");
		topAdd = (ImageView) findViewById(R.id.a_staff_topadd);
		topAdd.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup) findViewById(R.id.a_staff_happylot_rule_radiogroup);
		radioButtonAward = (RadioButton) findViewById(R.id.a_staff_happylot_rule_radiobutton_award);
		radioButtonDuty = (RadioButton) findViewById(R.id.a_staff_happylot_rule_radiobutton_duty);
		viewPager = (ViewPager) findViewById(R.id.a_staff_happylot_rule_viewpager);
		LotIntroduce = (TextView) findViewById(R.id.happly_lor_rule_induce);
		lotSet = (TextView) findViewById(R.id.happly_lor_set_induce);
	}

	/**
	 * 点击 “福分介绍” 提示对话框
	 */
	@SuppressLint("NewApi")
	private void showdWhatFufen(int what) {

		// The Builder constructor that takes a theme needs API 11, which is why NewApi is
		// suppressed.
		final AlertDialog alert = new AlertDialog.Builder(this, R.style.dialog)
				.create();
		View view = LayoutInflater.from(this).inflate(R.layout.what_is_fufen,
				null);

		view.findViewById(R.id.connot_yzm_but).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						alert.dismiss();
					}
				});

		if (what == LOTSET) {
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(getResources().getString(R.string.lotset));
		}

		// The dialog is shown first, then its window is resized to the full display width and
		// height and its content is replaced with the inflated view. AlertDialog fills its window
		// while being shown, so setting the view afterwards is what makes this layout appear.
		alert.show();

		WindowManager.LayoutParams parms = alert.getWindow().getAttributes();
		int width = alert.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		parms.height = height;
		parms.width = width;
		alert.getWindow().setAttributes(parms);

		alert.getWindow().setContentView(view);

	}

	/**
	 * Loads the posts of group gid and looks for the one called name to set jobId. If an id is
	 * then present, it calls getData to check whether that post already has a score. When no name
	 * matches, jobId keeps any value from an earlier lookup.
	 */
	private void getStations(final String gid, final String name) {
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				@SuppressWarnings("unchecked")
				List<Rw_Sys_Station> list = (List<Rw_Sys_Station>) ((HashMap<String, Object>) runData)
						.get("list");
				if (list == null) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				} else {
					jobList = list;
					if (jobList != null && jobList.size() > 0) {
						for (int i = 0; i < jobList.size(); i++) {
							if (name.equals(jobList.get(i).getName())) {
								jobId = jobList.get(i).getId();
								break;
							}
						}
					}
					if (!Util.isNull(jobId)) {
						getData(name, gid);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service, "/getGroupPost",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&gid=" + gid);
				HashMap<String, List<Rw_Sys_Station>> map = new HashMap<String, List<Rw_Sys_Station>>();
				map.put("list", web.getList(Rw_Sys_Station.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				}
			}
		});
	}

	/**
	 * Fetches the post scores of group gid and looks for the entry that matches both jobId and
	 * jobName. When its stored score is non-blank, the method fills edjobNum, warns that the post
	 * already has a score, and sets hasSet.
	 */
	public void getData(final String jobName, final String gid) {
		Util.asynTask(new IAsynTask() {

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				} else {
					dutyList = (List<Rw_Sys_Station2>) ((HashMap<String, Object>) runData)
							.get("list");
					if (dutyList != null && dutyList.size() > 0) {
						for (int i = 0; i < dutyList.size(); i++) {
							if (dutyList.get(i).getId().equals(jobId)
									&& dutyList.get(i).getName()
											.equals(jobName)) {
								dutyBlessing = dutyList.get(i).getBlessing();
								break;
							}
						}
						if (!Util.isNull(dutyBlessing.trim())) {
							// A numeric score is shown as a whole number with the fraction cut
							// off, so "12.0" and "12.7" both become "12". Text that is not a
							// number is shown unchanged.
							if (Util.isDouble(dutyBlessing)) {
								edjobNum.setText(""
										+ (int) Double
												.parseDouble(dutyBlessing));
							} else {
								edjobNum.setText(dutyBlessing);
							}
							Util.show("该岗位已设置福分，不能重复添加！", a_HappyLotRule.this);
							hasSet = true;
						}
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// postId is sent empty; the post is picked out on the client by id and name.
					web = new Web(Web.staffManager_service, "/getPostBelssing",
							"userId="
									+ URLEncoder.encode(
											UserInfo.getUser().getUserid(),
											"UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&gid=" + gid
									+ "&postId=");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				List<Rw_Sys_Station2> list = web
						.getList(Rw_Sys_Station2.class);
				HashMap<String, List<Rw_Sys_Station2>> map = new HashMap<String, List<Rw_Sys_Station2>>();
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", a_HappyLotRule.this);
				}
			}
		});
	}

}
