/*
 * Opens the share sheet for the logged-in user's shop. onCreate checks the login and otherwise
 * sends the user to the Login screen. When a user is present, it builds a page URL and passes it
 * to OnekeyShare along with a title, text and the user's logo. The static field share points to
 * the live instance, and onDestroy clears it only if it still refers to this one.
 */
package com.mall.storeshrare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.User;
import com.mall.model.UserInfo;

/**
 * 商铺分享
 */
public class StoreShare extends Activity {

	private UserInfo userInfo;
	private User user;
	public static StoreShare share;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storeshare);
		if (Util.checkLoginOrNot()) {
			userInfo = new UserInfo();
			user = userInfo.getUser();
		} else {
			Util.showIntent(this, Login.class);
		}
		// user stays null when nobody is logged in, so the share sheet never opens in that case.
		if (user != null) {
			ShareStore();
		}
		share=this;
	}
	
	/**商铺分享*/
	private void ShareStore() {

		String url;
		// A user whose isSite value is anything other than "0" shares the office page keyed by
		// user number; "0" shares the shop page keyed by LmsjId.
		if (!user.getIsSite().equals("0")) {
			url = "http://www.shop.example/user/office/myOffices.aspx?unum=" + user.getUserNo();
		} else {
			url = "http://www.shop.example/shopCollects/shopCollectsPage.aspx?cid=" + user.getLmsjId();
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress(url);
		// title标题，在印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getContext().getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(url);
		 oks.setText("联盟商家"+ user.getUserid());
		oks.setImageUrl(user.getLogo());
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(getContext().getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getContext().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);

	}

	private Context getContext() {
		return this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// This check keeps an older instance's teardown from clearing the reference to a newer
		// one.
		if (share == this) {
			share = null;
		}
		super.onDestroy();
	}

}
