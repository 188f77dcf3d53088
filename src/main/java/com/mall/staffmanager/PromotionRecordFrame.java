/*
 * Activity listing promotion records for one employee, whose details arrive as Intent extras. Each
 * resume re-reads the extras and fetches the department list; only when that succeeds does it
 * fetch the promotion records, up to 100000 in one page, into promotionList. The list then shows
 * the records whose name matches userName, or userId if no name was passed. Typing in the search
 * box re-filters promotionList locally. Latin-only text is matched against each name's converted
 * spelling, and Chinese-only text against the raw name. Tapping a row opens a detail dialog, and
 * the add button forwards the employee's extras to AddRewardFrame.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.PromotionRecordAdapter;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Promotion;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 升職记录界面
 * 
 *
 */
public class PromotionRecordFrame extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private EditText search;
	private ListView listView;
	private TextView top_back,staff_manager_add,none;
	/**
	 * Full record list from the last load, replaced on each load; Search and check always filter
	 * this list, never the rows currently in the adapter.
	 */
	private List<Rw_Sys_Promotion> promotionList=new ArrayList<Rw_Sys_Promotion>();
	private Dialog dialog;
	/**
	 * Holds the most recently created instance; it is reassigned in every onCreate and cleared
	 * when that instance is destroyed.
	 */
	public static PromotionRecordFrame recordFrame;
	/**
	 * Department list from getDep; a non-null result is what lets the record request start.
	 */
	List<Rw_Sys_Group> groups=new ArrayList<Rw_Sys_Group>();
	/**
	 * Copied from the launching Intent on every onResume; userName, falling back to userId, is the
	 * default filter keyword, and the add button forwards these values.
	 */
	private String userId="",Uid="",userName="",groupId="",userJob="",partName="",staffInfo="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_manager_promotion_record);
		recordFrame=this;
		init();
	}

	private void init() {
		findView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only while it still points to this instance, so a newer instance
		// created before this one is destroyed keeps its reference.
		if (recordFrame == this) {
			recordFrame = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so coming back from AddRewardFrame
		// re-reads the extras and reloads both lists from the server.
		getInten();
		getDep();
	}

	private void getInten()
	{
		userId=getIntent().getStringExtra("userid");
		Uid=getIntent().getStringExtra("id");
		userName=getIntent().getStringExtra("username");
		Log.e("调动信息", userName);
		groupId=getIntent().getStringExtra("groupId");
		userJob=getIntent().getStringExtra("userJob");
		partName=getIntent().getStringExtra("groupName");
		staffInfo=getIntent().getStringExtra("staffInfo");
	}
	private void findView() {
		search = (EditText) findViewById(R.id.staffmanager_search);
		listView=(ListView) findViewById(R.id.listView1);
		top_back=(TextView) findViewById(R.id.top_back);
		staff_manager_add=(TextView) findViewById(R.id.staff_manager_add_);
		top_back.setOnClickListener(this);
		staff_manager_add.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// Filtering works on the already loaded promotionList after each edit; no request is made.
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				List<Rw_Sys_Promotion> promotions=new ArrayList<Rw_Sys_Promotion>();
				// A blank or whitespace-only query shows this employee's records again, as the
				// first load does. Otherwise the list is filtered by check().
				if (search.getText().toString().trim().length()==0) {
					// userName wins over userId, the same order used after loading; if both are
					// blank the unfiltered promotionList is shown.
					String searchStr = Util.isNull(userName) ? userId : userName;
					promotions = Util.isNull(searchStr) ? promotionList : Search(promotions, searchStr);
				} else
					promotions=check(promotions);
				listView.setAdapter(new PromotionRecordAdapter(PromotionRecordFrame.this, promotions));

			}
		});
		none=(TextView) findViewById(R.id.none____);
	}
	//获取升职记录
	private void getPromotinon()
	{
		// Second request of the chain, started only from getDep's success path; run builds the
		// result map and updateUI consumes it.
		Util.asynTask(this, "正在获得升职记录...", new IAsynTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Promotion>> map=(HashMap<String, List<Rw_Sys_Promotion>>) runData;

				// A null map or a missing "list" entry is reported as a network error and leaves
				// the list on screen unchanged.
				if (map == null || map.get("list") == null) {
					Util.show("网络错误，请重试！", PromotionRecordFrame.this);
				} else {
					promotionList=map.get("list");
					Log.e("promotionList",promotionList.size()+"");
					String searchStr = "";
					if (promotionList != null && promotionList.size() > 0) {
						Log.e("数据信息", "1");
						if (!Util.isNull(userId)) {
							Log.e("数据信息", "2");
							searchStr = userId;
						}
						// Checked after userId, so a non-blank userName replaces it as the
						// keyword; for example, userId "u1" with userName "张三" filters by "张三".
						if (!Util.isNull(userName)) {
							Log.e("数据信息", "3");
							searchStr = userName;
						}
						// With neither value set, the list is hidden and the empty-state view is
						// shown even though records were loaded.
						if (!Util.isNull(searchStr)) {
							Log.e("数据信息", "4");
							List<Rw_Sys_Promotion> rewards = new ArrayList<Rw_Sys_Promotion>();
							rewards = Search(rewards, searchStr);
							Log.e("数据信息", "5");
							listView.setVisibility(View.VISIBLE);
							none.setVisibility(View.GONE);
							listView.setAdapter(new PromotionRecordAdapter(
									PromotionRecordFrame.this, rewards));
						} else {
							Log.e("数据信息", "6");
							listView.setVisibility(View.GONE);
							none.setVisibility(View.VISIBLE);
						}
					} else {
						Log.e("数据信息", "7");
						listView.setVisibility(View.GONE);
						none.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// Asks for page 1 with size 100000, so one call brings the whole record set
					// and all later filtering is local.
					web = new Web(Web.staffManager_service,
							"/getPromotion",
							"userId="+ URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8")
									+"&md5Pwd=" + UserInfo.getMd5Pwd()
									+"&page=1&size=100000");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<Rw_Sys_Promotion> list = web.getList(Rw_Sys_Promotion.class);
				HashMap<String,List<Rw_Sys_Promotion>> map=new HashMap<>();
				map.put("list",list);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				// Only timeouts are reported to the user; other errors show nothing.
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！",PromotionRecordFrame.this);
				}
			}
		});
	}
	/***
	 * 名字搜索
	 * @param keyword 关键字
	 */
	private List<Rw_Sys_Promotion> Search(List<Rw_Sys_Promotion> rewards, String keyword) {
		// Appends matches to the given list and returns it, and returns null for a null or empty
		// keyword. A Latin-only keyword is searched as a substring of
		// PinyinComparator.converterToSpell(uName); any other keyword is searched in the raw
		// uName, so "张" keeps every record whose name contains "张".
		if (null != keyword && keyword.length() > 0) {
			if (checkEN(keyword)) {
				for (Rw_Sys_Promotion reward : promotionList) {
					String string = PinyinComparator.converterToSpell(reward
							.getuName());
					int result = string.indexOf(keyword);
					if (result != -1) {
						rewards.add(reward);
					}
				}
			} else {
				for (Rw_Sys_Promotion reward : promotionList) {
					String string = reward.getuName();
					int result = string.indexOf(keyword);
					if (result != -1) {
						rewards.add(reward);
					}
				}
			}
		} else
			rewards = null;
		return rewards;
	}
	
	//获取部门列表，之后获取升职记录
	private void getDep()
	{
		// The user is read before the task starts, and run uses that user's id for the request.
		final User user=UserInfo.getUser();
		Util.asynTask(this, "正在获取部门列表...", new IAsynTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Group>>map=(HashMap<String, List<Rw_Sys_Group>>) runData;
				// A null list means the request failed; on success the promotion request follows,
				// so records load only after departments do.
				groups=map.get("list");
				if (groups==null) {
					Util.show("网络错误，请重试！", PromotionRecordFrame.this);
				} else {
					getPromotinon();
				}
			}
			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service,
						"/getAllGroup",
						"userId="
								+ Util.get(user.getUserid())
                                +"&md5Pwd=" + UserInfo.getMd5Pwd()
				);
				HashMap<String,List<Rw_Sys_Group>>map=new HashMap<String, List<Rw_Sys_Group>>();
				map.put("list",web.getList(Rw_Sys_Group.class));
				return map;
			}
			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！",PromotionRecordFrame.this);
				}
			}
		});
	}

	
	//判断字符是否为英文
	private boolean checkEN(String name)
	{
		// The star also matches an empty string, so callers test for empty first; only ASCII
		// letters pass, so "zh1" fails.
		Pattern pa=Pattern.compile("[a-zA-Z]*");
		Matcher ma=pa.matcher(name);
		return ma.matches();
	}
	private boolean checkZH(String name)
	{
		// Needs one or more characters from U+4E00 to U+9FA5 only; a mixed query such as "张a"
		// passes neither this nor checkEN.
		Pattern p=Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m=p.matcher(name);
		return m.matches();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens a detail dialog for the tapped row, the adapter's item at position.
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		// Inflated without a parent; it becomes the dialog window's content further down.
		RelativeLayout layout=(RelativeLayout)inflaterDl.inflate(R.layout.staff_manager_rewardandpromotion_message_dialog, null);
		dialog = new Dialog(this, R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog is shown first, and the width set below takes effect when the params are
		// written back with setAttributes.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// Four fifths of the screen width, e.g. 1080 px gives 864 px.
		params.width = width * 4 / 5;
		TextView name,but_ok,type,cause,remark,time;
		name=(TextView) layout.findViewById(R.id.name);
		but_ok=(TextView) layout.findViewById(R.id.but_ok);
		type=(TextView) layout.findViewById(R.id.type);
		cause=(TextView) layout.findViewById(R.id.cause);
		remark=(TextView) layout.findViewById(R.id.remark);
		time=(TextView) layout.findViewById(R.id.time);
		LinearLayout scrollView2,scrollView1;
		scrollView2=(LinearLayout) layout.findViewById(R.id.scrollView2);
		scrollView1=(LinearLayout) layout.findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.VISIBLE);
		scrollView2.setVisibility(View.GONE);
		// Read from the list view's adapter, so it is the row of the currently filtered list, not
		// an index into promotionList.
		Rw_Sys_Promotion promotion=(Rw_Sys_Promotion) parent.getItemAtPosition(position);
		name.setText(promotion.getuName());
		type.setText(promotion.getGroupName());
		cause.setText(promotion.getCause());
		remark.setText(promotion.getRemark());
		// Keeps only the text before the first space of the date string.
		time.setText(promotion.getDate().split(" ")[0]);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
	}
	
	private List<Rw_Sys_Promotion> check(List<Rw_Sys_Promotion> promotions)
	{
		// An empty query returns promotionList itself. A Latin-only query matches converted
		// spellings and a Chinese-only query matches raw names. Any other query, such as digits or
		// mixed text, adds nothing, so the list comes back empty.
		if (TextUtils.isEmpty(search.getText().toString().trim())) {
			promotions=promotionList;
		}else if (checkEN(search.getText().toString().trim())) {


			for (Rw_Sys_Promotion promotion : promotionList) {
				String string = PinyinComparator.converterToSpell(promotion.getuName());
				int result = string.indexOf(search.getText().toString().trim());
				if (result != -1) {
					promotions.add(promotion);
				}
			}

		
		}else if (checkZH(search.getText().toString().trim())) {
			for (Rw_Sys_Promotion promotion : promotionList) {
				String string = promotion.getuName();
				int result = string.indexOf(search.getText().toString().trim());
				if (result != -1) {
					promotions.add(promotion);
				}
			}
		}
		return promotions;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.staff_manager_add_:
			Intent intent2 = new Intent(this,AddRewardFrame.class);
			// An empty userId blocks the add screen, and groupId "-1" marks an employee with no
			// department; otherwise the employee's extras are forwarded.
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(this, "没有员工信息，请检查网络", Toast.LENGTH_SHORT).show();
				
			}else if ("-1".equals(groupId)) {
				Toast.makeText(this, "该员工还未设置部门，不能调整职位！", Toast.LENGTH_SHORT).show();
			}else {
				intent2.putExtra("userid", userId);
				intent2.putExtra("id", Uid);
				intent2.putExtra("username", userName);
				intent2.putExtra("groupId", groupId);
				intent2.putExtra("userJob", userJob);
				intent2.putExtra("groupName", partName);
				startActivity(intent2);

			}
			
			break;
		default:
			break;
		}
		
	}
	
}
