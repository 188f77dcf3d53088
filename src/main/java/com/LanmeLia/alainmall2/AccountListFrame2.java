package com.LanmeLia.alainmall2;

import android.content.Intent;

import com.mall.view.account.AccountListFrame;

/** The personal centre's 账户 entry: the recharge account and the phone account with its top-ups. */
public class AccountListFrame2 extends AccountListFrame {
	@Override
	protected String title() {
		return "我的账户";
	}

	@Override
	protected void addRows() {
		addRow("充值账户明细", new Intent(this, AccountDetailsFrame2.class));
		addAccount("话费账户", "pho", null);
	}
}
