/*
 * Feeds reward and penalty records to a list view and lets the user delete one. getView reuses
 * recycled rows through UserRewardHolder, fills in the name, the whole-number amount, the cause
 * and the date, and alternates row colors. Tapping a row opens a dialog with the full record and a
 * delete button. That button calls delReward, which sends the user's credentials and the record's
 * uid and id to /delReward and, on a "success" reply, removes the row by position and redraws.
 */
package com.mall.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.Rw_Sys_Reward;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UserRewardAdapter extends BaseAdapter {

	/**
	 * Empty by default for the context-only constructor; the other constructors replace it with
	 * the caller's list, so clear, remove and setList then change the caller's list too.
	 */
	private List<Rw_Sys_Reward> list = new ArrayList<Rw_Sys_Reward>();
	private LayoutInflater flater;
	private Context context;
	private boolean showAll = true;
	private int width;

	public UserRewardAdapter(Context context) {
		this.context = context;
		this.flater = LayoutInflater.from(context);
	}

	public UserRewardAdapter(List<Rw_Sys_Reward> list, Context context) {
		this.list = list;
		this.context = context;
		this.flater = LayoutInflater.from(context);
	}

	public UserRewardAdapter(List<Rw_Sys_Reward> list, Context context, int width) {
		this.list = list;
		this.context = context;
		this.flater = LayoutInflater.from(context);
		this.width = width;
	}

	/**
	 * Does nothing, not even a redraw, when the list is null or already empty; otherwise empties
	 * it and redraws.
	 */
	public void clear() {
		if (list != null && list.size() > 0) {
			list.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends rather than replaces, so calling it twice with the same data shows every record
	 * twice; the list view redraws only after updateUI is called.
	 */
	public void setList(List<Rw_Sys_Reward> list) {
		this.list.addAll(list);
	}

	public void updateUI() {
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

	/**
	 * Removes by index, shifting later records down by one, then redraws; an index outside
	 * 0..size-1 throws IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids shift when records are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Rw_Sys_Reward ur = list.get(position);

		UserRewardHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// views are cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.staff_manager_user_reward_item, null);

			holder = new UserRewardHolder();
			holder.item = (LinearLayout) convertView.findViewById(R.id.staff_manager_user_reward_item);
			holder.name = (TextView) convertView.findViewById(R.id.staff_manager_user_reward_item_name);
			holder.type = (TextView) convertView.findViewById(R.id.staff_manager_user_reward_item_type);
			holder.content = (TextView) convertView.findViewById(R.id.staff_manager_user_reward_item_content);
			holder.date = (TextView) convertView.findViewById(R.id.staff_manager_user_reward_item_date);

			convertView.setTag(holder);
		} else {
			holder = (UserRewardHolder) convertView.getTag();
		}

		holder.name.setText(ur.getuName());
		// The amount string is parsed and truncated toward zero, so "12.75" shows as 12 and
		// "-30.0" as -30; a non-numeric amount throws NumberFormatException.
		holder.type.setText((int) Double.parseDouble(ur.getMoney()) + "");
		holder.content.setText(ur.getCause());
		// Only the text before the first space is shown, so a value of the form "day time" keeps
		// just the day part.
		String[] date = ur.getDate().split(" ");
		holder.date.setText(date[0]);
		// Even positions get a white background and odd ones item_yellow_bg, giving alternating
		// stripes.
		if (position % 2 == 0)
			holder.item.setBackgroundColor(context.getResources().getColor(R.color.white));
		else
			holder.item.setBackgroundColor(context.getResources().getColor(R.color.item_yellow_bg));

		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context, R.style.dialog);
				dialog.setContentView(R.layout.dialog_reward_info);

				LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.dialog_reward_info_ll_layout);
				TextView name = (TextView) dialog.findViewById(R.id.dialog_reward_info_username);
				TextView type = (TextView) dialog.findViewById(R.id.dialog_reward_info_type);
				TextView money = (TextView) dialog.findViewById(R.id.dialog_reward_info_money);
				TextView cause = (TextView) dialog.findViewById(R.id.dialog_reward_info_cause);
				TextView date = (TextView) dialog.findViewById(R.id.dialog_reward_info_date);
				Button del = (Button) dialog.findViewById(R.id.dialog_reward_info_delete);
				Button cancel = (Button) dialog.findViewById(R.id.dialog_reward_info_cancle);

				// The dialog's layout is sized to four fifths of the screen width, with integer
				// division first: 1080 pixels gives 216*4 = 864, and 1079 gives 215*4 = 860.
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
				wm.getDefaultDisplay().getMetrics(dm);  
				LinearLayout.LayoutParams llp= new LinearLayout.LayoutParams(((dm.widthPixels/5)*4), LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(llp);

				name.setText(list.get(position).getuName());
				// Same truncation as in the row, with 元 (yuan) appended.
				money.setText((int) Double.parseDouble(list.get(position).getMoney() + "") + "元");
				cause.setText(list.get(position).getCause());
				date.setText(list.get(position).getDate());
				
				// Any minus sign in the amount marks the record as a penalty (处罚); otherwise it is
				// a reward (奖励).
				if(list.get(position).getMoney().contains("-")){
					type.setText("处罚");
				}else{
					type.setText("奖励");
				}

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the request starts, and the record's id, uid
						// and captured row position go to delReward.
						dialog.dismiss();
						delReward(ur.getId(), ur.getUid(), position);
					}
				});

				dialog.show();
			}
		});

		return convertView;
	}

	class UserRewardHolder {

		public LinearLayout item;
		public TextView name;
		public TextView type;
		public TextView content;
		public TextView date;
	}

	/**
	 * rId and Uid identify the record on the server; position is the local index removed once the
	 * server confirms.
	 */
	public void delReward(final String rId, final String Uid, final int position) {

		// The context is cast to Activity, so this adapter must be built with an Activity context
		// or the cast throws ClassCastException.
		Util.asynTask((Activity) context, "正在删除奖惩记录...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				// A null result is reported as a network error; a reply of exactly "success"
				// removes the row and redraws, and any other text is shown as the server's
				// message.
				if (runData == null)
					Util.show("网络异常，请重试！", context);
				else {
					String message = runData.toString();
					if ("success".equals(message)) {
						list.remove(position);
						UserRewardAdapter.this.notifyDataSetChanged();
						Util.show("删除成功", context);
					} else {
						Util.show(message, context);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// Only userId is URL-encoded as UTF-8; md5Pwd, uid and rid are appended as
					// they are.
					web = new Web(Web.staffManager_service, "/delReward", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&uid=" + Uid
							+ "&rid=" + rId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String msg = web.getPlan();
				return msg;
			}

			@Override
			public void onError(Throwable e) {
				// Only socket timeouts show a message; other errors are not reported here.
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", context);
			}
		});
	}
}
