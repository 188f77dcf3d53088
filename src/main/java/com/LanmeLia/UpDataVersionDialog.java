package com.LanmeLia;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.LanmeLia.alainmall2.NumberSeekBar;
import com.LanmeLia.alainmall2.R;

/** The "new version" dialog: release text, an update button, a progress bar, "don't remind me" and close. */
public class UpDataVersionDialog extends Dialog {
	private final TextView tv1;
	private final TextView message;
	private final NumberSeekBar seekBar;
	private final TextView buttonTitle;
	private final TextView notUpdate;
	private final View close;

	public UpDataVersionDialog(Context context) {
		super(context, R.style.core_dialog);
		setContentView(R.layout.updata_version_dialog);
		tv1 = (TextView) findViewById(R.id.updata_tv1);
		message = (TextView) findViewById(R.id.updata_message);
		seekBar = (NumberSeekBar) findViewById(R.id.updata_seekbar);
		buttonTitle = (TextView) findViewById(R.id.updata_button_title);
		notUpdate = (TextView) findViewById(R.id.updata_notupdate);
		close = findViewById(R.id.updata_close);
		setclose(null);
		setnotupdatedclick(null);
	}

	public View gettv1() {
		return tv1;
	}

	public NumberSeekBar getSeekBar() {
		return seekBar;
	}

	public void setUpdataMessage(String text) {
		message.setText(text);
	}

	/** The close icon: runs l (may be null), then closes the dialog. */
	public void setclose(final View.OnClickListener l) {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				dismiss();
			}
		});
	}

	public TextView getButton_title() {
		return buttonTitle;
	}

	/** "不再提醒": runs l (may be null), then closes the dialog. */
	public void setnotupdatedclick(final View.OnClickListener l) {
		notUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				}
				dismiss();
			}
		});
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}
}
