/*
 * Shows the user's reward and penalty point rules in a paged list and lets them be added, edited
 * and deleted through a bottom popup and small dialogs. getGUiZe loads pages of 20 into
 * GuiZeAdapter, first from onCreate and then whenever the list comes to rest at its end. A long
 * press on a row opens change, which leads either to delete and then delleteGuiZe, or to shouPop
 * with the rule's id, where confirming calls update; shouPop without an id calls addGuiZe. After
 * any successful write, the page counter goes back to 0, a fresh adapter replaces the old one and
 * page one is fetched again.
 */
package com.mall.happlylot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HapplyLotRule extends Activity implements SlideView.OnSlideListener{
	private GuiZeAdapter guiZeAdapter;
	private ListViewCompat listview;
	private PopupWindow distancePopup = null;
	/**
	 * Number of the last page requested from the server; 0 means none yet, so the next getGUiZe
	 * asks for page 1.
	 */
	private int currentPageShop=0;
	@ViewInject(R.id.llin1)
	private LinearLayout llin1;
	private ImageView topBack;
	private List<HapplyLot> happlyLots =new ArrayList<HapplyLot>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happly_lot_rule_new_set);
		// Injection fills llin1 and binds the @OnClick handler on click before any view is used.
		ViewUtils.inject(this);
		listview = (ListViewCompat) findViewById(R.id.listview);
		initTop();
		// The adapter must be attached before the first page is requested, because the load result
		// is appended through guiZeAdapter.setList.
		if (guiZeAdapter == null) {
			guiZeAdapter =new GuiZeAdapter();
			listview.setAdapter(guiZeAdapter);
		}
		firstpageshop();
		scrollPageshop();
		}


	private void initTop() {
		final ImageView topright = (ImageView) findViewById(R.id.topright);
		TextView NavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		final TextView topright1=(TextView) findViewById(R.id.topright1);
		topBack = (ImageView) findViewById(R.id.top_back);
		topright1.setVisibility(View.GONE);

		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HapplyLotRule.this.finish();
			}
		});
		topright.setVisibility(View.VISIBLE);
		topright.setImageResource(R.drawable.happy_lot_add);
		NavigateTitle.setText("福分规则");
		// The add icon opens the popup with empty title, id and points, so confirming takes the
		// add path rather than update.
		topright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shouPop("","","");
			}
		});
	}


	
	public void firstpageshop(){
		getGUiZe();
	}
	
	//======================================滑动加载======================================
		public void scrollPageshop(){
				// Each call installs a new listener in place of the old one; the listener reads
				// the guiZeAdapter field on every event, so it follows an adapter swapped in after
				// a write.
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					int lastItem;
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Loads the next page only once scrolling has stopped with the last row on
						// screen. Example: with 20 rows, first visible 12 and 8 visible, lastItem
						// is 20, which is at least 20, so page 2 is requested.
						if(lastItem>=guiZeAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							getGUiZe();
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					// Position just past the last visible row, remembered for the idle check
					// above.
					lastItem = firstVisibleItem + visibleItemCount;
				}
			});
		}
		//======================================滑动加载=======================================

	PopupWindow mPopupWindow;
	//弹出福分规则增加框
	public void shouPop(final String title,final String id,String fufen){
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View pview = layoutInflater.inflate(R.layout.add_happly_lot_rule, null);
		pview.getBackground().setAlpha(220);
		TextView t1 = (TextView) pview.findViewById(R.id.t1);
		TextView t2  = (TextView) pview.findViewById(R.id.t2);

		final EditText jc_name = (EditText) pview.findViewById(R.id.jc_name);
		final EditText add_fufen=(EditText) pview.findViewById(R.id.add_fufen);

		Button queding =(Button) pview.findViewById(R.id.queding);
		Button quxiao  =(Button) pview.findViewById(R.id.quxiao);
		jc_name.setText(title);
		add_fufen.setText(fufen);
		final RadioButton jiangli = (RadioButton) pview.findViewById(R.id.jiangli);
		final RadioButton chengfa=(RadioButton) pview.findViewById(R.id.chengfa);
		t1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		t2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// With reward checked the points go as typed. With penalty checked, adding always
				// puts "-" in front ("5" becomes "-5"), while updating adds it only when missing,
				// so a prefilled "-5" stays "-5". If neither button is checked, nothing is sent,
				// but the popup still closes.
				if(TextUtils.isEmpty(id)){
					if(jiangli.isChecked()){
						addGuiZe(jc_name.getText().toString().trim(),add_fufen.getText().toString().trim(),"");
					}
					if(chengfa.isChecked()){
						addGuiZe(jc_name.getText().toString().trim(),"-"+add_fufen.getText().toString().trim(),"");
					}
				}else{
					if(jiangli.isChecked()){
						update(id,jc_name.getText().toString().trim(),add_fufen.getText().toString().trim());
					}
					if(chengfa.isChecked()){
						String fen=add_fufen.getText().toString().trim();
						update(id,jc_name.getText().toString().trim(),fen.startsWith("-")?fen:"-"+fen);
					}
				}
				// mPopupWindow is the popup created at the end of this method, so the click only
				// ever closes the latest one.
				mPopupWindow.dismiss();
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});
		jiangli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jiangli.setTextColor(getResources().getColor(R.color.bg));
				chengfa.setTextColor(getResources().getColor(R.color.js_xiaozi));
			}
		});
		chengfa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jiangli.setTextColor(getResources().getColor(R.color.js_xiaozi));
				chengfa.setTextColor(getResources().getColor(R.color.bg));
			}
		});
		// -1 is MATCH_PARENT for the width; pview is the content and the list the anchor.
		mPopupWindow=showPop(-1, 0, false,Gravity.BOTTOM,pview,listview);
	}
	/**
	 * view[0] is the popup content and view[1] is the anchor whose window token is used. The popup
	 * is witch wide and as tall as its parent, placed by gravity with an x offset of 10 and a y
	 * offset of hight_bottom.
	 */
	public PopupWindow showPop(int witch,int hight_bottom,boolean isDown,int gravity,View ... view){
		PopupWindow mPopupWindow=new PopupWindow(view[0],witch, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		// If showing fails, for example when the anchor is not yet attached, the error is only
		// printed, and the popup is still returned unshown.
		try {
			view[1].getLocationOnScreen(location);
			mPopupWindow.showAtLocation(view[1], gravity, 10,hight_bottom);
			mPopupWindow.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPopupWindow;
	}

	/**
	 * 增加福分规则
	 * @param title
	 * @param blessing
	 * @param remark
	 */

	private void addGuiZe(final String title,final String blessing,final String remark){
		final User user=UserInfo.getUser();
		Util.asynTask(HapplyLotRule.this, "添加中…", new IAsynTask() {

			@Override
			public void updateUI(Serializable serializable) {
				// Only the exact reply "success" refreshes the list; any other non-null reply
				// shows nothing, and null is reported as a network problem.
				if (serializable != null) {
					if("success"
							.equals(serializable.toString())){
						Toast.makeText(HapplyLotRule.this,"添加成功", Toast.LENGTH_SHORT).show();
						// The new adapter drops all rows loaded so far, and with the counter at 0
						// the reload asks for page 1 again.
						currentPageShop = 0;
						guiZeAdapter=new GuiZeAdapter();
						listview.setAdapter(guiZeAdapter);
						firstpageshop();
						scrollPageshop();
					}
				}else {
					{
						Toast.makeText(HapplyLotRule.this,"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public Serializable run() {
				// Title, points and remark are URL-encoded because they can hold spaces, Chinese
				// text or a leading "-"; user id and password hash are added as given.
				Web web = new Web(Web.staffManager_service,
						"/addInstitutionInfo", "userId=" +
						Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd()+
						"&title="+encodeParam(title)+"&blessing="+encodeParam(blessing)+"&remark="+encodeParam(remark));
				return web.getPlan();
			}

			@Override
			public void onError(Throwable error) {
				Toast.makeText(HapplyLotRule.this,"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * 删除福分规则
	 * @param pid
	 */
	private void  delleteGuiZe(final String pid){

		final User user=UserInfo.getUser();
		Util.asynTask(HapplyLotRule.this, "删除中…", new IAsynTask() {

			@Override
			public void updateUI(Serializable serializable) {
				if (serializable != null) {

					// Unlike adding, a reply other than "success" is shown to the user as it came
					// back, as the error text.
					if("success"
							.equals(serializable.toString())){
						Toast.makeText(HapplyLotRule.this,"删除成功", Toast.LENGTH_SHORT).show();
						currentPageShop = 0;
						guiZeAdapter=new GuiZeAdapter();
						listview.setAdapter(guiZeAdapter);
						firstpageshop();
						scrollPageshop();
					}else{
						Toast.makeText(HapplyLotRule.this,serializable.toString(), Toast.LENGTH_SHORT).show();
					}
				}else{
					{
						Toast.makeText(HapplyLotRule.this,"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service,
						"/deleteInstitution", "userId=" +
						Util.get(user.getUserid())+ "&md5Pwd=" + UserInfo.getMd5Pwd()+
						"&pid="+pid);
				return web.getPlan();
			}

			@Override
			public void onError(Throwable error) {
				Toast.makeText(HapplyLotRule.this,"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}



	/**
	 * 分页读取福分规则
	 */
	public void getGUiZe(){
		final User user = UserInfo.getUser();
		Util.asynTask(HapplyLotRule.this, "载入中……", new IAsynTask() {
			@Override
			public void updateUI(Serializable serializable) {
				// run() wraps the page in a map under key 0, which is why index starts at 0 here;
				// null means run() got no list back.
				if (serializable != null) {
					int index = 0;
					List<HapplyLot> list = new ArrayList<HapplyLot>();
					@SuppressWarnings("unchecked")
					HashMap<Integer, List<HapplyLot>> map = (HashMap<Integer, List<HapplyLot>>) serializable;
					list = map.get(index++);
					// Rows are appended, not replaced, so the list grows page by page. An empty
					// page only shows the no-more toast; the counter is not stepped back, so the
					// next idle scroll at the end asks for the page after it.
					if (list.size() > 0) {
						guiZeAdapter.setList(list);
					}else{
						Toast.makeText(HapplyLotRule.this,"没有更多福分规则信息", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(HapplyLotRule.this,"网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
				}
			}

			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				int i = 0;
				Web web = new Web(Web.staffManager_service,
						"/getStaffUserInstitution",
						"userId=" + Util.get(user.getUserid())+ "&md5Pwd=" + UserInfo.getMd5Pwd()
								+ "&pagesize="+20+"&curpage=" + (++currentPageShop)+"&keyword="
				);
				List<HapplyLot> list;
				list = web.getList(HapplyLot.class);
				if (list == null) {
					// Undoes the increment above, so that a failed page is requested again.
					// Example: page 2 returns null, the counter drops back to 1, and the next
					// scroll asks for page 2 again.
					currentPageShop--;
					return null;
				}
				HashMap<Integer, List<HapplyLot>> map = new HashMap<Integer, List<HapplyLot>>();
				map.put(i++, list);
				return map;
			}

			// A failed page load shows a toast and leaves the list as it was. run() steps the page
			// back when no answer came, so the same page is requested again.
			@Override
			public void onError(Throwable error) {
				Toast.makeText(HapplyLotRule.this,"网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Holds every row loaded since it was created. Replacing the adapter is the only way the code
	 * clears the rows.
	 */
	public class GuiZeAdapter extends BaseAdapter{
		private List<HapplyLot> list=new ArrayList<>();
		LayoutInflater inflater=getLayoutInflater();
		public void setList(List<HapplyLot> list){
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			if(view==null){
				view=inflater.inflate(R.layout.happly_lot_rule_item, null);
			}
			TextView jiangli_type =(TextView) view.findViewById(R.id.jiangli_type);
			TextView jaingc_fenz  =(TextView) view.findViewById(R.id.jaingc_fenz);

			jiangli_type.setText(list.get(position).getTitle());
			// Points come as decimal text and are cut to a whole number: "12.0" shows 12 and
			// "-3.5" shows -3; text that is not a number throws NumberFormatException here.
			jaingc_fenz.setText((int)Double.parseDouble(list.get(position).getBlessing())+"");
			LinearLayout lin1=(LinearLayout) view.findViewById(R.id.lin1);
			// The long-press listener is set again on every bind, so a recycled row always opens
			// the actions for its current position.
			lin1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Passes the truncated points as text, so the edit popup shows them as a whole
					// number, with the sign kept for penalties.
					change(list.get(position).getTitle(),list.get(position).getId(),""+(int)Double.parseDouble(list.get(position).getBlessing()));
					return false;
				}
			});
			return view;
		}
	}

	

	private static class ViewHolder {
		public TextView jiangli_type;
		public TextView jaingc_fenz;
		public TextView deleteHolder;
		public TextView update;
		ViewHolder(View view){
			jiangli_type  = (TextView) view.findViewById(R.id.jiangli_type);
			jaingc_fenz   = (TextView) view.findViewById(R.id.jaingc_fenz);
			deleteHolder  = (TextView) view.findViewById(R.id.delete);
			update        = (TextView) view.findViewById(R.id.update);
		}
	}
	/**
	 * Confirmation step reached from change's delete button; only the confirm button sends the
	 * delete request, and it closes the dialog at the same time.
	 */
	private void delete(final String title,final String id){
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.tuichu_lmsj_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
		// The dialog is made four fifths of the screen width, for example 864 pixels on a
		// 1080-pixel screen. The attributes and content are set after show(), once the dialog
		// window exists.
		params.width = width * 4/5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView update_count    =(TextView)layout.findViewById(R.id.update_count);
		TextView yihou_update      =(TextView)layout.findViewById(R.id.yihou_update);
		TextView now_update=(TextView)layout.findViewById(R.id.now_update);
		yihou_update.setText("取消");
		now_update.setText("确定");
		update_count.setText("确定要删除"+title+"这条奖惩类型吗？");
		yihou_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		now_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delleteGuiZe(id);
				dialog.dismiss();
			}
		});
		// Taps outside do not close the dialog; only the two buttons do.
		dialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Action chooser for one rule: close, delete (which goes on to the confirmation dialog) or
	 * edit (which opens the popup with this rule's id, so confirming becomes an update).
	 */
	private void change(final String title,final String id,final String fufen){
		LinearLayout layout = (LinearLayout)LayoutInflater
				.from(this).inflate(R.layout.happly_lot_guize_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params =dialog.getWindow().getAttributes();
		params.width = width * 4/5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView update_count    =(TextView)layout.findViewById(R.id.message);
		TextView shanchu      =(TextView)layout.findViewById(R.id.shanchu);
		TextView xiugai=(TextView)layout.findViewById(R.id.xiugai);
		ImageView close=(ImageView)layout.findViewById(R.id.close);  
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		update_count.setText("选择对〔"+title+"〕奖惩类型的操作");
		shanchu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delete(title,id);
			}
		});
		xiugai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shouPop(title,id,fufen);
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * 修改福分规则
	 * @param id
	 * @param title
	 * @param blessing
	 */
	private void  update(final String id,final String title,final String blessing){

		final User user=UserInfo.getUser();
		Util.asynTask(HapplyLotRule.this, "删除中…", new IAsynTask() {

			@Override
			public void updateUI(Serializable serializable) {
				if (serializable != null) {

					if("success"
							.equals(serializable.toString())){
						Toast.makeText(HapplyLotRule.this,"修改成功", Toast.LENGTH_SHORT).show();
						currentPageShop = 0;
						guiZeAdapter=new GuiZeAdapter();
						listview.setAdapter(guiZeAdapter);
						firstpageshop();
						scrollPageshop();
					}else{
						Toast.makeText(HapplyLotRule.this,serializable.toString(), Toast.LENGTH_SHORT).show();
					}
				}else{
					{
						Toast.makeText(HapplyLotRule.this,"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service,
						"/updateInstitution", "userId=" +
						Util.get(user.getUserid())+ "&md5Pwd=" + UserInfo.getMd5Pwd()+
						"&id="+encodeParam(id) +"&title="+encodeParam(title)+"&blessing="+encodeParam(blessing)+"&remark=");
				return web.getPlan();
			}
			@Override
			public void onError(Throwable error) {
				Toast.makeText(HapplyLotRule.this,"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Null becomes an empty value and other text is UTF-8 URL-encoded, for example "a b" becomes
	 * "a+b" and "奖" becomes "%E5%A5%96". If the encoding is unavailable, the raw text is used.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	//==========================向左滑动显示修改编辑的对象=====================
	private SlideView mLastSlideViewWithStatusOn;
	@Override
	public void onSlide(View view, int status) {
		// Keeps at most one row slid open: when a different row reports a slide, the previously
		// opened one is closed first.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2：滑开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
	//===================================什么是福分================================
	@OnClick({R.id.happly_lor_rule_induce,R.id.connot_yzm_but})
	public void click(View v){
		// Both ids are bound, but only the rule-introduction id does anything here; the close
		// button in the introduction view gets its own listener in showdWhatFufen.
		switch (v.getId()) {
			case R.id.happly_lor_rule_induce:
				showdWhatFufen();
				break;
		}

	}
	@SuppressLint("NewApi")
	private void showdWhatFufen(){
		final AlertDialog alert = new AlertDialog.Builder(HapplyLotRule.this,R.style.dialog).create();
		View view = LayoutInflater.from(HapplyLotRule.this).inflate(R.layout.what_is_fufen, null);		
		view.findViewById(R.id.connot_yzm_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();
		WindowManager.LayoutParams parms = alert.getWindow().getAttributes();
		int width=alert.getWindow().getWindowManager().getDefaultDisplay().getWidth();//得到当前屏幕宽度
		int height=HapplyLotRule.this.getWindowManager().getDefaultDisplay().getHeight();//得到当前屏幕高度
		// The dialog is sized to the full screen height and width; as above, size and content are
		// applied only after show().
		parms.height=height;
		parms.width=width;
		alert.getWindow().setAttributes(parms);
		alert.getWindow().setContentView(view);
	}
	//===================================什么是福分================================
}
