/*
 * Shows an introduction image in a translucent window (transparent theme, alpha 0.9) that closes
 * when tapped.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ClientManager_introduce extends Activity {
	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that it applies to the inflated layout.
		setTheme(R.style.Transparent);
		setContentView(R.layout.a_client_manager_introduce);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha =0.9f;
		getWindow().setAttributes(wl);
		iv=(ImageView)findViewById(R.id.client_manager_introduce_iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
