/*
 * Shows, edits and saves one staff record, in add mode when no "id" extra arrives and in edit mode
 * otherwise. onCreate binds the views, fills the choice arrays and reads the extras. In edit mode
 * it loads the record, then the departments, then the posts of the chosen department, then the
 * points bound to that post. Edits arrive from pick dialogs, date pickers and sub-screens through
 * onActivityResult, and each sets NeedSave when it differs from the snapshot taken in
 * showStaffInfo. Saving by the confirm button or Back validates the fields, may upload a photo in
 * chunks over SOAP, builds uriPath and posts it; a failure opens showFialDialog, which can retry.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.BitmapUtils;
import com.LanmeLia.util.CheckPAndI;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.util.time.MyDateTimePickerDialog;
import com.LanmeLia.web.Web;
import com.mall.adapter.StaffSpinnerAdapter;
import com.mall.fragment.f_Staff_staff;
import com.mall.happlylot.HapplyLotFrame;
import com.mall.happlylot.HapplyLotUtil;
import com.mall.model.Data;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_Station2;
import com.mall.model.Rw_Sys_User;
import com.mall.model.Rw_Sys_Zone;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.model.Zone;
import com.squareup.picasso.Callback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Each *_REQUEST constant is both the request code given to startActivityForResult and the result
 * code onActivityResult expects back. For example, a name edit is applied only when Staff_info
 * returns result code 54635 for request 54635.
 */
public class a_AddStaffInfo extends Activity {
	// 基本信息
	public static final int NAME_REQUEST = 54635;
	public static final int USERID_REQUEST = 54637;
	public static final int ACCOUNT_REQUEST = 54636;
	public static final int PHONE_REQUEST = 54638;
	public static final int ADDRESS_REQUEST = 54639;
	public static final int SCHOOL_REQUEST = 54640;
	// 其他信息
	public static final int WORKEXP_REQUEST = 54641;
	public static final int REMARK_REQUEST = 54642;
	//城市
	public static final int CITY_REQUEST = 54643;
	/**
	 * Request code for the province/city picker. The picker's result codes 1819 and 1817 decide
	 * which extras are read. It has the same value as WORKWAYS_TYPE, but the two are matched in
	 * separate switches, one on request codes and one on dialog types.
	 */
	public static final int FROM_CITY_REQUEST = 1817;
	// 点击list的类型
	private static final int MARRY_TYPE = 1813, XULI_TYPE = 1814, 
			PARTS_TYPE = 1815, JOBS_TYPE = 1816, WORKWAYS_TYPE = 1817,
			 SEX_TYPE = 1811, NATION_TYPE = 1812;

	/**
	 * Public static handle that findView sets to the newest instance; this class never resets it.
	 */
	public static a_AddStaffInfo addStaffInstance = null;

	private Context context;
	private ImageView jibenUp, jibenDown, staffUp, staffDown, otherUp,
			otherDown, topBack, topList, Photo;// 箭头，返回，列表,照片
	private View nameView, IdView,
			jobView, phoneView, sexView, nationView, accountView, birthdayView,
			cityView, addressView, schoolView, marryView, xuliView,
			biyeTimeView, partView, dutyLotView, overTimeView,
			inTimeView, jibenView, staffView, otherView, workWayView,
			workJingliView, remarkView;// 需要点击的view
	private TextView nameTop, name, sex, nation, account, ID,
			birthday, phone, marry, city, address, school, xuli,
			biyeTime, part, job, dutyLot, workWay, inTime, overTime, workExp,
			remark, topTitle;
	//快乐五彩
	private TextView happyStart, happyEnd;
	private View happyView,happyAllView;
	private Button staff_manager_add_delete, staff_manager_add_update;// 添加或者修改，以及删除按钮
	private View jibenInfoView, staffInfoView, otherInfoView;// 基本信息、职员信息、其他信息全部显示内容
	/**
	 * Empty or null means add mode. It starts from the "id" extra and is overwritten with the id
	 * of the loaded record, so setView, checkInfo and onKeyDown all branch on it.
	 */
	private String staff_Id = "";// 职员id
	/**
	 * Department id from the "groupId" extra, from the loaded record or from a department pick. It
	 * drives getStations and getData and is sent as the "group" parameter.
	 */
	private String staffPartId = "";// 员工所在部门
	private String staff_Uid = "";// 员工账号
	private String userName = "";//员工名字
	private String fufenAll = "";//员工总福分
	/**
	 * Accounts already linked, joined by "--"; getInten splits them into accountArray so that
	 * checkInfo and onKeyDown can refuse to link the same member account twice.
	 */
	private String accountNum="";//公司已经关联的账号
	private boolean showJiben = true;// 显示基本信息
	private boolean showStaff = true;// 显示职员信息
	private boolean showOther = true;// 显示其他信息
	/**
	 * Set whenever a picked or edited value differs from its snapshot. Date fields are compared
	 * only at save or Back time, because the date picker writes into the TextView without touching
	 * this flag.
	 */
	private boolean NeedSave = false;// 是否需要保存
	/**
	 * AddNew and UpData record which save path ran last. If the save fails, showFialDialog's retry
	 * button uses them to repeat the same request.
	 */
	private boolean AddNew = false;// 点击确定添加新职员
	private boolean UpData = false;// 点击确定更新职员信息
	/**
	 * Set only when a save returns null or an error text. Together with an empty message it
	 * switches showFialDialog to its retry layout.
	 */
	private boolean fail = false;// 是否添加或者上传失败

	/**
	 * Set when a new photo was uploaded in edit mode, so updateStaff shows the upload toast
	 * instead of the update toast.
	 */
	private boolean UPPhoto = false;// 本地上传头像成功
	/**
	 * True once a photo was picked. In add mode checkInfo then uploads it before the record is
	 * created, because the new record needs the uploaded path.
	 */
	private boolean choicePic = false;// 是否选择了手机上图片
	private Rw_Sys_User staff_Info = new Rw_Sys_User();// 职员信息
	private List<Rw_Sys_Group> PartList = new ArrayList<Rw_Sys_Group>();// 部门列表
	private List<Rw_Sys_Station> jobList = new ArrayList<Rw_Sys_Station>();// 岗位列表
	private List<Rw_Sys_Zone> areaList = new ArrayList<Rw_Sys_Zone>(); // 区域--- 城市列表
	private List<Rw_Sys_Station2> dutyList = new ArrayList<Rw_Sys_Station2>();// 岗位福分列表
	private int width, height;
	private PopupWindow distancePopup = null;
	/**
	 * Holds the stored photo URL after a load, then the local file path after a pick, and finally
	 * the uploaded URL. Whatever it holds when the path is built is sent as userPhoto.
	 */
	private String photoPath = "";
	/**
	 * Query-string tail that getUpdataPath or getAddnewPath builds. It starts with "&" and is
	 * appended after the login parameters; the retry button reuses it if it is not empty.
	 */
	private String uriPath = "";
	private String cityName = "";
	/**
	 * City area id from the record or the picker. When it is empty at build time it is replaced by
	 * "0".
	 */
	private String areaId = "";//城市区域的id
	private String province = "";//省份
	/**
	 * Province list. onResume loads it on a timer thread, and cityView hands it to the picker once
	 * it is filled.
	 */
	private List<Zone> shenZone = null;//  省份--- 城市列表
	private String[] partsArray, sexArray, accountArray,
			marryArray, xueLiArray, jobsArray, workWayAyyay;// array;
	//原来的信息，用于判断是否修改
	private String sexInfo = "", nationInfo = "", birthdayInfo = "",
			marryInfo = "", addressInfo = "", xuliInfo = "", biyeInfo = "",
			partInfo = "", jobInfo = "", 
			workWayInfo = "", intimeInfo = "", overTimeInfo = "";
	//职员所属部门名称
	private String partName = "";
	//工作经历
	private String workExpInfo = "";
	/**
	 * Full-size mutable copy of the picked image, used for the upload. The Photo view shows a
	 * smaller copy with rounded corners instead.
	 */
	private Bitmap userBitmap;
	private ArrayList<String> mSelectPath;
	/**
	 * Shared dialog field used by getTime and updateDialog. updateDialog reassigns it on each
	 * call.
	 */
	private Dialog dialog;
	//岗位名称
	private String jobName = "";
	private String jobId="";
	//岗位绑定福分
	private String dutyBlessing = "";;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The super call must come before setContentView, and the layout must be set before init
		// can find any views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_manager_add_staff2);
		// Stored before init because getData casts this context to an Activity for its progress
		// dialog.
		context = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// findView must run first, since every later step reads the views. getInten must run
		// before setView, because setView chooses between add and edit mode from staff_Id.
		findView();
		setArray();// 类型
		getInten();// 获取传递来的信息
		setView();// 根据是否有传递过来的inten来设置初始化的view
		setListener();//设置监听事件
	}

	/**
	 * The chosen string itself is shown, compared with the snapshot and submitted. Changing a
	 * spelling here therefore changes the value sent to the server.
	 */
	private void setArray() {
		marryArray = new String[] { "未婚", "已婚" };
		xueLiArray = new String[] { "本科", "小学", "初中", "高中", "中专", "高职", "大专",
				"硕士研究生", "博士研究生" };
		workWayAyyay = new String[] { "全职", "试用", "实习", "离职" };
		sexArray=new String[]{"男","女"};
		}

	/**
	 * Wires every clickable row. Rows edited as text open Staff_info with a "type" key and the
	 * current text, rows with fixed choices open showDialogForSelect, and date rows open the date
	 * picker.
	 */
	private void setListener() {
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens the action popup; the rows of the popup come from the list_item2 layout and not
		// from these three strings.
		topList.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				List<String>	lists = new ArrayList<String>();
					lists.add("移动部门");
					lists.add("奖惩记录");
					lists.add("升职记录");
				getPopup(lists);
				// getPopup either builds a new popup or closes the one already on screen, so this
				// call follows it.
				distancePopup.showAsDropDown(v);
			}
		});

		// Leaves without saving, whatever has been edited.
		staff_manager_add_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Confirm button: closes at once when nothing changed, otherwise runs checkInfo, which
		// validates and saves.
		staff_manager_add_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 添加修改
				Log.e("点击了", "1");
				// Dates are compared here because the picker writes into the TextView directly. In
				// add mode the snapshots are "", so any chosen date counts as a change.
				if(!birthdayInfo.equals(birthday.getText().toString())){
					Log.e("点击了", "2");
					NeedSave=true;
				}
				if(!biyeInfo.equals(biyeTime.getText().toString())){
					Log.e("点击了", "3");
					NeedSave=true;
				}
				if(!intimeInfo.equals(inTime.getText().toString())){
					Log.e("点击了", "4");
					NeedSave=true;
				}
				if(!overTimeInfo.equals(overTime.getText().toString())){
					Log.e("点击了", "5");
					NeedSave=true;
				}
				if(!NeedSave){
					Log.e("点击了", "6");
					finish();
				}else{
					checkInfo();
				}
			}
		});
		
		// Opens the image selector for one image with the camera offered. The result comes back
		// with request code 1, which onActivityResult handles before its switch.
		Photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 相册上传
				
				Intent intent = new Intent(a_AddStaffInfo.this,
						MultiImageSelectorActivity.class);
				intent.putExtra(
						MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
				intent.putExtra(
						MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
						1);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
						MultiImageSelectorActivity.MODE_SINGLE);
				// Pre-selects the earlier choice only when mSelectPath holds paths.
				if (mSelectPath != null && mSelectPath.size() > 0) {
					intent.putExtra(
							MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
							mSelectPath);
				}
				startActivityForResult(intent, 1);
			}
		});
		
		//快乐五彩
		happyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the points screen with the record's linked account, name, points, password
				// and post, plus the total points formatted in showStaffInfo. happyView becomes
				// visible only after a record has been shown.
				Intent intent = new Intent(a_AddStaffInfo.this,
						HapplyLotFrame.class);
				intent.putExtra("userid", staff_Info.getJoinUserId());
				intent.putExtra("username", staff_Info.getRealName());
				intent.putExtra("fufen", staff_Info.getBlessing());
				intent.putExtra("password", staff_Info.getPassWord());
				intent.putExtra("role", staff_Info.getJob());
				intent.putExtra("allfufen", fufenAll.trim());
				startActivity(intent);
			}
		});
		
		// Staff_info edits one value selected by "type". It must reply with result code
		// NAME_REQUEST, or onActivityResult ignores the answer.
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "name");
				intent.putExtra("info", name.getText().toString());
				startActivityForResult(intent, NAME_REQUEST);
			}
		});
		// The current text pre-selects the matching row; SEX_TYPE routes the pick to case 1811.
		sexView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogForSelect(sexArray, SEX_TYPE, sex.getText().toString()
						.trim(), "性别");
			}
		});
		// showEthnic always pre-selects "汉" rather than the current value.
		nationView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showEthnic();
			}
		});

		// The account typed here is checked against accountArray before any save.
		accountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "account");
				intent.putExtra("info", account.getText().toString());
				startActivityForResult(intent, ACCOUNT_REQUEST);
			}
		});
		IdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "userid");
				intent.putExtra("info", ID.getText().toString());
				startActivityForResult(intent, USERID_REQUEST);
			}
		});
		// Collapses or expands the basic-info section and swaps the arrow icons. showJiben starts
		// true because the section begins expanded.
		jibenView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showJiben) {
					jibenInfoView.setVisibility(View.VISIBLE);
					jibenDown.setVisibility(View.GONE);
					jibenUp.setVisibility(View.VISIBLE);
					showJiben = true;
				} else {
					jibenInfoView.setVisibility(View.GONE);
					jibenUp.setVisibility(View.GONE);
					jibenDown.setVisibility(View.VISIBLE);
					showJiben = false;
				}
			}
		});
		// The picker writes the chosen date straight into birthday; NeedSave is worked out later
		// by comparing with birthdayInfo.
		birthdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(birthday);
			}
		});
		phoneView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "phone");
				intent.putExtra("info", phone.getText().toString());
				startActivityForResult(intent, PHONE_REQUEST);
			}
		});
		marryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogForSelect(marryArray, MARRY_TYPE, marry.getText()
						.toString().trim(), "婚姻状况");
			}
		});
		// Passes the province list only if onResume's timer has already filled it; otherwise the
		// picker gets no "shenZone" extra.
		cityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,a_SelectProvice.class);
				if(shenZone!=null){
					intent.putExtra("shenZone", (Serializable)shenZone);
				}
				startActivityForResult(intent, FROM_CITY_REQUEST);
			}
		});
		// Free-text address. The city picker also overwrites this field with its "a-b-c" string.
		addressView.setOnClickListener(new OnClickListener() {//详细地址
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "address");
				intent.putExtra("info", address.getText().toString());
				startActivityForResult(intent, ADDRESS_REQUEST);
			}
		});
		schoolView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "school");
				intent.putExtra("info", school.getText().toString());
				startActivityForResult(intent, SCHOOL_REQUEST);
			}
		});
		xuliView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogForSelect(xueLiArray, XULI_TYPE, xuli.getText()
						.toString().trim(), "学历");
			}
		});
		// Same date flow as birthday, compared with biyeInfo at save time.
		biyeTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(biyeTime);
			}
		});
		// Same collapse and expand toggle for the staff-info section, tracked by showStaff.
		staffView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showStaff) {
					staffInfoView.setVisibility(View.VISIBLE);
					staffDown.setVisibility(View.GONE);
					staffUp.setVisibility(View.VISIBLE);
					showStaff = true;
				} else {
					staffInfoView.setVisibility(View.GONE);
					staffDown.setVisibility(View.VISIBLE);
					staffUp.setVisibility(View.GONE);
					showStaff = false;
				}
			}
		});
		// partsArray is null before the first successful getDep and empty when the server returned
		// no departments; both cases only show a toast.
		partView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( partsArray==null) {
					Toast.makeText(a_AddStaffInfo.this, "没有部门信息，请检查网络",
							Toast.LENGTH_SHORT).show();
				} else if (partsArray.length < 1) {
					Toast.makeText(a_AddStaffInfo.this, "没有部门信息，请检查网络",
								Toast.LENGTH_SHORT).show();
				} else {
					// A missing or empty department list triggers a reload instead of showing an
					// empty dialog.
					if (PartList == null || PartList.size() < 1) {
						getDep();
					} else {
						showDialogForSelect(
									partsArray,
									PARTS_TYPE,
									part.getText().toString().trim(),
									"部门");
					}

				}
			}
		});
		// jobsArray is null until getStations returns at least one post for the current
		// department, so the toast also covers the case where no department has been picked yet.
		jobView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jobsArray== null) {
					Toast.makeText(a_AddStaffInfo.this, "该部门下暂无岗位，请添加",
							Toast.LENGTH_SHORT).show();
				} else {
					// A department must be shown before posts can be picked, because the posts
					// belong to staffPartId.
					if(TextUtils.isEmpty(part.getText().toString().trim())){
						Toast.makeText(a_AddStaffInfo.this, "请选择部门",
								Toast.LENGTH_SHORT).show();
					}else{
						showDialogForSelect(jobsArray, JOBS_TYPE, job
								.getText().toString().trim(), "职位");
					}
				}
			}
		});
		// Acts only while the points field is empty: without a department it asks for one,
		// otherwise it fills in "0".
		dutyLotView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isNull(dutyLot.getText().toString().trim())) {
					if (Util.isNull(part.getText().toString().trim())||"(未填写)".equals(part.getText().toString().trim())) {
						Util.show("请先选择部门", a_AddStaffInfo.this);
					}else{
						dutyLot.setText("0");
					}
				}
			}
		});
		workWayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogForSelect(workWayAyyay, WORKWAYS_TYPE, workWay
						.getText().toString().trim(), "用工形式");
			}
		});
		// Entry date and probation end date use the same picker and are compared with intimeInfo
		// and overTimeInfo.
		inTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(inTime);
			}
		});
		overTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTime(overTime);
			}
		});
		// Same collapse and expand toggle for the other-info section, tracked by showOther.
		otherView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showOther) {
					otherInfoView.setVisibility(View.VISIBLE);
					otherDown.setVisibility(View.GONE);
					otherUp.setVisibility(View.VISIBLE);
					showOther = true;
				} else {
					otherInfoView.setVisibility(View.GONE);
					otherDown.setVisibility(View.VISIBLE);
					otherUp.setVisibility(View.GONE);
					showOther = false;
				}
			}
		});
		// Sends workExpInfo, the full text, because the row itself only shows "查看" once experience
		// exists.
		workJingliView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "workexp");
				intent.putExtra("info", workExpInfo);
				startActivityForResult(intent, WORKEXP_REQUEST);
			}
		});
		remarkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(a_AddStaffInfo.this,
						Staff_info.class);
				intent.putExtra("type", "remark");
				intent.putExtra("info", remark.getText().toString());
				startActivityForResult(intent, REMARK_REQUEST);
			}
		});

	}

	/**
	 * Dialog for binding points to a post, sized to four fifths of the screen width. Its
	 * department and post fields are prefilled from the screen and disabled. On confirm it checks
	 * that all three fields have text and calls addDutyLot with staffPartId, not with the
	 * department name typed in the dialog.
	 */
	private void showAddDutyLotDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		DisplayMetrics dm = new DisplayMetrics();
		Display display;
		display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		dialog.setContentView(R.layout.dialog_happylot_duty);
		LinearLayout dlayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_happylot_duty_layout);
		final EditText edPartName = (EditText) dialog
				.findViewById(R.id.dialog_happylot_ed_part_name);
		edPartName.setText(part.getText().toString().trim());
		edPartName.setEnabled(false);
		final EditText edjobNum = (EditText) dialog
				.findViewById(R.id.dialog_happylot_ed_duty_number);
		final EditText edjobName = (EditText) dialog
				.findViewById(R.id.dialog_happylot_ed_duty_name);
		// When the screen has no post yet, the prompt text goes into the screen's job field
		// instead of the dialog.
		if(!Util.isNull(job.getText().toString().trim())){
			edjobName.setText(job.getText().toString().trim());
		}else{
			job.setText("请选择部门");
		}
		
		edjobName.setEnabled(false);
		edjobName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (jobsArray== null) {
					Toast.makeText(a_AddStaffInfo.this, "该部门下暂无岗位，请添加",
							Toast.LENGTH_SHORT).show();
				} else {
						showDialogForSelect(jobsArray, JOBS_TYPE, job
								.getText().toString().trim(), "职位");
						if(!Util.isNull(job.getText().toString().trim())){
							edjobName.setText(job.getText().toString().trim());
						}
					}
				}
		});
		final Button dsure = (Button) dialog
				.findViewById(R.id.dialog_happylot_button_duty_sure);
		Button dcancel = (Button) dialog
				.findViewById(R.id.dialog_happylot_ed_duty_cancel);
		TextView view1 = (TextView) dialog
				.findViewById(R.id.dialog_happylot_duty_name);
		// Integer steps: a 1080-pixel screen gives 1080 / 5 = 216, and 216 * 4 = 864 pixels wide.
		LinearLayout.LayoutParams dllp = new LinearLayout.LayoutParams(
				dm.widthPixels / 5 * 4, LinearLayout.LayoutParams.WRAP_CONTENT);
		dlayout.setLayoutParams(dllp);
		dsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isNull(edPartName.getText().toString().trim())) {
					Util.show("请输入部门名称！", a_AddStaffInfo.this);
				} else if (Util.isNull(edjobName.getText().toString().trim())) {
					Util.show("请输入岗位名称！", a_AddStaffInfo.this);
				} else if (Util.isNull(edjobNum.getText().toString().trim())) {
					Util.show("请输入岗位分值！", a_AddStaffInfo.this);
				} else {
					// The dialog is dismissed before the request starts, so cancelling the
					// progress does not bring the dialog back.
					dialog.dismiss();
					String partName = edPartName.getText().toString().trim();
					String dutyName = edjobName.getText().toString().trim();
					String lotNum = edjobNum.getText().toString().trim();
					addDutyLot(staffPartId, dutyName, lotNum);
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
	 * Posts a new post with its points to /addGroupPost, with each value URL-encoded. The reply
	 * "success" closes the whole screen; any other reply text is shown as the message, and null
	 * means a network failure.
	 */
	public void addDutyLot(final String partId, final String dutyName,
			final String lotNum) {
		Util.asynTask(a_AddStaffInfo.this, "正在添加岗位福分...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
				} else {
					// The "" + prefix turns the reply into a String before it is compared.
					String back = "" + runData.toString();
					if (back.equals("success")) {
						Util.show("添加成功", a_AddStaffInfo.this);
						a_AddStaffInfo.this.finish();
					} else {
						Util.show("" + runData.toString(), a_AddStaffInfo.this);
					}
				}
			}

			@Override
			public Serializable run() {
				User user = UserInfo.getUser();
				Web web = new Web(Web.staffManager_service, "/addGroupPost",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&groupId=" + encodeParam(partId)
								+ "&name=" + encodeParam(dutyName) + "&blessing=" + encodeParam(lotNum));
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				// Only timeouts are reported; any other error is silent here.
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			}
		});
	}

	/**
	 * 初始化需要显示的view
	 */
	private void setView() {
		// In add mode the popup menu is hidden and departments load at once. In edit mode the
		// record loads first, and getDep runs after it arrives so the department name can be
		// matched against the record.
		if (Util.isNull(staff_Id)) {
			topTitle.setText("添加职员");
			topList.setVisibility(View.GONE);
			getDep();
		} else {
			topTitle.setText("职员信息");
			topList.setVisibility(View.VISIBLE);
			getStaffInfo();
		}
	}
/**
 * Fetches the record by staff_Id with the current login, whose user id is URL-encoded. A non-null
 * result goes to showStaffInfo, and departments are loaded after the record either way, so the
 * department name is resolved later.
 */
private void getStaffInfo(){
	Util.asynTask(a_AddStaffInfo.this, "加载职员信息...", new IAsynTask() {
		@Override
		public void updateUI(Serializable runData) {
			if (runData == null) {
				Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			} else {
				staff_Info = (Rw_Sys_User) runData;
				if (staff_Info != null) {
					Log.e("获取的职员信息",
							staff_Info.getId() + "++++"
									+ staff_Info.getUserId());
					showStaffInfo(staff_Info);
				}
				// showStaffInfo can only name the department if PartList is already loaded, which
				// is not yet true on a first load. getDep sets the department text once the list
				// arrives.
				getDep();
			}
		}
		@Override
		public Serializable run() {
			Web web = null;
			try {
				// If encoding fails, web stays null and the getObject call below throws, which
				// sends the task to onError.
				web = new Web(Web.staffManager_service,
						"/getStaffUserById", "id="
								+ staff_Id + "&userId="+URLEncoder.encode(UserInfo
										.getUser().getUserid(), "UTF-8")+"&md5Pwd="+UserInfo.getMd5Pwd());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("账户名----"
					+ UserInfo.getUser().getUserid());
			Rw_Sys_User rw_Sys_User = web
					.getObject(Rw_Sys_User.class);
			if (rw_Sys_User != null) {
				// Set on the background thread before updateUI runs. Without a new pick, this
				// stored photo URL is what a later update sends back.
				photoPath = rw_Sys_User.getUserPhoto();
			}
			return rw_Sys_User;
		}

		@Override
		public void onError(Throwable e) {
			if (e instanceof SocketTimeoutException)
				Util.show("网络错误，请重试！", a_AddStaffInfo.this);
		}
	});
}
	/**
	 * 设置staff的信息显示
	 * 
	 * @param user
	 */
	private void showStaffInfo(Rw_Sys_User user) {
		happyView.setVisibility(View.VISIBLE);
		// staff_Uid, partName, staff_Id, staffPartId and areaId are taken from the record, so
		// later saves and popup screens use the server's values.
		staff_Uid = user.getUserId();
		partName = user.getgName();
		staff_Id = user.getId();
		staffPartId = user.getUserGroup();
		areaId = user.getCity();
		// Icon
		if (user.getUserPhoto() != null&&!Util.isNull(user.getUserPhoto().trim())) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels / 4;
			android.widget.RelativeLayout.LayoutParams rlp = ((android.widget.RelativeLayout.LayoutParams) Photo
					.getLayoutParams());
			rlp.width = width;
			rlp.height = width;
			Photo.getLayoutParams();
			// The callback shows the default picture when loading fails or when the load leaves no
			// drawable.
			BitmapUtils.loadBitmap(user.getUserPhoto(), Photo, width, width, new Callback() {
				@Override
				public void onSuccess() {
					if(Photo.getDrawable()==null)
						Photo.setImageResource(R.drawable.a_staffinfo_photo);
				}
				@Override
				public void onError() {
					Photo.setImageResource(R.drawable.a_staffinfo_photo);
				}
			});
		}
		
		// Points that are not numeric count as 0.0. fufenAll holds the double as text: 12.5 gives
		// "12.5", shown as "12" and ".5", while 12.0 gives end "0", which is widened so the
		// display reads "12" and ".00".
		if(user.getBlessing()!=null){
			double zj=0.00;
			if(Util.isDouble(user.getBlessing())){
				zj = Double.parseDouble(user.getBlessing());
			}
			fufenAll=""+zj;
			happyAllView.setVisibility(View.VISIBLE);
		
			// 右下角福分
			if(!Util.isNull(fufenAll)){
				String[] ss = fufenAll.split("\\.");
				String start, end;
				if (ss.length > 0) {
					start =  ss[0];
				} else {
					start = "0";
				}
				if (ss.length > 1) {
					end = ss[1];
					if ("0".equals(end)) {
						end = "00";
					}
				} else {
					end = "00";
				}
				happyStart.setText(start);
				happyEnd.setText("."+end);
			}else{
				String[] ss = "0".split("\\.");
				String start, end;
				if (ss.length > 0) {
					start =  ss[0];
				} else {
					start = "0";
				}
				if (ss.length > 1) {
					end = ss[1];
					if ("0".equals(end)) {
						end = "00";
					}
				} else {
					end = "00";
				}
				happyStart.setText(start);
				happyEnd.setText("."+end);
			}
		}
		// name
		if (!Util.isNull(user.getRealName().trim())) {
			name.setText(user.getRealName());
			nameTop.setText(user.getRealName());
			userName = user.getRealName().trim();
		} else {
			name.setHint("(未填写)");
		}

		// sex
		if (user.getSex() != null) {
			if (!Util.isNull(user.getSex().trim())) {
				sex.setText(user.getSex());
			} else {
				sex.setHint("(未填写)");
			}
		} else {
			sex.setHint("(未填写)");
		}

		// nation------->民族
		if (!Util.isNull(user.getEthnic().trim())) {
			nation.setText(user.getEthnic());
		} else {
			nation.setHint("(未填写)");
		}

		// account, ID
		if (!Util.isNull(user.getJoinUserId().trim())) {
			account.setText(user.getJoinUserId());
			getDutyLot();//获取到关联账户显示福分
		} else {
			account.setHint("(未填写)");
		}

		// idCard
		if (!Util.isNull(user.getIdCard().trim())) {
			ID.setText(user.getIdCard());
		} else {
			ID.setHint("(未填写)");
		}

		// 基本信息------------------------>begin
		// birthday
		if (!Util.isNull(user.getBirthday().trim())) {
			birthday.setText(changeDate(user.getBirthday()));
		} else {
			birthday.setHint("(未填写)");
		}

		// mobilePhone
		if (!Util.isNull(user.getMobilePhone().trim())) {
			phone.setText(user.getMobilePhone());
		} else {
			phone.setHint("(未填写)");
		}

		// marital------->婚姻状况
		if (!Util.isNull(user.getMarital().trim())) {
			marry.setText(user.getMarital());
		} else {
			marry.setHint("(未填写)");
		}

		// city address
		if (!Util.isNull(user.getAddress())) {
			address.setText(user.getAddress());//市内的地址  ，formService
			Log.e("user.getAddress", user.getAddress());
			if(user.getAddress().contains("-")){
				String[] addss=user.getAddress().split("-");
				province=addss[0];
				if(addss.length>1){
					city.setText(addss[1]);
				}
			}else{
				try {//span  区域-城市-市内地址
					String[] add=user.getAddress().split(" ");
					province=add[0];
					if(add.length>1){
						city.setText(add[1]);
						}
				} catch (Exception e) {
					Log.e("信息地址不存在", e.toString());
					city.setText("未填写地址");
				}
			}
		} else {
			address.setHint("(未填写)");
			city.setHint("(未填写)");
		}

		// school
		if (!Util.isNull(user.getSchool().trim())) {
			school.setText(user.getSchool());
		} else {
			school.setHint("(未填写)");
		}

		// educationalBackground
		if (!Util.isNull(user.getEducationalBackground().trim())) {
			xuli.setText(user.getEducationalBackground());
		} else {
			xuli.setHint("(未填写)");
		}

		// graduationTime
		if (!Util.isNull(user.getGraduationTime().trim())) {
			biyeTime.setText(changeDate(user.getGraduationTime()));
		} else {
			biyeTime.setHint("(未填写)");
		}

		// 基本信息----------->over

		// 职员信息--------------->begin
		// 部门
		if (user.getUserGroup() != null) {
			if (PartList != null && PartList.size() > 0) {
				for (int i = 0; i < PartList.size(); i++) {
					if (PartList.get(i).getId().equals(user.getUserGroup())) {
						part.setText(PartList.get(i).getGroupName());
						break;
					}
				}
			}
		} else {
			part.setHint("(未填写)");
		}

		// jobName keeps the post name, which getData uses together with jobId to find the post's
		// points.
		if (!Util.isNull(user.getJob().trim())) {
			job.setText(user.getJob());
			jobName = user.getJob();
		} else {
			job.setHint("(未填写)");
		}

		if (!Util.isNull(user.getWorkType().trim())) {
			workWay.setText(user.getWorkType());
		} else {
			workWay.setHint("(未填写)");
		}

		if (!Util.isNull(user.getInWorkDate().trim())) {
			inTime.setText(changeDate(user.getInWorkDate()));
		} else {
			inTime.setHint("(未填写)");
		}

		if (!Util.isNull(user.getTryEndDate().trim())) {
			overTime.setText(changeDate(user.getTryEndDate()));
		} else {
			overTime.setHint("(未填写)");
		}
		// 职员信息--------->over

		// 其他信息------------------>begin
		if (!Util.isNull(user.getWorkExperience().trim())) {
			workExp.setText("查看");
			workExpInfo = user.getWorkExperience().trim();
		} else {
			workExp.setHint("(未填写)");
		}

		if (!Util.isNull(user.getRemark().trim())) {
			remark.setText(user.getRemark());
		} else {
			remark.setHint("(未填写)");
		}
		// 其他信息------------------->over
		
		birthdayInfo=birthday.getText().toString();
		biyeInfo=biyeTime.getText().toString();
		intimeInfo=inTime.getText().toString();
		overTimeInfo=overTime.getText().toString();
		nationInfo=nation.getText().toString();
		marryInfo=marry.getText().toString();
		xuliInfo=xuli.getText().toString();
		workWayInfo=workWay.getText().toString();
		sexInfo=sex.getText().toString();
		partInfo=part.getText().toString();
		jobInfo=job.getText().toString();
		
	}


	/**
	 *获取岗位绑定的福分  
	 */
	private void getDutyLot(){
			getData();
	}
	
	/**
	 * 加载岗位福分列表
	 */
	public void getData() {
		Util.asynTask((Activity) context, "获取部门职位福分",
				new IAsynTask() {
					@Override
					public void updateUI(Serializable runData) {
						if (runData == null) {
							Util.show("网络错误，请重试！", a_AddStaffInfo.this);
						} else {
							HashMap<String, List<Rw_Sys_Station2>> hashMap = (HashMap<String, List<Rw_Sys_Station2>>) runData;
							dutyList = hashMap.get("list");
							// An empty or null list leaves the points field unchanged.
							if (dutyList != null && dutyList.size() > 0) {
								if(!Util.isNull(jobName)&&!Util.isNull(jobId)){
									for(int i=0;i<dutyList.size();i++){
										if(dutyList.get(i).getId().equals(jobId)&&dutyList.get(i).getName().equals(jobName)){
											dutyBlessing = dutyList.get(i).getBlessing();
											break;
										}
									}
								}
							//福分的获取
								if(!Util.isNull(dutyBlessing.trim())){
									if(Util.isDouble(dutyBlessing)){
										dutyLot.setText(""+(int) Double.parseDouble(dutyBlessing));
									}else{
										dutyLot.setText(""+dutyBlessing);
									}
								}else{
									// The hint is used instead of text, so the field stays empty
									// and dutyLotView can still fill in "0".
									dutyLot.setHint("未设置");
								}
							}
						}
					}

					@Override
					public Serializable run() {
						Web web = null;
						try {
							// staffPartId goes into the query unencoded, while the login user id
							// is encoded.
							web = new Web(Web.staffManager_service,
									"/getPostBelssing", "userId="
											+ URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd="
											+ UserInfo.getMd5Pwd() + "&gid="
											+ staffPartId + "&postId=");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						List<Rw_Sys_Station2> list = web
								.getList(Rw_Sys_Station2.class);
						HashMap<String, List<Rw_Sys_Station2>> map = new HashMap<String, List<Rw_Sys_Station2>>();
						map.put("list", list);
						return map;
					}

					@Override
					public void onError(Throwable e) {
						if (e instanceof SocketTimeoutException) {
							Util.show("网络错误，请重试！", a_AddStaffInfo.this);
						}
					}
				});
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		addStaffInstance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		topBack = (ImageView) findViewById(R.id.a_staff_topback);
		topTitle = (TextView) findViewById(R.id.a_staff_toptitle);
		topList = (ImageView) findViewById(R.id.a_staff_toplist);
		staff_manager_add_delete = (Button) findViewById(R.id.staff_manager_add_delete);
		staff_manager_add_update = (Button) findViewById(R.id.staff_manager_add_update);
		Photo = (ImageView) findViewById(R.id.staff_info_photo);
		nameTop = (TextView) findViewById(R.id.staff_info_top_name);
		//快乐五彩
		happyView = findViewById(R.id.staff_info_ll_top_happy_lot);
		happyAllView = findViewById(R.id.top_happy_lot_all);
		happyStart = (TextView) findViewById(R.id.staff_info_top_happy_lot_start);
		happyEnd = (TextView) findViewById(R.id.staff_info_top_happy_lot_end);
		nameView = findViewById(R.id.staff_info_ll_name);
		sexView = findViewById(R.id.staff_info_ll_sex);
		nationView = findViewById(R.id.staff_info_ll_nation);
		accountView = findViewById(R.id.staff_info_ll_account);
		IdView = findViewById(R.id.staff_info_ll_ID);
		name = (TextView) findViewById(R.id.staff_info_name);
		sex = (TextView) findViewById(R.id.staff_info_sex);
		nation = (TextView) findViewById(R.id.staff_info_nation);
		account = (TextView) findViewById(R.id.staff_info_account);
		ID = (TextView) findViewById(R.id.staff_info_ID);
		// 基本信息
		jibenView = findViewById(R.id.staff_info_rl_show_or_hide_jiben);
		jibenUp = (ImageView) findViewById(R.id.staff_info_jiben_arrow_up);
		jibenDown = (ImageView) findViewById(R.id.staff_info_jiben_arrow_down);
		jibenInfoView = findViewById(R.id.staff_info_ll_jiben);
		birthdayView = findViewById(R.id.staff_info_ll_birthday);
		phoneView = findViewById(R.id.staff_info_ll_telphone);
		marryView = findViewById(R.id.staff_info_ll_marry);
		cityView = findViewById(R.id.staff_info_ll_city);
		addressView = findViewById(R.id.staff_info_ll_address);
		schoolView = findViewById(R.id.staff_info_ll_school);
		xuliView = findViewById(R.id.staff_info_ll_xuli);
		biyeTimeView = findViewById(R.id.staff_info_ll_biye_time);
		birthday = (TextView) findViewById(R.id.staff_info_birthday);
		phone = (TextView) findViewById(R.id.staff_info_telphone);
		marry = (TextView) findViewById(R.id.staff_info_marry);
		city = (TextView) findViewById(R.id.staff_info_city);
		address = (TextView) findViewById(R.id.staff_info_address);
		school = (TextView) findViewById(R.id.staff_info_school);
		xuli = (TextView) findViewById(R.id.staff_info_xueli);
		biyeTime = (TextView) findViewById(R.id.staff_info_biye_time);
		// 职员信息
		staffView = findViewById(R.id.staff_info_rl_staff_infos_show_or_hide);
		staffUp = (ImageView) findViewById(R.id.staff_info_staff_info_arrow_up);
		staffDown = (ImageView) findViewById(R.id.staff_info_staff_info_arrow_down);
		staffInfoView = findViewById(R.id.staff_info_ll_staff_infos);
		partView = findViewById(R.id.staff_info_ll_part);
		jobView = findViewById(R.id.staff_info_ll_job);
		dutyLotView = findViewById(R.id.staff_info_ll_duty_lot);
		workWayView = findViewById(R.id.staff_info_ll_work_way);
		inTimeView = findViewById(R.id.staff_info_ll_in_time);
		overTimeView = findViewById(R.id.staff_info_ll_over_time);
		part = (TextView) findViewById(R.id.staff_info_part);
		job = (TextView) findViewById(R.id.staff_info_job);
		dutyLot = (TextView) findViewById(R.id.staff_info_duty_lot);
		workWay = (TextView) findViewById(R.id.staff_info_work_ways);
		inTime = (TextView) findViewById(R.id.staff_info_in_time);
		overTime = (TextView) findViewById(R.id.staff_info_over_time);
		// 其他信息
		otherView = findViewById(R.id.staff_info_rl_show_or_hide_other);
		otherUp = (ImageView) findViewById(R.id.staff_info_other_arrow_up);
		otherDown = (ImageView) findViewById(R.id.staff_info_other_arrow_down);
		otherInfoView = findViewById(R.id.staff_info_ll_other_info);
		workJingliView = findViewById(R.id.staff_info_ll_work_experience);
		remarkView = findViewById(R.id.staff_info_ll_remark);
		workExp = (TextView) findViewById(R.id.staff_info_work_exp);
		remark = (TextView) findViewById(R.id.staff_info_remark);
	}
	
	/**
	 * 获取intent
	 */
	private void getInten() {
		staff_Id = getIntent().getStringExtra("id");
		accountNum=getIntent().getStringExtra("join");
		staffPartId = getIntent().getStringExtra("groupId");
		if(!TextUtils.isEmpty(accountNum)){
			accountArray = accountNum.split("--");
		}
		// In edit mode the soft keyboard is toggled with HIDE_NOT_ALWAYS when the screen opens.
		if(!Util.isNull(staff_Id)){
			((InputMethodManager) a_AddStaffInfo.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
			        InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Keeps the text before the first space, turns "/" into "-" and zero-pads month and day:
	 * "2015/3/7 0:00:00" becomes "2015-03-07". The input must have at least year, month and day,
	 * or the index lookups throw.
	 */
	private String changeDate(String string) {
		String[] alldate = string.split(" ");
		alldate = alldate[0].replace("/", "-").split("-");
		if (alldate[1].length() == 1) {
			alldate[1] = "0" + alldate[1];
		}
		if (alldate[2].length() == 1) {
			alldate[2] = "0" + alldate[2];
		}
		return alldate[0] + "-" + alldate[1] + "-" + alldate[2];
	}

	/**
	 * Loads every department for the login without a progress dialog. partsArray is built in list
	 * order, so a dialog position is also the index into PartList, which the PARTS_TYPE case
	 * relies on. The department text is set, and the posts of staffPartId load next.
	 */
	private void getDep() {
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Group>> hashMap = (HashMap<String,
						List<Rw_Sys_Group>>) runData;
				List<Rw_Sys_Group> list =hashMap.get("list") ;
				// PartList can become null here, and onResume reloads departments when it finds it
				// null.
				PartList = list;
				if (list == null) {
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
				} else {
					partsArray = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						partsArray[i] = list.get(i).getGroupName();

						// Matches against the record's group only in edit mode when no department
						// id is known yet.
						if (!Util.isNull(staff_Id) && Util.isNull(staffPartId)) {
							if (list.get(i).getId()
									.equals(staff_Info.getUserGroup())) {
								part.setText(list.get(i).getGroupName());
							}
						}
						// When a department id is known, it alone sets the shown name; the staff
						// record's group is used only when it is empty.
						if (!Util.isNull(staffPartId)) {
							if (staffPartId.equals(list.get(i).getId())) {
								part.setText(list.get(i).getGroupName());
							}
						}
					}
					// Post loading starts only when a department id is known and the list is not
					// empty.
					if (PartList != null && PartList.size() > 0
							&& !Util.isNull(staffPartId)) {
						getStations(staffPartId);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service, "/getAllGroup",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd());
				HashMap<String, List<Rw_Sys_Group>>  map = 
						new HashMap<String, List<Rw_Sys_Group>>();
				map.put("list", web.getList(Rw_Sys_Group.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			}

		});
	}

	/**
	 * Loads the posts of one department with a progress dialog. jobList and jobsArray are rebuilt
	 * in the same order, so a long-press position in the post dialog maps to jobList. The current
	 * post name is matched to set jobId, and then the points are fetched.
	 */
	@SuppressWarnings("unchecked")
	private void getStations(final String gid) {
		final User user = UserInfo.getUser();
		Util.asynTask2((Activity) context, "查询岗位中", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<Rw_Sys_Station>> hashMap = (HashMap<String, List<Rw_Sys_Station>>) runData;
				List<Rw_Sys_Station> list = hashMap.get("list");
					if (list == null) {
						Util.show("网络错误，请重试！", a_AddStaffInfo.this);
					} else {
						// 长按岗位时按位置取id，需与岗位下拉内容一致
						jobList.clear();
						jobList.addAll(list);
						// Reset first, so a department without posts leaves jobsArray null and
						// jobView shows its toast.
						jobsArray = null;
						List<Rw_Sys_Station> Jobs = list;
						if (Jobs != null && Jobs.size() > 0) {
							jobsArray = new String[Jobs.size()];
							for (int i = 0; i < Jobs.size(); i++) {
								jobsArray[i] = Jobs.get(i).getName();
							}
							if(!Util.isNull(job.getText().toString().trim())){//岗位已经填写
								jobName = job.getText().toString();
								// The first post whose name equals the shown text supplies jobId;
								// without a match, jobId keeps its earlier value.
								for(int i=0;i<list.size();i++){
									if(job.getText().toString().equals(list.get(i).getName())){
										jobId = list.get(i).getId();
										break;
									}
								}
							}
							
							if(!Util.isNull(jobId)){
								getData();//获得该部门的员工福分列表
							}
						}
					}
			}

			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service, "/getGroupPost",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&gid=" + gid);
				HashMap<String, List<Rw_Sys_Station>>  map = new HashMap<String, List<Rw_Sys_Station>> ();
				map.put("list", web.getList(Rw_Sys_Station.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			}
		});
	}

	/**
	 * Acts as a toggle: it closes and drops a popup that is showing, and otherwise builds a new
	 * one. The caller then shows distancePopup.
	 */
	private void getPopup(List<String> lists) {
		if (distancePopup != null && distancePopup.isShowing()) {
			distancePopup.dismiss();
			distancePopup = null;
		} else {
			initPopup(lists);
		}
	}

	/**
	 * Inflates the action popup and wires its four rows to other screens. The label map built from
	 * lists is not attached to any view. The popup is full width and focusable, with a background
	 * drawable, so a touch outside closes it.
	 */
	private void initPopup(List<String> lists) {
		View pview = getLayoutInflater().inflate(R.layout.list_item2, null,
				false);
		List<Map<String, Object>> l1 = new ArrayList<Map<String, Object>>();
		@SuppressWarnings("unused")
		Map<String, Object> m;
		m = new HashMap<String, Object>();
		for (int j = 0; j < lists.size(); j++) {
			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("all", lists.get(j));
			l1.add(m1);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final RelativeLayout movedep = (RelativeLayout) pview.findViewById(R.id.movedep);
		final RelativeLayout jiangcheng=(RelativeLayout) pview.findViewById(R.id.jiangcheng);
		final RelativeLayout shengzhi=(RelativeLayout) pview.findViewById(R.id.shengzhi);
		final RelativeLayout fufen=(RelativeLayout) pview.findViewById(R.id.fufen);
		
		fufen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finds the base points in HapplyLotUtil.allStations by matching the department id
				// and the post name. The first match is stored in HapplyLotUtil.jichuFF for the
				// next screen, which also receives dutyBlessing.
				distancePopup.dismiss();
				if (staff_Info != null) {

					/* 员工基础福分 */
					for (Rw_Sys_Station station : HapplyLotUtil.allStations) {
						if (staff_Info.getUserGroup().equals(
								station.getGroupId())) {
							if (staff_Info.getJob().equals(station.getName())) {
								HapplyLotUtil.jichuFF = station.getBlessing();
								break;
							}
						}
					}
					Log.e("userid ==============", "" + staff_Info.getJoinUserId());
					Intent intent = new Intent(a_AddStaffInfo.this,
							HapplyLotFrame.class);
					intent.putExtra("userid", staff_Info.getJoinUserId());
					intent.putExtra("username", staff_Info.getRealName());
					intent.putExtra("fufen", staff_Info.getBlessing());
					intent.putExtra("password", staff_Info.getPassWord());
					intent.putExtra("dutylot", dutyBlessing);
					intent.putExtra("role", staff_Info.getJob());
					intent.putExtra("allfufen", fufenAll.trim());
					startActivity(intent);
				}
			}
		});
		
		// Opens PromotionRecordFrame with the account, record id, name, department id and name,
		// and jobInfo, the post as shown when the record loaded.
		movedep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				distancePopup.dismiss();
					Intent intent = new Intent(a_AddStaffInfo.this,
							PromotionRecordFrame.class);
					intent.putExtra("userid", staff_Uid);
					intent.putExtra("id", staff_Info.getId());
					Log.e("调动信息", userName);
					intent.putExtra("username", userName);
					intent.putExtra("groupId", staffPartId);
					intent.putExtra("userJob", jobInfo);
					intent.putExtra("groupName", partName);
					startActivity(intent);
			}
		});
		// Opens DisciplinaryPracticeRecordsFrame, taking the department name from the loaded
		// record.
		jiangcheng.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				distancePopup.dismiss();
					Intent intent=new Intent(a_AddStaffInfo.this, DisciplinaryPracticeRecordsFrame.class);
					intent.putExtra("userid", staff_Uid);
					intent.putExtra("id", staff_Info.getId());
					intent.putExtra("username", userName);
					intent.putExtra("groupName", staff_Info.getgName());
					startActivity(intent);
			}

		});
		
		// Opens AddRewardFrame only when a record is loaded and its department id is not "-1";
		// otherwise a toast explains why it did not open.
		shengzhi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				distancePopup.dismiss();
					Intent intent=new Intent(a_AddStaffInfo.this, AddRewardFrame.class);
					if(TextUtils.isEmpty(staff_Id)){
						Toast.makeText(a_AddStaffInfo.this, "没有员工信息，请检查网络", Toast.LENGTH_SHORT).show();
					}else if("-1".equals(staffPartId)){
						Toast.makeText(a_AddStaffInfo.this, "该员工还未设置部门，不能调整职位！", Toast.LENGTH_SHORT).show();
					}else{
					intent.putExtra("userid", staff_Uid);
					intent.putExtra("id", staff_Id);
					intent.putExtra("username", userName);
					intent.putExtra("groupId", staffPartId);
					intent.putExtra("userJob", jobInfo);
					intent.putExtra("groupName", partName);
					startActivity(intent);
					}
			}
		});

		 // Darkens a row while it is pressed and restores the color on release. Returning false
		 // lets the click listener still run.
		 movedep.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					movedep.setBackgroundColor(getResources().getColor(
							R.color.shenhui1));
					break;
				case MotionEvent.ACTION_UP:
					movedep.setBackgroundColor(getResources().getColor(
							R.color.shenhui));
					break;
				}
				return false;
			}
		});
		jiangcheng.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					jiangcheng.setBackgroundColor(getResources().getColor(
							R.color.shenhui1));
					break;
				case MotionEvent.ACTION_UP:
					jiangcheng.setBackgroundColor(getResources().getColor(
							R.color.shenhui));
					break;
				}
				return false;
			}
		});
		shengzhi.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					shengzhi.setBackgroundColor(getResources().getColor(
							R.color.shenhui1));
					break;
				case MotionEvent.ACTION_UP:
					shengzhi.setBackgroundColor(getResources().getColor(
							R.color.shenhui));
					break;
				}
				return false;
			}
		});

		// The last true makes the popup focusable; with setOutsideTouchable and a background
		// drawable, a touch outside closes it.
		distancePopup = new PopupWindow(pview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Hands the screen size, the shared dialog field and the target TextView to the picker, which
	 * writes the chosen date into that TextView.
	 */
	private void getTime(TextView editText) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		MyDateTimePickerDialog dateTime = new MyDateTimePickerDialog(this,
				dialog, width, height, editText);
		dateTime.getTime();
	}

	/**
	 * The order of this list is the dialog order. A pick goes to case 1812 and stores the chosen
	 * string as the nation text.
	 */
	private void showEthnic() {
		List<String> list = new ArrayList<String>();
		list.add("汉");
		list.add("蒙古");
		list.add("回");
		list.add("藏");
		list.add("满");
		list.add("维吾尔");
		list.add("苗");
		list.add("彝");
		list.add("壮");
		list.add("布依");
		list.add("朝鲜");
		list.add("侗");
		list.add("瑶");
		list.add("白");
		list.add("哈尼");
		list.add("哈萨克");
		list.add("傣");
		list.add("黎");
		list.add("僳僳");
		list.add("佤");
		list.add("拉祜");
		list.add("高山");
		list.add("水");
		list.add("东乡");
		list.add("纳西");
		list.add("景颇");
		list.add("柯尔克孜");
		list.add("土");
		list.add("羌");
		list.add("撒拉");
		list.add("锡伯");
		list.add("塔吉克");
		list.add("乌孜别克");
		list.add("俄罗斯");
		list.add("鄂温克");
		list.add("鄂伦春");
		list.add("保安");
		list.add("裕固");
		list.add("塔塔尔");
		list.add("土家");
		list.add("畲");
		list.add("达斡尔");
		list.add("赫哲");
		list.add("仫佬");
		list.add("布朗");
		list.add("仡佬");
		list.add("阿昌");
		list.add("普米");
		list.add("怒");
		list.add("崩龙(德昂)");
		list.add("独龙");
		list.add("京");
		list.add("毛难(毛南)");
		list.add("门巴");
		list.add("珞巴族");
		list.add("基诺族");
		showDialogForSelect(list.toArray(new String[0]), NATION_TYPE, "汉", "民族");
	}
	
	/**
	 * type类型:在点击的时候选定传递的param值
	 * @param strings  下拉列表里面的内容
	 * @param type
	 * @param message
	 * @param title
	 */
	private void showDialogForSelect(final String[] strings, final int type,
			String message, String title) {
		// A single-choice dialog over strings. The type picks the branch in the click switch, and
		// message pre-selects the matching row. Clicks and long presses both close the dialog.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.staff_spinner_dialog, null);
		Dialog dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		final Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog is shown before its width and content are set. The window content must be
		// replaced after show, because an AlertDialog installs its own content when it is first
		// shown.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Four fifths of the screen: 1080 * 4 / 5 = 864 pixels.
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.dialog_staff_spinner_title);
		dialogTitle.setText(title);

		ListView listview = (ListView) layout.findViewById(R.id.types);
		listview.setAdapter(new StaffSpinnerAdapter(strings, message, this));
		// The list scrolls to the row equal to the current value; if several rows match, the last
		// one wins.
		for (int i = 0; i < strings.length; i++) {
			if (message.equals(strings[i])) {
				listview.setSelection(i);
			}
		}
		final Dialog dialog2 = dialog;
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (type) {
				// Long-pressing a post offers rename or delete for the post at that position in
				// jobList, which has the same order as jobsArray.
				case JOBS_TYPE: // 长按岗位修改或者删除
					String pid = jobList.get(position).getId();
					updateordelete(pid);
					break;

				default:
					break;
				}

				dialog2.dismiss();
				return false;
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (type) {
				// The case numbers are the values of SEX_TYPE through WORKWAYS_TYPE: 1811 sex,
				// 1812 nation, 1813 marital status, 1814 education, 1815 department, 1816 post,
				// 1817 work type.
				case 1811:
					sex.setText(strings[arg2]);
					if(!sexInfo.equals(strings[arg2])){
						NeedSave=true;
					}
					break;
				case 1812:
					nation.setText(""+ strings[arg2]);
					if(!nationInfo.equals(strings[arg2])){
						NeedSave=true;
					}
					break;
				case 1813:
					marry.setText(strings[arg2]);
					if(!marryInfo.equals(strings[arg2])){
						NeedSave=true;
					}
					break;
				case 1814:
					xuli.setText(strings[arg2]);
					if(!xuliInfo.equals(strings[arg2])){
						NeedSave=true;
					}
					break;
				case 1815:
					// The department is read from PartList by position, so partsArray and PartList
					// must keep the same order. The new id then reloads the posts of that
					// department.
					part.setText(PartList.get(arg2).getGroupName());
					if(!partInfo.equals(PartList.get(arg2).getGroupName().toString())){
						NeedSave=true;
					}
					staffPartId = PartList.get(arg2).getId();
					getStations(staffPartId);
					break;
				case 1816:
					job.setText(strings[arg2]);
					if(!jobInfo.equals(strings[arg2] )){
						NeedSave=true;
					}
					// Reloads departments, which chains into posts and points for staffPartId, so
					// jobId and dutyBlessing are worked out again for the new post.
					getDep(); //在这里获取部门的福分
					
					break;
				case 1817:
					workWay.setText(strings[arg2]);
					if(!workWayInfo.equals(strings[arg2])){
						NeedSave=true;
					}
					break;
				default:
					break;
				}
				dialog2.dismiss();
			}
		});
	}

	/**
	 * Offers rename or delete for post pid. Both buttons close this dialog before going on.
	 */
	private void updateordelete(final String pid) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.staff_manager_deleteandupdate_station_dialog, null);
		Dialog dialog2 = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		dialog2.show();
		WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
		params.width = width * 4 / 5;
		dialog2.getWindow().setAttributes(params);
		dialog2.getWindow().setContentView(layout);
		Button update = (Button) layout
				.findViewById(R.id.staff_manager_update);
		Button delete = (Button) layout
				.findViewById(R.id.staff_manager_delete);
		final Dialog dialog = dialog2;
		update.setOnClickListener(new OnClickListener() {// 修改岗位名称
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				updateDialog(pid);
			}
		});
		delete.setOnClickListener(new OnClickListener() {// 删除岗位
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleteStation(pid);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Rename dialog for post pid, kept in the shared dialog field. A touch outside does not close
	 * it, and an empty name only shows a toast.
	 */
	private void updateDialog(final String pid) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.staff_manager_add_group_station_dialog, null);
		dialog = new Dialog(this,
				R.style.CustomDialogStyle);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		((TextView) layout.findViewById(R.id.title)).setText("修改岗位名");
		Button add_quxiao = (Button) layout
				.findViewById(R.id.staff_manager_update_quxiao);
		Button add_submit = (Button) layout
				.findViewById(R.id.staff_manager_update_submit);
		final EditText station = (EditText) layout
				.findViewById(R.id.staff_manager_add_station_name);
		add_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		add_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (TextUtils.isEmpty(station.getText().toString().trim())) {
					Toast.makeText(a_AddStaffInfo.this, "请输入岗位名",
							Toast.LENGTH_SHORT).show();
				} else {
					updateStation(pid, station.getText().toString().trim());
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Deletes post pid through /deleteGroupPost and shows "success" as a toast or the server's
	 * reply text; the post lists on screen stay as they are.
	 */
	private void deleteStation(final String pid) {
		Util.asynTask(a_AddStaffInfo.this, "删除中……", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						Toast.makeText(a_AddStaffInfo.this, "删除成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(a_AddStaffInfo.this, string,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.staffManager_service, "/deleteGroupPost",
							"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+"&md5Pwd=" + UserInfo.getMd5Pwd()
									+ "&pid=" + pid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			}

		});
	}

	/**
	 * Renames post pid through /updateGroupPost; the new name is URL-encoded and pid is sent as it
	 * is.
	 */
	private void updateStation(final String pid, final String name) {
		Util.asynTask(a_AddStaffInfo.this, "修改中……", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						Toast.makeText(a_AddStaffInfo.this, "修改成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(a_AddStaffInfo.this, string,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.staffManager_service, "/updateGroupPost",
							"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+"&md5Pwd=" + UserInfo.getMd5Pwd()
									+ "&pid=" + pid+"&newName="+URLEncoder.encode(name, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			}

		});
	}

	/**
	 * Handles the photo pick with request code 1 first, then the field editors in the switch. Each
	 * editor applies its value only when its result code equals its request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("选择返回","返回成功");
		if (resultCode == RESULT_OK && data != null && requestCode==1) {
			Log.e("选择返回","返回成功1");
			// Single mode, so only the first path is used.
			this.photoPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT).get(0);
			Log.e("选择返回","返回成功3"+photoPath);
		    // Loads the picture bounded by 600 by 400 dp, then makes a mutable ARGB_8888 copy that
		    // is kept in userBitmap for the upload.
		    int _1024dp=Util.dpToPx(this,600);
		    Log.e("选择返回","返回成功4");
		    int _768dp=Util.dpToPx(this,400);
		    Log.e("选择返回","返回成功5");
			Bitmap tagBm = Util.getLocationThmub(photoPath,_1024dp,_768dp);
			Log.e("选择返回","返回成功6");
			Bitmap bitmap = tagBm;
			Log.e("选择返回","返回成功7");
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Log.e("选择返回","返回成功8");
			userBitmap = bitmap;
			Log.e("选择返回","返回成功9");
			if(bitmap.getHeight()<0||bitmap.getWidth()<0){
				Log.e("选择返回","返回成功10");
				Toast.makeText(this, "请选择一个图片！", Toast.LENGTH_SHORT).show();
			}else{
			Log.e("选择返回","返回成功11");
			android.widget.RelativeLayout.LayoutParams rlp = 
					(android.widget.RelativeLayout.LayoutParams) Photo.getLayoutParams();
			Log.e("选择返回","返回成功12");
			DisplayMetrics dm = new DisplayMetrics();
			Log.e("选择返回","返回成功13");
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Log.e("选择返回","返回成功14");
			// The photo box becomes 2/7 of the screen width: 1080 * 2 / 7 = 308 pixels.
			rlp.width = dm.widthPixels * 2 / 7;
			rlp.height = dm.widthPixels * 2 / 7;
			Log.e("选择返回","返回成功15");
			Photo.getLayoutParams();
			Log.e("选择返回","返回成功16");
			Photo.setImageResource(R.drawable.staff_manager_no_pic);
			Log.e("选择返回","返回成功17");
			// The preview is scaled to 2/7 of the width saved in findView and given round corners
			// with radius 600. Only the preview changes; the full copy stays in userBitmap.
			bitmap = Util.zoomBitmap(bitmap, width*2 / 7,
					width*2 / 7);
			Log.e("选择返回","返回成功18");
			// RoundedCorner（圆角）
			bitmap = Util.toRoundCorner(bitmap, 600);
			Log.e("选择返回","返回成功19");
			// 设置已选中的头像图片
			Photo.setImageBitmap(bitmap);
			Log.e("选择返回","返回成功20");
			choicePic = true;
			Log.e("选择返回","返回成功21");
			// In edit mode the photo is uploaded at once, and the upload callback then builds the
			// path and sends the whole record, so the other edits are saved with it. In add mode
			// the upload waits for checkInfo.
			if (!Util.isNull(staff_Id)) {
				Log.e("选择返回","返回成功22");
				UPPhoto=true;
				Log.e("选择返回","返回成功23");
				upload(PinyinComparator.converterToSpell(name.getText().toString().trim()), userBitmap);
			}
		  }
		}
		switch (requestCode) {
		// Result 1819 reads "Location" and result 1817 reads "address", each with "areaId". The
		// city is the second "-" segment, so "省-市-区" gives "市"; the text must contain a "-".
		case FROM_CITY_REQUEST://地址选择---->在这里进行地址判断
			if (resultCode == 1819) {// 区域返回
				addressInfo=data.getStringExtra("Location");
				if(!Util.isNull(addressInfo)){
					address.setText(addressInfo);
					city.setText(addressInfo.split("-")[1]);
					areaId=data.getStringExtra("areaId");
					Log.e("areaId--fromLocation--", areaId);
				}
			}if (resultCode == 1817) {// 城市选择
				areaId=data.getStringExtra("areaId");
				addressInfo=data.getStringExtra("address");
				address.setText(addressInfo);
				city.setText(addressInfo.split("-")[1]);
				Log.e("areaId--from_result--", areaId);
			}
			// Set whenever the picker returns, whatever its result code.
			NeedSave=true;
			break;
		case NAME_REQUEST:
			if (resultCode == 54635) {
				name.setText(data.getStringExtra("info"));
				NeedSave=true;
			}
			break;
		case ACCOUNT_REQUEST:
			if (resultCode == 54636) {
				account.setText(data.getStringExtra("info"));
				NeedSave=true;
				account.setTextColor(getResources().getColor(R.color.black_text_staff));
			}
			break;
		case USERID_REQUEST:
			if (resultCode == 54637) {
				ID.setText(data.getStringExtra("info"));
				NeedSave=true;
			}
			break;
		case PHONE_REQUEST:
			if (resultCode == 54638) {
				phone.setText(data.getStringExtra("info"));
				NeedSave=true;
			}
			break;
		case ADDRESS_REQUEST:
			if (resultCode == 54639) {
				address.setText(data.getStringExtra("info"));
				NeedSave=true;
			}
			break;
		case SCHOOL_REQUEST:
			if (resultCode == 54640) {
				school.setText(data.getStringExtra("info"));
				NeedSave=true;
			}
			break;
			
		// Shows the returned text and keeps it in workExpInfo, which is what the save sends.
		case WORKEXP_REQUEST://工作经验
			if (resultCode == 54641) {
				workExp.setText(data.getStringExtra("info"));
				workExpInfo = data.getStringExtra("info");
				NeedSave=true;
			}
			break;
		case REMARK_REQUEST:
			if (resultCode == 54642) {
				remark.setText(data.getStringExtra("info"));
				NeedSave=true;
			}
			break;
		}
	}

	// 上传头像
	private void upload(final String id, final Bitmap bitmap) {
		final ProgressDialog pd = ProgressDialog.show(this, null,
				"正在上传你的头像...");
		pd.setCancelable(true);
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				pd.cancel();
				pd.dismiss();
				// A non-empty result returns early after starting the save. A null result shows
				// two failure messages, and an empty one shows the last.
				if (runData != null) {
					if (runData.toString().length() > 0) {
						if (runData.toString().length() > 0) {
							String[] runDataArray=runData.toString().split(":");
							Log.e("图片地址",Arrays.asList(runDataArray).toString());
							// Keeps only the part before the first ":", because run() appends
							// ":tag:count" to the stored name.
							photoPath = "http://img.mall-cdn.example/" + runDataArray[0];
							if (!TextUtils.isEmpty(staff_Id)) {
								getUpdataPath();
								updateStaff();
							} else {
								getAddnewPath();
								addNewStaff(photoPath);
							}
							return;
						}
					}
				} else {
					Toast.makeText(a_AddStaffInfo.this, "上传失败", Toast.LENGTH_LONG).show();
				}
				Util.show("上传失败！", a_AddStaffInfo.this);
			}
			@Override
			public Serializable run() {
				String NAMESCROPE = "http://imageservice.example/";
				String METHOD_NAME = "uploadImage";
				String URL = "http://"+Web.webImage1+"/ImageServiceUpLoad.asmx";
				String SOAP_ACTION = NAMESCROPE + METHOD_NAME;
				String userPhoto = null;
				int resultVlaue = 0;
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.JPEG, 85, out);
					InputStream sbs = new ByteArrayInputStream(
							out.toByteArray());
					int len = 0;
					byte[] buffer = new byte[30 * 1024];
					int counts = 0;
					// Rounds the chunk count up: 70,000 bytes / 30,720 = 2 with a remainder, so
					// counts is 3 and the tags are 1, 2 and 3.
					if (out.size() % buffer.length == 0) {
						counts = out.size() / buffer.length;
					} else {
						counts = out.size() / buffer.length + 1;
					}
					int i = 1;
					// A timestamp plus a random int names the file, so the chunks of one upload
					// share a name that other uploads are unlikely to reuse.
					String fileName = System.currentTimeMillis() + ""
							+ new Random().nextInt() + ".jpg";
					// read returns -1 only at the end of the stream; each pass sends len bytes,
					// which is less than the buffer size for the last chunk.
					while ((len = sbs.read(buffer)) >= 0) {
						String uploadBuffer = new String(Base64.encode(buffer,
								0, len,Base64.DEFAULT));
						SoapObject request = new SoapObject(NAMESCROPE,
								METHOD_NAME);
						Log.v("userid",
								URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")
										+ "");
						request.addProperty("userKey", "a");
						request.addProperty("userKeyPwd", "b");
						request.addProperty("image", uploadBuffer);
						request.addProperty("fName", fileName);
						request.addProperty("userno", UserInfo.getUser()
								.getUserNo());
						request.addProperty("tag", i);
						request.addProperty("end", counts);
						System.out.println("图片地址：" + fileName);
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapSerializationEnvelope.VER11);
						envelope.bodyOut = request;

						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
						HttpTransportSE ht = new HttpTransportSE(URL);
						ht.debug = true;
						// A failed chunk ends the upload without a path.
						try {
							ht.call(SOAP_ACTION, envelope);
							Object obj = envelope.bodyIn;
							resultVlaue++;
							Log.v("------", obj + "");
							Log.v("----tag----", i + "");
							Log.v("----end----", counts + "");
							String[] userPhotos = obj.toString()
									.split("success:");
							// A reply of the form "success:name;rest" gives name; any other reply
							// keeps the earlier value, so the last chunk that replies this way
							// decides the result.
							if (userPhotos.length == 2) {
								userPhotos = userPhotos[1].split(";");
								if (userPhotos.length == 2) {
									userPhoto = userPhotos[0];
									userPhoto = userPhoto + ":" + i + ":"
											+ counts;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						i++;
					}
					out.close();
					sbs.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return userPhoto;
			}
			@Override
			public void onError(Throwable e) {
			}
		});
	}

	// 上传头像
	private void upload(final String id) {
		final ProgressDialog pd = ProgressDialog.show(this, null,
				"正在上传你的头像...");
		pd.setCancelable(true);
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				pd.cancel();
				pd.dismiss();
				if (runData.toString().length() > 0) {
					if (!TextUtils.isEmpty(staff_Id)) { //上传职员头像
						// 上传你的头像成功
						photoPath = Web.imageip + runData.toString();
						getUpdataPath();
						updateStaff();
					} else {
						photoPath = Web.imageip + runData.toString();
						getAddnewPath();
						addNewStaff(Web.imageip + runData.toString());
					}
				} else {
					Util.show("上传失败！", a_AddStaffInfo.this);
				}
			}
			@Override
			public Serializable run() {
				Log.e("上传职员头像地址","1");
				String NAMESCROPE = "http://www.hr-service.example/";
				String METHOD_NAME = "uoloadStaffFace";
				String URL = Web.staffManager_service;
				String SOAP_ACTION = NAMESCROPE + METHOD_NAME;
				String userPhoto = null;
				int resultVlaue = 0;
				BitmapDrawable drawable = null;
				Log.e("上传职员头像地址","2");
				drawable = (BitmapDrawable) Photo.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				Log.e("上传职员头像地址","3");
				bitmap = Util.zoomBitmap(userBitmap,
						(int) (Photo.getWidth() * 2.5), (int) (Photo.getHeight() * 2.5));
				Log.e("上传职员头像地址","4");
				try {
					Log.e("上传职员头像地址","5");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					Log.e("上传职员头像地址","6");
					bitmap.compress(CompressFormat.JPEG, 85, out);
					Log.e("上传职员头像地址","7");
					InputStream sbs = new ByteArrayInputStream(
							out.toByteArray());
					Log.e("上传职员头像地址","8");
					int len = 0;
					Log.e("上传职员头像地址","9");
					byte[] buffer = new byte[30 * 1024];
					Log.e("上传职员头像地址","10");
					int counts = 0;
					Log.e("上传职员头像地址","11");
					int i = 0;
					Log.e("上传职员头像地址","12");
					String fileName = "staff_" + id + "_" + UUID.randomUUID()
							+ ".jpg";
					Log.e("上传职员头像地址","13");
					while ((len = sbs.read(buffer)) >= 0) {
						Log.e("上传职员头像地址","14");
						String uploadBuffer = new String(Base64.encode(buffer,
								0, len,Base64.DEFAULT));
						Log.e("上传职员头像地址","15");
						SoapObject request = new SoapObject(NAMESCROPE,
								METHOD_NAME);
						Log.e("上传职员头像地址","16");
						Log.v("userid",
								URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")
										+ "");
						Log.e("上传职员头像地址","17");
						request.addProperty("userKey", "a");
						request.addProperty("userKeyPwd", "b");
						request.addProperty("userId",
								URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8"));
						request.addProperty("md5Pwd", UserInfo.getMd5Pwd());
						request.addProperty("image", uploadBuffer);
						request.addProperty("fileName", fileName);
						request.addProperty("tag", i);
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapSerializationEnvelope.VER11);
						envelope.bodyOut = request;
						envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
						HttpTransportSE ht = new HttpTransportSE(URL);
						Log.e("上传职员头像地址", URL + "");
						ht.debug = true;
						try {
							ht.call(SOAP_ACTION, envelope);
							Object obj = envelope.bodyIn;
							resultVlaue++;
							Log.v("------", obj + "");
							String[] userPhotos = obj.toString()
									.split("success:");
							if (userPhotos.length == 2) {
								userPhotos = userPhotos[1].split(";");
								if (userPhotos.length == 2) {
									userPhoto = userPhotos[0];
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						i++;
					}
					out.close();
					sbs.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return userPhoto;
			}

			@Override
			public void onError(Throwable e) {
				Log.e("上传图片失败", "eeeee" + e.toString());
			}
		});
	}

	/**
	 * 拼接更新职员信息的参数
	 */
	private void getUpdataPath() {
		if(Util.isNull(areaId)){
			areaId="0";
		}
		uriPath = "&userPhoto=" + encodeParam(photoPath) + "&uid=" + encodeParam(staff_Id) 
				+"&realName=" + encodeParam(name.getText().toString().trim())+ "&city=" + encodeParam(areaId)+ "&address=" + encodeParam(address.getText().toString().trim()) 
				+"&birthday=" + encodeParam(birthday.getText().toString().trim())+ "&sex=" + encodeParam(sex.getText().toString().trim()) 
				+"&group=" + encodeParam(staffPartId) + "&school=" + encodeParam(school.getText().toString().trim()) 
				+"&graduationTime=" + encodeParam(biyeTime.getText().toString().trim()) + "&census=" + "" + "&idCard=" 
				+ encodeParam(ID.getText().toString().trim())+ "&marital=" + encodeParam(marry.getText().toString().trim()) + "&inWorkDate=" 
				+ encodeParam(inTime.getText().toString().trim())+ "&tryEndDate=" + encodeParam(overTime.getText().toString().trim()) 
				+"&mobilePhone=" + encodeParam(phone.getText().toString().trim())+ "&workType=" + encodeParam(workWay.getText().toString().trim()) 
				+"&workExperience="	+ encodeParam(workExpInfo)+ "&job=" + encodeParam(job.getText().toString().trim()) 
				+"&educationalBackground=" + encodeParam(xuli.getText().toString().trim())+ "&ethnic=" + encodeParam(nation.getText().toString().trim())
				+"&joinUserId=" + encodeParam(account.getText().toString().trim())
				+ "&score=" + "0" + "&remark=" + encodeParam(remark.getText().toString().trim());
		Log.e("上传信息",uriPath);
	}

	/**
	 * Builds the same query for a new record, plus an empty "phone" parameter. uid comes from
	 * staff_Id, which is null or empty in add mode.
	 */
	private void getAddnewPath() {
		if(Util.isNull(areaId)){
			areaId="0";
		}
		uriPath = "&userPhoto=" + encodeParam(photoPath) + "&uid=" + encodeParam(staff_Id) 
				+"&realName=" + encodeParam(name.getText().toString().trim())+ "&city=" + encodeParam(areaId)+ "&address=" 
				+ encodeParam(address.getText().toString().trim()) + "&birthday=" + encodeParam(birthday.getText().toString().trim())
				+"&sex=" + encodeParam(sex.getText().toString().trim()) + "&group=" + encodeParam(staffPartId)  
				+"&school=" + encodeParam(school.getText().toString().trim())+ "&graduationTime=" + encodeParam(biyeTime.getText().toString().trim())
				+"&census=" + "" + "&idCard=" + encodeParam(ID.getText().toString().trim())+ "&marital=" + encodeParam(marry.getText().toString().trim()) 
				+"&inWorkDate=" + encodeParam(inTime.getText().toString().trim())
				+ "&tryEndDate=" + encodeParam(overTime.getText().toString().trim())+"&phone=" + "" + "&mobilePhone=" 
				+ encodeParam(phone.getText().toString().trim())+ "&workType=" + encodeParam(workWay.getText().toString().trim()) 
				+"&workExperience=" + encodeParam(workExpInfo)
				+ "&job=" + encodeParam(job.getText().toString().trim()) 
				+"&educationalBackground="+ encodeParam(xuli.getText().toString().trim()) + "&ethnic=" + encodeParam(nation.getText().toString().trim()) 
				+"&joinUserId=" + encodeParam(account.getText().toString().trim())
				+ "&score=" + "0" + "&remark=" + encodeParam(remark.getText().toString().trim());
	}

	/**
	 * UTF-8 form encoding: a space becomes "+" and "张" becomes "%E5%BC%A0". String.valueOf turns
	 * null into the text "null", so a missing value is sent as the word null.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Sends auth plus uriPath to /updateStaffUser. "success" closes the screen with a toast chosen
	 * by UPPhoto. null sets fail and opens the retry dialog, and other reply text is shown as the
	 * message. Errors other than timeouts show the linked-account message.
	 */
	private void updateStaff() {
		Util.asynTask(a_AddStaffInfo.this, "正在更新职员信息...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					fail = true;
					showFialDialog("");
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						if (UPPhoto) {
							Util.show("上传成功", a_AddStaffInfo.this);
							a_AddStaffInfo.this.finish();
						} else {
							Util.show("更新成功", a_AddStaffInfo.this);
							a_AddStaffInfo.this.finish();
						}
					} else {
						showFialDialog(string);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.staffManager_service, "/updateStaffUser",
							"userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd=" + UserInfo.getMd5Pwd()
									+ uriPath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(a_AddStaffInfo.this, "关联账户不存在", Toast.LENGTH_SHORT).show();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
				else
					showFialDialog("关联账户不存在");
			}
		});
	}

	/**
	 * Sends auth plus uriPath to /addStaffUser. Any reply containing "success" clears
	 * f_Staff_staff.load before the screen closes. Every other reply sets fail; a non-empty text
	 * is still shown in the edit layout, not the retry one.
	 */
	private void addNewStaff(String imgUri1) {
		Util.asynTask(a_AddStaffInfo.this, "正在添加职员信息...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					fail = true;
					showFialDialog("");
				} else {
					String string = (String) runData;
					if (string.indexOf("success") != -1) {
						f_Staff_staff.load = false;
						Toast.makeText(a_AddStaffInfo.this, "添加成功", Toast.LENGTH_SHORT).show();
						a_AddStaffInfo.this.finish();
					} else {
						fail = true;
						showFialDialog(string);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.staffManager_service, "/addStaffUser",
							"userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") 
							+ "&md5Pwd=" +UserInfo.getMd5Pwd()+ uriPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException)
					Util.show("网络错误，请重试！", a_AddStaffInfo.this);
			}

		});
	}

	/**
	 * If the province list is not cached, it is loaded 500 ms later on a Timer thread. Departments
	 * are reloaded only when an earlier getDep left PartList null. The default photo is set when
	 * no image is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (shenZone == null) {// 省级城市列表
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					shenZone = Data.getShen();
				}
			}, 500);
		}

		if (PartList == null) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					getDep();
				}
			}, 500);
		}
		if(Photo.getDrawable()==null)
			Photo.setImageResource(R.drawable.a_staffinfo_photo);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: duplicate account, required name,
	 * ID and phone, then name form, phone, ID, city, department and post. The name must be 2 to 4
	 * characters from U+4E00 to U+9FA5, so "张三" passes and "Tom" fails. An invalid phone or ID
	 * clears that field.
	 */
	public void checkInfo() {
		
		if (!TextUtils.isEmpty(account.getText().toString().trim())&&!TextUtils.isEmpty(accountNum)) {
			for(int i=0;i<accountArray.length;i++){
				if(account.getText().toString().trim().equals(accountArray[i])){
					showFialDialog("该会员帐号已经被关联，请重新输入");
					return;
				}
			}
		}
		String staffName = name.getText().toString().trim();
		String staffPhone = phone.getText().toString().trim();
		String staffID = ID.getText().toString().trim();
		String staffNation = nation.getText().toString().trim();	
		if (Util.isNull(staffName)) {
			showFialDialog("请填写职员姓名！");
		} else if (Util.isNull(staffID)) {
			showFialDialog("请填写职员身份证号！");
		} else if (Util.isNull(staffPhone)) {
			showFialDialog("请填写职员联系电话！");
		} else if (!staffName.matches("[\u4e00-\u9fa5]{2,4}")) {
			showFialDialog("请正确填写职员姓名！");
		} else if (!CheckPAndI.isMobileNO(staffPhone,a_AddStaffInfo.this)) {
			phone.setText("");
			showFialDialog("联系电话不正确，请重新输入！");
		} else if (Util.isNull(ID.getText().toString().trim())){
			showFialDialog("请填写职员身份证号码！");
		} else if (!CheckPAndI.isIdentityNo(staffID.toLowerCase(),a_AddStaffInfo.this)) {
			ID.setText("");
			showFialDialog("身份证号不正确，请重新输入！");
		}else if(Util.isNull(city.getText().toString().trim())){//城市地址
			showFialDialog("请选择城市！");
		}else if(Util.isNull(part.getText().toString().trim())){
			showFialDialog("请选择部门！");
		}else if(Util.isNull(job.getText().toString().trim())){
			showFialDialog("请选择岗位！");
		}else {
			// Edit mode saves directly; any new photo was already uploaded in onActivityResult. In
			// add mode with a picked photo, the upload runs first and its callback creates the
			// record with the uploaded path.
			if (!Util.isNull(staff_Id)) {
				UpData = true;
				getUpdataPath();
				updateStaff();
			} else {
				AddNew = true;
				if (choicePic) {
					Log.e("数据路径","111");
					upload(PinyinComparator.converterToSpell(name.getText()
							.toString().trim()), userBitmap);
				} else {
					getAddnewPath();
					addNewStaff("");
				}
			}
		}
	}

	/**
	 * Dialog that is 7/10 of the screen wide: 1080 / 10 = 108, then 108 * 7 = 756. A message shows
	 * the edit layout. An empty message with fail set shows the retry layout, which reruns the
	 * last save and reuses uriPath if it is already built. The give-up button always closes the
	 * screen and drops the edits.
	 */
	private void showFialDialog(String msg) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_noinfo);
		RelativeLayout view = (RelativeLayout) dialog.findViewById(R.id.dialog_noinfo_rl_layout);
		DisplayMetrics dm = new DisplayMetrics();
		Display display;
		display = this.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int w = dm.widthPixels / 10 * 7;
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(rl);
		TextView body = (TextView) dialog.findViewById(R.id.dialog_no_body);
		TextView sure = (TextView) dialog.findViewById(R.id.dialog_no_ok);
		TextView giveUp = (TextView) dialog.findViewById(R.id.dialog_no_giveup);
		giveUp.setVisibility(View.VISIBLE);
		if (msg != null && !msg.equals("")) {
			body.setText(msg);
			sure.setText("填写");
			giveUp.setText("放弃");
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			if (fail) {
				body.setText("网络异常，信息保存失败！");
				sure.setText("重试");
				giveUp.setText("放弃");
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Retries addNewStaff when AddNew is set, otherwise updateStaff when
						// UpData is set; the path is built again only if uriPath is empty.
						if (fail) {
							if (AddNew) {
								if (Util.isNull(uriPath)) {
									getAddnewPath();
								}
								addNewStaff(photoPath);
							} else if (UpData) {
								if (Util.isNull(uriPath)) {
									getUpdataPath();
								}
								updateStaff();
							}
						}
					}
				});

			} else {
				body.setText(msg);
				sure.setText("填写");
				giveUp.setText("放弃");
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
		
		giveUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				a_AddStaffInfo.this.finish();
			}
		});

		dialog.show();
	}
	
	/**
	 * Back uses the same date comparison as the confirm button. If something changed, it validates
	 * and saves instead of leaving, and returns true so the system does not also close the screen.
	 * This path checks that sex is filled in but does not check the ID format the way checkInfo
	 * does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if(!birthdayInfo.equals(birthday.getText().toString())){
				NeedSave=true;
			}
			if(!biyeInfo.equals(biyeTime.getText().toString())){
				NeedSave=true;
			}
			if(!intimeInfo.equals(inTime.getText().toString())){
				NeedSave=true;
			}
			if(!overTimeInfo.equals(overTime.getText().toString())){
				NeedSave=true;
			}
			if(!NeedSave){
				finish();
			}else{
				if(Util.isNull(name.getText().toString().trim())){
					showFialDialog("职员姓名必须填写！");
				}else if(!name.getText().toString().trim().matches("[\u4e00-\u9fa5]{2,4}")){
					showFialDialog("请正确填写职员姓名！");
				}else if(Util.isNull(sex.getText().toString().trim())){
					showFialDialog("性别信息必须填写！");
				}else{
					// Same duplicate-account check as checkInfo; a match opens the dialog and
					// stops the save.
					if (!TextUtils.isEmpty(account.getText().toString().trim())&&!TextUtils.isEmpty(accountNum)) {
						for(int i=0;i<accountArray.length;i++){
							if(account.getText().toString().trim().equals(accountArray[i])){
								showFialDialog("该会员帐号已经被关联，请重新输入");
								return true;
							}
						}
					}
					if(Util.isNull(ID.getText().toString().trim())){
						showFialDialog("请填写职员身份证号！");
						return true;
					}else if(Util.isNull(phone.getText().toString().trim())){
						showFialDialog("请填写职员联系电话！");
						Log.e("========phone", phone.getText().toString().trim());
						return true;
					}else if(!CheckPAndI.isMobileNO(phone.getText().toString().trim(),a_AddStaffInfo.this)){
						phone.setText("");
						showFialDialog("联系电话不正确，请重新输入！");
						return true;
					}else if(Util.isNull(city.getText().toString().trim())){//城市地址
						showFialDialog("请选择城市！");
						return true;
					}else if(Util.isNull(part.getText().toString().trim())){
						showFialDialog("请选择部门！");
						return true;
					}else if(Util.isNull(job.getText().toString().trim())){
						showFialDialog("请选择岗位！");
						return true;
					}
					// Same save choice as checkInfo: update in edit mode, upload first when adding
					// with a photo, and otherwise add directly.
					if (!Util.isNull(staff_Id)) {
						UpData = true;
						getUpdataPath();
						updateStaff();
					} else {
						AddNew = true;
						if (choicePic) {
							upload(PinyinComparator.converterToSpell(name.getText().toString().trim()), userBitmap);
						} else {
							getAddnewPath();
							addNewStaff("");
						}
					}
				}
			}
			}else {
				// Keys other than Back keep their default handling.
				return super.onKeyDown(keyCode, event);
			}
		return true;
	}
	
}
