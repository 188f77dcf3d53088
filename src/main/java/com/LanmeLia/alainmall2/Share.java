/*
 * On every resume, builds the registration link with the logged-in user's id as inviter, shows the
 * id and the link, and draws the link as a QR code. When nobody is logged in, it clears the link
 * and the image and shows a login prompt instead. Doing this in onResume, not onCreate, picks up a
 * login or logout made on another screen.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.LanmeLia.View.DiamondImageView;
import com.LanmeLia.util.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mall.model.User;
import com.mall.model.UserInfo;

/**
 * 分享会员 tab: the QR code of the registration page with the merchant as inviter, so that a
 * scan registers a member under this merchant.
 */
public class Share extends Activity {
	private DiamondImageView qr;
	private TextView inviter;
	private TextView link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		qr = (DiamondImageView) findViewById(R.id.share_qr);
		inviter = (TextView) findViewById(R.id.share_inviter);
		link = (TextView) findViewById(R.id.share_link);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = UserInfo.getUser();
		if (user == null) {
			inviter.setText("您还没有登录，请先登录");
			link.setText("");
			qr.setImageDrawable(null);
			return;
		}
		// The id goes through Util.get inside the link but is shown unchanged in the label below.
		String url = "http://www.shop.example/PhoneRegiste.aspx?inviter=" + Util.get(user.getUserId());
		inviter.setText("分享ID：" + user.getUserId());
		link.setText(url);
		try {
			qr.setImageDrawable(new BitmapDrawable(getResources(), createImage(url)));
		} catch (WriterException e) {
			Util.show("二维码生成失败", this);
		}
	}

	/**
	 * Encodes the text as a 300x300 QR matrix and copies it into an ARGB bitmap: each set module
	 * becomes opaque black and each clear one opaque white, stored row by row at index y*width+x.
	 * A WriterException reaches the caller, which shows a message and leaves the image unchanged.
	 */
	static Bitmap createImage(String contents) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, 300, 300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
