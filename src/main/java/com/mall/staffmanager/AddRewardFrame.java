/*
 * Runs the screen that moves a staff member to a new post and, optionally, to another department.
 * On creation it binds the views and reads any preselected staff member from the intent. It then
 * starts two background loads: the department list, which goes on to fetch the posts of the
 * member's current department, and the user list. Typing a name that matches a loaded user fills
 * in that user's old department, old post, uid and oldGroupId. On submit the form is checked and
 * the cause and remark are stored in `reward`. The screen then either posts the promotion record
 * directly, or first moves the user with moveUser and calls addReward only after that succeeds.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.adapter.StaffSpinnerAdapter;
import com.mall.fragment.f_Staff_part;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_User;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared mutable state ties the parts together: groupId is the chosen target department and
 * oldGroupId the current one, and the flags record whether a staff member was identified or a load
 * failed, so later clicks can retry.
 */
public class AddRewardFrame extends Activity implements View.OnClickListener, View.OnFocusChangeListener
{

	/**
	 * Name entry; each edit is matched against staff_list to identify the staff member.
	 */
	private EditText staff_manager_user;
	/**用户id*/
	private String uid = "";
	/**用户id*/
	private String userId = "";
	private TextView group_createTime;
	private TextView group_createUser;

	private Button group_submit;
	/**
	 * Holds only the cause and remark on submit; addUri turns it into the query tail for the
	 * promotion request.
	 */
	private Map<String, String> reward = new HashMap<String, String>();

	/**
	 * 调动后的职位
	 */
	private TextView add_cause;

	private EditText add_ramark;
	/**
	 * Type codes passed to show so the shared item-click handler knows whether a post or a
	 * department was picked.
	 */
	private final static int STATIONS = 1;
	private final static int PART = 2;
	/**
	 * Post names from the latest getStations call; null both before any load and when the
	 * department has no posts.
	 */
	private String[] stations = null;
	private Dialog dialog;
	private TextView part;

	/** 被调动职员的名字 **/
	private String userName;
	private TextView staffBeforeDuty;
	private TextView staffBeforePart;

	/**
	 * Filled by getData with every user returned; searched by exact real name in the text watcher.
	 */
	List<Rw_Sys_User> staff_list = new ArrayList<Rw_Sys_User>();

	//部门列表
	private List<Rw_Sys_Group> partList = null;
	//部门名字列表
	private String[] partArray = null;
	/**调动前的岗位*/
	private String userJob = "";
	/**是否获取到岗位*/
	private boolean hasJob = false;
	/**
	 * Set when the intent carries a userid or a typed name matches a loaded user; submit is
	 * refused while it is false.
	 */
	private boolean hasStaff = false;
	/**是否获取部门失败*/
	private boolean getPartfail = false;
	/**获取岗位失败*/
	private boolean getJobFail = false;
	/**要移动的部门id*/
	private String groupId = "";
	private String partName = "";
	
	/**老部门*/
	private String beforPart = "";
	/**老职务*/
	private String beforDuty = "";
	/**传入的职员信息*/
	private String staffInfo = "";



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_manager_add_reward);
		init();
	}

	/**
	 * Order matters: findView must run before getInten because getInten writes into the views, and
	 * getDep must follow getInten because it uses the oldGroupId taken from the intent.
	 */
	private void init()
	{
		findView();
		getInten();
		initTop();
		getDep();
		// At this point groupId is still empty, so the request asks for users of all groups.
		getData();
		setListener();
	}

	private void setListener()
	{
		staff_manager_user.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{

					}

					@Override
					public void afterTextChanged(Editable s)
					{
						// Only an exact match on the trimmed real name counts, and the first match
						// wins; posts are reloaded for that user's group only while no new
						// department has been chosen.
						if (staff_list != null && staff_list.size() > 0)
						{
							for (Rw_Sys_User map : staff_list)
							{
								if (staff_manager_user.getText().toString().trim().equals(map.getRealName()))
								{
									staffBeforePart.setText(map.getgName().trim());
									staffBeforeDuty.setText(map.getJob().trim());
									uid = map.getId();
									oldGroupId = map.getUserGroup();
									Log.e("group--------", map.getUserGroup() + "");
									if (Util.isNull(part.getText().toString().trim()) || "请选择部门".equals(part.getText().toString().trim()))
									{
										getStations(oldGroupId);
									}
									hasStaff = true;
									break;
								}

							}
						}
						else
						{
							// This prompt appears on every keystroke as long as no users have
							// loaded.
							Util.show("还没有职员信息，请先去添加职员！", AddRewardFrame.this);
						}
					}
				});

	}

	private void initTop()
	{
		Util.initTop(this, "职位调动", 0, null, null);
	}

	private void getData()
	{
		Util.asynTask(this, "...", new IAsynTask()
				{
					@Override
					public void updateUI(Serializable runData)
					{
						// run packs the list under the key "list"; a null list means the request
						// produced nothing usable.
						HashMap<String, List<Rw_Sys_User>> result = (HashMap<String, List<Rw_Sys_User>>) runData;
						List<Rw_Sys_User> list = result.get("list");
						if (list == null)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
						else if (list.size() > 0)
						{
							// Appends rather than replaces, so calling getData a second time would
							// duplicate entries.
							staff_list.addAll(list);
						}
					}

					public Serializable run()
					{
						User user = UserInfo.getUser();
						Web w = null;
						// An empty groupId sends a blank groupId parameter; the huge page size
						// fetches every user in one page.
						if(Util.isNull(groupId))
						{
							w = new Web(Web.staffManager_service, "/getAllUser", "userId=" + Util.get(user.getUserid())
									+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&groupId="  + "&page=1&size=9999999");
						}
						else
						{
							w = new Web(Web.staffManager_service, "/getAllUser", "userId=" + Util.get(user.getUserid())
									+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&groupId=" + groupId + "&page=1&size=9999999");
						}
						HashMap<String, List<Rw_Sys_User>> result    = new HashMap<String, List<Rw_Sys_User>>();
						List<Rw_Sys_User> 				   list      = w.getList(Rw_Sys_User.class);
						result.put("list", list);
						return result;
					}

					public void onError(Throwable e)
					{
						if (e instanceof SocketTimeoutException)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
					};
				});
	}

	/**
	 * Reads the optional extras; when a userid arrives, the name, old post and old department come
	 * from the caller instead of from name matching.
	 */
	private void getInten()
	{
		if (getIntent().hasExtra("id"))
		{
			uid = getIntent().getExtras().getString("id");
		}

		if (getIntent().hasExtra("userid"))
		{
			userId = getIntent().getExtras().getString("userid");
		}
		// A non-empty userid alone marks the staff member as known, so submit does not depend on
		// the typed name matching.
		if (!Util.isNull(userId))
		{
			hasStaff = true;
		}
		if(getIntent().hasExtra("groupId"))
		{
			oldGroupId = getIntent().getStringExtra("groupId");
		}
		if(getIntent().hasExtra("userJob"))
		{
			userJob = getIntent().getStringExtra("userJob");
		}
		Log.e("partname1 ============", getIntent().getStringExtra("groupName") + "---------------");
		if(getIntent().hasExtra("groupName"))
		{
			partName = getIntent().getStringExtra("groupName");
			Log.e("partname2 ============", partName + "---------------");
		}
		if(getIntent().hasExtra("username"))
		{
			userName = getIntent().getStringExtra("username");
		}
		

		// Locking the field keeps the text watcher from re-matching and overwriting the caller's
		// values.
		if (!Util.isNull(userId) && !Util.isNull(userName))
		{
			staff_manager_user.setText(userName);

			staff_manager_user.setEnabled(false);
		}
		
		if(!Util.isNull(userId) && !Util.isNull(userJob))
		{
			staffBeforeDuty.setText(userJob);
			beforDuty = userJob;
		}
		
		if(!Util.isNull(userId) && !Util.isNull(partName))
		{
			staffBeforePart.setText(partName);
			beforPart = partName;
		}
		
		staffInfo = getIntent().getStringExtra("staffInfo");
	}

	private void findView()
	{
		staffBeforeDuty = (TextView) findViewById(R.id.staff_duty_move_before_duty);
		staffBeforePart = (TextView) findViewById(R.id.staff_duty_move_before_part);

		add_cause = (TextView) findViewById(R.id.staff_manager_add_cause);
		add_ramark = (EditText) findViewById(R.id.staff_manager_add_ramark);

		group_createTime = (TextView) findViewById(R.id.staff_manager_add_group_createTime);
		group_createUser = (TextView) findViewById(R.id.staff_manager_add_group_createUser);

		group_submit = (Button) findViewById(R.id.staff_manager_add_group_submit);

		staff_manager_user = (EditText) findViewById(R.id.staff_manager_user);

		group_submit.setOnClickListener(this);
		add_cause.setOnClickListener(this);
		add_ramark.setOnFocusChangeListener(this);

		// The creator shows the current user's id, and the creation time shows today's date as
		// year-month-day.
		group_createUser.setText(UserInfo.getUser().getUserid());

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		group_createTime.setText(sdf.format(date));

		part = (TextView) findViewById(R.id.staff_manager_add_part);
		part.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.staff_manager_add_group_submit:

			// Checks run in order (name, known staff, post, reason), and only the first failure is
			// reported.
			if (Util.isNull(staff_manager_user.getText().toString().trim()))
			{
				Util.show("请输入职员名称", AddRewardFrame.this);
			}
			else if (!hasStaff)
			{
				Util.show("部门里没有此职员！", this);
			}
			else if (TextUtils.isEmpty(add_cause.getText().toString().trim())
					|| "请选择职位".equals(add_cause.getText().toString().trim()))
			{
				Toast.makeText(AddRewardFrame.this, "请输入调动后的职位！", Toast.LENGTH_SHORT).show();

			}
			else if (TextUtils.isEmpty(add_ramark.getText().toString().trim()))
			{
				Toast.makeText(AddRewardFrame.this, "请输入调动的原因！", Toast.LENGTH_SHORT).show();

			}
			else
			{
				reward.put("cause", add_cause.getText().toString().trim());
				reward.put("remark", add_ramark.getText().toString().trim());
				/**
				 * 部门调动，提交到移动职员
				 */
				if ("请选择部门".equals(part.getText().toString().trim()) || part.getText().toString().equals(beforPart) || groupId.equals(oldGroupId))
				{
					addReward();
				}
				else
				{
					moveUser(staffBeforePart.getText().toString().trim(),part.getText().toString().trim(), add_cause.getText().toString().trim());
				}

			}

			break;

		case R.id.staff_manager_add_cause:
			// With no department chosen, posts are looked up for the current department.
			if(Util.isNull(part.getText().toString().trim()) || "请选择部门".equals(part.getText().toString().trim()))
			{
				/**
				 * 部门还没改变时，按照原来的部门读取岗位
				 */
				groupId = oldGroupId;
			}
			// An empty post list is fetched again only if the last fetch failed; otherwise the
			// user is told there are no posts.
			if (stations == null || stations.length < 1)
			{
				if (getJobFail)
				{
					getStations(groupId);
				}
				else
				{
					Util.show("还没有岗位信息！", this);
				}
			}
			else
			{
				show(stations, STATIONS,add_cause.getText().toString().trim(),"岗位");
			}
			break;
			/**
			 * 部门调动
			 */
		case R.id.staff_manager_add_part:
			// A staff name is required before the department picker opens.
			if (Util.isNull(staff_manager_user.getText().toString().trim()))
			{
				Util.show("请输入职员名称", AddRewardFrame.this);
			}
			else if (partArray == null || partArray.length < 1)
			{
				if (getPartfail)
				{
					getDep();
				}
				else
				{
					Util.show("还没有部门信息！", this);
				}
			}
			else
			{
				show(partArray, PART,part.getText().toString().trim(),"部门");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the uid plus the encoded cause and remark; a reply other than "success" is shown to
	 * the user as the error text.
	 */
	private void addReward()
	{
		Util.asynTask(this, "正在提交信息...", new IAsynTask()
				{
					@Override
					public void updateUI(Serializable runData)
					{
						if (runData == null)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
						else
						{
							String result = (String) runData;
							if (result.equals("success"))
							{
								Toast.makeText(AddRewardFrame.this, "调动成功", Toast.LENGTH_SHORT).show();
								// When opened for a specific user, the record screen is reopened
								// for that uid; otherwise the staff list flag is set and the
								// screen just closes.
								if (!Util.isNull(userId))
								{
									// The existing record screen is finished first, so only the
									// newly started one remains.
									if (PromotionRecordFrame.recordFrame != null)
										PromotionRecordFrame.recordFrame.finish();
									Intent intent = new Intent(AddRewardFrame.this, PromotionRecordFrame.class);
									intent.putExtra("userid", uid);
									intent.putExtra("username", userName);
									startActivity(intent);
									finish();
								}
								else
								{
									f_Staff_part.load = true;
									finish();
								}
							}
							else
							{
								Toast.makeText(AddRewardFrame.this, result, Toast.LENGTH_SHORT).show();
							}

						}
					}

					public Serializable run()
					{

						Web w = null;
						try
						{
							w = new Web(Web.staffManager_service, "/addPromotionInfo", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")
									+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&uid=" + uid + "&" + addUri());
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						String result = w.getPlan();
						return result;
					}

					public void onError(Throwable e)
					{
						if (e instanceof SocketTimeoutException)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
					};
				});
	}

	/**
	 * Loads the post names for department gid into stations; onError sets getJobFail so a later
	 * click on the post field triggers a retry.
	 */
	private void getStations(final String gid)
	{
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask()
				{
					@Override
					public void updateUI(Serializable runData)
					{
						HashMap<String, List<Rw_Sys_Station>> ret = (HashMap<String, List<Rw_Sys_Station>>) runData;

						List<Rw_Sys_Station> list = ret.get("list");


						if (list == null)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
						else
						{
							// An empty post list clears the previous stations array.
							if (list.size() == 0)
							{
								stations = null;
							}
							else
							{
								stations = new String[list.size()];
								for (int i = 0; i < list.size(); i++)
								{
									stations[i] = list.get(i).getName();
								}
							}

						}
					}

					public Serializable run()
					{

						Web w = new Web(Web.staffManager_service, "/getGroupPost", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd()
								+ "&gid=" + gid);

						HashMap<String, List<Rw_Sys_Station>> ret = new HashMap<String, List<Rw_Sys_Station>>();

						List<Rw_Sys_Station> list = w.getList(Rw_Sys_Station.class);
						
						ret.put("list", list);

						return ret;
					}

					public void onError(Throwable e)
					{
						getJobFail = true;
						if (e instanceof SocketTimeoutException)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
					};
				});

	}

	/**
	 * Builds "key=value&key=value" with UTF-8 URL-encoded values and raw keys, then drops the
	 * trailing '&'; for example cause "A B" and remark "x" become "cause=A+B&remark=x", in HashMap
	 * iteration order. With an empty map, deleteCharAt(-1) throws, the catch swallows it, and the
	 * result is an empty string.
	 */
	private String addUri()
	{
		StringBuilder uri = new StringBuilder();
		try
		{

			Iterator<Map.Entry<String, String>> iterator = reward.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, String> mEntry = (Map.Entry<String, String>) iterator.next();
				uri.append(mEntry.getKey() + "=");
				uri.append(URLEncoder.encode(mEntry.getValue(), "UTF-8")).append("&");
			}
			uri.deleteCharAt(uri.length() - 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return uri.toString();
	}

	@Override
	public void onFocusChange(View v, boolean arg1)
	{
		// Acts only when focus leaves the remark field, reminding the user to fill in the reason.
		if (!arg1)
		{
			switch (v.getId())
			{
			case R.id.staff_manager_add_ramark:
				if (TextUtils.isEmpty(add_ramark.getText().toString().trim()))
				{
					Toast.makeText(AddRewardFrame.this, "请输入调动的原因！", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 弹出选择列表对话框
	 */
	private void show(final String[] strings, final int type,final String message,final String title)
	{
		// The layout is inflated with a null parent, so its root layout params are not applied;
		// the dialog width is set separately below.
		RelativeLayout r = (RelativeLayout) LayoutInflater.from(AddRewardFrame.this).inflate(R.layout.staff_spinner_dialog, null);

		dialog = new AlertDialog.Builder(AddRewardFrame.this).create();
		/**
		 * 获取手机屏幕分辨率
		 */
		final DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		final int width = dm.widthPixels;   
		// The content view is replaced only after show(), because AlertDialog installs its own
		// layout when it is first shown and would otherwise overwrite r.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog takes four fifths of the screen width; for example, 1080 pixels gives 864.
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);   // 设置生效
		dialog.getWindow().setContentView(r);  // 通过获取对话框的窗口，通过setContentView()设置需要显示的内容
		dialog.setCanceledOnTouchOutside(true);
		ListView types = (ListView) r.findViewById(R.id.types);
		TextView Title = (TextView) r.findViewById(R.id.dialog_staff_spinner_title);
		Title.setText(title);
		types.setAdapter(new StaffSpinnerAdapter(strings, message, AddRewardFrame.this));
		// Scrolls to the entry equal to the current value; if names repeat, the last match wins.
		for (int i = 0; i < strings.length; i++)
		{
			if(message.equals(strings[i]))
			{
				types.setSelection(i);
			}
		}
		types.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
					{
						switch (type)
						{
						case STATIONS:
							// The dialog was opened with stations itself, so the clicked index is
							// valid in stations.
							add_cause.setText(stations[arg2]);

							break;
						case PART:
							String p = part.getText().toString();
							part.setText(strings[arg2]);
							// The index maps into partList because getDep builds partArray from
							// partList in the same order.
							groupId = partList.get(arg2).getId();
							// Only a real change of department clears the chosen post and reloads
							// the posts for the new groupId.
							if(!p.equals(strings[arg2]))
							{
								userJob = "";
								add_cause.setText("");
								getStations(groupId);
							}
							break;

						default:
							break;
						}

						dialog.dismiss();

					}
				});
	}
	/**
	 * 原部门id
	 */
	private String oldGroupId  = "";
	
	/**
	 * Loads all departments, fills in the old department label when it is empty by matching
	 * oldGroupId, builds partArray, and then chains a post load for oldGroupId; onError sets
	 * getPartfail so the department picker can retry.
	 */
	private void getDep()
	{
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask()
				{
					@Override
					public void updateUI(Serializable runData)
					{
						HashMap<String, List<Rw_Sys_Group>> ret = (HashMap<String, List<Rw_Sys_Group>>) runData;

						List<Rw_Sys_Group> list = ret.get("list");

						// Assigned before the null check, so after a failed load partList is null.
						partList = list;

						if (list == null)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
						else
						{
							// The caller's department name takes precedence; the id lookup fills
							// the label only when nothing was shown yet.
							if(Util.isNull(staffBeforePart.getText().toString().trim()) && list != null && list.size() > 0 && !Util.isNull(oldGroupId))
							{
								for (Rw_Sys_Group map : list)
								{
									
									if (map.getId().equals(oldGroupId))
									{
										staffBeforePart.setText(map.getGroupName().trim());
										break;
									}
								}
							}
							partArray = new String[list.size()];
							for (int i = 0; i < list.size(); i++)
							{
								/**
								 * 保存部门名称
								 */
								partArray[i] = list.get(i).getGroupName();
							}
							/**
							 * 读取岗位信息
							 */
							getStations(oldGroupId);
						}
					}

					public Serializable run()
					{
						Web w = new Web(Web.staffManager_service, "/getAllGroup", "userId=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd());

						HashMap<String, List<Rw_Sys_Group>> map    = new HashMap<String, List<Rw_Sys_Group>>();
						List<Rw_Sys_Group> 					list   = w.getList(Rw_Sys_Group.class);
										
						map.put("list", list);

						return map;
					}

					public void onError(Throwable e)
					{
						getPartfail = true;
						if (e instanceof SocketTimeoutException)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
					};
				});
	}

	/**
	 * Sends uid, oldGroupId, groupId and the URL-encoded new post to the move endpoint; on
	 * "success" it chains addReward, so the promotion record is written only after the move
	 * succeeds.
	 */
	private void moveUser(final String oldGroup,final String newGroup,final String newJob)
	{
		Util.asynTask(this, "正在执行移动分组...", new IAsynTask()
				{
					@Override
					public void updateUI(Serializable runData)
					{
						if (runData == null)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
						else
						{
							String result = (String) runData;
							if (result.equals("success"))
							{
								Toast.makeText(AddRewardFrame.this, "移动成功", Toast.LENGTH_SHORT).show();
								addReward();
							}
							else
							{
								Toast.makeText(AddRewardFrame.this, result, Toast.LENGTH_SHORT).show();
							}
						}
					}

					public Serializable run()
					{
						addUri();
						Web w = null;
						try
						{
							w = new Web(Web.staffManager_service, "/moveUser", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8") + "&md5Pwd=" + UserInfo.getMd5Pwd() +
									"&uid=" + uid + "&oldGroup=" + oldGroupId + "&newGroup="+ groupId + "&newJob=" + URLEncoder.encode(newJob, "UTF-8"));
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						String result = w.getPlan();
						return result;
					}
					public void onError(Throwable e)
					{
						if (e instanceof SocketTimeoutException)
						{
							Util.show("网络错误，请重试！", AddRewardFrame.this);
						}
					};
				});
	}

}
