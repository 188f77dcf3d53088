/*
 * Shows the consumption records that one member, given as whoUserId in the intent extras, has with
 * the logged-in user, and opens a detail dialog for a tapped row. onCreate checks the login and
 * then starts asyncLoadData. Its background run fetches the records, keeps the raw Supplier
 * objects in memberList, and updateUI hands the row models to the ListSupplierInfo adapter.
 * MyItemClickListener later reads that same memberList, matching the tapped row to a record by its
 * date text. Without a logged-in user the screen opens Login and closes before it reads extras or
 * builds views.
 */
package com.mall.countmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.ListSupplierInfo;
import com.mall.member.MemberManage;
import com.mall.model.Supplier;
import com.mall.model.SupplierListModel;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetUserShopDetail extends Activity {

	private UserInfo userInfo;
	private User user;
	private String userId;
	private String md5Pwd;
	private String whoUserId;
	
	private SupplierListModel sl;
	private List<SupplierListModel> sp;
	private ListSupplierInfo adapter;
	private ListView listView;
	
	private TextView shop_detail_navigateback;
	private LinearLayout header10;
	
	/**
	 * Filled by the background load and used as the lookup source for the click dialog, which
	 * needs fields such as the balance that the row models do not carry.
	 */
	private List<Supplier> memberList = new ArrayList<Supplier>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_user_shop_detail);

		
		userInfo = new UserInfo();
		
		user = UserInfo.getUser();
		// userId and md5Pwd are read once here and reused as query parameters by the load request.
		if (user != null) {
			userId = Util.get(user.getUserId());
			md5Pwd = UserInfo.getMd5Pwd();
		}else{
			//未登录，或者登录过期 
			Intent intent = new Intent(GetUserShopDetail.this,Login.class);
			startActivity(intent);
			finish();
			// Returning stops onCreate, so no extras are read and no views are wired on a screen
			// that is already finishing.
			return;
		}
		
		Bundle bundle = getIntent().getExtras();
		// The caller must put whoUserId in the extras; it becomes the toUserid parameter of the
		// query.
		whoUserId = bundle.getString("whoUserId");
		
		shop_detail_navigateback = (TextView)findViewById(R.id.shop_detail_navigateback);
		
		shop_detail_navigateback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回会员管理页面
				Intent intent = new Intent(GetUserShopDetail.this,MemberManage.class);
				// This path leaves this screen on the back stack, unlike the header10 handler
				// below, which also finishes it.
				GetUserShopDetail.this.startActivity(intent);

			}
		});
		
		header10 = (LinearLayout)findViewById(R.id.header10);
		
		header10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(GetUserShopDetail.this,MemberManage.class);
				GetUserShopDetail.this.startActivity(intent);
				GetUserShopDetail.this.finish();

			}
		});
		
		
		
		
		// The request starts before the list and adapter below are built; its updateUI writes into
		// the adapter field they assign.
		asyncLoadData();
		
		
		listView = (ListView)findViewById(R.id.shopuser_detail_list);
		
		adapter = new ListSupplierInfo(GetUserShopDetail.this,"会员消费详细信息");
		adapter.setUser(user, getWindowManager().getDefaultDisplay().getWidth());
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new MyItemClickListener());

	}
	
	
	/**
	 * 查询会员消费详细信息
	 */
	private void asyncLoadData() {
		Util.asynTask(this, "正在加载数据", new IAsynTask() {

			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				int actionType = 0;
				
				// The credentials and the target member go in the query string, and the response
				// is read as a list of Supplier records.
				Web web = new Web("/getUserShopList", "userId="+userId+"&md5Pwd="+md5Pwd+"&toUserid="+whoUserId);

				List<Supplier> list = web.getList(Supplier.class);
				memberList.addAll(list);
				sp = new ArrayList<SupplierListModel>();
				for(int i = 0;i<list.size();i++){
					sl = new SupplierListModel();
					sl.setUserId(list.get(i).getUserId());
					// The record's income value is shown as the row's out amount.
					sl.setOut(list.get(i).getIncome());
					sl.setTime(list.get(i).getDate());
					sl.setDetail(list.get(i).getDetail());
					sl.setTypeDes(list.get(i).getTypeDes());
					sp.add(sl);
				}
				HashMap<Integer, List<SupplierListModel>> map = new HashMap<Integer, List<SupplierListModel>>();
				// The list is stored under key 0, because actionType is used once and only then
				// incremented, so updateUI reads it back with the same key.
				map.put(actionType++, sp);

				return map;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				int actionType = 0;

				List<Supplier> memberList = new ArrayList<Supplier>();
				
				HashMap<Integer, List<SupplierListModel>> result = (HashMap<Integer, List<SupplierListModel>>) runData;
				// 会员列表信息
				List<SupplierListModel> list = result.get(actionType++);
				// An empty result leaves the adapter unchanged and only shows a toast.
				if (list.size() != 0) {
					adapter.setList(list);
					
				} else {
					Toast.makeText(GetUserShopDetail.this, "没有取到数据！",Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(GetUserShopDetail.this, "没有更多数据了.....", Toast.LENGTH_LONG).show();
			}

		});
	}


	
	
	public class MyItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Relies on each row view being a LinearLayout whose third child, at index 2, is a
			// TextView holding the record date.
			LinearLayout linearLayout1 = (LinearLayout) view;
			TextView textView1 = (TextView)linearLayout1.getChildAt(2);
			String textview = textView1.getText().toString();
			// Spaces and newlines are removed from the row text, and spaces from the stored date,
			// so a date wrapped onto two lines in the row still equals the stored value with its
			// space removed.
			String textview1 = textview.replaceAll(" ", "").replaceAll("\n", "");
			String textview2 = "";
			// Every record is checked and a later match overwrites an earlier one, so with
			// duplicate dates the last record wins; with no match the dialog opens with an empty
			// message.
			for(int i = 0;i<memberList.size();i++){
				Supplier supplier1 = memberList.get(i);
				String date = supplier1.getDate().replaceAll(" ", "");
				if(date.equals(textview1)){
					String out = supplier1.getIncome();
					String time = supplier1.getDate();
					String detail = supplier1.getDetail();
					String userId = supplier1.getUserId();
					String typeDes = supplier1.getTypeDes();
					String balance = supplier1.getBalance();
					//格式化小数
					DecimalFormat df = new DecimalFormat("#.00"); 
					textview2 =  "交易方账户:"+userId+"\n"+"类型："+typeDes+"\n"+"消费金额："+df.format(Double.parseDouble(out))+"\n"+"账户余额:"+df.format(Double.parseDouble(balance))+"\n"+"交易时间:"+time+"\n"+"详细:"+detail+'\n'; 
				}	
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(GetUserShopDetail.this); 
			builder.setIcon(android.R.drawable.ic_menu_gallery);
			builder.setMessage(textview2);
			builder.setTitle("消费会员消费详细信息");
			builder.setPositiveButton("确认", null); //确定按钮，点击仅关闭对话框
			builder.create().show();
		}
		
	}

	
	// 按下返回键时关闭页面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				
				finish();

			}
			return super.onKeyDown(keyCode, event);
		}






}
