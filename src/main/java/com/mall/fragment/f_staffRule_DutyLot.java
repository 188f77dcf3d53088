/*
 * Lists job posts with their department name and blessing value, and lets the user change a post's
 * blessing in a dialog. Each time the fragment becomes visible, getDep loads all groups into
 * partList and then calls getData, which loads the posts, fills in each post's group name from the
 * matching group, drops posts with no group name, sorts them by group letter and hands them to the
 * adapter. Tapping a row opens the edit dialog, and confirming it calls changePosInfor; any
 * non-null reply clears both lists and reloads through getDep. Network calls run in each
 * IAsynTask's run method, and their results are applied in updateUI.
 */
package com.mall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.BaseMallAdapter;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station2;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.widget.CharacterParser;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class f_staffRule_DutyLot extends Fragment {
	private Context context;
	/**
	 * Built once in setList; later loads swap its contents through clear and setList, not by
	 * building a new adapter.
	 */
	private BaseMallAdapter <Rw_Sys_Station2>adapter = null;
	private ListView listView;
	private View view;
	/**
	 * Replaced by each getDep result and read by getData to resolve group names, so getData only
	 * makes sense after getDep has filled it.
	 */
	private List<Rw_Sys_Group>partList = new ArrayList<>();
	/**
	 * Reassigned by getData to the sorted list that is also passed to adapter.setList, so a
	 * clicked row position indexes the same list the adapter shows.
	 */
	private List<Rw_Sys_Station2>dutyList = new ArrayList<>();
	private String partName="";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the dialog and the toasts are built from this context.
		context=getActivity();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_staff_lotrule_dutylot, null);
		// findView must run before setList, since setList attaches the adapter to the listView
		// that findView looks up.
		init();
		return view;
	}
	
	private void init() {
		findView();
		setList();
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads on every switch to visible, so edits made elsewhere show up when the page is
		// shown again.
		if(isVisibleToUser) {
			getDep();
		}
	}
	private void setList() {
		if(adapter==null){
			adapter=new BaseMallAdapter<Rw_Sys_Station2>(R.layout.item_dutylot, getActivity(),dutyList) {
				@Override
				public View getView(int position, View view, final ViewGroup parent, Rw_Sys_Station2 t) {
					setText(R.id.item_dutylot_part, t.getGroupName());
					setText(R.id.item_dutylot_duty, t.getName());
					// A blank blessing shows as "0". A numeric one is cut to a whole number, so
					// "12.7" shows "12". Any other text is shown unchanged.
					if(!Util.isNull(t.getBlessing().trim())) {
						if(Util.isDouble(t.getBlessing())) {
							setText(R.id.item_dutylot_dutylot, ""+(int)Double.parseDouble(t.getBlessing()));
						}else {
							setText(R.id.item_dutylot_dutylot,""+t.getBlessing());
						}
					}else {
						setText(R.id.item_dutylot_dutylot, "0");
					}
				
					return view;
				}
			};
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid for dutyList because getData gives the adapter the same
				// list object.
				String departmentname = dutyList.get(position).getGroupName();
				String postname = dutyList.get(position).getName();
				String pid = dutyList.get(position).getId();
				Log.e("Item 属性","部门名："+departmentname+"岗位名："+postname+"岗位id："+pid);
				showHappylotDialog(departmentname,postname,pid);
			}
		});
	}
	
	private void showHappylotDialog(String departmentname, String postname, final String pid) {

		final Dialog dialog = new Dialog(context, R.style.dialog);
		final DisplayMetrics dm =new DisplayMetrics()	;
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog.setContentView(R.layout.dialog_happylot_duty);
		LinearLayout dlayout = (LinearLayout)dialog.findViewById(R.id.dialog_happylot_duty_layout);
		EditText edPartName = (EditText)dialog.findViewById(R.id.dialog_happylot_ed_part_name);
		final EditText edjobNum = (EditText)dialog.findViewById(R.id.dialog_happylot_ed_duty_number);
		final EditText edjobName = (EditText)dialog.findViewById(R.id.dialog_happylot_ed_duty_name);
		Button dsure= (Button)dialog.findViewById(R.id.dialog_happylot_button_duty_sure);
		Button dcancel= (Button)dialog.findViewById(R.id.dialog_happylot_ed_duty_cancel);
		TextView dutyNameView= (TextView)dialog.findViewById(R.id.dialog_happylot_duty_name);
		edPartName.setText(departmentname);
		// TYPE_NULL makes the department field read-only. The post name is locked only when it is
		// non-empty, so a post with a blank name can be given one here.
		edPartName.setInputType(InputType.TYPE_NULL);
		edjobName.setText(postname);
		if(!postname.equals("")){
			edjobName.setInputType(InputType.TYPE_NULL);
		}
		edjobNum.setHint("请填写岗位福分");
		edjobNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Uses integer division, so the dialog width is four fifths of the screen width rounded
		// down: 1080 pixels gives 1080/5*4 = 864.
		LinearLayout.LayoutParams dllp = new LinearLayout.LayoutParams(dm.widthPixels / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlayout.setLayoutParams(dllp);

		dsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dutyBlessing = edjobNum.getText().toString();
				String postname = edjobName.getText().toString();
				// Empty input and the literal text "null" are refused with a toast, and the dialog
				// stays open for another try.
				if(!dutyBlessing.equals("null")&&!dutyBlessing.equals("")) {
					changePosInfor(pid,postname,dutyBlessing,dialog);
				}else {
					Toast.makeText(context, "请填写岗位福分", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		dcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Sends the new name and blessing with the user's id and password hash to /updateGroupPost.
	 * The dialog is dismissed on both the result path and the error path.
	 */
	private void changePosInfor(final String pid, final String postname, final String dutyBlessing, final Dialog dialog) {
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if(dialog!=null) {
					dialog.dismiss();
				}
				// A null result means failure and nothing is reloaded. Any other reply reloads the
				// list, even when it is not "success".
				if(runData==null) {
					Toast.makeText(context, "福分修改失败", Toast.LENGTH_SHORT).show();
				}else {
					Log.e("返回值",runData.toString());
					if(runData.toString().equals("success")) {
						Toast.makeText(context, "福分修改成功", Toast.LENGTH_SHORT).show();
					}

					partList.clear();
					dutyList.clear();
					getDep();
				}
			}

			@Override
			public Serializable run() {
				String encodedName;
				String encodedBlessing;
				// If encoding fails, run returns null, which updateUI reports as a failed change.
				try {
					encodedName = URLEncoder.encode(postname, "UTF-8");
					encodedBlessing = URLEncoder.encode(dutyBlessing, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
				Web web=new Web(
        Web.staffManager_service,"/updateGroupPost", "userId="+
				Util.get(user.getUserid())+
				"&md5Pwd="+UserInfo.getMd5Pwd()+"&pid="+pid+"&newName="+encodedName+"&blessing="+encodedBlessing);
				return web.getPlan();
				
			}
			@Override
			public void onError(Throwable e) {
				// A timeout gets an extra network message, and every error still shows the failure
				// toast and closes the dialog.
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！",getActivity());
					}
				Toast.makeText(context, "福分修改失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}

	private void findView() {
		listView = (ListView) view.findViewById(R.id.f_staff_lotrule_dutylot_listview);
		
	}

	
	@SuppressWarnings("unchecked")
	private void getDep(){
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				List<Rw_Sys_Group> list = ((HashMap<String,List<Rw_Sys_Group>>)runData).get("list");
				// partList is assigned before the null check, so a failed load leaves it null. An
				// empty group list stops here without loading posts.
				partList = list;
				if(list == null){
					Util.show("网络错误，请重试！",getActivity());
				}else{
					if(partList != null && partList.size() > 0){
						getData();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web=new Web(
        Web.staffManager_service,"/getAllGroup", "userId="+ Util.get(user.getUserid())+"&md5Pwd="+UserInfo.getMd5Pwd());
				HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
				map.put("list", web.getList(Rw_Sys_Group.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！",getActivity());
					}
				
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public void getData(){
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if(runData==null){
					Util.show("网络错误，请重试！",getActivity());
				}else{
					List<Rw_Sys_Station2> list = ((HashMap<String,List<Rw_Sys_Station2>>)runData).get("list");
					if(list==null){
						Util.show("网络错误，请重试！",getActivity());
						return;
					}
					dutyList = list;
					if(dutyList!=null&&dutyList.size()>0) {
						if(partList!=null&&partList.size()>0) {
							// Matches each post's groupId to a group id by checking every pair. A
							// group with a blank name is skipped, so the post keeps the name it
							// already had.
							for(int j=0;j<dutyList.size();j++) {
								for(int i=0;i<partList.size();i++) {
									if(dutyList.get(j).getGroupId().equals(partList.get(i).getId())) {
										if(!Util.isNull(partList.get(i).getGroupName().trim())) {
											dutyList.get(j).setGroupName(partList.get(i).getGroupName());
										}
									}
								}
							}
						}
						// Stepping i back after a removal rechecks the element that moved into the
						// freed slot. Removing index 2 moves the old index 3 to index 2, and that
						// element must not be skipped.
						for(int i=0;i<dutyList.size();i++) {
							if(Util.isNull(dutyList.get(i).getGroupName().trim())) {
								dutyList.remove(i);
								i--;
							}
						}
					}
					if(dutyList.size()>0) {
						// getSort returns copies that carry a group letter, and the comparator
						// below orders them by that letter.
						dutyList = getSort(dutyList);
						Collections.sort(dutyList, new Comparator<Rw_Sys_Station2>() {
							@Override
							public int compare(Rw_Sys_Station2 lhs, Rw_Sys_Station2 rhs) {
								// "#" entries go after all letters, and letters compare as
								// strings. Collections.sort is stable, so posts that share a
								// letter keep their server order.
								if (lhs.getSortGroupLetter().equals("#")&&!rhs.getSortGroupLetter().equals("#")) {
									return 1;
								} else if (!lhs.getSortGroupLetter().equals("#")&&rhs.getSortGroupLetter().equals("#")) {
									return -1;
								} else {
									return lhs.getSortGroupLetter().compareTo(rhs.getSortGroupLetter());
								}
							}
						});
						adapter.clear();
						adapter.setList(dutyList);
						adapter.updateUI();
					}else {
						// Reached when the server returned no posts or every post lacked a group
						// name.
						Util.show("还无岗位福分，请添加！",getActivity());
					}	
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// This call URL-encodes the userId and leaves gid and postId empty.
					web=new Web(
        Web.staffManager_service,"/getPostBelssing", 
							"userId="+
							URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8")+
				"&md5Pwd="+UserInfo.getMd5Pwd()+"&gid=&postId=");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				List<Rw_Sys_Station2> list = web.getList(Rw_Sys_Station2.class);
				HashMap<String, List<Rw_Sys_Station2>> map = new HashMap<String, List<Rw_Sys_Station2>>();
				map.put("list", list);		
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！",getActivity());
					}
			}
				
		});
	}
	/**
	 * Builds new Rw_Sys_Station2 objects copying the listed fields, plus a sort letter. The letter
	 * is the upper-cased first character of CharacterParser.getSelling on the group name when that
	 * is A to Z; otherwise it is "#".
	 */
	private List<Rw_Sys_Station2> getSort(List<Rw_Sys_Station2> dutyList) {
		List<Rw_Sys_Station2>sortList = new ArrayList<>();
		CharacterParser cp = new CharacterParser();
		for(int i=0;i<dutyList.size();i++) {
			Rw_Sys_Station2 rws=new Rw_Sys_Station2();
			rws.setBlessing(dutyList.get(i).getBlessing());
			rws.setCreateDate(dutyList.get(i).getCreateDate());
			rws.setGroupId(dutyList.get(i).getGroupId());
			rws.setGroupName(dutyList.get(i).getGroupName());
			rws.setId(dutyList.get(i).getId());
			rws.setLmsjId(dutyList.get(i).getLmsjId());
			rws.setName(dutyList.get(i).getName());
			if(!Util.isNull(dutyList.get(i).getGroupName().trim())) {
				String gName = dutyList.get(i).getGroupName();
				String pinyin = cp.getSelling(gName);
				// For a result starting with "c", the letter becomes "C". A digit or other symbol
				// gives "#", the same as a blank group name.
				if(pinyin.substring(0, 1).toUpperCase().matches("[A-Z]")) {
					rws.setSortGroupLetter(pinyin.substring(0, 1).toUpperCase());
				}else {
					rws.setSortGroupLetter("#");
				}
			}else {
				rws.setSortGroupLetter("#");
			}
			sortList.add(rws);
		}
		return sortList;
	}
}
