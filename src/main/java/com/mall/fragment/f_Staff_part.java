/*
 * Shows the signed-in user's departments in a list, fetched from the staff-manager service and
 * sorted by each department's numeric rules value, with a toggle that reverses the order. Each
 * fetch runs as a task that wraps the result in a map under "list", then replaces part_list, sorts
 * it largest first and gives it to the adapter along with state, dialog, screen width and handler.
 * The handler built in setData handles messages 100 to 103: rename, show one department, delete
 * prompt and open staff management. Deletion goes through tishi and then deleteGroup, which relies
 * on the position recorded by message 102 still indexing part_list.
 */
package com.mall.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.UserGroupAdapter;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.staffmanager.StaffManagerFrame;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list is fetched from onCreateView when the fragment is already visible, from
 * setUserVisibleHint once the view exists, and from onStart when load is true; each of these also
 * registers the sort listener again.
 */
public class f_Staff_part extends Fragment {
	// 为 true 时在 onStart 中重新获取部门列表
	public static Boolean load = false;

	private View view;
	private ImageView topSort;// 排序用的切换图片  
	/**
	 * Created only in tishi, so every list given to the adapter before the first delete prompt
	 * carries null here.
	 */
	private Dialog dialog;
	private ListView listview;
	private UserGroupAdapter adapter;
	private List<Rw_Sys_Group> part_list = new ArrayList<Rw_Sys_Group>();
	/**
	 * Screen width in pixels, read in setList and passed through to the adapter; it stays 0 until
	 * setList runs.
	 */
	private int width;
	private Handler handler;
	/**
	 * Passed to the adapter with every list. Message 101 sets it to 2 and nothing in this class
	 * sets it back, so later fetches and sorts also pass 2.
	 */
	private int state = 0;
	/**
	 * Set by message 101 to the id of the department being viewed.
	 */
	private String groupId = "";

	/**
	 * true:SmallToBigComparator //小到大 false:BigToSmallComparator// 大到小
	 */
	private boolean SmallToBig = false;
	/**
	 * 用于记录当前修改或者删除当前索引,默认是-1
	 */
	private int position = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_staff_part, null);
		// init looks up child views, so it has to run after view is inflated.
		init();
		// When the fragment is not yet visible, the first fetch waits for
		// setUserVisibleHint(true).
		if (getUserVisibleHint()) {
			getInfo();// 获取部门信息
			setListener();
		}
		return view;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// findView must run before setList, which binds the adapter to listview.
		findView();// 控件初始化
		setData();// 数据
		setList();
	}

	private void setList() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// For example, a 1080×1920 display gives 1080.
		width = dm.widthPixels;
		// An existing adapter is kept, so running init again, as updateGroup does, rebinds the
		// same adapter instead of creating an empty one.
		if (adapter == null) {
			adapter = new UserGroupAdapter(getActivity());
		}
		listview.setAdapter(adapter);
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// view is null before onCreateView, so a visibility change that arrives earlier does
		// nothing and onCreateView performs the fetch instead.
		if (isVisibleToUser && view != null) {// fragment显示, 刷新
			getInfo();// 获取部门信息
			setListener();
		} else {// fragment隐藏后什么都不做
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// load is static, so setting it true affects whichever instance starts next, and that
		// instance clears it after one refresh.
		if(load){
			getInfo();// 获取部门信息
			setListener();
			load = false;
		}
	}

	// 获取部门列表
	private void getInfo() {
		final User user = UserInfo.getUser();
		// An empty or null list uses Util.asynTask and a list that already has rows uses
		// Util.asynTask1; apart from that, the two branches are the same.
		if (part_list == null || part_list.size() == 0) {// 当为第一次加载列表时，显示加载提示
			// 查询并显示列表
			Util.asynTask(this.getActivity(), "正在获取部门列表...",
					new IAsynTask() {

						public void updateUI(Serializable runData) {
							@SuppressWarnings("unchecked")
							HashMap<String, List<Rw_Sys_Group>> map_response = (HashMap<String, List<Rw_Sys_Group>>) runData;
							// part_list takes whatever came back, so a null or empty result also
							// clears it. An empty list leaves the adapter's rows as they were.
							part_list = map_response.get("list");
							if (part_list == null) {
								Util.show("网络错误，请重试！", getActivity());
							} else if (part_list != null
									&& part_list.size() > 0) {
								// Every fetch sorts largest rules first and resets
								// SmallToBig to match.
								bigToSmallComparator comparator = new bigToSmallComparator();
								Collections.sort(part_list, comparator);
								SmallToBig = false;
								if (adapter == null) {
									adapter = new UserGroupAdapter(
											getActivity());
									listview.setAdapter(adapter);
								}
								adapter.clear();
								adapter.setList(part_list, state, dialog,
										width, handler);
								adapter.updateUI();
							}
						}

						// The list is wrapped in a HashMap so that run can return it as a
						// Serializable. The request carries the user id and the stored password
						// hash.
						public Serializable run() {
							Web web = new Web(Web.staffManager_service,
									"/getAllGroup", "userId="
											+ Util.get(user.getUserid())
											+ "&md5Pwd="
											+ UserInfo.getMd5Pwd());
							HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
							map.put("list", web.getList(Rw_Sys_Group.class));
							return map;
						}

						@Override
						public void onError(Throwable e) {
							// Only a timeout shows a message; other errors end without any notice.
							if(e instanceof SocketTimeoutException){
								Util.show("网络错误，请重试！", getActivity());
							}
						}

					});
		} else {// 如果列表存在，则显示提交加载提示
			// 查询并显示列表
			Util.asynTask1(this.getActivity(), "正在获取部门列表...",
					new IAsynTask() {

						// Same handling as in the first-load branch.
						public void updateUI(Serializable runData) {
							@SuppressWarnings("unchecked")
							HashMap<String, List<Rw_Sys_Group>> map_response = (HashMap<String, List<Rw_Sys_Group>>) runData;
							part_list = map_response.get("list");
							if (part_list == null) {
								Util.show("网络错误，请重试！", getActivity());
							} else if (part_list != null
									&& part_list.size() > 0) {
								bigToSmallComparator comparator = new bigToSmallComparator();
								Collections.sort(part_list, comparator);
								SmallToBig = false;
								if (adapter == null) {
									adapter = new UserGroupAdapter(
											getActivity());
									listview.setAdapter(adapter);
								}
								adapter.clear();
								adapter.setList(part_list, state, dialog,
										width, handler);
								adapter.updateUI();
							}
						}

						public Serializable run() {
							Web web = new Web(Web.staffManager_service,
									"/getAllGroup", "userId="
											+ Util.get(user.getUserid())
											+ "&md5Pwd="
											+ UserInfo.getMd5Pwd());
							HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
							map.put("list", web.getList(Rw_Sys_Group.class));
							return map;
						}

						@Override
						public void onError(Throwable e) {
							if(e instanceof SocketTimeoutException){
								Util.show("网络错误，请重试！", getActivity());
							}
						}

					});
		}

	}

	private void setListener() {
		topSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SmallToBig records the order now shown. A click sorts the other way and flips
				// the flag, so rules 12, 5 and blank become blank, 5, 12.
				if (!SmallToBig) {
					if (part_list != null && part_list.size() > 0) {
						smallToBigComparator comparator = new smallToBigComparator();
						Collections.sort(part_list, comparator);
						adapter.clear();
						adapter.setList(part_list, state, dialog, width,
								handler);
						adapter.updateUI();
					}
					SmallToBig = true;
				} else {
					if (part_list != null && part_list.size() > 0) {
						bigToSmallComparator comparator = new bigToSmallComparator();
						Collections.sort(part_list, comparator);
						adapter.clear();
						adapter.setList(part_list, state, dialog, width,
								handler);
						adapter.updateUI();
					}
					SmallToBig = false;
				}
			}
		});
	}

	/**
	 * 处理消息
	 */
	private void setData() {
		// A new handler is made each time init runs, and only the lists given to the adapter after
		// that carry the new one.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj holds "id" and "name", and the name is sent as the department's new
				// name.
				case 100:// 对部门进行更新
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					updateGroup(map.get("id"), map.get("name"));
					break;
				case 101:// 查看本部门
					// The adapter then shows only the department whose id matches. part_list still
					// holds every row, so a sort click or a refetch shows all of them again.
					state = 2;
					groupId = (String) msg.obj;
					List<Rw_Sys_Group> oneGroups = new ArrayList<Rw_Sys_Group>();

					for (Rw_Sys_Group part : part_list) {
						if (groupId.equals(part.getId())) {
							oneGroups.add(part);
						}
					}

					adapter.setList(oneGroups, state, dialog, width, handler);
					adapter.updateUI();

					getStations(groupId);
					break;
				case 102:// 获得岗位内人员ID，决定删除部门弹窗内容
					@SuppressWarnings("unchecked")
					Map<String, String> map1 = (Map<String, String>) msg.obj;
					/**
					 * 记录当前Item索引
					 */
					if(!Util.isNull(map1.get("position").trim())) {
						// position is parsed only when the value is not blank. Otherwise it keeps
						// its earlier value, and deleteGroup removes that index on success.
						position = Integer.parseInt(map1.get("position").trim());
					}
					tishi(map1.get("groupname"), map1.get("groupid"),
							map1.get("person"));
					break;
				case 103:// 跳转到人员管理
					@SuppressWarnings("unchecked")
					Map<String, String> map2 = (Map<String, String>) msg.obj;

					// Opens staff management for the tapped department and passes its id and name
					// as extras.
					Intent intent = new Intent(getActivity(),
							StaffManagerFrame.class);
					intent.putExtra("groupid", map2.get("groupid"));
					intent.putExtra("depname", map2.get("depname"));
					startActivity(intent);
					break;
				}
			}

		};
	}

	/**
	 * 删除部门弹窗
	 */
	private void tishi(String groupName, final String groupId, String person) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_del, null);
		// Stored in the field, so later lists given to the adapter receive this dialog.
		dialog = new AlertDialog.Builder(getActivity()).create();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		// The width and content are set after show(). For example, a screen 1080 px wide gives a
		// dialog 864 px wide.
		dialog.show();
		WindowManager.LayoutParams params = dialog
				.getWindow().getAttributes();
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView tishi = (TextView) layout.findViewById(R.id.dialog_del_body);
		Button returns = (Button) layout
				.findViewById(R.id.dialog_del_button_cancel);
		Button queren = (Button) layout
				.findViewById(R.id.dialog_del_button_ok);

		// Deletion is offered only when person is exactly "0", and then the parseInt check always
		// passes. Any other value, including null, leads to the notice branch instead.
		if ("0".equals(person) && Integer.parseInt(person) == 0) {
			tishi.setText("是否要删除“" + groupName + "”部门？");
			returns.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			queren.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					dialog.dismiss();
					deleteGroup(groupId);
				}
			});
		} else {
			// Only the OK button stays visible, and it just closes the dialog.
			returns.setVisibility(View.GONE);
			tishi.setText("该部门职员不为空，不能删除！");
			queren.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Tapping outside does not close the dialog, so one of its buttons has to be used.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 删除部门接口
	 */
	private void deleteGroup(final String groupId) {
		Util.asynTask(getActivity(), "正在删除中...", new IAsynTask() {

			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", getActivity());
				} else {
					String string = (String) runData;
					// The service answers "success" or a message, and the message is shown to the
					// user unchanged.
					if (string.equals("success")) {
						Log.e("position---------------", position+"");
						if(-1 != position) {
							// This relies on position still indexing part_list in the order it had
							// when message 102 arrived.
							part_list.remove(position);
							adapter.clear();
							adapter.setList(part_list, state, dialog, width, handler);
							adapter.updateUI();

						}
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getActivity(), string,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// The user id is URL-encoded but gid is sent as given. UTF-8 is supported on
					// every Java platform, so the catch branch is not expected to run.
					web = new Web(Web.staffManager_service, "/delGroup",
							"userId="
									+ (URLEncoder.encode(UserInfo.getUser()
											.getUserid(), "UTF-8"))
									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
									+ "&gid=" + groupId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", getActivity());
				}
			}

		});
	}

	/**
	 * 岗位列表
	 */
	private void getStations(final String gid) {
		final User user = UserInfo.getUser();
		// Uses the Util.asynTask form that takes no context and no progress text.
		Util.asynTask(new IAsynTask() {

			public void updateUI(Serializable runData) {
				@SuppressWarnings("unchecked")
				List<Rw_Sys_Station> list = ((HashMap<String, List<Rw_Sys_Station>>) runData)
						.get("list");
				if (list == null) {
					Util.show("网络错误，请重试！", getActivity());
				} else {
					List<Rw_Sys_Station> llist = new ArrayList<Rw_Sys_Station>();
					for (int i = 0; i < list.size(); i++) {
						// Compares against the groupId field, which message 101 set to the same
						// value as gid.
						if (groupId.equals(list.get(i).getGroupId())) {
							llist.add(list.get(i));
						}
					}
				}
			}

			public Serializable run() {

				// Asks getGroupPost for the stations of department gid.
				Web web = new Web(Web.staffManager_service, "/getGroupPost",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&gid=" + gid);
				HashMap<String, List<Rw_Sys_Station>> map = new HashMap<String, List<Rw_Sys_Station>>();
				map.put("list", web.getList(Rw_Sys_Station.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", getActivity());
				}
			}

		});
	}

	/**
	 * 修改部门信息接口
	 */
	private void updateGroup(final String id, final String name) {
		Util.asynTask(this.getActivity(), "正在提交信息...", new IAsynTask() {

			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", getActivity());
				} else {
					String string = (String) runData;
					// On success the views are set up again and the list is fetched again, so the
					// new name appears.
					if (string.equals("success")) {
						Toast.makeText(getActivity(), "修改成功",
								Toast.LENGTH_SHORT).show();
						// init() runs findView, setData and setList again, so handler is replaced
						// by a new instance and the existing adapter is rebound; the list is then
						// fetched again.
						init();
						getInfo();
					} else {
						Toast.makeText(getActivity(), string,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			public Serializable run() {
				Web web = null;
				try {
					// The user id and the new name are URL-encoded; the department id is sent as
					// given.
					web = new Web(Web.staffManager_service,
							"/updateGroupName", "userId="
									+ (URLEncoder.encode(UserInfo.getUser()
											.getUserid(), "UTF-8"))
									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
									+ "&gid=" + id + "&groupName="
									+ URLEncoder.encode(name, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", getActivity());
				}
			}

		});
	}

	/**
	 * 控件初始化
	 * 
	 */
	private void findView() {
		topSort = (ImageView) view.findViewById(R.id.f_staff_part_sort_iv);
		listview = (ListView) view.findViewById(R.id.f_staff_part_listview);
	}

	public class smallToBigComparator implements Comparator<Rw_Sys_Group> {
		@Override
		public int compare(Rw_Sys_Group o1, Rw_Sys_Group o2) {
			int key = 0;
			// Rules are trimmed, a blank value counts as 0, and the result is parsed as an int, so
			// a non-numeric value makes parseInt throw. For example, "12" against "5" gives 7, so
			// 5 sorts first.
			String rule1 = o1.getRules().trim();
			String rule2 = o2.getRules().trim();

			if (Util.isNull(rule1)) {
				rule1 = "0";
			}
			if (Util.isNull(rule2)) {
				rule2 = "0";
			}
			/**
			 * 小到大
			 */
			int d1 = Integer.parseInt(rule1);
			int d2 = Integer.parseInt(rule2);
			key = d1 - d2;
			return key;
		}
	}

	public class bigToSmallComparator implements Comparator<Rw_Sys_Group> {
		@Override
		public int compare(Rw_Sys_Group o1, Rw_Sys_Group o2) {
			int key = 0;
			// The same parsing as in the ascending comparator, but d2 minus d1. For example, "12"
			// against "5" gives -7, so 12 sorts first.
			String rule1 = o1.getRules().trim();
			String rule2 = o2.getRules().trim();

			if (Util.isNull(rule1)) {
				rule1 = "0";
			}
			if (Util.isNull(rule2)) {
				rule2 = "0";
			}
			/**
			 * 大到小
			 */
			int d1 = Integer.parseInt(rule1);
			int d2 = Integer.parseInt(rule2);
			key = d2 - d1;
			return key;
		}
	}
}
