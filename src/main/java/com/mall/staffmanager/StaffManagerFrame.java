/*
 * Activity that loads the staff of one group from the staff service and lists them, with local
 * search, two reachable sort orders, letter jumping through the side bar, a delete confirmation
 * and a popup for adding a post or a staff member. init runs the setup steps in a fixed order, and
 * getData fills staff_list in the background, converts it with filledData and passes it to the
 * adapter. The fields staff_list and theState are shared by the search watcher, the sort dialog
 * handlers, the scroll listener and the adapter calls. Deletion starts from a handler message
 * (what 100) carrying a user name and id, goes through checkDeleteUser and deleteStaff, and on
 * success calls getData again.
 */
package com.mall.staffmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.CharacterParser;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.PartStaffAdapter;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.widget.SideBars;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("InflateParams")
public class StaffManagerFrame extends Activity implements OnClickListener {

	/**
	 * Static handles to the live screen; both are set in findView and cleared in onDestroy only
	 * while they still refer to this instance, so finishing an older instance leaves a newer one's
	 * reference in place.
	 */
	public static StaffManagerFrame managerFrame;
	public static StaffManagerFrame instance;
	private EditText staff_search;
	private SideBars sideBar;
	private TextView letterDialog;
	private ListView listview;
	private PartStaffAdapter adapter;
	private Handler handler;
	private Dialog dialog2;
	private String groupId = "";
	private String joinids = "";
	private PopupWindow distancePopup = null;
	private View letView;
	private TextView Letter;
	private TextView sort;
	/**
	 * Full list from the last load, replaced by getData with filledData copies and sorted in place
	 * by the sort dialog; search builds separate lists and leaves this one unchanged.
	 */
	List<Rw_Sys_User> staff_list = new ArrayList<Rw_Sys_User>();
	CharacterParser characterParser;
	staff_pinyinComparator pinyinComparator;
	GroupComparator gComparator;
	/**
	 * Passed to every adapter.setList call, and read by the scroll listener, which only updates
	 * the letter header in mode 0.
	 */
	private int theState = 0;// 0排序字母，1排序福分，2排序部门
	private String depName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_staff_list);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (managerFrame == this)
			managerFrame = null;
		if (instance == this)
			instance = null;
	}

	/**
	 * Order matters: findView must bind listview and the header views before setView attaches the
	 * adapter, and HandlerHome must create the handler before setView builds the adapter with it.
	 */
	private void init() {
		checkLogin();
		findView();
		getInten();
		HandlerHome();
		setView();
		getData();
		setListener();
		initSide();
	}

	private void initSide() {
		sideBar = (SideBars) findViewById(R.id.sidrbar);
		letterDialog = (TextView) findViewById(R.id.letter_dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBars.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to the first list position of that section; -1 means no
				// entry starts with it.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1 && adapter != null) {
					// Measures the first row with unspecified size specs to get a row height; for
					// example a 900 px list with 100 px rows fits 9, so the adapter state only
					// changes when there are more than 9 entries.
					View item = adapter.getView(0, null, listview);
					item.measure(0, 0);
					int ih = item.getMeasuredHeight();
					if (adapter.getCount() > listview.getMeasuredHeight() / ih) {
						adapter.setState("gone", position);
						adapter.notifyDataSetChanged();
					}
					listview.setSelection(position);
				}
			}
		});
		sideBar.setTextView(letterDialog);
	}

	private void checkLogin() {
		if (!Util.checkLoginOrNot()) {

		}
	}

	private void HandlerHome() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 100 carries a map with keys "username" and "userid" and opens the delete
				// confirmation for that user.
				case 100:
					Map<String, String> map = (Map<String, String>) msg.obj;
					checkDeleteUser(map.get("username"), map.get("userid"));
					break;
				default:
					break;
				}
			}
		};

	}

	private void getInten() {
		// Either extra may be missing and then stays null; groupId is appended to the load query
		// as it is, and its emptiness decides in getData whether the list is also stored in
		// Util.groups.
		groupId = getIntent().getStringExtra("groupid");
		depName = getIntent().getStringExtra("depname");
	}

	private void setView() {
		// The top bar is titled with the department name; tapping its add icon closes any popup
		// still showing, builds a fresh one and shows it below the tapped view.
		Util.initTop(this, depName, R.drawable.staff_top_add, null, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getPopupWindow();
				startPopupWindow();
				distancePopup.showAsDropDown(arg0);
			}
		});
		// The adapter is created only once and reused if setView runs again.
		if (adapter == null) {
			adapter = new PartStaffAdapter(this, handler);
		}
		listview.setAdapter(adapter);
	}

	private void setListener() {
		staff_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.asynTask(StaffManagerFrame.this, "正在查询...", new IAsynTask() {

					@Override
					public void updateUI(Serializable runData) {

					}

					@Override
					public Serializable run() {
						return null;
					}

					@Override
					public void onError(Throwable e) {
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list is filtered after each edit. A key of only digits is matched against
				// phone numbers, only Latin letters against the spelling produced from the real
				// name, and only Chinese characters against the real name. An empty key also
				// counts as digits, and every string contains "", so clearing the box brings back
				// every user whose phone is set. For example, "138" keeps a phone "13812345678",
				// while a mixed key such as "a1" fits no branch and shows an empty list.
				if (staff_list.size() > 0) {
					String key = staff_search.getText().toString().trim();
					List<Rw_Sys_User> listUsers = new ArrayList<Rw_Sys_User>();
					if (checkNumber(key)) {
						for (Rw_Sys_User user : staff_list) {
							String string = user.getMobilePhone();
							int result = string.indexOf(staff_search.getText().toString().trim());
							if (result != -1) {
								listUsers.add(user);
							}
						}

					} else if (checkEN(key)) {
						for (Rw_Sys_User user : staff_list) {
							String string = PinyinComparator.converterToSpell(user.getRealName());

							System.out.println(string);
							int result = string.indexOf(staff_search.getText().toString().trim());
							if (result != -1) {
								listUsers.add(user);
							}
						}

					} else if (checkZH(key)) {
						for (Rw_Sys_User user : staff_list) {
							String string = user.getRealName();
							// Unlike the other two branches, a missing real name is treated as no
							// match here.
							int result = string == null ? -1 : string.indexOf(staff_search.getText().toString().trim());
							if (result != -1) {
								listUsers.add(user);
							}
						}
					}

					// The filtered result replaces the adapter contents under the current sort
					// mode.
					adapter.clear();
					adapter.setList(listUsers, theState);
					adapter.Updata();
				} else {
					Toast.makeText(StaffManagerFrame.this, "没有员工信息", Toast.LENGTH_SHORT).show();
				}

			}

		});
		sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sortDialog();
			}
		});

		/*
		 * ///////////监听排序方式，来处理会不一样的字母显示栏/////////
		 */
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only in letter mode, the header takes the letter of staff_list at the first
				// visible position; when it already shows that letter, the adapter is told "gone"
				// for that position and refreshed.
				if (theState == 0 && staff_list != null && staff_list.size() > 0) {
					String letter = Letter.getText().toString();
					if (!letter.equals(staff_list.get(view.getFirstVisiblePosition()).getPinyin()))
						Letter.setText(staff_list.get(view.getFirstVisiblePosition()).getPinyin());
					else {
						adapter.setState("gone", view.getFirstVisiblePosition());
						adapter.Updata();
					}
				}
			}
		});

	}

	private void getData() {
		Util.asynTask(this, "正在获取您的职员...", new IAsynTask() {

			@SuppressWarnings("unchecked")
			public void updateUI(Serializable runData) {
				// run returns a map with a single "list" key, so a null value here means the
				// request produced no list.
				HashMap<String, List<Rw_Sys_User>> map = (HashMap<String, List<Rw_Sys_User>>) runData;
				staff_list = map.get("list");

				if (staff_list == null)
					Util.show("网络错误，请重试！", StaffManagerFrame.this);
				else {
					// When no group id was passed, the raw list is also stored in Util.groups.
					if (Util.isNull(groupId))
						Util.groups = staff_list;
					if (staff_list != null && staff_list.size() > 0) {
						characterParser = CharacterParser.getInstance();
						pinyinComparator = new staff_pinyinComparator();
						// Conversion must come before sorting, because the comparator reads the
						// letter key that filledData sets.
						staff_list = filledData(staff_list);
						Collections.sort(staff_list, pinyinComparator);
						letView.setVisibility(View.VISIBLE);
						Letter.setText(staff_list.get(0).getPinyin());
						adapter.setList(staff_list, theState);
						adapter.Updata();
					}
				}
			}

			@Override
			public Serializable run() {
				User user = UserInfo.getUser();
				// Requests page 1 with a very large page size so that a single call returns all
				// users.
				Web web = new Web(Web.staffManager_service, "/getAllUser", "userId="
						+ Util.get(user.getUserid()) + "&md5Pwd="
						+ UserInfo.getMd5Pwd() + "&groupId=" + groupId
						+ "&page=1&size=9999999");

				HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
				List<Rw_Sys_User> list1 = web.getList(Rw_Sys_User.class);
				map.put("list", list1);

				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", StaffManagerFrame.this);
				}
			}
		});
	}



	/**
	 * Builds new user objects that copy the displayed fields, with both userId and id taken from
	 * the source id. Each copy gets a section letter from the first character of its name's
	 * spelling, using the user id when the real name is empty; only A to Z is kept, anything else
	 * becomes "#". For example, a spelling starting with "w" gives "W", and one starting with a
	 * digit gives "#". The group name gives group_pinyin the same way.
	 */
	private List<Rw_Sys_User> filledData(List<Rw_Sys_User> list) {
		List<Rw_Sys_User> sortList = new ArrayList<>();
		for (Rw_Sys_User user : list) {
			Rw_Sys_User rw = new Rw_Sys_User();
			rw.setRealName(user.getRealName());
			rw.setUserId(user.getId());
			rw.setMobilePhone(user.getMobilePhone());
			rw.setgName(user.getgName());
			rw.setBlessing(user.getBlessing());
			rw.setJob(user.getJob());
			rw.setUserGroup(user.getUserGroup());
			rw.setId(user.getId());
			String name = user.getRealName();
			if (Util.isNull(name))
				name = user.getUserId();
			if (!Util.isNull(name)) {
				String pinyin = characterParser.getSelling(name);
				String sortPinyin = pinyin.substring(0, 1).toUpperCase();
				if (sortPinyin.matches("[A-Z]")) {

					rw.setPinyin(sortPinyin.toUpperCase());
				} else {

					rw.setPinyin("#");
				}
			} else {

				rw.setPinyin("#");
			}
			String gname = user.getgName();
			if (!Util.isNull(gname)) {
				String gPinyin = characterParser.getSelling(gname);
				String sortGpinyin = gPinyin.substring(0, 1).toUpperCase();
				if (sortGpinyin.matches("[A-Z]")) {

					rw.setGroup_pinyin(sortGpinyin.toUpperCase());
				} else {
					rw.setGroup_pinyin("#");
				}
			} else {
				rw.setGroup_pinyin("#");
			}

			sortList.add(rw);
		}
		return sortList;

	}
	/*
	 * ///////////排序对话框////////////////
	 */

	@SuppressWarnings("deprecation")
	private void sortDialog() {
		// Each option closes the dialog, empties the adapter, sets theState and the side bar
		// visibility, then sorts staff_list in place and binds it again.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_client_sort);
		LinearLayout dialog_client_sort_layout = (LinearLayout) dialog.findViewById(R.id.dialog_client_sort_layout);
		TextView sortName = (TextView) dialog.findViewById(R.id.dialog_client_sort_date);
		TextView sortLot = (TextView) dialog.findViewById(R.id.dialog_client_sort_letter);
		TextView sortGroup = (TextView) dialog.findViewById(R.id.dialog_client_sort_money);
		// The group option is hidden, so only name and blessing sorting can be picked here.
		sortGroup.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog content is four fifths of the screen width, for example 864 px on a 1080 px
		// screen.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((width / 5) * 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog_client_sort_layout.setLayoutParams(lp);
		sortName.setText("姓名排序");
		sortLot.setText("福分排序");
		sortGroup.setText("部门排序");

		sortName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adapter.clear();
				adapter.Updata();
				theState = 0;
				sideBar.setVisibility(View.VISIBLE);
				if (staff_list != null && staff_list.size() > 0) {
					ProgressDialog pd = Util.createLoadingDialog(StaffManagerFrame.this, "排序中...");
					Collections.sort(staff_list, pinyinComparator);
					letView.setVisibility(View.VISIBLE);
					Letter.setText(staff_list.get(0).getPinyin());
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					adapter.setList(staff_list, theState);
					adapter.Updata();
					listview.setSelection(0);
					pd.cancel();
					pd.dismiss();
				} else {
					letView.setVisibility(View.GONE);
				}
			}
		});
		sortLot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adapter.clear();
				adapter.Updata();
				theState = 1;
				sideBar.setVisibility(View.GONE);
				if (staff_list != null && staff_list.size() > 0) {
					ProgressDialog pd = Util.createLoadingDialog(StaffManagerFrame.this, "排序中...");
					letView.setVisibility(View.VISIBLE);
					// In blessing order the header shows a currency sign instead of a letter, and
					// the side bar is hidden.
					Letter.setText("￥");
					LotComparator lotComparator = new LotComparator();
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					Collections.sort(staff_list, lotComparator);
					adapter.setList(staff_list, theState);
					adapter.Updata();
					pd.cancel();
					pd.dismiss();
					listview.setSelection(0);
				} else {
					letView.setVisibility(View.GONE);
				}
			}
		});
		sortGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adapter.clear();
				adapter.Updata();
				theState = 2;
				sideBar.setVisibility(View.VISIBLE);
				if (staff_list != null && staff_list.size() > 0) {
					ProgressDialog pd = Util.createLoadingDialog(StaffManagerFrame.this, "排序中...");
					gComparator = new GroupComparator();
					Collections.sort(staff_list, gComparator);
					letView.setVisibility(View.VISIBLE);
					Letter.setText(staff_list.get(0).getGroup_pinyin());
					adapter.setList(staff_list, theState);
					adapter.Updata();
					listview.setSelection(0);
					pd.cancel();
					pd.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Also registers this instance in the static references before any views are looked up.
	 */
	private void findView() {
		managerFrame = this;
		instance = this;
		staff_search = (EditText) findViewById(R.id.staffmanager_search);
		listview = (ListView) findViewById(R.id.staffmanager_list);
		letView = findViewById(R.id.f_staff_staff_letter_view);
		Letter = (TextView) findViewById(R.id.f_staff_staff_letter);
		sort = (TextView) findViewById(R.id.f_staff_staff_sort);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Only the group view id reacts, opening the user group screen; any other id does nothing.
		switch (view.getId()) {		
		case R.id.staffmanager_group:
			intent = new Intent(this, UserGroupFrame.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Sorts by blessing from highest to lowest, after parsing each value as a double and
	 * truncating it to int. For example, "30" comes before "12.9", while "12.9" and "12.1" both
	 * become 12 and compare equal. A null or non-numeric value makes parseDouble throw.
	 */
	public class LotComparator implements Comparator<Rw_Sys_User> {

		@Override
		public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
			int d1 = (int) Double.parseDouble(o1.getBlessing());
			int d2 = (int) Double.parseDouble(o2.getBlessing());
			if (d1 > d2)
				return -1;
			else if (d1 < d2)
				return 1;
			else
				return 0;
		}

	}

	public class GroupComparator implements Comparator<Rw_Sys_User> {

		@Override
		public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
			// Entries whose group key is "#" or "@" are placed first, with the first argument
			// checked before the second; other keys compare alphabetically.
			if ("#".equals(o1.getGroup_pinyin()) || "@".equals(o1.getGroup_pinyin())) {
				return -1;
			} else if ("#".equals(o2.getGroup_pinyin()) || "@".equals(o2.getGroup_pinyin())) {
				return 1;
			} else {
				if (o1.getGroup_pinyin().equals(o2.getGroup_pinyin()))
					return 0;
				else
					return o1.getGroup_pinyin().compareTo(o2.getGroup_pinyin());
			}
		}

	}

	public class staff_pinyinComparator implements Comparator<Rw_Sys_User> {

		public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
			// Entries with "#" sort after every letter, and letters sort alphabetically, so keys
			// A, W and # end up in that order.
			if ("#".equals(o1.getPinyin()) && "#".equals(o2.getPinyin())) {
				return 0;
			} else if ("#".equals(o1.getPinyin())) {
				return 1;
			} else if ("#".equals(o2.getPinyin())) {
				return -1;
			} else {
				if (o1.getPinyin().equals(o2.getPinyin()))
					return 0;
				else
					return o1.getPinyin().compareTo(o2.getPinyin());
			}
		}

	}

	private boolean checkNumber(String name) {
		// The "*" quantifier also matches the empty string, which sends an empty key into the
		// phone branch; this check runs before checkEN, so it decides first.
		Pattern pa = Pattern.compile("[0-9]*");
		Matcher ma = pa.matcher(name);
		return ma.matches();
	}

	private boolean checkEN(String name) {
		Pattern pa = Pattern.compile("[a-zA-Z]*");
		Matcher ma = pa.matcher(name);
		return ma.matches();
	}

	/**
	 * 验证中文
	 */
	private boolean checkZH(String name) {
		// The "+" requires at least one character, and every character must lie in the CJK range
		// U+4E00 to U+9FA5.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p.matcher(name);
		return m.matches();
	}

	@SuppressWarnings("deprecation")
	private void checkDeleteUser(String staffName, final String uid) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_tishi, null);
		dialog2 = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog is shown before its width is set to four fifths of the screen and before its
		// window content is replaced with the inflated layout.
		dialog2.show();
		android.view.WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
		params.width = width * 4 / 5;
		dialog2.getWindow().setAttributes(params);
		dialog2.getWindow().setContentView(layout);
		TextView tishi = (TextView) layout.findViewById(R.id.tishi);
		Button returns = (Button) layout.findViewById(R.id.returns);
		Button queren = (Button) layout.findViewById(R.id.queding);
		tishi.setText("确定要删除职员：" + staffName + "？");
		returns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
			}
		});
		// Confirming closes the dialog and starts the delete for the uid captured from the handler
		// message; cancel only closes it.
		queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
				deleteStaff(uid);
			}
		});
		// Touches outside the dialog do not close it, so one of the two buttons must be used.
		dialog2.setCanceledOnTouchOutside(false);
	}

	/**
	 * Sends the delete in the background with the current user's URL-encoded id and password hash.
	 * A reply of exactly "success" clears the list and reloads it through getData, any other reply
	 * text is shown as a toast, and null shows the network error message.
	 */
	private void deleteStaff(final String uid) {
		Util.asynTask(this, "正在删除职员...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null)
					Util.show("网络错误，请重试！", StaffManagerFrame.this);
				else {
					String string = (String) runData;
					if (string.equals("success")) {
						Toast.makeText(StaffManagerFrame.this, "删除成功", Toast.LENGTH_SHORT).show();
						adapter.clear();
						adapter.Updata();
						getData();
					} else {
						Toast.makeText(StaffManagerFrame.this, string, Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.staffManager_service, "/delStaffUser", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd() + "&uid=" + uid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", StaffManagerFrame.this);
				}
			}
		});
	}
	/*
	 * 显示弹窗
	 */
	@SuppressWarnings("deprecation")
	private void startPopupWindow() {

		// Inflates the popup with two entries: adding a post opens AddGroupFrame with the group id
		// and name, and adding a user opens a_AddStaffInfo with the group id.
		View pview = getLayoutInflater().inflate(R.layout.staff_adduserordep, null, false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;

		RelativeLayout add_dep = (RelativeLayout) pview.findViewById(R.id.add_dep);
		RelativeLayout add_user = (RelativeLayout) pview.findViewById(R.id.add_user);
		TextView add_dep_add_duty = (TextView) pview.findViewById(R.id.add_dep_add_duty);

		add_dep_add_duty.setText("  添加岗位");
		add_dep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
				Intent intent = new Intent(StaffManagerFrame.this, AddGroupFrame.class);
				intent.putExtra("dowhat", "addduty");
				intent.putExtra("groupid", groupId);
				intent.putExtra("groupName", depName);
				startActivity(intent);
			}
		});

		add_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
				Intent intent = new Intent(StaffManagerFrame.this, a_AddStaffInfo.class);
				// The "join" extra is only sent when joinids is non-empty.
				if (!TextUtils.isEmpty(joinids)) {
				  intent.putExtra("join", joinids);
				}
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		});

		initpoputwindow(pview);
	}

	/**
	 * The early return only leaves this method; the caller still goes on to build and show a new
	 * popup.
	 */
	private void getPopupWindow() {
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
			return;
		}
	}

	@SuppressWarnings("deprecation")
	private void initpoputwindow(View view) {
		// The popup is focusable and spans the full width; the empty BitmapDrawable gives it a
		// background, which older Android versions need before a touch outside the popup dismisses
		// it.
		distancePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
	}

}
