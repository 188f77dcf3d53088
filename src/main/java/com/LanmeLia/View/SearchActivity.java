/*
 * Asks for a search text and hands it back to the screen that started it. The header shows the
 * TITLE extra, and when that title is the shop-query title, the hint asks for a shop name instead.
 * The search button returns the text, and the back button just closes the screen.
 */
package com.LanmeLia.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_get_user_by_phone)
public class SearchActivity extends Activity {

    /**
     * Intent extra key for the header text.
     */
    public static String TITLE = "title";

    @ViewInject(R.id.serch_member_phone_input)
    public EditText serch_member_phone_input;// 要查询的手机号码
    @ViewInject(R.id.tvHeaderTitle)
    public TextView tvHeaderTitle;//顶部标题

    private String title = "";//上一个界面传过来的标题


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and click handlers. init reads those views, so this call
        // must come first.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        //获取上个界面传过来的数据
        initgetdata();
        //页面显示操作（）
        initview();
    }
    //获取上个界面传过来的数据
    private void initgetdata() {
        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE);
        Log.e("title","title" + title);
    }
    //页面显示操作
    private void initview() {
        tvHeaderTitle.setText(title);
        // title comes straight from the extra, so the starting screen must send TITLE or this call
        // fails.
        if (title.equals("店铺查询")){
            serch_member_phone_input.setHint("请输入你要查询的店铺名");
        }
    }

    //点击事件
    @OnClick({R.id.search_member_phone_btn_,R.id.search_member_navigateback})
    public void click(View view) {
        switch (view.getId()) {
            // 点击搜索按钮
            case R.id.search_member_phone_btn_:
                serchword();
                break;

            // 返回
            case R.id.search_member_navigateback:
                finish();
                break;

            default:
                break;
        }
    }

    private void serchword() {
        String str = serch_member_phone_input.getText().toString();
        // Empty input keeps the user on this screen with a prompt.
        if(Util.isNull(str)){
            Toast.makeText(this, "请输入你要查询的内容", Toast.LENGTH_SHORT ).show();
            return;
        }else {
            Intent intent = new Intent();
            intent.putExtra("keyword", str);
            // Result code 2 carries the text under "keyword", and finish delivers it to the
            // caller.
            setResult(2, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
