/*
 * Hosts a four-page staff screen: a ViewPager of the f_Staff_staff, f_Staff_part,
 * f_Staff_goodfortune and f_Staff_reward fragments, kept in step with a RadioGroup, under a title
 * bar whose icons change with the page. The index field records the current page and decides what
 * the add icon does. On page 0 it opens a_AddStaffInfo, on page 1 it toggles a popup of department
 * actions, and on page 3 it opens AddPromotionWorkFrame for result code 123, after which
 * onActivityResult asks the reward fragment to reload. The list icon toggles a popup of
 * fortune-point links, and the search icon posts a message to a Handler supplied through
 * setHandler. findView must run first in init, because the other setup steps use its views.
 */
package com.LanmeLia.alainmall2;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanmeLia.util.Util;
import com.mall.adapter.staff_pageAdapter;
import com.mall.fragment.f_Staff_goodfortune;
import com.mall.fragment.f_Staff_part;
import com.mall.fragment.f_Staff_reward;
import com.mall.fragment.f_Staff_staff;
import com.mall.happlylot.AddHapplyLot;
import com.mall.happlylot.HapplyRanking;
import com.mall.happlylot.a_HappyLotRule;
import com.mall.staffmanager.AddGroupFrame;
import com.mall.staffmanager.AddPromotionWorkFrame;
import com.mall.staffmanager.AddRewardFrame;
import com.mall.staffmanager.a_AddStaffInfo;

import java.util.ArrayList;
import java.util.List;

public class StaffManager extends FragmentActivity implements OnClickListener{

	/** 员工列表 **/
	private RadioButton staff;
	/** 部门列表 **/
	private RadioButton part;
	/** 福分管理 **/
	private RadioButton goodfortune;
	/** 奖惩记录 **/
	private RadioButton reward;
	/** viewpager **/
	private ViewPager viewPager;
	/** RadioGroup **/
	private RadioGroup radioGroup;
	/** 标题栏返回 **/
	private ImageView topBack;
	/** 标题栏加号 **/
	private ImageView topAdd;
	/** 标题栏列表 **/
	private ImageView topList;
	/** 搜索 **/
	private ImageView topSearch;
	/** 标题栏名称 **/
	private TextView topTitle;
	/**
	 * Page positions, in the order initPager adds the fragments.
	 */
	private final int STAF = 0;
	private final int PART = 1;
	private final int GOOD = 2;
	private final int REWD = 3;
	/**
	 * Current page, 0 to 3. Both the radio listener and the pager's page listener write it, and
	 * the add icon reads it.
	 */
	private int index = 0;
	
	
	/**
	 * Null until setHandler is called. The search icon sends through it without a check, so it
	 * must be set before that icon, shown only on page 3, is tapped.
	 */
	private Handler handler;
	
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_staff_manager);
		init();
	}
	
	private void init(){
		findView();
		initRadio();
		initPager();
		setListener();
	}
	
	/**
	 * The reward fragment created in initPager, kept so onActivityResult can call getData on it.
	 */
	private f_Staff_reward fs;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("跳转返回","返回成功1");
		// Request code 123 comes from the add icon on page 3, and other codes are ignored. The
		// list reloads whatever the result code.
		switch(requestCode){
		case 123:
			fs.getData();
			break;
		}
	}
	
	
	private void setListener(){
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		topAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("index",""+index);
				// Page 2 has no branch here; its add icon is hidden.
				if(index == 0)
				{
					Intent it = new Intent(StaffManager.this,a_AddStaffInfo.class);
					startActivity(it);
				}
				else if(index == 1)
				{
					// A second tap closes the popup and drops it, so the next tap builds a fresh
					// one.
					if(distancePopup != null && distancePopup.isShowing())
					{
						distancePopup.dismiss();
						distancePopup = null;
					}
					else
					{
						initPopup();
					}
				}else if(index == 3)
				{
					Intent intent = new Intent(StaffManager.this,AddPromotionWorkFrame.class);
					startActivityForResult(intent, 123);
				}
			}
		});
		
		topList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPop();
			}
		});
		
		topSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_SEARCH;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Dismissal from an item or from an outside touch leaves this non-null, which is why isShowing
	 * is checked as well.
	 */
	private PopupWindow distancePopup ;
	private void initPopup(){
		View view = LayoutInflater.from(this).inflate(R.layout.list_item3, null);
		
		
		RelativeLayout work_change = (RelativeLayout) view.findViewById(R.id.work_change);
		RelativeLayout add_part = (RelativeLayout) view.findViewById(R.id.add_part);
		
		work_change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
				Util.showIntent(StaffManager.this, AddRewardFrame.class);
			}
		});
		add_part.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
				Util.showIntent(StaffManager.this, AddGroupFrame.class);
			}
		});
		
		
		// Built after the item listeners are set; those listeners read distancePopup only when
		// clicked, by which time it is assigned. The background drawable together with
		// setOutsideTouchable lets a touch outside close it.
		distancePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		distancePopup.setOutsideTouchable(true);
	    distancePopup.setFocusable(true);
	    distancePopup.setBackgroundDrawable(new BitmapDrawable());
	    distancePopup.showAsDropDown(topAdd);
	}
	
	/**
	 * The what code of the message sent to the outside handler when search is tapped.
	 */
	private final int SHOW_SEARCH = 110 ;
	
	private PopupWindow popUp ;
	private void showPop(){
		// Same toggle as the department popup: close and drop if showing, otherwise build and show
		// a new one.
		if(popUp != null && popUp.isShowing())
		{
			popUp.dismiss();
			popUp = null;
		}
		else
			startPop();
	}
	
	
	private void startPop(){
		View view = getLayoutInflater().inflate(R.layout.pop_staff_good, null);
		// Sized from the display width with integer division. A 1080 px wide display gives
		// 1080/5*2 = 432 px wide and 1080/2 = 540 px tall.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		popUp = new PopupWindow(view, width/5*2, width/2);
		
		TextView rule = (TextView) view.findViewById(R.id.f_staff_good_rule);
		TextView add = (TextView) view.findViewById(R.id.f_staff_good_add_happylot);
		TextView sort = (TextView) view.findViewById(R.id.f_staff_good_staff_sort);
		
		rule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.showIntent(StaffManager.this, a_HappyLotRule.class);
				popUp.dismiss();
			}
		});
		
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popUp.dismiss();
				Intent it = new Intent(StaffManager.this,AddHapplyLot.class);
				startActivity(it);
			}
		});
		
		sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.showIntent(StaffManager.this, HapplyRanking.class);
				popUp.dismiss();
			}
		});
		
		popUp.setFocusable(true);
		popUp.setBackgroundDrawable(new BitmapDrawable());
		popUp.setOutsideTouchable(true);
		
		// Offset 10 px left and 10 px down from the list icon's bottom-left corner.
		popUp.showAsDropDown(topList,-10, 10);
	}
	
	
	private void initRadio(){
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing a radio moves the pager and sets index. A swipe instead runs the page
				// listener, whose setChecked fires this listener with that page already current.
				switch (checkedId) {
				case R.id.a_staff_manager_staff:
					viewPager.setCurrentItem(STAF);
					index = 0;
					break;
				case R.id.a_staff_manager_part:
					viewPager.setCurrentItem(PART);
					index = 1;
					break;
				case R.id.a_staff_manager_goodfortune:
					viewPager.setCurrentItem(GOOD);
					index = 2;
					break;
				case R.id.a_staff_manager_reward:
					viewPager.setCurrentItem(REWD);
					index = 3;
					break;
				}
			}
		});
	}
	
	private void initPager(){
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new f_Staff_staff());
		list.add(new f_Staff_part());
		list.add(new f_Staff_goodfortune());
		fs = new f_Staff_reward();
		list.add(fs);
		viewPager.setAdapter(new staff_pageAdapter(getSupportFragmentManager(), list));
		// Sets the starting state to match the page-0 case of the page listener, which is attached
		// only afterwards and is not run for the starting page.
		viewPager.setCurrentItem(0);
		staff.setChecked(true);
		topAdd.setVisibility(View.VISIBLE);
		topList.setVisibility(View.GONE);
		topSearch.setVisibility(View.GONE);
		topTitle.setText("职员列表");
		// Each page chooses the title icons: add on pages 0, 1 and 3, list only on 2, search only
		// on 3.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index = position;
				switch (position) {
				case 0:
					topAdd.setVisibility(View.VISIBLE);
					topList.setVisibility(View.GONE);
					topSearch.setVisibility(View.GONE);
					topTitle.setText("职员列表");
					staff.setChecked(true);
					break;
				case 1 :
					topTitle.setText("部门管理");
					topAdd.setVisibility(View.VISIBLE);
					topList.setVisibility(View.GONE);
					topSearch.setVisibility(View.GONE);
					part.setChecked(true);
					break;
				case 2:
					topAdd.setVisibility(View.GONE);
					topList.setVisibility(View.VISIBLE);
					topSearch.setVisibility(View.GONE);
					topTitle.setText("福分管理");
					goodfortune.setChecked(true);
					break;
				case 3:
					topTitle.setText("奖惩记录");
					topAdd.setVisibility(View.VISIBLE);
					topList.setVisibility(View.GONE);
					topSearch.setVisibility(View.VISIBLE);
					reward.setChecked(true);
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
	}
	
	private void findView(){
		viewPager = (ViewPager) findViewById(R.id.a_staff_manager_viewpager);
		// A limit of 4 keeps all four pages alive, so fs stays attached while another page is
		// showing.
		viewPager.setOffscreenPageLimit(4);
		radioGroup = (RadioGroup) findViewById(R.id.a_staff_manager_radiogroup);
		staff = (RadioButton) findViewById(R.id.a_staff_manager_staff);
		part = (RadioButton) findViewById(R.id.a_staff_manager_part);
		goodfortune = (RadioButton) findViewById(R.id.a_staff_manager_goodfortune);
		reward = (RadioButton) findViewById(R.id.a_staff_manager_reward);
		topBack = (ImageView) findViewById(R.id.a_staff_topback);
		topAdd = (ImageView) findViewById(R.id.a_staff_topadd);
		topSearch = (ImageView) findViewById(R.id.a_staff_topsearch);
		topList = (ImageView) findViewById(R.id.a_staff_toplist);
		topTitle = (TextView) findViewById(R.id.a_staff_toptitle);
	}

	@Override
	public void onClick(View v) {
		// Maps the same radio ids to pages as initRadio but leaves index alone; the page listener
		// sets it when the page changes.
		switch (v.getId()) {
		case R.id.a_staff_manager_staff:
			viewPager.setCurrentItem(STAF);
			break;
		case R.id.a_staff_manager_part:
			viewPager.setCurrentItem(PART);
			break;
		case R.id.a_staff_manager_goodfortune:
			viewPager.setCurrentItem(GOOD);
			break;
		case R.id.a_staff_manager_reward:
			viewPager.setCurrentItem(REWD);
			break;
		}
	}
	
	

}
