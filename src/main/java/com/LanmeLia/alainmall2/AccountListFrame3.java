package com.LanmeLia.alainmall2;

import android.content.Intent;

import com.mall.countmanage.JFDetailFrame;
import com.mall.countmanage.SBDetailFrame;
import com.mall.view.account.AccountListFrame;

/** The personal centre's 数据 entry: the seed, recharge point, coin and point records. */
public class AccountListFrame3 extends AccountListFrame {
	@Override
	protected String title() {
		return "我的数据";
	}

	@Override
	protected void addRows() {
		addRow("红包种子明细", new Intent(this, SBDetailFrame.class));
		addRow("充值点明细", new Intent(this, JFDetailFrame.class));
		addRow("商币明细", new Intent(this, SBDetailFrame1.class));
		addRow("积分明细", new Intent(this, JFDetailFrame1.class));
	}
}
