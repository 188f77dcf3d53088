/*
 * Hosts a web page for publishing goods, loaded from the image server with the logged-in user's id
 * and password hash, and links it to native photo picking and upload. The page calls the
 * "myObject" bridge to open SelectPicActivity with request code 998. onActivityResult takes the
 * chosen photo path, compresses the image and sends it in base64 chunks over SOAP, then asks the
 * same service for a thumbnail. Results return to the page as queued javascript: calls in runJS,
 * which runJs runs only once onPageFinished has set webStatus. temp_imgIndex, picPath and imgType
 * are shared by the bridge, the result handler and the upload task.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.ConnectionDetector;
import com.LanmeLia.web.Web;
import com.mall.model.UserInfo;
import com.mall.storeshrare.SelectPicActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UpMerchant extends Activity {
	public static String imgList[] = new String[5];
	private String md5Pwd = "";
	// 用户密码
	private String userId = "";
	private String userNo = "";
	private ProgressDialog pd;
	// 加载页
	private String loadUrl = "";
	private WebView webview;// webView
	private boolean webStatus = false;
	/**
	 * Queue of javascript: URLs waiting to run in insertion order; the upload task adds to it and
	 * runJs drains it, both holding the activity's lock.
	 */
	private List<String> runJS = new ArrayList<String>();
	// 待执行js方法
	private ConnectionDetector webDector;
	/**
	 * Records that the one automatic reload after a load error has been tried; each new navigation
	 * clears it.
	 */
	private boolean webFlag = false;

	/**
	 * Number of the page's image slot, starting at 1; it is set by HrefString or the picker result
	 * and raised after each upload so the page shows the next slot.
	 */
	private int temp_imgIndex = 1;
	private String picPath = "";
	private String imgType = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upmerchant);
		init();
	}
	/**
	 * Cookies, cache, form data, history and the webview databases are wiped before loading, so
	 * every visit starts without stored web state. When the user is not logged in, Login is
	 * started but the page still loads, with empty userId and md5Pwd.
	 */
	private void init() {
		webview = (WebView) findViewById(R.id.upmerchat_webview);
		CookieSyncManager.createInstance(UpMerchant.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		webview.clearCache(true);
		webview.clearFormData();
		webview.clearAnimation();
		webview.clearHistory();
		webview.clearMatches();
		webview.clearSslPreferences();
		webview.clearView();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		
		if (Util.checkLoginOrNot()) {
			UserInfo user=new UserInfo();
			md5Pwd = user.getMd5Pwd();
			userNo = user.getUser().getUserNo();
			userId = user.getUser().getUserId();
		} else {
			Util.showIntent(UpMerchant.this, Login.class);
		}
		Util.initTop(this, "商品发布", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.showIntent(UpMerchant.this, MainPage.class);
			}
		},null);
		webview.setHorizontalScrollBarEnabled(false);//是否显示水平那个滚动条 
        webview.setVerticalScrollBarEnabled(false); 
		// The Handler is created here on the thread running init, so MyObject can post bridge
		// calls back to that thread.
		Handler handler = new Handler();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new MyObject(handler), "myObject");
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 优先使用缓存
		webview.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		String url = "";
		url = Web.imageServer
				+ "/phone/ProList.aspx?" + "userid=" + Util.get(userId)
				+ "&md5pwd=" + md5Pwd;
		// The dialog stays up until the first onPageFinished; each in-page navigation opens a new
		// one.
		pd = ProgressDialog.show(this, null, "正在加载中...");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (UpMerchant.this != null && !UpMerchant.this.isFinishing()) {
					pd.dismiss();
					pd.cancel();
				}
				if (Util.isNull(url)) {
					Util.show("网络错误！",UpMerchant.this);
				}
				// The page is ready, so scripts queued while it loaded can run now.
				webStatus = true;
				runJs();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!UpMerchant.this.isFinishing()) {
					pd = ProgressDialog.show(UpMerchant.this, null,
							"数据加载中...");
					webFlag = false;
					view.loadUrl(url);
					webStatus = false;
				}
				return true;
			}

			// The first error reloads failingUrl once and sets webFlag; any further error before
			// the next navigation only shows a message.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				pd.dismiss();
				pd.cancel();
				webStatus = false;
				if (!webFlag) {
					webFlag = true;
					Util.show("网络错误，正在重新加载！",UpMerchant.this);
					view.loadUrl(failingUrl);
				} else {
					Util.show("网络错误！",UpMerchant.this);
				}
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The page's alert becomes a native dialog; result.confirm() is called at once, so
				// the page's script goes on without waiting for the button.
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setTitle("云商提示").setMessage(message)
						.setPositiveButton("确定", null);
				b.setCancelable(false);
				final AlertDialog dialog = b.create();

				dialog.show();
				result.confirm();
				return true;
			}
		});
		// Back walks the web history; when there is none it returns false and the activity handles
		// back itself.
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webview.canGoBack()) {
						webview.goBack();
						flag = true;
					}
				}
				return flag;
			}
		});
		webview.setScrollContainer(true);
		webview.loadUrl(Web.map(url));
	}
	@Override  
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		// Code 998 is the picker opened by the bridge. A missing "temp_imgIndex" extra resets the
		// slot to 1; picPath is only replaced when the extra is present and the result is
		// RESULT_OK.
		if (requestCode == 998&&data!=null) {
			if (data !=null) {
				if (data.getStringExtra("temp_imgIndex") == null) {
					temp_imgIndex=1;
				}else {
					temp_imgIndex=Integer.parseInt(data.getStringExtra("temp_imgIndex")); 
					if (resultCode == RESULT_OK&&picPath!=null)  {
						picPath = data.getStringExtra("photo_path");
						System.out.println("picPath============"+picPath);
						// The text after the last dot is the type, e.g. "/sdcard/a.PNG" gives
						// "PNG", which is later matched case-insensitively to pick PNG
						// compression; any other type is sent as JPEG.
						imgType = picPath.substring(picPath.lastIndexOf(".")+1);
					}
				}
			}else {
				temp_imgIndex = 1;
			}
			if (!picPath.equals("")||picPath==null) {

				Util.asynTask(this,
						"正在上传...",
						new IAsynTask() {

							@Override
							public void updateUI(Serializable runData) {
								Util.show("图片上传成功！",UpMerchant.this);
								// This inner task does nothing in run and only calls runJs,
								// flushing the scripts queued by the upload.
								Util.asynTask(
										new IAsynTask() {
											@Override
											public void updateUI(
													Serializable runData) {
												runJs();
											}

											@Override
											public Serializable run() {
												return null;
											}

											@Override
											public void onError(Throwable e) {

											}
										});
							}

							@Override
							public Serializable run() {
								String NAMESCROPE = "http://imageservice.example/";
								String METHOD_NAME = "uploadImage";
								String URL = "http://203.0.113.10:2098/ImageServiceUpLoad.asmx";
								String SOAP_ACTION = NAMESCROPE + METHOD_NAME;
								Bitmap bm;
								String uploadImageFilePath = "";
								try {
									String uploadBuffer = null;
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
									if (imgType.equalsIgnoreCase("png")) {
										compressFormat = Bitmap.CompressFormat.PNG;
									}
									// The bitmap is compressed at quality 100 into memory, then
									// read back in 40960-byte chunks; each chunk is one
									// uploadImage call with "tag" counting from 0. A 100000-byte
									// image gives chunks of 40960, 40960 and 18080 bytes with tags
									// 0, 1 and 2.
									bm = Util.getLocalBitmap(picPath);
									/* 将Bitmap传到流中 */
									bm.compress(compressFormat, 100, out);
									bm.recycle();
									InputStream sbs = new ByteArrayInputStream(
											out.toByteArray());
									int count;
									byte[] buffer = new byte[40960];
									int i = 0;
									while ((count = sbs.read(buffer)) >= 0) {
										// The name joins this task object's hash and the path's
										// hash with minus signs removed, so every chunk of one
										// upload carries the same name; hashes 123 and -456 give
										// "123456".
										String fName = hashCode() + "";
										fName = fName
												+ picPath.hashCode() + "";
										fName = fName
												.replaceAll("-", "");
										uploadBuffer = new String(Base64
												.encode(buffer, 0, count,
														Base64.DEFAULT));
										// Execute HTTP Post Request
										SoapObject request = new SoapObject(
												NAMESCROPE, METHOD_NAME);
										request.addProperty("userno", userNo);
										request.addProperty("userKey", "a");
										request.addProperty("userKeyPwd", "b");
										request.addProperty("image",
												uploadBuffer);
										request.addProperty("fName", fName);
										request.addProperty("imgType",
												imgType);
										request.addProperty("tag", i);
										request.addProperty("end", 0);
										SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
												SoapEnvelope.VER11);
										envelope.bodyOut = request;
										envelope.dotNet = true;
										envelope.setOutputSoapObject(request);

										HttpTransportSE ht = new HttpTransportSE(
												URL);
										ht.debug = true;
										try {
											ht.call(SOAP_ACTION, envelope);
											Object obj = envelope.bodyIn;
											if (obj != null) {
												// The reply is read as text: everything after
												// "success:", without a trailing "; }", is taken as
												// the stored file path. Each chunk's reply
												// overwrites it, so the last one counts.
												String oo = obj + "";
												int index = oo
														.indexOf("success:");
												String r = oo
														.substring(index);
												uploadImageFilePath = r
														.replace("success:",
																"").replace("; }", "");
											}
										} catch (Exception e) {
											e.printStackTrace();
											// A failed call is rethrown unchecked; the IOException
											// handlers below do not catch it, so it ends the loop
											// and leaves run().
											throw new RuntimeException(e);
										}
										i++;
									}
									// This uses the same lock as runJs, so the queue is never
									// added to while it is being walked. With slot 2 it queues
									// set_c('img2', path) and then showimage(3).
									synchronized (UpMerchant.this) {
									runJS.add("javascript:set_c('img"
											+ temp_imgIndex + "','"
											+ jsStringContent(uploadImageFilePath) + "')");
									System.out
											.println("调用显示下一张的方法");
									temp_imgIndex++;
									runJS.add("javascript:showimage("
											+ temp_imgIndex
											+ ")");
									}
									Util.asynTask(
											new IAsynTask() {
												@Override
												public void updateUI(
														Serializable runData) {
													runJs();
												}

												@Override
												public Serializable run() {
													return null;
												}

												@Override
												public void onError(
														Throwable e) {

												}
											});
									// With the upload finished, createThmub is called on the same
									// service with the final path; a failure here is only logged
									// and the returned path is unchanged.
									METHOD_NAME = "createThmub";
									SOAP_ACTION = NAMESCROPE
											+ METHOD_NAME;
									SoapObject request = new SoapObject(
											NAMESCROPE, METHOD_NAME);
									request.addProperty("userKey", "a");
									request.addProperty("userKeyPwd", "b");
									request.addProperty("newFile",
											uploadImageFilePath);
									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
											SoapEnvelope.VER11);
									envelope.bodyOut = request;
									envelope.dotNet = true;
									envelope.setOutputSoapObject(request);
									HttpTransportSE ht = new HttpTransportSE(
											URL);
									ht.debug = true;
									try {
										ht.call(SOAP_ACTION, envelope);
										Object bodyIn = envelope.bodyIn;
										Log.e("------------", "缩略图生成成功！"
												+ uploadImageFilePath);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The streams are closed only when no exception was thrown
									// earlier.
									out.close();
									sbs.close();

								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								return uploadImageFilePath;
							}

							@Override
							public void onError(Throwable e) {
								Util.show("网络异常，上传失败！",UpMerchant.this);
							}
						});

			}
			pd.dismiss();
			pd.cancel();
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Util.asynTask(this, "图片上传中...",
					new IAsynTask() {

						@Override
						public void updateUI(
								Serializable runData) {
							Uri uri = null;
							if (data != null && resultCode == RESULT_OK) {
								uri = data.getData();
							}
							mUploadMessage.onReceiveValue(uri);
							mUploadMessage = null;
						}

						@Override
						public Serializable run() {
							return null;
						}

						@Override
						public void onError(Throwable e) {
							Util.show("网络异常，上传失败！",UpMerchant.this);
						}
					});
		}
	}
	/**
	 * Nothing runs and the queue is kept while webStatus is false. Otherwise each queued script
	 * loads in order, the loaded ones are counted, and that many are removed from the front, so
	 * any not loaded stay queued for the next call.
	 */
	public synchronized void runJs() {
		Log.e("-----------runjs-------------", webStatus + "__"
				+ runJS.size());
		if (webStatus) {
			int index = 0;
			for (String js : runJS) {
				System.out.println("js==============method========" + js);
				if (webStatus) {
					webview.loadUrl(js);
					index++;
				}
			}
			if (index != 0) {
				for (int i = 0; i < index; i++) {
					runJS.remove(0);
				}
			}
		}
	}
	private static String jsStringContent(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * File-chooser callback waiting for an answer; onActivityResult answers it once and clears it.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 1;
	public class MyObject {

		public Handler handler;
		private String paths;
		private String[] imagespaths;
		
		public MyObject(Handler handler) {
			this.handler = handler;
		}

		/**
		 * The call is posted to the handler, and html is only logged. No "temp_imgIndex" extra is
		 * sent, so the picker result puts the slot back to 1.
		 */
		@JavascriptInterface
		public void init(final String html) {
			handler.post(new Runnable() {
				public void run() {
					Log.i("xx", html+"");
					Intent intent = new Intent(UpMerchant.this,
							SelectPicActivity.class);
					intent.putExtra("paths", paths);
					startActivityForResult(intent, 998);
				}
			});
		}

		/**
		 * The page passes the slot number as text; Integer.parseInt throws NumberFormatException
		 * on anything that is not a decimal integer. The number is sent to the picker so the
		 * result handler gets the same slot back.
		 */
		@JavascriptInterface
		public void HrefString(String hres) {

			temp_imgIndex = Integer.parseInt(hres);
			System.out.println("从HTML接收到的数据" + hres);
			Intent intent = new Intent(UpMerchant.this,
					SelectPicActivity.class);
			intent.putExtra("temp_imgIndex", temp_imgIndex + "");
			startActivityForResult(intent, 998);
		}
	}
}
