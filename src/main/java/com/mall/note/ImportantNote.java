/*
 * Lists the user's important notes across all dates, ten per request, and grows the list as the
 * user scrolls to its end. init reads the login details and wires the header, add and date-picker
 * buttons. It then shows the current year and month, loads the first page and attaches the scroll
 * listener. asyncloadData fetches page currentPage + 1 and appends it through NoteAdapter, which
 * builds, colors and swipe-enables each row. On success deleteData starts this screen again rather
 * than removing the row.
 */
package com.mall.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.NoteModel;
import com.mall.widget.DateWidget;
import com.mall.model.UserInfo;
import com.miui.bianqian.activity.NoteActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 重要记事界面
 */
public class ImportantNote extends Activity {
	/**
	 * Sent with every request; left empty when init finds no login.
	 */
	private String md5Pwd = "";
	private String userId = "";
	private List<NoteModel> notes = new ArrayList<NoteModel>();
	private ListView listview;
	private Button note_add;
	private NoteAdapter adapter;
	private LinearLayout select_time;
	private TextView now_date;
	/**
	 * Holds the last page loaded and stays 0 until the first load.
	 */
	private int currentPage=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.importantnote);
		this.init();
	}

	private void init() {
		if (!Util.checkLoginOrNot()) {
			// Without a login a dialog is shown and init continues, so the list is still requested
			// with empty credentials.
			Util.showChoosedDialog(this, "温馨提示", "商家登录", "申请注册");
		} else {
			UserInfo userInfo = new UserInfo();
			this.md5Pwd = userInfo.getMd5Pwd();
			this.userId = userInfo.getUser().getUserId();
		}
		Util.initTop(this, "重要记事", 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(ImportantNote.this, MainPage.class);

			}
		}, null);

		listview = (ListView) this.findViewById(R.id.notes);
		note_add = (Button) this.findViewById(R.id.note_add);
		note_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImportantNote.this,
						NoteActivity.class);
				intent.putExtra("intype", "new");
				ImportantNote.this.startActivity(intent);
			}
		});
		this.select_time = (LinearLayout) this.findViewById(R.id.select_time);
		this.select_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ImportantNote.this, DateWidget.class);
				// DateWidget is started with comefrom set to "ImportantNote", and not for a
				// result.
				intent.putExtra("comefrom", "ImportantNote");
				ImportantNote.this.startActivity(intent);				
			}
		});
		this.now_date = (TextView) this.findViewById(R.id.nowdate);
		// The header uses the device's own clock and an unpadded month: Calendar.MONTH 0 becomes
		// 1, so the header shows the year, a dot and 1.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());		
		int month = c.get(Calendar.MONTH) + 1;
		now_date.setText(c.get(Calendar.YEAR) + "." + month);
		// The first load starts before the scroll listener is attached.
		this.firsPage();
		this.scrollPage();
	}

	/**
	 *第一页数据
	 */
	private void firsPage() {
		this.asyncloadData();
	}
	/**
	 * 滚动分页数据加载
	 */
	public void scrollPage(){
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Refreshed by every onScroll, and read only when scrolling comes to rest.
			int lastItem;
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				// lastItem is one past the last visible position. For example, with first 5 and 6
				// visible it is 11, so with 11 rows loaded a new page is requested. Before the
				// first load's updateUI has run there is no adapter yet, and nothing to page.
				if(adapter != null && lastItem >= adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					asyncloadData();
				}
			}
			@Override
			public void onScroll(AbsListView v, int firstVisiableItem, int visiableItemCount,
					int totalItemCount) {
				lastItem=firstVisiableItem+visiableItemCount;
			}
		});
	}
	/**
	 * 异步获取重要记事数据
	 */
	public void asyncloadData() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));//给日历c设定时区
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;//月份从0-11
		String mon = "";
		if (month < 10) {
			mon = "0" + month;
		} else {
			mon = month + "";
		}
		int day = c.get(Calendar.DATE);
		@SuppressWarnings("unused")
		String s1 = year + "-" + mon + "-" + day;
		Util.asynTask(this, "正在获取记事信息", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				@SuppressWarnings("unchecked")
				HashMap<Integer, List<NoteModel>> map = (HashMap<Integer, List<NoteModel>>) runData;
				List<NoteModel> list = map.get(1);
				// The adapter is created and attached only once. Later pages reach the same
				// instance through setList.
				if (adapter == null) {
					adapter = new NoteAdapter(ImportantNote.this);					
					listview.setAdapter(adapter);
				}
				// An empty or failed page leaves the adapter untouched. A non-empty page is appended after
				// the earlier ones, which is how scrolling grows the list.
				if(list != null && list.size()!=0){
					adapter.setList(list);					
				}
			}
			@Override
			public Serializable run() {
				// yearMonthDay is left empty here, unlike the single-day screen. The next page is
				// currentPage + 1, so the first load asks for page 1, and currentPage only moves
				// on once a page has been received, so a failed page is asked for again.
				int page = currentPage + 1;
				Web web = new Web("/getImportantNotes", "userId="
						+ Util.get(userId) + "&md5Pwd=" + md5Pwd
						+ "&yearMonthDay=&page="+page+"&size=10");
				List<NoteModel> list = web.getList(NoteModel.class);
				if (list != null) {
					currentPage = page;
				}
				HashMap<Integer, List<NoteModel>> map = new HashMap<Integer, List<NoteModel>>();
				map.put(1, list);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(ImportantNote.this, "获取记事信息失败...", Toast.LENGTH_LONG)
				.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainPage (the event is reported as not handled); other keys act as usual.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		Util.showIntent(this, MainPage.class);
		return false;
	}
	private void deleteData(final String id){
		Util.asynTask(this, "正在删除记事", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				String s=(String)runData;
				// Any reply other than "success" shows the failure toast. On success
				// Util.showIntent starts ImportantNote again instead of the row being taken out of
				// the adapter.
				if(runData.equals("success")){
					Toast.makeText(ImportantNote.this, "删除成功！", Toast.LENGTH_LONG).show();
					Util.showIntent(ImportantNote.this, ImportantNote.class);
				}else{
					Toast.makeText(ImportantNote.this, "删除失败！", Toast.LENGTH_LONG).show();
				}				
			}
			@Override
			public Serializable run() {
				Web web=new Web("/deleteImportantNotes", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&id="+id);				
				String result=web.getPlan();
				return result;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(ImportantNote.this, "删除失败!", Toast.LENGTH_LONG).show();				
			}
		});
	}

	@Override
	protected void onStop() {
		// Both onStop and onDestroy add this activity to the shared list returned by
		// Util.getList().
		Util.getList().add(this);
		super.onStop();		
	}

	@Override
	protected void onDestroy() {
		Util.getList().add(this);
		super.onDestroy();
	}

	/**
	 * Caches one inflated row per position in map and ignores convertView, so each position is
	 * inflated only once. Later getView calls rebind that cached view. Positions stay stable
	 * because setList only appends, and each new page lands after the earlier rows.
	 */
	public class NoteAdapter extends BaseAdapter {
		private List<NoteModel> list = new ArrayList<NoteModel>();
		private LayoutInflater layoutInflater;
		private Map<Integer, View> map = new HashMap<Integer, View>();
		private Context c;
		
		public NoteAdapter(Context c){
			this.c=c;
			layoutInflater=LayoutInflater.from(this.c);
		}
		
		public void setList(List<NoteModel> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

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
			return position;
		}
		/**
		 * Shared by all rows, so it holds the X of the most recent ACTION_DOWN anywhere in the
		 * list.
		 */
		private float originalX;
		private float originalY;
		@Override
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent){
			View v;
			final ViewHolder viewHolder;
			final NoteModel note=list.get(position);
			// The first call for a position inflates noteitem and stores it with its ViewHolder
			// tag. Later calls for that position take the same view back out of map.
			if(map.get(position)==null){
				v=(LinearLayout)layoutInflater.inflate(R.layout.noteitem, null);
				viewHolder=new ViewHolder();
				viewHolder.t1=(TextView)v.findViewById(R.id.note_title);
				viewHolder.t2=(TextView)v.findViewById(R.id.note_time);
				viewHolder.delete=(LinearLayout)v.findViewById(R.id.delete_note);
				v.setTag(viewHolder);
				map.put(position, v);
			}else{
				v=map.get(position);
				viewHolder=(ViewHolder)v.getTag();
			}
			viewHolder.t1.setText(note.getTitle());
			viewHolder.t2.setText(note.getPublishTime());
			v.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(c, NoteActivity.class);
					// Publish time, content, color name and id are joined in that order with the
					// "..,,..:" separator and passed as initcontent with intype "edit".
					String s=note.getPublishTime()+"..,,..:"
							+note.getContent()+"..,,..:"
							+note.getColor()+"..,,..:"
							+note.getId();
					intent.putExtra("intype", "edit");
					intent.putExtra("initcontent", s);
					ImportantNote.this.startActivity(intent);					
				}
			});
			// Four color names pick fixed backgrounds, and any other name falls through to the
			// last one.
			if(note.getColor().equals("green")){
				v.setBackgroundColor(Color.parseColor("#f9fdcc"));
			}else if(note.getColor().equals("pink")){
				v.setBackgroundColor(Color.parseColor("#ffeaea"));
			}else if(note.getColor().equals("yellow")){
				v.setBackgroundColor(Color.parseColor("#fff5d5"));
			}else if(note.getColor().equals("white")){
				v.setBackgroundColor(Color.WHITE);
			}else{
				v.setBackgroundColor(Color.parseColor("#d4edfe"));
			}
			final View rowView=v;
			final ViewHolder rowHolder=viewHolder;			
			v.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){							
						case MotionEvent.ACTION_DOWN:
							originalX=event.getX();
							originalY=event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							float nowX=event.getX();
							float distanceX=originalX-nowX;
							// distanceX is positive for a leftward move. For example, down at
							// x=200 and a move to x=175 gives 25, which is over 20, so the edit
							// click is removed and the delete panel appears with a click that
							// deletes this note. A move to x=225 gives -25, which reattaches the
							// edit click and hides the panel. Moves within 20 px in either
							// direction leave the row as it is.
							if(distanceX>20){
								rowView.setOnClickListener(null);
								rowHolder.delete.setVisibility(View.VISIBLE);
								rowHolder.delete.setOnClickListener(new View.OnClickListener() {									
									@Override
									public void onClick(View v) {
										deleteData(note.getId());										
									}
								});
							}else if(distanceX<-20){
								rowView.setOnClickListener(new View.OnClickListener() {	
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(c, NoteActivity.class);
										String s=note.getPublishTime()+"..,,..:"
												+note.getContent()+"..,,..:"
												+note.getColor()+"..,,..:"
												+note.getId();
										intent.putExtra("intype", "edit");
										intent.putExtra("initcontent", s);
										ImportantNote.this.startActivity(intent);									
									}
								});
								rowHolder.delete.setVisibility(View.GONE);
							}
							break;
					}
					// The event is not consumed, so the row's click listener still receives taps.
					return false;
				}
			});
			return v;
		}
	};
	/**
	 * Holds one row's title, publish-time and delete-panel views, and is stored as that row's tag.
	 */
	public class ViewHolder{
		private TextView t1,t2;
		private LinearLayout delete;
	}
}
