/*
 * Activity that shows a reward list through UserRewardAdapter, starting from an empty list; the
 * search field is looked up but given no listener here.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.adapter.UserRewardAdapter;
import com.mall.model.Rw_Sys_Reward;

import java.util.ArrayList;
import java.util.List;

/**
 * 升职查看登记详情
 * 
 *
 */
public class PromotionWorkFrame extends Activity {
	private ListView listView;
	private EditText sreach;
	private UserRewardAdapter adapter;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.staff_manager_promotion_work);
	// findView has to run first, because init sets the adapter on listView.
	findView();
	init();
}
private void init() {
	// The adapter starts empty, so no rows appear until its data is changed.
	List<Rw_Sys_Reward>list=new ArrayList<Rw_Sys_Reward>();
	adapter = new UserRewardAdapter(list,this);
	listView.setAdapter(adapter);
}

/**
 * 创建textview
 * @param text textview显示文字
 * @param lp 布局参数
 * @param tag textview的内边距
 * @return	textview
 */
private TextView getTextView(String text,LinearLayout.LayoutParams lp,int tag){
	
	// Grey-backed text view; the tag value pads all four sides equally, in pixels.
	TextView tv = new TextView(this);
	tv.setText(text);
	tv.setBackgroundColor(Color.parseColor("#f0f0f0"));
	tv.setTextColor(Color.parseColor("#535353"));
	tv.setPadding(tag, tag, tag, tag);
	return tv;
}

/**
 * 查找控件ID
 */
private void findView(){
	
	sreach = (EditText) findViewById(R.id.staff_manager_user_reward_search);
	listView = (ListView) findViewById(R.id.staff_manager_user_reward_list);
}
}
