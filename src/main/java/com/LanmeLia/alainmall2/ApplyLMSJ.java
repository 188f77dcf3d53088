/*
 * Lets a signed-in user apply to become an alliance merchant. The user picks one of two tiers,
 * which sets payMoney, fills in an inviter ID and amount, and picks a payment radio, which sets
 * payType. Submit validates the form, then posts everything to /requestAlliance in the background.
 * A plain "success" reply returns to MainPage, and a "success:bank:<order>" reply opens PayRoomFee
 * for that order. When the inviter field loses focus, the inviter is looked up and shown with a
 * masked name and phone.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.mall.model.InviterInfo;
import com.mall.model.UserInfo;
import com.mall.resturant.PayRoomFee;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ApplyLMSJ extends Activity {
    @ViewInject(R.id.department)
    private EditText Department;
    @ViewInject(R.id.money)
    private EditText Money;
    @ViewInject(R.id.pass)
    private EditText Pass;
    /**
     * Label and code of the chosen payment method; they change together in RadioButtonOnClick and
     * start as bank payment, code "3".
     */
    private String choose = "银联支付";
    private String payType = "3";
    private ImageView pay_by_bank;
    private ImageView pay_by_xj;
    /**
     * List positions match RadioButtonOnClick indexes: 0 is bank, 1 is cash.
     */
    private List<ImageView> radios = new ArrayList<ImageView>();
    /**
     * Both credentials are filled in init from the logged-in user and sent with both server
     * requests.
     */
    private String userId = "";
    private String md5Pwd = "";
    @ViewInject(R.id.request_alliance_name_line)
    private TextView alliance_name;
    @ViewInject(R.id.request_alliance_name_line_layout)
    private LinearLayout request_alliance_name_line_Layout;
    @ViewInject(R.id.jindai)
    private TextView jindai;
    @ViewInject(R.id.jiameng)
    private TextView jiameng;
    /**
     * Tier code sent as payMoney: 3 for the jiameng tier and 6 for the jindai tier; only 3
     * triggers the 1000 minimum check in Submit.
     */
    private int payMoney = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_lsmj);
        ViewUtils.inject(this);
        init();
    }

    /**
     * Empties the three text fields only; the chosen tier and payment method are left as they are.
     */
    @OnClick(R.id.clear)
    public void Clear(View v) {
        Department.setText("");
        Money.setText("");
        Pass.setText("");

    }

    /**
     * jiameng lets the user type any amount; jindai fixes the amount at 980 and disables the field
     * so it cannot be edited.
     */
    @OnClick({R.id.jiameng, R.id.jindai})
    public void yanzheng(View v) {
        switch (v.getId()) {
            case R.id.jiameng:
                chanegeDrawable(R.drawable.pay_item_checked, jiameng);
                chanegeDrawable(R.drawable.pay_item_no_checked, jindai);
                Money.setHint("首次充值1000元以上可自助开通");
                Money.setText("");
                payMoney = 3;
                Money.setEnabled(true);
                break;
            case R.id.jindai:
                chanegeDrawable(R.drawable.pay_item_checked, jindai);
                chanegeDrawable(R.drawable.pay_item_no_checked, jiameng);
                Money.setText("980");
                payMoney = 6;
                Money.setEnabled(false);
                break;
        }
    }

    /**
     * setCompoundDrawables draws using the drawable's bounds, so bounds are set to its intrinsic
     * minimum size first; without them the icon has zero size.
     */
    private void chanegeDrawable(int image, TextView textView) {
        Drawable drawable = getResources().getDrawable(image);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @OnClick(R.id.submit)
    public void Submit(View v) {
        // Checks run in order and the first failure is shown. For example, "abc" fails the
        // digits-only check, and "999" is rejected under payMoney 3 but accepted under 6.
        // BigInteger keeps long digit strings from overflowing.
        if (Util.isNull(Department.getText().toString())) {
            Util.show("请填写您的辅导老师。", this);
        } else if (Util.isNull(Money.getText().toString())) {
            Util.show("对不起，请输入充值金额！", this);
        } else if (!Money.getText().toString().matches("^\\d+$")) {
            Util.show("对不起，充值金额错误！", this);
        } else if (new BigInteger(Money.getText().toString()).compareTo(BigInteger.valueOf(1000)) < 0 && payMoney == 3) {
            Util.show("对不起，充值金额请大于1000！", this);
        } else {
            Util.asynTask(ApplyLMSJ.this, "正在提交申请", new IAsynTask() {
                @Override
                public void updateUI(Serializable runData) {
                    if (runData != null) {
                        if ("success".equals("" + runData)) {
                            Util.show("申请成功！", ApplyLMSJ.this);
                            Util.showIntent(ApplyLMSJ.this, MainPage.class);
                        } else if (("" + runData).contains("success:bank:")) {
                            // For example, "success:bank:12345" splits into ["success", "bank",
                            // "12345"], so info[2] is the order number.
                            String[] info = (("" + runData).split(":"));
                            Intent intent = new Intent(ApplyLMSJ.this, PayRoomFee.class);
                            intent.putExtra("ordernumber", info[2]);
                            intent.putExtra("payWay", "银联支付");
                            // The amount is read again when the reply arrives and normalised
                            // through double, so "980" is sent as "980.0".
                            intent.putExtra("price", "" + Double.parseDouble(Money.getText().toString()));
                            startActivity(intent);
                        } else {
                            Util.show("" + runData, ApplyLMSJ.this);
                        }

                    }
                }

                @Override
                public Serializable run() {
                    // The inviter comes from the Department field, and twoPwd is sent empty.
                    Web web = new Web(Web.url2, "/requestAlliance", "userid="
                            + userId + "&md5Pwd=" + md5Pwd + "&payType="
                            + payType + "&twoPwd=" + "&inviter="
                            + Util.get(Department.getText().toString())
                            + "&money=" + Money.getText().toString()
                            + "&lmsj=" + "lmsj" + "&payMoney=" + payMoney);
                    return web.getPlan();
                }

                @Override
                public void onError(Throwable ex) {
                    MyToast.makeText(ApplyLMSJ.this, "网络错误",
                            10).show();
                }
            });
        }
    }

    private void init() {
        // Without a logged-in user it redirects and returns early, so no title bar or payment
        // radios are set up.
        if (UserInfo.getUser() == null) {
            Util.showIntent(this, RegisterCommonUser.class);
            return;
        }
        userId = Util.get(UserInfo.getUser().getUserId());
        md5Pwd = UserInfo.getMd5Pwd();
        Util.initTop(this, "申请联盟商家", 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, null);

        pay_by_bank = (ImageView) findViewById(R.id.pay_by_bank);
        pay_by_xj = (ImageView) findViewById(R.id.pay_by_xj);
        radios.add(pay_by_bank);
        radios.add(pay_by_xj);

        pay_by_bank.setOnClickListener(new RadioButtonOnClick(0));
        pay_by_xj.setOnClickListener(new RadioButtonOnClick(1));
    }

    /**
     * The lookup runs each time the inviter field loses focus, including when it is empty.
     */
    @OnFocusChange(R.id.department)
    public void onBlur(View v, boolean haveFocus) {
        if (!haveFocus)
            getInviter(Department.getText().toString(), true);
    }

    private class RadioButtonOnClick implements View.OnClickListener {
        private int index = 0;

        public RadioButtonOnClick(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            ImageView view = (ImageView) v;
            // Only a radio tagged "noselected" is switched to the pressed image; the loop then
            // resets every other radio, so exactly one appears selected.
            if (view.getTag().equals("noselected")) {
                view.setImageResource(R.drawable.radiobutton_down);
                view.setTag("selected");
            }
            // 将其它单选按钮变成未被选中状态
            for (int i = 0; i < radios.size(); i++) {
                if (i != index) {
                    ImageView imageview = radios.get(i);
                    imageview.setImageResource(R.drawable.radiobutton_up);
                    imageview.setTag("noselected");
                }
            }
            // Maps the radio index to its label and the payType code sent on submit.
            if (index == 0) {
                choose = "银联支付";
                payType = "3";
            } else if (index == 1) {
                choose = "现金支付";
                payType = "1";
            }

        }
    }


    private void getInviter(final String string, final boolean isYdAccount) {
        Util.asynTask(ApplyLMSJ.this, "正在获取招商信息", new IAsynTask() {
            @Override
            public void updateUI(Serializable obj) {
                if (obj != null) {
                    InviterInfo info = (InviterInfo) obj;
                    // The field is overwritten with the user ID the server returned for the typed
                    // value.
                    Department.setText(info.getUserid());
                    String name = info.getName();
                    if (!Util.isNull(name)) {
                        // Masking keeps the first character, so "张三" becomes "张**", and
                        // "13812345678" becomes "138****5678".
                        name = name.substring(0, 1) + "**";
                    }
                    String phone = info.getPhone();
                    if (!Util.isNull(phone)) {
                        phone = phone.substring(0, 3)
                                + "****"
                                + phone.subSequence(phone.length() - 4,
                                phone.length());
                    }

                    alliance_name.setText("姓名：" + name + "\t\t\t手机：" + phone);
                    alliance_name.setVisibility(View.VISIBLE);
                    request_alliance_name_line_Layout.setVisibility(View.VISIBLE);
                } else {

                    // A null result, meaning no inviter was found, hides the info line.
                    request_alliance_name_line_Layout.setVisibility(View.GONE);
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.url2, "/getInviter", "userId=" + userId
                        + "&md5Pwd=" + md5Pwd + "&uid=" + Util.get(string));
                return web.getObject(InviterInfo.class);
            }

            @Override
            public void onError(Throwable ex) {
                MyToast.makeText(ApplyLMSJ.this, "获取数据失败",
                        10).show();
            }
        });

    }
}
