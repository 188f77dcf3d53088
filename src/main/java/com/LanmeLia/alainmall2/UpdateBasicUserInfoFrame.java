/*
 * An Android activity in which a logged-in user completes basic profile data (a phone number, a
 * province-city-district address and an inviter ID) and submits it to the server. Startup reads
 * the current user and decides whether an SMS code is needed. It registers an SMS inbox observer
 * that fills in six-digit codes, binds a location service to prefill the address, and then applies
 * data the user already has. Submitting runs background tasks in a fixed order: inviter lookup,
 * code comparison when needed, a duplicate-phone check, then the update; each step starts the next
 * only on success. Address picking is three chained dialogs that pass their choices through
 * shengId, shiId and selZoneId.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.util.Dialog_can_not_receive;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.util.VoipDialog;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.Web;
import com.LanmeLia.web.WebRequestCallBack;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.mall.model.InviterInfo;
import com.mall.model.Rw_Sys_Zone;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateBasicUserInfoFrame extends Activity {
	@ViewInject(R.id.forget_pwd_can_not_receive_code)
	private TextView forget_pwd_can_not_receive_code;
	@ViewInject(R.id.update_basic_user_info_send_code)
	private Button send_code;
	@ViewInject(R.id.update_basic_user_info_phone)
	private EditText phone;
	@ViewInject(R.id.yanzhengma)
	private LinearLayout yanzhengma;// 验证码
	@ViewInject(R.id.update_basic_user_info_code)
	private EditText code;
	@ViewInject(R.id.update_basic_user_info_address)
	private TextView address;
	@ViewInject(R.id.update_basic_user_info_inviter)
	private EditText inviter;
	@ViewInject(R.id.update_basic_user_info_tjrInfo)
	private TextView tjrInfo;
	@ViewInject(R.id.update_basic_user_info_submit)
	private Button update_basic_user_info_submit;
	/**
	 * Last tapped province label, kept so its colour can be set back to grey when a different
	 * province is tapped.
	 */
	private TextView backSheng;
	private SmsObserver smsObserver;
	private User user;
	/**
	 * Seconds left in the send-code countdown; TimeThread lowers it to 0, and the handler sets it
	 * back to 60 when 0 arrives so that a later send can count down again.
	 */
	private int s = 60;
	/**
	 * District name sent with the update; it comes from the location service or the stored zone,
	 * and picking a new province clears it.
	 */
	private String area = "";
	/**
	 * Zone id sent with the update as a string; it stays -1 until a district is tapped or a stored
	 * zone id is parsed in bindHavedInfo.
	 */
	private int selZoneId = -1;
	/**
	 * Padding and margin in pixels, replaced in onCreate by the pixel value of 5dp before any
	 * picker dialog is built.
	 */
	private int _5dp = 5;
	private List<Rw_Sys_Zone> sheng = Util.getShen();
	/**
	 * Intent extra "state"; after a successful update, empty or null opens SetSecondPwdFrame, and
	 * any other value opens MainPage and finishes this screen.
	 */
	private String state = "";
	/**
	 * True means the SMS code row is shown and a code must be entered before submitting; false
	 * means the phone number is already known and locked.
	 */
	private boolean isPhone = false;

	/**
	 * On connect, reads province, city and district from the service and writes
	 * "province-city-district" into the address only when all three are non-empty; otherwise area
	 * is reset to "" and the user is told the city could not be found.
	 */
	private ServiceConnection locationServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("FilmList", "bind服务成功！");
			LocationService.LocationBinder locationBinder = (LocationService.LocationBinder) service;
			locationService = locationBinder.getService();
			String province = locationService.getProvince();
			String city = locationService.getCity();
			area = locationService.getDistrict();
			if (!Util.isNull(province) && !Util.isNull(city) && !Util.isNull(area)) {
				address.setText(province + "-" + city + "-" + area);
			} else {
				area = "";
				Util.show("获取当前城市失败，无法设置当前城市！", UpdateBasicUserInfoFrame.this);
			}
		}
	};

	/**
	 * Has no overrides; it is created on the main thread and passed to SmsObserver so that
	 * onChange, and the view update it triggers, runs there.
	 */
	public Handler smsHandler = new Handler() {
	};

	/**
	 * Receives countdown messages with what 707 and the remaining seconds in obj. For example, obj
	 * 7 shows "07秒" padded with full-width spaces and disables the button, while obj 0 restores
	 * the label, re-enables the button and resets s to 60.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (707 == msg.what) {
				if ("0".equals(msg.obj + "")) {
					send_code.setText("短信验证");
					send_code.setEnabled(true);
					s = 60;
				} else {
					int ss = Util.getInts(msg.obj);
					String ssText = ss + "";
					if (10 > ss)
						ssText = "0" + ss;
					send_code.setText("　" + ssText + "秒　");
					send_code.setEnabled(false);
				}
			}
		}
	};

	private LocationService locationService;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_basic_user_info_frames);
		ViewUtils.inject(this);
		state = getIntent().getStringExtra("state");
		user = UserInfo.getUser();
		// Without a logged-in user this opens Login and returns before the observer is registered
		// or the service bound, so smsObserver stays null.
		if (user == null) {
			Util.showIntent(this, Login.class);
			return;
		}

		smsObserver = new SmsObserver(UpdateBasicUserInfoFrame.this, smsHandler);
		// The second argument is true, so changes under any sub-URI of the SMS provider also reach
		// the observer.
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);// 设置短信数据库的观察者

		// The "[0-9]*" pattern also matches an empty string, so an id that is only "_p" relies on
		// checkPhoneNumber to reject it.
		Pattern pattern = Pattern.compile("[0-9]*");
		Log.v("userid", user.getUserId());
		Matcher isNum = pattern.matcher(user.getUserId().replace("_p", ""));
		// User ids may end in "_p"; when the id without it is all digits and passes the phone
		// check (for example "12345_p" becomes "12345" before checking), the id is taken as the
		// phone, locked and no code is asked for.
		if (isNum.matches() && Util.checkPhoneNumber(user.getUserId().replace("_p", ""))) {
			phone.setText(user.getUserId().replace("_p", ""));
			phone.setEnabled(false);
			yanzhengma.setVisibility(View.GONE);
			forget_pwd_can_not_receive_code.setVisibility(View.GONE);
			isPhone = false;
		} else {
			yanzhengma.setVisibility(View.VISIBLE);
			forget_pwd_can_not_receive_code.setVisibility(View.VISIBLE);
			isPhone = true;
		}
		Util.initTop(this, "完善基本资料", 0, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}, null);

		_5dp = Util.dpToPx(this, 5);

		// Bound through the application context, and onDestroy unbinds through the same context;
		// the two calls must use the same one.
		getApplicationContext().bindService(new Intent(this, LocationService.class), locationServiceConnection, BIND_AUTO_CREATE);
		if (UserInfo.getUser()!=null) {
			String inviterName = UserInfo.getUser().getInviter();
			if (!Util.isNull(inviterName)) {
				inviter.setText(inviterName);
				// Called directly with hasFocus false so the locked inviter is looked up and its
				// masked details are shown, as if focus had just left the field.
				tjrFocus(inviter, false);
				inviter.setEnabled(false);
			}
		}
		// Runs last, so stored phone and zone data override the phone, address and isPhone values
		// set above.
		bindHavedInfo();
	}

	@Override
	protected void onDestroy() {
		// Both unregistering and unbinding depend on smsObserver, which is non-null only when
		// onCreate passed the login check and did both.
		super.onDestroy();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			getApplicationContext().unbindService(locationServiceConnection);
		}
	}

	@OnFocusChange(R.id.update_basic_user_info_inviter)
	public void tjrFocus(View v, boolean hasFocus) {
		if (Util.isNull(inviter.getText().toString())) {
			tjrInfo.setTextColor(Color.parseColor("#535353"));
			tjrInfo.setText("请正确填写ID，如不知分享ID请致电 400-000-0000 咨询。");
		}
		if (hasFocus || Util.isNull(inviter.getText().toString())) {
		} else {
			Util.asynTask(this, "正在获取推荐人信息...", new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
					if (runData != null) {
						InviterInfo info = (InviterInfo) runData;
						Log.e("id-----name", info.getName() + "--");
						Log.e("id-----level", info.getLevel() + "--");
						Log.e("id-----shoptype", info.getShopType() + "--");
						Log.e("id-----userid", info.getUserid() + "--");
						Log.e("phone--------", info.getPhone() + "--");
						if (!Util.isNull(info)) {
							String name = info.getName();
							if (!Util.isNull(name))
								name = name.substring(0, 1) + "**";
							String phone = info.getPhone();
							if (!Util.isNull(phone))
								phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
							tjrInfo.setTextColor(Color.parseColor("#cf0000"));
							tjrInfo.setText("姓名：" + name + "\t\t\t手机：" + phone);
						} else {
							tjrInfo.setTextColor(Color.parseColor("#cf0000"));
							tjrInfo.setText("该会员不能作为分享ID。");
						}
					}
				}

				@Override
				public Serializable run() {
					Web web = new com.LanmeLia.web.Web(Web.url2, "/getInviter", "userId=" + UserInfo.getUser().getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&uid=" + Util.get(inviter.getText().toString()));
					return web.getObject(InviterInfo.class);
				}

				@Override
				public void onError(Throwable e) {
				}
			});
		}
	}

	@OnClick(R.id.update_basic_user_info_send_code)
	public void validataPhoneClick(View view) {
		final User user = UserInfo.getUser();
		if (Util.isNull(phone.getText().toString())) {
			Util.show("请输入您的手机号！", this);
		} else if (!Util.isPhone(phone.getText().toString())) {
			Util.show("您的手机号格式错误！", this);
		} else {
			Util.asynTask(this, "正在发送验证码...", new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", UpdateBasicUserInfoFrame.this);
						phone.setCompoundDrawables(null, null, null, null);
					} else if ((runData + "").startsWith("success:")) {
						String[] ayy = (runData + "").split(":");
						phone.setTag(-707, ayy[1]);
						Drawable ok = getResources().getDrawable(R.drawable.registe_success);
						ok.setBounds(0, 0, ok.getMinimumWidth(), ok.getMinimumHeight());
						phone.setCompoundDrawables(null, null, ok, null);
						if (Web.url.equals("http://test.mall.example/AllianceMerchant.asmx")) {
							code.setText(ayy[1]);
						}
						new TimeThread().start();
					} else {
						Util.show(runData + "", UpdateBasicUserInfoFrame.this);
						phone.setCompoundDrawables(null, null, null, null);
					}
				}

				@Override
				public Serializable run() {
					Web web = new com.LanmeLia.web.Web(com.LanmeLia.web.Web.url2, "/sendPhoneValidataCode", "userId=" + user.getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&phone="
							+ phone.getText().toString());
					return web.getPlan();
				}

				@Override
				public void onError(Throwable e) {
				}
			});
		}
	}

	@OnClick(R.id.update_basic_user_info_quit)
	public void quitClick(View view) {
		finish();
	}

	@OnClick(R.id.update_basic_user_info_submit)
	public void submitClick(final View v) {
		final User user = UserInfo.getUser();
		if (address.getText().toString().trim().equals("请选择您的所在地址")) {
			Util.show("请选择您的地址！", UpdateBasicUserInfoFrame.this);
		} else if (Util.isNull(inviter.getText().toString())) {
			Util.show("请输入您的分享ID！", UpdateBasicUserInfoFrame.this);
		} else if (Util.isNull(phone.getText().toString())) {
			Util.show("手机号不能为空！", UpdateBasicUserInfoFrame.this);
		} else if (!Util.isPhone(phone.getText().toString())) {
			Util.show("手机号码验证错误！", UpdateBasicUserInfoFrame.this);
		} else if (isPhone && Util.isNull(code.getText().toString())) {
			Util.show("请输入你的验证码！", UpdateBasicUserInfoFrame.this);
		} else {
			final ProgressDialog dialog = Util.createLoadingDialog(this, "正在验证分享ID...");
			Util.asynTask(new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
					InviterInfo inviter = (InviterInfo) runData;
					if (inviter != null && !Util.isNull(inviter.getUserid())) {
						if (!"远大商城".equals(inviter.getUserid()) && (Integer.parseInt(inviter.getLevel()) == 1)) {
							dialog.cancel();
							dialog.dismiss();
							Util.show("您输入的分享ID无效！", UpdateBasicUserInfoFrame.this);
						} else {
							dialog.cancel();
							dialog.dismiss();
							if (isPhone) {
								validata_code();
							} else {
								validata_phone();
							}

						}
					} else {
						dialog.cancel();
						dialog.dismiss();
						Util.show("您输入的分享ID不存在！", UpdateBasicUserInfoFrame.this);
					}

				}

				@Override
				public Serializable run() {
					Web web = new Web(Web.url2, "/getInviter", "userId=" + user.getUserId() + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&uid=" + Util.get(inviter.getText().toString()));
					return web.getObject(InviterInfo.class);
				}

				@Override
				public void onError(Throwable e) {

				}
			});
		}
		// Runs as soon as the task is started, not when the chain ends.
		v.setEnabled(true);
	}

	/**
	 * 验证验证码
	 */
	public void validata_code() {
		final ProgressDialog dialog = Util.createLoadingDialog(this, "正在验证验证码...");
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if ((phone.getTag(-707) + "").equals(code.getText().toString())) {
					dialog.cancel();
					dialog.dismiss();
					validata_phone();// 验证手机号是否重复
				} else {
					Util.show("验证码错误！", UpdateBasicUserInfoFrame.this);
					dialog.cancel();
					dialog.dismiss();
				}
			}

			@Override
			public Serializable run() {
				try {
					Thread.currentThread().sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	/**
	 * 验证手机号是否重复
	 */
	private void validata_phone() {
		final ProgressDialog dialog = Util.createLoadingDialog(this, "正在验证手机号是否重复...");
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", UpdateBasicUserInfoFrame.this);
					dialog.cancel();
					dialog.dismiss();
				} else if ("success".equals(runData + "")) {
					dialog.cancel();
					dialog.dismiss();
					validata_end();
				} else {
					Util.show(runData + "", UpdateBasicUserInfoFrame.this);
					dialog.cancel();
					dialog.dismiss();
				}
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.url2, "/validataPhoneExiste", "phone=" + Util.get(phone.getText().toString()) + "&userid=" + UserInfo.getUser().getUserId());
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Only the first back press (repeat count 0) is caught: it shows a confirm dialog whose
		// "later" button opens Configuration, and returning true keeps the activity from
		// finishing. Other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && 0 == event.getRepeatCount()) {
			VoipDialog voipDialog = new VoipDialog("亲！未完善资料将不会获得10元话费和100积分，确定要离开此页吗？", this, "稍后完善", "我要完善", new View.OnClickListener() {
				public void onClick(View v) {
					Util.showIntent(UpdateBasicUserInfoFrame.this, Configuration.class);
				}
			}, null);
			voipDialog.show();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@OnClick(R.id.forget_pwd_can_not_receive_code)
	public void can_not_receive_code(View v) {
		// Dialog is 80% of display width, divided before multiplying, and height is 5/3 of that;
		// for example, a width of 1080 gives 1080/10*8 = 864 and 864/3*5 = 1440.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 10 * 8;
		int height = width / 3 * 5;
		Dialog_can_not_receive dialog = new Dialog_can_not_receive(this, R.style.dialog, width, height);
		dialog.show();
	}

	/**
	 * 完善资料
	 */
	private void validata_end() {
		final ProgressDialog dialog = Util.createLoadingDialog(this, "正在完善您的资料...");
		User user = UserInfo.getUser();
		NewWebAPI.getNewInstance().updateUserInfo(user.getUserId(), UserInfo.getMd5Pwd(), area, selZoneId + "", phone.getText().toString(), inviter.getText().toString(), new WebRequestCallBack() {

			@Override
			public void success(Object result) {
				dialog.cancel();
				dialog.dismiss();
				if (result == null) {
					Util.show("网络异常，请重试！", UpdateBasicUserInfoFrame.this);
				}else {
					JSONObject json = JSON.parseObject(result.toString());
					String code = json.getString("code");
					String message = json.getString("message");
					if ("200".equals(code)) {
						if (TextUtils.isEmpty(state)) {
							Util.showIntent(UpdateBasicUserInfoFrame.this, SetSecondPwdFrame.class);
						} else {
							Util.showIntent(UpdateBasicUserInfoFrame.this, MainPage.class);
							finish();
						}
					}
					Util.show(message, UpdateBasicUserInfoFrame.this);
				}
			}
		});
	}

	@OnClick(R.id.update_basic_user_info_address)
	public void addressClick(View v) {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setTitle("请选择省份");
		View root = LayoutInflater.from(this).inflate(R.layout.product_detail_youfei, null);
		LinearLayout line = (LinearLayout) root.findViewById(R.id.product_detail_youfei_line);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setMargins(_5dp, _5dp / 2, _5dp, _5dp / 2);
		for (Rw_Sys_Zone z : sheng) {
			TextView s = getTextView(z.getName(), z.getId());
			s.setLayoutParams(ll);
			line.addView(s);
			s.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (backSheng != null)
						backSheng.setTextColor(Color.parseColor("#535353"));
					backSheng = (TextView) v;
					address.setText(((TextView) v).getText());
					((TextView) v).setTextColor(Color.parseColor("#ff0000"));
					shengId = v.getTag() + "";
					area = "";
					showShi();
					builder.cancel();
					builder.dismiss();
				}
			});
		}
		builder.setView(root);
		builder.show();
	}

	/**
	 * The tag carries the zone id, which the click handlers read back as a string.
	 */
	private TextView getTextView(String text, String tag) {
		TextView s = new TextView(this);
		s.setText(text);
		s.setTag(tag);
		s.setTextColor(Color.parseColor("#535353"));
		s.setBackgroundDrawable(getResources().getDrawable(R.drawable.liner_border));
		s.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		s.setSingleLine(true);
		s.setPadding(_5dp, _5dp / 2, _5dp, _5dp / 2);
		return s;
	}

	/**
	 * shengId and shiId carry the choice from one picker dialog into the background load of the
	 * next step.
	 */
	private String shengId = "";
	private String shiId = "";

	private void showShi() {
		// Cities are loaded off the main thread and wrapped in a HashMap because the task must
		// return a Serializable. A tap appends " - city" to the address, so "P" becomes "P - C",
		// stores shiId and opens the district step.
		Util.asynTask(this, "正在获取城市数据...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Zone>> map = (HashMap<String, List<Rw_Sys_Zone>>) runData;
				List<Rw_Sys_Zone> shi = map.get("list");
				final AlertDialog builder = new AlertDialog.Builder(UpdateBasicUserInfoFrame.this).create();
				builder.setTitle("请选择城市");
				View root = LayoutInflater.from(UpdateBasicUserInfoFrame.this).inflate(R.layout.product_detail_youfei, null);
				LinearLayout line = (LinearLayout) root.findViewById(R.id.product_detail_youfei_line);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setMargins(_5dp, _5dp / 2, _5dp, _5dp / 2);
				for (Rw_Sys_Zone z : shi) {
					TextView s = getTextView(z.getName(), z.getId());
					s.setLayoutParams(ll);
					line.addView(s);
					s.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (backShi != null)
								backShi.setTextColor(Color.parseColor("#535353"));
							backShi = (TextView) v;
							address.setText(address.getText() + " - " + ((TextView) v).getText());
							((TextView) v).setTextColor(Color.parseColor("#ff0000"));
							shiId = v.getTag() + "";
							showQu();
							builder.cancel();
							builder.dismiss();
						}
					});
				}
				builder.setView(root);
				builder.show();
			}

			@Override
			public Serializable run() {
				HashMap<String, List<Rw_Sys_Zone>> map = new HashMap<String, List<Rw_Sys_Zone>>();
				map.put("list", Util.getShi(shengId));
				return map;
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	/**
	 * Shared by the city and district dialogs to turn the last tapped label back to grey.
	 */
	private TextView backShi;

	private void showQu() {
		// A district tap appends " - district", stores its id in the address tag -7 and parses it
		// into selZoneId, which validata_end sends.
		Util.asynTask(this, "正在获取区/县数据...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Zone>> map = (HashMap<String, List<Rw_Sys_Zone>>) runData;
				List<Rw_Sys_Zone> qu = map.get("list");
				final AlertDialog builder = new AlertDialog.Builder(UpdateBasicUserInfoFrame.this).create();
				builder.setTitle("请选择区/县");
				View root = LayoutInflater.from(UpdateBasicUserInfoFrame.this).inflate(R.layout.product_detail_youfei, null);
				LinearLayout line = (LinearLayout) root.findViewById(R.id.product_detail_youfei_line);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setMargins(_5dp, _5dp / 2, _5dp, _5dp / 2);
				for (Rw_Sys_Zone z : qu) {
					TextView s = getTextView(z.getName(), z.getId());
					s.setLayoutParams(ll);
					line.addView(s);
					s.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (backShi != null)
								backShi.setTextColor(Color.parseColor("#535353"));
							backShi = (TextView) v;
							address.setText(address.getText() + " - " + ((TextView) v).getText());
							address.setTag(-7, v.getTag() + "");
							selZoneId = Util.getInts(address.getTag(-7));
							((TextView) v).setTextColor(Color.parseColor("#ff0000"));
							builder.cancel();
							builder.dismiss();
						}
					});
				}
				builder.setView(root);
				builder.show();
			}

			@Override
			public Serializable run() {
				HashMap<String, List<Rw_Sys_Zone>> map = new HashMap<String, List<Rw_Sys_Zone>>();
				map.put("list", Util.getQu(shiId));
				return map;
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	private void bindHavedInfo() {
		// Applies only when the user has a phone and the zone id is not "0". A stored zone fills
		// and locks the address and hides the submit button. A stored phone is locked and hides
		// the code row, so isPhone becomes false.
		if (!Util.isNull(user.getMobilePhone()) && !"0".equals(user.getZoneId())) {
			if (!Util.isNull(user.getZone())) {
				address.setText(user.getZone());
				area = user.getZone();
				address.setClickable(false);
				update_basic_user_info_submit.setVisibility(View.INVISIBLE);
			}
			if (!Util.isNull(user.getInviter())) {
				inviter.setText(user.getInviter());
			}
			if (!Util.isNull(user.getZoneId())) {
				selZoneId = Integer.parseInt(user.getZoneId());
			}
			if (!Util.isNull(user.getMobilePhone())) {
				phone.setText(user.getMobilePhone());
				phone.setEnabled(false);
				yanzhengma.setVisibility(View.GONE);
				forget_pwd_can_not_receive_code.setVisibility(View.GONE);
				isPhone = false;
			}
		}
	}

	/**
	 * Shares s with the handler. From 60 it posts 59, 58 … 0 about one second apart, and it breaks
	 * at 0 without a final sleep.
	 */
	class TimeThread extends Thread {
		@Override
		public void run() {
			while (s > 0) {
				s--;
				Message msg = new Message();
				msg.what = 707;
				msg.obj = s;
				handler.sendMessage(msg);
				if (s == 0)
					break;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Uri SMS_INBOX = Uri.parse("content://sms/");
	/**
	 * Matches exactly six digits with no digit directly before or after them, so "code 123456."
	 * gives "123456" while a seven-digit run gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	/**
	 * 获取短信的内容
	 */

	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		String s = "date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, s, null, "date desc");
		if (null == cur)
			return;
		if (cur.moveToNext()) {

			String body = cur.getString(cur.getColumnIndex("body"));
			code.setText(patternCode(body));
		}
		cur.close();
	}

	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		String patternCode = patternCoder;
		Pattern p = Pattern.compile(patternCode);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);
			getSmsFromPhone();

		}
	}

}
