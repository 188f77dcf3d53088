/*
 * Shows a game top-up order passed in by Intent (name, face value, quantity, unit price, card id)
 * and submits it to the server with the chosen payment method. onCreate runs init, which binds
 * views, fills them from the Intent and starts an async fetch of game zones, then getMoney, which
 * fetches balances asynchronously. The payment-icon listener writes choose and payType, and the
 * spinner listener writes area and server. payByYd reads all of these when the order is posted to
 * /payGameOrder. Its reply either reports success, carries an order number and price that are
 * handed to PayRoomFee, or is shown as a toast.
 */
package com.mall.chargegame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.GameArea;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.resturant.PayRoomFee;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:  充值游戏查看基本信息
 * */

public class ChargeGamesStub extends Activity {
	
	//游戏名称，单价，数量，支付金额，商币数量,商币余额,账户余额
	private TextView gamename,oneprice,number,paymoney,sbcount,sbmoney,zhanghumoney;
	//用户ID和经过MD5加密过的密码
	private String userId;
	private String md5pwd;
	/**
	 * Zone name from the spinner; stays null when the card has no zones, and payByYd then sends an
	 * empty area parameter.
	 */
	private String area;
	/**
	 * Server of the selected zone; it is sent as it stands, without Util.get, so it appears as
	 * "null" in the request when no zone was chosen.
	 */
	private String server;
	//游戏专区及服务器列表
	private LinearLayout games_stud_area_Layout;
	private Spinner games_stud_area;
	private User user;
	//充值游戏账号
	private EditText game_account,confrium_game_account;
	//支付按钮
	private Button submit;
	//对象实例
	private UserInfo userInfo;
	//接收Intent数据
	private String gameName,mianzhi,amount,shoujia,cardid,zongjian;
	//游戏专区与服务器Adapter
	private ArrayAdapter<String> adapter;
	//游戏专区与服务器集合
	private List<GameArea> list=new ArrayList<GameArea>();
	/**
	 * Payment icons in click-index order 0 to 5, so RadioButtonOnClick's index points at its own
	 * icon in this list.
	 */
	private List<ImageView> radios=new ArrayList<ImageView>();
	//六种支付方式ImageView: 银联支付, 支付宝, 微信支付, 财付通, 云商账户支付, 商币支付
	private ImageView pay_by_bank,pay_by_alipay,pay_by_weixin,pay_by_cft,pay_by_account,pay_by_sb;
	/**
	 * Label of the chosen payment method; updateUI in payByYd only reads it to set the payWay
	 * extra for bank-card or Alipay payment.
	 */
	private String choose="银联支付";
	//支付方式, 2: 云商账户支付   3: 银联支付   4: 支付宝   5: 商币支付
	private  String payType="3";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must come first because getMoney's result is written into sbmoney and zhanghumoney,
		// which initView binds.
		super.onCreate(savedInstanceState);setContentView(R.layout.activity_charge_games_stub); init();
		getMoney();
	}
  

	//初始化组件
	private void init(){
		// When not logged in, Login is opened but initialization continues, leaving userId and
		// md5pwd unset for the later requests.
		if(Util.checkLoginOrNot()){
			userInfo=new UserInfo();
			user=UserInfo.getUser();
			userId=user.getUserId();
			md5pwd=UserInfo.getMd5Pwd();
		}else{
			Util.showIntent(this,Login.class);
		}
		//设置标题
		Util.initTop(this,"订单支付", 0, new View.OnClickListener() {@Override public void onClick(View v) {finish();}}, null);
		// initView has to run before getIntentData, which writes into the bound TextViews.
		// getIntentData must set cardid before the zone request reads it.
		initView();
		getIntentData();
		//获取游戏专区及服务器列表（点卡id取自意图）
		getGameAreaAndServer();
	}
	private void getMoney()
	{
		// Runs the balance lookup off the UI thread. A null result or an error leaves both balance
		// labels unchanged.
		Util.asynTask(this, "", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if(runData==null){
					return;
				}
				User u1=(User)runData;
				sbmoney.setText("余额："+u1.getSupplierCredits());
				zhanghumoney.setText("余额："+u1.getRecharge());
			}
			
			@Override
			public Serializable run() {
				MD5 md5 = new MD5();
				UserInfo ui = new UserInfo();
				String md5pass = ui.getMd5Pwd();
				// The balances come from re-running the login call with the stored id and hashed
				// password.
				User u = CheckUserInfo(Util.get(new UserInfo().getUser().getUserid()), md5pass);
				return u;
			}
			
			@Override
			public void onError(Throwable e) {
			}
		});
	}
	/**
	 * 用户登录
	 * @param userId	用户Id
	 * @param password	密码
	 * @return	服务器返回的User对象
	 */
	public User CheckUserInfo( String userId, String password){
		final User user = new User();
		// Only the user id goes through Util.get. The password is appended as given.
		Web web = new Web("/doLogin", "userId=" + Util.get(userId)
				+ "&password=" + password );
		final User u = web.getObject(User.class);
		return u;
	}

	//初始化显示数据
	private void initView(){
		//游戏名称,单价,数量,支付款,商币数量,商币余额,账户余额
		gamename=(TextView)findViewById(R.id.gamename);
		oneprice=(TextView)findViewById(R.id.oneprice);
		number=(TextView)findViewById(R.id.number);
		paymoney=(TextView)findViewById(R.id.paymoney);
		sbcount=(TextView)findViewById(R.id.sbcount);
		submit=(Button)findViewById(R.id.submit);
		sbmoney=(TextView)findViewById(R.id.sbmoney);
		zhanghumoney=(TextView)findViewById(R.id.zhanghu_money);
		//充值游戏账号,确认游戏账号,专区Layout
		game_account=(EditText)findViewById(R.id.game_account);
		confrium_game_account=(EditText)findViewById(R.id.confirum_game_account);
		games_stud_area_Layout=(LinearLayout)findViewById(R.id.games_stud_area_layout);
		games_stud_area=(Spinner)findViewById(R.id.games_stud_area);
		games_stud_area.setOnItemSelectedListener(new GamesSpinner());
		//支付方式
		pay_by_bank=(ImageView)findViewById(R.id.pay_by_bank);
		pay_by_alipay=(ImageView)findViewById(R.id.pay_by_alipay);
		pay_by_weixin=(ImageView)findViewById(R.id.pay_by_weixin);
		pay_by_cft=(ImageView)findViewById(R.id.pay_by_cft);
		pay_by_account=(ImageView)findViewById(R.id.pay_by_account);
		pay_by_sb=(ImageView)findViewById(R.id.pay_by_sb);
		radios.add(pay_by_bank);
		radios.add(pay_by_alipay);
		radios.add(pay_by_weixin);
		radios.add(pay_by_cft);
		radios.add(pay_by_account);
		radios.add(pay_by_sb);
		//设置支付方式选择监听
		pay_by_bank.setOnClickListener(new RadioButtonOnClick(0));
		pay_by_alipay.setOnClickListener(new RadioButtonOnClick(1));
		pay_by_weixin.setOnClickListener(new RadioButtonOnClick(2));
		pay_by_cft.setOnClickListener(new RadioButtonOnClick(3));
		pay_by_account.setOnClickListener(new RadioButtonOnClick(4));
		pay_by_sb.setOnClickListener(new RadioButtonOnClick(5));
		//点击支付按钮触发事件
		submit.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
			String gameNumber=game_account.getText().toString().trim();
		    String confirum=confrium_game_account.getText().toString().trim();
		    // An empty account is rejected with the same "accounts differ" message as a mismatch.
		    if(!(gameNumber.equals(confirum))||gameNumber.equals("")){
		    	Toast.makeText(ChargeGamesStub.this, "您两次输入的游戏账号不一致！", Toast.LENGTH_LONG).show();
		    }else{
		    	//判断是否为云商账户支付，如果是，要求输入交易密码，否则直接付款
		    	if(payType.equals("2")){
		    		View view=LayoutInflater.from(ChargeGamesStub.this).inflate(R.layout.input_second_pwd,null);
		    		final EditText pwd=(EditText)view.findViewById(R.id.second_pwd);
		    		pwd.setFocusable(true);
		    		final Button submit=(Button)view.findViewById(R.id.submit);
		    		// The dialog is shown before its content is set, so getWindow() returns a live
		    		// window whose width can be fixed at 250 dp.
		    		final Dialog ad=new Dialog(ChargeGamesStub.this,R.style.CustomDialogStyle);
		    		ad.show();
		    		Window window = ad.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = Util.dpToPx(ChargeGamesStub.this, 250);
					window.setBackgroundDrawable(new ColorDrawable(0));
					window.setContentView(view, params);
		    		submit.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		    			if(Util.isNull(pwd.getText().toString())){
		    				Toast.makeText(ChargeGamesStub.this, "请输入交易密码",Toast.LENGTH_LONG).show();
		    				return;
		    			}
		    			// The dialog is dismissed only once a non-empty password was typed. An
		    			// empty entry keeps it open.
		    			ad.dismiss();
		    			payByYd(pwd.getText().toString());
		    		}});
		    	}else{
		    		payByYd("");
		    	}
		    	
		    }
		}});
	}
	//支付游戏道具费用
	private void payByYd(final String twopwd){
		final String gameNumber=game_account.getText().toString().trim();
        final String confirumGameAccount=confrium_game_account.getText().toString().trim();
        // The same check is repeated here because payByYd is also reached from the password dialog
        // after the fields may have changed.
        if(!gameNumber.equals(confirumGameAccount)||Util.isNull(gameNumber)){
			Toast.makeText(ChargeGamesStub.this, "您两次输入的账号不一致且不能为空", Toast.LENGTH_LONG).show();
		}else{
			//网络操作
			Util.asynTask(ChargeGamesStub.this, "正在充值", new IAsynTask() {
				@Override
				public void updateUI(Serializable runData) {
					if(runData==null){
						Toast.makeText(ChargeGamesStub.this, "获取失败，", Toast.LENGTH_LONG).show();
					}else{
						// The reply is compared as text. "success" ends the flow, and any reply
						// containing a colon is treated as an order to pay elsewhere.
						if("success".equals(""+runData)){
							Toast.makeText(ChargeGamesStub.this, "充值成功", Toast.LENGTH_LONG).show();
						}else if((""+runData).contains(":")){ //返回中含订单号和价格,跳转到订单支付界面
							// Needs at least three colon-separated fields, for example
							// "x:1001:59.7" gives order number 1001 and price 59.7. Any other
							// reply text is toasted as an error message.
							String[] parts=(""+runData).split(":");
							Intent intent = new Intent(ChargeGamesStub.this,PayRoomFee.class);
							intent.putExtra("ordernumber", parts[1]);
							intent.putExtra("price", parts[2]);
							// Only bank and Alipay set payWay. For other choices PayRoomFee starts
							// without that extra.
							if(choose.contains("银联")){
								intent.putExtra("payWay","银联支付");
							}else if(choose.contains("支付宝")){
								intent.putExtra("payWay","支付宝支付");
							}
							startActivity(intent);
						}
						else Toast.makeText(ChargeGamesStub.this, ""+runData, Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public Serializable run() {
					//未选择专区
					if(area==null||area.equals("")){
						// newMoney is the unit price times the quantity from the Intent. oldMoney
						// is the face value as passed in. payMoneyType carries payType, which can
						// be empty.
						Web web = new Web(Web.url2,"/payGameOrder","userId="+userId+"&md5Pwd="+md5pwd+"&twpPwd="+Util.get(twopwd)+"&oldMoney="+mianzhi+"&newMoney="+priceOf(Integer.parseInt(amount))+"&num="+amount+"&userName="+Util.get(gameNumber)+"&area=&server="+server+"&wow=&cardId="+cardid+"&payMoneyType="+payType);
						return web.getPlan();
					}else{
						Web web = new Web(Web.url2,"/payGameOrder","userId="+userId+"&md5Pwd="+md5pwd+"&twpPwd="+Util.get(twopwd)+"&oldMoney="+mianzhi+"&newMoney="+priceOf(Integer.parseInt(amount))+"&num="+amount+"&userName="+Util.get(gameNumber)+"&area="+Util.get(area)+"&server="+server+"&wow=&cardId="+cardid+"&payMoneyType="+payType);
						return web.getPlan();
					}
				}
				@Override
				public void onError(Throwable e) {
					Toast.makeText(ChargeGamesStub.this, "充值失败。请稍候再试", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	//获取Intent参数值
	private void getIntentData(){
		//名称，面值，数量，售价，商品卡ID
		gameName=getIntent().getStringExtra("name");
		// These extras are required: Integer.parseInt below throws if "num" is missing or not a
		// whole number, and priceOf fails if "price" is missing.
		mianzhi=getIntent().getStringExtra("mz");
		amount=getIntent().getStringExtra("num");
		shoujia=getIntent().getStringExtra("price");
		cardid=getIntent().getStringExtra("cardId");
		zongjian=getIntent().getStringExtra("total");
		gamename.setText(gameName);
		oneprice.setText(mianzhi+"元");
		number.setText(""+amount);
		paymoney.setText(""+priceOf(Integer.parseInt(amount)));
		// The 商币 amount is the cash total times ten, for example price 19.9 and quantity 3 give
		// priceOf(30) = 597.0.
		sbcount.setText(priceOf(Integer.parseInt(amount)*10)+"");
	}
	/** shoujia times count, without the float error of a plain product (19.9 × 3 is 59.7, not 59.699999999999996). */
	private double priceOf(int count) {
		return BigDecimal.valueOf(Double.parseDouble(shoujia)).multiply(BigDecimal.valueOf(count)).doubleValue();
	}
	//获取游戏专区以及服务器
	public void getGameAreaAndServer(){
		// Loads the zones for cardid and fills the spinner, so the zone choice is only available
		// after this request returns.
		Util.asynTask(this, "", new IAsynTask() {
			
			@Override
			public void updateUI(Serializable runData) {
				//取出封装在HashMap中的专区列表
				HashMap<Integer, List<GameArea>> map=(HashMap<Integer, List<GameArea>>)runData;
				// The list is stored in the field so GamesSpinner can map a spinner position back
				// to its GameArea.
				list=map.get(0);
				//当专区为“空”时，不显示专区和服务器列表
				if(list==null||list.size()==0){
					
				}
				else{
					// Spinner entries are the area names in list order, so spinner position i is
					// list element i.
					String[] result=new String[list.size()];
					for(int i=0;i<list.size();i++){
						result[i]=list.get(i).getArea();
					}
					// With an empty or missing list the zone layout's visibility is left as the
					// layout set it.
					games_stud_area_Layout.setVisibility(View.VISIBLE);
					//设置专区列表的Adapter
					adapter=new ArrayAdapter<String>(ChargeGamesStub.this, android.R.layout.simple_spinner_item, result);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					games_stud_area.setAdapter(adapter);
				}
			}
			@Override
			public Serializable run() {
				Web web = new Web(Web.url2,"/getGameAera","userId="+userId+"&md5Pwd="+md5pwd+"&cradid="+cardid);
				List<GameArea> result = web.getList(GameArea.class);
				// The list is wrapped in a HashMap under key 0 so it can travel through the
				// Serializable-typed task result.
				HashMap<Integer, List<GameArea>> map=new HashMap<Integer, List<GameArea>>();
				map.put(0, result);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(ChargeGamesStub.this, "获取游戏区域和服务器失败，请稍后再试!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Toggles one payment icon with tag strings "selected" and "noselected" and sets choose and
	 * payType. Each icon's tag must already hold one of those strings, because getTag() is
	 * dereferenced directly.
	 */
	private class RadioButtonOnClick implements View.OnClickListener {  
        private int index = 0;  
        public RadioButtonOnClick( int i) {  
            index = i;  
        }  
        public void onClick(final View v) {  
        	//选中
        	ImageView view=(ImageView)v;
        	if(view.getTag().equals("noselected")){
        		view.setImageResource(R.drawable.radiobutton_down);
        		view.setTag("selected");
        	}
        	else if(view.getTag().equals("selected")){
        		view.setImageResource(R.drawable.radiobutton_up);
        		view.setTag("noselected");
        		payType="";
        		return;
        	}
        	//未选中
        	for(int i=0;i<radios.size();i++){
        		if(i!=index){
        			ImageView imageview=radios.get(i);
        			imageview.setImageResource(R.drawable.radiobutton_up);
            		imageview.setTag("noselected");
        		}
        	}

			// Index to code mapping: 0 gives "3", 1 gives "4", 4 gives "2" and 5 gives "5". WeChat
			// (2) and Tenpay (3) set an empty code.
			if(index==0){
				choose="银联支付";
				payType="3";
			}
			else if(index==1){
				choose="支付宝支付";
				payType="4";
			}
			else if(index==2){
				choose="微信支付";
				payType="";// 此处不支持，不能沿用上一种方式
			}
			else if(index==3){
				choose="财付通支付";
				payType="";// 此处不支持，不能沿用上一种方式
			}
			else if(index==4){
				choose="云商账户支付";
				payType="2";
			}else if(index==5){
				choose = "商币支付";
				payType="5";
			}

        }  
    } 
	/**
	 * Records the zone and server of the selected spinner row, read later by payByYd.
	 */
	class GamesSpinner implements AdapterView.OnItemSelectedListener {
        //取到选中的专区和服务器
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// The position indexes list directly, relying on the adapter being built from list in
        	// the same order.
        	area=list.get(position).getArea();
        	server=list.get(position).getServer();
        	System.out.println("area===="+area+"server==="+server);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
	}
}
