/*
 * A prompt dialog without a window title, whose text lines and buttons are filled by setters after
 * construction. Both buttons share one listener that only dismisses, so this class gives the
 * confirm button no action of its own. The show methods return the dialog so visibility calls can
 * be chained, e.g. showcancel(View.GONE).showtime(View.VISIBLE).
 */
package com.LanmeLia.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;

/**
 * A prompt dialog: title, content, two optional lines (tag1, tag2), an optional date line and a
 * confirm button; the cancel button is optional. Both buttons close it.
 */
public class VideoAudioDialog extends Dialog {
	private final TextView title, content, lin1, lin2, time, sure, cancel;

	public VideoAudioDialog(Context context) {
		super(context);
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_audio_dialog);
		title = (TextView) findViewById(R.id.video_audio_title);
		content = (TextView) findViewById(R.id.video_audio_content);
		lin1 = (TextView) findViewById(R.id.video_audio_lin1);
		lin2 = (TextView) findViewById(R.id.video_audio_lin2);
		time = (TextView) findViewById(R.id.video_audio_time);
		sure = (TextView) findViewById(R.id.video_audio_sure);
		cancel = (TextView) findViewById(R.id.video_audio_cancel);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		sure.setOnClickListener(close);
		cancel.setOnClickListener(close);
	}

	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it through
	 * unchecked.
	 */
	public VideoAudioDialog showcancel(int visibility) {
		cancel.setVisibility(visibility);
		return this;
	}

	public VideoAudioDialog showtag1(int visibility) {
		lin1.setVisibility(visibility);
		return this;
	}

	public VideoAudioDialog showtag2(int visibility) {
		lin2.setVisibility(visibility);
		return this;
	}

	public VideoAudioDialog showtime(int visibility) {
		time.setVisibility(visibility);
		return this;
	}

	public void setSure(String text) {
		sure.setText(text);
	}

	/**
	 * This String overload sits beside Dialog.setTitle(CharSequence) and is chosen for String
	 * arguments. It writes to the layout's own title view, since the window title is switched off.
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public void setlin1(String text) {
		lin1.setText(text);
	}

	public void setlin2(String text) {
		lin2.setText(text);
	}

	public void settime(String text) {
		time.setText(text);
	}
}
