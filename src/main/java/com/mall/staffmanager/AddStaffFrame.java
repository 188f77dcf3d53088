/*
 * Screen for adding a staff record or, when the launching intent carries an "id" extra, for
 * showing and editing an existing one. onCreate injects views and runs init, which calls findView,
 * getInten, initTop, getStaffInfo and setListener in that order. getStaffInfo loads the record
 * when there is an id and then calls getDep, which loads the groups and their posts. Edits come in
 * through choice dialogs, date pickers and editor screens answered in onActivityResult, and they
 * set NeedSave. A save rebuilds uriPath and sends it with addNewStaff or updateStaff. Fields such
 * as groups, stations, groupId, userMessage and the zone lists carry data from the background
 * replies to later clicks.
 */
package com.mall.staffmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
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
import com.LanmeLia.util.CheckPAndI;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.PinyinComparator;
import com.LanmeLia.util.Util;
import com.LanmeLia.util.time.MyDateTimePickerDialog;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.NewWebAPIRequestCallback;
import com.LanmeLia.web.Web;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.adapter.StaffSpinnerAdapter;
import com.mall.happlylot.HapplyLotFrame;
import com.mall.happlylot.HapplyLotUtil;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station;
import com.mall.model.Rw_Sys_User;
import com.mall.model.Rw_Sys_Zone;
import com.mall.model.User;
import com.mall.model.UserInfo;
import com.mall.service.Service_SaveStaffInfo;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements OnClickListener so that the layout's clickable fields reach onClick, which switches
 * on the view id. Implements AMapLocationListener so that location fixes reach
 * onLocationChanged(AMapLocation). The static instance and addStaffFrame fields are set to the
 * live activity in onCreate and findView, so other screens can reach it.
 */
public class AddStaffFrame extends Activity implements OnClickListener,AMapLocationListener{
    //职员信息项
	@ViewInject(R.id.staff_info_ll_name)
	private View staff_info_ll_name;//姓名
	/**
	 * These row views are null until ViewUtils.inject runs in onCreate. setListener, which runs
	 * after that, attaches to each row the click handler that opens its editor screen or choice
	 * dialog.
	 */
	@ViewInject(R.id.staff_info_ll_ID)
	private View staff_info_ll_ID;//身份证号
	@ViewInject(R.id.staff_info_ll_sex)
	private LinearLayout staff_info_ll_sex;//性别
	@ViewInject(R.id.staff_info_ll_city)
	private LinearLayout staff_info_ll_city;//地址
	@ViewInject(R.id.staff_info_ll_address)
	private View staff_info_ll_address;//详细地址
	@ViewInject(R.id.staff_info_ll_school)
	private View staff_info_ll_school;//学校
	@ViewInject(R.id.staff_info_ll_work_experience)
	private View staff_info_ll_work_experience;//工作经验
	@ViewInject(R.id.staff_info_ll_telphone)
	private View staff_info_ll_telphone;//电话 
	@ViewInject(R.id.staff_info_ll_remark)
	private View staff_info_ll_remark;//备注
	 
	//其他把信息
	private LinearLayout staff_other_ll_info;
    //提交职员信息使用的参数
	private String uriPath = "";
	boolean show_jiben = true;
    boolean show_staff = true;
    boolean show_other = true;
    //顶部组件
    private TextView top_name;
    private TextView staff_sex;
    //选择对话框的类型
    private static final int MARRY = 1;
    private static final int XUELI = 2;
    private static final int WORDSTATE = 3;
    private static final int DEPNAME = 5; 
    private static final int PROVINCE = 6;
    private static final int AREA = 7;
    private static final int CITY = 8;
    private static final int MOVEDEP = 9;
    private static final int STATION = 10;
    private static final int ManorWuman=11;
    private static final int FROM_CITY = 12;
    /**
     * Holds the latest AMap fix while getZone walks the province and city levels in add mode. It
     * is set to null after the area level has shown the fix's city, so later walks fall back to
     * the first entries.
     */
    private AMapLocation locations;
    private LocationManagerProxy mAMapLocManager = null;
    /**
     * Read from the "id" intent extra. When it is null or empty the screen adds a new staff
     * member; otherwise it edits one. It decides the title, the save endpoint and several branches
     * in getZone, getDep and getStations.
     */
    private String id = "";
    /**
     * getZone replaces these three lists at each zone level. In getAddnewPath and getUpdataPath
     * the id of areaList's first entry is the city id sent when the city picker returned none.
     */
    private List<Rw_Sys_Zone> provinceList = new ArrayList<Rw_Sys_Zone>();
    private List<Rw_Sys_Zone> cityeList = new ArrayList<Rw_Sys_Zone>();
    private List<Rw_Sys_Zone> areaList = new ArrayList<Rw_Sys_Zone>();
    private List<Rw_Sys_Station> stationList = new ArrayList<Rw_Sys_Station>();
    /**
     * Key "group" holds the group id chosen or defaulted in getDep. The save paths, addStation and
     * the post reloads read it, and it takes precedence over userGroup. Key "city" holds a city
     * id. addUri encodes every entry into the moveUser request.
     */
    private Map<String,String> userMessage = new HashMap<String,String>();
    private List<Rw_Sys_Group> groups = new ArrayList<Rw_Sys_Group>();
    private Bitmap userBitmap;
    /**
     * Zone names per level, under the keys "province", "city" and "area", in the same order as the
     * matching zone lists.
     */
    private Map<String,String[]> zonenames = new HashMap<String,String[]>();
    /**
     * The record returned by getStaffUserById. It stays null in add mode, so the happy-lot button
     * and the fufen menu item only work once a record has loaded.
     */
    private Rw_Sys_User staff;
    /**
     * Post names of the current group, in the same order as stationList, so a dialog position
     * indexes both. getStations sets it to null when the group has no posts, and onClick tests for
     * that.
     */
    private String[] stations = null;//当前分组下的岗位 
    /**
     * Step of the zone walk: 1 means provinces, 2 cities, 3 areas. getZone's reply handler reads
     * it to decide which level the returned list belongs to, then advances it before asking for
     * the next level.
     */
    private int state = 1;
    private int width;
    private int height;
    private TextView add_name,add_ethnic,add_birthday,add_id_card,add_address,add_job,add_inWorkDate,
                     add_tryWorkEndDate,add_school,add_graduateDate,add_dep,add_marry,add_xueli,
                     add_city,add_wordstate,add_mobilephones;
    private TextView add_workExp;
    private ImageView add_photo;
    private String[] dep;
    private Dialog dialog,dialog1;
    private Intent intent;
    private String[] depNames = null;
    private ImageView jiben_pic,gongzuo_pic,otherPic;
    private String[] marrys;
    private String[] xuelis;
    private String[] wordstates;
    private String[] MorWs;
    private int[] imageWH = new int[2];
    private PopupWindow distancePopup = null;
    String picPath = null;
    String path = null;
    private BitmapUtils bmUtil;
    public static AddStaffFrame addStaffFrame;
    public static AddStaffFrame instance;
    private TextView moveDepName;
    private TextView movePostName;
    private String[] addresss;
    private String join;
    private String uid = "";
    private String userGroup = "";
    /**
     * Request codes for the Staff_info editor screens. onActivityResult accepts a reply only when
     * the result code equals the same constant, so an editor must return with that code for its
     * text to be applied.
     */
    public static final int NAME = 54635;
    public static final int ACCOUNT = 54636;
    public static final int USERID = 54637;
    public static final int PHONE = 54638;
    public static final int ADDRESS = 54639;
    public static final int SCHOOL = 54640;
    public static final int WORKEXP = 54641;
    public static final int REMARK = 54642;
    /**
     * Set to 1 once a picked photo has been scaled and shown. After a successful upload, upload
     * checks this value together with uid to choose between updating and adding.
     */
    private int statePhoto = 0;
    /**
     * Group of the staff member being edited, from the intent or the loaded record. In add mode it
     * is the first group picked by getDep. getDepPost loads posts for it, and the value "-1"
     * blocks the promotion menu item.
     */
    private String groupId = "";
    private String depId = "";
    private String newJobText = "";
    private String userName = "";
    private TextView joinUserId;
    private int zoneState = 1;
    /**
     * Stays 0 until a zone is picked in the choice dialog, which sets it to 100. Only while it is
     * 0 does the city step restore the city name from the saved address.
     */
    private int addstate = 0;
    /**
     * front and tail hold the whole and fractional parts of fufen, split in showStaffMessage.
     * fufen is the blessing total passed to the happy-lot screen as "allfufen".
     */
    String front = "";
    String tail = "";
    String fufen = "";
    /**
     * Full URL of the uploaded photo, Web.imageip followed by the path the server returned. It is
     * empty until an upload succeeds and is sent as userPhoto by both save paths.
     */
    private String phptoPath ="";
    int tagjibem = 0;
    int taggongzuo = 0;
    int tagqita = 0;
    /**
     * Set when a field is opened or edited. The back key and the top-left button only try to save
     * while it is true.
     */
    private boolean NeedSave = false;
    /**
     * Member accounts already linked to staff, taken from the "join" extra split on "--". toAdd
     * refuses a new staff member whose linked account equals one of them.
     */
    private String[] joinids;
	/**
	 * Zone id returned by the city picker. When set, it replaces the areaList fallback as the city
	 * sent on save.
	 */
	private String cityId="";
	ServiceConnection serviceConn = null;
    Binder mBinder = null;
    Service_SaveStaffInfo saveService = null;
    /**
     * Counts save attempts made from the back key or the top-left button. It is never reset, so a
     * second press closes the screen whether or not the first save succeeded.
     */
    int back = 0; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_manager_add_staff2);
        // Fills the @ViewInject fields and binds @OnClick. This must run before init, because
        // setListener attaches handlers to the injected row views.
        ViewUtils.inject(this); 
        instance = this;
        init();
    }
    //增加或者修改个人信息
    private void init() {
    	// findView must run first so the text views exist. getInten must come before initTop and
    	// getStaffInfo, because both branch on the id it reads.
    	findView();
    	getInten();
    	initTop();
    	getStaffInfo();
    	setListener();
    }
  //列表＼增加
    private void getStaffInfo() {
    	//用id区分增加职员还是职员信息
    	if (!Util.isNull(id)) {
			// Edit mode: the record is fetched in the background behind a progress message. Its
			// reply fills the form through showStaffMessage and only then calls getDep, so getDep
			// can compare each group with staff.getUserGroup().
			Util.asynTask(this, "加载职员信息...", new IAsynTask() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					} else {
						staff = (Rw_Sys_User) runData;
						showStaffMessage(staff);
						getDep();
					}
				}

				@Override
				public Serializable run() {
					Web web = null;
					try {
						// Only the account id is URL-encoded. The staff id and the md5 password
						// are appended as they are.
						web = new Web(Web.staffManager_service,
								"/getStaffUserById",
								"id=" + id + "&userId="
										+ URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd="
										+ UserInfo.getMd5Pwd());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					System.out.println("账户名----"+UserInfo.getUser().getUserid());
					// The response is parsed into an Rw_Sys_User. A null result reaches updateUI
					// and shows the network error toast.
					Rw_Sys_User rw_Sys_User = web.getObject(Rw_Sys_User.class);
					return rw_Sys_User;
				}

				@Override
				public void onError(Throwable e) {
					// Only timeouts produce a message. Other failures end the load silently and
					// leave the form empty.
					if (e instanceof SocketTimeoutException) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					}
				}
			});
		} else {
			getDep();
		}
	}
	
    
    private void initTop() {
  		// In add mode the title is "职员添加" and the right button gets no icon (0). In edit mode the
  		// title is "职员信息" with the list icon.
  		Util.initTop(this, Util.isNull(id) ? "职员添加" : "职员信息",
  				Util.isNull(id) ? 0 : R.drawable.staff_top_list,
  				// 初始化TOP   左按钮事件
  				new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						// Leaves at once when nothing was edited or a save was already attempted.
  						// Otherwise the first press saves through SaveInfos.
  						if(!NeedSave || back>0){
	  						finish();
	  				   }else{
	  					  SaveInfos();
	  				   }
  					}
  				}, 
  				
  				// 初始化TOP   右按钮事件
  				new OnClickListener() {
  					@Override
  					public void onClick(View arg0) {
  						List<String> lists = new ArrayList<String>();
  						lists.add("移动部门");
  						lists.add("奖惩记录");
  						lists.add("升职记录");
  						// The old popup is dismissed before startPopupWindow assigns a new one to
  						// distancePopup, so at most one menu is showing at a time.
  						getPopupWindow();
  						startPopupWindow(1,lists);
  						distancePopup.showAsDropDown(arg0);
  					}
  				});
  	}
    
  /**
   * 保存/新建，用于返回键的判断  
   */
	private void SaveInfos() {
    	// A failed check still counts as an attempt, so the next press of the top-left button
    	// closes the screen without saving.
    	if(!checkInfo()){
    		back++;
    		return;
    	}
		// uriPath is rebuilt from the current fields before each request, because addNewStaff and
		// updateStaff read the field when their background call runs.
		if(Util.isNull(id)){
			getAddnewPath();
			addNewStaff("");
			back++;
		}else{
			getUpdataPath();
			updateStaff();
			back++;
		}
    }
    /**
     * 校验信息
     */
    private boolean checkInfo() {
    		  // Checks only that the fields are empty or not, name first and then phone. Format
    		  // checks on name, phone and ID card happen in toAdd and checkNull.
    		  if(Util.isNull(add_name.getText().toString().trim() )){
    			  Util.show("姓名不能为空！", AddStaffFrame.this);
    			  return false;
    		  }else if(Util.isNull(add_mobilephones.getText().toString().trim())){
    			  Util.show("联系电话不能为空！", AddStaffFrame.this);
    			  return false;
    		  }
    		  return true;
    }
    /**
     * 获得地址
     */
	private void getUpdataPath() {
		// The city id is the one chosen in the city picker, else the first area's id from the last
		// zone walk, or "0" if no areas were loaded. The text in add_city is not sent.
		String cityid = "0";
		 if(areaList != null){ 
			 if(areaList.size() >0){
			    cityid = areaList.get(0).getId();
			 }
		}
		if(!Util.isNull(cityId)){
			cityid = cityId;
		}
		// uid comes from the loaded record and identifies the staff member to update. The group is
		// taken from userMessage when getDep or the department dialog stored one, otherwise from
		// the record's userGroup. score is fixed at 0 and census is empty.
		uriPath = "&userPhoto="   + phptoPath+
				  "&uid="         + uid +
				  "&realName="    + Util.get(add_name.getText().toString().trim()) +
				  "&city="        + cityid+
				  "&address="     + Util.get(add_address.getText().toString().trim()) +
				  "&birthday="    + Util.get(add_birthday.getText().toString().trim()) +
				  "&sex="         + Util.get(staff_sex.getText().toString().trim()) +
				  "&group="       + (userMessage.get("group") != null ? userMessage.get("group") : userGroup) +
				  "&school="      + Util.get(add_school.getText().toString().trim()) +
				  "&graduationTime=" + Util.get(add_graduateDate.getText().toString().trim()) +
				  "&census="         + "" +
				  "&idCard="        + Util.get(add_id_card.getText().toString().trim()) +
				  "&marital="     + Util.get(add_marry.getText().toString().trim()) +
				  "&inWorkDate="  + Util.get(add_inWorkDate.getText().toString().trim()) +
				  "&tryEndDate="   + Util.get(add_tryWorkEndDate.getText().toString().trim()) +
				  "&mobilePhone=" + Util.get(add_mobilephones.getText().toString().trim()) +
				  "&workType=" + Util.get(add_wordstate.getText().toString().trim()) +
				  "&workExperience=" + Util.get(add_workExp.getText().toString().trim()) +
				  "&job="           + Util.get(add_job.getText().toString().trim()) +
				  "&educationalBackground="+Util.get(add_xueli.getText().toString().trim()) +
			      "&ethnic="        + Util.get(add_ethnic.getText().toString().trim()) +
			      "&joinUserId="    + Util.get(joinUserId.getText().toString().trim()) +
			      "&score="+0;
	}
    /**
     * 获得地址
     */
	private void getAddnewPath() {
		// Uses the same city choice as getUpdataPath: the picker's cityId first, then the first
		// area, then "0".
		String cityid = "0";
		 if(areaList != null){
			 if(areaList.size() >0){
			    cityid = areaList.get(0).getId();
			 }
		}
		if(!Util.isNull(cityId)){
			cityid = cityId;
		}
		// Differs from the update path only by the extra empty phone parameter. In add mode uid is
		// normally empty because no record was loaded.
		uriPath = "&userPhoto="   + phptoPath+
				  "&uid="           + uid +
				  "&realName="    + Util.get(add_name.getText().toString().trim()) +
				  "&city="      + cityid+
				  "&address="     + Util.get(add_address.getText().toString().trim()) +
				  "&birthday="    + Util.get(add_birthday.getText().toString().trim()) +
				  "&sex="         + Util.get(staff_sex.getText().toString().trim()) +
				  "&group="       + (userMessage.get("group") != null ? userMessage.get("group") : userGroup) +
				  "&school="      + Util.get(add_school.getText().toString().trim()) +
				  "&graduationTime=" + Util.get(add_graduateDate.getText().toString().trim()) +
				  "&census="         + "" +
				  "&idCard="        + Util.get(add_id_card.getText().toString().trim()) +
				  "&marital="     + Util.get(add_marry.getText().toString().trim()) +
				  "&inWorkDate="  + Util.get(add_inWorkDate.getText().toString().trim()) +
				  "&tryEndDate="   + Util.get(add_tryWorkEndDate.getText().toString().trim()) +
				  "&phone="+""+
				  "&mobilePhone=" + Util.get(add_mobilephones.getText().toString().trim()) +
				  "&workType=" + Util.get(add_wordstate.getText().toString().trim()) +
				  "&workExperience=" + Util.get(add_workExp.getText().toString().trim()) +
				  "&job="           + Util.get(add_job.getText().toString().trim()) +
				  "&educationalBackground="+Util.get(add_xueli.getText().toString().trim()) +
			      "&ethnic="        + Util.get(add_ethnic.getText().toString().trim()) +
			      "&joinUserId="    + Util.get(joinUserId.getText().toString().trim()) +
			      "&score="+0;
	}
    private void getInten() {
		// Either extra may be missing. A null id keeps the screen in add mode, and a null or empty
		// join leaves joinids null.
		id = getIntent().getStringExtra("id");
		join = getIntent().getStringExtra("join");
		if(!TextUtils.isEmpty(join)){
			// For example, "u1--u2" gives joinids ["u1","u2"].
			joinids = join.split("--");
		}
		// In edit mode the caller's groupId is kept, so that getDep selects that group instead of
		// the first one. The soft keyboard is also toggled here.
		if(!Util.isNull(id)){
			//获取修改用户的部门ID
			groupId = getIntent().getStringExtra("groupId");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			 //切换软键盘
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    private void setListener() {
    	//联合地址
    	staff_info_ll_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current city text so the picker can start from it. The answer comes
				// back under FROM_CITY with result code 10001 and is read in onActivityResult.
				intent = new Intent(AddStaffFrame.this, a_SelectProvice.class);
				if(!Util.isNull(add_city.getText().toString())){
					intent.putExtra("city", add_city.getText().toString());
				}
				startActivityForResult(intent, FROM_CITY);
			}
		});
    	   //性别
    	staff_info_ll_sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current sex text is passed as the preselected entry. The dialog writes the
				// picked entry from MorWs back into staff_sex.
				showDialogForSelect(MorWs,ManorWuman,staff_sex.getText().toString().trim(),"性别");
			}
		});
    	   //职员姓名
    	staff_info_ll_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each text row opens Staff_info with a "type" key and the current text as "info".
				// The edited text returns under "info", with a result code equal to the request
				// code.
				Intent intent = new Intent(AddStaffFrame.this,Staff_info.class);
				intent.putExtra("type", "name");
				intent.putExtra("info", add_name.getText().toString());
				startActivityForResult(intent, NAME);
			}
		});
		  	   //职员身份证号
    	staff_info_ll_ID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddStaffFrame.this,Staff_info.class);
				intent.putExtra("type", "userid");
				intent.putExtra("info", add_id_card.getText().toString());
				startActivityForResult(intent, USERID);
			}
		});
    	   //详细地址
    	staff_info_ll_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddStaffFrame.this,Staff_info.class);
				intent.putExtra("type", "address");
				intent.putExtra("info", add_address.getText().toString());
				startActivityForResult(intent, ADDRESS);
			}
		});
    	   //学校名字
    	staff_info_ll_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddStaffFrame.this,Staff_info.class);
				intent.putExtra("type", "school");
				intent.putExtra("info", add_school.getText().toString());
				startActivityForResult(intent, SCHOOL);
			}
		});
    	   //工作经验
    	staff_info_ll_work_experience.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddStaffFrame.this,Staff_info.class);
				intent.putExtra("type", "workexp");
				intent.putExtra("info", add_workExp.getText().toString());
				startActivityForResult(intent, WORKEXP);
			}
		});
    	 //手机号
    	staff_info_ll_telphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddStaffFrame.this,Staff_info.class);
				intent.putExtra("type", "phone");
				intent.putExtra("info", add_mobilephones.getText().toString());
				startActivityForResult(intent, PHONE);
			}
		});
	  }
    private void findView() {
        // The loader falls back to staff_manager_no_pic when a photo URL fails to load.
        bmUtil = new BitmapUtils(this);
        bmUtil.configDefaultLoadFailedImage(R.drawable.staff_manager_no_pic);
        addStaffFrame=this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is kept for photo sizing: width*2/7 for the picked photo, and width/4 by
        // height/5 for the loaded one.
        width  = dm.widthPixels;
        height = dm.heightPixels;
        // The dialog handlers write marrys[pos], xuelis[pos], wordstates[pos] or MorWs[pos] by
        // list position. Reordering these arrays changes what is stored, not just what is shown.
        marrys = new String[]{"未婚","已婚"};
        xuelis = new String[]{"本科","小学","初中","高中","中专","高职","大专","硕士研究生","博士研究生"};
        wordstates = new String[]{"全职","试用","实习","离职"};
        MorWs = new String[]{"男","女"};  
        //职员基本信息的 名称，性别，学历，婚姻等控件。 
        joinUserId = (TextView) findViewById(R.id.joinUserId);
        top_name = (TextView) findViewById(R.id.staff_info_top_name);
        staff_sex = (TextView) findViewById(R.id.staff_info_sex);
        add_workExp = (TextView) findViewById(R.id.staff_info_work_exp);
        add_photo = (ImageView) findViewById(R.id.staff_manager_add_photo);
        add_name = (TextView) findViewById(R.id.staff_manager_add_name);
        add_ethnic = (TextView) findViewById(R.id.staff_manager_add_ethnic);
        add_birthday = (TextView) findViewById(R.id.staff_manager_add_birthday);
        add_id_card = (TextView) findViewById(R.id.staff_manager_add_idcard);
        add_address = (TextView) findViewById(R.id.staff_manager_add_address);
        add_job = (TextView) findViewById(R.id.staff_manager_add_job);
        add_inWorkDate = (TextView) findViewById(R.id.staff_manager_add_inWorkDate);
        add_tryWorkEndDate = (TextView) findViewById(R.id.staff_manager_add_tryWorkEndDate);
        add_school = (TextView) findViewById(R.id.staff_manager_add_school);
        add_graduateDate = (TextView) findViewById(R.id.staff_manager_add_graduateDate);
        add_dep = (TextView) findViewById(R.id.staff_manager_add_dep);
        add_marry = (TextView) findViewById(R.id.staff_manager_add_marry);
        add_xueli = (TextView) findViewById(R.id.staff_manager_add_xueli);
        add_city = (TextView) findViewById(R.id.staff_manager_add_city);
        add_wordstate = (TextView) findViewById(R.id.staff_manager_add_wordstate);
        add_mobilephones = (TextView) findViewById(R.id.staff_manager_add_mobilephones);
        // userBitmap starts as the layout's default picture. A picked photo replaces it, and
        // upload scales whichever bitmap it holds. The cast requires the ImageView's drawable to
        // be a BitmapDrawable.
        userBitmap = ((BitmapDrawable)add_photo.getDrawable()).getBitmap();
    }
     /**
      * ViewUtils binds these ids during inject. Only the happy-lot button has a case here, and the
      * other ids reach the default branch.
      */
     @OnClick({R.id.top_happy_lot_all, 2131625959, 2131625974, 2131625992})
     public void newOnclick(View view){
    	 switch (view.getId()) {
    	          case R.id.top_happy_lot_all:{
    	        	  Intent intent = new Intent(this, HapplyLotFrame.class);
    	        	  // Reads staff, which is set only after the record has loaded in edit mode.
    	        	  intent.putExtra("userid", staff.getJoinUserId());
    	        	  intent.putExtra("username", staff.getRealName());
    	        	  intent.putExtra("fufen", staff.getBlessing());
    	        	  intent.putExtra("password", staff.getPassWord());
    	        	  intent.putExtra("role", staff.getJob());
    	        	  intent.putExtra("allfufen", fufen.trim());
    	        	  startActivity(intent);
		          }
    	                  break;
    	      default:
    	    	  break;
    	      }
     }
	/**
	 * Each case calls the getTime(TextView) overload. Java picks that overload because the
	 * argument's static type is TextView, so the call is not recursive.
	 */
	private void getTime(View view) {
		switch (view.getId()) {
	    case R.id.staff_manager_add_birthday:{
	    	getTime(add_birthday); 
    	  }
    	  break;
      case R.id.staff_manager_add_graduateDate:{
    	  getTime(add_graduateDate);	
    	  }
    	  break;
      case R.id.staff_manager_add_inWorkDate:{
    	  getTime(add_inWorkDate);	
    	  }
    	  break;
      case R.id.staff_manager_add_tryWorkEndDate:{
    	  getTime(add_tryWorkEndDate);	
    	  }
    	  break;
      default:
    	  break;
      }
	}
	 /**
     * 检查名字，电话的输入正确性
     * @param view
     */
	private void checkNull(View view) {
		// On either field, prompts when both name and phone are empty. The phone case then checks
		// the number with CheckPAndI and clears the field when it fails.
		String name = add_name.getText().toString().trim();
		String phone = add_mobilephones.getText().toString().trim();
		
		switch (view.getId()) {
		  case R.id.staff_manager_add_name:{
		      if(Util.isNull(name)&&Util.isNull(phone)){
		    	  Toast.makeText(this, "职员姓名和联系电话，必填！", Toast.LENGTH_SHORT).show(); 
		        }
    	      }
    	   break;
		  case R.id.staff_manager_add_mobilephones:{
	    	      if(Util.isNull(name)&&Util.isNull(phone)){
		    	      Toast.makeText(this, "职员姓名和联系电话，必填！", Toast.LENGTH_SHORT).show();
		    	      break;
		          }
	    	    if(!CheckPAndI.isMobileNO(add_mobilephones.getText().toString().trim(), this)){
		    	    Toast.makeText(this, "电话号码格式不正确，请重新输入！", Toast.LENGTH_SHORT).show();
		    	    add_mobilephones.setText("");
				}
	          }
    	      break;
    	  default:
    		  break;
		}
	}
    @Override
    public void onClick(View view) { 
        switch (view.getId()) {
            // Opens the image selector. onActivityResult reads the picked path from
            // "select_result" under request code 1.
            case R.id.staff_manager_add_photo:{ 
            	MultiImageSelectorActivity.startSelect(AddStaffFrame.this, 1, 1, true);
    		}
            	break;
            case R.id.staff_manager_add_ethnic:{
            	// NeedSave is set as soon as a chooser opens, so cancelling the dialog still makes
            	// the next back press try to save.
            	showEthnic();
    			NeedSave = true;
            	}
    		 break;
        case R.id.staff_manager_add_birthday:{
        	   getTime(add_birthday);
			   NeedSave = true;
          }
            break;
        case R.id.staff_manager_add_marry:{
        	    showDialogForSelect(marrys,MARRY,add_marry.getText().toString().trim(),"婚姻状况");
			    NeedSave = true;
            }
              break;
        case R.id.staff_manager_add_xueli:{
        	    showDialogForSelect(xuelis,XUELI,add_xueli.getText().toString().trim(),"学历");
			    NeedSave = true;
            }
            break;
        case R.id.staff_manager_add_graduateDate:{
            	getTime(add_graduateDate);	
			    NeedSave = true;
          }
            break;
        // depNames is null until getDep succeeds and empty when the account has no groups. Either
        // case only shows a toast.
        case R.id.staff_manager_add_dep:{
        	    if(depNames == null){
        		   Toast.makeText(this, "没有部门信息，请检查网络", Toast.LENGTH_SHORT).show();
        		break;
        	    }
        	    if(depNames.length<1){
        		  Toast.makeText(this, "没有部门信息，请检查网络", Toast.LENGTH_SHORT).show();
        		break;
        	    }
        	//如果没有分组信息，就去获取当前用户分组信息
	       	    if(groups.size()<1){
	       	    	// With no groups cached, the groups are fetched again instead of showing the
	       	    	// dialog, so the user has to tap once more after the reload.
	       	    	getDep();
	       	    }else{
	       	    	showDialogForSelect(depNames,DEPNAME,add_dep.getText().toString().trim(),"部门");
	       	    }
	       	 NeedSave = true;
		   }
             break;
        case R.id.staff_manager_add_job:{
        	// stations is null unless the last getStations reply had at least one post.
        	if(stations == null){
        		Toast.makeText(this, "该部门下暂无岗位，请添加", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	// A post can only be picked once a department is shown, because the post list belongs
        	// to the current group.
        	if(TextUtils.isEmpty(add_dep.getText().toString().trim())){
        		Toast.makeText(this, "请选择部门", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	showDialogForSelect(stations,STATION,add_job.getText().toString().trim(),"职位");
        	NeedSave = true;
        }
        	break;
        // Opens the dialog that adds a post to the group stored under userMessage "group".
        case R.id.add_station:
        	addStation();
        	NeedSave = true;
        	break;
			case R.id.staff_manager_add_wordstate: {
				showDialogForSelect(wordstates, WORDSTATE, add_wordstate.getText().toString().trim(), "用工形式");
			    NeedSave = true;
            }
			break;
            case R.id.staff_manager_add_inWorkDate:{
        	    getTime(add_inWorkDate);	
			    NeedSave = true;
			}
            break;
            case R.id.staff_manager_add_tryWorkEndDate:{
            	getTime(add_tryWorkEndDate);	
			    NeedSave = true;
			}
            break;
            // Deletion goes through the confirmation dialog in mode 3, which calls deleteStaff on
            // confirm.
            case R.id.staff_manager_add_delete:{ 
        	    tishi(3);
			}
            break;
      default:
          break;
      }
    }

    public void toAdd() {
    	//判断是增加还是修改
    	if (!Util.isNull(id)) {
			// Edit mode only asks for confirmation. tishi(1) then calls updateStaff with whatever
			// uriPath holds at that moment.
			tishi(1);
		} else {
			// Example: join "u1--u2" and a typed linked account "u2" matches joinids[1], so a
			// toast is shown and nothing is sent.
			if(!TextUtils.isEmpty(joinUserId.getText().toString().trim())
					&& !TextUtils.isEmpty(join)){
				for (int i = 0; i < joinids.length; i++) {
					if (joinUserId.getText().toString().trim().equals(joinids[i])) {
						Toast.makeText(this, "该会员帐号已经被关联，请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			String name = add_name.getText().toString().trim();
			String phone = add_mobilephones.getText().toString().trim();
			String idNo = add_id_card.getText().toString().trim();
			if(!Util.isNull(name)&&!Util.isNull(phone)){
				//姓名正则验证
				if (!name.matches("[\u4e00-\u9fa5]{2,4}")) {
					Toast.makeText(this, "职员姓名错误！", Toast.LENGTH_SHORT).show();
				}else if (!Util.isNull(phone)&&!CheckPAndI.isMobileNO(phone, this)){
					Toast.makeText(this, "联系电话不正确，请重新输入！", Toast.LENGTH_SHORT).show();
					add_mobilephones.setText("");
				}else if(!Util.isNull(idNo) 
    					&& !CheckPAndI.isIdentityNo(idNo.toLowerCase(),this)){
    				Toast.makeText(this, "身份证号不正确，请重新输入！", Toast.LENGTH_SHORT).show();
    				add_id_card.setText("");
    			}else{
					// Sends whatever uriPath currently holds. This branch does not rebuild it.
					addNewStaff("");
				}
			}else{
				Toast.makeText(this, "职员姓名和联系电话，必填！", Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    // 获取当前用户的部门信息
     private  void getDep() {
 	  // The user is read on the calling thread and captured for the background request.
 	  User user = UserInfo.getUser();
	 Util.asynTask(new IAsynTask() {
		@Override
		 public void updateUI(Serializable runData) {
			 	// run stores the list under "list" in every case, so a failed parse reaches this
			 	// check as a null list.
			 	List<Rw_Sys_Group> list = (List<Rw_Sys_Group>) ((HashMap<String, Object>)runData).get("list");
			 	groups = list;
			 	if (list == null) {
			 		Util.show("网络错误，请重试！", AddStaffFrame.this); 
			 	} else {
			 		// depNames is built in the same order as groups. The department dialog relies
			 		// on this, using the clicked position to index groups.
			 		depNames = new String[list.size()];
			 		for (int i = 0; i < list.size(); i++) {
			 			depNames[i] = list.get(i).getGroupName();
			 			//如果修改员工里面的部门不为空
			 			if(!Util.isNull(id)){
			 				// staff is set at this point, because edit mode calls getDep only
			 				// after showStaffMessage has run.
			 				if (list.get(i).getId().equals(staff.getUserGroup())) {
								     add_dep.setText(list.get(i).getGroupName());
							}
			 			}
					}
			 		// In add mode the first group is shown as the default department.
			 		if(Util.isNull(id)){
			 			if(depNames.length >=1){
			 			add_dep.setText(depNames[0]);
			 			}
			 		}
			 		LogUtils.e("groups="+groups.size());
			 		// With no groupId from the intent, the first group becomes the current group.
			 		// Either way its id is stored in userMessage "group" and in the add_dep tag,
			 		// and its posts are requested.
			 		if (groups.size()>= 1) {
			 			if (Util.isNull(groupId)) {
			 				LogUtils.e("groups.get(0).getId()      "+groups.get(0).getId());
			 				getStations(groups.get(0).getId());
			 				groupId = groups.get(0).getId();
			 				userMessage.put("group", groups.get(0).getId());
			 				add_dep.setTag(groups.get(0).getId());
						} else {
							getStations(groupId);
							userMessage.put("group", groupId);
							add_dep.setTag(groupId);
						}
					}
					// getDepPost reads groupId, which has just been set above, to fill the shared
					// station list.
					getDepPost();
				}
			}
			@Override
			public Serializable run() {
				// Only the account id passes through Util.get. The md5 password is appended as it
				// is.
				Web web = new Web(Web.staffManager_service, "/getAllGroup",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd());
				HashMap<String, List<Rw_Sys_Group>> map = new HashMap<String, List<Rw_Sys_Group>>();
				map.put("list", web.getList(Rw_Sys_Group.class));
				return map;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
  					Util.show("网络错误，请重试！", AddStaffFrame.this);
  					}
					
			}
		});
	}
    //返回键监听
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsaved edits: the first press submits when name and phone are filled (update
		// when id is set, otherwise add)
		// and counts in back either way. Any later press closes the screen. back is never reset, so the back
		// key saves at most once per visit.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 if(!NeedSave){
				 finish();
			}else{
				if(back==0){
					if(!checkInfo()){
						back++;
						return true;
					}
					if(!Util.isNull(id)){
						getUpdataPath();
						updateStaff();
						back++;
					}else{
						getAddnewPath();
						addNewStaff("");
						back++;
					}
					
				}else if(back>0){
					finish();
				}
			}
			 // Returning true consumes the back key, so the activity only closes through the
			 // finish calls above.
			 return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 获取地区，城市
	 * @param ids取里面地址的Id
	 */
	private void getZone(final String ids) {
		      // Each reply handles one level, chosen by state, and asks for the next level, so one
		      // call from the province step walks down to the areas. Example in edit mode: the
		      // saved address "P C A Road" gives addresss[0] "P". The province whose name equals
		      // "P" is requested, then city "C" (or the first city), then its areas.
		      Util.asynTask(new IAsynTask() {
			  @Override
			  public void updateUI(Serializable runData) {
				  // run stores the list under "list" in every case, so a failed request shows up
				  // here as null.
				  List<Rw_Sys_Zone> list = (List<Rw_Sys_Zone>) ((HashMap<String,Object>)runData).get("list");
				  if (list == null) {
					  Util.show("网络错误，请重试！", AddStaffFrame.this);
				 } else {
					 String[] zoneNames = new String[list.size()];
					 for (int i = 0; i < list.size(); i++) {
						 zoneNames[i] = list.get(i).getName();
					 }
					// state 1: the reply holds the provinces. state is advanced to 2 before the
					// next request so that its reply is treated as cities.
					if(state==1){
						@SuppressWarnings("unused")
						ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(AddStaffFrame.this, android.R.layout.simple_spinner_item, zoneNames);
						provinceList=list;
						zonenames.put("province",zoneNames);
						state=2;
						// In add mode with a location fix, the province matching addresss[0] is
						// requested. Without a fix, the first province is used.
						if(Util.isNull(id)){
							if(locations!=null){
								for (int i = 0; i < provinceList.size(); i++) {
									if(addresss[0].equals(provinceList.get(i).getName())){
										getZone(provinceList.get(i).getId());
								}
								  }
							}else{
								getZone(provinceList.get(0).getId());
							}
						}else{
						  // In edit mode, when no province name matches addresss[0], no further
						  // level is requested.
						  for (int i = 0; i < provinceList.size(); i++) {						
							if(addresss != null && addresss[0].equals(provinceList.get(i).getName())){
								getZone(provinceList.get(i).getId());
								}
							}
						}
					}else if(state==2){
						@SuppressWarnings("unused")
						ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
								AddStaffFrame.this, android.R.layout.simple_spinner_item, zoneNames);
						// The first city becomes the default for both userMessage "city" and
						// add_city. In edit mode, before any manual pick (addstate 0) and with at
						// least three address parts, the saved city name replaces it.
						cityeList=list;
						zonenames.put("city",zoneNames);
						userMessage.put("city", cityeList.get(0).getId());
						state=3;
						add_city.setText(cityeList.get(0).getName());
						if(!Util.isNull(id)){
							if(addstate == 0){
								if (addresss.length>= 3) {
									add_city.setText(addresss[1]);
							    }
							}
					    }
						if(Util.isNull(id)){
							if(locations!=null){
								for (int i = 0; i < cityeList.size(); i++) {
									if (add_city.getText().toString().trim().equals(cityeList.get(i).getName())) {
										getZone(cityeList.get(i).getId());
										}
									}
							}else{
								getZone(cityeList.get(0).getId());
							}
						}else{
							  // The city whose name equals the shown text has its areas requested.
							  // When none matches, the first city is used, so areaList still gets
							  // filled for the city fallback on save.
							  boolean matched = false;
							  for (int i = 0; i < cityeList.size(); i++) {
								if (add_city.getText().toString().trim().equals(cityeList.get(i).getName())) {
									getZone(cityeList.get(i).getId());
									matched = true;
									}
							}
							if (!matched) {
						  getZone(cityeList.get(0).getId());
							}
						}
                	}else if (state==3) {
                		@SuppressWarnings("unused")
						ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
								AddStaffFrame.this, android.R.layout.simple_spinner_item,
								zoneNames);
						// areaList feeds the save paths, where its first id is the city id when
						// the picker returned none.
						areaList=list;
						zonenames.put("area",zoneNames);
						if(!Util.isNull(id)){
							if(addstate == 0){
								if (addresss.length>= 3) {
								}
							}
						}else{
							// Shows the fix's city and clears locations, so any later walk uses
							// the first entries instead of the fix.
							if(locations!=null){
								add_city.setText(locations.getCity()+"");
								locations = null;
							}
						}
						if (zoneState == 1) {
							zoneState = 2;
						}
				}
			}
		}
		@Override
		public Serializable run() {
			// getZone("0") starts the walk at the province level. Each later call passes the id of
			// the chosen zone.
			Web web = new Web(Web.url2, "/getZoneByParent", "zoneId="
					+ ids);
			HashMap<String, List<Rw_Sys_Zone>> map = new HashMap<String, List<Rw_Sys_Zone>>();
			map.put("list", web.getList(Rw_Sys_Zone.class));
			return map;
		}

		@Override
		public void onError(Throwable e) {
			if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", AddStaffFrame.this);
				}
				
			}
		});
	}
	
	private String addUri() {
		// Turns userMessage into "key=value&..." with URL-encoded values, for example
		// {"group":"12","city":"34"} gives "group=12&city=34" in HashMap order.
		StringBuilder url = new StringBuilder();
		String s = "";
		try {
			for (Entry<String, String> entry : userMessage.entrySet()) {
				url.append(entry.getKey() + "=");
				url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				url.append("&");
			}
			// Removes the trailing "&". With an empty map, deleteCharAt(-1) throws, and the catch
			// returns the empty builder text.
			url.deleteCharAt(url.length() - 1);
			s = url.toString();
		} catch (Exception e) {
			e.printStackTrace();
			s = url.toString();
		}

		return s;
	}
	// 加入新员工
	private void addNewStaff(final String imgUri) {
		// The imgUri argument is not read. The request sends whatever uriPath holds when the
		// background call runs.
		Util.asynTask(this, "正在提交职员信息...", new IAsynTask() { 
				@Override 
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					} else {
						String string = (String) runData;
						// Any reply containing "success" counts as added, whereas updateStaff
						// requires an exact match. The screen stays open after either toast.
						if (string.indexOf("success")!=-1) {
							Toast.makeText(AddStaffFrame.this, "添加成功",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show();
						}
					}
				} 

				@Override
				public Serializable run() {
					Web web = null;
					try {
						// The account id is encoded. The md5 password and uriPath are appended as
						// they are.
						web = new Web(Web.staffManager_service, "/addStaffUser",
								"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+ "&md5Pwd="
										+ UserInfo.getMd5Pwd() +
										uriPath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String string = web.getPlan();
					return string;
				}

				@Override
				public void onError(Throwable e) {
					if(e instanceof SocketTimeoutException){
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					}
					
				}
		});
	}
	
	/**
	 * popupWindow弹出框实现 显示作用:提供在屏幕上方的弹出框的显示。
	 * @param i 1 员工操作菜单
	 * @param list 菜单项
	 */
	@SuppressWarnings("deprecation")
	private void  startPopupWindow(int i, List<String> list){
		// Inflates the menu layout with four items: fufen (opens the happy-lot screen), movedep,
		// jiangcheng and shengzhi. Each item dismisses the popup itself, except shengzhi.
		View pview = getLayoutInflater().inflate(R.layout.list_item2, null,false);
		switch (i) {
		case 1:
				       List<Map<String, Object>> l1 = new ArrayList<Map<String, Object>>();
				       Map<String, Object> m1;
                       for (int j = 0; j < list.size(); j++) {
			            m1 = new HashMap<String,Object>();
			            m1.put("all", list.get(j));
               	        l1.add(m1);
		             }
                       @SuppressWarnings("unused")
					   DisplayMetrics dm = new DisplayMetrics();
                       getWindowManager().getDefaultDisplay().getMetrics(dm);
                       // These views are final so the touch listeners below can change their
                       // background.
                       final RelativeLayout movedep = (RelativeLayout) pview.findViewById(R.id.movedep);
                       final RelativeLayout jiangcheng = (RelativeLayout) pview.findViewById(R.id.jiangcheng);
                       final RelativeLayout shengzhi = (RelativeLayout) pview.findViewById(R.id.shengzhi);
                       final TextView fufen = (TextView) pview.findViewById(R.id.fufen);
                       fufen.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//根据员工数据信息获取员工岗位信息
							if (staff != null) {
								// Before opening the happy-lot screen, the post with the staff
								// member's group and job name is looked up in
								// HapplyLotUtil.allStations, which getDepPost fills. Its blessing
								// goes to HapplyLotUtil.jichuFF. When nothing matches, jichuFF
								// keeps its earlier value.
								for (Rw_Sys_Station rw_Sys_Station : HapplyLotUtil.allStations) {
									if (staff.getUserGroup().equals(rw_Sys_Station.getGroupId()) &&
											staff.getJob().equals(rw_Sys_Station.getName())) {
										HapplyLotUtil.jichuFF = rw_Sys_Station.getBlessing();
										break;
									}
								}
								Intent intent = new Intent(AddStaffFrame.this, HapplyLotFrame.class);
			        	        intent.putExtra("userid", staff.getJoinUserId());
			        	        intent.putExtra("username", staff.getRealName());
			        	        intent.putExtra("fufen", staff.getBlessing());
			        	        intent.putExtra("password", staff.getPassWord());
			        	        intent.putExtra("role", staff.getJob());
			        	        // AddStaffFrame.this is needed here, because the local TextView
			        	        // named fufen hides the String field.
			        	        intent.putExtra("allfufen", AddStaffFrame.this.fufen.trim());
								startActivity(intent);
							}
							distancePopup.dismiss();
						}
					});
                       //移动部门菜单项
                       movedep.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The movedep item opens PromotionRecordFrame with uid and userName.
							// Both are empty until a record has loaded.
							Intent intent = new Intent(AddStaffFrame.this, PromotionRecordFrame.class);
							intent.putExtra("userid", uid);
							intent.putExtra("username", userName);
							startActivity(intent);
							distancePopup.dismiss();
						}
					});
                     //奖惩记录
                       jiangcheng.setOnClickListener(new OnClickListener() {
                    	   @Override
                    	   public void onClick(View arg0) {
                    		   intent = new Intent(AddStaffFrame.this, DisciplinaryPracticeRecordsFrame.class);
                    		   intent.putExtra("userid", uid);
                    		   intent.putExtra("username", userName);
                    		   startActivity(intent);
                    		   distancePopup.dismiss();
                    	   }
                       });
                       //升职
                       shengzhi.setOnClickListener(new OnClickListener() {
            			@Override
						public void onClick(View arg0) {
            				intent = new Intent(AddStaffFrame.this, AddRewardFrame.class);
            				// Needs a loaded record (non-empty uid) and a group other than "-1".
            				// The record's group is preferred and groupId is the fallback.
            				if (TextUtils.isEmpty(uid)) {
								Toast.makeText(AddStaffFrame.this, "没有员工信息，请检查网络", Toast.LENGTH_SHORT).show();
            				}
            				else if ("-1".equals(groupId)) {
            					Toast.makeText(AddStaffFrame.this, "该员工还未设置部门，不能调整职位！", Toast.LENGTH_SHORT).show();
            				}
            				else {
            					intent.putExtra("userid", uid);
            					intent.putExtra("username", userName);
            					String groupId_ = groupId;
            					if (!Util.isNull(staff.getUserGroup())) {
									groupId_ = staff.getUserGroup();
								}
            					intent.putExtra("groupId", groupId_);
            					startActivity(intent);
            					return;
            				}
            			}
            		});
                       //鼠标的选中颜色
                       movedep.setOnTouchListener(new OnTouchListener() {

				 			// Each item darkens on touch down and restores its colour on touch up.
				 			// The listener returns false so the click listener still fires.
				 			@Override
				 			public boolean onTouch(View arg0, MotionEvent arg1) {
				 			  switch (arg1.getAction()) {
				 				 case MotionEvent.ACTION_DOWN:
				 					 
				 					movedep.setBackgroundColor(getResources().getColor(R.color.shenhui1));
 
				 					 break;
				 				 case MotionEvent.ACTION_UP:
				 					 movedep.setBackgroundColor(getResources().getColor(R.color.shenhui));
				 					 break;
				 			  }
				 			    return false;
				 			}
				    });
                       //鼠标的选中颜色
                       jiangcheng.setOnTouchListener(new OnTouchListener() {

				 			@Override
				 			public boolean onTouch(View arg0, MotionEvent arg1) {
				 			  switch (arg1.getAction()) {
				 				 case MotionEvent.ACTION_DOWN:
				 					 
				 					jiangcheng.setBackgroundColor(getResources().getColor(R.color.shenhui1));
 
				 					 break;
				 				 case MotionEvent.ACTION_UP:
				 					jiangcheng.setBackgroundColor(getResources().getColor(R.color.shenhui));
				 					 break;
				 			  }
				 			    return false;
				 			}
				    });
                       //鼠标的选中颜色
                       shengzhi.setOnTouchListener(new OnTouchListener() {

				 			@Override
				 			public boolean onTouch(View arg0, MotionEvent arg1) {
				 			  switch (arg1.getAction()) {
				 				 case MotionEvent.ACTION_DOWN:
				 					 
				 					shengzhi.setBackgroundColor(getResources().getColor(R.color.shenhui1));
 
				 					 break;
				 				 case MotionEvent.ACTION_UP:
				 					 shengzhi.setBackgroundColor(getResources().getColor(R.color.shenhui));
				 					 break;
				 			  }
				 			    return false;
				 			}
				    });
			       // distancePopup is created last. Its value is read inside the click handlers
			       // above, and those only run after it has been assigned here.
			       initpoputwindow(pview);
			      break;
		 }
	}
    
	//确保同一时间只有一个PopupWindow弹窗
	private void getPopupWindow() {
		if (distancePopup != null && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}
    /**
     * 设定PopupWindow的参数
     */
	private void initpoputwindow(View view) {
		// The popup is focusable and outside touches dismiss it. A background drawable is set,
		// which PopupWindow needs on older platform versions for outside touches to dismiss it.
		distancePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		 distancePopup.setOutsideTouchable(true); 
		 distancePopup.setFocusable(true);	
		 distancePopup.setBackgroundDrawable(new BitmapDrawable()); 
	}
	@SuppressWarnings("deprecation")
	private void tishi(final int state){
		       // Confirmation dialog shared by two modes: 1 asks to update, 3 asks to delete. It
		       // is stored in the dialog field, which other dialogs also use.
		       LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_tishi, null); 
				dialog = new AlertDialog.Builder(this)
				.create();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				// The dialog is shown before its width is changed and the custom content view is
				// set. The width is 4/5 of the screen, for example 1080 px gives 864 px.
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
				params.width = (width * 4 / 5);
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setContentView(layout);
				TextView tishi = (TextView) layout.findViewById(R.id.tishi);
				Button returns = (Button) layout.findViewById(R.id.returns);
				Button queren = (Button) layout.findViewById(R.id.queding);
				if(state ==1){
						tishi.setText("是否要修改\n该职员的信息？");
					}else if(state ==3){
						tishi.setText("是否要删除\n该职员的信息？");
					}
				
				returns.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						 dialog.dismiss();
					}
				});
				queren.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The dialog closes before the request starts. Mode 1 runs updateStaff and
						// mode 3 runs deleteStaff.
						dialog.dismiss();
						//1是修改，3是删除
						if(state ==1){
							 updateStaff();
						}else if(state ==3){
							deleteStaff();
						}
					}
				});
				dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 处理选择图片及各信息页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 returns the linked member account under "userid".
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			joinUserId.setText(bundle.getString("userid"));
		}
		if (resultCode == RESULT_OK && data != null) {
            // Request code 1 is the image selector. The first selected path is used.
            if (requestCode == 1) {
                // 获取返回的图片列表
                List<String> paths = data.getStringArrayListExtra("select_result");
                path = paths.get(0);
                //对图片进行缩放
    			int _1024dp = Util.dpToPx(this,600);
    			int _768dp  = Util.dpToPx(this,400);
    			Bitmap tagBm = Util.getLocationThmub(path,_1024dp,_768dp);
    			
    			Bitmap	bitmap = tagBm;
    			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    			userBitmap = bitmap;
    			if (bitmap.getHeight()>=0 && bitmap.getWidth()>=0) {
    				add_photo.setImageResource(R.drawable.staff_manager_no_pic);
    				// The shown copy is a square 2/7 of the screen width, for example 1080 px
    				// gives 308 px, with rounded corners of radius 600.
    				bitmap = Util.zoomBitmap(bitmap,width*2/7,width*2/7);
    				bitmap = Util.toRoundCorner(bitmap, 600);
    				add_photo.setImageBitmap(bitmap);
    				statePhoto=1;
    			    // The pinyin of the current name goes into the uploaded file name. When the
    			    // upload succeeds, upload immediately saves through updateStaff or
    			    // addNewStaff.
    			    upload(PinyinComparator.converterToSpell(add_name.getText().toString().trim()));
    			}else{
    				Toast.makeText(this, "请选择一个图片！", Toast.LENGTH_SHORT).show();
    			}
    			
            }
        }
		// The city picker answers with result code 10001. Its "id" is kept in cityId, which both
		// save paths send ahead of the area fallback.
		if (requestCode==FROM_CITY && resultCode==10001 &&data!=null) {
			if (data.hasExtra("name")) {
				String city = data.getStringExtra("name");
				add_city.setText(city);
				cityId = data.getStringExtra("id");
			}
		}
		// For the editor screens the result code must equal the request code. Any other code, such
		// as a cancel, leaves the field unchanged.
		switch (requestCode) {
		case NAME:
			if (resultCode == NAME) {
				add_name.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case ACCOUNT:
			if (resultCode == ACCOUNT) {
				joinUserId.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case USERID:
			if (resultCode == USERID) {
				add_id_card.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case PHONE:
			if (resultCode == PHONE) {
				add_mobilephones.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case ADDRESS:
			if (resultCode == ADDRESS) {
				add_address.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case SCHOOL:
			if (resultCode == SCHOOL) {
				add_school.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case WORKEXP:
			if (resultCode == WORKEXP) {
				add_workExp.setText(data.getStringExtra("info"));
				NeedSave = true;
			}
			break;
		case REMARK:
			if (resultCode == REMARK) {
				NeedSave = true;
			}
			break;
		default:
			break;
		}
	}
	
	private void showStaffMessage(Rw_Sys_User staff) {
		// uid, userGroup, groupId and userName are seeded from the record. The save, move and menu
		// handlers read these fields later.
		uid = staff.getId();
		userGroup = staff.getUserGroup();
		joinUserId.setText(staff.getJoinUserId());
		groupId = staff.getUserGroup();
		if(staff.getRealName() != null){ 
			add_name.setText(staff.getRealName());
			userName = staff.getRealName();  
			top_name.setText(staff.getRealName());
		}
		staff_sex.setText(staff.getSex()); 
		if(staff.getEthnic() != null){ 
			add_ethnic.setText(staff.getEthnic());
		}
		if(staff.getJoinUserId() != null){ 
			joinUserId.setText(staff.getJoinUserId());
		}
		if(staff.getIdCard() != null){ 
			add_id_card.setText(staff.getIdCard());
		}
		if(!Util.isNull(staff.getBirthday())){ 
			add_birthday.setText(changeDate(staff.getBirthday()));
		}
		String phone = staff.getMobilePhone();
		if(!Util.isNull(phone)){ 
			add_mobilephones.setText(""+phone);
			add_mobilephones.setVisibility(View.VISIBLE);
		}else{
			add_mobilephones.setText("123456");
		}
		if(staff.getMarital() != null){ 
			add_marry.setText(staff.getMarital());
		}
		// The zone walk restarts from provinces. Its reply handler matches names in addresss,
		// which is filled just below.
		state = 1;
		getZone("0");
		//取地址
		if(staff.getAddress() != null){ 
			// The saved address is split on single spaces. Index 1 is shown as the city, and with
			// exactly four parts index 3 is the detailed address. Example: "P C A Road5" shows "C"
			// and "Road5". With three parts no detail is shown.
			addresss = staff.getAddress().trim().split(" ");
			if(addresss.length > 1){ 
				add_city.setText(addresss[1]);
				if(addresss.length==4){ 
					add_address.setText(addresss[3]);
				}
			}
		}
		if(staff.getSchool() != null){ 
			add_school.setText(staff.getSchool());
		}
		if(staff.getEducationalBackground() != null){ 
			add_xueli.setText(staff.getEducationalBackground());
		}
		if(!Util.isNull(staff.getGraduationTime())){ 
			add_graduateDate.setText(changeDate(staff.getGraduationTime()));
		}
		// On first load groups is still empty here, because getDep runs after this method, so no
		// match is found. getDep then sets add_dep itself.
		if(staff.getUserGroup() != null){ 
			for(int i=1;i<=groups.size(); i++){
				if (groups.get(i - 1).getId().equals(staff.getUserGroup())) {
					add_dep.setText(groups.get(i - 1).getGroupName());
					add_dep.setTag(groups.get(i - 1).getId());
					break;
				}
			}
		}
		if(staff.getJob() != null){ 
			add_job.setText(staff.getJob());
		}
		if(staff.getWorkType() != null){ 
			add_wordstate.setText(staff.getWorkType());
		}
		if(!Util.isNull(staff.getInWorkDate())){ 
			add_inWorkDate.setText(changeDate(staff.getInWorkDate()));
		}
		if(!Util.isNull(staff.getTryEndDate())){ 
			add_tryWorkEndDate.setText(changeDate(staff.getTryEndDate()));
		}
		if(staff.getWorkExperience() != null){ 
			add_workExp.setText(staff.getWorkExperience());
		}
		// The loaded photo is sized width/4 by height/5 of the screen before it is made square and
		// rounded in setImage.
		if(staff.getUserPhoto()!=null){  
			imageWH[0] = add_photo.getWidth();
			imageWH[1] = add_photo.getHeight();
			setImage(add_photo, staff.getUserPhoto(), width/4, height/5);
		}
		if(staff.getBlessing()!=null){   
			// fufen is blessing plus gScore, each added only when numeric. Example: "12.5" and "3"
			// give "15.5", so front is "15" and tail is "5". A total such as 15.0 gives tail "0",
			// which becomes "00".
			double zj = 0;
			if (Util.isDouble(staff.getBlessing())) {
				zj = Double.parseDouble(staff.getBlessing());
			}
			if (Util.isDouble(staff.getgScore())) {
				zj += Double.parseDouble(staff.getgScore()); 
			}
			  fufen = "" + zj;
				if (!Util.isNull(fufen)) {
					String[] ss = fufen.split("\\.");
					if (ss.length > 0)
						front = ss[0];
					else
						front = "0";
					if (ss.length > 1) {
						tail = ss[1];
						if ("0".equals(tail))
							tail = "00";
					} else {
						tail = "00";
					}
				} else {
					front = "0";
					tail = "00";
				}
		} 
	}
// 修改职员信息
	private void updateStaff() {
		// Sends uriPath to updateStaffUser. Only an exact "success" reply counts as saved, and the
		// screen stays open either way.
		Util.asynTask(this, "正在提交职员信息...", new IAsynTask() { 
				@Override 
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					} else {
						String string = (String) runData;
						if (string.equals("success")) {
							Toast.makeText(AddStaffFrame.this, "修改成功",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show();
						}
					}
				} 

				@Override
				public Serializable run() {
					Web web = null;
					try {
						    web = new Web(Web.staffManager_service, "/updateStaffUser",
								"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+ "&md5Pwd="
										+ UserInfo.getMd5Pwd() + uriPath
										);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddStaffFrame.this, "关联账户不存在", Toast.LENGTH_SHORT).show();
					}
					String string = web.getPlan();
					Log.i("tag", "[ userId ]"+URLEncoder.encode(UserInfo.getUser().getUserid()+"[ uri " +" ][  uid  ] "
							+ " "+uid+"[    userPhoto    ]"+phptoPath+"[   joinUserId  ]"+joinUserId.getText().toString().trim()) );
					return string;
				}

				@Override
				public void onError(Throwable e) {
					// Any failure other than a timeout is reported as the linked account missing.
					if(e instanceof SocketTimeoutException){
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					}else{
						Toast.makeText(AddStaffFrame.this, "关联账户不存在", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	
	/**
	 * 调整的新的保存
	 */
	@SuppressWarnings("deprecation")
	private void SaveInfo() {
   // Another save route through NewWebAPI. Unlike getUpdataPath, it sends the city text and the
   // department name as they are shown, and it needs staff to be loaded for uid. The screen closes
   // when the JSON "message" is "success".
   String path =	"&realName="    + add_name.getText().toString().trim() +
   "&city="      + add_city.getText().toString().trim()+
   "&address="     + add_address.getText().toString().trim() +
   "&birthday="    + add_birthday.getText().toString().trim() +
   "&sex="         + staff_sex.getText().toString().trim() +
   "&group="       + add_dep.getText().toString().trim() +
   "&school="      + add_school.getText().toString().trim() +
   "&graduationTime=" + add_graduateDate.getText().toString().trim() +
   "&census="         + "" +
   "&idCard="        + add_id_card.getText().toString().trim() +
   "&marital="     + add_marry.getText().toString().trim() +
   "&inWorkDate="  + add_inWorkDate.getText().toString().trim() +
   "&tryEndDate="   + add_tryWorkEndDate.getText().toString().trim() +
   "&mobilePhone=" + add_mobilephones.getText().toString().trim() +
   "&workType=" + add_wordstate.getText().toString().trim() +
   "&workExperience=" + add_workExp.getText().toString().trim() +
   "&job="           + add_job.getText().toString().trim() +
   "&educationalBackground="+add_xueli.getText().toString().trim() +
   "&ethnic="        + add_ethnic.getText().toString().trim() +
   "&score="+0;
		try {
			NewWebAPI.getNewInstance().getWebRequest(
					"/StaffManager_New.asmx?call="
							+ "updateStaffUser"
							+ "&userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),
									"UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd()
							+"&userPhoto="+phptoPath
							+ "&uid=" + staff.getId() + path,
					new NewWebAPIRequestCallback() {

						@Override
						public void timeout() {
							Util.show("网络超时，请重试！",
									AddStaffFrame.this);
						}

						@Override
						public void success(Object result) {
							if (Util.isNull(result)) {
								Util.show("网络异常，请重试！",
										AddStaffFrame.this);
							} else {
								// The reply is parsed as JSON, and its "message" value decides
								// between success and showing the message text.
								JSONObject json = JSON.parseObject(result.toString());
								if ("success"
										.equals(json
												.getString("message"))) {
									Util.show("修改成功！",
											AddStaffFrame.this);
									finish();
								} else {
									Util.show(json.getString("message"),
											AddStaffFrame.this);
								}
							}
						}

						@Override
						public void requestEnd() {

						}

						@Override
						public void fail(Throwable e) {
							Util.show("网络异常，请重试！",
									AddStaffFrame.this);
						}
					});
		} catch (Exception e1) {
			Util.show("网络异常，请重试！", AddStaffFrame.this);
		}
	}
	
	/**
	 * 日期转换为yyyy-MM-dd
	 * @param string
	 * @return
	 */
	private String changeDate(String string) {
		// The time part is dropped, "/" is turned into "-", and month and day are padded to two
		// digits. Example: "2015/3/7 0:00:00" gives "2015-03-07". The input needs three date
		// parts.
		String[] alldate = string.split(" ");
		alldate = alldate[0].replace("/", "-").split("-");
		if (alldate[1].length()==1) {
			alldate[1]="0"+alldate[1];
		}
		if(alldate[2].length()==1){
			alldate[2]="0"+alldate[2];
		}
		return alldate[0] + "-" + alldate[1] + "-" + alldate[2];
	}
	
	/**
	 * 移动分组接口 移动部门
	 */
	private void moveUser(final String oldGroup,final String newGroup,final String jobName){ 
	// On success the staff list screen is finished through its static instance and started again,
	// and this screen closes.
	Util.asynTask(AddStaffFrame.this, "正在执行移动分组...", new IAsynTask() { 
			@Override  	
			public void updateUI(Serializable runData) { 
				if(runData == null){ 
					Util.show("网络错误，请重试！", AddStaffFrame.this); 
				}else{
					String string = (String) runData; 
					if(string.equals("success")){ 
						Toast.makeText(AddStaffFrame.this, "移动成功", Toast.LENGTH_SHORT).show(); 
						StaffManagerFrame.instance.finish();
						intent = new Intent(AddStaffFrame.this, StaffManagerFrame.class);
						startActivity(intent); 
	        	        finish();
					}else{ 
						Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show(); 
					}
				}
			}

			@Override
			public Serializable run() { 
				// addUri adds every userMessage entry, such as group and city, ahead of the
				// explicit uid, oldGroup, newGroup and newJob parameters.
				String uri = addUri(); 
				Web web = null;
				try {
					web = new Web(Web.staffManager_service,
							"/moveUser",
							"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+ "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&"+
							uri+"&uid="+uid+"&oldGroup="+URLEncoder.encode(oldGroup, "UTF-8")
							+"&newGroup="+URLEncoder.encode(newGroup, "UTF-8")+"&newJob="+URLEncoder.encode(jobName, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan(); 
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", AddStaffFrame.this);
				}
			}
		}); 
	}
	/**
	 * 移动部门
	 */
	@SuppressWarnings("deprecation")
	private void toMove() {
	       // Dialog for moving the staff member to another group and post. It keeps its own
	       // dialog1 local, separate from the field of the same name.
	       RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
			.inflate(R.layout.staff_manager_move_group, null);
	       Dialog dialog1 = new Dialog(this,R.style.CustomDialogStyle);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			dialog1.show();
			WindowManager.LayoutParams params = dialog1.getWindow()
					.getAttributes();
			params.width = (width * 4 / 5);
			dialog1.getWindow().setAttributes(params);
			dialog1.getWindow().setContentView(layout);
			Button update_quxiao = (Button) layout.findViewById(R.id.quxiao);
			Button update_submit = (Button) layout.findViewById(R.id.queding);
			moveDepName = (TextView) layout.findViewById(R.id.changedep);
			movePostName = (TextView) layout.findViewById(R.id.changepost);
			TextView nowdep = (TextView) layout.findViewById(R.id.nowdep);
			// The current department is shown by matching userGroup against the loaded groups.
			for (Rw_Sys_Group group : groups) {
				if(userGroup.equals(group.getId())){
					nowdep.setText(group.getGroupName());
					break;
				}
			}
			update_quxiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog1.dismiss();
				}
			}); 
			
			update_submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// depId is only set when a department is picked in the MOVEDEP dialog.
					if (!TextUtils.isEmpty(depId)) {
						moveUser(userGroup,depId,newJobText);
						dialog1.dismiss();
					}else{
						Toast.makeText(AddStaffFrame.this, "没有部门信息，请检查网络。", Toast.LENGTH_SHORT).show();
					}
				}
			});
			moveDepName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (TextUtils.isEmpty(moveDepName.getText().toString().trim())) {
						Toast.makeText(AddStaffFrame.this, "没有部门信息，请检查网络。", Toast.LENGTH_SHORT).show();
					}else{
					  showDialogForSelect(dep,MOVEDEP,moveDepName.getText().toString().trim(),"部门");
					}
				}
			}); 
			movePostName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the post names of the chosen department. It is null while they
					// load, or when that department has no posts.
					Object items = movePostName.getTag();
					if(items == null){
						Util.show("职位数据加载中请稍后...", AddStaffFrame.this);
					} else {
						items = (String[]) items;
						final String[] ss = (String[]) items;
						LinearLayout layout = (LinearLayout) LayoutInflater.from(
								AddStaffFrame.this).inflate(R.layout.staff_spinner_dialog, null);
						dialog = new AlertDialog.Builder(AddStaffFrame.this).create();
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;
						final ListView types = (ListView) layout.findViewById(R.id.types);
						types.setAdapter(new StaffSpinnerAdapter(ss, movePostName.getText().toString(),
								AddStaffFrame.this));
						types.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								movePostName.setText(""+types.getAdapter().getItem(position));
								newJobText = ""+types.getAdapter().getItem(position);
								dialog.dismiss();
							}
						});
						dialog.show();
						WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
						params.width = (width * 4 / 5);
						dialog.getWindow().setAttributes(params);
						dialog.getWindow().setContentView(layout);
						dialog.setCanceledOnTouchOutside(true);
					}
				}
			});
			// Every change of the target department name clears the post tag and fetches that
			// group's posts again. gid2 is copied to the final gid3 so the background task can
			// read it.
			moveDepName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					//清空标签
					movePostName.setTag(null);
					String gid2 = "";
					for (Rw_Sys_Group group : groups) {
						if(group.getGroupName().equals(moveDepName.getText().toString())){
							gid2 = group.getId();
							break;
						}
					}
					final String gid3 = gid2;
					Util.asynTask(AddStaffFrame.this, "获取职位信息...", new IAsynTask() { 

						
						@SuppressWarnings("unchecked")
						@Override
						public void updateUI(Serializable runData) {
							List<Rw_Sys_Station> list = ((HashMap<String, List<Rw_Sys_Station>>) runData)
									.get("list");

							if (list == null) {

								Util.show("网络错误，请重试！", AddStaffFrame.this);

							} else {
								String[] items = new String[list.size()];
								for (int i = 0; i < items.length; i++) {
									items[i] = list.get(i).getName();
									LogUtils.e("add_"+items[i]);
								}
								// The first post becomes the default, both shown and stored in
								// newJobText. A department without posts shows the no-post text
								// and leaves the tag null.
								if (items.length > 0) {
									movePostName.setTag(items);
									movePostName.setText(items[0]);
									newJobText = items[0];
								} else {
									movePostName.setTag(null);
									movePostName.setText("该部门没有职位！");
								}
							}
						}

						@Override
						public Serializable run() {
							Web web = new Web(Web.staffManager_service,
									"/getGroupPost", "userId="
											+ UserInfo.getUser().getUserId() + "&md5Pwd="
											+ UserInfo.getMd5Pwd() + "&gid="
											+ gid3);
							HashMap<String, List<Rw_Sys_Station>> map = new HashMap<String, List<Rw_Sys_Station>>();
							map.put("list", web.getList(Rw_Sys_Station.class));
							return map;
						}

						@Override
						public void onError(Throwable e) {
						}
					});
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			//可选的部门中去掉当前部门
			if (!TextUtils.isEmpty(add_dep.getText().toString().trim())) {
				// Offers every department except the current one. Setting the first one as the
				// text fires the watcher above, which loads its posts.
				List<String> depName = new ArrayList<String>();
				for (int i = 0; i < depNames.length; i++) {
					if (!nowdep.getText().toString().trim().equals(depNames[i])) {
						depName.add(depNames[i]);
					}
				}
				dep = new String[depName.size()];
				for (int i = 0; i < depName.size(); i++) {
						dep[i] = depName.get(i);
					}
				moveDepName.setText(dep[0]);
			}
			dialog1.setCanceledOnTouchOutside(false);
	}
	/**
	 * 上传图片，获取到图片在服务器上的位置
	 * @param moblie  文件名中使用的标识
	 */
	private void upload(String moblie) {
		// The progress dialog can be cancelled, but cancelling it does not stop the background
		// upload.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在上传你的头像...");
		dialog.setCancelable(true);
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				dialog.cancel();
				dialog.dismiss();
				// A non-empty path becomes phptoPath and triggers a save at once. When uid is set
				// after a photo was picked the record is updated; otherwise a new staff member is
				// added.
				if (runData != null && runData.toString().length()>0) {
					if(statePhoto==1){
						if(!TextUtils.isEmpty(uid)){
							phptoPath = Web.imageip+runData.toString();
							getUpdataPath();
							updateStaff();
						}else{
							phptoPath = Web.imageip+runData.toString();
							getAddnewPath();
							addNewStaff(Web.imageip+runData.toString());
						}
					}else{
						phptoPath = Web.imageip+runData.toString();
						getAddnewPath();
						addNewStaff(Web.imageip+runData.toString());
						}
					Util.show("上传成功！", AddStaffFrame.this);
				}else{
					Util.show("上传失败！", AddStaffFrame.this);
				}
			}

			@Override
			public Serializable run() {
			    // 命名空间
			      String NAMESCROPE = "http://www.staffsoap.example/";
			      // 调用方法名称
			      String METHOD_NAME = "uoloadStaffFace";
			      String URL = Web.staffManager_service;
			      // EndPoint
			      String SOAP_ACTION = NAMESCROPE + METHOD_NAME;
			      SoapObject request;
			      int resultVlaue = 0;
			      String fileName = "";
			      SoapSerializationEnvelope envelope;
			      HttpTransportSE ht;
			      int count = 0;
			      int tag = 0;
			      Bitmap bm;
			      ((BitmapDrawable)add_photo.getDrawable()).getBitmap();
			      // The uploaded image is userBitmap scaled to 2.5 times the photo view's current
			      // size.
			      bm = Util.zoomBitmap(userBitmap,(int)(add_photo.getWidth()*2.5),(int)(add_photo.getHeight()*2.5));
    			  String userPhoto = null;
			      try { 
			    	  ByteArrayOutputStream out = new ByteArrayOutputStream();
			    	  // The image is compressed to JPEG at quality 85 in memory and read back in
			    	  // 30 KB chunks. Example: a 70 KB JPEG gives chunks of 30720, 30720 and 10240
			    	  // bytes, sent as tags 0, 1 and 2.
			    	  bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			    	  InputStream sbs = new ByteArrayInputStream(out.toByteArray());
				        byte[] buffer = new byte[1024 * 30];
				        // Every chunk carries the same file name, built from the pinyin name and a
				        // random UUID, so each request refers to one file.
				        fileName = "staff_"+moblie+"_" + UUID.randomUUID().toString()+".jpg";
				        // 图片分段上传，每段单独请求
						while ((count = sbs.read(buffer)) >= 0) {
							// Only the count bytes read in this pass are Base64-encoded, so the
							// shorter last chunk carries no stale bytes from earlier passes.
							String uploadBuffer = new String(Base64.encode(buffer,0, count, Base64.DEFAULT));
							request = new SoapObject(NAMESCROPE, METHOD_NAME);
						    Log.v("userid", URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8"));
							request.addProperty("userKey", "a");
							request.addProperty("userKeyPwd", "b" );
							request.addProperty("userId", URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8"));
							request.addProperty("md5Pwd",  UserInfo.getMd5Pwd());
							request.addProperty("image", uploadBuffer);
							request.addProperty("fileName", fileName);
							// tag numbers the chunks from 0 so each piece's position is known. A
							// call that throws ends the upload without a path.
							request.addProperty("tag", tag);
							envelope = new SoapSerializationEnvelope(110);
							envelope.bodyOut = request;
							// dotNet makes ksoap2 encode the call in the form .NET SOAP services
							// expect.
							envelope.dotNet = true;
							envelope.setOutputSoapObject(request);
							ht = new HttpTransportSE(URL);
							ht.debug=true;
							try {
								ht.call(SOAP_ACTION, envelope);
								Object obj = envelope.bodyIn;
								resultVlaue++;
								Log.v("------", obj+"");
								// The path is the text between "success:" and ";". Example:
								// "success:/p/x.jpg;ok" gives "/p/x.jpg". A reply ending right
								// after ";" gives no path, because split drops trailing empty
								// parts. A later chunk's match replaces an earlier one.
								String[] userPhotos = obj.toString().split("success:");
								if(userPhotos.length==2){
									userPhotos = userPhotos[1].split(";");
									if(userPhotos.length == 2){
										userPhoto = userPhotos[0];	
									}
							 }
							} catch (Exception e) {
								e.printStackTrace();
								return null;
							}
							tag++;
			        }
						
					      out.close();
					      sbs.close();
			          
			      } catch (FileNotFoundException e) {
			       e.printStackTrace();
			      } catch (IOException e) {
			       e.printStackTrace();
			      }
					// null when no chunk reply held a path, which updateUI reports as an upload
					// failure.
					return userPhoto;
			}
			@Override
			public void onError(Throwable e) {
			}
		});
	}
	/**
	 * 删除员工
	 */
	private void deleteStaff() {
		// Deletes by uid. Only an exact "success" reply closes the screen.
		Util.asynTask(this, "正在删除职员...", new IAsynTask() { 
				@Override 
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					} else {
						String string = (String) runData;
						if (string.equals("success")) {
							Toast.makeText(AddStaffFrame.this, "删除成功",Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show();
						}
					}
				} 

				@Override
				public Serializable run() {
					Web web = null;
					try {
						web = new Web(Web.staffManager_service, "/delStaffUser", 
								"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+ "&md5Pwd="
								+ UserInfo.getMd5Pwd() + "&uid="+uid);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String string = web.getPlan();
					return string;
				}

				@Override
				public void onError(Throwable e) {
					if (e instanceof SocketTimeoutException) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					}
				}
			});
	}
	/**
	 * 选择婚姻、学历、性别、部门、职位等信息的对话框
	 * @param strings
	 * @param type
	 * @param message
	 * @param title
	 */
	@SuppressWarnings("deprecation")
	private void showDialogForSelect(final String[] strings,final int type,String message,String title) {
		// Generic list chooser. strings are the entries, type decides which field a click writes,
		// message is the entry shown as current, and title is the heading.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.staff_spinner_dialog, null);

		dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog must be showing before setContentView, and the title view is looked up
		// through the dialog only after that.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (width * 4 / 5);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_staff_spinner_title);
		dialogTitle.setText(title);
		final ListView types = (ListView) layout.findViewById(R.id.types);
		types.setAdapter(new StaffSpinnerAdapter(strings, message, this));
		// Scrolls to the entry equal to the current value. With duplicate entries the last match
		// wins.
		for (int i = 0; i < strings.length; i++) {
			if (message.equals(strings[i])) {
				types.setSelection(i);
			}
		}

		// Long-press only acts on post lists. It opens rename or delete for stationList at the
		// same position, which depends on stations and stationList sharing their order.
		types.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 长按事件，修改删除岗位
				switch (type) {
				case STATION:
					updateordelete(stationList.get(position).getId());
					break;
				default:
					break;
				}
				dialog.dismiss();
				return false;
			}
		});
		
		types.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				switch (type) {
				case ManorWuman:{
					staff_sex.setText(MorWs[arg2]);
					break;
				}
				case R.id.staff_manager_add_ethnic:{
					add_ethnic.setText(""+strings[arg2]);
					break;
				}
				case MARRY:
					add_marry.setText(marrys[arg2]);
					break;
				case XUELI:
					add_xueli.setText(xuelis[arg2]);
					break;
				// position indexes groups directly because depNames follows groups' order. Picking
				// a department also reloads its posts.
				case DEPNAME:{
					userMessage.put("group", groups.get(arg2).getId());
					add_dep.setText(groups.get(arg2).getGroupName());
					add_dep.setTag(groups.get(arg2).getId());
					getStations(groups.get(arg2).getId());
				}
					break;
				case WORDSTATE:
					add_wordstate.setText(wordstates[arg2]);
					break;
				// Setting state before the request makes getZone treat the reply as the next
				// level. addstate 100 stops the saved address from overriding the pick.
				case PROVINCE:{
					addstate = 100;
					state = 2;
					getZone(provinceList.get(arg2).getId());
				}
					break;
				case CITY:{
					addstate = 100;
					userMessage.put("city", cityeList.get(arg2).getId());
					add_city.setText(cityeList.get(arg2).getName());
					state = 3;
					getZone(cityeList.get(arg2).getId());
				}
					break;
				case AREA:{
					addstate = 100;
				}
					break;
				// dep holds names only, so the group id is found again by name in groups.
				case MOVEDEP:{
					//获取选中部门的分组标识
					for (int i = 0; i < groups.size(); i++) {
						if(dep[arg2].equals(groups.get(i).getGroupName())){
							depId = groups.get(i).getId();
							break;
						}
					}
					moveDepName.setText(dep[arg2]);
				}
					break;
				// stations is non-null whenever this dialog opens, because onClick refuses to open
				// it otherwise.
				case STATION:
					add_job.setText(stations[arg2]);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * 时间获取
	 * @param editText 显示选择时间的控件
	 */
	private void getTime(TextView editText) { 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width  = dm.widthPixels;
		int height = dm.heightPixels; 
		// The shared dialog field, the screen size and the target view are handed to
		// MyDateTimePickerDialog, which fills the view with the chosen date.
		MyDateTimePickerDialog dateTime = new MyDateTimePickerDialog(this,
				dialog, width, height, editText);
		dateTime.getTime();
	}
	/**
	 * Fixes arrive through the AMapLocation overload below, so the platform callbacks here do
	 * nothing.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}
	@Override
	public void onProviderDisabled(String arg0) {
	}
	@Override
	public void onProviderEnabled(String arg0) {
	}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix is stored for the zone walk, which restarts from the provinces. Updates stop after
		// the first fix.
		if (location != null) {
			locations = location;
			Toast.makeText(this, ""+location.getProvince(), Toast.LENGTH_SHORT).show();
			getZone("0");
			add_city.setText(""+location.getCity());
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
			}
		}
	}
	/**
	 * 判断GPS或者是基站是否开启
	 * @param context
	 * @return
	 */
   public static final boolean isOPen(final Context context) {
	     // 判断GPS或网络定位是否开启
	     LocationManager locationManager = (LocationManager) context
	       .getSystemService(Context.LOCATION_SERVICE);
	     boolean gps = locationManager
	       .isProviderEnabled(LocationManager.GPS_PROVIDER);
	     boolean network = locationManager
	       .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	     // True when either the GPS or the network provider is enabled.
	     if (gps || network) {
	      return true;
	     }
	     return false;
	    }
	private void getDingwei() {
		// Asks for GPS fixes at most every 5000 ms or every 10 m, through the AMap proxy. They are
		// delivered to onLocationChanged(AMapLocation).
		mAMapLocManager = LocationManagerProxy.getInstance(this);
	    mAMapLocManager
				.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						5000, 10, this);
	}
   public static final void openGPS(Context context) {
	    // Sends a broadcast to the system settings widget provider. A cancelled PendingIntent is
	    // only logged.
	    Intent GPSIntent = new Intent();
	    GPSIntent.setClassName("com.android.settings",
	      "com.android.settings.widget.SettingsAppWidgetProvider");
	    GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
	    GPSIntent.setData(Uri.parse("custom:3"));
	    try {
	     PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
	    } catch (PendingIntent.CanceledException e) {
	     e.printStackTrace();
	    }
   }
	 /**
	  * 对部门添加岗位的操作
	  */
    private void addStation(){
    	// Dialog for adding a post with a name and a blessing value. It is stored in the shared
    	// dialog field, so the follow-up question uses dialog1.
    	LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
    			.inflate(R.layout.staff_manager_add_group_station_dialog, null);
    			 dialog = new Dialog(this, R.style.CustomDialogStyle);
    			DisplayMetrics dm = new DisplayMetrics();
    			getWindowManager().getDefaultDisplay().getMetrics(dm);
    			int width = dm.widthPixels;
    			dialog.show();
    			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    			params.width = (width * 4 / 5);
    			dialog.getWindow().setAttributes(params);
    			dialog.getWindow().setContentView(layout);
    			Button add_quxiao = (Button) layout.findViewById(R.id.staff_manager_update_quxiao);
    			Button add_submit = (Button) layout.findViewById(R.id.staff_manager_update_submit);
    			final EditText station = (EditText) layout.findViewById(R.id.staff_manager_add_station_name);
    			final EditText fufen = (EditText) layout.findViewById(R.id.staff_manager_add_fufen);
    			add_quxiao.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View arg0) {
    					dialog.dismiss();
    				}
    			});
    			final EditText finalStation = station;
    			final EditText finalFufen = fufen;
    			add_submit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The dialog closes before the check, so an empty field loses the other
						// input too. Both fields are required.
						dialog.dismiss();
						if (TextUtils.isEmpty(finalStation.getText().toString().trim()) ||
								TextUtils.isEmpty(finalFufen.getText().toString().trim())
								) {
							Toast.makeText(AddStaffFrame.this, "请输入职位及职位岗位福分", Toast.LENGTH_SHORT).show();
						}else{
								// The post is added to the group stored under userMessage "group",
								// which is not necessarily groupId.
								addStations(userMessage.get("group"),finalStation.getText().toString().trim(),finalFufen.getText().toString().trim());
						}
					}
				});
    	dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * 岗位继续添加
     */
  private void tishi() {
	  // Asked after a post has been added. Confirming reopens addStation, so posts can be added
	  // one after another.
	  LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_tishi, null); 
				dialog1 = new AlertDialog.Builder(this)
				.create();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				dialog1.show();
				WindowManager.LayoutParams params = dialog1.getWindow()
				.getAttributes();
				params.width = (width * 4 / 5);
				dialog1.getWindow().setAttributes(params);
				dialog1.getWindow().setContentView(layout);
				TextView tishi = (TextView) layout.findViewById(R.id.tishi);
				Button returns = (Button) layout.findViewById(R.id.returns);
				Button queren = (Button) layout.findViewById(R.id.queding);
				tishi.setText("是否继续添加？");
				
				returns.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog1.dismiss();
					}
				});
				queren.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						addStation();
						dialog1.dismiss();
					}
				});
				dialog1.setCanceledOnTouchOutside(false);
	}
    /**
     * 添加岗位接口
     */
    private void addStations(final String groupId,final String name,final String fufen) { 
    	// On success the group's posts are reloaded and the user is asked whether to add another.
    	Util.asynTask(this, "添加中……", new IAsynTask() {
				@Override
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					} else {
						String string = (String) runData;
						if (string.equals("success")) {
							Toast.makeText(AddStaffFrame.this, "添加成功",Toast.LENGTH_SHORT).show();
							getStations(userMessage.get("group"));
						 tishi();
						} else {
							Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show();
						}
					}
				} 
				@Override
				public Serializable run() {
					 Web web = null;
					try {
						// The name is URL-encoded. The group id and the blessing are appended as
						// they are.
						web = new Web(Web.staffManager_service,"/addGroupPost",
								"userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+"&md5Pwd="+UserInfo.getMd5Pwd()+
								"&groupId="+groupId+"&name="+URLEncoder.encode(name,"UTF-8")+"&blessing="+fufen);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String string = web.getPlan();
					return string;
				}
				@Override
				public void onError(Throwable e) {
					if(e instanceof SocketTimeoutException){
						Util.show("网络错误，请重试！", AddStaffFrame.this);
				}
				}
					});
	}
 /**
  *  获取当前分组的岗位
  * @param gid 分组id
  */
	private void getStations(String gid) {
		// The user is read on the calling thread and captured for the background request.
		final User user = UserInfo.getUser();
		Util.asynTask(new IAsynTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				// run stores the list under "list" in every case, so a failed request appears here
				// as null.
				List<Rw_Sys_Station> list = ((HashMap<String, List<Rw_Sys_Station>>) runData).get("list");
				if (list == null) {
					Util.show("网络错误，请重试！", AddStaffFrame.this);
				} else {
					stationList = list;
					// An empty group clears the job text and sets stations to null, which makes
					// the post field show the "no posts" toast.
					if (stationList.size() == 0) {
						add_job.setText("");
						stations = null;
					}else{
						stations = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							stations[i] = list.get(i).getName();
						}
						// Only add mode defaults to the first post. In edit mode the loaded job
						// text is kept.
						if(Util.isNull(id)){
							add_job.setText(stations[0]);
						}
					}
				}
			}
			@Override
			public Serializable run() {
				Web web = new Web(Web.staffManager_service, "/getGroupPost",
						"userId=" + Util.get(user.getUserid()) + "&md5Pwd="
								+ UserInfo.getMd5Pwd()+"&gid="+gid);
				HashMap<String,List<Rw_Sys_Station>> map = new HashMap<String,List<Rw_Sys_Station>>();
				map.put("list", web.getList(Rw_Sys_Station.class));
				return map;
			}
			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", AddStaffFrame.this);
				}
			}
		});
	}

	/**
	 * 长按岗位后选择修改岗位名称或删除岗位
	 * @param pid 岗位的id
	 */
	private void updateordelete(final String pid) {
		// Opened by a long press on a post. Both buttons close the dialog before they act.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.staff_manager_deleteandupdate_station_dialog, null);
		final Dialog dialog2 = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog2.show();
		WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
		params.width = (width * 4 / 5);
		dialog2.getWindow().setAttributes(params);
		dialog2.getWindow().setContentView(layout);
		Button update = (Button) layout.findViewById(R.id.staff_manager_update);
		Button delete = (Button) layout.findViewById(R.id.staff_manager_delete);
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
				//修改岗位名称
				updateDialog(pid);
				
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog2.dismiss();
				//删除该岗位
				deleteStation(pid);
			}
		});
		dialog2.setCanceledOnTouchOutside(true);
	}
	/**
	 * 修改岗位名称
	 * @param pid 岗位的id
	 */
	private void updateDialog(final String pid) {
		
		// Reuses the add-post layout with a new title. Only the name field is read.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.staff_manager_add_group_station_dialog, null);
				 dialog = new Dialog(this, R.style.CustomDialogStyle);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = (width * 4 / 5);
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setContentView(layout);
				
				((TextView)layout.findViewById(R.id.title)).setText("修改岗位名");
				Button add_quxiao = (Button) layout.findViewById(R.id.staff_manager_update_quxiao);
				Button add_submit = (Button) layout.findViewById(R.id.staff_manager_update_submit);
				final EditText station = (EditText) layout.findViewById(R.id.staff_manager_add_station_name);
				add_quxiao.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				final EditText finalStation = station;
				add_submit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// An empty name shows a toast after the dialog has closed, and no request
						// is sent.
						if (TextUtils.isEmpty(finalStation.getText().toString().trim())) {
							Toast.makeText(AddStaffFrame.this, "请输入岗位名", Toast.LENGTH_SHORT).show();
						}else{
						  updateStation(pid,finalStation.getText().toString().trim());
						}
					}
				});
	dialog.setCanceledOnTouchOutside(false);
	}
/**
 * 删除岗位接口
 */
private void deleteStation(String pid) {
    	// On success the posts of the group in userMessage "group" are reloaded, so the chooser
    	// lists the remaining posts.
    	Util.asynTask(this, "删除中……", new IAsynTask() { 
				@Override 
				public void updateUI(Serializable runData) {
					if (runData == null) {
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					} else {
						String string = (String) runData;
						if (string.equals("success")) {
							Toast.makeText(AddStaffFrame.this, "删除成功",Toast.LENGTH_SHORT).show();
							getStations(userMessage.get("group"));
						} else {
							Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show();
						}
					}
				} 

				@Override
				public Serializable run() {
					Web web = null;
					try {
						 web = new Web(Web.staffManager_service,"/deleteGroupPost",
								 "userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+"&md5Pwd="+UserInfo.getMd5Pwd()+
									"&pid="+pid);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String string = web.getPlan();
					return string;
				}

				@Override
				public void onError(Throwable e) {
					if(e instanceof SocketTimeoutException){
						Util.show("网络错误，请重试！", AddStaffFrame.this);
					}
				}
					});
	}
/**
 * 修改岗位接口
 */
private void updateStation(String pid, final String name) {
	// On success the posts are reloaded so the new name appears. The name is URL-encoded and the
	// post id is sent as it is.
	Util.asynTask(this, "修改中……", new IAsynTask() {
		@Override
		public void updateUI(Serializable runData) {
			if (runData == null) {
				Util.show("网络错误，请重试！", AddStaffFrame.this);
			} else {
				String string = (String) runData;
				if (string.equals("success")) {
					Toast.makeText(AddStaffFrame.this, "修改成功",Toast.LENGTH_SHORT).show();
					getStations(userMessage.get("group"));
				} else {
					Toast.makeText(AddStaffFrame.this, string, Toast.LENGTH_SHORT).show();
				}
			}
		} 

		@Override
		public Serializable run() {
			Web web = null;
			try {
				 web = new Web(Web.staffManager_service,"/updateGroupPost",
						 "userId="+URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")+"&md5Pwd="+UserInfo.getMd5Pwd()+
							"&pid="+pid+"&newName="+URLEncoder.encode(name,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String string = web.getPlan();
			return string;
		}

		@Override
		public void onError(Throwable e) {
			if(e instanceof SocketTimeoutException){
				Util.show("网络错误，请重试！", AddStaffFrame.this);
			}
		}
			});
}
public void xuanze() {
	// Shows a yes/no question in a dialog 4/5 of the screen wide.
	LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
			.inflate(R.layout.tuichu_lmsj_dialog, null);

	Dialog dialog = new AlertDialog.Builder(this).create();
	DisplayMetrics dm = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(dm);
	int width = dm.widthPixels;
	dialog.show();
	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	params.width = (width * 4 / 5);
	dialog.getWindow().setAttributes(params);
	dialog.getWindow().setContentView(layout);
	TextView update_count = (TextView) layout.findViewById(R.id.update_count);
	TextView yihou_update = (TextView) layout.findViewById(R.id.yihou_update);
	TextView now_update = (TextView) layout.findViewById(R.id.now_update);
	update_count.setText("要新增的员工是否是星河商城会员？");
	yihou_update.setText("是");
	now_update.setText("否");
	dialog.setCanceledOnTouchOutside(false);
}
	/**
	 * 设置 logo 图片
	 * @param logo   控件
	 * @param href           图片连接  
	 * @param width  定义的 宽
	 * @param height 定义的 高 
	 */
	private void setImage(final ImageView logo, String href,final int width,final int height) {
		// The bitmap is scaled to width by height, then to a width-by-width square, and rounded
		// with radius 600 before display.
		bmUtil.display(logo, href,	new DefaultBitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						super.onLoadCompleted(arg0, arg1,
								Util.toRoundCorner(Util.zoomBitmap(Util.zoomBitmap(arg2,width,height),width, width), 600),
								arg3, arg4);
					}
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					logo.setImageResource(R.drawable.staff_manager_no_pic);
				}
			});
	}
	/**
	 * 获取当前分组的岗位，保存到HapplyLotUtil.allStations
	 */
	public void getDepPost(){
		// Loads the posts of groupId into the static HapplyLotUtil.allStations. The fufen menu
		// item searches that list for the staff member's post.
		Util.asynTask(new IAsynTask() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) { 
				if(runData == null){ 
					Util.show("网络错误，请重试！", AddStaffFrame.this); 
				}else{
					// run stores the list under the key 1, so a failed parse arrives as a null
					// list inside a non-null map.
					HapplyLotUtil.allStations = (List<Rw_Sys_Station>) ((HashMap<Integer, Object>)runData).get(1);
					}
			} 
			@SuppressWarnings("unchecked")
			@Override
			public Serializable run() {
				 Web web = null;
				try {
					web = new Web(Web.staffManager_service, "/getGroupPost",
							"userId=" +URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd()+"&gid="+groupId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<Rw_Sys_Station> list = web.getList(Rw_Sys_Station.class);
				HashMap<Integer, List<Rw_Sys_Station>> map = new HashMap<Integer, List<Rw_Sys_Station>>();
				map.put(1, list);
				return map;
            }
			@Override
			public void onError(Throwable e) {
				if(e instanceof SocketTimeoutException){
					Util.show("网络错误，请重试！", AddStaffFrame.this);
					}
			}
		});
	}

	public void tishiAdd(String tishi) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tuichu_lmsj_dialog, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (width * 4 / 5);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView update_count = (TextView) layout
				.findViewById(R.id.update_count);
		TextView yihou_update = (TextView) layout
				.findViewById(R.id.yihou_update);
		TextView now_update = (TextView) layout.findViewById(R.id.now_update);
		now_update.setText("确定");
		yihou_update.setText("继续完善");
		update_count.setText(tishi);
		// "继续完善" only closes the dialog so the user can keep editing. "确定" closes it and runs
		// toAdd.
		yihou_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		now_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				toAdd();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private void showEthnic() {
		List<String> list = 	new ArrayList<String>();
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
		// The ethnic dialog always marks "汉" as current, whatever the field holds. Its type is the
		// ethnic view id, which the click switch writes into add_ethnic.
		showDialogForSelect(list.toArray(new String[0]),R.id.staff_manager_add_ethnic,"汉","民族");
	}
}
