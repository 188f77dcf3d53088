/*
 * Screen for editing one text field of a staff record. The launching intent's "type" picks the
 * title, the hint text and the result code, and its "info" pre-fills the input. Editing the text
 * reveals the save button. Saving trims the input; if it is empty a notice dialog appears,
 * otherwise the text goes back to the caller as the "info" extra under the chosen result code. The
 * setup order in init matters: views are found before they are filled, and the text listener is
 * attached only after the pre-fill.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

public class Staff_info extends Activity {
    private TextView toptitle,Introduce;
    private EditText editInput;
    private Button topSaveBut;
    private String type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_staff_info_modify);
        init();
    }

    /**
     * setView needs the views from findview and the values from getInfo. Adding the listener last
     * means the pre-fill set by setView does not reveal the save button; only edits made by the
     * user do.
     */
    private void init(){
        findview();
        getInfo();
        setView();
        setListener();
    }

    private void setListener() {
        toptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change, even one that clears the field, shows and enables saving. An empty
                // result is caught on click instead.
                topSaveBut.setVisibility(View.VISIBLE);
                topSaveBut.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        topSaveBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String infos = editInput.getText().toString().trim();
                if (Util.isNull(infos)){
                    showNoInfoDialog();
                }else {
                    // The launching intent is reused as the result, so it still carries the
                    // original "type" extra, and "info" is overwritten with the trimmed text.
                    Intent intent = getIntent();
                    intent.putExtra("info", infos);
                    // If "type" matched no branch in setView, this code is still 0.
                    setResult(MODIFY_RESULT_CODE, intent);
                    finish();
                }
            }
        });
    }
    //输入内容为空
    private void showNoInfoDialog() {
        final Dialog dialog = new Dialog(Staff_info.this,
                R.style.dialog);
        dialog.setContentView(R.layout.dialog_noinfo);
        RelativeLayout view = (RelativeLayout) dialog
                .findViewById(R.id.dialog_noinfo_rl_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog is 70% of the screen width. Division happens first, so a width of 1080 gives
        // 108 * 7 = 756 pixels, and 1085 also gives 756.
        int W = (int) (dm.widthPixels / 10) * 7;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(W,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(rl);
        TextView sure = (TextView) dialog.findViewById(R.id.dialog_no_ok);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView giveup = (TextView) dialog.findViewById(R.id.dialog_no_giveup);
        // Only the confirm button is shown, and it just closes the dialog, leaving the input for
        // the user to fix.
        giveup.setVisibility(View.GONE);
        dialog.show();
    }

    private void setView() {
        // Each known type sets its own title, hint and result code from 54635 to 54642. A null or
        // unknown type matches none of them, so the input keeps its layout text and the code stays
        // 0.
        if ("name".equals(type)){
            toptitle.setText("职员姓名");
            editInput.setText(info);
            Introduce.setText("请输入职员姓名。");
            MODIFY_RESULT_CODE = 54635;
        }else if ("account".equals(type)){
            toptitle.setText("设置账号");
            editInput.setText(info);
            Introduce.setText("账号只能设置一次。");
            MODIFY_RESULT_CODE = 54636;
        }else if ("userid".equals(type)){
            toptitle.setText("身份证号");
            editInput.setText(info);
            Introduce.setText("职员身份证号码。");
            MODIFY_RESULT_CODE = 54637;
        }else if ("phone".equals(type)){
            toptitle.setText("联系电话");
            editInput.setText(info);
            Introduce.setText("职员联系方式。");
            MODIFY_RESULT_CODE = 54638;
        }else if ("address".equals(type)){
            toptitle.setText("详细地址");
            editInput.setText(info);
            Introduce.setText("这个很重要。");
            MODIFY_RESULT_CODE = 54639;
        }else if ("school".equals(type)){
            toptitle.setText("毕业学校");
            editInput.setText(info);
            Introduce.setText("职员毕业学校信息。");
            MODIFY_RESULT_CODE = 54640;
        }else if ("workexp".equals(type)){
            toptitle.setText("工作经历");
            editInput.setText(info);
            Introduce.setText("职员工作经历信息。");
            MODIFY_RESULT_CODE = 54641;
        }else if ("remark".equals(type)){
            toptitle.setText("备    注");
            editInput.setText(info);
            Introduce.setText("职员备注信息。");
            MODIFY_RESULT_CODE = 54642;
        }
        // Moves the cursor to the end of the pre-filled text.
        Editable editAble = editInput.getText();
        int textlen = editAble.length();
        editInput.setSelection(textlen);
    }

    private void getInfo() {
        // Both extras may be absent, in which case the fields become null. A null type matches no
        // branch in setView.
        type = getIntent().getStringExtra("type");
        info = getIntent().getStringExtra("info");
    }

    private String info = "";
    private int  MODIFY_RESULT_CODE = 0;
    private void findview() {
        toptitle = (TextView)findViewById(R.id.a_staff_info_modify_toptitle);
        editInput = (EditText)findViewById(R.id.a_staff_info_modify_edit);
        topSaveBut = (Button)findViewById(R.id.a_staff_info_modify_save);
        Introduce  = (TextView)findViewById(R.id.a_staff_info_modify_introduce);
    }
    @Override
    protected void onResume() {
        // Focus is requested on every resume, so returning to this screen puts the cursor back in
        // the input.
        editInput.setFocusable(true);
        editInput.setFocusableInTouchMode(true);
        editInput.requestFocus();
        super.onResume();
    }
}
