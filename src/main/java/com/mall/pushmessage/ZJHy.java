/*
 * Shows the logged-in user's members in a checkable list for picking message recipients, and sends
 * the picked ones to PushMessage2. On start it checks login, binds the widgets and one shared
 * adapter, and requests every member from the server. Three lists hold the data: listForDate keeps
 * the server order, Memlist holds copies tagged with a sort letter, and searchList holds the
 * current search hits. theState (0 date, 1 letter, 2 money) and isResult (search hits shown or
 * not) choose which list each handler reads and hands to the adapter. The adapter reports each
 * check or uncheck through the handler, which refreshes the count on the confirm button.
 */
package com.mall.pushmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.CharacterParser;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.LanmeLia.web.Web;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.adapter.SerchMemberAdapter;
import com.mall.model.MemberInfo;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.pushmessage2.PushMessage2;
import com.mall.widget.SideBars;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("all")
public class ZJHy extends Activity {
	/**
	 * Filled when the confirm button is clicked, one "name,,,phone,,,regTime,,,userid" string per
	 * selected member, and sent to PushMessage2 under the extra "zjduserlist".
	 */
	private ArrayList<String> userlist = new ArrayList<String>();
	private ListView listview;
	private CheckBox select_all;
	/**适配器*/
	public SerchMemberAdapter adapter;
	/**title的view*/
	private ImageView topBack;
	private TextView topTitle;
	/**window高度*/
	public int windowHeight;
	/**
	 * Confirm button. Its label shows the current selection count in brackets, and it is reset to
	 * 0 whenever the list is re-sorted, searched or restored.
	 */
	private TextView quding;
	/**边框粗细*/
	public int strokeWidth=1;
	public static final int stokeColor=Color.parseColor("#f5f5f5");
	/**背景色*/
	public static final int solidColor=Color.parseColor("#f5f5f5");
	public static final int soliidColor_selected=0xffffffff;
	/**
	 * What codes the handler treats as a member being checked (YES) or unchecked (NO). The adapter
	 * is built with that handler, so it is the likely sender.
	 */
	public final int YES=0x87;
	public final int NO=0x88;
	/**点击以后显示的字母*/
	private TextView Letter;
	private View letterView;
	private View Allsec;
	private SideBars sideBar;
	private TextView letterDialog;
	private CharacterParser characterParser;
	/**
	 * Holds members in server order and is the list shown in date mode (theState 0). getData fills
	 * it with the parsed objects, while asyncLoadData appends the filledData copies.
	 */
	private List<MemberInfo> listForDate = new ArrayList<MemberInfo>();
	/**
	 * Holds the filledData copies, which carry a sort letter, and is shown in letter and money
	 * modes. getData builds these as new objects, so checking an item here does not change the
	 * matching item in listForDate.
	 */
	private List<MemberInfo> Memlist = new ArrayList<MemberInfo>();
	/**
	 * Holds the current search hits. They are the same objects as in listForDate (date mode) or
	 * Memlist (other modes), so selecting a hit also selects it in its source list.
	 */
	private List<MemberInfo> searchList = new ArrayList<MemberInfo>();
	/**根据拼音来排列ListView里面的数据类*/
	private PinyinComparator pinyinComparator;
	/**用于用户登陆判断*/
	private  String userId="";
	private String md5Pwd="";
	private User user;
	private UserInfo userInfo;
	private ImageView searchBut;
	private EditText searchEd;
	/**
	 * Sort mode: 0 is registration date, 1 is pinyin letter (side bar shown), and 2 is money
	 * spent, highest first. It is passed to every adapter.setList call.
	 */
	private int theState=0;
	/**
	 * Date text shown in the header strip in date mode. The date-sort handler only fills it when
	 * it is still empty, so a value set earlier is reused.
	 */
	private String date="";
	private TextView sort;
	/**
	 * Running tally kept beside the adapter's selection. The handler labels the button from the
	 * adapter's selection size, while the select-all row labels it from this tally.
	 */
	int count=0;
	private  boolean IsAll=false;
	/**
	 * True after a search finds hits, which makes select-all, sorting and scrolling work on
	 * searchList. afterTextChanged sets it back to false once the search box is blank.
	 */
	private boolean isResult=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_push_msg_adduser);
		WindowManager wm=getWindowManager();
		windowHeight=wm.getDefaultDisplay().getHeight();
		// init runs everything once, after the content view is set, so every findViewById call
		// finds the inflated layout.
		init();
	}
	/**初始化*/
	private void init() {
		// checkNet must run before getData so that userId and md5Pwd are filled when the request
		// URL is built. findView must run before setList and setListener, because both use the
		// bound views.
		checkNet();
		findView();
		setList();
		getData();
		setListener();
		initSide();
	}
	/**
	 * The handler is created in a field initializer, so it binds to the looper of the thread that
	 * builds the activity. Its handleMessage then updates views on that thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YES:
				count++;
				// The label uses the adapter's real selection size, not count. If reading that
				// size throws, for example because the adapter returns a null list, the catch
				// shows 0 instead.
				try {
					Log.e("点击添加 NO", adapter.getUsersstring().size()+"");
					quding.setText("确 定("+adapter.getUsersstring().size()+")");
				} catch (Exception e) {
					quding.setText("确 定(0)");
				}
				break;
			case NO:
				// Keeps count from going below zero when more NO messages arrive than YES
				// messages.
				if(count>0){
					count--;
				}else{
					count=0;
				}
				try {
					Log.e("点击添加 NO", adapter.getUsersstring().size()+"");
					quding.setText("确 定("+adapter.getUsersstring().size()+")");
				} catch (Exception e) {
					quding.setText("确 定(0)");
				}
				break;
			}
		};
	};
	private void initSide() {
		/**初始化右侧滑动条*/
		sideBar = (SideBars)findViewById(R.id.sidrbar);
		letterDialog = (TextView) findViewById(R.id.letter_dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBars.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Finds the first row whose section matches the touched letter. A result of -1
				// means no member has that letter, and the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1&&adapter!=null){
					// Builds and measures row 0 to estimate how many rows fit on screen. For
					// example, an 800px list with 80px rows holds 10, so with more than 10 members
					// the adapter is told setState("gone", position) before the jump.
					View item = adapter.getView(0, null, listview);
					item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					int ih = item.getMeasuredHeight();
					if(adapter.getCount()>listview.getMeasuredHeight()/ih){
						adapter.setState("gone",position);
						adapter.notifyDataSetChanged();
					}
					listview.setSelection(position);
				}
			}
		});
		//设置字母索引列表
		sideBar.setTextView(letterDialog);
	}
	private void setList() {
		// On the first call from init no adapter exists yet, so a new one is made and given the
		// handler that receives its YES/NO messages.
		if(adapter==null){
			adapter=new SerchMemberAdapter(ZJHy.this, R.layout.search_member_list,handler);
		}else{
			adapter=(SerchMemberAdapter) listview.getAdapter();
		}
		listview.setAdapter(adapter);
	}
	/**点击事件监听*/
	private void setListener() {
		Allsec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the whole row flips the checkbox. The flip fires the onCheckedChanged
				// listener below, which marks the items, while this code only sets count and the
				// label: the size of Memlist, or of searchList in search mode.
				if(select_all.isChecked()){
					select_all.setChecked(false);
					count=0;
					quding.setText("确 定("+count+")");
				}else{
					select_all.setChecked(true);
					if(!isResult){
						count=Memlist.size();
					}else{
						count=searchList.size();
					}
					quding.setText("确 定("+count+")");
				}
			}
		});
		/**全选*/
		select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Marks or unmarks every item in the list being shown: searchList in search mode,
				// listForDate in date mode, and Memlist otherwise. adapter.Updata then redraws the
				// rows. Calling setChecked from code also fires this listener whenever the state
				// really changes.
				if(isChecked){
					if(!isResult){
						if(theState==0){
							if(listForDate!=null&&listForDate.size()>0){
								for (int i = 0; i < listForDate.size(); i++) {
									listForDate.get(i).setSelected(true);
								}
								adapter.Updata();
							}
						}else{
							if(Memlist!=null&&Memlist.size()>0){
								for (int i = 0; i < Memlist.size(); i++) {
									Memlist.get(i).setSelected(true);
								}
								adapter.Updata();
							}
						}
					}else{
						if(searchList!=null&&searchList.size()>0){
							for (int i = 0; i < searchList.size(); i++) {
								searchList.get(i).setSelected(true);
							}
							adapter.Updata();
						}
					}
				}else if(!isChecked){
					if(!isResult){
						if(theState==0){//默认排列
							if(listForDate!=null&&listForDate.size()>0){
								for (int i = 0; i < listForDate.size(); i++) {
									listForDate.get(i).setSelected(false);
								}
								adapter.Updata();
							}
						}else{
							if(Memlist!=null&&Memlist.size()>0){
								for (int i = 0; i < Memlist.size(); i++) {
									Memlist.get(i).setSelected(false);
								}
								// When unchecking in letter or money mode, or in search mode, the
								// adapter's selection is also emptied with clearUserString.
								adapter.clearUserString();
								adapter.Updata();
							}
						}
					}else{
						if(searchList!=null&&searchList.size()>0){
							for (int i = 0; i < searchList.size(); i++) {
								searchList.get(i).setSelected(false);
							}
							adapter.clearUserString();
							adapter.Updata();
						}
					}
				}
			}
		});
		//跳转到发消息界面
		quding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the button just closes the screen. Otherwise it packs each
				// selected member into a ",,,"-joined string in userlist.
				if(adapter.getUsersstring()==null||adapter.getUsersstring().size()<1){
					ZJHy.this.finish();
				}else{
					if(adapter.getUsersstring()!=null&&adapter.getUsersstring().size()>0){
						for (MemberInfo m : adapter.getUsersstring()) {
							String s=m.getName()+",,,"+m.getPhone()+",,,"+m.getRegTime()+",,,"+m.getUserid();
							userlist.add(s);
						}
					}
					// Requires PushMessage2.instance to be set. The running instance is finished
					// first, so only the new one started with the selection stays on the stack.
					PushMessage2.instance.finish();
					Intent intent =new Intent(ZJHy.this,PushMessage2.class);
					intent.putStringArrayListExtra("zjduserlist", userlist);
					startActivity(intent);
				}
			}
		});
		/**选择排序方式*/
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog=new Dialog(ZJHy.this,R.style.dialog);
				dialog.setContentView(R.layout.dialog_client_sort);
				LinearLayout dialog_client_sort_layout=(LinearLayout) dialog.findViewById(R.id.dialog_client_sort_layout);
				TextView sortDate=(TextView) dialog.findViewById(R.id.dialog_client_sort_date);
				TextView sortLetter=(TextView) dialog.findViewById(R.id.dialog_client_sort_letter);
				TextView sortMoney=(TextView) dialog.findViewById(R.id.dialog_client_sort_money);
				DisplayMetrics dm = new DisplayMetrics();
				ZJHy.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				// Sets the dialog to four fifths of the screen width. The division is integer and
				// runs first: 1080px gives 1080/5*4 = 864px.
				android.widget.LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) new LinearLayout.LayoutParams(width/5*4, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog_client_sort_layout.setLayoutParams(lp);
				//时间排序
				sortDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Every sort option starts the same way: it closes the dialog, clears
						// select-all and the count, and sets theState. The side bar is shown only
						// for letter sort, because only that mode has sections.
						select_all.setChecked(false);
						quding.setText("确 定(0)");
						theState=0;
						sideBar.setVisibility(View.GONE);
						if(!isResult){
							select_all.setChecked(false);
							if(listForDate!=null&&listForDate.size()>0){
								for (int i = 0; i < listForDate.size(); i++) {
									listForDate.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								letterView.setVisibility(View.VISIBLE);
								listview.setVisibility(View.VISIBLE);
								// This uses the raw regTime of the first item, without the
								// slash-to-hyphen formatting, and only when no date has been set
								// yet.
								if(Util.isNull(date)){
									date=listForDate.get(0).getRegTime();
								}
								Letter.setText(date);
								adapter.setList(listForDate,theState);
								listview.setSelection(0);
							}
						}else{
							if(searchList!=null&&searchList.size()>0){
								for (int i = 0; i < searchList.size(); i++) {
									searchList.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								letterView.setVisibility(View.VISIBLE);
								listview.setVisibility(View.VISIBLE);
								// The header date comes from the first hit with a non-blank
								// regTime. Text before the first space is split on "/", and three
								// parts are joined with "-": "a/b/c t" becomes "a-b-c". Any other
								// shape is shown as it is.
								for (int i = 0; i < searchList.size(); i++) {
									if(!Util.isNull(searchList.get(i).getRegTime().trim())){
										String [] dateStr=searchList.get(i).getRegTime().split(" ");
										String[] dateStr2=dateStr[0].split("/");
										if(dateStr2.length==3){
											date=dateStr2[0]+"-"+dateStr2[1]+"-"+dateStr2[2];
										}else{
											date=searchList.get(i).getRegTime();
										}
										Letter.setText(date);
										break;
									}
								}
								adapter.setList(searchList,theState);
								listview.setSelection(0);
							}
						}
					}
				});
				//字母排序
				sortLetter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						select_all.setChecked(false);
						quding.setText("确 定(0)");
						theState=1;
						sideBar.setVisibility(View.VISIBLE);
						if(!isResult){
							select_all.setChecked(false);
							if(Memlist!=null&&Memlist.size()>0){
								for (int i = 0; i < Memlist.size(); i++) {
									Memlist.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								if(View.GONE==listview.getVisibility()){
									listview.setVisibility(View.VISIBLE);
								}
								// Sorts Memlist in place, so the letter order stays in it for
								// later searches and restores. pinyinComparator is only created
								// once data has loaded with at least one member.
								Collections.sort(Memlist,pinyinComparator);
								Letter.setText(Memlist.get(0).getSortLetter());
								if(View.GONE==letterView.getVisibility()){
									letterView.setVisibility(View.VISIBLE);
								}
								Log.e("letter--------------", Letter.getText().toString());
								adapter.setList(Memlist,theState);
								listview.setSelection(0);
							}else{
								letterView.setVisibility(View.GONE);
							}
						}else{
							if(searchList!=null&&searchList.size()>0){
								// In search mode the hits are re-sorted and redrawn, but their
								// selection flags and the adapter's selection are left as they
								// were.
								Collections.sort(searchList,pinyinComparator);
								Letter.setText(searchList.get(0).getSortLetter());
								adapter.clear();
								adapter.setList(searchList,theState);
								listview.setSelection(0);
							}
						}
					}
				});
				//消费排序
				sortMoney.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						select_all.setChecked(false);
						quding.setText("确 定(0)");
						// Money mode sorts with MoneyComparator, highest spend first, and shows
						// the currency sign in place of a section heading.
						theState=2;
						sideBar.setVisibility(View.GONE);
						if(!isResult){
							select_all.setChecked(false);
							if(Memlist!=null&&Memlist.size()>0){
								for (int i = 0; i < Memlist.size(); i++) {
									Memlist.get(i).setSelected(false);
								}
								adapter.clear();
								adapter.clearUserString();
								listview.setVisibility(View.VISIBLE);
								letterView.setVisibility(View.VISIBLE);
								Letter.setText("￥");
								MoneyComparator mc=new MoneyComparator();
								Collections.sort(Memlist,mc);
								adapter.clear();
								adapter.setList(Memlist,theState);
								listview.setSelection(0);
							}else{
								letterView.setVisibility(View.GONE);
							}
						}else{
							if(searchList!=null&&searchList.size()>0){
								MoneyComparator mc=new MoneyComparator();
								Collections.sort(searchList,mc);
								Letter.setText("￥");
								adapter.clear();
								adapter.setList(searchList,theState);
								listview.setSelection(0);
							}
						}
					}
				});
				dialog.show();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(lastItem>=adapter.getCount()&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem=firstVisibleItem+visibleItemCount;
				String letter="";
				// Only letter mode keeps the header in step with scrolling. If the first visible
				// row's letter differs, the header changes to it. Otherwise the adapter is told
				// setState("gone") for that row. The row index is read from Memlist or searchList,
				// which is the list the adapter was given in that state.
				if(theState==1){
					if(!isResult){
						if(Memlist!=null&&Memlist.size()>0){
								letter = Letter.getText().toString();
								if(!letter.equals(Memlist.get(view.getFirstVisiblePosition()).getSortLetter())){
									Letter.setText(Memlist.get(view.getFirstVisiblePosition()).getSortLetter());
								}else{
									adapter.setState("gone", view.getFirstVisiblePosition());
									adapter.notifyDataSetChanged();
								}
						}
					}else{
						if(searchList!=null&&searchList.size()>0){
								letter = Letter.getText().toString();
								if(!letter.equals(searchList.get(view.getFirstVisiblePosition()).getSortLetter())){
									Letter.setText(searchList.get(view.getFirstVisiblePosition()).getSortLetter());
								}else{
									adapter.setState("gone", view.getFirstVisiblePosition());
									adapter.notifyDataSetChanged();
								}	
						}
					}
				}
			}
		});
		searchBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matches members whose name, phone or user id contains the trimmed keyword. Date
				// mode searches listForDate, and the other modes search Memlist. A blank keyword
				// only shows a prompt.
				String searStr=searchEd.getText().toString().trim();
				if(!Util.isNull(searStr)){
					searchList.clear();
					if(theState==0){
						for (int i = 0; i < listForDate.size(); i++) {
							if(listForDate.get(i).getName().contains(searStr)||listForDate.get(i).getPhone().contains(searStr)||listForDate.get(i).getUserid().contains(searStr)){
								searchList.add(listForDate.get(i));
							}
						}
						// When a date-mode search finds hits, selections are cleared and the
						// header shows the first non-blank registration date, formatted as in the
						// date-sort handler.
						if(searchList.size()>0){
							select_all.setChecked(false);
							quding.setText("确 定(0)");
							for (int i = 0; i < searchList.size(); i++) {
								searchList.get(i).setSelected(false);
							}
							for (int i = 0; i < searchList.size(); i++) {
								if(!Util.isNull(searchList.get(i).getRegTime().trim())){
									String [] dateStr=searchList.get(i).getRegTime().split(" ");
									String[] dateStr2=dateStr[0].split("/");
									if(dateStr2.length==3){
										date=dateStr2[0]+"-"+dateStr2[1]+"-"+dateStr2[2];
									}else{
										date=searchList.get(i).getRegTime();
									}
									Letter.setText(date);
									break;
								}
							}
							if(adapter==null){
								adapter=new SerchMemberAdapter(ZJHy.this, R.layout.search_member_list,handler);
								listview.setAdapter(adapter);
							}
							// Setting isResult switches select-all, sorting and scrolling over to
							// searchList.
							isResult=true;
							adapter.clear();
							adapter.setList(searchList,theState);
						}
					}else{
						for (int i = 0; i < Memlist.size(); i++) {
							if(Memlist.get(i).getName().contains(searchEd.getText().toString())||Memlist.get(i).getPhone().contains(searchEd.getText().toString())||Memlist.get(i).getUserid().contains(searchEd.getText().toString())){
								searchList.add(Memlist.get(i));
							}
						}
						if(searchList.size()>0){
							select_all.setChecked(false);
							quding.setText("确 定(0)");
							for (int i = 0; i < searchList.size(); i++) {
								searchList.get(i).setSelected(false);
							}
							if(adapter==null){
								adapter=new SerchMemberAdapter(ZJHy.this, R.layout.search_member_list,handler);
								listview.setAdapter(adapter);
							}
							isResult=true;
							// Letter mode re-sorts the hits to get sections. Money mode keeps the
							// hits in Memlist's order, which is already sorted by money if money
							// sort was chosen.
							if(theState==1){
								Collections.sort(searchList,pinyinComparator);
								Letter.setText(searchList.get(0).getSortLetter());
							}
							adapter.clear();
							adapter.setList(searchList,theState);
						}else{
							Util.show("搜索的客户不存在！", ZJHy.this);
						}
					}
				}else{
					Util.show("请输入搜索关键字",ZJHy.this);
				}
			}
		});
		searchEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit but acts only once the box is blank. It leaves search
				// mode, unchecks everything, and gives the adapter the full list for the current
				// mode again.
				if(Util.isNull(searchEd.getText().toString().trim())){
					isResult=false;
					select_all.setChecked(false);
					quding.setText("确 定(0)");
					if(theState==0){
						for (int i = 0; i < listForDate.size(); i++) {
							listForDate.get(i).setSelected(false);
						}
						for (int i = 0; i < listForDate.size(); i++) {
							// Shows the first non-blank registration date again, formatted as
							// "a-b-c" when the date part has three slash-separated parts.
							if(!Util.isNull(listForDate.get(i).getRegTime())){
								final String[] dateStr= listForDate.get(i).getRegTime().split(" ");
								final String[] dateStr2=dateStr[0].split("/");
								if(dateStr2.length==3){
									date=dateStr2[0]+"-"+dateStr2[1]+"-"+dateStr2[2];
								}else{
									date=listForDate.get(i).getRegTime();
								}
								Letter.setText(date);
								break;
							}
						}
						adapter.clear();
						adapter.clearUserString();
						adapter.setList(listForDate,theState);
						listview.setSelection(0);
					}else{
						for (int i = 0; i < Memlist.size(); i++) {
							Memlist.get(i).setSelected(false);
						}
						// Letter mode re-sorts Memlist for its sections. Money mode shows Memlist
						// as it is, which still holds its last sort.
						if(theState==1){
							Collections.sort(Memlist,pinyinComparator);
							Letter.setText(Memlist.get(0).getSortLetter());
						}
						adapter.clear();
						adapter.clearUserString();
						adapter.setList(Memlist,theState);
						listview.setSelection(0);
					}
				}
			}
		});
	}
	private void findView() {
		topBack=(ImageView) findViewById(R.id.a_staff_topback);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZJHy.this.finish();
			}
		});
		topTitle=(TextView) findViewById(R.id.a_staff_toptitle);
		// The title count starts at 0. asyncLoadData later replaces it with the number of members
		// loaded.
		topTitle.setText("最近消费客户(0)");
		listview=(ListView) findViewById(R.id.add_user_list);
		select_all=(CheckBox) findViewById(R.id.select_all);
		quding=(TextView) findViewById(R.id.a_push_adduser_quding);
		sort=(TextView) findViewById(R.id.client_sort);
		Letter=(TextView) findViewById(R.id.client_letter);
		letterView=findViewById(R.id.client_letter_rl_layout);
		Allsec=findViewById(R.id.a_push_adduser_select_all_rl);
		searchBut=(ImageView)findViewById(R.id.search_push_user);
		searchEd=(EditText)findViewById(R.id.search_push_user_edit);
	}
	/**获取用户登录信息*/
	private void checkNet() {
		// When logged in, the user id and MD5 password are read for the requests. Otherwise the
		// Login screen is opened, but init still continues with the empty defaults.
		if(Util.checkLoginOrNot()){//用户登录过，可以拿到userid等参数信息
			userInfo=new UserInfo();
			user=UserInfo.getUser();
			userId=user.getUserid();
			md5Pwd=UserInfo.getMd5Pwd();
		}else{//未登录
			Util.showIntent(this, Login.class);
		}
	}
	public void firstpage(String method){
		// Passes the server method name to asyncLoadData.
		asyncLoadData(method);
	}
	/**异步加载数据*/
	private void asyncLoadData(final String method){
		// run fetches the members and wraps them in a map under the key "list". updateUI reads
		// that key back and rebuilds the lists, and onError only shows a toast.
		Util.asynTask(ZJHy.this, "正在加载数据", new IAsynTask() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void updateUI(Serializable runData) {
				// Memlist is replaced by the fetched list, which filledData then copies. Because
				// listForDate.addAll then adds those same copies, both lists share objects here,
				// and repeated loads add to listForDate.
				Memlist = ((HashMap<String, List<MemberInfo>>) runData).get("list");
				if (Memlist != null && Memlist.size()>0) {
					if(adapter==null){
						adapter=new SerchMemberAdapter(ZJHy.this, R.layout.search_member_list,handler);
						listview.setAdapter(adapter);
					}
					topTitle.setText("最近消费客户("+Memlist.size()+")");
					adapter.clear();
					/**用于切割拼音和排列数据*/
					characterParser = CharacterParser.getInstance(); 
					pinyinComparator = new PinyinComparator();
					Memlist = filledData(Memlist);
					if(View.GONE==letterView.getVisibility()){
						letterView.setVisibility(View.VISIBLE);
					}
					if(theState==0){
						if(!Util.isNull(Memlist.get(0).getRegTime().trim())){
							final String [] dateStr=Memlist.get(0).getRegTime().split(" ");
							final String[] dateStr2=dateStr[0].split("/");
							date=dateStr2[0]+"-"+dateStr2[1]+"-"+dateStr2[2];
							Letter.setText(date);
						}
					}else{
						Letter.setText(date);
					}
					listForDate.addAll(Memlist);
					letterView.setVisibility(View.VISIBLE);
					adapter.setList(listForDate,theState);
					adapter.notifyDataSetChanged();
					listview.setSelection(0);
				} else {
					Toast.makeText(ZJHy.this, "没有更多的数据了！", Toast.LENGTH_LONG).show();
				}
			}
			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				// Asks for page 1 with size 10000, so every member arrives in a single page.
				Web web = new Web(method, "userId=" + Util.get(userId) + "&md5Pwd="
						+ md5Pwd + "&page=1&size=10000");
				List<MemberInfo> list = web.getList(MemberInfo.class);
				HashMap<String, List<MemberInfo>> map = new HashMap<String, List<MemberInfo>>();
				map.put("list", list);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(ZJHy.this, "获取客户失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
	private void getData() {
		// The loading dialog is closed in every callback. requestEnd closes it as well, which
		// covers any path the other callbacks do not.
		final ProgressDialog pd=Util.createLoadingDialog(ZJHy.this, "正在加载数据");
		// Requests every member with call getAllDirectAndShopUser, page 1, size 9999 and an empty
		// sUser filter.
		NewWebAPI.getNewInstance().getWebRequest("/Store.aspx?call=getAllDirectAndShopUser&userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&page=1&size=9999&sUser=", new NewWebAPIRequestCallback() {
			@Override
			public void timeout() {
				pd.cancel();
				pd.dismiss();
				Util.show("网络超时，请重试！",ZJHy.this);
			}
			@Override
			public void success(Object result) {
				pd.cancel();
				pd.dismiss();
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！",ZJHy.this);
				}else{
					JSONObject json=JSONObject.parseObject(result.toString());
					// Only code 200 counts as success. Any other code shows the server's message
					// and leaves the lists unchanged.
					if(200!=json.getIntValue("code")){
						Util.show(json.getString("message"),ZJHy.this);
					}else{
						// listForDate takes the parsed objects, while Memlist takes fresh copies
						// with sort letters from filledData. The sort letter is only needed by the
						// letter comparator.
						listForDate=JSON.parseArray(json.getString("list"), MemberInfo.class);
						if(listForDate!=null&&listForDate.size()>0){
							Memlist.addAll(listForDate);
							/**用于切割拼音和排列数据*/
							characterParser = CharacterParser.getInstance(); 
							pinyinComparator = new PinyinComparator();
							Memlist = filledData(Memlist);
							letterView.setVisibility(View.VISIBLE);
							// The header date comes from the first member with a non-blank
							// regTime. It keeps the text before the first space and turns "/" into
							// "-": "a/b/c t" becomes "a-b-c".
							for (int i = 0; i < listForDate.size(); i++) {
								if(!Util.isNull(listForDate.get(i).getRegTime().trim())){
									date=listForDate.get(i).getRegTime();
									if(date.contains(" ")){
										date=date.split(" ")[0];
									}
									if(date.contains("/")){
										date=date.replaceAll("/", "-");
									}
									if(!Util.isNull(date)){
										Letter.setText(date);
										break;
									}
								}
							}
							
						}
						// The adapter normally already exists from setList. This check only
						// creates and binds one if it does not.
						if(adapter==null){
							adapter=new SerchMemberAdapter(ZJHy.this, R.layout.search_member_list,handler);
							listview.setAdapter(adapter);
						}
						adapter.setList(listForDate, theState);
						adapter.notifyDataSetChanged();
						listview.setSelection(0);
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
				Util.show("请求失败，请重试！",ZJHy.this);
			}
		});
	}
	/** 为ListView填充数据**/
	private List<MemberInfo> filledData(List<MemberInfo> list){
		// Copies name, phone, regTime, userid and money into new MemberInfo objects and adds a
		// sort letter. characterParser must be set before this is called, and both callers set it
		// first.
		List<MemberInfo> mSortList = new ArrayList<MemberInfo>();
		for(int i=0;i<list.size();i++){
			MemberInfo clk = new MemberInfo();
			clk.setName(list.get(i).getName());
			clk.setPhone(list.get(i).getPhone());
			clk.setRegTime(list.get(i).getRegTime());
			clk.setUserid(list.get(i).getUserid());
			clk.setMoney(list.get(i).getMoney());
			String name=list.get(i).getName()==null?"":list.get(i).getName().trim();
			if(!Util.isNull(name)){
				String pinyin = characterParser.getSelling(name);
				// The letter is the first character of the converted name, in upper case, if it is
				// A to Z. A name converted to "zhang..." gets "Z". A converted name starting with
				// any other character, or a blank or null name, gets "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					clk.setSortLetter(sortString.toUpperCase());
				}else{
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
	 * Orders by sort letter. Equal letters compare as 0, "@" comes before everything, "#" comes
	 * after everything, and the rest compare as strings, so "#", "B", "A" sorts to "A", "B", "#".
	 * Collections.sort is stable, so equal letters keep their previous order.
	 */
	public class PinyinComparator implements Comparator<MemberInfo> {
		@Override
		public int compare(MemberInfo o1, MemberInfo o2) {
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			if(o1.getSortLetter().equals(o2.getSortLetter())){
				return 0;
			} else if(o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")){
				return -1;
			} else if(o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")){
				return 1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}
	}
	@Override
	protected void onStop() {
		// Finishing in onStop means the screen does not stay in the back stack once another
		// activity covers it, for example PushMessage2 or Login.
		this.finish();
		super.onStop();
	}

	/**按消费金额从高到低排序*/
	public class MoneyComparator implements Comparator<MemberInfo> {
		@Override
		public int compare(MemberInfo o1, MemberInfo o2) {
			// A blank money value counts as 0, and any other value is parsed with Double.valueOf.
			// Comparing d2 to d1 sorts highest first: for "50" against "120", 120.compareTo(50) is
			// positive, so 50 goes after 120. A non-numeric value throws NumberFormatException and
			// stops the sort.
			Double d1,d2;
			if(Util.isNull(o1.getMoney().trim())){
				d1=0D;
			}else{
				d1=Double.valueOf(o1.getMoney());
			}
			if(Util.isNull(o2.getMoney().trim())){
				d2=0D;
			}else{
				d2=Double.valueOf(o2.getMoney());
			}
			return d2.compareTo(d1);
		} 
	}
	/**点击事件处理类*/
	public class LayoutOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}
}
