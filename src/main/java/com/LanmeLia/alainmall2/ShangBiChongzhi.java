/*
 * Shows the account balance and lets the user pick a payment method from six image radio buttons,
 * then forwards a typed amount to BuyRedPackage with matching title, payment label and amount
 * extras. At creation, bind loads the balance and init wires the views. RadioButtonOnClick writes
 * the chosen label and type code into the shared fields PayMethod and payType. The submit listener
 * reads PayMethod to choose a branch. For the account-payment label, a second-password dialog is
 * shown first, and its text is passed on as the pwd extra. aliPay and getOrder talk to Alipay and
 * the recharge server and report the result on this screen.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.alipay.android.appDemo4.AliPayCallBack;
import com.alipay.android.appDemo4.AliPayNet;
import com.mall.countmanage.BuyRedPackage;
import com.mall.model.Stored;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.resturant.PayRoomFee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ShangBiChongzhi extends Activity {

	public UserInfo userInfo;
	private LinearLayout lin1, lin2;
	private EditText alipay_moeny;
	private Button alipay_btn;
	private List<ImageView> radios = new ArrayList<ImageView>();
	private ImageView pay_by_bank, pay_by_alipay, pay_by_weixin,pay_by_cft,pay_by_account,pay_by_sb;
	/**
	 * Label of the current payment choice. The submit listener compares it with four fixed labels.
	 * Its starting value is the label that index 1 (pay_by_alipay) sets.
	 */
	private String PayMethod = "支付宝支付";
	/**
	 * Type code sent by getOrder. Only indices 0 ("3") and 4 ("2") change it, so the other choices
	 * keep whatever value was set last.
	 */
	private String payType = "3";
	private TextView cz_Yue;
	public String order;
	public User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ali_pay);
		init();
	}

	private void init() {
		Util.initTop(this, "购买红包种子", 0, null, null);
		// cz_Yue is looked up before bind starts, because bind's callback writes the balance into
		// it.
		cz_Yue=(TextView) findViewById(R.id.cz_yue);
		bind(1);
		pay_by_bank = (ImageView) findViewById(R.id.pay_by_bank);
		pay_by_alipay = (ImageView) findViewById(R.id.pay_by_alipay);
		pay_by_weixin = (ImageView) findViewById(R.id.pay_by_weixin);
		pay_by_cft=(ImageView)findViewById(R.id.pay_by_cft);
		pay_by_account=(ImageView)findViewById(R.id.pay_by_account);
		pay_by_sb=(ImageView)findViewById(R.id.pay_by_sb);
		lin1 = (LinearLayout) findViewById(R.id.lin1);
		lin2 = (LinearLayout) findViewById(R.id.lin2);
		alipay_moeny = (EditText) findViewById(R.id.money_tx);
		alipay_btn = (Button) findViewById(R.id.submit);

		// The order of this list must match the index given to each RadioButtonOnClick below (bank
		// 0 through sb 5), because a listener resets every entry whose position differs from its
		// own index.
		radios.add(pay_by_bank);
		radios.add(pay_by_alipay);
		radios.add(pay_by_weixin);
		radios.add(pay_by_cft);
		radios.add(pay_by_account);
		radios.add(pay_by_sb);
		

		// The first two choices listen on their enclosing rows, and the other four on the images
		// themselves.
		lin1.setOnClickListener(new RadioButtonOnClick(0, pay_by_bank));
		lin2.setOnClickListener(new RadioButtonOnClick(1, pay_by_alipay));
		pay_by_weixin.setOnClickListener(new RadioButtonOnClick(2,pay_by_weixin));
		pay_by_cft.setOnClickListener(new RadioButtonOnClick(3, pay_by_cft));
		pay_by_account.setOnClickListener(new RadioButtonOnClick(4,pay_by_account));
		pay_by_sb.setOnClickListener(new RadioButtonOnClick(5, pay_by_sb));
		
		initData();

	}

	private void initData() {

		alipay_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String money = alipay_moeny.getText().toString().trim();
				Pattern pa = Pattern.compile("[1-9][0-9]*");
				pa.matcher(money);
				if (TextUtils.isEmpty(money)) {
					Toast.makeText(ShangBiChongzhi.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				}else if(!pa.matcher(money).matches() || money.length()<2){
					Toast.makeText(ShangBiChongzhi.this, "充值金额最低为10元", Toast.LENGTH_SHORT).show();
				} else {
					// Only four labels get a branch here, so after choosing index 3 or 5 the
					// submit button shows nothing and opens nothing.
					if (PayMethod.equals("支付宝支付")) {
						Intent intent=new Intent(ShangBiChongzhi.this, BuyRedPackage.class);
						intent.putExtra("title", "支付宝支付结果页");
						intent.putExtra("payment", "支付宝支付");
						intent.putExtra("money", money);
						 startActivity(intent);
					} else if (PayMethod.equals("银联支付")) {
						Intent intent=new Intent(ShangBiChongzhi.this, BuyRedPackage.class);
						intent.putExtra("title", "银联支付结果页");
						intent.putExtra("payment", "银联支付");
						intent.putExtra("money", money);
						 startActivity(intent);
					} else if (PayMethod.equals("云商账户支付")) {
						//输入二级密码
						LayoutInflater li=LayoutInflater.from(ShangBiChongzhi.this);
						View dialog = li.inflate(R.layout.input_second_pwd, null);
						final EditText pwd = (EditText) dialog.findViewById(R.id.second_pwd);//二级密码
						pwd.setFocusable(true);
						Button submit=(Button) dialog.findViewById(R.id.submit);
						// The dialog is shown before its window is styled. It then gets a 250 dp
						// width and a transparent background, so the inflated layout alone defines
						// what is visible.
						final Dialog ad=new Dialog(ShangBiChongzhi.this,R.style.CustomDialogStyle);
						ad.show();
						 Window window = ad.getWindow();
						 WindowManager.LayoutParams pax= window.getAttributes();
						 pax.width=Util.dpToPx(ShangBiChongzhi.this, 250);
					        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
					        window.setContentView(dialog,pax);
					        submit.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if(Util.isNull(pwd.getText().toString())){
										Toast.makeText(ShangBiChongzhi.this, "请输入交易密码", Toast.LENGTH_LONG).show();
										return;
									}
									// The dialog is dismissed before BuyRedPackage opens, and the
									// typed password goes along as the pwd extra.
									ad.dismiss();
									//跳转
									Intent intent=new Intent(ShangBiChongzhi.this, BuyRedPackage.class);
									intent.putExtra("title", "云商账户支付结果页");
									intent.putExtra("payment", "云商账户支付");
									intent.putExtra("money", money);
									intent.putExtra("pwd", pwd.getText().toString());
									startActivity(intent);
								}
							});
					     
					} else if (PayMethod.equals("微信支付")) {
						Intent intent=new Intent(ShangBiChongzhi.this, BuyRedPackage.class);
						intent.putExtra("title", "微信支付结果页");
						intent.putExtra("payment", "微信支付");
						intent.putExtra("money", money);
						 startActivity(intent);
					}

				}
			}
		});
	}
	
	/**
	 * Starts an Alipay payment whose description ends with the amount, e.g. 25.0 gives
	 * "红包库充值——25.0元". Success sends the user to Login, and failure shows the returned status code.
	 */
	private void aliPay(String orderId,final double money){
		AliPayNet aliPay=new AliPayNet(ShangBiChongzhi.this);
		aliPay.pay(orderId,"红包库充值——"+money+"元",money, new AliPayCallBack(){

			@Override
			public void doSuccess(String aliResultCode) {
				Util.showIntent("充值成功，请重新登录查看！", ShangBiChongzhi.this, Login.class);
			}

			@Override
			public void doFailure(String aliResultCode) {
				Util.show("支付失败：支付宝状态码"+aliResultCode, ShangBiChongzhi.this);
				
			}

			
			
		});
	}
	

	
	
	/**
	 * Sends the recharge request in run, off the calling path, and acts on the plain-text reply in
	 * updateUI. The second password is MD5-hashed before it goes into the query string.
	 */
	private void getOrder(final String price,final String twoPwd) {
		Util.asynTask(this, "", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				String result=(String) runData;
				// Exact "success" is tested before the "success:" case, because equals would not
				// match a reply that carries an order number.
				if (result.equals("success")) {
					MyToast.makeText(ShangBiChongzhi.this, "充值成功", 5 * 2).show();
					// After success, the cached user is refreshed by calling /doLogin with the
					// stored MD5 password. The screen closes only once the new User has been
					// stored.
					Util.asynTask1(ShangBiChongzhi.this, "", new IAsynTask() {
						
						@Override
						public void updateUI(Serializable runData) {
							User user=(User) runData;
							UserInfo.setUser(user);
							finish();
						}
						
						@Override
						public Serializable run() {
							User user=new User();
							Web web=new Web("/doLogin", "userId="+UserInfo.getUser().getUserid()+"&password="+UserInfo.getMd5Pwd());
							user=web.getObject(User.class);
							return user;
						}
						
						@Override
						public void onError(Throwable e) {
							
						}
					});
				}else if(result.contains("success:")){//跳转到支付页面
					// A reply such as "success:A1" splits into ["success", "A1"], so index 1 is
					// the order number handed to PayRoomFee.
					String []results=result.split(":");
					//获取订单号
					String order=results[1];
					Intent intent = new Intent(ShangBiChongzhi.this,
							PayRoomFee.class);
					intent.putExtra("price", price);					
					intent.putExtra("payWay", "银联支付");
					intent.putExtra("ordernumber", order);
					startActivity(intent);
				} else {
					Toast.makeText(ShangBiChongzhi.this, "" + runData.toString(), Toast.LENGTH_LONG)
							.show();
				}
				
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.redurl, "/Red_BusinessChongzhi",
						"userId=" + UserInfo.getUser().getUserId() + "&type="
								+ payType + "&md5Pwd=" + UserInfo.getMd5Pwd()
								+ "&money=" + price + "&twoPwd="+new MD5().getMD5ofStr(twoPwd)+"&source=android");
				String result = web.getPlan();
				return result;
			}

			@Override
			public void onError(Throwable e) {
				
			}
		});
		
	}

	private void bind(int page) {
		String url="userid="+UserInfo.getUser().getUserId()+"&md5Pwd="+UserInfo.getMd5Pwd()+"&pageSize=1&page=1&enumType=0";
		Util.asynTask(ShangBiChongzhi.this,"正在获取您的帐户信息...",new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				// A null list is shown as a network error. An empty list leaves the balance text
				// unchanged.
				if(runData!=null){
				@SuppressWarnings("unchecked")
				List<Stored> list = ((HashMap<String, List<Stored>>) runData)
				.get("list");
				if(list!=null&& list.size() != 0){
					// Only the first entry is read, since the query asks for page 1 with a page
					// size of 1.
					cz_Yue.setText("账户余额:"+list.get(0).getBalance());
				}else if(list==null){
					Toast.makeText(ShangBiChongzhi.this, "网络错误，请重试！", Toast.LENGTH_LONG).show();
				}
				}
			}

			@Override
			public Serializable run() {
				Web web=new Web(Web.url2, "/getRechargeAccount",url);
				// The list is wrapped in a HashMap because run must return a Serializable, and
				// HashMap is one.
				HashMap<String, List<Stored>> map = new HashMap<String, List<Stored>>();
				List<Stored> list = web.getList(Stored.class);
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ShangBiChongzhi.this, "网络错误，请重试！", Toast.LENGTH_LONG).show();
				
			}
		});
		
		
	
	}
	/**
	 * Makes the six images act as one radio group and records the chosen method in the outer
	 * fields. index is the image's position in radios.
	 */
	private class RadioButtonOnClick implements OnClickListener {

		private int index = 0;
		private ImageView imageView;

		public RadioButtonOnClick(int i) {
			index = i;

		}
		
		public RadioButtonOnClick(int i,ImageView imageView) {
			index = i;
			this.imageView=imageView;

		}

		@Override
		public void onClick(View v) {
			// Needs every radio image to carry a String tag from the layout, since a null tag
			// would throw here. A tap on an already selected image leaves it as it is.
			if (imageView.getTag().equals("noselected")) {//如果是未选择的，则就初始化
				imageView.setImageResource(R.drawable.radiobutton_down);
				imageView.setTag("selected");
			} 
 
			// Every other image is reset to the up drawable, so exactly one stays selected as long
			// as the list order matches the indices.
			for (int i = 0; i < radios.size(); i++) {
				if (i != index) {
					ImageView imageview=radios.get(i);
					imageview.setImageResource(R.drawable.radiobutton_up);
					imageview.setTag("noselected");
				}
			}
			//赋值相关参数
			if (index == 0) {
				PayMethod = "银联支付";
				payType="3";
			} else if (index == 1) {
				PayMethod = "支付宝支付";
			} else if (index == 2) {
				PayMethod = "微信支付";
			} else if (index == 3) {
				PayMethod = "财付通支付";
			} else if (index == 4) {
				PayMethod = "云商账户支付";
				payType="2";
			} else if (index == 5) {
				PayMethod = "商币支付";
			}
			
		}

	}

}
