/*
 * Dialog showing one Rw_Sys_Reward: the name, the amount in whole yuan, a reward or penalty label,
 * the cause and the date, plus a delete button. onCreate sets the layout and runs init, which
 * finds the views and sizes the layout from the given width. It then fills the fields and wires
 * the button, in that order, since filling and wiring both need the found views.
 */
package com.mall.staffmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.App;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.Rw_Sys_Reward;

/*****************************************************************
 * 查看登记详情
 */
public class RewardMsgDialog extends Dialog{
	
	private TextView name;
	private TextView a_rewards_type;
	private TextView money;
	private TextView cause;
	private TextView date;
	private Button del;
	private ImageView topBack;
	private TextView topTitle;
	private Context context;
	/**
	 * May be null; setInfo then leaves the text views as they are in the layout.
	 */
	private Rw_Sys_Reward reward = null;
	private int width;
	private View.OnClickListener onClick;
	
	
	public RewardMsgDialog(Context context, Rw_Sys_Reward reward,int width,
			View.OnClickListener click) {
		super(context,R.style.dialog);
		this.reward = reward;
		this.context = context;
		this.width = width;
		onClick = click;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reward_info);
		init();
	}
	/*****************************************************************
	 * 初始化方法
	 */
	private void init(){
		findview();
		setInfo();
		setListener();
	}
	
	
	/*****************************************************************
	 * 设置监听器
	 */
	private void setListener(){
		// A listener passed by the caller is put on the delete button as is; without one, the
		// button closes the dialog and shows a notice through the application context.
		if(onClick != null){
			cancel();
			dismiss();
			del.setOnClickListener(onClick);
		}else{
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
					dismiss();
					Util.show("差接口", App.getContext());
				}
			});
		}
	}
	
	
	/*****************************************************************
	 * 将奖励信息填入对话框
	 */
	private void setInfo(){
		if(reward != null){
			name.setText(reward.getuName());
			//先转为double再转为int，只显示整数部分
			money.setText((int)Double.parseDouble(reward.getMoney() + "") + "元");
			cause.setText(reward.getCause());
			date.setText(reward.getDate());
			// The label depends only on a '-' in the money string, so "-3.5" shows 处罚 and "0"
			// shows 奖励.
			if(reward.getMoney().contains("-")){
				a_rewards_type.setText("处罚");
			}else{
				a_rewards_type.setText("奖励");
			}
		}
	}
	
	
	/*****************************************************************
	 * 查找控件
	 */
	private void findview(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.dialog_reward_info_ll_layout);
		name = (TextView) findViewById(R.id.dialog_reward_info_username);
		a_rewards_type = (TextView) findViewById(R.id.dialog_reward_info_type);
		money = (TextView) findViewById(R.id.dialog_reward_info_money);
		cause = (TextView) findViewById(R.id.dialog_reward_info_cause);
		date = (TextView) findViewById(R.id.dialog_reward_info_date);
		del = (Button) findViewById(R.id.dialog_reward_info_delete);
		
		// Divides before multiplying: a width of 1083 gives 216 * 4 = 864, and the height wraps
		// its content.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width/5*4, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(llp);
	}
}
