package com.LanmeLia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.UpDataVersionDialog;
import com.LanmeLia.alainmall2.App;
import com.LanmeLia.alainmall2.Login;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.RegisterCommonUser;
import com.LanmeLia.web.Web;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mall.model.Rw_Sys_User;
import com.mall.model.Rw_Sys_Zone;
import com.mall.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/** Shared helpers of the app: background tasks, toasts and dialogs, the top bar, checks, numbers, images, version check. */
public class Util {

	/** Version of this build, "x.y.z". */
	public static String version = "2.1.0";
	/** Version named by the server's last update answer. */
	public static String netversion = "";
	/** Last update answer (see update()). */
	public static String[] info = new String[] { "success" };
	/** Build type; "演示版" is the demo build. */
	public static String apkType = "正式版";
	/** Staff list of the last load. */
	public static List<Rw_Sys_User> groups = new ArrayList<Rw_Sys_User>();

	private static boolean switchUser = false;
	private static final List<Activity> activities = new ArrayList<Activity>();
	private static final ExecutorService executor = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "mall-task");
			t.setDaemon(true);
			return t;
		}
	});

	// ---------------------------------------------------------------- background tasks

	/** Runs the task with a progress dialog showing msg (cancelable). */
	public static void asynTask(Context context, String msg, IAsynTask task) {
		run(context, msg, true, task);
	}

	/** Runs the task without a dialog. */
	public static void asynTask(IAsynTask task) {
		run(null, null, true, task);
	}

	/** Same as asynTask(IAsynTask). */
	public static void asyntask(IAsynTask task) {
		run(null, null, true, task);
	}

	/** Silent refresh: runs the task without a dialog. */
	public static void asynTask1(Context context, String msg, IAsynTask task) {
		run(null, null, true, task);
	}

	/** Runs the task with a progress dialog that cannot be cancelled. */
	public static void asynTask2(Context context, String msg, IAsynTask task) {
		run(context, msg, false, task);
	}

	private static void run(Context context, String msg, boolean cancelable, final IAsynTask task) {
		android.app.Dialog pd = null;
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				pd = waitDialog(context, msg, cancelable);
				pd.show();
			} catch (Exception e) {
				pd = null;
			}
		}
		final android.app.Dialog dialog = pd;
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Serializable result = null;
				Throwable error = null;
				try {
					result = task.run();
				} catch (Throwable e) {
					error = e;
				}
				final Serializable r = result;
				final Throwable err = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						closeDialog(dialog);
						if (err != null) {
							task.onError(err);
						} else {
							task.updateUI(r);
						}
					}
				});
			}
		});
	}

	/** The small "please wait" dialog of a task: a spinner and msg (a plain Dialog, not an AlertDialog). */
	private static android.app.Dialog waitDialog(Context context, String msg, boolean cancelable) {
		android.app.Dialog d = new android.app.Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dpToPx(context, 16);
		android.widget.LinearLayout row = new android.widget.LinearLayout(context);
		row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
		row.setGravity(android.view.Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.addView(new android.widget.ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg == null ? "" : msg);
		text.setPadding(pad, 0, 0, 0);
		row.addView(text);
		d.setContentView(row);
		d.setCancelable(cancelable);
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	private static void closeDialog(android.app.Dialog d) {
		if (d != null) {
			try {
				d.dismiss();
			} catch (Exception e) {
				// window already gone
			}
		}
	}

	// ---------------------------------------------------------------- messages and navigation

	/** A short toast (posted to the main thread when called from elsewhere). */
	public static void show(final String text, final Context context) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		start(context, intent);
	}

	/** Starts cls with the string extras keys[i] = values[i]. */
	public static void showIntent(Context context, Class<?> cls, String[] keys, String[] values) {
		Intent intent = new Intent(context, cls);
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				intent.putExtra(keys[i], values != null && i < values.length ? values[i] : null);
			}
		}
		start(context, intent);
	}

	/** Asks msg; OK starts cls, cancel closes the dialog. */
	public static void showIntent(String msg, Context context, Class<?> cls) {
		showIntent(msg, context, cls, null);
	}

	/** Asks msg; OK starts ok, cancel starts cancel (or only closes when it is null). */
	public static void showIntent(String msg, final Context context, final Class<?> ok, final Class<?> cancel) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (ok != null) {
							showIntent(context, ok);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (cancel != null) {
							showIntent(context, cancel);
						}
					}
				}).show();
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Dialog with text and two buttons whose action follows the label: "商家登录" opens Login,
	 * "申请注册" opens RegisterCommonUser, "取消" (or any other label) closes.
	 */
	public static void showChoosedDialog(final Activity context, String text, final String btn1, final String btn2) {
		new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						byLabel(context, btn1);
					}
				}).setNegativeButton(btn2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						byLabel(context, btn2);
					}
				}).show();
	}

	private static void byLabel(Activity context, String label) {
		if ("商家登录".equals(label)) {
			showIntent(context, Login.class);
		} else if ("申请注册".equals(label)) {
			showIntent(context, RegisterCommonUser.class);
		}
	}

	/**
	 * Dialog with msg and two buttons: btn1 opens b and btn2 opens a (the callers name the classes
	 * in the reverse order of the labels: "继续转账" goes on transferring, "查看明细" shows the detail).
	 */
	public static void showCountManageDialog(final Activity context, String msg, String btn1, String btn2,
			final Class<?> a, final Class<?> b) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (b != null) {
							showIntent(context, b);
						}
					}
				}).setNegativeButton(btn2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (a != null) {
							showIntent(context, a);
						}
					}
				}).show();
	}

	/** Tells the user to log in and opens Login. */
	public static void doLogin(String msg, Activity context) {
		show(msg, context);
		showIntent(context, Login.class);
	}

	/** Information dialog of the given width (px; 0 or less = default). */
	public static void detailInformation(Context context, String text, String title, int width) {
		AlertDialog d = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton("确定", null).create();
		d.show();
		setWidth(d, width);
	}

	public static void detailInformationDiy(Context context, String title, String userId, String shopName, String type,
			String amount, String balance, String date, String detail, int width) {
		StringBuilder sb = new StringBuilder();
		sb.append("账户：").append(nz(userId)).append("\n");
		sb.append("商家：").append(nz(shopName)).append("\n");
		sb.append("类型：").append(nz(type)).append("\n");
		sb.append("金额：").append(nz(amount)).append("\n");
		sb.append("余额：").append(nz(balance)).append("\n");
		sb.append("时间：").append(nz(date)).append("\n");
		sb.append("详情：").append(nz(detail));
		detailInformation(context, sb.toString(), title, width);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static void setWidth(android.app.Dialog d, int width) {
		Window w = d.getWindow();
		if (w != null && width > 0) {
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = width;
			w.setAttributes(lp);
		}
	}

	/** A progress dialog with msg, already showing. */
	public static ProgressDialog createLoadingDialog(Context context, String msg) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg == null ? "" : msg);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		return pd;
	}

	/** Same as createLoadingDialog(context, msg). */
	public static ProgressDialog showProgress(String msg, Context context) {
		return createLoadingDialog(context, msg);
	}

	/** Opens the dialer with the number. */
	public static void doPhone(String number, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number.trim())));
		start(context, intent);
	}

	/** Opens url in a browser. */
	public static void openWeb(Activity context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		start(context, intent);
	}

	/** Opens a local file with an app that shows its type. */
	public static void openFiles(String path) {
		File f = new File(path);
		String name = f.getName().toLowerCase(Locale.US);
		String type = "*/*";
		if (name.endsWith(".doc") || name.endsWith(".docx")) {
			type = "application/msword";
		} else if (name.endsWith(".pdf")) {
			type = "application/pdf";
		} else if (name.endsWith(".txt")) {
			type = "text/plain";
		} else if (name.endsWith(".jpg") || name.endsWith(".png")) {
			type = "image/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			App.getContext().startActivity(intent);
		} catch (Exception e) {
			show("没有可以打开该文件的应用", App.getContext());
		}
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Activities kept for close(). */
	public static List<Activity> getList() {
		return activities;
	}

	/** Finishes every activity kept in getList(). */
	public static void close() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}

	// ---------------------------------------------------------------- top bar (layout common_top)

	/** Title, back (null = finish) and the right icon (0 or Integer.MIN_VALUE = none). */
	public static void initTop(final Activity activity, String title, int rightImage, View.OnClickListener back,
			View.OnClickListener right) {
		setTitleAndBack(activity, title, back);
		ImageView topright = (ImageView) activity.findViewById(R.id.topright);
		if (topright != null) {
			if (rightImage != 0 && rightImage != Integer.MIN_VALUE) {
				topright.setImageResource(rightImage);
				topright.setVisibility(View.VISIBLE);
				topright.setOnClickListener(right);
			} else {
				topright.setVisibility(View.GONE);
			}
		}
		View topright1 = activity.findViewById(R.id.topright1);
		if (topright1 != null) {
			topright1.setVisibility(View.GONE);
		}
	}

	public static void initTop(Activity activity, String title, int rightImage, View.OnClickListener back) {
		initTop(activity, title, rightImage, back, null);
	}

	/** right1 on topright, right2 on topright1; show flags 1 = visible, 0 = gone. */
	public static void initTop2(Activity activity, String title, View.OnClickListener back, View.OnClickListener right1,
			View.OnClickListener right2, int showRight1, int showRight2) {
		setTitleAndBack(activity, title, back);
		ImageView topright = (ImageView) activity.findViewById(R.id.topright);
		if (topright != null) {
			if (showRight1 == 1) {
				if (topright.getDrawable() == null) {
					topright.setImageResource(android.R.drawable.ic_menu_search);
				}
				topright.setVisibility(View.VISIBLE);
				topright.setOnClickListener(right1);
			} else {
				topright.setVisibility(View.GONE);
			}
		}
		TextView topright1 = (TextView) activity.findViewById(R.id.topright1);
		if (topright1 != null) {
			if (topright1.getText().length() == 0) {
				topright1.setText("分店");// the screens that leave it empty open their branch popup with it
			}
			topright1.setVisibility(showRight2 == 1 ? View.VISIBLE : View.GONE);
			topright1.setOnClickListener(right2);
		}
	}

	/** Title, back and a text button on the right (topright1). */
	public static void initTop2(Activity activity, String title, String rightText, View.OnClickListener back,
			View.OnClickListener right) {
		setTitleAndBack(activity, title, back);
		View topright = activity.findViewById(R.id.topright);
		if (topright != null) {
			topright.setVisibility(View.GONE);
		}
		TextView topright1 = (TextView) activity.findViewById(R.id.topright1);
		if (topright1 != null) {
			topright1.setText(rightText);
			topright1.setVisibility(View.VISIBLE);
			topright1.setOnClickListener(right);
		}
	}

	/** The happy-lot top bar: same as initTop2 with a right text. */
	public static void initTopForHl(Activity activity, String title, String rightText, View.OnClickListener back,
			View.OnClickListener right) {
		initTop2(activity, title, rightText, back, right);
	}

	private static void setTitleAndBack(final Activity activity, String title, View.OnClickListener back) {
		TextView toptitle = (TextView) activity.findViewById(R.id.toptitle);
		if (toptitle != null) {
			toptitle.setText(title);
		}
		View topback = activity.findViewById(R.id.topback);
		if (topback != null) {
			topback.setVisibility(View.VISIBLE);
			topback.setOnClickListener(back != null ? back : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	// ---------------------------------------------------------------- checks and text

	/** True for null, "" and the text "null". */
	public static boolean isNull(Object o) {
		if (o == null) {
			return true;
		}
		String s = o.toString();
		return s.length() == 0 || "null".equals(s);
	}

	/** One query value, URL-encoded (UTF-8); null gives "". */
	public static String get(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static boolean checkLoginOrNot() {
		return UserInfo.getUser() != null;
	}

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** An 11-digit mobile number starting with 13..19. */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	public static boolean checkPhoneNumber(String s) {
		return isPhone(s);
	}

	public static boolean matchEmail(String s) {
		return s != null && s.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean checkQQ(String s) {
		return s != null && s.trim().matches("^[1-9]\\d{4,11}$");
	}

	public static boolean isInt(Object o) {
		if (o == null) {
			return false;
		}
		String s = o.toString().trim();
		if (!s.matches("^[-+]?\\d+$")) {
			return false;
		}
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDouble(Object o) {
		if (o == null) {
			return false;
		}
		String s = o.toString().trim();
		if (!s.matches("^[-+]?(\\d+\\.?\\d*|\\.\\d+)$")) {
			return false;
		}
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** obj.toString() as an int; 0 when it is not a number. */
	public static int getInts(Object o) {
		if (o == null) {
			return 0;
		}
		String s = o.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** The account without the "_P" suffix of phone-registered ids. */
	public static String getUserIdByNo_p(String userId) {
		if (userId == null) {
			return "";
		}
		return userId.endsWith("_P") ? userId.substring(0, userId.length() - 2) : userId;
	}

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Weekday label ("星期一") of a "yyyy-MM-dd" date; "" when it does not parse. */
	public static String getWeek(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			return "";
		}
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// ---------------------------------------------------------------- numbers and units

	/** d rounded half-up to places decimals. */
	public static double getDouble(double d, int places) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return d;
		}
		return new BigDecimal(Double.toString(d)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** d rounded to 2 decimals. */
	public static double changeDouble(double d) {
		return getDouble(d, 2);
	}

	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	// ---------------------------------------------------------------- images and lists

	public static Bitmap getLocalBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Throwable e) {
			return null;
		}
	}

	/** The picture at path scaled to w x h. */
	public static Bitmap getLocalBitmap(String path, int w, int h) {
		Bitmap bm = getLocationThmub(path, w, h);
		return bm == null ? null : zoomBitmap(bm, w, h);
	}

	/** The picture at path, decoded at a reduced size that still covers maxW x maxH. */
	public static Bitmap getLocationThmub(String path, int maxW, int maxH) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int sample = 1;
			if (maxW > 0 && maxH > 0) {
				while (o.outWidth / (sample * 2) >= maxW && o.outHeight / (sample * 2) >= maxH) {
					sample *= 2;
				}
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, o2);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Loads the picture at url in the background and sets it on the view. */
	public static void asynDownLoadImage2(final String url, final ImageView view) {
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				java.net.HttpURLConnection con = null;
				InputStream in = null;
				try {
					con = (java.net.HttpURLConnection) new java.net.URL(Web.map(url))
							.openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					in = con.getInputStream();
					bm = BitmapFactory.decodeStream(in);
				} catch (Throwable e) {
					bm = null;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
						// already closed
					}
					if (con != null) {
						con.disconnect();
					}
				}
				final Bitmap b = bm;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (b != null && view != null) {
							view.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	public static ListView getListView(int id, Activity activity) {
		return (ListView) activity.findViewById(id);
	}

	/** Makes a ListView inside a ScrollView as high as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@SuppressWarnings("deprecation")
	public static Display getScreenSize(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	// ---------------------------------------------------------------- session state

	public static boolean isSwitchUser() {
		return switchUser;
	}

	public static void setSwitchUser(boolean b) {
		switchUser = b;
	}

	// ---------------------------------------------------------------- version check and download

	/** Compares two dotted versions part by part, so "2.1.10" is newer than "2.1.9"; a missing part counts as 0. */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Asks the server for the current version: ["success"] when this build is up to date, else
	 * [version, line, note1, note2, ...]. The answer is kept in info. A failed request throws, so
	 * the task's onError runs.
	 */
	public static String[] update() {
		String answer = new Web("/getAndroidVersion", "version=" + get(version)).getPlan();
		if (answer == null) {
			throw new RuntimeException("version check failed");
		}
		String[] result = answer.trim().split("\\|,\\|", -1);
		info = result;
		return result;
	}

	public static String[] update1(Context context) {
		return update();
	}

	public static UpDataVersionDialog updataui(Context context) {
		return new UpDataVersionDialog(context);
	}

	public static String getdownloadurl(String version) {
		return Web.imageip + "/phone/download/alainmall2_" + version + ".apk";
	}

	/** 10 for Wi-Fi, 2 for mobile data, 0 without a connection. */
	@SuppressWarnings("deprecation")
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return 0;
		}
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? 10 : 2;
	}

	public static boolean isNetworkConnected(Context context) {
		return getNetworkType(context) != 0;
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the external storage has at least bytes free. */
	public static boolean checkAvailableStorage(long bytes) {
		try {
			android.os.StatFs fs = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
			return fs.getAvailableBytes() >= bytes;
		} catch (Exception e) {
			return false;
		}
	}

	/** Credentials of the picture upload service, derived from the time. */
	public static String getUSER_KEY(Date date) {
		return "mall" + new SimpleDateFormat("yyyyMMddHH", Locale.US).format(date == null ? new Date() : date);
	}

	public static String getUSER_KEYPWD(Date date) {
		return new MD5().getMD5ofStr(getUSER_KEY(date));
	}

	// ---------------------------------------------------------------- regions (res/raw/zone.json)

	private static List<Rw_Sys_Zone> zones;

	/** Provinces. */
	public static List<Rw_Sys_Zone> getShen() {
		return children("0");
	}

	/** Cities of a province. */
	public static List<Rw_Sys_Zone> getShi(String provinceId) {
		return children(provinceId);
	}

	/** Districts of a city. */
	public static List<Rw_Sys_Zone> getQu(String cityId) {
		return children(cityId);
	}

	private static List<Rw_Sys_Zone> children(String parentId) {
		List<Rw_Sys_Zone> list = new ArrayList<Rw_Sys_Zone>();
		for (Rw_Sys_Zone z : allZones()) {
			if (z.getParentId() != null && z.getParentId().equals(parentId)) {
				list.add(z);
			}
		}
		return list;
	}

	private static synchronized List<Rw_Sys_Zone> allZones() {
		if (zones == null) {
			List<Rw_Sys_Zone> list = new ArrayList<Rw_Sys_Zone>();
			try {
				InputStream in = App.getContext().getResources().openRawResource(R.raw.zone);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = JSON.parseArray(new String(out.toByteArray(), "UTF-8"));
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					Rw_Sys_Zone z = new Rw_Sys_Zone();
					z.setId(o.getString("id"));
					z.setName(o.getString("name"));
					z.setParentId(o.getString("parentId"));
					list.add(z);
				}
			} catch (Exception e) {
				MyLog.e("zone data: " + e);
			}
			zones = list;
		}
		return zones;
	}
}
