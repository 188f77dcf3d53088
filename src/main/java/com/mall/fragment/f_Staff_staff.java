/*
 * Shows the logged-in user's staff in a list that can be searched, sorted three ways and pruned by
 * deleting entries. getData fetches every user from the staff service on a background task.
 * filledData copies each record and tags it with the upper-case first pinyin letter of its real
 * name and of its group name. staff_list then holds those records sorted by name letter, and
 * listForGroup holds the same objects for the group view. The sort dialog, search box, side letter
 * bar, scroll listener and delete flow all refill the single StaffManagerAdapter from these two
 * lists, with theState choosing the mode.
 */
package com.mall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.CharacterParser;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.StaffManagerAdapter;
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

public class f_Staff_staff extends Fragment {
	/**
	 * Floating header text that shows the section key of the first visible row; letView is the
	 * container the sort and load code shows or hides.
	 */
	private TextView Letter;
	private View letView, view;
	private Context mContext;
	private ListView listview;
	private EditText searchEdit;
	/**
	 * Users returned by the last fetch after filledData has run on them. Each fetch replaces the
	 * list object rather than clearing it, and the search filter reads only this list.
	 */
	List<Rw_Sys_User> staff_list = new ArrayList<Rw_Sys_User>();
	/**
	 * Holds the same Rw_Sys_User objects as staff_list, copied in before the name sort. It is only
	 * reordered, by group letter, when group mode is picked.
	 */
	List<Rw_Sys_User> listForGroup = new ArrayList<Rw_Sys_User>();
	/**
	 * A search replaces this field with a new adapter, so every other path reads the field to
	 * reach the adapter currently on the list.
	 */
	StaffManagerAdapter adapter;
	/**
	 * Static, so the flag is shared by every instance of this fragment. onStart fetches only while
	 * it is false, and onDestroy and onDestroyView set it back so that the next instance or view loads again.
	 */
	public static Boolean load = false;
	private ImageView search;
	/**
	 * Created in setHandler before setList hands it to the adapter constructor, which is why init
	 * calls them in that order.
	 */
	private Handler handler;
	private TextView sort;
	CharacterParser characterParser;
	staff_pinyinComparator pinyinComparator;
	GroupComparator gComparator;

	/**
	 * Private and never reassigned in this class, so getData always builds its request with an
	 * empty groupId.
	 */
	private String groupId = "";
	/**
	 * Built in getData as the JoinUserIds of all fetched users joined by "--"; for users a, b and
	 * c it becomes "a--b--c".
	 */
	private String joinids = "";
	private SideBars sideBar;
	private TextView letterDialog;

	/**
	 * Set only by the sort dialog. The search reset, the scroll header and the delete refill read
	 * it to choose between staff_list and listForGroup and to tell the adapter the mode.
	 */
	private int theState = 0;

	// 0 = 姓名排序 1 = 福分排序 2 = 部门排序

	@Override
	public void onAttach(Context context) {
		Log.e("Tag", "onAttach");
		super.onAttach(context);
		// Kept for getData's empty-list branch, which casts it to Activity for the loading dialog.
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.e("Tag", "onCreateView");
		view = inflater.inflate(R.layout.f_staff_staff, null);
		init();
		return view;
	}

	/**
	 * findView must run first because every later step reads the views it looks up. setHandler
	 * must come before setList, and initSide only touches the adapter when a letter is touched.
	 */
	private void init() {
		findView();
		setHandler();
		setList();
		setListener();
		initSide();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("信息", "重新加载");
	}

	private void initSide() {
		sideBar = (SideBars) view.findViewById(R.id.sidrbar);
		letterDialog = (TextView) view.findViewById(R.id.letter_dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBars.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection yields -1 when no row starts with the touched letter; then
				// the list does not move.
				if (position != -1 && adapter!=null) {
					// Inflates row 0 and measures it with unspecified specs to get one row's
					// height. For example, 60 px rows in a 600 px list fit 10 rows, so with 25
					// rows the adapter is given "gone" and the position before scrolling.
					View item = adapter.getView(0,null,listview);
					item.measure(0, 0);
					int ih=item.getMeasuredHeight();
					//ih为每一项的高度
					if (adapter.getCount()>(listview.getMeasuredHeight()/ih)) {
						adapter.setState("gone",position);
						adapter.notifyDataSetChanged();
					}
					listview.setSelection(position);
				}
			}
		});
		sideBar.setTextView(letterDialog);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.e("Tag", "setUserVisibleHint");
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("可见否", isVisibleToUser+"");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("Tag", "onStart");
		// The static flag makes only the first onStart after a create or view rebuild fetch; later
		// starts reuse the loaded lists.
		if (!load) {
			getData();
			load = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		load = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		load = false;
	}

	private void setList() {
		// Receives handler, which the adapter uses to send delete requests back as message 100.
		adapter = new StaffManagerAdapter(getActivity(), handler);
			listview.setAdapter(adapter);
	}

	private void setListener() {

		// 监听搜索框内容变化
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty box restores the full list of the current mode: listForGroup in group
				// mode, otherwise staff_list, which keeps its last name or blessing order. If
				// nothing was loaded yet, it fetches again instead.
				if (Util.isNull(searchEdit.getText().toString())) {
					if (staff_list != null&&staff_list.size() > 0) {
						adapter.clear();
						adapter.setList(theState == 2 ? listForGroup : staff_list, theState);
						adapter.Updata();
					} else {
						getData();
					}

				} else {

					// run returns null, so the filtering happens entirely in updateUI on the UI
					// thread. The box text is read again there rather than taken from the
					// Editable.
					Util.asynTask2(getActivity(), "正在查询...", new IAsynTask() {

						@Override
						public void updateUI(Serializable runData) {
							// With no loaded staff, a toast is shown and the list is left as it
							// is.
							if (staff_list.size() > 0) {
								String key = searchEdit.getText().toString().trim();
								List<Rw_Sys_User> listUsers = new ArrayList<Rw_Sys_User>();
								// The key picks one match rule in this order: digits against phone
								// numbers, Latin letters against spelled names, Chinese characters
								// against names. A mixed key such as "a1" matches none and gives
								// an empty result. A key of only spaces trims to "", which [0-9]*
								// accepts, and indexOf("") is 0, so every user is kept.
								if (checkNumber(key)) {
									for (Rw_Sys_User user : staff_list) {
										String string = user.getMobilePhone();
										int result = string.indexOf(searchEdit.getText().toString().trim());
										if (result != -1) {
											listUsers.add(user);
										}
									}
								}else if (checkEN(key)) {
									for (Rw_Sys_User user : staff_list) {
										// Real name and group name are spelled out with
										// converterToSpell and the key is searched inside each
										// with a case-sensitive indexOf; a hit in either keeps the
										// user.
										String string1 = PinyinComparator.converterToSpell(user.getRealName());
										String string2 = PinyinComparator.converterToSpell(user.getgName());
										System.out.println(string1);
										int result = string1.indexOf(searchEdit.getText().toString().trim());
										int result2 = string2.indexOf(searchEdit.getText().toString().trim());
										if (result != -1 ||result2!= -1) {
											listUsers.add(user);
										}
									}
								}else if (checkZH(key)) {
									for (Rw_Sys_User user : staff_list) {
										String string = user.getRealName();
										String string2 = user.getgName();
										// A null name or group name counts as no match here, so
										// such users are simply skipped.
										int result = string == null ? -1 : string.indexOf(searchEdit.getText().toString().trim());
										int result2 = string2 == null ? -1 : string2.indexOf(searchEdit.getText().toString().trim());
										if (result != -1||result2 != -1) {
											listUsers.add(user);
										}
									}
								}
								// The result goes into a fresh adapter set on the list. That
								// adapter stays in the field, so clearing the box later refills
								// this new one.
								adapter = new StaffManagerAdapter(getActivity(),handler);
								listview.setAdapter(adapter);
								adapter.addList(listUsers);
								adapter.Updata();
							}else{
								Toast.makeText(getActivity(), "没有员工信息", Toast.LENGTH_SHORT).show();
							}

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

			}
		});

		// 监听排序事件
		sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortDialog();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean Last = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (Last && scrollState == SCROLL_STATE_IDLE) {

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Marks that the last row has been reached; the idle callback reads this flag.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					Last = true;
				}
				// Keeps the floating header letter in step with the first visible row, read from
				// the adapter, so it follows whichever list is shown (a search result, staff_list,
				// or listForGroup in group mode). In blessing mode the header stays at "￥".
				if (theState == 0) {
					// Guards getItem against a first visible position past the adapter's end,
					// which can happen right after the adapter was cleared or refilled.
					if (adapter.getCount() > view.getFirstVisiblePosition()) {
						String letter = Letter.getText().toString();
						// If the first row's letter differs, only the header text changes. If it
						// already matches, the adapter gets "gone" for that row and is refreshed.
						if (!letter.equals(((Rw_Sys_User) adapter.getItem(
								view.getFirstVisiblePosition())).getPinyin())) {
							Letter.setText(((Rw_Sys_User) adapter.getItem(
									view.getFirstVisiblePosition())).getPinyin());
						} else {
							adapter.setState("gone", view.getFirstVisiblePosition());
							adapter.Updata();
						}

					}
				} else if (theState == 2) {
					// Group mode does the same as name mode but compares the group-name letter.
					if (adapter.getCount() > view.getFirstVisiblePosition()) {
						String letter = Letter.getText().toString();
						if (!letter.equals(((Rw_Sys_User) adapter.getItem(
								view.getFirstVisiblePosition())).getGroup_pinyin())) {
							Letter.setText(((Rw_Sys_User) adapter.getItem(
									view.getFirstVisiblePosition()))
									.getGroup_pinyin());
						} else {
							adapter.setState("gone", view.getFirstVisiblePosition());
							adapter.Updata();
						}

					}
				}
			}
		});
	}

	private void sortDialog() {

		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(R.layout.dialog_client_sort);
		LinearLayout dialog_client_sort_layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_client_sort_layout);
		TextView sortName = (TextView) dialog
				.findViewById(R.id.dialog_client_sort_date);
		TextView sortLot = (TextView) dialog
				.findViewById(R.id.dialog_client_sort_letter);
		TextView sortGroup = (TextView) dialog
				.findViewById(R.id.dialog_client_sort_money);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog body is 4/5 of the screen width, divided first: 1080 px gives 1080/5*4 = 864
		// px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				width / 5 * 4, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog_client_sort_layout.setLayoutParams(lp);

		sortName.setText("姓名排序");
		sortLot.setText("福分排序");
		sortGroup.setText("部门排序");

		sortName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each option clears the adapter first, so an empty list stays empty and the
				// header view is hidden in the name and blessing cases.
				adapter.clear();
				sideBar.setVisibility(View.VISIBLE);
				theState = 0;
				if (staff_list!=null&&staff_list.size()>0){
					final ProgressDialog pd = Util.createLoadingDialog(
							getActivity(), "排序中...");

					// Orders by name letter with "#" rows last. The header is then set to the
					// first row's letter and the list scrolls back to the top.
					Collections.sort(staff_list, pinyinComparator);

					letView.setVisibility(View.VISIBLE);
					Letter.setText(staff_list.get(0).getPinyin());
					System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
					adapter.setList(staff_list, theState);
					adapter.Updata();
					listview.setSelection(0);
					pd.cancel();pd.dismiss();
				}else{
					letView.setVisibility(View.GONE);
				}

			}
		});
		sortLot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adapter.clear();
				// Blessing mode hides the side bar and shows a fixed "￥" header instead of a
				// letter.
				sideBar.setVisibility(View.GONE);
				theState = 1;
				if (staff_list!=null&&staff_list.size()>0){
					final ProgressDialog pd = Util.createLoadingDialog(
							getActivity(), "排序中...");
					letView.setVisibility(View.VISIBLE);
					Letter.setText("￥");
					LotComparator lotComparator = new LotComparator();
					System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
					// LotComparator puts the highest truncated blessing first.
					Collections.sort(staff_list, lotComparator);
					adapter.setList(staff_list, theState);
					adapter.Updata();
					listview.setSelection(0);
					pd.cancel();pd.dismiss();
				}else{
					letView.setVisibility(View.GONE);
				}
			}
		});
		sortGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				adapter.clear();
				adapter.Updata();
				theState = 2;
				sideBar.setVisibility(View.VISIBLE);
				// With an empty listForGroup, nothing is shown and the header view keeps whatever
				// visibility it had before.
				if (listForGroup!=null&&listForGroup.size()>0){
					final ProgressDialog pd = Util.createLoadingDialog(
							getActivity(), "排序中...");
					gComparator = new GroupComparator();
					Collections.sort(listForGroup, gComparator);
					// The adapter is given the group-sorted list and theState 2, and the header
					// shows the first group's letter.
					adapter.setList(listForGroup, theState);
					adapter.Updata();
					listview.setSelection(0);
					letView.setVisibility(View.VISIBLE);
					Letter.setText(listForGroup.get(0).getGroup_pinyin());
					pd.cancel();
					pd.dismiss();
				}

			}
		});
		dialog.show();
	}

	/**
	 * Copies the listed fields of each user into a new Rw_Sys_User and adds the name and group
	 * sort keys. The result has the same size and order as the input.
	 */
	private List<Rw_Sys_User> filledData(List<Rw_Sys_User> list) {
		List<Rw_Sys_User> sortList = new ArrayList<Rw_Sys_User>();
		for (Rw_Sys_User user : list) {
			Rw_Sys_User rw = new Rw_Sys_User();
			rw.setUserPhoto(user.getUserPhoto());
			rw.setBlessing(user.getBlessing());
			rw.setRealName(user.getRealName());
			rw.setUserId(user.getUserId());
			rw.setId(user.getId());
			rw.setSex(user.getSex());
			rw.setEthnic(user.getEthnic());
			rw.setIdCard(user.getIdCard());
			rw.setJoinUserId(user.getJoinUserId());
			rw.setBirthday(user.getBirthday());
			rw.setMobilePhone(user.getMobilePhone());
			rw.setMarital(user.getMarital());
			rw.setCity(user.getCity());
			rw.setAddress(user.getAddress());
			rw.setSchool(user.getSchool());
			rw.setEducationalBackground(user.getEducationalBackground());
			rw.setGraduationTime(user.getGraduationTime());
			rw.setgName(user.getgName());
			rw.setUserGroup(user.getUserGroup());
			rw.setJob(user.getJob());
			rw.setWorkType(user.getWorkType());
			rw.setInWorkDate(user.getInWorkDate());
			rw.setTryEndDate(user.getTryEndDate());
			rw.setWorkExperience(user.getWorkExperience());
			rw.setRegTime(user.getRegTime());
			rw.setLastLoginTime(user.getLastLoginTime());

			String name = user.getRealName();
			if (!Util.isNull(name)) {
				// Only the first letter of the pinyin is kept, upper-cased: a pinyin starting
				// "zhang" gives "Z". A first character outside A–Z, or an empty name, gives "#".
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
				// The group key is derived the same way from gName and is what GroupComparator and
				// the group-mode header use.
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

	private void getData() {

		// Both branches run the same request and update code. The only difference is the context
		// for the loading dialog: mContext when nothing is loaded yet, otherwise getActivity().
		if (staff_list.size()==0){
			Util.asynTask2((Activity) mContext, "正在获取您的职员...", new IAsynTask() {

				@SuppressWarnings("unchecked")
				@Override
				public void updateUI(Serializable runData) {
					HashMap<String, List> map = (HashMap<String, List>) runData;

					// A null "list" entry counts as a network failure: staff_list becomes empty
					// and an error message is shown.
					staff_list = map.get("list");
					if (staff_list == null) {
						staff_list = new ArrayList<Rw_Sys_User>();
						Util.show("网络错误，请重试！", getActivity());
					}else {
						if (Util.isNull(groupId)) {
							// With no groupId, Util.groups receives the raw fetched list before
							// filledData replaces it.
							Util.groups=staff_list;
						}
						for (int i = 0; i < staff_list.size(); i++) {
							if (i == 0) {
								joinids = staff_list.get(i).getJoinUserId();
							} else {
								joinids = joinids + "--"
										+ staff_list.get(i).getJoinUserId();
							}
						}
						if (staff_list != null && staff_list.size() > 0) {

							// 将汉字转换为拼音
							characterParser = CharacterParser.getInstance();
							// 为首字母汉化排序
							pinyinComparator = new staff_pinyinComparator();
							// filledData must run first so the sort keys exist. listForGroup is
							// filled before the name sort, so it keeps the server order until
							// group mode sorts it.
							staff_list = filledData(staff_list);
							listForGroup.clear();
							listForGroup.addAll(staff_list);
							Collections.sort(staff_list, pinyinComparator);
							letView.setVisibility(View.VISIBLE);
							Letter.setText(staff_list.get(0).getPinyin());
							adapter.clear();
							// Refills the current adapter with the name-sorted list and scrolls to
							// the first row.
							adapter.setList(staff_list, theState);
							adapter.Updata();
							listview.setSelection(0);
						}
					}
				}

				@Override
				public Serializable run() {
					User user = UserInfo.getUser();
					Web web;
					if (Util.isNull(groupId)) {
						// Asks for page 1 with size 9999999 so all users come in one response; the
						// empty-groupId branch sends "groupId=" with no value.
						web = new Web(Web.staffManager_service,
								"/getAllUser", "userId="
								+ Util.get(user.getUserid())+ "&md5Pwd="
								+ UserInfo.getMd5Pwd()+"&groupId=&page=1&size=9999999");
					} else {
						web = new Web(Web.staffManager_service,
								"/getAllUser", "userId="
								+ Util.get(user.getUserid())+ "&md5Pwd="
								+ UserInfo.getMd5Pwd()+"&groupId="+groupId+"&page=1&size=9999999");
					}
					HashMap<String,List> map = new HashMap<String,List>();
					List<Rw_Sys_User> list1 = web.getList(Rw_Sys_User.class);
					map.put("list",list1);
					return map;
				}

				@Override
				public void onError(Throwable e) {
					// Only a socket timeout produces a message; other errors end the task with no
					// feedback.
					if (e instanceof SocketTimeoutException) {// 防止网络异常
						Util.show("网络错误，请重试！", getActivity());
					}
				}
			});
		}else{
			Util.asynTask2(getActivity(), "正在获取您的职员...", new IAsynTask() {

				@SuppressWarnings("unchecked")
				@Override
				public void updateUI(Serializable runData) {
					HashMap<String, List> map = (HashMap<String, List>) runData;

					staff_list = map.get("list");
					if (staff_list == null) {
						staff_list = new ArrayList<Rw_Sys_User>();
						Util.show("网络错误，请重试！", getActivity());
					}else {
						if (Util.isNull(groupId)) {
							Util.groups=staff_list;
						}
						for (int i = 0; i < staff_list.size(); i++) {
							if (i == 0) {
								joinids = staff_list.get(i).getJoinUserId();
							} else {
								joinids = joinids + "--"
										+ staff_list.get(i).getJoinUserId();
							}
						}
						if (staff_list != null && staff_list.size() > 0) {

							// 将汉字转换为拼音
							characterParser = CharacterParser.getInstance();
							// 为首字母汉化排序
							pinyinComparator = new staff_pinyinComparator();
							staff_list = filledData(staff_list);
							listForGroup.clear();
							listForGroup.addAll(staff_list);
							Collections.sort(staff_list, pinyinComparator);
							letView.setVisibility(View.VISIBLE);
							Letter.setText(staff_list.get(0).getPinyin());
							adapter.clear();
							adapter.setList(staff_list, theState);
							adapter.Updata();
							listview.setSelection(0);
						}
					}
				}

				@Override
				public Serializable run() {
					User user = UserInfo.getUser();
					Web web;
					if (Util.isNull(groupId)) {
						web = new Web(Web.staffManager_service,
								"/getAllUser", "userId="
								+ Util.get(user.getUserid())+ "&md5Pwd="
								+ UserInfo.getMd5Pwd()+"&groupId=&page=1&size=9999999");
					} else {
						web = new Web(Web.staffManager_service,
								"/getAllUser", "userId="
								+ Util.get(user.getUserid())+ "&md5Pwd="
								+ UserInfo.getMd5Pwd()+"&groupId="+groupId+"&page=1&size=9999999");
					}
					HashMap<String,List> map = new HashMap<String,List>();
					List<Rw_Sys_User> list1 = web.getList(Rw_Sys_User.class);
					map.put("list",list1);
					return map;
				}

				@Override
				public void onError(Throwable e) {
					if (e instanceof SocketTimeoutException) {// 防止网络异常
						Util.show("网络错误，请重试！", getActivity());
					}
				}
			});
		}

	}

	/**
	 * Orders rows by their one-letter name key. "#" sorts after every letter, two "#" rows compare
	 * equal, and letters use String.compareTo, so "A" comes before "B".
	 */
	public class staff_pinyinComparator implements Comparator<Rw_Sys_User> {
		public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
			if ("#".equals(o1.getPinyin()) && "#".equals(o2.getPinyin())) {
				return 0;
			} else if ("#".equals(o1.getPinyin())) {
				return 1;
			} else if ("#".equals(o2.getPinyin())) {
				return -1;
			} else {
				return o1.getPinyin().compareTo(o2.getPinyin());
			}
		}
	}

	/**
	 * Each blessing string is parsed as a double and truncated to int, larger first. "12.9" and
	 * "12.1" both become 12 and compare equal, so Collections.sort, which is stable, keeps their
	 * previous order.
	 */
	public class LotComparator implements Comparator<Rw_Sys_User> {
		public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
			// 此处需要获取每个item的福气值
			int d1 = (int) Double.parseDouble(o1.getBlessing());
			int d2 = (int) Double.parseDouble(o2.getBlessing());
			if (d1 > d2) {
				return -1;
			} else if (d1 < d2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Same rule as the name comparator, applied to the group-name key.
	 */
	public class GroupComparator implements Comparator<Rw_Sys_User> {
		public int compare(Rw_Sys_User o1, Rw_Sys_User o2) {
			if ("#".equals(o1.getGroup_pinyin()) && "#".equals(o2.getGroup_pinyin())) {
				return 0;
			} else if ("#".equals(o1.getGroup_pinyin())) {
				return 1;
			} else if ("#".equals(o2.getGroup_pinyin())) {
				return -1;
			} else {
				return o1.getGroup_pinyin().compareTo(o2.getGroup_pinyin());
			}
		}
	}

	private void setHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 100 carries a Map with "username", "userid" and "position"; position is
				// parsed to an int and the delete confirmation opens.
				case 100:
					Map<String, String> map = (Map<String, String>) msg.obj;
					Log.e("position==============", map.get("position"));
					checkDeleteUser(map.get("username"), map.get("userid"),
							Integer.parseInt(map.get("position")));
					break;
				default:
					break;
				}
			}
		};
	}

	private void findView() {
		listview = (ListView) view.findViewById(R.id.f_staff_staff_listview);
		searchEdit = (EditText) view.findViewById(R.id.f_staff_staff_edit);
		letView = view.findViewById(R.id.f_staff_staff_letter_view);
		Letter = (TextView) view.findViewById(R.id.f_staff_staff_letter);
		sort = (TextView) view.findViewById(R.id.f_staff_staff_sort);
	}

	/**
	 * The * also matches the empty string, so "" counts as a number.
	 */
	private boolean checkNumber(String name) {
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
	 * Requires one or more characters, all in the range U+4E00 to U+9FA5; an empty key fails here.
	 */
	private boolean checkZH(String name) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
		Matcher m = p.matcher(name);
		return m.matches();
	}

	// ------------------------------------删除---------------------------------------------------

	private void checkDeleteUser(String staffName, final String uid,
			final int position) {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_del, null);
		final Dialog dialog2 = new AlertDialog.Builder(getActivity()).create();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// The dialog is shown before the window is sized and given its layout, because AlertDialog
		// installs its own content when shown, and earlier window content would be replaced.
		dialog2.show();
		WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();

		// Width is 4/5 of the screen, multiplied first: 1080 px gives 864 px.
		params.width = width * 4 / 5;

		dialog2.getWindow().setAttributes(params);
		dialog2.getWindow().setContentView(layout);

		TextView tishi = (TextView) layout.findViewById(R.id.dialog_del_body);
		Button returns = (Button) layout
				.findViewById(R.id.dialog_del_button_cancel);
		Button queren = (Button) layout
				.findViewById(R.id.dialog_del_button_ok);

		tishi.setText("确定要删除职员：" + staffName + "？");

		returns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog2.dismiss();
			}
		});

		queren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog2.dismiss();
				// The dialog closes before the request starts; position only travels on to
				// deleteStaff's log line.
				deleteStaff(uid, position);
			}
		});
		// Touches outside do not close the dialog, so the cancel and confirm buttons are the
		// on-screen ways out.
		dialog2.setCanceledOnTouchOutside(false);

	}

	/**
	 * 删除职员
	 * 
	 * @param uid
	 *            职员的用户id
	 */
	private void deleteStaff(final String uid, final int position) {
		// The server reply string decides the outcome: "success" removes the user locally, any
		// other text is shown as a toast, and null is reported as a network error.
		Util.asynTask2(getActivity(), "正在删除职员...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {

				if (runData == null) {
					Util.show("网络错误，请重试！", getActivity());
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						Toast.makeText(getActivity(), "删除成功",
								Toast.LENGTH_SHORT).show();

						Log.e("-----------------", position + "===========");

						// After the removal, the adapter is refilled from the list of the
						// current sort mode.
						for (int i = 0; i < staff_list.size(); i++) {
							// Removes only the first user in each list whose getId equals uid,
							// since both lists hold the same objects at different positions.
							if (staff_list.get(i).getId().equals(uid)) {
								staff_list.remove(i);
								break;
							}
						}
						for (int i = 0; i < listForGroup.size(); i++) {
							if (listForGroup.get(i).getId().equals(uid)) {
								listForGroup.remove(i);
								break;
							}
						}
						adapter.clear();
						adapter.setList(theState == 2 ? listForGroup : staff_list,theState);
						adapter.Updata();
					} else {
						Toast.makeText(getActivity(), string,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// The logged-in user id is URL-encoded as UTF-8, while uid and the password
					// hash are appended as given.
					web = new Web(Web.staffManager_service,
							"/delStaffUser", "userId="
									+ URLEncoder.encode(UserInfo.getUser()
											.getUserid(), "UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&uid=" + uid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {// 防止网络异常
					Util.show("网络错误，请重试！", getActivity());
				}
			}
		});
	}

}
