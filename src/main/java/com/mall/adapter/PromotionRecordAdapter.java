/*
 * Shows promotion records, each row with user name, group name, cause and the part of the date
 * before the first space. It looks up the row's views on every bind instead of caching them in a
 * holder. The list is held by reference, so the caller's later edits appear after a
 * notifyDataSetChanged.
 */
package com.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.model.Rw_Sys_Promotion;

import java.util.List;

//推广记录显示
public class PromotionRecordAdapter extends BaseAdapter {
	private List<Rw_Sys_Promotion> list ;
	private Context context;
	private LayoutInflater flater;
	public PromotionRecordAdapter(	Context context, 
									List<Rw_Sys_Promotion> list){
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = flater.inflate(R.layout.staff_manager_promotion_work_item, null); 
		}
		LinearLayout item = (LinearLayout) convertView
				.findViewById(R.id.staff_manager_promotion_work_item);
		TextView name = (TextView) convertView
				.findViewById(R.id.staff_manager_user_reward_item_name);
		TextView dep = (TextView) convertView
				.findViewById(R.id.staff_manager_user_reward_item_type);
		TextView rolename = (TextView) convertView
				.findViewById(R.id.staff_manager_user_reward_item_content);
		TextView changetime = (TextView) convertView
				.findViewById(R.id.staff_manager_user_reward_item_date);
		
		name.setText(list.get(position).getuName());
		dep.setText(list.get(position).getGroupName());
		rolename.setText(list.get(position).getCause());
		// Keeps the text before the first space; a date with no space is shown whole.
		changetime.setText(list.get(position).getDate().split(" ")[0]);
		
		// Alternates gray and bg backgrounds by position; both branches set a colour because rows
		// are reused.
		if (position % 2 == 0) {
			item.setBackgroundColor(context.getResources().getColor(
					R.color.gray));
		} else {
			item.setBackgroundColor(context.getResources().getColor(
					R.color.bg));
		}
		return convertView;
	}
	
	
}
