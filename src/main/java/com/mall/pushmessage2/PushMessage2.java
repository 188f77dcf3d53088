/*
 * Runs a screen where a merchant writes a message, picks recipient groups (all or custom members,
 * shop customers, zhiShu members, recent customers) and sends it. The text can go out as a server
 * push, be prefilled into the messaging app as SMS, or be posted to a message board. On creation,
 * lists returned by picker screens arrive as intent extras. Lists the replaced screen held are
 * carried over through the static instance. The lists then feed the to_user flags, the phone
 * string and the person id string. Group totals come from one server request. The draft text is
 * saved to the "pushmessage" preferences before leaving for a picker and restored in setView, so
 * findView must run before setView and setData.
 */
package com.mall.pushmessage2;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.View.VideoAudioDialog;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.UserInfo;
import com.mall.pushmessage.AllUserList;
import com.mall.pushmessage.PushUsersList;
import com.mall.pushmessage.ZJHy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description: 推送消息
 */
public class PushMessage2 extends Activity {
	/**
	 * onCreate moves the old value into previous before storing this, so a newly created screen
	 * can read the lists of the one it replaces.
	 */
	public static PushMessage2 instance;
	private LinearLayout SendTuiSong;
	private EditText message;
	private View ZhsChoose;
	private View ShopChoose;
	private View AllChoose;
	private ImageView topBack;
	private ImageView topSearch;
	private ImageView ShopMemArrDown;
	private ImageView ShopMemArrUp;
	private ImageView ZhsMemArrDown;
	private ImageView ZhsMemArrUp;
	private ImageView AllMemArrUp;
	private ImageView AllMemArrDown;
	private TextView ZhsCount; // 智数会员数量
	private TextView ZhsChooseCou; // 智数已选会员数量
	private TextView ShopCount;// 消费会员数量
	private TextView ShopChooseCou; // 消费已选会员数量
	private TextView AllCount;// 全部会员数量
	private TextView AllChooseCou;// 全部已选会员数量
	private View ZhsMemTitle;
	private View AllMemTitle;
	private View ShopMemTitle;
	private String md5Pwd = "";
	private String userId = "";
	private TextView topTitle;
	private View ZhsMemShow;
	private View AllMemShow;
	private View ShopMemShow;
	private View shopUserView;
	private View zhiShuMemView;
	private View nearLyShopView;
	private View allMemView;
	private ArrayList<String> zhiShuUserList = new ArrayList<String>();// 智数其他会员数据
	private ArrayList<String> nearLyShopUserList = new ArrayList<String>();// 最近消费会员数据
	private ArrayList<String> ShopUserList = new ArrayList<String>();// 店铺会员数据
	private ArrayList<String> allMemberList = new ArrayList<String>();// 全选数据
	/**
	 * Slot [0] is shop customers (sent as isShop), [1] is zhiShu members (isInviter), [2] is
	 * recent customers and [3] is all or custom members (isAll); "1" marks a chosen group. setData
	 * fills all four; the push button later re-reads [0], [1] and [3] from the checkboxes, and [2]
	 * only counts in checkSendWay.
	 */
	private String[] to_user = { "0", "0", "0", "0" };// 发送对象
	private String allShopUserCount = ""; // 消费客户总数
	private String allMemCount = ""; // 全部会员总数
	private String allZhishuCount = "";// 智数总数
	private TextView nearLyMemTv;// 近期消费
	CheckBox zhiShuMemCheckBox; // 记录是否被选择智数会员
	CheckBox shopUserCheckBox; // 记录是否被选择店铺会员
	CheckBox allMemCheckBox; // 记录是否被选择全部会员
	/**
	 * Built in setData from each entry's fourth ",,," field followed by "|,|", and sent as the
	 * person parameter.
	 */
	String person = "";
	/**
	 * Draft text restored from the "spmessage" preference in setView.
	 */
	private String spmessage = "";
	private SharedPreferences sp;
	private TextView glance;
	private String[] address;
	/**
	 * Static, so the initpr prompt appears only on the first screen created while the class stays
	 * loaded.
	 */
	public static boolean isFirstOpen = true;
	/**
	 * Copied from the "isall" extra whenever a list is present; when true it decides which group
	 * checkbox ends up checked.
	 */
	private boolean IsAll = false;
	private String body = "";
	/**
	 * previous must be set before init because setData reads it through listExtra; it is cleared
	 * afterwards, so only this first pass sees the replaced screen's lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_pushmessage);
		previous = instance;
		instance = this;
		// Injection binds the @OnClick method onclick to the a_push_share view.
		ViewUtils.inject(this);
		init();
		getData();// 获取统计数据
		previous = null;
	}

	/** 初始化登录信息、视图及监听器 */
	private void init() {
		// findView opens sp and finds every view that setView, setData and setListener touch, so
		// it has to come first.
		checkLogin();
		findView();
		getInten();
		setView();
		setData();
		setListener();
	};
	
	int counts=0;
	
	/**
	 * Defaults to 0 when the launching intent carries no "count" extra.
	 */
	private void getInten(){
		
		counts = getIntent().getIntExtra("count", 0);
		
	}

	/** The screen this one replaces (pickers close it and start a new one with their group's list). */
	private PushMessage2 previous;

	/**
	 * A picker's list under key; when this screen comes back from a picker of another group, the
	 * list of this group that the replaced screen held (null when it held none).
	 */
	private ArrayList<String> listExtra(String key, ArrayList<String> before) {
		// A list extra for key, or null when the intent lacks it.
		ArrayList<String> list = getIntent().getStringArrayListExtra(key);
		boolean fromPicker = false;
		// fromPicker is true when the intent carries any of the four list keys a picker sends
		// back.
		for (String k : new String[] { "userlist", "zjduserlist", "allshopuserlist", "alluserlist" })
			fromPicker |= getIntent().hasExtra(k);
		// Example: the replaced screen held two shop entries and a picker returns only
		// "alluserlist". For "allshopuserlist" the list is null, previous is set, fromPicker is
		// true and before has two items, so a copy of those two comes back. For "alluserlist" the
		// extra is returned as is. When previous is null the check stops before before.isEmpty(),
		// so a null before is never dereferenced.
		if (list != null || previous == null || previous == this || !fromPicker || before.isEmpty()) return list;
		return new ArrayList<String>(before);
	}

	/**
	 * Each group's list is appended to its field, its label, checkbox and to_user slot are set,
	 * and then the phone string, choice flags and person are derived. With isall true the later
	 * blocks override the earlier checkbox settings: if both shop and zhiShu lists are present,
	 * only the zhiShu checkbox ends checked.
	 */
	@SuppressWarnings("unchecked")
	private void setData() {
		ArrayList<String> list = listExtra("userlist", previous == null ? null : previous.allMemberList);
		ArrayList<String> listzdy = listExtra("zjduserlist", previous == null ? null : previous.nearLyShopUserList);
		ArrayList<String> listshopuser = listExtra("allshopuserlist", previous == null ? null : previous.ShopUserList);
		ArrayList<String> listalluser = listExtra("alluserlist", previous == null ? null : previous.zhiShuUserList);
		// size() >= 0 holds for any non-null list, so this branch runs whenever the extra is
		// present, and an empty list still sets to_user[3] to "1".
		if (list != null && list.size() >= 0) {
			allMemberList.addAll(list);
			IsAll=getIntent().getBooleanExtra("isall", false);
			AllChooseCou.setText(list.size() + "个");
			if(IsAll){
				shopUserCheckBox.setChecked(false);// 店铺用户不选择
				allMemCheckBox.setChecked(true);// 所有用户默认选择
				zhiShuMemCheckBox.setChecked(false);// 智数用户不选择
			}
			to_user[3] = "1";
		} else {
			AllChooseCou.setText("0个");
			allMemCheckBox.setChecked(false);
			to_user[3] = "0";
		}
		// Each entry must have at least two ",,," fields. The second field, trimmed, must pass
		// Util.isPhone and is appended untrimmed. Example: "a,,,13800000000,,,x,,,5" and
		// "b,,,13900000000,,,y,,,6" give "13800000000,13900000000".
		if (allMemberList != null && allMemberList.size() >= 1) {
			allMemChoice = true;
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < allMemberList.size(); i++) {

				if (i < allMemberList.size() - 1) {
					if(Util.isPhone(allMemberList.get(i).split(",,,")[1].trim())){
						sb.append(allMemberList.get(i).split(",,,")[1] + ",");
					}
				} else {
					if(Util.isPhone(allMemberList.get(i).split(",,,")[1].trim())){
						sb.append(allMemberList.get(i).split(",,,")[1]);
					}
				}
			}
			
			// allMemPhone gathers the phones of every non-empty list (all, shop, zhiShu, recent).
			allMemPhone = sb.toString();
		} else {
			allMemChoice = false;
		}
		if (listzdy != null && listzdy.size() >= 0) {
			nearLyShopUserList.addAll(listzdy);
			nearLyMemTv.setText("最近消费客户  (" + nearLyShopUserList.size() + "个)");
			to_user[2] = "1";
		}
		if (listshopuser != null && listshopuser.size() >= 0) {
			ShopUserList.addAll(listshopuser);
			IsAll=getIntent().getBooleanExtra("isall", false);
			ShopChooseCou.setText(listshopuser.size() + "个");
			if(IsAll){
				shopUserCheckBox.setChecked(true);// 店铺用户默认选择
				allMemCheckBox.setChecked(false);// 所有用户不选择
				zhiShuMemCheckBox.setChecked(false);// 智数用户不选择
			}
			to_user[0] = "1";
		} else {
			ShopChooseCou.setText("0个");
			shopUserCheckBox.setChecked(false);
			to_user[0] = "0";
		}
		if (ShopUserList != null && ShopUserList.size() >= 1) {
			shopMemChoice = true;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ShopUserList.size(); i++) {
				if (i < ShopUserList.size() - 1) {
					if(Util.isPhone(ShopUserList.get(i).split(",,,")[1].trim())){
						sb.append(ShopUserList.get(i).split(",,,")[1] + ",");
					}
				} else {
					if(Util.isPhone(ShopUserList.get(i).split(",,,")[1].trim())){
						sb.append(ShopUserList.get(i).split(",,,")[1]);
					}
				}
			}
			// Appends this group's phones with a comma only when both sides are non-empty: "111"
			// plus "222,333" gives "111,222,333", and "" plus "222" gives "222".
			allMemPhone += (allMemPhone.isEmpty() || sb.length() == 0 ? "" : ",") + sb;
		} else {
			shopMemChoice = false;
		}
		if (listalluser != null && listalluser.size() >= 0) {
			zhiShuUserList.addAll(listalluser);
			IsAll=getIntent().getBooleanExtra("isall", false);
			ZhsChooseCou.setText(zhiShuUserList.size() + "个");
			if(IsAll){
				shopUserCheckBox.setChecked(false);// 店铺用户不选择
				allMemCheckBox.setChecked(false);// 所有用户不选择
				zhiShuMemCheckBox.setChecked(true);// 智数用户默认选择
			}
			to_user[1] = "1";
		} else {
			ZhsChooseCou.setText("0个");
			zhiShuMemCheckBox.setChecked(false);
			to_user[1] = "0";
		}
		if (zhiShuUserList != null && zhiShuUserList.size() >= 1) {
			zhiShuMemChoice = true;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < zhiShuUserList.size(); i++) {
				if (i < zhiShuUserList.size() - 1) {
					if(Util.isPhone(zhiShuUserList.get(i).split(",,,")[1].trim())){
						sb.append(zhiShuUserList.get(i).split(",,,")[1] + ",");
					}
				} else {
					if(Util.isPhone(zhiShuUserList.get(i).split(",,,")[1].trim())){
						sb.append(zhiShuUserList.get(i).split(",,,")[1]);
					}
				}
			}
			allMemPhone += (allMemPhone.isEmpty() || sb.length() == 0 ? "" : ",") + sb;
		} else {
			zhiShuMemChoice = false;
		}
		if (nearLyShopUserList != null && nearLyShopUserList.size() >= 1) {
			nearLyMemChoice = true;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < nearLyShopUserList.size(); i++) {
				if (i < nearLyShopUserList.size() - 1) {
					if(Util.isPhone(nearLyShopUserList.get(i).split(",,,")[1].trim())){
						sb.append(nearLyShopUserList.get(i).split(",,,")[1] + ",");
					}
				} else {
					if(Util.isPhone(nearLyShopUserList.get(i).split(",,,")[1].trim())){
						sb.append(nearLyShopUserList.get(i).split(",,,")[1]);
					}
				}
			}
			allMemPhone += (allMemPhone.isEmpty() || sb.length() == 0 ? "" : ",") + sb;
		} else {
			nearLyMemChoice = false;
		}
		// Each entry needs at least four ",,," fields or the s[3] index throws. Ids are gathered
		// in the order recent, all, shop, zhiShu; entries with fourth fields 7 and 9 give
		// "7|,|9|,|".
		if (nearLyShopUserList != null && nearLyShopUserList.size() >= 0) {
			for (int i = 0; i < nearLyShopUserList.size(); i++) {
				String[] s = nearLyShopUserList.get(i).split(",,,");
				person += s[3] + "|,|";
			}
		}
		if (allMemberList != null && allMemberList.size() >= 0) {
			for (int i = 0; i < allMemberList.size(); i++) {
				String[] s = allMemberList.get(i).split(",,,");
				person += s[3] + "|,|";
			}
		}

		if (ShopUserList != null && ShopUserList.size() >= 0) {
			for (int i = 0; i < ShopUserList.size(); i++) {
				String[] s = ShopUserList.get(i).split(",,,");
				person += s[3] + "|,|";
			}
		}
		if (zhiShuUserList != null && zhiShuUserList.size() >= 0) {
			for (int i = 0; i < zhiShuUserList.size(); i++) {
				String[] s = zhiShuUserList.get(i).split(",,,");
				person += s[3] + "|,|";
			}
		}
	}

	/**
	 * Without a login md5Pwd and userId stay "", and getData and sendData still send them that
	 * way.
	 */
	private void checkLogin() {
		if (Util.checkLoginOrNot()) {
			md5Pwd = UserInfo.getUser().getMd5Pwd();
			userId = UserInfo.getUser().getUserId();
		}
	}

	/**
	 * Reads sp, which findView opened; a non-empty saved draft replaces the edit box text.
	 */
	private void setView() {
		topTitle.setText("消息推送");
		if (isFirstOpen) {
			initpr();
			isFirstOpen = false;
		}
		spmessage = sp.getString("spmessage", "");
		if (!Util.isNull(spmessage)) {
			message.setText(spmessage);
		}
	}

	private LinearLayout smsView;

	/**
	 * 显示短信提示框
	 */
	private void showSmsDialog() {
		// Confirms the SMS charge notice before opening the messaging app. Send dismisses the
		// dialog and then calls sendSms; Cancel only dismisses.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_del);
		// dialog_del_ll_layout
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.dialog_del_ll_layout);
		TextView title = (TextView) dialog
				.findViewById(R.id.dialog_del_top_black);
		title.setVisibility(View.GONE);
		// dialog_del_top_pink
		title = (TextView) dialog.findViewById(R.id.dialog_del_top_pink);
		title.setVisibility(View.VISIBLE);
		// dialog_del_body
		TextView body = (TextView) dialog.findViewById(R.id.dialog_del_body);
		// dialog_del_button_ok
		Button send = (Button) dialog.findViewById(R.id.dialog_del_button_ok);
		// dialog_del_button_cancel
		Button cancel = (Button) dialog
				.findViewById(R.id.dialog_del_button_cancel);
		// 设置布局宽度为屏幕的4/5
		DisplayMetrics dm = new DisplayMetrics();
		// The width divides before multiplying: 1080 / 5 * 4 gives 864, and 1082 also gives 864
		// because integer division drops the remainder.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				dm.widthPixels / 5 * 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(llp);
		body.setText("“发送短信费用”将由服务运营提供商以“短信收费标准”收取");
		send.setText("发 送");
		cancel.setText("取 消");
		// 设置按钮监听器
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendSms();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 发送短信
	 */
	private void sendSms() {
		// Turns allMemPhone's commas into semicolons and appends one more, so "111,222" becomes
		// "111;222;". The messaging app opens with recipients and text prefilled; nothing is sent
		// unless the user sends it there.
		Log.e("发送什么东西1", allMemPhone);

		// 号码以分号分隔
		String a = allMemPhone.replaceAll(",", ";");
		String phonenumber = a + ";";
		Log.e("发送什么东西2", phonenumber);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", "" + phonenumber);
		intent.putExtra("sms_body", message.getText().toString());
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * Each of the three title rows toggles its content panel and swaps its up and down arrows; the
	 * content panels open the group pickers.
	 */
	private void setListener() {
		// 监听短信发送按钮
		smsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text must be non-blank, and at least one choice flag from setData
				// must be set; the checkboxes are not consulted here.
				if (Util.isNull(message.getText().toString().trim())) {
					Util.show("请输入发送内容", PushMessage2.this);
				} else if (!allMemChoice && !shopMemChoice && !zhiShuMemChoice
						&& !nearLyMemChoice) {
					Util.show("请先选择发送对象", PushMessage2.this);
				} else {
					showSmsDialog();
				}
			}
		});
		/* 全体会员 点击监听 */
		AllMemTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AllMemShow.getVisibility() == View.VISIBLE) {
					AllMemShow.setVisibility(View.GONE);
					AllMemArrDown.setVisibility(View.VISIBLE);
					AllMemArrUp.setVisibility(View.GONE);
				} else {
					AllMemShow.setVisibility(View.VISIBLE);
					AllMemArrDown.setVisibility(View.GONE);
					AllMemArrUp.setVisibility(View.VISIBLE);
				}
			}
		});
		/* 消费客户 点击监听 */
		ShopMemTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ShopMemShow.getVisibility() == View.VISIBLE) {
					ShopMemShow.setVisibility(View.GONE);
					ShopMemArrDown.setVisibility(View.VISIBLE);
					ShopMemArrUp.setVisibility(View.GONE);
				} else {
					ShopMemShow.setVisibility(View.VISIBLE);
					ShopMemArrDown.setVisibility(View.GONE);
					ShopMemArrUp.setVisibility(View.VISIBLE);
				}
			}
		});
		/* 智数会员 点击监听 */
		ZhsMemTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ZhsMemShow.getVisibility() == View.VISIBLE) {
					ZhsMemShow.setVisibility(View.GONE);
					ZhsMemArrDown.setVisibility(View.VISIBLE);
					ZhsMemArrUp.setVisibility(View.GONE);
				} else {
					ZhsMemShow.setVisibility(View.VISIBLE);
					ZhsMemArrDown.setVisibility(View.GONE);
					ZhsMemArrUp.setVisibility(View.VISIBLE);
				}
			}
		});
		/* 点击事件 */
		AllMemShow.setOnClickListener(new View.OnClickListener() {
			private float originalX;

			@Override
			public void onClick(View v) {
				// Both branches open a_Add_PushUser with the all-member total; only the empty-list
				// branch saves the draft first.
				if (allMemberList.size() > 0) {
					Intent intent = new Intent(PushMessage2.this,
							a_Add_PushUser.class);
					intent.putExtra("totalcount", allMemCount);
					startActivity(intent);
				} else {
					sp.edit()
							.putString("spmessage",
									message.getText().toString()).commit();
					Intent intent = new Intent(PushMessage2.this,
							a_Add_PushUser.class);
					intent.putExtra("totalcount", allMemCount);
					startActivity(intent);
				}
			}
		});
		/* ShopMemShow点击事件 */
		ShopMemShow.setOnClickListener(new View.OnClickListener() {
			private float originalX;

			@Override
			public void onClick(View v) {
				// With a non-empty shop list this screen finishes after starting the picker. With
				// an empty list it saves the draft and stays open.
				if (ShopUserList.size() > 0) {
					Intent intent = new Intent(PushMessage2.this,
							AllUserList.class);
					intent.putExtra("comefrome", "xfhy");
					intent.putExtra("totalcount", allShopUserCount);
					System.out.println("消费客户数量" + allShopUserCount);
					startActivity(intent);
					finish();
				} else {
					sp.edit()
							.putString("spmessage",
									message.getText().toString()).commit();
					Intent intent = new Intent(PushMessage2.this,
							AllUserList.class);
					intent.putExtra("comefrome", "xfhy");
					intent.putExtra("totalcount", allShopUserCount);
					System.out.println("消费客户数量" + allShopUserCount);
					startActivity(intent);
				}
			}
		});
		/* 点击事件 */
		ZhsMemShow.setOnClickListener(new View.OnClickListener() {
			private float originalX;

			@Override
			public void onClick(View v) {
				// Same picker as the shop panel with "zshy" and the zhiShu total, but this screen
				// stays open in both branches.
				if (zhiShuUserList.size() > 0) {
					Intent intent = new Intent(PushMessage2.this,
							AllUserList.class);
					intent.putExtra("comefrome", "zshy");
					intent.putExtra("totalcount", allZhishuCount);
					startActivity(intent);

				} else {
					sp.edit()
							.putString("spmessage",
									message.getText().toString()).commit();
					Intent intent = new Intent(PushMessage2.this,
							AllUserList.class);
					intent.putExtra("comefrome", "zshy");
					intent.putExtra("totalcount", allZhishuCount);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Action strings for the broadcasts that sendSMS's PendingIntents fire and that the
	 * sendMessage receiver reports on.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	// 群发短信
	public void sendSMS(Set<String> phone, String body) {
		// Each number in the set is sent with the same two PendingIntents, then recorded in the
		// SMS provider with type 2 (sent) and read 0. The ContentValues object is reused, and
		// every iteration overwrites all five keys. An empty set sends nothing.
		SmsManager msg = SmsManager.getDefault();
		// 短信发出的Intent
		Intent send = new Intent(SENT_SMS_ACTION);
		PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, send, 0);
		// 短信接受的Intent
		Intent delive = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, delive, 0);
		ContentValues cv = new ContentValues();
		for (String pno : phone) {
			// 设置接收方手机号和短信内容，发送短信，短信状态由sendPI返回，短信接收类型由deliverPI返送
			msg.sendTextMessage(pno, null, body, sendPI, deliverPI);
			cv.put("date", System.currentTimeMillis());

			cv.put("body", body);
			cv.put("read", 0);
			cv.put("type", 2);
			cv.put("address", pno);
			getContentResolver().insert(SMS_URI, cv);
		}
	}

	// 短信发送和接收状态监听
	BroadcastReceiver sendMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// RESULT_OK shows success; every other result code shows failure.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(PushMessage2.this, "发送成功！", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				Toast.makeText(PushMessage2.this, "发送失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};
	public static final Uri SMS_URI = Uri.parse("content://sms/");
	/**
	 * Set by setData when a group's list is non-empty; the SMS button requires at least one of
	 * these four.
	 */
	private boolean allMemChoice = false;
	private boolean shopMemChoice = false;
	private boolean zhiShuMemChoice = false;
	private boolean nearLyMemChoice = false;
	/**
	 * Comma-separated phones gathered by setData from all four groups and read by sendSms.
	 */
	private String allMemPhone = "";

	/**
	 * Opens the "pushmessage" preferences that setView and the draft saves use. Each row gets its
	 * own layoutOnclick, so swipe state is kept per row.
	 */
	private void findView() {
		smsView = (LinearLayout) findViewById(R.id.a_push_send_msg);
		sp = getSharedPreferences("pushmessage", PushMessage2.this.MODE_PRIVATE);
		topBack = (ImageView) findViewById(R.id.a_staff_topback);
		topTitle = (TextView) findViewById(R.id.a_staff_toptitle);
		AllChoose = findViewById(R.id.a_push_all_choose_all);
		AllMemTitle = findViewById(R.id.a_push_allmem_rl_title);
		AllMemArrUp = (ImageView) findViewById(R.id.a_push_allmem_arrow_pink_up);
		AllMemArrDown = (ImageView) findViewById(R.id.a_push_allmem_arrow_pink_down);
		AllCount = (TextView) findViewById(R.id.a_push_allmem_count);
		AllChooseCou = (TextView) findViewById(R.id.a_push_allmem_choose);
		AllMemShow = findViewById(R.id.a_push_allmem_show_or_close);
		/* 店铺相关 */
		ShopChoose = findViewById(R.id.a_push_shop_choose_all);
		ShopMemTitle = findViewById(R.id.a_push_shopmem_rl_title);
		ShopMemArrUp = (ImageView) findViewById(R.id.a_push_shopmem_arrow_pink_up);
		ShopMemArrDown = (ImageView) findViewById(R.id.a_push_shopmem_arrow_pink_down);
		ShopCount = (TextView) findViewById(R.id.a_push_shop_count);
		ShopChooseCou = (TextView) findViewById(R.id.a_push_shop_choose);
		ShopMemShow = findViewById(R.id.a_push_shopmem_show_or_close);
		/* 智数相关 */
		ZhsChoose = findViewById(R.id.a_push_zhs_choose_all);
		ZhsMemTitle = findViewById(R.id.a_push_zhsmem_rl_title);
		ZhsMemArrUp = (ImageView) findViewById(R.id.a_push_zhsmem_arrow_up);
		ZhsMemArrDown = (ImageView) findViewById(R.id.a_push_zhsmem_arrow_down);
		ZhsCount = (TextView) findViewById(R.id.a_push_zhishu_count);
		ZhsChooseCou = (TextView) findViewById(R.id.a_push_zhishu_choose);
		ZhsMemShow = findViewById(R.id.a_push_zhsmem_show_or_close);
		/* 消费客户X/X */
		shopUserView = findViewById(R.id.xfhy_layout);
		/* 智数粉丝X/X */
		zhiShuMemView = findViewById(R.id.zshy_layout);
		/* 最近消费客户X/X */
		nearLyShopView = findViewById(R.id.zjhy_layout);
		/* 选择粉丝X/X */
		allMemView = findViewById(R.id.zdy_layout);

		nearLyShopView.setOnClickListener(new layoutOnclick());
		shopUserView.setOnClickListener(new layoutOnclick());
		zhiShuMemView.setOnClickListener(new layoutOnclick());
		allMemView.setOnClickListener(new layoutOnclick());

		shopUserCheckBox = (CheckBox) findViewById(R.id.a_push_shopmem_close);// 店铺会员
		zhiShuMemCheckBox = (CheckBox) findViewById(R.id.a_push_zhsmem_iv_close);// 智数会员
		allMemCheckBox = (CheckBox) findViewById(R.id.a_push_allmem_nochoose_iv);// 自定义会员

		nearLyMemTv = (TextView) findViewById(R.id.zjxf);// 最近消费

		message = (EditText) findViewById(R.id.push_edit_);
		glance = (TextView) findViewById(R.id.glance);
		glance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String info = message.getText().toString();
				VideoAudioDialog dialog = new VideoAudioDialog(
						PushMessage2.this);
				dialog.showcancel(View.GONE).showtag1(View.VISIBLE)
						.showtag2(View.VISIBLE).showtime(View.VISIBLE);
				dialog.setSure("确认");
				dialog.setTitle("推送消息");
				dialog.setContent(info);
				dialog.setlin1("商家名称 : " + UserInfo.getUser().getShopName());
				dialog.setlin2("联系方式 : " + UserInfo.getUser().getMobilePhone());
				dialog.settime(Util.getCurrentYear() + "-"
						+ Util.getCurrentMonth() + "-" + Util.getCurrDay());
				dialog.show();
			}
		});
		SendTuiSong = (LinearLayout) findViewById(R.id.a_push_push_message);
		SendTuiSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exact empty string is rejected here, so text of spaces passes, unlike
				// the SMS button's trimmed check.
				if (message.getText().toString().equals("")) {
					MyToast.makeText(PushMessage2.this, "请填写发送内容！", 5).show();
				} else {
					if (shopUserCheckBox.isChecked()) {
						to_user[0] = "1";// 店铺会员 (isShop)
					} else {
						to_user[0] = "0";
					}
					if (zhiShuMemCheckBox.isChecked()) {
						to_user[1] = "1";// 智数会员（粉丝） (isInviter)
					} else {
						to_user[1] = "0";
					}
					if (allMemCheckBox.isChecked()) {
						to_user[3] = "1";// 所有会员
					} else {
						to_user[3] = "0";
					}
					// Example: all checkboxes are off but a recent list set to_user[2] to "1".
					// checkSendWay is then true and the push goes out with isAll, isShop and
					// isInviter at 0, relying on person.
					if (checkSendWay()||!Util.isNull(person)) {
						sendData("消息推送");
					} else {
						MyToast.makeText(PushMessage2.this, "请选择接收对象！", 5).show();
					}
				}
			}
		});
		topBack = (ImageView) findViewById(R.id.a_staff_topback);
		// Opens the main page and then finishes this screen.
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(PushMessage2.this, MainPage.class);
				finish();
			}
		});
		topSearch = (ImageView) findViewById(R.id.a_staff_topsearch);
		topSearch.setVisibility(View.VISIBLE);
		topSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(PushMessage2.this, a_Add_PushUser.class);
			}
		});
	}

	/**
	 * True if any slot equals "1": {"0","0","1","0"} gives true, and all "0" gives false.
	 */
	private boolean checkSendWay() {
		boolean b = false;
		for (int i = 0; i < to_user.length; i++) {
			if (to_user[i].equals("1")) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * run builds and performs the request off the UI thread, and updateUI receives its reply. way
	 * selects /sendMessage or /sendPushMessage, and only those two strings pick an endpoint.
	 */
	public void sendData(final String way) {
		Util.asynTask(this, "正在发送中....", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) { onError(null); return; }// no answer: the request failed
				String send_result = (String) runData;
				// An empty reply shows nothing. "success" clears the saved draft and opens the
				// main page; any other text is shown as the error.
				if (!send_result.equals("")) {
					if (send_result.equals("success")) {
						Toast.makeText(PushMessage2.this, "发送成功！",
								Toast.LENGTH_LONG).show();
						sp.edit().putString("spmessage", "").commit();
						Util.showIntent(PushMessage2.this, MainPage.class);
					} else {
						Toast.makeText(PushMessage2.this, send_result,
								Toast.LENGTH_LONG).show();

					}
				}
			}

			private Web web;

			@Override
			public Serializable run() {
				if (way.equals("短信发送")) {
					// userId and content go through Util.get; md5Pwd and person are appended as
					// they are. Slot to_user[2] is not sent.
					web = new Web("/sendMessage", "userId="
							+ Util.get(userId) + "&md5Pwd=" + md5Pwd
							+ "&isAll=" + to_user[3] + "&person=" + person
							+ "&isShop=" + to_user[0] + "&isInviter="
							+ to_user[1] + "&content="
							+ Util.get(message.getText().toString()));
				} else if (way.equals("消息推送")) {
					web = new Web("/sendPushMessage", "userId="
							+ Util.get(userId) + "&md5Pwd=" + md5Pwd
							+ "&isAll=" + to_user[3] + "&person=" + person
							+ "&isShop=" + to_user[0] + "&isInviter="
							+ to_user[1] + "&content="
							+ Util.get(message.getText().toString()));
				}

				String send_result = web.getPlan();
				return send_result;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(PushMessage2.this, "发送失败",
						Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * 内容分享到心情空间
	 */
	private void upContent() {

		// Posts the text to Web.url2's /addUserMessageBoard with no files and forward=-1. A reply
		// containing "success" finishes the screen, a null reply shows a network error, and any
		// other reply is shown as is.
		if (message.getText().toString().equals("")) {
			MyToast.makeText(this, "请填写发送内容！", 5).show();
		} else {

			Util.asynTask(this, "", new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
					if (Util.isNull(runData)) {
						Util.show("网络错误，请重试！", PushMessage2.this);
					} else if (("" + runData).contains("success")) {
						Toast.makeText(PushMessage2.this, "成功分享到心情空间",
								Toast.LENGTH_LONG).show();
						PushMessage2.this.finish();
					} else {

						Util.show("" + runData, PushMessage2.this);
					}

				}

				@Override
				public Serializable run() {

					Web web = new Web(Web.url2, "/addUserMessageBoard",
							"userId=" + userId + "&message="
									+ Util.get(message.getText().toString())
									+ "&files=&forward=-1" + "&userPaw="
									+ md5Pwd);
					return web.getPlan();

				}

				@Override
				public void onError(Throwable e) {
					MyToast.makeText(PushMessage2.this, "分享到心情失败", 5).show();
				}
			});
		}
	}

	/**
	 * Bound by ViewUtils.inject in onCreate; only the share view is handled.
	 */
	@OnClick({ R.id.a_push_share })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.a_push_share:
			upContent();
			break;

		default:
			break;
		}
	}

	/**
	 * One request fetches all three group totals (page 1, size 9999). requestEnd and fail both
	 * close the loading dialog, and the totals are kept for the pickers' totalcount extras.
	 */
	public void getData() {
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在加载数据");
		String url = "/Store.aspx?call=getTypeCountUser&userId=" + Util.get(userId)
				+ "&md5Pwd=" + md5Pwd + "&page=1&size=9999&sUser=";
		NewWebAPI.getNewInstance().getWebRequest(url,
				new NewWebAPIRequestCallback() {

					@Override
					public void timeout() {
						Util.show("网络超时，请重试！", PushMessage2.this);
					}

					@Override
					public void success(Object result) {
						try {
							// The three counts are read in order; if a key is missing, getString
							// throws and later labels keep their layout text, and an error message
							// is shown.
							JSONObject json = new JSONObject(result.toString());
							allMemCount = json.getString("allcount");
							AllCount.setText(allMemCount + "个");
							allShopUserCount = json.getString("xfcount");
							ShopCount.setText(allShopUserCount + "个");
							allZhishuCount = json.getString("zscount");
							ZhsCount.setText(allZhishuCount + "个");
						} catch (Exception ex) {
							Util.show("请求失败，请重试！", PushMessage2.this);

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
						Util.show("请求失败，请重试！", PushMessage2.this);
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For the zhiShu, custom and shop rows with a non-empty list, a click only installs a touch
	 * listener; a later horizontal drag then opens PushUsersList with that list. The listener
	 * returns false, so the row still gets its clicks, and each click installs a fresh listener
	 * that shares this instance's originalX and launched.
	 */
	public class layoutOnclick implements View.OnClickListener {
		// 按下时的横坐标，用于判断滑动距离
		private float originalX;
		// 本次按下后是否已打开列表
		private boolean launched;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zshy_layout:
				if (zhiShuUserList.size() > 0) {
					zhiShuMemView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								originalX = event.getX();
								launched = false;
								break;
							case MotionEvent.ACTION_MOVE:
								float nowX = event.getX();
								float distance = originalX - nowX;
								// Example: down at x=100 and a move to 75 gives a distance of 25,
								// which exceeds 20, so the picker opens once. Because of Math.abs
								// a move to 125 counts too, and launched blocks further launches
								// until the next ACTION_DOWN.
								if (!launched && Math.abs(distance) > 20) {
									launched = true;
									sp.edit()
											.putString(
													"spmessage",
													message.getText()
															.toString())
											.commit();
									Intent intent = new Intent(
											PushMessage2.this,
											PushUsersList.class);
									intent.putExtra("listtype", "zshy");
									intent.putStringArrayListExtra(
											"zshyuserlist", zhiShuUserList);
									intent.putExtra("totalcount", allMemCount);
									startActivity(intent);
								}
								break;
							default:
								break;
							}
							return false;
						}
					});
				} else {
					sp.edit()
							.putString("spmessage",
									message.getText().toString()).commit();
					Intent intent = new Intent(PushMessage2.this,
							AllUserList.class);
					intent.putExtra("comefrome", "zshy");
					intent.putExtra("totalcount", allZhishuCount);
					startActivity(intent);
				}
				break;
			case R.id.zjhy_layout:
				// Saves the draft, opens ZJHy, then clears the local recent list; nearLyMemChoice,
				// allMemPhone and person keep the values setData built.
				sp.edit()
						.putString("spmessage", message.getText().toString())
						.commit();
				Util.showIntent(PushMessage2.this, ZJHy.class);
				nearLyShopUserList.clear();
				break;
			case R.id.zdy_layout:
				// The custom picker gets the list under "userlist", the same key setData reads
				// back, and no total.
				if (allMemberList.size() > 0) {
					allMemView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								originalX = event.getX();
								launched = false;
								break;
							case MotionEvent.ACTION_MOVE:
								float nowX = event.getX();
								float distance = originalX - nowX;
								if (!launched && Math.abs(distance) > 20) {
									launched = true;
									sp.edit()
											.putString(
													"spmessage",
													message.getText()
															.toString())
											.commit();
									Intent intent = new Intent(
											PushMessage2.this,
											PushUsersList.class);
									intent.putExtra("listtype", "zdy");
									intent.putStringArrayListExtra("userlist",
											allMemberList);
									startActivity(intent);
								}
								break;
							default:
								break;
							}
							return false;
						}
					});
				} else {
					sp.edit()
							.putString("spmessage",
									message.getText().toString()).commit();
					Intent intent = new Intent(PushMessage2.this,
							a_Add_PushUser.class);
					intent.putExtra("totalcount", allMemCount);
					startActivity(intent);
				}
				break;
			case R.id.xfhy_layout:
				// A non-empty shop list gets the swipe listener; an empty one saves the draft and
				// opens the shop-customer list directly.
				if (ShopUserList.size() > 0) {
					shopUserView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								originalX = event.getX();
								launched = false;
								break;
							case MotionEvent.ACTION_MOVE:
								float nowX = event.getX();
								float distance = originalX - nowX;
								if (!launched && Math.abs(distance) > 20) {
									launched = true;
									sp.edit()
											.putString(
													"spmessage",
													message.getText()
															.toString())
											.commit();
									Intent intent = new Intent(
											PushMessage2.this,
											PushUsersList.class);
									intent.putExtra("listtype", "xfhy");
									intent.putStringArrayListExtra("xfhyuserlist",
											ShopUserList);
									intent.putExtra("totalcount",
											allShopUserCount);
									startActivity(intent);
								}
								break;
							default:
								break;
							}
							return false;
						}
					});
				} else {
					sp.edit()
							.putString("spmessage",
									message.getText().toString()).commit();
					Intent intent = new Intent(PushMessage2.this,
							AllUserList.class);
					intent.putExtra("comefrome", "xfhy");
					intent.putExtra("totalcount", allShopUserCount);
					System.out.println("消费客户数量" + allShopUserCount);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shows only the confirm button and the title, with the text taken from R.string.pushprompt;
	 * the tag and time rows are hidden.
	 */
	private void initpr() {
		VideoAudioDialog dialog = new VideoAudioDialog(
				PushMessage2.this);
		dialog.showcancel(View.GONE).showtag1(View.GONE)
				.showtag2(View.GONE).showtime(View.GONE);
		dialog.setSure("确认");
		dialog.setTitle("温馨提示");
		String pushprompt = (String) getResources().getText(
				R.string.pushprompt);
		dialog.setContent(pushprompt);
		dialog.show();
	}
}
