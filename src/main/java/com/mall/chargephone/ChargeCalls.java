/*
 * Lets a logged-in user enter a mobile number and pick a top-up amount of 50, 100 or 300. It asks
 * the server for the number's area and the price to pay, then hands everything to ChargePhone.
 * Losing focus on the number field and tapping an amount tile both write the shared fields
 * phoneNumber and amount, and they call getPhoneMoney once both are set; chePhoneNumber fills ph
 * and phoneaddress. Both requests run through Util.asynTask, so their results reach the fields
 * later. Submit uses whatever ph, realMoney and interfaceType hold when it is tapped.
 */
package com.mall.chargephone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.PhoneArea;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChargeCalls extends Activity {

    private EditText  phone;
    private EditText  confirum_phone;
    private TextView  fifty;
    private TextView  hundrand;
    private TextView  threeHundrand;
    private TextView  guishudi;
    private LinearLayout phonAddress_layout;
    private LinearLayout chargecalls_layout;
    private TextView  realmoney;
    private Button  submit;

    private UserInfo userInfo;
    private User user;
    /**
     * Empty until a tile is tapped; while it is empty, losing focus on the number field looks up
     * only the area and not the price.
     */
    private String amount="";
    private String confirumNumber;
    private String phoneNumber;
    private String userId;
    private String md5Pwd;
    /**
     * Price from the last reply whose first part was numeric. It is cleared when the server
     * answers with a message, and while it is empty submit shows the no-price toast instead of
     * continuing.
     */
    private String realMoney="";
    /**
     * Stays null until an area reply arrives; while it is null, submit starts a lookup instead of
     * opening ChargePhone.
     */
    private PhoneArea ph=null;
    /**
     * Second part of the price reply; it is passed on to ChargePhone unchanged.
     */
    private String interfaceType="";
    private String phoneaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_calls);
        init();
    }

    /**
     * If the user is not logged in, the Login screen is started, but setup still goes on with
     * userId and md5Pwd left null.
     */
    private void init(){

        if (Util.checkLoginOrNot()){
            userInfo = new UserInfo();
            user = userInfo.getUser();
            userId = user.getUserId();
            md5Pwd  = userInfo.getMd5Pwd();
        }else {
            Util.showIntent(this, Login.class);
        }
        Util.initTop(this,"话费充值", 0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        initView();
    }

    private void initView() {

        phone = (EditText) findViewById(R.id.phone);
        confirum_phone  = (EditText) findViewById(R.id.confirum_phone);
        fifty           = (TextView) findViewById(R.id.fifty);
        hundrand        = (TextView) findViewById(R.id.hundrand);
        threeHundrand   = (TextView) findViewById(R.id.threehundrand);
        phonAddress_layout = (LinearLayout) findViewById(R.id.phonAddress_layout);
        guishudi        = (TextView) findViewById(R.id.guishudi);
        chargecalls_layout   = (LinearLayout) findViewById(R.id.chargecalls_layout);
        realmoney        = (TextView) findViewById(R.id.realmoney);
        submit          = (Button) findViewById(R.id.submit);

        phone.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the field. The value stored here is not trimmed,
                // unlike the tile handlers, so surrounding spaces reach the request.
                if (hasFocus==false){
                    chePhoneNumber(phone.getText().toString());
                    phoneNumber=phone.getText().toString();
                    if(!Util.isNull(amount)){
                        getPhoneMoney();
                    }
                }
            }
        });

        fifty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tiles set amount, paint themselves in the app colour and grey the other two.
                // Tapping 100 after typing a number sends money=100 at once; with no number typed,
                // only amount is stored.
                amount="50";
                phoneNumber=phone.getText().toString().trim();
                fifty.setBackgroundColor(getResources().getColor(R.color.AppBackgroundColor));
                hundrand.setBackgroundColor(Color.parseColor("#EFEFEF"));
                threeHundrand.setBackgroundColor(Color.parseColor("#EFEFEF"));
                if(!Util.isNull(phoneNumber)){
                    getPhoneMoney();
                }
            }
        });

        hundrand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                amount="100";
                phoneNumber=phone.getText().toString().trim();
                hundrand.setBackgroundColor(getResources().getColor(R.color.AppBackgroundColor));
                fifty.setBackgroundColor(Color.parseColor("#EFEFEF"));
                threeHundrand.setBackgroundColor(Color.parseColor("#EFEFEF"));
                if(!Util.isNull(phoneNumber)){
                    getPhoneMoney();
                }
            }
        });

        threeHundrand.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                amount="300";
                phoneNumber=phone.getText().toString().trim();
                threeHundrand.setBackgroundColor(getResources().getColor(R.color.AppBackgroundColor));
                fifty.setBackgroundColor(Color.parseColor("#EFEFEF"));
                hundrand.setBackgroundColor(Color.parseColor("#EFEFEF"));
                if(!Util.isNull(phoneNumber)){
                    getPhoneMoney();
                }
            }
        });

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The price request finishes later, so the realMoney check below sees the reply
                // from an earlier call, not this one.
                getPhoneMoney();
                phoneNumber=phone.getText().toString().trim();
                confirumNumber=confirum_phone.getText().toString();
                // Accepts exactly eleven digits starting with 1. A ten-digit string, or one
                // starting with 2, is rejected with the format toast.
                String reg="[1][0-9]{10}";
                Pattern p= Pattern.compile(reg);
                Matcher m=p.matcher(phoneNumber);
                if(m.matches()){
                    // The confirmation text is compared untrimmed, so a trailing space there
                    // counts as a mismatch.
                    if(phoneNumber.equals(confirumNumber)){
                        if(ph == null){
                            // The number's area is looked up when the number field loses focus.
                            // It has not come yet, so it is looked up now; submit goes on once shown.
                            chePhoneNumber(phoneNumber);
                        }else if(!Util.isNull(realMoney)){
                            Intent intent = new Intent(ChargeCalls.this,ChargePhone.class);
                            intent.putExtra("phoneNumber",phoneNumber);
                            intent.putExtra("amount",amount);
                            intent.putExtra("realMoney",realMoney);
                            intent.putExtra("phoneAddress",phoneaddress);
                            intent.putExtra("interfaceType",interfaceType);
                            // Province, city and supplier are each trimmed, passed through
                            // Util.get and joined with underscores for the server's area label.
                            intent.putExtra("lblarea",Util.get(ph.getProvince().trim())+"_"+Util.get(ph.getCity().trim())+"_"+Util.get(ph.getSupplier().trim()));
                            startActivity(intent);
                        }else{
                            Toast.makeText(ChargeCalls.this, "对不起,没有获取到价格信息",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(ChargeCalls.this, "两次输入的手机号不一致",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ChargeCalls.this, "手机号格式不正确",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends userId, md5Pwd, the current phoneNumber and amount to /getPhoneMoney on Web.url2 and
     * reads a plain-text reply. The values are joined into the query without encoding. The reply
     * is read from the fields when run executes, not when the call is made.
     */
    public void getPhoneMoney(){
        Util.asynTask(this, "", new IAsynTask() {

            @Override
            public void updateUI(Serializable runData) {
                // A null reply is treated as a network failure and leaves realMoney and
                // interfaceType as they were.
                if(runData == null) {
                    Util.show("网络错误，请重试！", ChargeCalls.this);
                }else {
                    String result=(String) runData;
                    // A reply without a colon counts as failure. For example, "12.5:x" sets
                    // realMoney to "12.5" and interfaceType to "x", and shows "12.5元".
                    if(-1 != runData.toString().indexOf(":")){
                        // A numeric first part means the reply is "price:interfaceType"
                        if(Util.isInt(result.split(":")[0]) || Util.isDouble(result.split(":")[0])){
                            String[] results=result.split(":");
                            realMoney=results[0];
                            interfaceType=results[1];
                            chargecalls_layout.setVisibility(View.VISIBLE);
                            realmoney.setText(realMoney+"元");
                        }else{
                            Toast.makeText(ChargeCalls.this, result, Toast.LENGTH_SHORT).show();
                            // Clearing the price stops submit from going on with a price for an
                            // earlier number or amount.
                            realMoney="";
                        }
                    }else{
                        Util.show("获取远大售价失败，请再试一次！", ChargeCalls.this);
                    }
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.url2, "/getPhoneMoney", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&phone="+phoneNumber+"&money="+amount);
                String result = web.getPlan();
                return result;
            }
            @Override
            public void onError(Throwable e) {
                Toast.makeText(ChargeCalls.this, "获取远大售价失败，请再试一次！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks the given number's format before asking /getPhoneCityForInterface for its area. A
     * mismatch returns null, and updateUI then keeps the previous ph.
     */
    private void chePhoneNumber(final String phonenumber) {
        Util.asynTask(this, "",new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {

                if(!Util.isNull(runData)){
                    ph=(PhoneArea) runData;
                    phonAddress_layout.setVisibility(View.VISIBLE);
                    // The display joins number, province, city and supplier with "|". The
                    // space-joined copy below is what ChargePhone shows as the address.
                    guishudi.setText(ph.getChgmobile()+"|"+ph.getProvince()+"|"+ph.getCity()+"|"+ph.getSupplier());
                    phoneaddress=ph.getProvince()+" "+ph.getCity()+" "+ph.getSupplier();
                }
            }
            @Override
            public Serializable run() {
                PhoneArea phonearea=null;
                String reg="[1][0-9]{10}";
                Pattern p=Pattern.compile(reg);
                Matcher m= p.matcher(phonenumber);
                if(m.matches()){
                    Web web =new Web(Web.url2, "/getPhoneCityForInterface", "phone="+phone.getText().toString());
                    phonearea=web.getObject(PhoneArea.class);
                }else{
                    Toast.makeText(ChargeCalls.this, "请输入正确格式的手机号", Toast.LENGTH_LONG).show();
                }
                return phonearea;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ChargeCalls.this, "获取手机归属失败", Toast.LENGTH_LONG)		.show();
            }
        });
    }
}
