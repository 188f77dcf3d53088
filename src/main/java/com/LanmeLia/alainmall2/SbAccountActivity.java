package com.LanmeLia.alainmall2;

import android.content.Intent;

import com.mall.view.account.AccountListFrame;

/** The personal centre's 商币积分 entry: the coin and point accounts and their management. */
public class SbAccountActivity extends AccountListFrame {
	@Override
	protected String title() {
		return "商币积分";
	}

	@Override
	protected void addRows() {
		addRow(AccountDetailsActivity.SBACCOUNT,
				new Intent(this, AccountDetailsActivity.class).putExtra(AccountDetailsActivity.TITLE, AccountDetailsActivity.SBACCOUNT));
		addAccount("积分账户", "han", null);
		addRow("商币积分管理", new Intent(this, CountManage1.class));
	}
}
