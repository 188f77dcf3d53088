/*
 * Shows the important notes saved for one day, and lets the user open, add or swipe-delete them.
 * The day arrives in the "time" extra. init reads the login details and fills the date header,
 * then setData fetches that day's notes and hands them to NoteAdapter. Each row opens NoteActivity
 * in edit mode, and a leftward swipe swaps that click for a delete panel that calls deleteData. A
 * successful delete opens ImportantNote, and onStop finishes this screen.
 */
package com.mall.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.NoteModel;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.miui.bianqian.activity.NoteActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayNote extends Activity {
	private TextView ym;
	private TextView day;
	private TextView weekofday;
	private Button button;
	private ListView listview;
	private TextView nextday;
	/**
	 * These are sent with every request and stay empty when init finds no login.
	 */
	private String md5Pwd="";
	private String userId="";
	private User user;
	private UserInfo userInfo;
	private String time="";
	private NoteAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.daynote);
		this.init();
		this.setData();
	}

	private void init() {
		// Without a login the Login screen is opened, but init goes on, so the header and list are
		// still set up with empty credentials.
		if(!Util.checkLoginOrNot()){
			Util.showIntent(this, Login.class);
		}else{
			userInfo=new UserInfo();
			user=userInfo.getUser();
			this.userId=user.getUserid();
			this.md5Pwd=userInfo.getMd5Pwd();
		}
		Util.initTop(this, "单日重要记事", 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.showIntent(DayNote.this, ImportantNote.class);				
			}
		},null);
		/*
		 * time表示某条记事的创建日期按格式yyyy-MM-dd
		 */
		this.time=this.getIntent().getStringExtra("time");
		// Splitting on "-" gives year, month and day in times[0], times[1] and times[2]. The top
		// line shows "year.month" and the large number shows the day. A value with fewer than two
		// dashes makes times[2] out of range.
		String[] times=this.time.split("-");
		this.ym=(TextView)this.findViewById(R.id.nextday);
		this.ym.setText(times[0]+"."+times[1]);
		this.day=(TextView)this.findViewById(R.id.day_number);
		this.day.setText(times[2]);
		this.weekofday=(TextView)this.findViewById(R.id.day_of_week);
		this.weekofday.setText(Util.getWeek(this.time));
		
		this.listview=(ListView)this.findViewById(R.id.notes);		
		this.button=(Button)this.findViewById(R.id.note_add);
		this.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(DayNote.this, NoteActivity.class);
				intent.putExtra("intype", "new");
				DayNote.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onStop() {
		// Finishing on stop means any screen that covers this one ends it, so coming back needs a
		// fresh start with a new "time" extra.
		this.finish();
		super.onStop();		
	}

	public void setData(){
		Util.asynTask(this, "正在获取您的记事数据...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				@SuppressWarnings("unchecked")
				HashMap<Integer, List<NoteModel>> map=(HashMap<Integer, List<NoteModel>>)runData;
				List<NoteModel> list=map.get(1);
				if(adapter==null){
					adapter=new NoteAdapter(DayNote.this);
				}
				if (list != null)
					adapter.setList(list);
				listview.setAdapter(adapter);
			}
			@Override
			public Serializable run() {
				// Only page 1 with size 10 is requested for the chosen date. This screen has no
				// scroll paging.
				Web web=new Web("/getImportantNotes", "userId="+Util.get(userId)+"&md5Pwd="+md5Pwd+"&yearMonthDay="+time+"&page=1&size=10");				
				List<NoteModel> list=web.getList(NoteModel.class);
				HashMap<Integer, List<NoteModel>> map=new HashMap<Integer, List<NoteModel>>();
				map.put(1, list);
				return map;
			}
			@Override
			public void onError(Throwable e) {
				Toast.makeText(DayNote.this, "获取记事数据失败。请稍候再试!", Toast.LENGTH_LONG).show();				
			}
		});
	}
	
	private void deleteData(final String id){
		Util.asynTask(this, "正在删除记事", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				String s=(String)runData;
				// Any reply other than "success" counts as a failed delete. On success
				// ImportantNote is opened rather than the row being removed here.
				if(runData.equals("success")){
					Toast.makeText(DayNote.this, "删除成功！", Toast.LENGTH_LONG).show();
					Util.showIntent(DayNote.this, ImportantNote.class);
				}else{
					Toast.makeText(DayNote.this, "删除失败！", Toast.LENGTH_LONG).show();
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
				Toast.makeText(DayNote.this, "删除失败!", Toast.LENGTH_LONG).show();				
			}
		});
	}
	
	/**
	 * Keeps one inflated row per position in map and ignores convertView, so each position is
	 * inflated once and later getView calls rebind that same view. Positions stay valid because
	 * setList only appends.
	 */
	public class NoteAdapter extends BaseAdapter {
		private List<NoteModel> list = new ArrayList<NoteModel>();
		private LayoutInflater layoutInflater;
		private Map<Integer, View> map = new HashMap<Integer, View>();
		private Context c;

		public NoteAdapter(Context c) {
			this.c = c;
			layoutInflater = LayoutInflater.from(this.c);
		}

		public void setList(List<NoteModel> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * originalX belongs to the adapter rather than to a row, so it holds the X of the latest
		 * ACTION_DOWN on any row, and each MOVE is measured against it.
		 */
		private float originalX;
		private float originalY;
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			final ViewHolder viewHolder;
			final NoteModel note=list.get(position);
			if (map.get(position) == null) {
				v = (LinearLayout) layoutInflater.inflate(R.layout.noteitem, null);
				viewHolder = new ViewHolder();
				viewHolder.t1 = (TextView) v.findViewById(R.id.note_title);
				viewHolder.t2 = (TextView) v.findViewById(R.id.note_time);
				viewHolder.delete=(LinearLayout)v.findViewById(R.id.delete_note);
				v.setTag(viewHolder);
				map.put(position, v);
			} else {
				viewHolder = (ViewHolder) map.get(position).getTag();
				v = map.get(position);
			}
			viewHolder.t1.setText(note.getTitle());
			viewHolder.t2.setText(note.getPublishTime());
			v.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(c, NoteActivity.class);
					// The edit extra joins publish time, content, color name and id, in that
					// order, with the "..,,..:" separator between them.
					String s=note.getPublishTime()+"..,,..:"
							+note.getContent()+"..,,..:"
							+note.getColor()+"..,,..:"
							+note.getId();
					intent.putExtra("intype", "edit");
					intent.putExtra("initcontent", s);
					DayNote.this.startActivity(intent);					
				}
			});
			// Four known color names map to fixed backgrounds, and any other name gets the last
			// one.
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
							// distanceX is positive when the finger moves left. For example, down
							// at x=200 and a move to x=170 gives 30, which is past the 20 px
							// threshold, so the row's click is dropped and the delete panel shows.
							// A move to x=230 gives -30, which restores the edit click and hides
							// the panel. Moves within 20 px change nothing.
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
										DayNote.this.startActivity(intent);									
									}
								});
								rowHolder.delete.setVisibility(View.GONE);
							}
							break;
					}
					// Returning false leaves the event unconsumed, so taps still reach the row's
					// click listener.
					return false;
				}
			});
			return v;
		}
	};
	/**
	 * Holds one row's title, publish-time and delete-panel views, and is stored as that row's tag.
	 */
	public class ViewHolder {
		private TextView t1;
		private TextView t2;
		private LinearLayout delete;
	}
}
