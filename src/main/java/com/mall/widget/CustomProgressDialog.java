/*
 * Builds a themed, centered loading dialog whose image background is a frame animation, and starts
 * that animation as soon as the content view is set. showProgressDialog runs createDialog, then
 * setMessage, then show, so callers get a dialog that is already visible and can be cancelled.
 */
package com.mall.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;

public class CustomProgressDialog extends Dialog{

    public CustomProgressDialog(Context context) {
        super(context);
    }
    
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public static CustomProgressDialog createDialog(Context context){
        CustomProgressDialog pd = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        pd.setContentView(R.layout.g_view_progress_dialog);
        // Centers the dialog by changing the gravity in the window's layout attributes before the
        // dialog is shown.
        pd.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Runs after setContentView, because the lookup inside needs the layout in place; the true
        // argument is never read.
        CustomProgressDialog.onWindowFocusChanged(pd, true);
        pd.setCancelable(true);
        
        return pd;
    }
    
    private static void onWindowFocusChanged(CustomProgressDialog pd , boolean hasFocus){
        if(pd == null){
            return;
        }
        
        ImageView imageView = (ImageView) pd.findViewById(R.id.c_loading_img);
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
    
    /**
     * 设置加载提示文字
     * @param pd
     * @param strMessage
     * @return pd
     */
    public CustomProgressDialog setMessage(CustomProgressDialog pd , String strMessage){
        // Works on the passed dialog, not on this one, and sets the text only if that layout
        // contains the message view.
        TextView tvMsg = (TextView) pd.findViewById(R.id.c_tv_loadingmsg);
        
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
        
        return pd;
    }
    
    public static CustomProgressDialog showProgressDialog(Context context , String strMessage){
        CustomProgressDialog pd = CustomProgressDialog.createDialog(context);
        pd.setMessage(pd, strMessage);
        
        // An exception from show() is swallowed, and the dialog is still returned.
        try{
            pd.show();
        }
        catch (Exception e)
        {
        }
      
        return pd;
    }
}
