/*
 * Shows the top-up order built by ChargeCalls, lets the user pick one of six payment methods and
 * submits the order to /getGoPhone. onCreate reads the intent extras and binds the views, then
 * fetches the user's balances with getMoney. Each payment row's RadioButtonOnClick sets the shared
 * choose label and payType code. Submit reads them and asks for the trade password for account or
 * coin payments. payByYd then posts the order: a plain success finishes here, and a reply carrying
 * an order number opens PayRoomFee for the outside payment.
 */
package com.mall.chargephone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.resturant.PayRoomFee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChargePhone extends Activity {

    private ImageView pay_by_bank;
    private ImageView pay_by_alipay;
    private ImageView pay_by_weixin;
    private ImageView pay_by_cft;
    private ImageView pay_by_account;
    private ImageView pay_by_sb;
    private Button submit;
    private String payMoneyType;
    private LinearLayout lin1;
    private LinearLayout lin2;
    private LinearLayout lin3;
    private LinearLayout lin4;

    private TextView phone;
    private TextView address;
    private TextView inmonty;
    private TextView outmoney;
    private TextView sbmoney;
    private TextView zhanghumoney;
    private TextView sbcount;

    private UserInfo userInfo;
    private User user;
    private String phoneNumber;
    private String amount;
    private String realMoney;
    private String phoneAddress;
    private String userId;
    private String md5Pwd;
    private String twoPwd;
    /**
     * getIntentData overwrites this with the extra from ChargeCalls, so the default does not last
     * past init; a missing extra leaves null.
     */
    private String interfaceType="jb";
    private RadioButton ra;
    private String lblarea="";

    /**
     * Both start at the index-0 choice, so submit works before any row is tapped. The codes used
     * are "3" for index 0, "4" for 1, "2" for 4, "5" for 5, and empty for 2 and 3.
     */
    private String payType = "3";
    private String choose = "银联支付";
    /**
     * The list order must match the indexes given to RadioButtonOnClick (0 to 5), because the loop
     * resets every entry except the tapped index.
     */
    private List<ImageView> radios = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_phone);
        init();
        // Runs after init so that the balance views it fills are already bound.
        getMoney();
    }

    private void init(){
        if (Util.checkLoginOrNot()){
            userInfo = new UserInfo();
            user    = userInfo.getUser();
            userId  = user.getUserId();
            md5Pwd  = userInfo.getMd5Pwd();
            twoPwd  = userInfo.getSecondPwd();
        }else {
            Util.showIntent(this,Login.class);
        }
        Util.initTop(this,"话费充值",0,new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        getIntentData();
        initView();
    }
    private void getIntentData(){
        phoneNumber    = getIntent().getStringExtra("phoneNumber");
        amount         = getIntent().getStringExtra("amount");
        realMoney      = getIntent().getStringExtra("realMoney");
        phoneAddress   = getIntent().getStringExtra("phoneAddress");
        interfaceType  = getIntent().getStringExtra("interfaceType");
        lblarea        = getIntent().getStringExtra("lblarea");
    }
    private void initView() {
        phone          = (TextView) findViewById(R.id.phonenumber);
        address        = (TextView) findViewById(R.id.address);
        inmonty        = (TextView) findViewById(R.id.inmoney);
        outmoney       = (TextView) findViewById(R.id.outmoney);
        submit         = (Button) findViewById(R.id.submit);
        sbmoney        = (TextView) findViewById(R.id.sbmoney);
        zhanghumoney   = (TextView) findViewById(R.id.zhanghu_money);
        sbcount        = (TextView) findViewById(R.id.sbcount);
        lin1           = (LinearLayout) findViewById(R.id.lin1);
        lin2           = (LinearLayout) findViewById(R.id.lin2);
        lin3           = (LinearLayout) findViewById(R.id.lin3);
        lin4           = (LinearLayout) findViewById(R.id.lin4);

        phone.setText(phoneNumber);
        address.setText(phoneAddress);
        inmonty.setText(amount);
        outmoney.setText(realMoney);
        // Coin amount is realMoney times ten, rounded to two places by Util.getDouble; 49.5
        // becomes 495.0. The text shown here is later sent as newMoney for coin payments.
        // parseDouble needs a numeric realMoney, which ChargeCalls only forwards after a numeric
        // price reply.
        sbcount.setText(""+Util.getDouble(Double.parseDouble(realMoney)*10,2));
        pay_by_bank           = (ImageView) findViewById(R.id.pay_by_bank);
        pay_by_alipay         = (ImageView) findViewById(R.id.pay_by_alipay);
        pay_by_weixin         = (ImageView) findViewById(R.id.pay_by_weixin);
        pay_by_cft            = (ImageView) findViewById(R.id.pay_by_cft);
        pay_by_account        = (ImageView) findViewById(R.id.pay_by_account);
        pay_by_sb             = (ImageView) findViewById(R.id.pay_by_sb);

        radios.add(pay_by_bank);
        radios.add(pay_by_alipay);
        radios.add(pay_by_weixin);
        radios.add(pay_by_cft);
        radios.add(pay_by_account);
        radios.add(pay_by_sb);

        // Rows 0, 1, 4 and 5 react on their whole layout, while indexes 2 and 3 react only on the
        // image itself.
        lin1.setOnClickListener(new RadioButtonOnClick(0,pay_by_bank));
        lin2.setOnClickListener(new RadioButtonOnClick(1,pay_by_alipay));
        pay_by_weixin.setOnClickListener(new RadioButtonOnClick(2,pay_by_weixin));
        pay_by_cft.setOnClickListener(new RadioButtonOnClick(3,pay_by_cft));
        lin3.setOnClickListener(new RadioButtonOnClick(4,pay_by_account));
        lin4.setOnClickListener(new RadioButtonOnClick(5,pay_by_sb));

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Paying from the account balance or with merchant coins needs the trade password
                if(choose.equals("商币支付") || choose.equals("云商账户支付")){
                    View view = LayoutInflater.from(ChargePhone.this).inflate(R.layout.input_second_pwd, null);
                    final EditText pwd=(EditText) view.findViewById(R.id.second_pwd);
                    pwd.setFocusable(true);
                    Button submit=(Button) view.findViewById(R.id.submit);
                    // The window is resized and given a transparent background after show, then
                    // the inflated view is placed in it at 250dp wide.
                    final Dialog ad = new Dialog(ChargePhone.this, R.style.CustomDialogStyle);
                    ad.show();
                    Window window = ad.getWindow();
                    WindowManager.LayoutParams pa = window.getAttributes();
                    pa.width=Util.dpToPx(ChargePhone.this,250f);
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setContentView(view, pa);

                    submit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // An empty password keeps the dialog open with a toast; otherwise the
                            // dialog closes before the request starts.
                            if(Util.isNull(pwd.getText().toString())){
                                Toast.makeText(ChargePhone.this, "请输入交易密码", Toast.LENGTH_LONG).show();
                                return;
                            }
                            ad.dismiss();
                            payByYd(pwd.getText().toString());
                        }
                    });
                }else{
                    // Outside payments send an empty trade password.
                    payByYd("");
                }
            }
        });
    }

    /**
     * Handles one payment row, identified by its index into radios and by its image. It marks that
     * image selected, resets every other image, and sets choose and payType for the later submit.
     */
    private class RadioButtonOnClick implements OnClickListener{

        private int index = 0;
        private ImageView imageView;

        public RadioButtonOnClick(int index){
            this.index = index;
        }

        public RadioButtonOnClick(int index,ImageView imageView){
            this.index = index;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {
            ImageView view = imageView;
            // Selection state is kept in the image tag as "selected" or "noselected". Tapping an
            // already selected row leaves it selected, because only the other entries are reset.
            if(view.getTag().equals("noselected")){
                view.setImageResource(R.drawable.radiobutton_down);
                view.setTag("selected");
            }
            for (int i = 0; i < radios.size(); i++) {
                if(i != index){
                    ImageView imageview = radios.get(i);
                    imageview.setImageResource(R.drawable.radiobutton_up);
                    imageview.setTag("noselected");
                }

            }
            if(index==0){
                choose="银联支付";
                payType = "3";
            }else if(index == 1){
                choose="支付宝支付";
                payType = "4";
            }else if(index == 2){
                choose="微信支付";
                // Clearing payType means submit sends an empty payMoneyType, and realMoney is not
                // reset in payByYd.
                payType="";// 此处不支持，不能沿用上一种方式
            }else if(index ==3){
                choose="财付通支付";
                payType="";// 此处不支持，不能沿用上一种方式
            }else if(index ==4){
                choose="云商账户支付";
                payType = "2";
            }else if(index ==5){
                choose="商币支付";
                payType = "5";
            }
        }
    }

    /**
     * Gets a fresh User by logging in again with the stored credentials and shows its
     * merchant-credit and recharge balances. Errors are ignored, so the balances simply stay
     * unfilled.
     */
    private void getMoney() {

        Util.asynTask(this, "", new IAsynTask() {

            @SuppressWarnings("static-access")
            @Override
            public void updateUI(Serializable runData) {
                final User user=(User) runData;
                sbmoney.setText("余额："+user.getSupplierCredits());
                zhanghumoney.setText("余额："+user.getRecharge());
            }

            @SuppressWarnings("static-access")
            @Override
            public Serializable run() {
                new MD5();
                UserInfo ui=new UserInfo();
                String pwd=ui.getMd5Pwd();
                User user=ChargePhone.this.CheckUserInfo(Util.get(ui.getUser().getUserid()),pwd);
                return user;
            }

            @Override
            public void onError(Throwable e) {

            }
        });


    }

    /**
     * Calls /doLogin on Web's default base with the user id and MD5 password and parses the reply
     * as a User. The User created first is replaced by the parsed one.
     */
    public User CheckUserInfo(String username, String md5Pwd) {
        User u = new User();
        Web web = new Web("/doLogin", "userId="+Util.get(username)+"&password="+md5Pwd);
        u = web.getObject(User.class);
        return u;
    }

    /**
     * twopwd is the trade password from the dialog, or empty for methods that do not ask for it.
     */
    private void payByYd(final String twopwd) {
        Util.asynTask(this, "正在充值中请稍后", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                String result=(String) runData;
                // "success" means the server took payment from a balance. "success:ORD:49.5" opens
                // PayRoomFee with order number ORD and price 49.5. Any other text is shown as the
                // error.
                if(Util.isNull(runData)){
                    Util.show("网络错误，请重试！", ChargePhone.this);
                }else if("success".equals(result)){
                    Toast.makeText(ChargePhone.this, "充值成功", Toast.LENGTH_LONG)
                            .show();
                }else if(result.contains("success:")){
                    // Reply carries the order number and price for the external payment
                    String ayy[]=(runData+"").split(":");
                    Intent intent = new Intent(ChargePhone.this, PayRoomFee.class);
                    intent.putExtra("ordernumber", ayy[1]);
                    intent.putExtra("price", ayy[2]);
                    // payWay is set only for the two labels checked here; any other choice opens
                    // PayRoomFee without it.
                    if(choose.contains("支付宝")){
                        intent.putExtra("payWay", "支付宝支付");
                    }else if(choose.contains("银联")){
                        intent.putExtra("payWay", "银联支付");
                    }
                    startActivity(intent);
                }else{
                    Toast.makeText(ChargePhone.this, result, Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public Serializable run() {
                // Coin payment sends the coin amount shown on screen. Codes 3, 4 and 2 restore the
                // intent price, which undoes an earlier coin attempt. An empty code keeps whatever
                // realMoney holds.
                if(payType.equals("5")){
                    realMoney=sbcount.getText().toString();
                }else if(payType.equals("3") || payType.equals("4") || payType.equals("2")){
                    realMoney=getIntent().getStringExtra("realMoney");
                }
                // Every value is joined into the query without encoding, including the trade
                // password and the area label.
                Web web = new Web(Web.url2, "/getGoPhone", "userId="+userId+"&md5Pwd="+md5Pwd+"&twoPwd="+twopwd+"&phone="+phoneNumber+"&oldMoney="+amount+"&newMoney="+realMoney+"&payMoneyType="+payType+"&interfaceType="+interfaceType+"&lblarea="+lblarea);
                String result = web.getPlan();
                return result;
            }
            @Override
            public void onError(Throwable e) {
                Toast.makeText(ChargePhone.this, "充值失败，请确认网络连接良好，再试一次！", Toast.LENGTH_LONG).show();
            }
        });
    }
}
