/*
 * Single-method hook told which payment row was just clicked.
 */
package com.mall.view.account;

import android.view.View;

public interface PayTypeClickCallback {
	void click(View v);
}
