/*
 * A fragment that lists reward and penalty rules fetched page by page from the staff manager
 * service and lets the user edit or delete them. The inner adapter holds the loaded rows; a long
 * press opens an action dialog, which leads to a bottom edit popup or a delete confirmation. Each
 * successful add, update or delete replaces the adapter, resets the page counter to zero and
 * reloads from the first page. The hosting activity receives the handler so it can post UPDATA to
 * force the same reload. currentPageShop and guiZeAdapter are shared by the paging, the scroll
 * listener and every request callback.
 */
package com.mall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.happlylot.HapplyLot;
import com.mall.happlylot.a_HappyLotRule;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class f_StaffRule_AwardLot extends Fragment {

	/**
	 * Inflated root; findView looks the list up in it, so it must be set before init runs.
	 */
	private View view=null;
	/**
	 * Message code the handler answers with a reload from page one; every other code is ignored.
	 */
	private static final int UPDATA=3210;
	private ListView listview=null;
	private GuiZeAdapter guiZeAdapter=null;
	/**
	 * Number of the last page requested, with 0 meaning nothing loaded yet; getGUiZe
	 * pre-increments it, so the first request asks for curpage=1.
	 */
	private int currentPageShop=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.f_staffrule_awardlot, null);
		init();
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((a_HappyLotRule)getActivity()).setHandler(handler);
	}
	private void init() {
		// Order matters: setView needs listview from findView, and getData needs the adapter from
		// setView because getGUiZe calls clear on it.
		findView();
		setView();
		getData();
		setListener();
	}
	
	
	private void setListener() {
		
		scrollPageshop();
	}
	//刷新列表的handler
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATA:
					// Resetting to 0 makes getGUiZe clear the rows and request page 1 again.
					currentPageShop=0;
					getData();
					// A list keeps only one scroll listener, so this replaces the earlier one
					// rather than adding a second.
					scrollPageshop();
					break;

				default:
					break;
				}
			};
		};
	public void scrollPageshop(){
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem;
			//滚动的过程中，不停的触发
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One past the last visible position; for example, first=15 and visible=5 give 20,
				// which equals a count of 20 loaded rows and so counts as the bottom.
				lastItem=firstVisibleItem+visibleItemCount;
			}
			//滚动到底部并停止时加载下一页
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reads the guiZeAdapter field at call time, so after a request replaces the
				// adapter it compares against the new one; a load starts only when the bottom is
				// reached and scrolling has stopped.
				if(lastItem>=guiZeAdapter.getCount()){
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						getGUiZe();
					}
				}
			}
			});	
	}
	
	private void getData() {
		getGUiZe();
	}

	private void setView() {
		// Creates the adapter only once; add, update and delete later replace it directly rather
		// than through this method.
		if(guiZeAdapter==null){
			guiZeAdapter=new GuiZeAdapter();
			listview.setAdapter(guiZeAdapter);
		}
	}

	private void findView() {
		listview=(ListView) view.findViewById(R.id.f_staffrule_awardlot_listview);
	}
	
	
	//获取到规则的方法
	public void getGUiZe(){
		final User user=UserInfo.getUser();
		// Page 0 means a fresh load, so old rows are dropped before the first page is appended.
		if(currentPageShop==0){
			guiZeAdapter.clear();
		}
	    
		Util.asynTask(getActivity(), "载入中……", new IAsynTask(){

			@Override
			@SuppressLint("UseSparseArrays")
			public Serializable run() {
				// Requests 20 rows per page with an empty keyword; the counter increments as the
				// URL is built, so the page number is committed before any reply arrives.
				Web web=new Web(Web.staffManager_service, "/getStaffUserInstitution", 
						"userId="+Util.get(user.getUserid())+
						"&md5Pwd="+UserInfo.getMd5Pwd()+
						"&pagesize="+20+
						"&curpage="+(++currentPageShop)+
						"&keyword=");
				List<HapplyLot> planlist=web.getList(HapplyLot.class);
				// A null list counts as failure, and the counter rolls back so the next scroll
				// asks for the same page again.
				if(planlist==null){
					currentPageShop--;
					return null;
				}
				
				// The list is wrapped in a HashMap under key 0 to cross the Serializable boundary;
				// updateUI unwraps it from the same key.
				HashMap<Integer, List<HapplyLot>> r_s=new HashMap<Integer, List<HapplyLot>>();
				r_s.put(0, planlist);
				return r_s;
			}

			@Override
			public void updateUI(Serializable runData) {
				if(runData!=null){
					List<HapplyLot> list=new ArrayList<HapplyLot>();
					HashMap<Integer, List<HapplyLot>> map=(HashMap<Integer, List<HapplyLot>>) runData;
					list=map.get(0);
					// A non-empty page is appended; an empty page leaves the rows as they are and
					// shows the no-more-rules toast.
					if(list.size()>0){
						guiZeAdapter.setList(list);
					}else{
						Toast.makeText(getActivity(), "没有更多福分规则信息", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getActivity(), "网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable exception) {
				Toast.makeText(getActivity(), "网络不给力哦，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
				
			}});
	
	}
	
	public class GuiZeAdapter extends BaseAdapter{
		/**
		 * Pages accumulate here because setList appends instead of replacing.
		 */
		private List<HapplyLot> list=new ArrayList<HapplyLot>();

		public void setList(List<HapplyLot> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		
		public void clear(){
			// Notifies the list only when something was actually removed.
			if(list!=null&&list.size()>0){
				list.clear();
				notifyDataSetChanged();
			}
		}
		/**
		 * Taken from the activity when the adapter is constructed, so the adapter must be created
		 * while the fragment is attached.
		 */
		LayoutInflater inflater=getActivity().getLayoutInflater();
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when rows shift.
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Reuses a recycled row when one is given; the child views are still looked up on
			// every call.
			if(view==null){
				view=inflater.inflate(R.layout.happly_lot_rule_item, null);
			}
			
			TextView jiangli_type = (TextView) view.findViewById(R.id.jiangli_type);
			TextView jaingc_fenz  = (TextView) view.findViewById(R.id.jaingc_fenz);
			jiangli_type.setText(list.get(position).getTitle());
			// blessing is parsed as a double and truncated toward zero by the cast: "12.7" shows
			// 12 and "-3.5" shows -3; a value that is not numeric throws here.
			jaingc_fenz.setText((int)(Double.parseDouble(list.get(position).getBlessing()))+"");
			LinearLayout lin1 = (LinearLayout) view.findViewById(R.id.lin1);
			lin1.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Passes the same truncated score to the dialog; returning false leaves the
					// long press unconsumed.
					change(list.get(position).getTitle(),list.get(position).getId(),(int)(Double.parseDouble(list.get(position).getBlessing()))+"");
					return false;
				}
			});
			// Rows alternate colours: even positions are white and odd positions yellow.
			if(position%2==0){
				lin1.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
			}else{
				lin1.setBackgroundColor(getActivity().getResources().getColor(R.color.item_yellow_bg));
			}
			return view;
		}
		
		
		/**
		 * The dialog is shown before its window is resized and filled, with the width set to four
		 * fifths of the screen, so 1080 px gives 864.
		 */
		private void change(String title,String id,String fufen){
			LinearLayout lin=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.happly_lot_guize_dialog, null);
			Dialog dialog=new AlertDialog.Builder(getActivity()).create();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = width*4/5;
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setContentView(lin);
			TextView update_count=(TextView) lin.findViewById(R.id.message);
			TextView shanchu = (TextView) lin.findViewById(R.id.shanchu);
			TextView xiugai = (TextView) lin.findViewById(R.id.xiugai);
			ImageView close = (ImageView) lin.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			update_count.setText("选择对〔"+title+"〕奖惩类型的操作");
			shanchu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes this dialog before opening the delete confirmation, so only one
					// dialog is on screen at a time.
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
			// Touching outside does not close the dialog; only the close icon or one of the two
			// actions does.
			dialog.setCanceledOnTouchOutside(false);
		}
		
		PopupWindow mPopupWindow;
		
		
		/**
		 * Pre-fills the popup with the row's values; an empty id selects an add request, and any
		 * other id selects an update of that rule.
		 */
		public void shouPop(String title,final String id,String fufen){
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View pview = inflater.inflate(R.layout.add_happly_lot_rule,null);
			// Alpha 220 out of 255 makes the popup background slightly see-through.
			pview.getBackground().setAlpha(220); 
			TextView t1 = (TextView) pview.findViewById(R.id.t1);
			TextView t2 = (TextView) pview.findViewById(R.id.t2);
			final EditText jc_name = (EditText) pview.findViewById(R.id.jc_name);
			final EditText add_fufen = (EditText) pview.findViewById(R.id.add_fufen);
			Button queding = (Button) pview.findViewById(R.id.queding);
			Button quxiao = (Button) pview.findViewById(R.id.quxiao);
			
			jc_name.setText(title);
			// Puts the cursor at the end of the pre-filled text.
			jc_name.setSelection(title.length());
			add_fufen.setText(fufen);
			add_fufen.setSelection(fufen.length());
			final RadioButton jiangli = (RadioButton) pview.findViewById(R.id.jiangli);
			final RadioButton chengfa = (RadioButton) pview.findViewById(R.id.chengfa);
			t1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			t2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			queding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For a penalty, an add always prefixes "-" ("5" becomes "-5"), while an
					// update prefixes it only when it is missing ("-5" stays "-5"); a reward sends
					// the text exactly as typed. With neither button checked, nothing is sent, but
					// the popup still closes.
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
					mPopupWindow.dismiss();
					
				}
			});
			
			quxiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			
			jiangli.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Highlights the chosen radio button by colour: the selected one uses the bg
					// colour and the other the muted one.
					jiangli.setTextColor(getResources().getColor(R.color.bg));
					chengfa.setTextColor(getResources().getColor(R.color.js_xiaozi));
					
				}
			});
			chengfa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jiangli.setTextColor(getResources().getColor(R.color.js_xiaozi));
					chengfa.setTextColor(getResources().getColor(R.color.bg));
				}
			});
			// Width -1 fills the screen width. pview is the content and the list the anchor, and the
			// popup sits at the bottom.
			mPopupWindow=showPop(-1, 0, false, Gravity.BOTTOM,pview,listview);
		}
		
		/**
		 * Uses the same four-fifths sizing as the action dialog; the confirm button sends the
		 * delete request, and cancel only closes the dialog.
		 */
		private void delete(String title,final String id){
				LinearLayout lin=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tuichu_lmsj_dialog, null);
				Dialog dialog=new AlertDialog.Builder(getActivity()).create();
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = width*4/5;
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setContentView(lin);
				TextView update_count=(TextView) lin.findViewById(R.id.update_count);
				TextView yihou_update = (TextView) lin.findViewById(R.id.yihou_update);
				TextView now_update = (TextView) lin.findViewById(R.id.now_update);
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
						// The request is started first; its result arrives later in delleteGuiZe's
						// callback.
						delleteGuiZe(id);
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
		}
		
		
		
		//添加奖惩
		private void addGuiZe(final String title,final String blessing,final String remark){
			// Read on the UI thread before the task starts; run then builds the request from this
			// user.
			final User user=UserInfo.getUser();
			Util.asynTask(getActivity(), "添加中…", new IAsynTask(){

				@Override
				public Serializable run() {
					Web web=new Web(Web.staffManager_service, "/addInstitutionInfo", 
							"userId="+Util.get(user.getUserid())+
							"&md5Pwd="+UserInfo.getMd5Pwd()+
							"&title="+Util.get(title)+
							"&blessing="+Util.get(blessing)+
							"&remark="+remark
							);
					
					return web.getPlan();
				}

				@Override
				public void updateUI(Serializable runData) {
					if(runData!=null){
						// Only an exact "success" reply triggers the reload; any other non-null
						// reply shows no message here, unlike update and delete, which toast the
						// reply text.
						if("success".equals(runData.toString())){
							Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
							currentPageShop=0;
							// A fresh adapter replaces the old one rather than being cleared; with
							// the counter back at 0, getData reloads page one into it, and the
							// scroll listener is set again.
							guiZeAdapter=new GuiZeAdapter();
							listview.setAdapter(guiZeAdapter);
							getData();
							scrollPageshop();
						}
					}else{
						Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}

				@Override
				public void onError(Throwable exception) {
					Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}});
		}
		/**
		 * Sends the rule id with the new title and score and an empty remark; the result is
		 * handled the same way as in the add request.
		 */
		private void update(final String id,final String title,final String blessing){
			final User user=UserInfo.getUser();
			Util.asynTask(getActivity(), "删除中…", new IAsynTask(){

				@Override
				public Serializable run() {
					Web web=new Web(Web.staffManager_service, "/updateInstitution", 
							"userId="+Util.get(user.getUserid())+
							"&md5Pwd="+UserInfo.getMd5Pwd()+
							"&id="+id+
							"&title="+Util.get(title)+
							"&blessing="+Util.get(blessing)+
							"&remark="
							);
					
					return web.getPlan();
				}

				@Override
				public void updateUI(Serializable runData) {
					if(runData!=null){
						if("success".equals(runData.toString())){
							Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
							currentPageShop=0;
							guiZeAdapter=new GuiZeAdapter();
							listview.setAdapter(guiZeAdapter);
							getData();
							scrollPageshop();
						}else{
							// A non-success reply is shown to the user as it was returned.
							Toast.makeText(getActivity(), runData.toString(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}

				@Override
				public void onError(Throwable exception) {
					Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}});
		}
		
		/**
		 * view[0] is the popup content and view[1] the anchor. The height always fills the parent,
		 * the width comes from witch, and the popup is shown with an x offset of 10 and a y offset
		 * of hight_bottom.
		 */
		public PopupWindow showPop(int witch,int hight_bottom,boolean isDown,int gravity,View... view){
			PopupWindow mPopupWindow;
			mPopupWindow = new PopupWindow(view[0], witch,
					ViewGroup.LayoutParams.FILL_PARENT);
			// 设置外部可触摸
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			// A non-null background is what lets a PopupWindow close on outside touches and Back
			// on older platform versions.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			int[] location=new int[2];
			// With fewer than two views, reading view[1] throws inside this try; the error is
			// printed and an unshown popup is returned.
			try{
			view[1].getLocationOnScreen(location);
			mPopupWindow.showAtLocation(view[1], gravity, 10, hight_bottom);
			mPopupWindow.update();
			
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return mPopupWindow;
		}
		
		//删除奖惩
		private void delleteGuiZe(final String pid){
              final User user=UserInfo.getUser();
			Util.asynTask(getActivity(), "删除中…", new IAsynTask(){

				@Override
				public Serializable run() {
					Web web=new Web(Web.staffManager_service, "/deleteInstitution", 
							"userId="+Util.get(user.getUserid())+
							"&md5Pwd="+UserInfo.getMd5Pwd()+
							"&pid="+pid);
					
					return web.getPlan();
				}

				@Override
				public void updateUI(Serializable runData) {
					if(runData!=null){
						if("success".equals(runData.toString())){
							Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
							currentPageShop=0;
							guiZeAdapter=new GuiZeAdapter();
							listview.setAdapter(guiZeAdapter);
							getData();
							scrollPageshop();
						}else{
							Toast.makeText(getActivity(), runData.toString(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}

				@Override
				public void onError(Throwable exception) {
					Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}});
		}
		
	}
	/**
	 * Builds a help dialog with the dialog style and stretches it to the full screen once shown;
	 * the width is read from the dialog's own window manager and the height from the activity's.
	 */
	@SuppressLint("NewApi")
	private void showdWhatFufen(){

		 AlertDialog alert = new AlertDialog.Builder(getActivity(),R.style.dialog).create();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.what_is_fufen,null);
		
		  	view.findViewById(R.id.connot_yzm_but).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			// Shown before its attributes are changed, so that the size and the content view apply
			// to the live window.
			alert.show();
		
			WindowManager.LayoutParams params = alert.getWindow().getAttributes();
			int width = alert.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			int  height =  getActivity().getWindowManager().getDefaultDisplay().getHeight();
			params.height=height;
			params.width =width;
			alert.getWindow().setAttributes(params);
			alert.getWindow().setContentView(view);
	}
}
