/*
 * Password-management menu with four entries: change login password, change trade password, forgot
 * trade password and forgot login password. init finds the views, sets the title and back button,
 * then attaches listeners, in that order, since the later steps use the views found first. The
 * trade-password entries read the stored user's getSecondPwd, where empty or "0" means unset, and
 * then offer SetSecondPwdFrame through a confirm dialog. Forgot-trade-password additionally
 * requires a mobile phone; otherwise it offers PerfectInformationFrame.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.util.Util;
import com.LanmeLia.util.VoipDialog;
import com.mall.model.UserInfo;
import com.mall.view.account.ForgetPasswordFrame;
import com.mall.view.account.ForgetTradePasswordFrame;

public class PasswordManage extends Activity {
	private TextView up_loginPwd,up_tradePwd,forget_logPwd,forget_Pwd;
	private ImageView topBack;
	private TextView topTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_edit);
		init();
	}
	
	private void init(){
		findview();
		initTop();
		setListener();
	}
	
	private void findview(){
		
		topBack=(ImageView)findViewById(R.id.topback);
		topTitle=(TextView)findViewById(R.id.toptitle);
		
		// The ids do not follow the entry names, so this mapping alone decides which row opens
		// which screen.
		forget_Pwd=(TextView)findViewById(R.id.perfect_information_transactions_password);
		up_loginPwd=(TextView)findViewById(R.id.perfect_information_basic_info);
		up_tradePwd=(TextView)findViewById(R.id.perfect_information_details_info);
		forget_logPwd=(TextView)findViewById(R.id.forget_login_password);
	}
	
	private void initTop() {
		topTitle.setText("密码管理");
		topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PasswordManage.this.finish();
			}
		});
	}
	
	private void setListener(){
		up_loginPwd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//登陆密码
				Util.showIntent(PasswordManage.this, UpdatePassword.class);
			}
			
		});
		
		up_tradePwd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //交易密码

                final String secondPwd = UserInfo.getUser().getSecondPwd();
                // With a trade password set, opens UpdatePassword with type=1; otherwise a new
                // dialog is built on each tap.
                if (!TextUtils.isEmpty(secondPwd) && !secondPwd.equals("0")) {
                    Util.showIntent(PasswordManage.this, UpdatePassword.class, new String[]{"type"}, new String[]{"1"});

                } else {
                    VoipDialog voipDialog = new VoipDialog("您还未设置交易密码，是否前去设置？", PasswordManage.this, "确定", "取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    Util.showIntent(PasswordManage.this, SetSecondPwdFrame.class);
                                }
                            }, null);
                    voipDialog.show();


                }

            }

		});
		
		// Both dialogs are built once here and only shown later by the forget-trade-password
		// listener.
		final VoipDialog voipDialog = new VoipDialog("您还未设置交易密码，是否前去设置？", this, "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Util.showIntent(PasswordManage.this, SetSecondPwdFrame.class);
                    }
                }, null);
		


        final VoipDialog voipDialog1 = new VoipDialog("还未绑定手机号，是否现在去完善资料？",
                this, "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(PasswordManage.this, PerfectInformationFrame.class);
                        startActivity(intent);
                    }
                }, null);
		forget_Pwd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
				//忘记交易密码

                final String secondPwd = UserInfo.getUser().getSecondPwd();
                final String MobilePhone = UserInfo.getUser().getMobilePhone();
                // The trade password is checked before the phone, so a user missing both sees only
                // the set-trade-password dialog.
                if (TextUtils.isEmpty(secondPwd) || secondPwd.equals("0")) {
                    voipDialog.show();

                } else {
                    if (TextUtils.isEmpty(MobilePhone) || MobilePhone.equals("0")) {
                        voipDialog1.show();
                    }else {
                        Intent intent = new Intent(PasswordManage.this, ForgetTradePasswordFrame.class);
                        startActivity(intent);
                    }
                }

            }
			
		});
		
		forget_logPwd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//忘记登陆密码
				Intent intent=new Intent(PasswordManage.this,ForgetPasswordFrame.class);
				startActivity(intent);
			}
			
		});
	}
}
