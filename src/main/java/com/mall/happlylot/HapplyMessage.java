/*
 * Shows the details of one point record passed in as a single "message" extra. onCreate injects
 * the annotated views, then init reads the extra and splits it into the seven text fields; the
 * back button only finishes the activity.
 */
package com.mall.happlylot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 浏览福分详情
 */
public class HapplyMessage extends Activity{

	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.role)
	private TextView role;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.fufen_js)
	private TextView fufen_js;
	@ViewInject(R.id.jangli_fen)
	private TextView jangli_fen;
	@ViewInject(R.id.liangli_leix)
	private TextView liangli_leix;
	@ViewInject(R.id.all_fen)
	private TextView all_fen;
	private String message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happly_message);
		ViewUtils.inject(this);
		init();
	}
	private void init(){
		getInten();
		setInfo();
	}
	private void setInfo(){
		// The extra must hold at least seven "--"-separated parts, with parts 3, 4 and 6 numeric.
		// For example "A--B--T--10.0--2.5--K--12.9" shows 10, 2 and 12, since each is cut to a
		// whole number. If the extra is missing, the views keep their layout text.
		if(!Util.isNull(message)){
			// 各字段以 "--" 分隔
			String [] messages=message.split("--");
			name.setText(messages[0]);
			role.setText(messages[1]);
			time.setText(messages[2]);
			fufen_js.setText(""+(int)Double.parseDouble(messages[3]));
			jangli_fen.setText(""+(int)Double.parseDouble(messages[4]));
			liangli_leix.setText(messages[5]);
			all_fen.setText(""+(int)Double.parseDouble(messages[6]));
		}
	}
	private void getInten(){
		Intent intent=getIntent();
		message=intent.getStringExtra("message");
	}
	@OnClick(R.id.top_back)
	public void onclick(View view){
		finish();
	}
}
