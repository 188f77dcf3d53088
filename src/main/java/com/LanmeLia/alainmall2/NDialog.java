/*
 * Shows a fixed-width popup, 280dp wide, with a title, an underlined content line and a close
 * button, centred over a given view. The constructor inflates the layout and keeps the title and
 * content views, which the chainable setters fill before show is called. The popup is not
 * focusable and closes on the close button or on a touch outside it.
 */
package com.LanmeLia.alainmall2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LanmeLia.util.Util;

public class NDialog extends PopupWindow {


    private TextView title;
    private ImageView close;
    private TextView content;


    public NDialog(Context context) {
        super(context);
        this.setWidth(Util.dpToPx(context,280));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The background drawable lets the outside touches enabled below dismiss the popup, and
        // because the popup is not focusable, the window underneath keeps key input.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.ndialog,null);

        title = (TextView) view.findViewById(R.id.ndialog_title);
        close = (ImageView) view.findViewById(R.id.ndialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content = (TextView) view.findViewById(R.id.ndialog_content);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // turned back on afterwards.
        content.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        content.getPaint().setAntiAlias(true);
        this.setContentView(view);
    }

    public TextView getTitle() {
        return title;
    }

    public NDialog setTitleText(CharSequence text) {
        title.setText(text);
        return this;
    }

    public TextView getContent() {
        return content;
    }

    public NDialog setContentText(CharSequence text) {
        content.setText(text);
        return this;
    }

    public void show(View view){
        // Places the popup at the centre of the given view's window, shifted 80 pixels upward.
        showAtLocation(view, Gravity.CENTER, 0, -80);
    }

}
