/*
 * Shows the signed-in user's goods in a list and runs batch actions (delete, list or unlist, pin
 * to top, share) on the goods the user has marked. getGoodsOrders loads the goods in the
 * background and puts a new adapter on the list. A long press switches selection mode on or off.
 * The batch actions gather the beans whose state is "2" into chuList and process them one at a
 * time. Each server call, once it succeeds, posts a message for the next index to the Handler, and
 * after the last item the page reopens itself so the list is loaded again.
 */
package com.mall.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.productrelease.ProductReleaseActivity;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.mall.model.GoodsResaseBean;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsReleaseActivity extends Activity {

	/**
	 * Page number sent to /getProducts; it is incremented before each request, so the first
	 * request asks for page 1.
	 */
	private int currentPageShop = 0;
	private ListView goods_list;
	/**
	 * Beans the adapter shows. Each bean's state string is "0" in normal mode and "1" in selection
	 * mode, and a bean whose state is "2" counts as chosen for a batch action.
	 */
	private List<GoodsResaseBean> goodsResaseBeans = new ArrayList<GoodsResaseBean>();
	private int width;
	/**
	 * Selection mode: 0 is off and 1 is on. A long press switches it, and getGoodsOrders applies
	 * it again to every freshly loaded bean.
	 */
	private int state = 0;
	private GoodsReleaseAdapter goodsReleaseAdapter;
	/**
	 * Goods chosen for the running batch action, rebuilt from goodsResaseBeans at each confirm.
	 * Handler messages refer to them by a 1-based index in msg.obj.
	 */
	private List<GoodsResaseBean> chuList = new ArrayList<GoodsResaseBean>();
	/**
	 * Runs each step of a batch action on the UI thread. msg.what picks the action (1 delete, 2
	 * list or unlist, 3 pin) and msg.obj is the 1-based index into chuList.
	 */
	private Handler handler;
	private boolean isFirstPage = true;
	// 为空时返回键跳转到主页，否则直接关闭当前页
	private String stateString;
	@ViewInject(R.id.lin_caozuo)
	private LinearLayout lin_caozuo;
	@ViewInject(R.id.lin_xian)
	private LinearLayout lin_xian;
	/**
	 * Points to the latest created instance; onDestroy clears it only while it still points to
	 * this one.
	 */
	public static GoodsReleaseActivity releaseActivity;
	private PopupWindow distancePopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_release);
		ViewUtils.inject(this);
		stateString = getIntent().getStringExtra("state");
		goods_list = (ListView) findViewById(R.id.goods_list);
		// Every case reads chuList.get(obj - 1), so obj must be between 1 and chuList.size(). Any
		// other what value falls to default and does nothing.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					int deleteSize = (Integer) msg.obj;
					deleteGoods(chuList.get(deleteSize - 1).getId(), deleteSize);
					break;
				case 2:
					int upOrDownSize = (Integer) msg.obj;
					// Goods whose proState is "上架" are sent "down" and all other goods are sent
					// "up", so each item flips on its own state.
					if (chuList.get(upOrDownSize - 1).getProState()
							.equals("上架")) {
						shangOrxia(chuList.get(upOrDownSize - 1).getId(),
								"down", upOrDownSize);
					} else {
						shangOrxia(chuList.get(upOrDownSize - 1).getId(), "up",
								upOrDownSize);
					}
					break;
				case 3:
					int zhidingSize = (Integer) msg.obj;
					zhiding(chuList.get(zhidingSize - 1).getId(), zhidingSize);
					break;
				default:
					break;
				}
			}
		};

		releaseActivity = this;

		// The screen width in pixels is passed to every adapter created on this page.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		getGoodsOrders(isFirstPage);
	}
	//窗体销毁
		private void getPopupWindow() {
			if (null != distancePopup) {
				if (distancePopup.isShowing()) {
					distancePopup.dismiss();
				}
			}
		}

	/**
	 * Each action button clears chuList first. Delete, pin and list or unlist then open a confirm
	 * dialog through delete(), which passes the action code 1, 3 or 2.
	 */
	@OnClick({ R.id.top_back, R.id.add_goods, R.id.shanchu, R.id.zhiding,
			R.id.shangjia, R.id.fenxiang })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.fenxiang:
			chuList.clear();
			for (GoodsResaseBean goodsResaseBean : goodsResaseBeans) {
				if (goodsResaseBean.getState().equals("2")) {
					chuList.add(goodsResaseBean);
				}
			}
			// Sharing needs exactly one chosen bean; none, or two or more, only shows a toast.
			if (chuList.size() < 1) {
				Toast.makeText(this, "没有选中的商品", Toast.LENGTH_SHORT).show();
			} else if (chuList.size() > 1) {
				Toast.makeText(this, "只能选择一个商品进行分享", Toast.LENGTH_SHORT).show();
			} else {
				OnekeyShare oks = new OnekeyShare();
				// The "&unum=" parameter is added to the product link only when a user is signed
				// in; otherwise the link ends at the product id.
				String unumUrl = "";
				if (UserInfo.getUser() != null) {
					unumUrl = "&unum=" + UserInfo.getUser().getUserNo();
				}
				String url = "http://" + Web.domain_url + "/phone/NewProDetail.aspx?id="
						+ chuList.get(0).getId() + unumUrl;
				String s = "示例商城" + chuList.get(0).getName();
				oks.setTitleUrl(url);
				oks.setTitle("示例商城" + chuList.get(0).getName());
				oks.setUrl(url);
				oks.setAddress("10086");
				oks.setComment("很好");

				// Strips HTML tags and turns "&nbsp;" into spaces so the share text is plain.
				String text = chuList.get(0).getName().replaceAll("<(.|\n)*?>", "");
				
				oks.setText(text.replaceAll("&nbsp;", " "));
				
				// The first picture's path, without either image host prefix, is joined to
				// Web.webImage1. An image URL with another host is kept whole after the "/".
				String imgUrl = "http://"
						+ Web.webImage1
						+ "/"
						+ chuList
								.get(0)
								.getImage().split("\\|")[0]
								.replaceAll("http://img.shop.example",
										"")
								.replaceAll("http://imgu.shop.example",
										"");
				oks.setImageUrl(imgUrl);
				oks.setSite("示例商城");
				oks.setSiteUrl("http://" + Web.domain_url);
				oks.setSilent(false);
				oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					@Override
					public void onShare(Platform platform,
							Platform.ShareParams paramsToShare) {
					}
				});
				oks.setShareContentCustomizeCallback(null);
				// 显示快捷分享菜单
				oks.show(this);
			}
			break;
		case R.id.top_back:
			if (TextUtils.isEmpty(stateString)) {
				Util.showIntent(GoodsReleaseActivity.this, MainPage.class);
			} else {
				finish();
			}
			break;
		case R.id.add_goods:
			Intent intent = new Intent(this, ProductReleaseActivity.class);
			intent.putExtra("dataTag", 2);
			startActivity(intent);
			break;
		case R.id.shanchu:
			chuList.clear();
			delete("确定要删除选择的商品吗？", 1);
			break;
		case R.id.zhiding:
			chuList.clear();
			delete("确定要对选择的商品执行置顶操作吗？", 3);
			break;
		case R.id.shangjia:
			chuList.clear();
			delete("确定要对选择的商品执行上（下）架操作吗？", 2);
			break;
		}
	}

	/**
	 * 加载商品列表
	 */
	public void firstpageshop() {
		getGoodsOrders(isFirstPage);
	}

	/**
	 * Adds a scroll listener that loads the next page once scrolling stops with the last item in
	 * view. goodsReleaseAdapter must already be set by a finished load, since the check calls its
	 * getCount().
	 */
	public void scrollPageshop() {
		goods_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scrollState of 0 is the idle state. As an example, with 10 rows and rows 4 to
				// 9 shown, lastItem is 4 + 6 = 10, which is at least 10, so a load with
				// isFirstPage false starts.
				if (lastItem >= goodsReleaseAdapter.getCount()
						&& scrollState == 0) {
					getGoodsOrders(false);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	/**
	 * run() does the request off the UI thread and wraps the list in a map under key 0. updateUI
	 * unwraps it, applies selection mode, and replaces the whole list with the result, so each
	 * page load is not added to the one before.
	 */
	private void getGoodsOrders(final Boolean isFirstPage) {
		// 网络请求
		Util.asynTask(this, "正在加载数据", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (null != runData) {
					int i = 0;
					List<GoodsResaseBean> goodsResaseBeansNetWork = new ArrayList<GoodsResaseBean>();
					@SuppressWarnings("unchecked")
					HashMap<Integer, List<GoodsResaseBean>> getOrder = (HashMap<Integer, List<GoodsResaseBean>>) runData;
					// i starts at 0, so this reads the key 0 that run() used.
					goodsResaseBeansNetWork = getOrder.get(i++);
					// Keeps selection mode after a reload by marking each new bean "1", so the
					// list does not drop back to normal display.
					if (state == 1) {
						for (GoodsResaseBean goodsResaseBean : goodsResaseBeansNetWork) {
							goodsResaseBean.setState("1");
						}

					}
					// The action bar lin_caozuo is shown only on a first-page load that returned
					// at least one item. Nothing here hides it again.
					if (isFirstPage) {
						if (goodsResaseBeansNetWork.size() > 0) {
							lin_caozuo.setVisibility(View.VISIBLE);
						}
					}
					// The old list is cleared and then replaced by the new one. A fresh adapter is
					// set on the list instead of notifying the old one.
					goodsResaseBeans.clear();
					goodsResaseBeans = goodsResaseBeansNetWork;
					goodsReleaseAdapter = new GoodsReleaseAdapter(
							GoodsReleaseActivity.this, width, goodsResaseBeans);
					goods_list.setAdapter(goodsReleaseAdapter);
				} else {
					Toast.makeText(GoodsReleaseActivity.this, "操作失败，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG)
							.show();
				}
			}

			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				// The pre-increment makes the first call ask for page=1, the next page=2, and so
				// on. size=999999 asks for everything on one page.
				Web mweb = new Web(Web.url, "/getProducts",
						"userid=" + Util.get(UserInfo.getUser().getUserId())
								+ "&md5Pwd=" + UserInfo.getMd5Pwd() + "&page="
								+ (++currentPageShop) + "&size=999999");
				int i = 0;
				List<GoodsResaseBean> goodsResaseBeansNetWork = mweb
						.getList(GoodsResaseBean.class);
				HashMap<Integer, List<GoodsResaseBean>> getOrder = new HashMap<Integer, List<GoodsResaseBean>>();
				getOrder.put(i++, goodsResaseBeansNetWork);
				return getOrder;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(GoodsReleaseActivity.this, "操作失败，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onStop() {
		// Adds this activity to the shared list from Util.getList() when it stops and again when
		// it is destroyed.
		Util.getList().add(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Util.getList().add(this);
		// Clears the static reference only when it still points to this instance; a newer instance
		// made by a self-restart keeps its own reference.
		if (releaseActivity == this) {
			releaseActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * A long press switches selection mode, resets every bean's state to "1" or "0" (which clears
	 * any choices made), and sets a new adapter so each row is drawn again. It returns false, so
	 * the long press is not consumed.
	 */
	@OnItemLongClick(R.id.goods_list)
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (state == 0) {
			state = 1;
			for (GoodsResaseBean goodsResaseBean : goodsResaseBeans) {
				goodsResaseBean.setState("1");
			}
			goods_list.setAdapter(new GoodsReleaseAdapter(
					GoodsReleaseActivity.this, width, goodsResaseBeans));
		} else {
			state = 0;
			for (GoodsResaseBean goodsResaseBean : goodsResaseBeans) {
				goodsResaseBean.setState("0");
			}
			goods_list.setAdapter(new GoodsReleaseAdapter(
					GoodsReleaseActivity.this, width, goodsResaseBeans));
		}
		return false;
	}

	/**
	 * The parameter state is the action code (1 delete, 2 list or unlist, 3 pin) and hides the
	 * selection-mode field of the same name. tishi is the question shown in the dialog.
	 */
	public void delete(String tishi, final int state) {
		LinearLayout viewDialog = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tuichu_lmsj_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The dialog is shown before its width and content are set. Setting the content view after
		// show() replaces the layout the AlertDialog builds when it is shown.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is four fifths of the screen width; a 1080-pixel screen gives 1080 * 4 / 5 =
		// 864.
		params.width = (width * 4 / 5);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(viewDialog);
		TextView update_count = (TextView) viewDialog
				.findViewById(R.id.update_count);
		TextView yihou_update = (TextView) viewDialog
				.findViewById(R.id.yihou_update);
		TextView now_update = (TextView) viewDialog
				.findViewById(R.id.now_update);
		now_update.setText("确定");
		yihou_update.setText("取消");
		update_count.setText(tishi);
		yihou_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		now_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen goods are collected only when the user confirms, so marks made while
				// the dialog was open are counted too.
				chuList.clear();
				for (GoodsResaseBean goodsResaseBean : goodsResaseBeans) {
					if (goodsResaseBean.getState().equals("2")) {
						chuList.add(goodsResaseBean);
					}
				}
				if (chuList.size() < 1) {
					Toast.makeText(GoodsReleaseActivity.this, "没有选中的商品",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					final Message message = new Message();
					dialog.dismiss();
					switch (state) {
					case 1:
						message.what = 1;
						break;
					case 2:
						message.what = 2;
						break;
					case 3:
						message.what = 3;
						break;
					default:
						break;
					}
					// The batch always starts at index 1, which is the first element of chuList.
					// Each success then moves on to the next one through the Handler.
					message.obj = 1;
					handler.sendMessage(message);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Deletes one product on the server, then continues the chain. For example, with three chosen
	 * goods: obj 1 deletes chuList[0]; on success 1 is not 3, so obj 2 is posted, then obj 3. When
	 * 3 equals 3, it shows a toast, finishes, and starts this activity again.
	 */
	public void deleteGoods(final String pid, final int size) {
		// 网络请求
		Util.asynTask(this, "正在删除商品信息...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", GoodsReleaseActivity.this);
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						// size equal to chuList.size() means the last chosen item has been
						// handled. Any reply other than "success" shows that reply and stops the
						// chain, so the later items are not processed.
						if (size == chuList.size()) {
							Toast.makeText(GoodsReleaseActivity.this, "删除成功",
									Toast.LENGTH_SHORT).show();
							finish();
							Util.showIntent(GoodsReleaseActivity.this,
									GoodsReleaseActivity.class);
						} else {
							Message message = new Message();
							message.what = 1;
							message.obj = size + 1;
							handler.sendMessage(message);
						}
					} else {
						Toast.makeText(GoodsReleaseActivity.this, string,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.url, "/deleteServiceProduct", "userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),
									"UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd() + "&pid=" + pid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The server's plain reply is passed on as is; updateUI treats only the exact
				// string "success" as done.
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				// Socket timeouts and other errors are both reported.
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", GoodsReleaseActivity.this);
				} else {
					Util.show("操作失败，请检查网络是否连接后，再试一下", GoodsReleaseActivity.this);
				}
			}
		});
	}

	/**
	 * upOrDown is "up" or "down", chosen by the Handler from the item's proState. Success and
	 * failure are handled the same way as in deleteGoods, with what 2 for the next step.
	 */
	public void shangOrxia(final String pid, final String upOrDown,
			final int size) {
		// 网络请求
		Util.asynTask(this, "正在操作...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", GoodsReleaseActivity.this);
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						if (size == chuList.size()) {
							Toast.makeText(GoodsReleaseActivity.this, "操作成功",
									Toast.LENGTH_SHORT).show();
							finish();
							Util.showIntent(GoodsReleaseActivity.this,
									GoodsReleaseActivity.class);
						} else {
							Message message = new Message();
							message.what = 2;
							message.obj = size + 1;
							handler.sendMessage(message);
						}
					} else {
						Toast.makeText(GoodsReleaseActivity.this, string,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.url, "/serviceProductUpOrDown",
							"userId="
									+ URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8")
									+ "&md5Pwd=" + UserInfo.getMd5Pwd()
									+ "&pid=" + pid + "&upOrDown="
									+ upOrDown);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", GoodsReleaseActivity.this);
				} else {
					Util.show("操作失败，请检查网络是否连接后，再试一下", GoodsReleaseActivity.this);
				}
			}
		});
	}

	/**
	 * Pins one product through /setTop and chains to the next chosen item with what 3. After the
	 * last one, the page reopens so the new order is loaded from the server.
	 */
	public void zhiding(final String pid, final int size) {
		// 网络请求
		Util.asynTask(this, "正在置顶商品...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", GoodsReleaseActivity.this);
				} else {
					String string = (String) runData;
					if (string.equals("success")) {
						if (size == chuList.size()) {
							Toast.makeText(GoodsReleaseActivity.this, "置顶成功",
									Toast.LENGTH_SHORT).show();
							finish();
							Util.showIntent(GoodsReleaseActivity.this,
									GoodsReleaseActivity.class);
						} else {
							Message message = new Message();
							message.what = 3;
							message.obj = size + 1;
							handler.sendMessage(message);
						}
					} else {
						Toast.makeText(GoodsReleaseActivity.this, string,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.url, "/setTop", "userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),"UTF-8")
							+ "&md5Pwd=" + UserInfo.getMd5Pwd()
							+ "&pid=" + pid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", GoodsReleaseActivity.this);
				} else {
					Util.show("操作失败，请检查网络是否连接后，再试一下", GoodsReleaseActivity.this);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the main page when stateString is empty, otherwise it closes this
		// page. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TextUtils.isEmpty(stateString)) {
				Util.showIntent(GoodsReleaseActivity.this, MainPage.class);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
