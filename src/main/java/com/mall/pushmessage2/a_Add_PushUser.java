/*
 * Lets the logged-in user pick customers as recipients for a push message. On creation it reads
 * the login, sizes the list, and fetches every direct and shop user in one web request. The
 * response fills listForDate in server order, shown in date mode, and MemList with pinyin-lettered
 * copies of it, shown in letter and money mode; alluserlist holds the same objects as MemList. A
 * sort dialog sets theState, a search fills searchlist and sets isResult, and emptying the search
 * box restores the full list. The adapter reports row toggles to handler, which updates count, and
 * the confirm button passes the adapter's chosen users to PushMessage2.
 */
package com.mall.pushmessage2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.CharacterParser;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.adapter.SerchMemberAdapter;
import com.mall.model.MemberInfo;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.widget.SideBars;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class a_Add_PushUser extends Activity{
	private User user;
	
	private TextView quding;

	private View Allsec;
	
	private ImageView search_push;
		
	private boolean IsAll = false;
	
	private ListView listview;
	
	private EditText edit;
	
	private CheckBox select_all;
	private View letterView;
	private TextView Letter;
	
	private String allcount = "";
	private UserInfo userInfo;
	
	/**
	 * Set by checkNet when logged in and sent with userid in the getData request; both stay empty
	 * strings otherwise.
	 */
	private String md5Pwd = "";
	private String userid = "";
	
	/**
	 * Raw display height in pixels, stored by getDisWidth before setView uses it to size the list.
	 */
	private int windowHeight;
	
	private SerchMemberAdapter adapter;
	
	private ImageView topBack;
	private TextView topTitle;
	
	/**
	 * Message codes that handler reads: YES adds one to count and NO removes one.
	 */
	public final int YES = 135;
	public final int NO = 136;
	
	/**
	 * Mirrors the select_all checkbox; while true, handler ignores YES and NO and pins count to
	 * the size of the shown list.
	 */
	public boolean isAllselcet = false;
	
	/**
	 * Filled by the confirm button with one "name,,,phone,,,regTime,,,userid" string per chosen
	 * user and passed to PushMessage2 as the "userlist" extra.
	 */
	private ArrayList<String> userlist = new ArrayList<String>();
	
	/**汉字转换成汉语拼音**/
	private CharacterParser characterParser;
	
	/**要显示位置的列表(全部客户)**/
	private List<MemberInfo> alluserlist = new ArrayList<MemberInfo>();
	
	/**要显示位置的列表(搜索客户)**/
	private List<MemberInfo> searchlist = new ArrayList<MemberInfo>();
	
	/**字母比较类**/
	private PinyinComparator pinyinComparator;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	public class PinyinComparator implements Comparator<MemberInfo> {
		/**
		 * Equal letters give 0 first, so "#" against "#" is a tie. After that "@" sorts before
		 * everything, "#" after everything, and other letters in string order; for example, "B"
		 * against "#" returns -1 because o2 is "#".
		 */
		public int compare(MemberInfo o1, MemberInfo o2) {
			if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0;
			} else if (o1.getSortLetter().equals("@")
					|| o2.getSortLetter().equals("#")) {
				
				return -1;
			} else if (o1.getSortLetter().equals("#")
					|| o2.getSortLetter().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}
	}
	
	/***********排序********************/
	// 0 = by registration date, 1 = by letter, 2 = by money
	private int theState = 0;
	
	private SideBars sideBar;
	private TextView sort,letterDialog;

	/**
	 * Header text for date mode: the part of a RegTime before its first space, with slashes turned
	 * into dashes.
	 */
	private String date = "";
	
	/**
	 * True only after a search found matches, so select-all, sorting and the handler act on
	 * searchlist; it is cleared when the search box becomes empty.
	 */
	private boolean isResult = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_push_msg_adduser);
		init();
	}
	
	/**
	 * Order matters: checkNet sets userid and md5Pwd before getData sends them, getDisWidth runs
	 * before setView reads windowHeight, and findView must bind the views before setView and
	 * setListener use them.
	 */
	private void init() {
		checkNet();
		getDisWidth();
		findView();
		setView();
		getData();
		setListener();
		
		initSide();
	}
	
	/**
	 * Binds the side letter bar so that touching a letter jumps the list to the first row of that
	 * section, and gives the bar letterDialog to show the touched letter.
	 */
	private void initSide(){
		sideBar = (SideBars) findViewById(R.id.sidrbar);
		letterDialog = (TextView) findViewById(R.id.letter_dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBars.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {

				// The adapter returns -1 when no row starts with the touched letter, and then
				// nothing moves.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1 && adapter != null) {
					// Inflates and measures a throwaway row 0 to learn one row's height. If more
					// rows exist than fit, for example 25 rows of 100px in a 1000px list where 10
					// fit, the adapter is put in its "gone" state at the target before the jump.
					View item = adapter.getView(0, null, listview);
					item.measure(0, 0);
					int ih = item.getMeasuredHeight();
					if (adapter.getCount()> listview.getMeasuredHeight()/ih) {
						adapter.setState("gone", position);//滚动
						adapter.notifyDataSetChanged();
					}
					listview.setSelection(position);
				}

			}
		});
		//字体浮动
		sideBar.setTextView(letterDialog);
	}


	
	
	/**
	 * Makes the list the screen height minus 200dp. It creates the adapter here, with handler, so
	 * it exists before getData's response arrives.
	 */
	private void setView() {
		topTitle.setText("自定义发送");
		ViewGroup.LayoutParams parames = listview.getLayoutParams();
		int offsetPx = Util.dpToPx( this, 200.0F );
		parames.height = windowHeight - offsetPx;
		if( adapter == null ){
			adapter = new SerchMemberAdapter(this, R.layout.search_member_list, handler );
			listview.setAdapter(adapter);
		}
	}

	
	private void setListener() {
		
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		search_push.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyword is trimmed, and a member matches when its name, phone or userid
				// contains it as a substring.
				String searStr = edit.getText().toString().trim();
				if (!Util.isNull(searStr)) {
					searchlist.clear();
					// Date mode filters listForDate. The other modes filter alluserlist, using the
					// untrimmed box text.
					if (theState == 0) {
						for (int i = 0; i < listForDate.size(); i++) {

							if (listForDate.get(i).getName().contains(searStr)
									|| listForDate.get(i).getPhone().contains(searStr)
									|| listForDate.get(i).getUserid().contains(searStr)) {
								searchlist.add(listForDate.get(i));
							}
						}
						
						// On a hit, the select-all box, the count and every result's selected flag
						// are reset. The header then shows the first non-blank RegTime, with its
						// date part rebuilt with dashes only when it splits into exactly three
						// slash-separated parts.
						if (searchlist.size() > 0) {

							select_all.setChecked(false);
							quding.setText("确 定(0)");
							for (int i = 0; i < searchlist.size(); i++) {
								searchlist.get(i).setSelected(false);
							}

							for (int i = 0; i < searchlist.size(); i++) {
								if (!Util.isNull(searchlist.get(i).getRegTime()
										.trim())) {
									String[] dates = searchlist.get(i)
											.getRegTime().split(" ")[0]
											.split("/");
									if (dates.length == 3) {
										date = dates[0] + "-" + dates[1] + "-"+ dates[2];
									} else {
										date = searchlist.get(i).getRegTime();
									}

									Letter.setText(date);
									break;
								}

							}

							if (adapter == null) {
								adapter = new SerchMemberAdapter(a_Add_PushUser.this,
										R.layout.search_member_list, handler);
								listview.setAdapter(adapter);
							}
							// isResult is set only when something matched, so an empty search
							// leaves the current list and mode untouched.
							isResult = true;
							adapter.clear();
							adapter.setList(searchlist, theState);
						}
					}else{
						for (int i = 0; i < alluserlist.size(); i++) {
							
							boolean contains = alluserlist.get(i).getName().contains(edit.getText().toString());
							contains = contains || alluserlist.get(i).getPhone().contains(edit.getText().toString());
							contains = contains || alluserlist.get(i).getUserid().contains(edit.getText().toString());
							
							if (contains) {
								searchlist.add(alluserlist.get(i));
							}
						}
						
						if (searchlist.size() > 0) {
							
							select_all.setChecked(false);
							quding.setText("确 定(0)");
							for (int i = 0; i < searchlist.size(); i++) {
								searchlist.get(i).setSelected(false);
							}
							
							if (adapter == null) {
								adapter = new SerchMemberAdapter(a_Add_PushUser.this, R.layout.search_member_list,
										handler);
								listview.setAdapter(adapter);
								
							}
							
							isResult = true;
							// In letter mode the results are sorted by sort letter and the header
							// shows the first one; in money mode they keep alluserlist's order.
							if (theState == 1) {
								Collections.sort(searchlist, pinyinComparator);
								Letter.setText(searchlist.get(0).getSortLetter());
							}
							adapter.clear();
							adapter.setList(searchlist, theState);
						}else{
							Util.show("搜索的客户不存在！", a_Add_PushUser.this);
						}
					}
							
				}else{
					Util.show("请输入搜索关键字", a_Add_PushUser.this);
				}
			}
		});
		
		// Tapping the select-all row toggles the checkbox, which fires its listener. The count
		// here uses searchlist when a search is shown and listForDate otherwise.
		Allsec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("点击", "全部1");
				if( select_all.isChecked() ){
					select_all.setChecked(false);
					count = 0;
					quding.setText("确 定(0)");
					Log.e("点击", "全部2");
				}else{
					Log.e("点击", "全部3"+ listForDate.size() );
					select_all.setChecked(true);
					if (!isResult) {
						count = listForDate.size();
					}else{
						count = searchlist.size();
					}
					quding.setText("确 定(" + count + ")");
				}
				
			}
		});
		
		// Sets the selected flag on every item of the source behind the current view, then asks
		// the adapter to refresh. It also sets isAllselcet, which handler reads. When unchecking
		// in letter or money mode, or over search results, it also calls clearUserString.
		select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!isResult) {
						if (theState == 0) {
							if (listForDate != null && listForDate.size() > 0) {
								for (int i = 0; i < listForDate.size(); i++) {
									listForDate.get(i).setSelected(true);
								}
								adapter.Updata();
							}
						}else{
							if (alluserlist != null && alluserlist.size() > 0) {
								for (int i = 0; i < alluserlist.size(); i++) {
									alluserlist.get(i).setSelected(true);
								}
								adapter.Updata();
							}
						}

					} else {
						if (searchlist != null && searchlist.size() > 0) {
							for (int i = 0; i < searchlist.size(); i++) {
								searchlist.get(i).setSelected(true);
							}
							adapter.Updata();
						}

					}
					isAllselcet = true;

				} else if (!isChecked) {

					if (!isResult) {
						if (theState == 0) {
							if (listForDate != null && listForDate.size() > 0) {
								for (int i = 0; i < listForDate.size(); i++) {
									listForDate.get(i).setSelected(false);
								}
								adapter.Updata();
							}
						}else{
							if (alluserlist != null && alluserlist.size() > 0) {
								for (int i = 0; i < alluserlist.size(); i++) {
									alluserlist.get(i).setSelected(false);
								}
								adapter.clearUserString();
								adapter.Updata();
							}
						}
					} else {
						if (searchlist != null && searchlist.size() > 0) {
							for (int i = 0; i < searchlist.size(); i++) {
								searchlist.get(i).setSelected(false);
							}
							adapter.clearUserString();
							adapter.Updata();
						}
					}
					isAllselcet = false;
				}
			}
		});
		
		// Reads the users the adapter has collected and nothing happens when there are none.
		// Otherwise each user is encoded as its four fields joined by ",,,", added to userlist,
		// and sent to PushMessage2.
		quding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.getUsersstring() != null
						&& adapter.getUsersstring().size() > 0) {
					for (int i = 0; i < adapter.getUsersstring().size(); i++) {
						String s = adapter.getUsersstring().get(i).getName()
								+ ",,,"
								+ adapter.getUsersstring().get(i).getPhone()
								+ ",,,"
								+ adapter.getUsersstring().get(i).getRegTime()
								+ ",,,"
								+ adapter.getUsersstring().get(i).getUserid();

						userlist.add(s);
					}
					// The existing PushMessage2 screen is closed before a new one is opened with
					// the list.
					PushMessage2.instance.finish();

					Intent intent = new Intent(a_Add_PushUser.this,
							PushMessage2.class);
					intent.putStringArrayListExtra("userlist", userlist);
					startActivity(intent);
				}

			}
		});
		
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort dialog is 4/5 of the screen width, with integer division first: 1080px
				// gives 1080/5*4 = 864px.
				final Dialog dialog = new Dialog(a_Add_PushUser.this,R.style.dialog);
				dialog.setContentView(R.layout.dialog_client_sort);
				LinearLayout dialog_client_sort_layout = (LinearLayout) dialog.findViewById(R.id.dialog_client_sort_layout);
				
				TextView sortDate = (TextView) dialog.findViewById(R.id.dialog_client_sort_date);
				TextView sortLetter = (TextView) dialog.findViewById(R.id.dialog_client_sort_letter);
				TextView sortMoney = (TextView) dialog.findViewById(R.id.dialog_client_sort_money);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width/5*4, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog_client_sort_layout.setLayoutParams(lp);
				// Date sort hides the side bar and redisplays listForDate in server order, or the
				// search results, with all selections cleared.
				sortDate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						select_all.setChecked(false);
						quding.setText("确 定(0)");
						theState = 0;
						sideBar.setVisibility(View.GONE);
						if (!isResult) {
							select_all.setChecked(false);
							
							if (listForDate != null && listForDate.size() > 0) {
								for (int i = 0; i < listForDate.size(); i++) {
									listForDate.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								letterView.setVisibility(View.VISIBLE);
								listview.setVisibility(View.VISIBLE);
								
								// date can still be empty if no member had a RegTime, so the first
								// item's raw RegTime is used instead.
								if (Util.isNull(date)) {
									date = listForDate.get(0).getRegTime();
								}
								
								
								Letter.setText(date);
								adapter.setList(listForDate, theState);
								listview.setSelection(0);
							}
							
							
						} else {
							if (searchlist != null && searchlist.size() > 0) {
								for (int i = 0; i < searchlist.size(); i++) {
									searchlist.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								letterView.setVisibility(View.VISIBLE);
								listview.setVisibility(View.VISIBLE);
								
								for (int i = 0; i < searchlist.size(); i++) {
									
									if (!Util.isNull(searchlist.get(i).getRegTime().trim())) {
										 date = searchlist.get(i).getRegTime();
										if (date.contains(" ")) {
											date = date.split(" ")[0];
										}
										if (date.contains("/")) {
											date = date.replaceAll("/", "-");
										}

										if (!Util.isNull(date)) {
											Letter.setText(date);
											break;
										}
									}
									
								}
								
								adapter.setList(searchlist, theState);
								listview.setSelection(0);
							}
						}

					}
				});
				// Letter sort shows the side bar and sorts MemList, or searchlist, with
				// pinyinComparator, putting the first sort letter in the header. It hides the
				// header when MemList is empty.
				sortLetter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						select_all.setChecked(false);
						quding.setText("确 定(0)");
						theState = 1;
						sideBar.setVisibility(View.VISIBLE);
						if (!isResult) {
							select_all.setChecked(false);
							
							if (MemList != null && MemList.size() > 0) {
								for (int i = 0; i < MemList.size(); i++) {
									MemList.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								if (View.GONE == listview.getVisibility()) {
									listview.setVisibility(View.VISIBLE);
								}
								Collections.sort(MemList, pinyinComparator);
								Letter.setText(MemList.get(0).getSortLetter());
								if (View.GONE == letterView.getVisibility()) {
									letterView.setVisibility(View.VISIBLE);
								}
								
								Log.e("letter--------------", Letter.getText().toString());
								adapter.setList(MemList, theState);
								listview.setSelection(0);
							}else{
								letterView.setVisibility(View.GONE);
							}
							
							
						} else {
							if (searchlist != null && searchlist.size() > 0) {
								Collections.sort(searchlist, pinyinComparator);
								Letter.setText(searchlist.get(0).getSortLetter());
								adapter.clear();
								adapter.setList(searchlist, theState);
								listview.setSelection(0);
							}
						}
					}
				});
				// Money sort orders MemList, or searchlist, by descending money through
				// MoneyComparator, with "￥" as the header.
				sortMoney.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						select_all.setChecked(false);
						quding.setText("确 定(0)");
						theState = 2;
						sideBar.setVisibility(View.VISIBLE);
						Log.e("排序",isResult+"");
						if (!isResult) {
							select_all.setChecked(false);
							if (MemList != null && MemList.size() > 0) {
								Log.e("排序MemList","MemList");
								for (int i = 0; i < MemList.size(); i++) {
									MemList.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								listview.setVisibility(View.VISIBLE);
								letterView.setVisibility(View.VISIBLE);
								Letter.setText("￥");
								
								Log.e("钱1", MemList.get(0).getMoney()+"KKKKKKK");
								MoneyComparator moneyComparator = new MoneyComparator(); 
								Collections.sort(MemList, moneyComparator);
								
								Log.e("钱2", MemList.get(0).getMoney()+"KKKKKKKKKKKK");
								
								adapter.clear();
								adapter.setList(MemList, theState);
								listview.setSelection(0);
							}else{
								letterView.setVisibility(View.GONE);
							}
						} else {
							if (searchlist != null && searchlist.size() > 0) {
								
								MoneyComparator moneyComparator = new MoneyComparator(); 
								Collections.sort(searchlist, moneyComparator);
								
								Letter.setText("￥");
								
								
								adapter.clear();
								adapter.setList(searchlist, theState);
								listview.setSelection(0);
							}
						}
					}
				});
				dialog.show();
			}
		});
		scrollPage();
		
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Acts only when the box becomes empty after trimming. It leaves search mode,
				// clears selections and count, and redisplays the full list for the current mode.
				// In letter mode alluserlist is re-sorted by letter, and in money mode by money.
				if (Util.isNull(edit.getText().toString().trim())) {
					isResult = false;
					select_all.setChecked(false);
					quding.setText("确 定(0)");
					if (theState == 0) {
						for (int i = 0; i < listForDate.size(); i++) {
							listForDate.get(i).setSelected(false);
						}
						
						for (int i = 0; i < listForDate.size(); i++) {
							if (!Util.isNull(listForDate.get(i).getRegTime())) {
								String[] dates = listForDate.get(i).getRegTime().split(" ")[0].split("/");
								if (dates.length == 3) {
									date = dates[0] + "-" + dates[1] + "-" + dates[2];
								}else{
									date = listForDate.get(i).getRegTime();
								}
								
								Letter.setText(date);
								break;
							}
							
						}
						adapter.clear();
						adapter.clearUserString();
						adapter.setList(listForDate, theState);
						listview.setSelection(0);
					}else{
						for (int i = 0; i < alluserlist.size(); i++) {
							alluserlist.get(i).setSelected(false);
						}
						if (theState == 1 && alluserlist.size() > 0) {
							Collections.sort(alluserlist, pinyinComparator);
							Letter.setText(alluserlist.get(0).getSortLetter());
						} else if (theState == 2) {
							Collections.sort(alluserlist, new MoneyComparator());
						}
						adapter.clear();
						adapter.clearUserString();
						adapter.setList(alluserlist, theState);
						listview.setSelection(0);
					}
					
				}
			}
		});
	}
	
	/**
	 * When no one is logged in it opens Login, but init still carries on with empty credentials.
	 */
	private void checkNet() {
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = userInfo.getUser();
			md5Pwd = userInfo.getMd5Pwd();
			userid = user.getUserid();
			
		} else {
			Util.showIntent(this, Login.class);
		}
	}

	/**
	 * Stores the default display's height, not its width, through the deprecated
	 * Display.getHeight.
	 */
	private void getDisWidth() {
		WindowManager wm = this.getWindowManager();
		windowHeight = wm.getDefaultDisplay().getHeight();
	}

	private void findView() {
		
		quding = (TextView) findViewById(R.id.a_push_adduser_quding);
		
		topBack = (ImageView) findViewById(R.id.a_staff_topback);
		topTitle = (TextView) findViewById(R.id.a_staff_toptitle);
		listview = (ListView) findViewById(R.id.add_user_list);
		sort = (TextView) findViewById(R.id.client_sort);
		Letter = (TextView) findViewById(R.id.client_letter);
		letterView = findViewById(R.id.client_letter_rl_layout);
		edit = (EditText) findViewById(R.id.search_push_user_edit);
		
		search_push = (ImageView) findViewById(R.id.search_push_user);
		
		select_all = (CheckBox) findViewById(R.id.select_all);
		Allsec = findViewById(R.id.a_push_adduser_select_all_rl);
	}

	
	private void initView() {
	}
	
	/**
	 * Number shown on the confirm button. It is changed by the select-all row and by handler.
	 */
	int count = 0;
	
	// Updates the selected count shown on the confirm button
	Handler handler = new Handler() {
		// Keeps the confirm-button count in step with row toggles. YES adds one, and NO removes
		// one but never goes below 0. While select-all is on, the count is pinned to the size of
		// the search results when they are shown, otherwise of listForDate.
		public void handleMessage(Message msg) {
			Log.e("isAllselcet", isAllselcet+"LL"); 
			
			if (isAllselcet) {
				count = isResult ? searchlist.size() : listForDate.size();
				quding.setText("确 定(" + count + ")");
			} else {
				switch (msg.what) {
				case YES:
					count++;
					if (count < 0) {
						count = 0;
					}
					quding.setText("确 定(" + count + ")");
					break;
				case NO:
					if (count > 0) {
						count--;
					} else {
						count = 0;
					}

					quding.setText("确 定(" + count + ")");
					break;
				default:
					break;
				}
			}
				
				
		};
	};
	
	/**
	 * Replaced with a new list, not cleared, by each successful getData response, and holds the
	 * members in server order.
	 */
	private List<MemberInfo> listForDate = new ArrayList<MemberInfo>();
	
	/**
	 * Only in letter mode, keeps the header letter in step with the first visible row, read by
	 * index from MemList or searchlist. A different letter replaces the text; the same letter puts
	 * the adapter in its "gone" state at that row.
	 */
	public void scrollPage() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			int lastItem;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItem >= adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Index just past the last visible row.
				lastItem = firstVisibleItem + visibleItemCount;
				
				if (theState == 1) {
					if (!isResult) {
						if (MemList != null && MemList.size() > 0) {
							String letter = Letter.getText().toString();
							if (!letter
									.equals(MemList
											.get(view.getFirstVisiblePosition())
											.getSortLetter())) {
								Letter.setText(MemList.get(
										view.getFirstVisiblePosition())
										.getSortLetter());
							} else {
								adapter.setState("gone",
										view.getFirstVisiblePosition());
								adapter.notifyDataSetChanged();
							}

						}
					} else {
						if (searchlist != null && searchlist.size() > 0) {

							String letter = Letter.getText().toString();
							if (!letter
									.equals(searchlist
											.get(view.getFirstVisiblePosition())
											.getSortLetter())) {
								Letter.setText(searchlist.get(
										view.getFirstVisiblePosition())
										.getSortLetter());
							} else {
								adapter.setState("gone",
										view.getFirstVisiblePosition());
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				
			}
		});
	}

	    /**
	     * Asks for page 1 with size 9999, so all users come in one response. Every callback,
	     * including requestEnd, closes the loading dialog.
	     */
	    public void getData() {
	    	final ProgressDialog pd = Util.createLoadingDialog(this, "正在加载数据");
			NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call=getAllDirectAndShopUser&userId=" + Util.get(userid) + "&md5Pwd=" + md5Pwd + "&page=1&size=9999&sUser=", new NewWebAPIRequestCallback() {
				@Override
				public void timeout() {
					pd.cancel();
					pd.dismiss();
					Util.show("网络超时，请重试！", a_Add_PushUser.this);
				}

				@Override
				public void success(Object result) {
					pd.cancel();
					pd.dismiss();
					if(Util.isNull(result)){
						Util.show("网络异常，请重试！", a_Add_PushUser.this);
					}else{
						JSONObject json = JSONObject.parseObject(result.toString());
						// A parsed code other than 200 shows the server's message and leaves the
						// lists unchanged.
						if(200 != json.getIntValue("code")){
							
							Util.show(json.getString("message"), a_Add_PushUser.this);
						}else{
							String userString = json.getString("list");
							
							// A missing "list" makes parseArray return null, which is replaced
							// with an empty list so size checks below are valid.
							listForDate = JSON.parseArray(userString, MemberInfo.class);
							if (listForDate == null) {
								listForDate = new ArrayList<MemberInfo>();
							}
									
							Log.e("请求长度listForDate", listForDate.size()+"");
							
							if (listForDate != null && listForDate.size() > 0) {
								
								// MemList first receives the parsed items, then filledData
								// replaces it with fresh copies carrying sort letters. So MemList
								// and listForDate hold separate objects, and selecting in one does
								// not mark the other.
								MemList.addAll(listForDate);
								
								Log.e("MemList长度1", MemList.size()+"");
								
								// The parser and comparator are created only when at least one
								// member came back; filledData needs characterParser.
								characterParser = CharacterParser.getInstance();
								pinyinComparator = new PinyinComparator();
								
								
								MemList = filledData(MemList);
								
								Log.e("MemList长度2", MemList.size()+"");
								
								letterView.setVisibility(View.VISIBLE);
								
								// The header shows the date part of the first non-blank RegTime,
								// cut at the first space with slashes turned into dashes.
								for (int i = 0; i < listForDate.size(); i++) {
									if (!Util.isNull(listForDate.get(i).getRegTime().trim())) {
										date = listForDate.get(i).getRegTime();
										if (date.contains(" ")) {
											date = date.split(" ")[0];
										}
										if (date.contains("/")) {
											date = date.replaceAll("/", "-");
										}

										if (!Util.isNull(date)) {
											Letter.setText(date);
											break;
										}
									}
								}
							}
							
							if (adapter == null) {
								adapter = new SerchMemberAdapter(a_Add_PushUser.this,
										R.layout.search_member_list, handler);
								listview.setAdapter(adapter);
							}
							
							adapter.setList(listForDate, theState);
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
				            Log.e("alluserlist长度1", alluserlist.size()+"");
				            // alluserlist is refilled with the very objects in MemList, so
				            // selected flags are shared, though sorting one list does not reorder
				            // the other.
				            alluserlist.clear();
							alluserlist.addAll(MemList);
							Log.e("alluserlist长度2", alluserlist.size()+"");
						}
					}
				}

				@Override
				public void requestEnd() {
					pd.cancel();
					pd.dismiss();
				}

				@Override
				public void fail(Throwable e) {
					pd.cancel();
					pd.dismiss();
					Util.show("请求失败，请重试！", a_Add_PushUser.this);
				}
			});
	    }

	private List<MemberInfo> MemList = new ArrayList<MemberInfo>();
	
	/**
	 * Builds new MemberInfo copies of name, money, phone, regTime, userid and level; other fields
	 * keep MemberInfo defaults. The sort letter is the first character of getSelling's result for
	 * the trimmed name, upper-cased. It is kept when it is A to Z and becomes "#" otherwise or
	 * when the name is blank.
	 */
	private List<MemberInfo> filledData(List<MemberInfo> list) {

		List<MemberInfo> mSortList = new ArrayList<MemberInfo>();
		for (int i = 0; i < list.size(); i++) {
			MemberInfo clk = new MemberInfo();
			clk.setName(list.get(i).getName());
			clk.setMoney(list.get(i).getMoney());
			clk.setPhone(list.get(i).getPhone());
			clk.setRegTime(list.get(i).getRegTime());
			clk.setUserid(list.get(i).getUserid());
			clk.setLevel(list.get(i).getLevel());
			
			String name = list.get(i).getName() == null ? "" : list.get(i).getName().trim();
			if (!Util.isNull(name)) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(name);
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					clk.setSortLetter(sortString.toUpperCase());
				} else {
					clk.setSortLetter("#");
				}
			}else{
				clk.setSortLetter("#");
			}
			
			mSortList.add(clk);
		}
		return mSortList;

	}	
	/**
	 * The screen finishes whenever it stops, including after launching PushMessage2, so going back
	 * does not return here.
	 */
	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}
	
	
	/**
	 *  钱的比较
	 *
	 */
	public class MoneyComparator implements Comparator<MemberInfo>{

		/**
		 * Sorts by money in descending order, with a blank value counted as 0.0. Comparing "12.5"
		 * (o1) with "" (o2) gives 0.0.compareTo(12.5) = -1, so the member with money comes first.
		 */
		@Override
		public int compare(MemberInfo o1, MemberInfo o2) {
			Double moeny1;
			Double moeny2;
			//判断是否为空
			if (Util.isNull(o1.getMoney().trim())) {
				moeny1 = 0.0;
			}else{
				moeny1 = Double.valueOf(o1.getMoney());
			}
			if (Util.isNull(o2.getMoney().trim())) {
				moeny2 = 0.0;
			}else{
				moeny2 = Double.valueOf(o2.getMoney());
			}
			return moeny2.compareTo(moeny1);
		}
		
		
	}
}
