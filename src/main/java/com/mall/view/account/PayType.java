/*
 * Wires a group of payment-option rows into a single-choice selector and reads the choice back as
 * a code. addPayTypeListener gives every row one shared click listener. The listener toggles an
 * optional trade-password view, resets each known radio image, marks the clicked row's radio with
 * the "checked" tag and then notifies an optional callback. getPayType later finds the radios in
 * the activity by id and maps the first one tagged "checked" to a code. The tag is the only state
 * the two methods share, so a click must have been handled before getPayType reports a choice.
 */
package com.mall.view.account;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.LanmeLia.util.VoipDialog;
import com.mall.model.UserInfo;

public class PayType {
	public static void addPayTypeListener(Activity activity,
			final int defaultViewId, final View twoPwd, final View... views) {
		// Same behaviour with no callback, so only the radios and the password view react to
		// clicks.
		addPayTypeListener(null, activity, defaultViewId, twoPwd, views);
	}
	
	/**
	 * twoPwd may be null, in which case the password visibility and missing-password prompt are
	 * skipped; defaultViewId picks the row that is clicked once during setup.
	 */
	public static void addPayTypeListener(final PayTypeClickCallback callback, final Activity activity,
			final int defaultViewId, final View twoPwd, final View... views) {
		OnClickListener click = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (twoPwd != null) {
					if (v.getId() == (R.id.pay_item_uppay_line)) {// 银联不需要输入二级密码
						twoPwd.setVisibility(View.GONE);
					} else {
						twoPwd.setVisibility(View.VISIBLE);
						// Shown on every non-UnionPay click while no trade password is set (empty,
						// null or "0"). Confirming opens the set-password screen.
						if (Util.isNull(UserInfo.getUser().getSecondPwd()) || "0".equals(UserInfo.getUser().getSecondPwd())) {
							VoipDialog voipDialog = new VoipDialog(
									"对不起，您还未设置交易密码。为保障您的交易安全，请先设置交易密码",
									activity, "取消", "确定", null,
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											Util.showIntent(activity,
													com.LanmeLia.alainmall2.SetSecondPwdFrame.class);
										}
									});
							voipDialog.show();
						}
					}
				}
				int xjFlag = 0;
				ImageView xjImage = null;
				ImageView recImage = null;
				ImageView uppayImage = null;
				int alFlag = 0;
				ImageView alImage = null;
				int wxFlag = 0;
				ImageView wxImage = null;
				ImageView sbImage = null;
				int recconFlag = 0;
				ImageView recconImage = null;
				// Each row is matched by its id, except the reccon row, which is found by whether
				// it contains the reccon radio; with several such rows only the last one's radio
				// is kept.
				for (View ve : views) {
					if (R.id.pay_item_rec_line == ve.getId()) {
						recImage = (ImageView) ve
								.findViewById(R.id.pay_item_rec_radio);
						recImage.setImageResource(R.drawable.pay_item_checked);
						recImage.setTag("checked");
					}
					if (R.id.pay_item_uppay_line == ve.getId()) {
						uppayImage = (ImageView) ve
								.findViewById(R.id.pay_item_uppay_radio);
						uppayImage
								.setImageResource(R.drawable.pay_item_checked);
						uppayImage.setTag("checked");
					}
					if (R.id.pay_item_sb_line == ve.getId()) {
						sbImage = (ImageView)ve
								.findViewById(R.id.pay_item_sb_radio);
						sbImage
								.setImageResource(R.drawable.pay_item_checked);
						sbImage.setTag("checked");
					}
					if (ve.findViewById(R.id.pay_item_reccon_radio) != null) {
						recconImage = (ImageView) ve
								.findViewById(R.id.pay_item_reccon_radio);
						recconFlag = 1;
					}
				}

				// Clear every found radio, then mark only the clicked item
				if (xjFlag != 0) {
					xjImage.setTag(null);
					xjImage
							.setImageResource(R.drawable.pay_item_no_checked);
				}

				// The null checks let the group hold any subset of the rows.
				if (recImage != null) {
					recImage.setTag(null);
					recImage
							.setImageResource(R.drawable.pay_item_no_checked);
				}

				if (uppayImage != null) {
					uppayImage.setTag(null);
					uppayImage
							.setImageResource(R.drawable.pay_item_no_checked);
				}

				if (wxFlag != 0) {
					wxImage.setTag(null);
					wxImage
							.setImageResource(R.drawable.pay_item_no_checked);
				}

				if (alFlag != 0) {
					alImage.setTag(null);
					alImage
							.setImageResource(R.drawable.pay_item_no_checked);
				}

				if (sbImage != null) {
					sbImage.setTag(null);
					sbImage.setImageResource(R.drawable.pay_item_no_checked);
				}
				
				if (recconFlag != 0) {
					recconImage.setTag(null);
					recconImage
							.setImageResource(R.drawable.pay_item_no_checked);
				}

				// Only the clicked row's radio is set back to checked, so after a click at most
				// one of the found radios carries the tag.
				if (R.id.pay_item_rec_line == v.getId()) {
					recImage.setImageResource(R.drawable.pay_item_checked);
					recImage.setTag("checked");
				}

				if (R.id.pay_item_uppay_line == v.getId()) {
					uppayImage.setImageResource(R.drawable.pay_item_checked);
					uppayImage.setTag("checked");
				}
				if (R.id.pay_item_sb_line == v.getId()) {
					sbImage.setImageResource(R.drawable.pay_item_checked);
					sbImage.setTag("checked");
				}
				// The check compares instances: the clicked row matches only if its subtree holds
				// the very radio kept by the loop, e.g. clicking the first of two reccon rows
				// leaves both unchecked.
				if (recconFlag != 0
						&& v.findViewById(R.id.pay_item_reccon_radio) == recconImage) {
					recconImage.setImageResource(R.drawable.pay_item_checked);
					recconImage.setTag("checked");
				}
				
				// The callback runs after the radios are updated, so it can call getPayType and
				// see the new choice.
				if (callback != null) {
					callback.click(v);
				}
			}
		};

		for (View v : views) {
			// The listener is attached before performClick so the default row goes through the
			// same path, including the password prompt and the callback.
			v.setOnClickListener(click);

			if (v.getId() == defaultViewId) {
				v.performClick();
			}
		}

	}

	/**
	 * Assumes all four radios exist in the activity's layout; when several views share an id,
	 * findViewById returns only one of them.
	 */
	public static String getPayType(Activity activity) {
		View recImage = activity.findViewById(R.id.pay_item_rec_radio);
		View uppayImage = activity.findViewById(R.id.pay_item_uppay_radio);
		View sbImage = activity.findViewById(R.id.pay_item_sb_radio);
		View recconImage = activity.findViewById(R.id.pay_item_reccon_radio);
		
		// Appending "" turns a null tag into "null", so untagged radios never match; the order
		// sets priority, e.g. rec and sb both checked gives "2", and none checked gives "".
		return "checked".equals(recImage.getTag() + "") ? "2" : 
			"checked".equals(uppayImage.getTag() + "") ? "3" :
					"checked".equals(sbImage.getTag() + "") ? "5" : 
						"checked".equals(recconImage.getTag() + "") ? "7" : "";
	}
}
