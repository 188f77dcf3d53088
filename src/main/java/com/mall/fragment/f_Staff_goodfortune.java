/*
 * Shows, in a list, the staff members whose blessing value is a positive number, sorted from
 * highest to lowest, each time this page becomes visible. getData fetches every staff member over
 * the Web helper on a background task, copies the qualifying ones into staffListByBle and feeds
 * them to GoodFortuneAdapter. loadStations runs alongside it and fills HapplyLotUtil.allStations.
 * A row's click handler later reads that shared list to set HapplyLotUtil.jichuFF before it opens
 * the member's screen. When no member qualifies, the header and list are hidden and the noLot
 * panel with its add and rule buttons is shown instead.
 */
package com.mall.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.happlylot.AddHapplyLot;
import com.mall.happlylot.HapplyLotFrame;
import com.mall.happlylot.HapplyLotUtil;
import com.mall.happlylot.a_HappyLotRule;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class f_Staff_goodfortune extends Fragment {
	private View view, header, noLot, letView;
	private ListView listview;
	private TextView goodAdd, goodSet,sort,Letter;
	/**
	 * Holds the raw server result from the latest fetch; it is null when the request returned no
	 * list.
	 */
	private List<Rw_Sys_User> staff_list = null;
	/**
	 * Copies of the qualifying members, in the order the adapter sorts them; whether it is empty
	 * decides which task helper getData uses.
	 */
	private List<Rw_Sys_User> staffListByBle = new ArrayList<Rw_Sys_User>();
	private GoodFortuneAdapter adapter = null;
	private int page = 1;
    /**
     * When empty, the request sends an empty groupId and a size of 99999; otherwise the group is
     * sent with a size of 9999.
     */
    private String groupId="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_staff_goodfortune, null);
		init();
		return view;
	}

	private void init() {
		findView();
		setView();
	}

	/**
	 * Reloads on every switch to visible, so counts changed on other screens show up when the user
	 * returns.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			getData();
		}
	}

	/**
	 * Both branches run the same request and the same filter; the second also empties the adapter
	 * at once, before the result arrives.
	 */
	private void getData() {
		loadStations();

		if (staffListByBle.size() == 0) {

			Util.asynTask(getActivity(), "正在获取您的职员...", new IAsynTask() {

				@SuppressWarnings("unchecked")
				@Override
				public void updateUI(Serializable runData) {
					HashMap<String, List<Rw_Sys_User>> map = (HashMap<String, List<Rw_Sys_User>>) runData;
					staff_list = map.get("list");
					// A null list is treated as a network failure and leaves the current rows on
					// screen; an empty list shows the noLot panel.
					if (staff_list == null) {
						Util.show("网络错误，请重试！", getActivity());
					} else if (staff_list.size() > 0) {
						staffListByBle.clear();
						// addList appends, so the adapter must be emptied first or a second load
						// would show every row twice.
						adapter.clear();
						// keep only staff members with a positive blessing value
						for (int i = 0; i < staff_list.size(); i++) {
							// Keeps only blessings whose trimmed text parses above zero, so "0"
							// and "-2" are dropped and " 5 " is kept; this guarantees the
							// comparator in addList gets numeric text.
							if (Util.isDouble(staff_list.get(i)
									.getBlessing())
									&& Double.parseDouble(staff_list.get(i)
											.getBlessing().trim()) > 0) {
								Rw_Sys_User user = new Rw_Sys_User();
								user.setId(staff_list.get(i).getId());
								user.setUserId(staff_list.get(i).getUserId());
								user.setgScore(staff_list.get(i).getgScore());
								user.setRealName(staff_list.get(i).getRealName());
								user.setgName(staff_list.get(i).getgName());
								user.setJob(staff_list.get(i).getJob());
								user.setUserGroup(staff_list.get(i).getUserGroup());
								user.setBlessing(staff_list.get(i).getBlessing());
								user.setScore(staff_list.get(i).getScore());
								user.setJoinUserId(staff_list.get(i).getJoinUserId());
								user.setPassWord(staff_list.get(i).getPassWord());
								staffListByBle.add(user);
							}

						}

						// Header and list are shown together, and noLot is the opposite of them.
						if (staffListByBle.size() > 0) {
							header.setVisibility(View.VISIBLE);
							listview.setVisibility(View.VISIBLE);
							noLot.setVisibility(View.GONE);
							adapter.addList(staffListByBle);
							adapter.UpdataList();
						} else {
							header.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							noLot.setVisibility(View.VISIBLE);
						}

					} else {
						header.setVisibility(View.GONE);
						listview.setVisibility(View.GONE);
						noLot.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public Serializable run() {

					User user = UserInfo.getUser();
                              // The credentials and page number go in the query string of the
                              // getAllUser call.
                              if(Util.isNull(groupId)){
                            	  Web web = new Web(Web.staffManager_service,
       							"/getAllUser", "userId=" + Util.get(user.getUserid())
       									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
       									+ "&groupId=" + "&page=" + page
       									+ "&size=99999");
       					HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
       					List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
       					map.put("list", list);
       					return map;
                              }else{
                            	  Web web = new Web(Web.staffManager_service,
             							"/getAllUser", "userId=" + Util.get(user.getUserid())
             									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
             									+ "&groupId=" + groupId + "&page=" + page
             									+ "&size=9999");
             					HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
             					List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
             					map.put("list", list);
             					return map;
                              }
					
				}

				@Override
				public void onError(Throwable e) {
					Util.show("网络错误，请重试！", getActivity());
				}
			});
		} else {
			// Unlike the first branch, the adapter is cleared and refreshed before the null check,
			// so a failed reload leaves an empty list behind its error message.
			Util.asynTask1(getActivity(), "正在获取您的职员...", new IAsynTask() {

				@SuppressWarnings("unchecked")
				@Override
				public void updateUI(Serializable runData) {

					HashMap<String, List<Rw_Sys_User>> map = (HashMap<String, List<Rw_Sys_User>>) runData;
					staff_list = map.get("list");
					adapter.clear();
					adapter.UpdataList();

					if (staff_list == null) {
						Util.show("网络错误，请重试！", getActivity());
					} else if (staff_list.size() > 0) {

						staffListByBle.clear();
						for (int i = 0; i < staff_list.size(); i++) {
							if (Util.isDouble(staff_list.get(i)
									.getBlessing())
									&& Double.parseDouble(staff_list.get(i)
											.getBlessing().trim()) > 0) {
								Rw_Sys_User user = new Rw_Sys_User();
								user.setId(staff_list.get(i).getId());
								user.setUserId(staff_list.get(i).getUserId());
								user.setgScore(staff_list.get(i).getgScore());
								user.setRealName(staff_list.get(i).getRealName());
								user.setgName(staff_list.get(i).getgName());
								user.setJob(staff_list.get(i).getJob());
								user.setUserGroup(staff_list.get(i).getUserGroup());
								user.setBlessing(staff_list.get(i).getBlessing());
								user.setScore(staff_list.get(i).getScore());
								user.setJoinUserId(staff_list.get(i).getJoinUserId());
								user.setPassWord(staff_list.get(i).getPassWord());
								staffListByBle.add(user);
							}

						}

						if (staffListByBle.size() > 0) {
							header.setVisibility(View.VISIBLE);
							listview.setVisibility(View.VISIBLE);
							noLot.setVisibility(View.GONE);
							adapter.addList(staffListByBle);
							adapter.UpdataList();
						} else {
							header.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							noLot.setVisibility(View.VISIBLE);
						}

					} else {
						header.setVisibility(View.GONE);
						listview.setVisibility(View.GONE);
						noLot.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public Serializable run() {

					User user = UserInfo.getUser();
                       if(Util.isNull(groupId)){
                    	   Web web = new Web(Web.staffManager_service,
      							"/getAllUser", "userId=" + Util.get(user.getUserid())
      									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
      									+ "&groupId=" + "&page=" + page
      									+ "&size=99999");
      					HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
      					List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
      					map.put("list", list);
      					return map;
                       }else{
                    	   Web web = new Web(Web.staffManager_service,
            					"/getAllUser", "userId=" + Util.get(user.getUserid())
            							+ "&md5Pwd=" + UserInfo.getMd5Pwd()
            							+ "&groupId=" + groupId + "&page=" + page
            							+ "&size=9999");
            			HashMap<String, List<Rw_Sys_User>> map = new HashMap<String, List<Rw_Sys_User>>();
            			List<Rw_Sys_User> list = web.getList(Rw_Sys_User.class);
            			map.put("list", list);
            			return map;
                       }
					
				}

				@Override
				public void onError(Throwable e) {
					Util.show("网络错误，请重试！", getActivity());
				}
			});
		}

	}

	/**
	 * The posts of every department, for the base 福分 (HapplyLotUtil.jichuFF) of the member opened.
	 */
	private void loadStations() {
		// Runs independently of the staff fetch, with no ordering between the two callbacks;
		// allStations is only read later, when a row is clicked.
		Util.asynTask(new IAsynTask() {
			@Override
			public Serializable run() {
				List<Rw_Sys_Station> list = new Web(Web.staffManager_service, "/getGroupPost", "userId="
						+ Util.get(UserInfo.getUser().getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&gid=")
						.getList(Rw_Sys_Station.class);
				// Copied into an ArrayList so the result can be passed back as a Serializable.
				return list == null ? null : new ArrayList<Rw_Sys_Station>(list);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// A failed or empty response keeps whatever station list was loaded before.
				if (runData != null) {
					HapplyLotUtil.allStations = (List<Rw_Sys_Station>) runData;
				}
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	private void setView() {
		// The adapter survives view recreation, so rows kept from an earlier view stay until
		// getData clears them.
		if (adapter == null) {
			adapter = new GoodFortuneAdapter(getActivity());
		}
		listview.setAdapter(adapter);

		goodAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddHapplyLot.class);
				getActivity().startActivity(intent);

			}
		});
		goodSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), a_HappyLotRule.class);
				getActivity().startActivity(intent);
			}
		});

	}

	private void findView() {
		listview = (ListView) view.findViewById(R.id.f_staff_good_listview);
		header = view.findViewById(R.id.f_staff_good_list_header);
		noLot = view.findViewById(R.id.f_staff_nogood_rl);
		goodAdd = (TextView) view.findViewById(R.id.f_staff_nogood_add);
		goodSet = (TextView) view.findViewById(R.id.f_staff_nogood_set);
		letView = view.findViewById(R.id.f_staff_staff_letter_view);
		Letter = (TextView) view
				.findViewById(R.id.f_staff_staff_letter);
		sort = (TextView) view.findViewById(R.id.f_staff_staff_sort);
	}

	public class GoodFortuneAdapter extends BaseAdapter {
		private List<Rw_Sys_User> list = new ArrayList<Rw_Sys_User>();
		private Context context;

		public GoodFortuneAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Notifies the list only when something was actually removed.
		 */
		public void clear() {
			if (list != null && list.size() > 0) {
				list.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Sorts the caller's list in place by blessing, from high to low, and then appends it; for
		 * example, blessings 3, 10 and 7 end up as 10, 7, 3. The caller must call UpdataList
		 * afterwards to redraw.
		 */
		public void addList(List<Rw_Sys_User> list) {
			
			Collections.sort(list, new Comparator<Rw_Sys_User>() {
				@Override
				public int compare(Rw_Sys_User lhs, Rw_Sys_User rhs) {
					Log.e("序列",lhs.getBlessing()+"!!!!!!!!"+rhs.getBlessing());
					// The Double constructor throws on text that is not numeric, so every entry
					// passed in must already have a parseable blessing.
					return new Double(rhs.getBlessing()).compareTo(new Double(
							lhs.getBlessing()));
				}
			});
			
			this.list.addAll(list);
		}

		public void UpdataList() {
			 
			notifyDataSetChanged();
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
		 * Reuses inflated rows through the Holder stored in the view tag, so findViewById runs
		 * only once per recycled row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder h = null;
			if (convertView == null) {
				h = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_staff_goodfortune, null);
				h.Name = (TextView) convertView
						.findViewById(R.id.item_staff_good_name);
				h.Part = (TextView) convertView
						.findViewById(R.id.item_staff_good_part);
				h.Role = (TextView) convertView
						.findViewById(R.id.item_staff_good_role);
				h.GoodNum = (TextView) convertView
						.findViewById(R.id.item_staff_good_num);
				h.item = (LinearLayout) convertView
						.findViewById(R.id.item_staff_lot);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			// Shows the real name when it is present and falls back to the user id otherwise.
			String name="";
			if(!TextUtils.isEmpty(list.get(position).getRealName())){
				name=list.get(position).getRealName();
			}else{
				name=list.get(position).getUserId();
			}
			h.Name.setText(name);
			h.Part.setText(list.get(position).getgName());

			h.Role.setText(list.get(position).getJob());
			h.GoodNum.setText(list.get(position).getBlessing());
			h.GoodNum.setTextColor(context.getResources().getColor(
					R.color.staff_text_yellow));
			// Alternates row backgrounds: row 0 is white, row 1 is yellow, row 2 is white again.
			if (position % 2 == 0) {
				h.item.setBackgroundColor(context.getResources().getColor(
						R.color.white));
			} else {
				h.item.setBackgroundColor(context.getResources().getColor(
						R.color.item_yellow_bg));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only members linked to a member account (joinUserId) can be opened; the
					// others get a prompt to link one.
					if(!Util.isNull(list.get(position).getJoinUserId())){
						// The base value falls back to "0" unless a station has both the member's
						// group id and a name equal to the member's job.
						HapplyLotUtil.jichuFF = "0";
						// Uses the list that loadStations stored.
						for(Rw_Sys_Station station:HapplyLotUtil.allStations){
							if(list.get(position).getUserGroup().equals(station.getGroupId())&&list.get(position).getJob().equals(station.getName())){
								HapplyLotUtil.jichuFF=station.getBlessing();
								break;
							}
						}
						Intent intent = new Intent(context, HapplyLotFrame.class);
						intent.putExtra("userid", list.get(position).getJoinUserId());
						intent.putExtra("username", list.get(position)
								.getRealName());
						intent.putExtra("fufen", list.get(position).getBlessing());
						intent.putExtra("password", list.get(position)
								.getPassWord());
						intent.putExtra("role", list.get(position).getJob());
						// The total is blessing plus gScore, with any non-numeric part counted as
						// 0. For example, "12.5" and "3" give "15.5", and "abc" with "2" gives
						// "2.0". A null blessing sends an empty string.
						String fufen="";
						if(list.get(position)
								.getBlessing()!=null){
							double zj=0.0;
							if(Util.isDouble(list.get(position).getBlessing())){
								zj=Double.parseDouble(list.get(position).getBlessing());
							}
							if(Util.isDouble(list.get(position)
									.getgScore())){
								zj+=Double.parseDouble(list.get(position)
										.getgScore());
							}
							fufen=zj+"";
						}
						intent.putExtra("allfufen", fufen);	
						context.startActivity(intent);
					}else{
						Util.show("请先关联会员账号",context);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the four text views and the row container of one list item.
	 */
	static class Holder {
		private TextView Name, Part, Role, GoodNum;
		private LinearLayout item;
	}
}
