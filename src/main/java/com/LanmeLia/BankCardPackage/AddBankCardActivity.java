/*
 * Collects a bank name, card number, holder name and trade password, checks them locally, then
 * sends them as one GET request to red_box.aspx with call=add_tx_bank. The trade password goes out
 * as its MD5 hash next to the stored md5Pwd, and the text fields pass through Util.get before
 * being joined into the query. A reply with code 200 opens MyAccount_BankListActivity titled 银行卡
 * and finishes this screen. Any other reply only shows its message, so the user can correct the
 * form and submit again.
 */
package com.LanmeLia.BankCardPackage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mall.model.UserInfo;

/**
 * Adds the bank card that withdrawals are paid to (red_box.aspx add_tx_bank), asking the trade
 * password; then the card list opens. Started from the personal centre when no card is kept yet.
 */
public class AddBankCardActivity extends Activity {
	/** Extra key telling why the screen opened; its only value is ADDBANK. */
	public static final String BUSINESS = "business";
	/**
	 * MyAccount_BankListActivity passes this value under BUSINESS; this class never reads the
	 * extra itself.
	 */
	public static final String ADDBANK = "addbank";

	private EditText bank, cardNo, name, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card);
		Util.initTop(this, "添加银行卡", Integer.MIN_VALUE, null, null);
		bank = (EditText) findViewById(R.id.bank_name);
		cardNo = (EditText) findViewById(R.id.bank_card_no);
		name = (EditText) findViewById(R.id.bank_user_name);
		pwd = (EditText) findViewById(R.id.bank_two_pwd);
		findViewById(R.id.bank_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Every space is removed from the card number, so "6222 0212 3456 7890" becomes 16 digits;
		// the password is kept exactly as typed, spaces included.
		String b = bank.getText().toString().trim(), c = cardNo.getText().toString().replace(" ", ""),
				n = name.getText().toString().trim(), p = pwd.getText().toString();
		if (Util.isNull(b) || Util.isNull(n)) {
			Util.show("请填写开户银行和持卡人姓名！", this);
		} else if (!c.matches("[0-9]{12,19}")) {
			Util.show("请输入正确的银行卡号！", this);
		} else if (Util.isNull(p)) {
			Util.show("请输入交易密码！", this);
		} else {
			NewWebAPI.getNewInstance().getWebRequest("/red_box.aspx?call=add_tx_bank&userId="
					+ Util.get(UserInfo.getUser().getUserId()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&twoPwd="
					+ new MD5().getMD5ofStr(p) + "&bank=" + Util.get(b) + "&cardNo=" + c + "&name=" + Util.get(n),
					new NewWebAPIRequestCallback() {
						@Override
						public void success(Object result) {
							// An empty reply is handled like a network failure and is not parsed.
							if (Util.isNull(result)) {
								Util.show("网络异常，请重试！", AddBankCardActivity.this);
								return;
							}
							JSONObject json = JSON.parseObject(result.toString());
							// The server message is shown on success and on failure alike.
							Util.show(json.getString("message"), AddBankCardActivity.this);
							if (200 == json.getIntValue("code")) {
								Util.showIntent(AddBankCardActivity.this, MyAccount_BankListActivity.class,
										new String[] { MyAccount_BankListActivity.TITLETAG }, new String[] { "银行卡" });
								// Finishing after the list opens keeps the back button from
								// returning to this filled-in form.
								finish();
							}
						}

						@Override
						public void fail(Throwable e) {
							Util.show("网络异常，请重试！", AddBankCardActivity.this);
						}

						@Override
						public void timeout() {
							Util.show("网络超时！", AddBankCardActivity.this);
						}

						@Override
						public void requestEnd() {
						}
					});
		}
	}
}
