/*
 * Lets the user top up a phone-fee account with a 16-character prepaid card number and its
 * password. When the number field loses focus with exactly 16 characters after spaces are
 * stripped, two separate background requests fetch the card's used/unused state and its face
 * value. These results fill two hidden rows and put an icon at the end of the field. Editing the
 * number to any other length hides the rows again and resets them to "未知". Clicking the loading
 * view sends the top-up request with the stored user's id and hashed password, and on success
 * offers to open the phone account's records.
 */
package com.mall.view.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.UserInfo;

import java.io.Serializable;

@ContentView(R.layout.voip_phone_cards)
public class VoipPhoneCardsActivity extends Activity {
	@ViewInject(R.id.et_phonecards_cardId)
	private EditText et_phonecards_cardId;
	@ViewInject(R.id.et_phonecards_pwd)
	private EditText et_phonecards_pwd;
	@ViewInject(R.id.tv_phonecards_money)
	private TextView tv_phonecards_money;
	@ViewInject(R.id.tv_phonecards_status)
	private TextView tv_phonecards_status;
	/**
	 * The two result rows stay hidden until a state lookup returns, and are hidden again whenever
	 * the number stops being 16 characters.
	 */
	@ViewInject(R.id.voip_money)
	private View voip_money;
	@ViewInject(R.id.voip_status)
	private View voip_status;
	
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setView and setListener, which dereference the annotated fields; until
		// injection they are null.
		ViewUtils.inject(this); //注入view和事件
		
		setView();
		setListener();
	}
	
	private void setView() {
		top_center.setText("充值卡充值");
		top_left.setVisibility(View.VISIBLE);
	}
	
	private void setListener() {
		View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Spaces are removed before the length check, so a number typed as four groups of
				// four with three spaces still counts as 16.
				String cardId = et_phonecards_cardId.getText().toString().replace(" ", "");
				// Acts only when focus leaves the field; an empty field on blur shows nothing.
				if (!hasFocus && !Util.isNull(cardId)) {
					// Starts two independent requests, and each callback writes only its own row.
					if (cardId.length() == 16) {
						// 获取卡状态
						getCardState(cardId);
						// 获取卡面值
						getCardMoney(cardId);
					} else {
						// Any other length, shorter or longer, clears earlier results before the
						// warning.
						voip_money.setVisibility(View.GONE);
						voip_status.setVisibility(View.GONE);
						tv_phonecards_status.setText("未知");
						tv_phonecards_money.setText("未知");
						Util.show("充值卡卡号不能小于16位，请检查！", VoipPhoneCardsActivity.this);
					}
				}
			}
		};
		et_phonecards_cardId.setOnFocusChangeListener(focus);
		
		et_phonecards_cardId.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke and, unlike the focus listener, also removes the status
				// icon, so no old icon stays beside a changed number. Reaching 16 characters here
				// starts no lookup; that waits for focus loss.
				String cardId = s.toString().replace(" ", "");
				if (cardId.length() != 16) {
					et_phonecards_cardId.setCompoundDrawables(null, null, null, null);
					voip_money.setVisibility(View.GONE);
					voip_status.setVisibility(View.GONE);
					tv_phonecards_status.setText("未知");
					tv_phonecards_money.setText("未知");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@OnClick(R.id.loading)
	public void click(View v) {
		topupCard();
	}
	

	/**
	 * Maps the reply to a status: "success:1" gives "已使用" with the error icon, "success:0" gives
	 * "未使用" with the right icon, and any other suffix gives "未知". A reply without the prefix is
	 * shown as the status text itself.
	 */
	private void getCardState(final String cardId) {
		if (!Util.isNetworkConnected(this)) {
			Util.show("没有检测到网络，请检查您的网络连接...", this);
		} else {
			Util.asynTask(new IAsynTask() {
				@Override
				public Serializable run() {
					Web web = new Web(Web.convience_service,Web.getCardState, "cardID=" + cardId);
					return web.getPlan();
				}

				@Override
				public void updateUI(Serializable runData) {
					String str = (String) runData;
					Resources res = getResources();
					Drawable error = res.getDrawable(R.drawable.error);
					// setCompoundDrawables draws using the drawable's bounds, so without setBounds
					// the icon would have zero size and not appear.
					error.setBounds(0, 0, error.getMinimumWidth(), error.getMinimumHeight());
					
					// Both rows become visible whatever the reply, including failure text.
					voip_money.setVisibility(View.VISIBLE);
					voip_status.setVisibility(View.VISIBLE);
					if (!Util.isNull(str) && str.startsWith("success:")) {
						//获取充值卡状态
						str = str.replace("success:", "");
						if (!Util.isNull(str) && str.equals("1")) {
							tv_phonecards_status.setText("已使用");
							et_phonecards_cardId.setCompoundDrawables(null, null, error, null);
						} else if (!Util.isNull(str) && str.equals("0")){
							tv_phonecards_status.setText("未使用");
							Drawable success = res.getDrawable(R.drawable.right);
							success.setBounds(0, 0, success.getMinimumWidth(), success.getMinimumHeight());
							et_phonecards_cardId.setCompoundDrawables(null, null, success, null);
						} else {
							tv_phonecards_status.setText("未知");
							et_phonecards_cardId.setCompoundDrawables(null, null, error, null);
						}
					} else {
						// An empty or null reply keeps the previous status text but still shows
						// the error icon.
						if (!Util.isNull(str)) {
							tv_phonecards_status.setText(str);
						}
						et_phonecards_cardId.setCompoundDrawables(null, null, error, null);
					}
				}

				@Override
				public void onError(Throwable ex) {

				}
			});
		}
	}

	/**
	 * "success:50" becomes "50元"; text without the prefix is shown unchanged, and an empty or null
	 * reply leaves the amount as it was.
	 */
	private void getCardMoney(final String cardId) {
		if (!Util.isNetworkConnected(this)) {
			Util.show("没有检测到网络，请检查您的网络连接...", this);
		} else {
			Util.asynTask(new IAsynTask() {
				@Override
				public Serializable run() {
					Web web = new Web(Web.convience_service,Web.getCardMoney,"cardID=" + cardId);
					return web.getPlan();
				}

				@Override
				public void updateUI(Serializable runData) {
					String str = (String) runData;
					if (!Util.isNull(str)) {
						if (str.startsWith("success:")) {
							str = str.replace("success:", "");
							if (!Util.isNull(str)) {
								tv_phonecards_money.setText(str + "元");
							}
						} else {
							tv_phonecards_money.setText(str);
						}
					}
				}

				@Override
				public void onError(Throwable ex) {

				}
			});
		}
	}

	/**
	 * Reads both fields at click time. An empty password shows a prompt; a number of any length
	 * other than 16 makes the click do nothing.
	 */
	private void topupCard() {
		if (!Util.isNetworkConnected(this)) {
			Util.show("没有检测到网络，请检查您的网络连接...", this);
		} else {
			UserInfo.getUser();
			final String cardId = et_phonecards_cardId.getText().toString().replace(" ", "");
			final String cardPwd = et_phonecards_pwd.getText().toString().replace(" ", "");
			if (cardId.length() == 16) {
				if (Util.isNull(cardPwd)) {
					Util.show("请输入充值卡密码！", this);
				} else {
					Util.asynTask(this, "充值卡充值中...",  new IAsynTask() {

						@Override
						public Serializable run() {
							// The card number and password are sent with their spaces removed,
							// alongside the stored user's id and MD5 password.
							Web myweb = new Web(Web.convience_service,Web.topupCard,"userId="
									+ UserInfo.getUser().getUserId() + "&userPaw="
									+ UserInfo.getMd5Pwd() + "&cardID="
									+ 	cardId + "&cardPaw="
									+ 	cardPwd);
							return myweb.getPlan();
						}

						@Override
						public void updateUI(Serializable runData) {
							// Only the exact text "success" counts as done; an empty or null reply
							// is reported as a wrong number or password, and any other text is
							// shown as the server's message.
							String result = (String) runData;
							if (Util.isNull(result)) {
								Util.show("卡号或密码错误！", VoipPhoneCardsActivity.this);
							} else if (result.equals("success")) {
								//充值成功则充值卡状态变为已使用
								VoipPhoneUtils.showIntent("充值卡充值成功,共充值"+tv_phonecards_money.getText().toString()+"，是否去查看充值记录？",
										VoipPhoneCardsActivity.this,
										"确定", 
										"取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												 Intent intent = new Intent(VoipPhoneCardsActivity.this,AccountDetailsFrame.class);
												 intent.putExtra("parentName", "话费账户");
												 intent.putExtra("userKey", "pho");
												 startActivity(intent);
											}
										}, 
										null);
								// Marks the card as used locally without querying its state again.
								tv_phonecards_status.setText("已使用");
							} else {
								Util.show(result, VoipPhoneCardsActivity.this);
							}
						}

						@Override
						public void onError(Throwable ex) {
							Util.show("网络错误，请重试！", VoipPhoneCardsActivity.this);
						}
					});
				}
			}
		}
	}
}
