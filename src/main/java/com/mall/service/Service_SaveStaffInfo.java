/*
 * Sends staff details to the staff-manager endpoint, either creating a new staff user or updating
 * an existing one. onStart reads the "path" and "addNew" extras and stores the flag in a field,
 * and saveInfo uses that field to choose addNewStaff or updateStaff. Each branch hands an
 * IAsynTask to Util.asynTask, with AddStaffFrame.instance as the host. Its run builds a query from
 * the current user's id, the stored MD5 password and the caller's path suffix. Its updateUI either
 * closes AddStaffFrame and opens StaffManagerFrame, or toasts the server's reply.
 */
package com.mall.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.UserInfo;
import com.mall.staffmanager.AddStaffFrame;
import com.mall.staffmanager.StaffManagerFrame;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

/**
 * 保存职员信息
 */
public class Service_SaveStaffInfo extends Service {
	/**
	 * One binder is shared by every client; getServiceInstance lets a bound caller reach this
	 * service and call saveInfo directly.
	 */
	saveBinder binder = new saveBinder();
	/**
	 * saveInfo reads this mode flag, but only onStart sets it, so a bound caller that calls
	 * saveInfo directly gets whatever mode the last start left, false by default.
	 */
	boolean addNew = false;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class saveBinder extends Binder {

		public Service_SaveStaffInfo getServiceInstance() {
			return Service_SaveStaffInfo.this;
		}
	}

	public void onStart(Intent intent, int startId) {
		Log.e("++++++++++++++++++service", "------------------start");
		super.onStart(intent, startId);
		// Without a "path" extra nothing is sent, and a start that omits "addNew" performs an
		// update because the flag defaults to false.
		if (intent != null && intent.hasExtra("path")) {
			String path = intent.getStringExtra("path");
			addNew = intent.getBooleanExtra("addNew", false);
			Log.e("++++++++++++++++++Save", "------------------save");
			this.saveInfo(path);
		}

	}

	/**
	 * path is appended verbatim after the password, so it must begin with "&" and carry
	 * already-encoded name=value pairs to form separate parameters.
	 */
	public void saveInfo(String path) {
		if (!addNew) {
			Log.e("++++++++++++++++++updata", "------------------updata");
			updateStaff(path);
		} else {
			Log.e("++++++++++++++++++addnew", "------------------addnew");
			addNewStaff(path);
		}
	}

	private void addNewStaff(final String path) {
		Log.e("----------addNew", "===========1");
		Util.asynTask(AddStaffFrame.instance, "正在更新职员信息...",
				new IAsynTask() {
					public void updateUI(Serializable runData) {
						if (runData == null) {
							Log.e("----------addNew", "===========2");
							Util.show("网络错误，请重试！",
									getApplicationContext());
						} else {
							Log.e("----------addNew", "===========3");
							String string = (String) runData;
							// The add branch accepts any reply that contains "success" anywhere,
							// while updateStaff requires the reply to equal "success" exactly.
							if (string.indexOf("success") != -1) {
								Log.e("----------addNew", "===========4");
								Toast.makeText(getApplicationContext(), "职员添加成功",
										Toast.LENGTH_SHORT).show();
								AddStaffFrame.instance.finish();
								Intent intent = new Intent(
										getApplicationContext(),
										StaffManagerFrame.class);
								// FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called
								// from a Service context rather than from an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								Log.e("----------addNew", "===========5");
								Toast.makeText(getApplicationContext(), string,
										Toast.LENGTH_SHORT).show();
							}
						}

					}

					public Serializable run() {
						Web web = null;
						try {
							Log.e("----------addNew", "===========6");
							// Only the userId is URL-encoded with UTF-8; the MD5 password and the
							// path suffix are concatenated as given.
							web = new Web(Web.staffManager_service,
									"/addStaffUser",
									"userId="
											+ URLEncoder.encode(
													UserInfo.getUser()
															.getUserid(),
													"UTF-8") + "&md5Pwd="
											+ UserInfo.getMd5Pwd() + path);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("----------addNew", "===========7");
						}

						String string = web.getPlan();
						return string;

					}

					public void onError(Throwable e) {
						Log.e("----------addNew", "===========8");
						if (e instanceof SocketTimeoutException) {
							Util.show("网络错误，请重试！",
									getApplicationContext());
						}
					}
				});
	}

	private void updateStaff(final String path) {
		Log.e("++++++++++++++++++updata", "------------------1");
		Util.asynTask(AddStaffFrame.instance, "正在更新职员信息...",
				new IAsynTask() {
					public void updateUI(Serializable runData) {
						if (runData == null) {
							Log.e("++++++++++++++++++updata",
									"------------------2");
							Util.show("网络错误，请重试！",
									getApplicationContext());
						} else {
							String string = (String) runData;
							// This check is an exact comparison, so a reply such as "success!"
							// falls through to the else branch and is toasted as an error.
							if (string.equals("success")) {
								Log.e("++++++++++++++++++updata",
										"------------------3");
								AddStaffFrame.instance.finish();
								Intent intent = new Intent(
										getApplicationContext(),
										StaffManagerFrame.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								Toast.makeText(getApplicationContext(), "更新成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Log.e("++++++++++++++++++updata",
										"------------------4");
								Toast.makeText(getApplicationContext(), string,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					public Serializable run() {
						Web web = null;
						try {
							Log.e("++++++++++++++++++updata",
									"------------------5");
							web = new Web(Web.staffManager_service,
									"/updateStaffUser", "userId="
											+ URLEncoder.encode(UserInfo
													.getUser().getUserid(),
													"UTF-8") + "&md5Pwd="
											+ UserInfo.getMd5Pwd() + path);

						} catch (Exception e) {
							e.printStackTrace();
							Log.e("++++++++++++++++++updata",
									"------------------6");
							Toast.makeText(getApplicationContext(), "关联账户不存在",
									Toast.LENGTH_SHORT).show();
						}

						String string = web.getPlan();
						return string;

					}

					public void onError(Throwable e) {
						Log.e("++++++++++++++++++updata",
								"------------------7");
						// A timeout shows the network message; any other failure shows the
						// linked-account message.
						if (e instanceof SocketTimeoutException) {
							Util.show("网络错误，请重试！",
									getApplicationContext());
						} else {
							Toast.makeText(getApplicationContext(), "关联账户不存在",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
