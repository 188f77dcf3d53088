/*
 * Binds staff users (Rw_Sys_User) to list rows showing name, phone, job and a points figure, with
 * optional letter headers. The constructor that takes a list fills each user's pinyin and group
 * letter before any row is drawn. It reads a DBAdapter cache first and writes newly computed
 * values back to it. getView reads the `state` field to pick header mode: 0 groups rows by the
 * first pinyin character, 2 by the group letter and 1 shows no headers. A long press sends a
 * what=100 Message to the handler, a tap on the phone dials, and a tap on the row opens
 * a_AddStaffInfo.
 */
package com.mall.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.lidroid.xutils.util.LogUtils;
import com.mall.db.DBAdapter;
import com.mall.model.Rw_Sys_User;
import com.mall.staffmanager.a_AddStaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PartStaffAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<Rw_Sys_User> list = new ArrayList<Rw_Sys_User>();
	private LayoutInflater flater;
	/**
	 * Header mode read by getView: 0 pinyin headers, 1 none, 2 group headers. Only setList changes
	 * it.
	 */
	private int state = 0;
	private Handler handler;
	/**
	 * Written by setState, which stores its String argument here rather than in `state`; the value
	 * "gone" hides the header row at position x.
	 */
	private String hand = "";
	private int x = 0;

	/**
	 * This constructor skips the pinyin step, so users added later through addList or setList keep
	 * whatever pinyin and group letter they already carry.
	 */
	public PartStaffAdapter(Context context, Handler handler) {
		this.context = context;
		flater = LayoutInflater.from(context);
		this.handler = handler;
	}

	public PartStaffAdapter(Context context, List<Rw_Sys_User> list, Handler handler) {
		this.context = context;
		// The caller's list is held by reference, so clear() also empties the caller's list.
		this.list = list;
		this.handler = handler;
		flater = LayoutInflater.from(context);
		
		// The whole cache is loaded into memory once; each row becomes name -> pinyin + "_" +
		// group, and the value is split back on "_" below.
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cursor = db.getAll();
		Map<String,String> yinpinMap = new HashMap<String,String>();
		while(cursor.moveToNext()){
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
			String group = cursor.getString(cursor.getColumnIndex("groupPinyin"));
			yinpinMap.put(name, pinyin+"_"+group);
		}
		cursor.close();
		
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		//这里将中文转化成拼音
		for(Rw_Sys_User s:list){
			// Names rejected by Util.isNull or starting with a digit get "#" as pinyin, so all of
			// them share the "#" section in mode 0.
			if (!Util.isNull(s.getRealName())&&!s.getRealName().substring(0, 1).matches("^[0-9]$")) {
				// The cache key is only the first character of the real name, so every user
				// sharing that character reuses the first computed pinyin.
				String nameKey = s.getRealName().substring(0,1);
				if(yinpinMap.keySet().contains(nameKey)){	//缓存中有对应的记录
					String pinyin_ = yinpinMap.get(nameKey);
					// Cached pinyin is upper-cased on read. The group letter is taken from this
					// user's own group name, and the cached one only when that name is empty.
					s.setPinyin(pinyin_.split("_")[0].toUpperCase());
					s.setGroup_pinyin(StaffManagerAdapter.groupPinyinOf(s.getgName(), pinyin_.split("_")[1], defaultFormat));
					LogUtils.e("name="+s.getRealName()+"   pinyin="+pinyin_+" "+pinyin_.split("_")[1]);
				}else{
					// With no ethnic value the whole upper-cased real name becomes the pinyin;
					// otherwise only the first letter of getEthnic is used, e.g. "zhang" gives
					// "Z". Headers read only the first character either way.
					if (s.getEthnic()==null || s.getEthnic().length()==0) {
						s.setPinyin(s.getRealName().toUpperCase());
					}else{
						s.setPinyin(s.getEthnic().substring(0, 1).toUpperCase());
					}
					try {
						// Takes the first letter of the first reading of getgName's first
						// character, e.g. a reading "wang" gives "W". A character with no reading
						// falls back to that character in upper case.
						String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(
								s.getgName().charAt(0), defaultFormat);
						if (pinyin == null || pinyin.length == 0) {
							s.setGroup_pinyin(s.getgName().substring(0, 1).toUpperCase());
						}else{
							String key = (""+pinyin[0].charAt(0)).toUpperCase();
							s.setGroup_pinyin(key);
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						// A format error files the user under the "#" group.
						s.setGroup_pinyin("#");
					}
					//保存到缓存中
					db.insert(nameKey, s.getPinyin(), s.getGroup_pinyin());
				}
			}else{
				// The group letter is left as it was in this branch.
				s.setPinyin("#");
			}
		}
		// Closed only after the loop because each cache miss inserts through the same connection.
		db.close();
	}

	public void setState(String state, int x) {
		this.hand = state;
		this.x = x;
	}

	/**
	 * Refreshes only when something was removed; an empty list triggers no redraw.
	 */
	public void clear() {
		if (list != null && list.size() > 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends without notifying, so callers must call Updata to redraw.
	 */
	public void addList(List<Rw_Sys_User> list) {
		this.list.addAll(list);
	}

	/**
	 * Appends rather than replaces, and sets the header mode used by the next getView calls.
	 */
	public void setList(List<Rw_Sys_User> list, int state) {
		this.list.addAll(list);
		this.state = state;
	}

	public void Updata() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StaffViewHolder holder = null;
		// With an empty list the passed convertView is returned unchanged, which may be null.
		if (list.size() != 0) {
			final Rw_Sys_User cx = list.get(position);
			if (cx != null) {
				if (convertView == null) {
					convertView = flater.inflate(
							R.layout.staff_manager_list_item, null);
					holder = new StaffViewHolder();
					holder.item = (LinearLayout) convertView
							.findViewById(R.id.staff_manager_list_item_item);
					holder.name = (TextView) convertView
							.findViewById(R.id.staff_manager_list_item_name);
					holder.phone = (TextView) convertView
							.findViewById(R.id.staff_manager_list_item_phone);
					holder.group = (TextView) convertView
							.findViewById(R.id.staff_manager_list_item_group);
					holder.cate_pinyin = (TextView) convertView
							.findViewById(R.id.staff_manager_list_item_pinyin);
					holder.LetterView = convertView
							.findViewById(R.id.staff_manager_list_item_pinyin_rl);
					holder.fufen = (TextView) convertView
							.findViewById(R.id.staff_manager_list_item_fufen);
					convertView.setTag(holder);
				} else {
					holder = (StaffViewHolder) convertView.getTag();
				}
				// A header appears only on the first row of each section, and never on row 0. With
				// pinyins "A","A","B": row 1 has section 65, whose first row is 0, so it gets no
				// header; row 2 has section 66, first seen at 2, so it shows "B".
				if(state==0){							//拼音索引
					int section = getSectionForPosition(position);
					if ( position == getPositionForSection(section)) {	//getPositionForSection(section)根据首字母得到其出现的position
						if (position == 0) {
							holder.LetterView.setVisibility(View.GONE);
							holder.cate_pinyin.setVisibility(View.GONE);
						} else {
							holder.LetterView.setVisibility(View.VISIBLE);
							holder.cate_pinyin.setVisibility(View.VISIBLE);
							holder.cate_pinyin.setText(cx.getPinyin().substring(
									0, 1));
						}
					} else {
						holder.LetterView.setVisibility(View.GONE);
						holder.cate_pinyin.setVisibility(View.GONE);
					}
				}else if(state==1){						//不显示索引
					holder.LetterView.setVisibility(View.GONE);
					holder.cate_pinyin.setVisibility(View.GONE);
				}else if(state==2){						//角色索引
					// Same first-row test as mode 0, using the group letter's character code and
					// the group scan.
					int section = getGroupChar(position);	
					if ( position == getPositionGroup(section)) {	//getPositionGroup(section)根据首字母得到其出现的position
						if (position == 0) {
							holder.LetterView.setVisibility(View.GONE);
							holder.cate_pinyin.setVisibility(View.GONE);
						} else {
							holder.LetterView.setVisibility(View.VISIBLE);
							holder.cate_pinyin.setVisibility(View.VISIBLE);
							holder.cate_pinyin.setText(cx.getGroup_pinyin());
						}
					} else {
						holder.LetterView.setVisibility(View.GONE);
						holder.cate_pinyin.setVisibility(View.GONE);
					}
				}

				// Runs after the mode logic and hides only LetterView at position x; cate_pinyin
				// keeps the visibility set above.
				if (hand.equals("gone")) {
					if (position == x) {
						holder.LetterView.setVisibility(View.GONE);
					}
				}
				holder.item.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						Message msg = new Message();
						msg.what = 100;
						Map<String, String> map = new HashMap<String, String>();
						// Reads the list when the press happens, so position maps to whatever the
						// list holds then.
						map.put("userid", list.get(position).getUserId());
						Log.e("=============uid", list.get(position).getUserId());
						map.put("username", list.get(position).getRealName());
						map.put("position", "" + position);
						msg.obj = map;
						handler.sendMessage(msg);
						// Returning true consumes the press, so the item click below does not fire
						// after a long press.
						return true;
					}

				});
				
				final String phoneNo = cx.getMobilePhone();
				holder.phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Util.isNull(phoneNo)) {
							if (Util.checkPhoneNumber(phoneNo)) {
								// Dials only while a user with cx's id is still in the list.
								for (Rw_Sys_User us : list) {
									String id = cx.getUserId();
									String Id = us.getUserId();
									Log.e("----------------------id", "==========" + id);
									Log.e("++++++++++++++++++++++Id", "============" + Id);
									if (id.equals(Id)) {
										Util.doPhone(phoneNo, context);
										break;

									}
								}
							} else {
								// Shown when Util.checkPhoneNumber rejects the number; an empty
								// number does nothing.
								Util.show("号码不正确！", context);
							}
						}
					}
				});

				holder.item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.showIntent(context, a_AddStaffInfo.class,
								new String[] { "id", "groupId" }, new String[] {
										list.get(position).getId(),
										list.get(position).getUserGroup(), });
					}
				});
				holder.name.setText(cx.getRealName());
				holder.phone.setText(cx.getMobilePhone());
				holder.group.setText(cx.getJob());
				// Values shorter than two characters show "0"; longer ones are parsed and
				// truncated toward zero, e.g. "12.7" gives "12" and "5" gives "0".
				if (!Util.isNull(cx.getBlessing())) {
					if (cx.getBlessing().length() < 2) {
						holder.fufen.setText("0");
					} else {
						holder.fufen.setText(""
								+ (int) Double.parseDouble(cx.getBlessing()));
					}
				} else {
					holder.fufen.setText("0");
				}
				// Alternates white and yellow backgrounds by position; both branches set a colour
				// because rows are reused.
				if (position % 2 == 0) {
					holder.item.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					holder.item.setBackgroundColor(context.getResources().getColor(R.color.item_yellow_bg));
				}
			}
		}
		return convertView;
	}

	class StaffViewHolder {
		LinearLayout item;
		TextView name;
		TextView phone;
		TextView group;
		TextView fufen;
		TextView cate_pinyin;
		View LetterView;
	}

	@Override
	public Object[] getSections() {
		return null;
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

	@Override
	public int getSectionForPosition(int position) {
		// The section is the UTF-16 code of the first pinyin character, e.g. 'A' gives 65. The log
		// line below runs a full scan through getPositionForSection on every call.
		int section = list.get(position).getPinyin().charAt(0);
		System.out.println("postion="+position+"  section="+getPositionForSection(section)+" "+list.get(position).getPinyin().charAt(0)+" "+(int)list.get(position).getPinyin().charAt(0));
		return list.get(position).getPinyin().charAt(0);
	}
	
	public int getGroupChar(int position){
		Character c = list.get(position).getGroup_pinyin().charAt(0);
		// Returns -1 only when Util.isNull accepts the character; otherwise the code of the group
		// letter.
		if(!Util.isNull(c)){
			return list.get(position).getGroup_pinyin().charAt(0);
		}else{
			return -1;
		}
	} 

	@Override
	public int getPositionForSection(int section) {
		// Linear scan returning the first index whose pinyin starts with that code, or -1. getView
		// calls it per row, so drawing a row costs a pass over the list.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getPinyin().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Same first-index scan as getPositionForSection, over group letters instead of pinyin.
	 */
	public int getPositionGroup(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getGroup_pinyin().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
