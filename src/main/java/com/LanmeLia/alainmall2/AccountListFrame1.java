package com.LanmeLia.alainmall2;

import android.content.Intent;

import com.mall.view.account.AccountListFrame;

/** The personal centre's 现金 entry: the cash red packet and withdrawal records. */
public class AccountListFrame1 extends AccountListFrame {
	@Override
	protected String title() {
		return "现金账户";
	}

	@Override
	protected void addRows() {
		addRow("现金红包明细", new Intent(this, AccountDetailsFrame1.class));
		addAccount("提现款", "tixian", null);
	}
}
