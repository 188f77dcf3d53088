/*
 * Runs a credit-and-points transfer screen for the logged-in user. onStart reloads the user,
 * resets the paging counters and rebuilds a one-page ViewPager. AdvAdapter.instantiateItem wires
 * that page: it fetches the two balances from /getMoney, checks the recipient account through
 * /validaUserName and previews the gift amounts from /getShopProportion. It then submits the
 * transfer to /doSendScore after checking the form on the client. The fields user, userId and
 * md5Pwd must be set in onStart before init runs, because every background request reads them. A
 * top-bar menu opens a popup that leads to branch listings, and two paged lists load members and
 * shop users 20 rows at a time.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.Web;
import com.LanmeLia.web.WebRequestCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.adapter.ListMember;
import com.mall.adapter.MemberBearchAdapter;
import com.mall.adapter.ShopUser;
import com.mall.member.GetUserByPhone;
import com.mall.model.BranchStore;
import com.mall.model.MemberInfo;
import com.mall.model.ShopUserModel;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that keeps the page views, paging counters, fetched balances and popup in fields, so
 * that listeners and async callbacks created at different times all act on the same state.
 */
public class CountManage1 extends Activity {
	private LayoutInflater inflater;
	/**
	 * Assigned in initView from the layout; it shows the single page held in views.
	 */
	private ViewPager pager;// 页卡内容
	@ViewInject(R.id.fi1)
	private FrameLayout fi1;
	@ViewInject(R.id.topright1)
	private TextView topright1;
	/**
	 * Holds exactly one inflated page, so every lookup in this class goes through index 0.
	 */
	private ArrayList<View> views;// Tab页面列表
	/**
	 * Page number of the last member-list page that returned rows. The request pre-increments it
	 * and an empty reply rolls it back, so after "no more data" it points at the final page that
	 * had rows.
	 */
	private int currentPage = 0;
	/**
	 * Shop-user list counterpart of currentPage; it is also rolled back on request failure and
	 * timeout, so a retry asks for the same page again.
	 */
	private int currentPageShop = 0;
	private List<ImageView> radios = new ArrayList<ImageView>();
	/**
	 * Marker shown when the account check finds an existing user; it is re-fetched from the page
	 * each time the page is wired.
	 */
	private ImageView existornot;
	/**
	 * Recipient account prefilled into the account field; onCreate turns a missing extra into the
	 * empty string, so it is never null.
	 */
	private String acceptUserid;
	private ListMember adapter;
	private ListView supplier_credit_list;
	private ListView supplier_points_list;
	private ShopUser shopadapter;
	/**
	 * Last balance text shown, either the server reply or the value cached on user when the reply
	 * was empty.
	 */
	private String sbye = "";
	private String jfye = "";
	private EditText shopMoneyEdit;
	private TextView sb_show;
	private TextView jf_show;
	private TextView cao;// 赠送比例
	/**
	 * True after the account check found an existing user. While false, the submit handler
	 * requires the confirmation field to repeat the account exactly.
	 */
	private boolean registerOrNot = false;
	private String userId;
	private String md5Pwd;
	public User user;
	public UserInfo userInfo;
	/**
	 * Display width read in onStart and passed to the member list adapter.
	 */
	private int screenWidth = 0;
	/**
	 * Replaced each time the top-bar menu opens; getPopupWindow dismisses the old one first if it
	 * is still showing.
	 */
	private PopupWindow distancePopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_manage1);
		ViewUtils.inject(this);
		// The top-right view starts hidden; init later gives it a list icon.
		findViewById(R.id.topright1).setVisibility(View.GONE);

		// Optional recipient passed in by the caller, read once here and applied to the account
		// field when the page is instantiated.
		acceptUserid = getIntent().getStringExtra("accept");
		if (Util.isNull(acceptUserid)) {
			acceptUserid = "";
		}
	}

	@Override
	protected void onStart() {
		// Runs on every return to the screen, so balances and the whole page are rebuilt each time
		// the user comes back, for example after a transfer.
		super.onStart();
		System.out.println("-----------onStart-------------");
		// Without a login the method returns before init, which leaves the pager unbuilt and the
		// screen empty.
		if (Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			md5Pwd = UserInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());
			// The width is taken here, before init, because the member adapter is created later
			// with this value.
			screenWidth =getWindowManager().getDefaultDisplay().getWidth();

		} else {
			return;
		}
		// Resetting counters and adapters makes the next list load start at page 1 and create
		// fresh adapters.
		currentPage = 0;
		currentPageShop = 0;
		adapter = null;
		shopadapter = null;
		init();
		pager.setCurrentItem(0);
		// The simulated tap goes through TopOnClick to topSegment, which applies the tab styling
		// and keeps the pager on page 0.
		fi1.performClick();

	}

	/**
	 * xUtils routes taps on all four tabs here; the id is passed on, but topSegment does not
	 * branch on it.
	 */
	@OnClick({ R.id.fi1, R.id.fi2, R.id.fi3, R.id.fi4 })
	public void TopOnClick(View v) {
		topSegment(v.getId());
	}

	/**
	 * Always paints fi1 as the selected tab and fi2 to fi4 as unselected, whatever id is passed.
	 * The casts assume a fixed child layout: fi1 and fi4 hold a LinearLayout then a TextView,
	 * while fi2 and fi3 hold a TextView first. A layout change there throws ClassCastException.
	 */
	private void topSegment(int id) {
		FrameLayout fi1 = (FrameLayout) findViewById(R.id.fi1);
		FrameLayout fi2 = (FrameLayout) findViewById(R.id.fi2);
		FrameLayout fi3 = (FrameLayout) findViewById(R.id.fi3);
		FrameLayout fi4 = (FrameLayout) findViewById(R.id.fi4);
		LinearLayout fi1_1 = (LinearLayout) fi1.getChildAt(0);
		TextView fi1_2 = (TextView) fi1.getChildAt(1);
		TextView fi2_1 = (TextView) fi2.getChildAt(0);

		TextView fi3_1 = (TextView) fi3.getChildAt(0);

		LinearLayout fi4_1 = (LinearLayout) fi4.getChildAt(0);

		TextView fi4_2 = (TextView) fi4.getChildAt(1);
		fi1_1.setBackgroundResource(R.drawable.order_biankuang1);
		fi1_2.setTextColor(getResources().getColor(R.color.new_top_color));
		fi1_2.setBackgroundColor(Color.WHITE);
		fi2_1.setTextColor(Color.WHITE);
		fi2_1.setBackgroundColor(Color.TRANSPARENT);
		fi3_1.setTextColor(Color.WHITE);
		fi3_1.setBackgroundColor(Color.TRANSPARENT);

		fi4_1.setBackgroundResource(R.drawable.order_biankuang);
		fi4_2.setBackgroundColor(getResources().getColor(R.color.new_top_color));
		fi4_2.setTextColor(Color.WHITE);
		pager.setCurrentItem(0);
	}

	// 获取商币余额
	private void getSb(final TextView t) {

		Util.asynTask1(this, "正在获取数据", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				String result = (String) runData;
				if (!Util.isNull(result)) {
					sbye = result;
					user.setSupplierCredits(sbye);
				} else {
					sbye = user.getSupplierCredits();

				}
				t.setText(sbye);
			}

			@Override
			public Serializable run() {

				// Unlike most requests in this class, this one names the base URL explicitly with
				// Web.url2.
				String url2 = Web.url2;
				String s = Util.get(user.getUserid());
				String s1 = "userid=" + s + "&md5Pwd=" + userInfo.getMd5Pwd()
						+ "&type=sb";
				Web web = new Web(url2, "/getMoney", s1);
				String result = web.getPlan();
				return result;
			}

			@Override
			public void onError(Throwable e) {
				e.getStackTrace();

			}
		});
	}

	// 获取积分余额
	private void getHan(final TextView t) {

		Util.asynTask1(this, "正在获取数据", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				String result = (String) runData;

				if (!Util.isNull(result)) {
					jfye = result;
					user.setConsume(jfye);
				} else {
					jfye = user.getConsume();
				}
				t.setText(jfye);
			}

			@Override
			public Serializable run() {

				String url2 = Web.url2;
				String s = Util.get(user.getUserid());
				String s1 = "userid=" + s + "&md5Pwd=" + userInfo.getMd5Pwd()
						+ "&type=han";
				Web web = new Web(url2, "/getMoney", s1);
				String result = web.getPlan();
				return result;
			}

			@Override
			public void onError(Throwable e) {
				e.getStackTrace();

			}
		});
	}

	/**
	 * Configures the title bar with three handlers: back to MainPage, open GetUserByPhone, and
	 * open the menu popup. It then inflates the pager; inflater must be set before initViewPager,
	 * which uses it.
	 */
	private void init() {
		topright1.setText("");
		topright1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liebiao, 0,0, 0);
		Util.initTop2(this, "商币积分管理", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(CountManage1.this, MainPage.class);

			}
		}, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CountManage1.this,
						GetUserByPhone.class);
				startActivity(intent);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old popup is dismissed before startPopupWindow replaces distancePopup, so
				// two menus never stack.
				getPopupWindow();
				// Order matters: the popup click handler treats position 0 as "view branches" and
				// any other row as a customer listing for the id set here.
				List<BranchStore> list = new ArrayList<BranchStore>();
				BranchStore bs = new BranchStore();
				bs.setName("查看分店");
				list.add(bs);
				BranchStore bs1 = new BranchStore();
				bs1.setId(UserInfo.getUser().getUserId());
				bs1.setName("我的客户");
				list.add(bs1);
				startPopupWindow(list);
				// distancePopup is assigned inside startPopupWindow, so this call must come after
				// it.
				distancePopup.showAsDropDown(v);
			}
		}, 1, 1);

		// 获取到布局器
		inflater = LayoutInflater.from(this);
		initView();
		initViewPager();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.count_pager);
	}

	// 根据输入帐号验证已存在账户的合法性
	private void checkUserExistOrNot(final String phone,
			final LinearLayout confirum_layout,
			final LinearLayout new_register_layout) {
		Util.asynTask(this, "", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				TextView countmanage_tips = (TextView) views.get(0)
						.findViewById(R.id.countmanage_tips);
				String result = (String) runData;
				if (result.contains("|,|")) {
					existornot.setVisibility(View.VISIBLE);
					countmanage_tips.setVisibility(View.VISIBLE);
					// Masking examples: "ABC" becomes "A*C", "AB" becomes "A*", a one-character
					// name is left as is, and phone "13812345678" becomes "138****5678".
					String[] arr = result.split("\\|,\\|");
					String name1 = arr[0].replace("name:", "");
					String phone1 = arr[1].replace("phone:", "");
					String name = name1;
					String phone = phone1;
					if (2 <= name1.length()) {
						name = name1.substring(0, 1) + "*";
						if (3 <= name1.length()) {
							name += name1.substring(name1.length() - 1);
						}
					}
					if (!Util.isNull(phone)) {
						phone = phone1.substring(0, 3) + "****"
								+ phone1.subSequence(phone1.length() - 4, phone1.length());
					}
					countmanage_tips.setText("用户资料：  " + name + "　" + phone);
					// For a known account both extra layouts are hidden, and registerOrNot set to
					// true lifts the confirmation-match rule on submit.
					confirum_layout.setVisibility(View.GONE);
					new_register_layout.setVisibility(View.GONE);
					registerOrNot = true;
				} else {
					existornot.setVisibility(View.GONE);
					countmanage_tips.setVisibility(View.GONE);
					confirum_layout.setVisibility(View.GONE);
					// For a new account the confirmation field is shown, and the submit check then
					// compares it with the account field.
					new_register_layout.setVisibility(View.VISIBLE);
					registerOrNot = false;
				}
			}

			@Override
			public Serializable run() {
				Web validate = new Web(Web.url2, "/validaUserName", "userId="
						+ Util.get(phone));
				String rs = validate.getPlan();
				return rs;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(CountManage1.this, "验证输入账户失败！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Builds the single page and registers a page listener. onPageSelected re-wires the same
	 * controls as AdvAdapter.instantiateItem, but with a smaller rule set for the transfer.
	 * Because setOnClickListener replaces the earlier listener, whichever of the two ran last
	 * decides the rules the submit button applies.
	 */
	private void initViewPager() {
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.clientmanager_second1, null));
		pager.setAdapter(new AdvAdapter(views));
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				topSegment(R.id.fi1);
				TextView account_leave_number = (TextView) views.get(0)
						.findViewById(R.id.count_leave_number);
				TextView points_leave_number = (TextView) views.get(0)
						.findViewById(R.id.points_leave_number);
				TextView jf_detail = (TextView) views.get(0).findViewById(
						R.id.client_jf_detail);

				TextView sb_detail = (TextView) views.get(0).findViewById(
						R.id.sb_detail);
				Button sb_cz = (Button) views.get(0).findViewById(R.id.sb_cz);
				sb_cz.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this,
								ShangBiChongzhi1.class);

					}
				});
				sb_detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this, SBDetailFrame1.class);

					}
				});
				jf_detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this, JFDetailFrame1.class);

					}
				});
				// Balances are fetched again each time this handler runs, so the labels reflect
				// the server state at that moment.
				getSb(account_leave_number);
				getHan(points_leave_number);
				final EditText accountT = (EditText) views.get(0).findViewById(
						R.id.userCount_input3);
				final LinearLayout confirum_layout = (LinearLayout) views.get(0)
						.findViewById(R.id.confirum_layout);
				existornot = (ImageView) views.get(0).findViewById(
						R.id.user_existsornot);
				final LinearLayout new_register_layout = (LinearLayout) views
						.get(0).findViewById(R.id.new_register_layout);
				final EditText new_register = (EditText) views.get(0)
						.findViewById(R.id.new_register);
				// The check runs only when focus leaves the field with non-empty text, not on
				// every keystroke.
				accountT.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (!hasFocus) {
							String phone = accountT.getText().toString().trim();
							if (!Util.isNull(phone)) {
								checkUserExistOrNot(phone, confirum_layout,
										new_register_layout);
							}
						}
					}
				});
				shopMoneyEdit = (EditText) views.get(0).findViewById(
						R.id.money_shopMoney);
				final LinearLayout shopProportion = (LinearLayout) views.get(0)
						.findViewById(R.id.handsel_showProportion);
				sb_show = (TextView) views.get(0).findViewById(
						R.id.handsel_sb_show);
				jf_show = (TextView) views.get(0).findViewById(
						R.id.handsel_jf_show);
				final EditText pwdT = (EditText) views.get(0).findViewById(
						R.id.second_pwd__tx3);
				pwdT.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						// On gaining focus the form scrolls down by Util.pxToDp(20).
						if (hasFocus) {
							ScrollView sc = (ScrollView) views.get(0)
									.findViewById(R.id.handsel_scrollview_);
							sc.scrollBy(0, Util.pxToDp(CountManage1.this, 20));
						}
					}
				});
				shopMoneyEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (hasFocus) {
							ScrollView sc = (ScrollView) views.get(0)
									.findViewById(R.id.handsel_scrollview_);
							sc.scrollBy(0, Util.pxToDp(CountManage1.this, 20));
						} else {
							// Leaving the amount field with a numeric value triggers the ratio
							// lookup, which fills in the preview below.
							if (Util.isDouble(shopMoneyEdit.getText()
									.toString())
									&& !Util.isNull(shopMoneyEdit.getText()
											.toString())) {
								getBL(shopProportion);
							}
						}
					}
				});
				Button handup = (Button) views.get(0).findViewById(
						R.id.handsel_btn);
				handup.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checks run in order and the first failure shows its message and
						// stops. In this variant any positive integer amount is accepted.
						if (Util.isNull(accountT.getText().toString())) {
							Util.show("请输入对方账户！", CountManage1.this);
						} else if (!registerOrNot
								&& !new_register.getText().toString()
										.equals(accountT.getText().toString())) {
							Util.show("两次输入账户名不一致!", CountManage1.this);
						} else if (Util.isNull(shopMoneyEdit.getText()
								.toString())) {
							Util.show("消费金额不能为空！", CountManage1.this);
						} else if (!Util.isInt(shopMoneyEdit.getText()
								.toString())) {
							Util.show("消费金额应为正整数！", CountManage1.this);

						} else if (Util.isInt(shopMoneyEdit.getText()
								.toString())
								&& Integer.parseInt(shopMoneyEdit.getText()
										.toString()) <= 0) {
							Util.show("消费金额应为正整数！", CountManage1.this);
						} else if (Util.isNull(pwdT.getText().toString())) {
							Util.show("二级密码不能为空！", CountManage1.this);
						} else {

							// The current user is read from UserInfo at click time, not from the
							// user field.
							final User user = UserInfo.getUser();
							Util.asynTask(CountManage1.this, "正在执行您的操作...",
									new IAsynTask() {

										@Override
										public void updateUI(
												Serializable runData) {

											String result = (String) runData;
											// Success is recognised by the substring "success".
											// The follow-up dialog offers to continue with
											// CountManage1 or view details in SBDetailFrame1; any
											// other reply is shown to the user unchanged.
											if (result.contains("success")) {

												Util.showCountManageDialog(
														CountManage1.this,
														"转账成功，是否继续转账?", "继续转账",
														"查看明细",
														SBDetailFrame1.class,
                                                        CountManage1.class);
											} else {
												Toast.makeText(
														CountManage1.this,
														result,
														Toast.LENGTH_LONG)
														.show();
											}
										}

										@Override
										public Serializable run() {
											// The second password is sent only as its MD5 hash,
											// while the amount is sent as typed, already checked
											// to be a positive integer.
											Web web = new Web(
													"/doSendScore",
													"userId="
															+ Util.get(user
																	.getUserid())
															+ "&md5Pwd="
															+ UserInfo
																	.getMd5Pwd()
															+ "&twoPwd="
															// 加密二级密码
															+ (new MD5()).getMD5ofStr(pwdT.getText()
																			.toString())
															+ "&toUserId="
															+ Util.get(accountT
																	.getText()
																	.toString())
															+ "&money="
															+ shopMoneyEdit
																	.getText()
																	.toString());
											return web.getPlan();
										}

										@Override
										public void onError(
												Throwable e) {
											Util.show("网络错误！",
													CountManage1.this);
										}

									});
						}
					}
				});

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Fetches the two ratios as "sb|,|jf", multiplies each by the amount in the field and rounds
	 * half up to two decimals. Example: ratios 0.5 and 0.1 with amount 25 show 12.50 and 2.50. A
	 * reply without "|,|" means no ratio is set and only shows a prompt.
	 */
	private void getBL(final LinearLayout shopProportion) {
		Util.asynTask(this, "正在获取赠送比例...", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (!(runData + "").contains("|,|")) {
					Util.show("您还未设置赠送比例，请登录网站设置赠送比例！", CountManage1.this);
				} else {
					shopProportion.setVisibility(View.VISIBLE);
					double sbp = Double.parseDouble((runData + "")
							.split("\\|,\\|")[0]);
					double jfp = Double.parseDouble((runData + "")
							.split("\\|,\\|")[1]);
					// The amount is read again when the reply arrives, so the preview follows the
					// field's content at that time; a non-numeric value counts as 0.
					double m = Util.isDouble(shopMoneyEdit.getText().toString())
							? Double.parseDouble(shopMoneyEdit.getText().toString()) : 0;
					BigDecimal b_jfp = new BigDecimal((jfp * m));
					b_jfp = b_jfp.setScale(2, BigDecimal.ROUND_HALF_UP);
					BigDecimal b_sbp = new BigDecimal((sbp * m));
					b_sbp = b_sbp.setScale(2, BigDecimal.ROUND_HALF_UP);
					sb_show.setText("商币：" + b_sbp);
					jf_show.setText("积分：" + b_jfp);


				}
			}

			@Override
			public Serializable run() {
				Web web = new Web("/getShopProportion", "userId=" + userId
						+ "&md5Pwd=" + UserInfo.getMd5Pwd());
				return web.getPlan();
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(CountManage1.this, "网络错误，请重试！",
						Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * With currentPage reset to 0 in onStart, this loads member page 1.
	 */
	public void firstpageOfDriectMember() {

		asyncLoadDataOfDirectMember();

	}

	/**
	 * onScroll records the index just past the last visible row. When scrolling stops and that
	 * index reaches the adapter count, the next page is loaded. Example: with 20 rows, first
	 * visible 12 and 8 visible gives 20, which triggers a load.
	 */
	public void scrollPageOfDirectMember() {

		supplier_credit_list.setOnScrollListener(new OnScrollListener() {

			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (lastItem >= adapter.getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					asyncLoadDataOfDirectMember();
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
	 * The background step pre-increments currentPage and asks /getAllUser for 20 rows. The list is
	 * wrapped in a HashMap because run must return a Serializable.
	 */
	private void asyncLoadDataOfDirectMember() {

		Util.asynTask(this, "正在加载数据", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				List<MemberInfo> list = new ArrayList<MemberInfo>();
				list = ((HashMap<String, List<MemberInfo>>) runData).get("list");
				// A non-empty page creates the adapter only once and hands it the rows.
				if(list.size()!=0){
					if (adapter == null) {
						adapter = new ListMember(CountManage1.this,screenWidth);
						supplier_credit_list.setAdapter(adapter);
					}
					adapter.setList(list);	
				}else{
					// An empty page rolls the counter back and removes the scroll listener so no
					// further loads fire. Example: pages 1 to 3 had rows and page 4 is empty, so
					// the counter returns to 3, which is above 1, and the "no more data" toast
					// shows.
					currentPage--;
					supplier_credit_list.setOnScrollListener(null);
				if(currentPage>1){
					Toast.makeText(CountManage1.this, "没有更多的数据了！", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(CountManage1.this, "没有获取到数据！", Toast.LENGTH_LONG).show();
				}	
				}
			}

			@Override
			public Serializable run() {
				Web web = new Web("/getAllUser", "userId=" + userId
						+ "&md5Pwd=" + md5Pwd + "&page=" + (++currentPage)
						+ "&size=20");
				List<MemberInfo> list = new ArrayList<MemberInfo>();
				list = web.getList(MemberInfo.class);
				HashMap<String, List<MemberInfo>> map = new HashMap<String, List<MemberInfo>>();
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(CountManage1.this, "获取数据失败，请稍候再试！",
						Toast.LENGTH_LONG).show();
				System.out.println("countMessage asyncLoadData Exception"
						+ e.getMessage());
			}
		});
	}

	/**
	 * A progress dialog stays up until requestEnd, which runs after success, failure or timeout.
	 * The page number is pre-incremented in the call arguments and rolled back on failure, timeout
	 * or an empty page.
	 */
	private void asyncLoadShopUserData(final TextView total) {
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在获取数据...");
		pd.show();
		NewWebAPI.getNewInstance().getAllShopUser(userId, md5Pwd,
				++currentPageShop, 20, new WebRequestCallBack() {

					@Override
					public void success(Object result) {
						try {
							JSONObject json = new JSONObject(result.toString());
							// A code other than 200 shows the server message and keeps the
							// incremented page number. On 200 the message field carries the total
							// amount shown in the header.
							if (200 != Integer
									.parseInt(json.getString("code"))) {
								Util.show(json.getString("message"),
										CountManage1.this);
							} else {
								total.setText("合计总金额："
										+ json.getString("message"));
								List<ShopUserModel> list = parseShopUserJSonObject(result
										.toString());
								if (list.size() > 0) {
									if (shopadapter == null) {
										shopadapter = new ShopUser(
												CountManage1.this);
										supplier_points_list
												.setAdapter(shopadapter);
									}
									shopadapter.setList(list);
								} else {
									// An empty page stops scroll loading, as in the member list.
									currentPageShop--;
									supplier_points_list
											.setOnScrollListener(null);
								}
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void fail(Throwable e) {
						currentPageShop--;
						MyToast.makeText(CountManage1.this, "获取数据失败！", 10)
								.show();

					}

					@Override
					public void timeout() {
						currentPageShop--;
						MyToast.makeText(CountManage1.this, "网络请求超时！", 10)
								.show();
					}

					@Override
					public void requestEnd() {
						pd.dismiss();
						pd.cancel();
						super.requestEnd();
					}

				});
	}

	/**
	 * Loads the first shop-user page while currentPageShop is still 0 from onStart.
	 */
	public void firstpageshop(TextView total) {
		asyncLoadShopUserData(total);

	}

	/**
	 * Same end-of-list trigger as the member list, but it compares against shopadapter and reloads
	 * into the same total label.
	 */
	public void scrollPageshop(final TextView total) {

		supplier_points_list.setOnScrollListener(new OnScrollListener() {
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (lastItem >= shopadapter.getCount()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					asyncLoadShopUserData(total);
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
	 * Expects a "list" field holding a JSON array string whose items carry userid, money and phone
	 * as strings. On a parse error it returns the rows read before the error, which can be none.
	 */
	private List<ShopUserModel> parseShopUserJSonObject(String result) {

		List<ShopUserModel> list = new ArrayList<ShopUserModel>();
		try {
			JSONObject json = new JSONObject(result);
			String lists = json.getString("list");
			JSONArray array = new JSONArray(lists);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ShopUserModel pc = new ShopUserModel();
				pc.setUserid(obj.getString("userid"));
				pc.setMoney(obj.getString("money"));
				pc.setPhone(obj.getString("phone"));
				list.add(pc);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Shares the activity's page list. instantiateItem returns the page view itself, so
	 * isViewFromObject compares by identity.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(View container, final int position) {

			switch (position) {
			case 0:
				TextView account_leave_number = (TextView) views.get(0)
						.findViewById(R.id.count_leave_number);
				TextView points_leave_number = (TextView) views.get(0)
						.findViewById(R.id.points_leave_number);
				TextView handler_use_des = (TextView) views.get(0)
						.findViewById(R.id.handler_use_des);
				handler_use_des.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CountManage1.this,
								ClientManager_introduce.class);
						startActivity(intent);
					}
				});
				TextView jf_detail = (TextView) views.get(0).findViewById(
						R.id.client_jf_detail);

				TextView sb_detail = (TextView) views.get(0).findViewById(
						R.id.sb_detail);
				Button sb_cz = (Button) views.get(0).findViewById(R.id.sb_cz);
				TextView han_yaoyiyao = (TextView) views.get(0).findViewById(
						R.id.han_yaoyiyao);
				LogUtils.e("bind event @+id/sb_cz");
				sb_cz.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this,
								ShangBiChongzhi1.class);

					}
				});
				han_yaoyiyao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this,
								NewShockToShock.class);

					}
				});
				sb_detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this, SBDetailFrame1.class);

					}
				});
				jf_detail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage1.this, JFDetailFrame1.class);

					}
				});
				// Balances are fetched whenever the page is instantiated.
				getSb(account_leave_number);
				getHan(points_leave_number);
				final EditText accountT = (EditText) views.get(0)
						.findViewById(R.id.userCount_input3);
				final LinearLayout confirum_layout = (LinearLayout) views.get(0)
						.findViewById(R.id.confirum_layout);
				existornot = (ImageView) views.get(0).findViewById(
						R.id.user_existsornot);
				final LinearLayout new_register_layout = (LinearLayout) views
						.get(0).findViewById(R.id.new_register_layout);
				final EditText new_register = (EditText) views.get(0)
						.findViewById(R.id.new_register);

				accountT.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (!hasFocus) {
							String phone = accountT.getText().toString().trim();
							if (!Util.isNull(phone)) {
								checkUserExistOrNot(phone, confirum_layout,
										new_register_layout);
							}
						}

					}
				});
				// Prefills the recipient passed in by the caller and gives it focus; moving focus
				// away later runs the account check on this value.
				accountT.setText(acceptUserid);
				accountT.requestFocus();
				accountT.setFocusable(true);
				accountT.setFocusableInTouchMode(true);
				shopMoneyEdit = (EditText) views.get(0).findViewById(
						R.id.money_shopMoney);
				final LinearLayout shopProportion = (LinearLayout) views.get(0)
						.findViewById(R.id.handsel_showProportion);
				sb_show = (TextView) views.get(0).findViewById(
						R.id.handsel_sb_show);
				jf_show = (TextView) views.get(0).findViewById(
						R.id.handsel_jf_show);
				cao = (TextView) views.get(0).findViewById(R.id.cao);
				// Opens a dialog to save the two gift ratios. Each must be non-empty and pass
				// Util.isDouble or Util.isInt, with the points ratio checked first. They go to
				// /saveSendSet, and only an exact "success" reply refreshes the preview through
				// getBL and closes the dialog.
				cao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CountManage1.this);
						final AlertDialog dialog = builder.create();
						dialog.setTitle("设置赠送比例");
						View view = LayoutInflater.from(CountManage1.this)
								.inflate(R.layout.dialog_set_proportion, null);
						final EditText jf = (EditText) view
								.findViewById(R.id.dialog_set_jf);
						final EditText sb = (EditText) view
								.findViewById(R.id.dialog_set_sb);
						dialog.setView(view);
						dialog.setButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (Util.isNull(jf.getText().toString())) {
											Util.show("积分比例不能为空！",
													CountManage1.this);
										} else if (!Util.isDouble(jf.getText()
												.toString())
												&& !Util
														.isInt(jf.getText()
																.toString())) {
											Util.show("积分比例格式错误！",
													CountManage1.this);
										} else if (Util.isNull(sb.getText()
												.toString())) {
											Util.show("商币比例不能为空！",
													CountManage1.this);
										} else if (!Util.isDouble(sb.getText()
												.toString())
												&& !Util
														.isInt(sb.getText()
																.toString())) {
											Util.show("商币比例格式错误！",
													CountManage1.this);
										} else {
											Util.asynTask(CountManage1.this,
													"正在保存您的赠送比例...",
													new IAsynTask() {
														@Override
														public void updateUI(
																Serializable runData) {
															if ("success"
																	.equals(runData
																			+ "")) {
																Util.show("保存成功",
																		CountManage1.this);
																getBL(shopProportion);
																dialog.cancel();
																dialog.dismiss();
															} else {
																Util.show(
																		"网络错误，请重试！",
																		CountManage1.this);
															}
														}
														@Override
														public Serializable run() {
															Web web = new Web(
																	"/saveSendSet",
																	"userid="
																			+ UserInfo
																					.getUser()
																					.getUserId()
																			+ "&md5Pwd="
																			+ UserInfo
																					.getMd5Pwd()
																			+ "&sb="
																			+ sb.getText()
																					.toString()
																			+ "&jf="
																			+ jf.getText()
																					.toString());
															return web.getPlan();
														}

														@Override
														public void onError(
																Throwable e) {
															Util.show(
																	"网络错误，请重试！",
																	CountManage1.this);
														}
													});
										}
									}
								});
						dialog.setButton2("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				});
				final EditText pwdT = (EditText) views.get(0).findViewById(
						R.id.second_pwd__tx3);
				pwdT.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (hasFocus) {
							ScrollView sc = (ScrollView) views.get(0)
									.findViewById(R.id.handsel_scrollview_);
							sc.scrollBy(0, Util.pxToDp(CountManage1.this, 20));
						}
					}
				});
				shopMoneyEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (hasFocus) {
							ScrollView sc = (ScrollView) views.get(0)
									.findViewById(R.id.handsel_scrollview_);
							sc.scrollBy(0, Util.pxToDp(CountManage1.this, 20));
						} else {
							if (Util.isDouble(shopMoneyEdit.getText()
									.toString())
									&& !Util.isNull(shopMoneyEdit.getText()
											.toString())) {
								getBL(shopProportion);
							}
						}
					}
				});
				Button handup = (Button) views.get(0).findViewById(
						R.id.handsel_btn);
				// Checks in order: non-empty account; an all-digit account longer than 11
				// characters is rejected, for example "123456789012", while 11 digits or any text
				// with letters pass. Then the confirmation matches for new accounts, and the
				// amount is non-empty and an integer of at least 10. For example "9" or "9.5"
				// reach the final message, while "15" goes on to the password check.
				handup.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Util.isNull(accountT.getText().toString())) {
							Util.show("请输入对方账户！", CountManage1.this);
						} else if (Pattern.compile("[0-9]*")
								.matcher(accountT.getText().toString()).matches() && accountT.getText().toString().length()>11) {
							Util.show("请输入合适的手机号或用户名!", CountManage1.this);
						} else if (!registerOrNot
								&& !new_register.getText().toString()
										.equals(accountT.getText().toString())) {
							Util.show("两次输入账户名不一致!", CountManage1.this);
						} else if (Util.isNull(shopMoneyEdit.getText()
								.toString())) {
							Util.show("消费金额不能为空！", CountManage1.this);
						} else if (Util.isInt(shopMoneyEdit.getText()
								.toString())
								&& Integer.parseInt(shopMoneyEdit.getText()
										.toString()) >=10) {
							
							if (Util.isInt(shopMoneyEdit.getText().toString())
									&& Integer.parseInt(shopMoneyEdit.getText()
											.toString()) <= 0) {
								Util.show("消费金额应为正整数！", CountManage1.this);
							} else if (Util.isNull(pwdT.getText().toString())) {
								Util.show("二级密码不能为空！", CountManage1.this);
							} else {

								// Same transfer request as the page-listener version; only the
								// checks before it differ.
								final User user = UserInfo.getUser();
								Util.asynTask(CountManage1.this, "正在执行您的操作...",
										new IAsynTask() {

											@Override
											public void updateUI(
													Serializable runData) {

												String result = (String) runData;
												if (result.contains("success")) {

													Util.showCountManageDialog(
															CountManage1.this,
															"转账成功，是否继续转账?",
															"继续转账", "查看明细",
															SBDetailFrame1.class,
                                                            CountManage1.class);
												} else {
													Log.e("TAG", "" + result);
													Toast.makeText(
															CountManage1.this,
															result,
															Toast.LENGTH_LONG)
															.show();
												}
											}

											@Override
											public Serializable run() {
												Web web = new Web(
														"/doSendScore",
														"userId="
																+ Util.get(user
																		.getUserid())
																+ "&md5Pwd="
																+ UserInfo
																		.getMd5Pwd()
																+ "&twoPwd="
																// 加密二级密码
																+ (new MD5()).getMD5ofStr(pwdT.getText()
																		.toString())
																+ "&toUserId="
																+ Util.get(accountT
																		.getText()
																		.toString())
																+ "&money="
																+ shopMoneyEdit
																		.getText()
																		.toString());
												return web.getPlan();
											}

											@Override
											public void onError(Throwable e) {
												Util.show("网络错误！",
														CountManage1.this);
											}

										});
							}
						}else{
							Util.show("消费金额应为正整数！并且至少10个",
									CountManage1.this);
						}
					}
				});
				break;

			}

			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

	}

	/**
	 * Dismisses the popup if one is showing, so the next menu does not appear over an old one.
	 */
	private void getPopupWindow() {
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}
	/**
	 * Row 0 opens the branch picker. Any other row opens MemberOneBanrch titled with that row's
	 * name and scoped to the current user's id. Either choice closes the popup.
	 */
	private void startPopupWindow(final List<BranchStore> list) {
		View pview = this.getLayoutInflater().inflate(
				R.layout.branch_popupwindow, null, false);
		ListView show_all_branch = (ListView) pview
				.findViewById(R.id.show_all_branchs);
		show_all_branch.setAdapter(new MemberBearchAdapter(list, this, ""));
		show_all_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
									View view, int position, long id) {
				if (position == 0) {
					showBranch();
				} else {
					Intent intent = new Intent(CountManage1.this,
							MemberOneBanrch.class);
					intent.putExtra("title", list.get(position).getName());
					intent.putExtra("branchid", UserInfo.getUser().getUserId());
					startActivity(intent);
				}
				distancePopup.dismiss();

			}

		});
		initpoputwindow(pview);
	}
	private void initpoputwindow(View view) {

		// Full-width, content-height and focusable. A background drawable is set because on older
		// Android a PopupWindow only dismisses on outside touches when it has one.
		distancePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) ;
		// 设置点击屏幕以外的区域时popupwindow消失
		distancePopup.setOutsideTouchable(true);
		// 设置获得焦点才显示popupwindow
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());

	}
	/**
	 * Asks /getAllAssociateShop for branches linked to this merchant. A null result shows a
	 * network message and an empty list shows a "no branches" message. Otherwise a plain item
	 * dialog opens MemberOneBanrch for the chosen branch's name and user id.
	 */
	private void showBranch() {

		Util.asynTask(CountManage1.this, "正在获得分店信息...",
				new IAsynTask() {

					@Override
					public void updateUI(Serializable runData) {
						final HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
						if (runData == null) {
							Util.show("网络错误，请重试！", CountManage1.this);
						} else {
							final List<BranchStore> list =map.get("list") ;
							if (list.size() == 0) {
								Util.show("该商家没有分店！", CountManage1.this);
							} else {
								String[] items = new String[list.size()];
								for (int i = 0; i < items.length; i++) {
									items[i] = list.get(i).getName();
								}
								DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												CountManage1.this,
												MemberOneBanrch.class);
										intent.putExtra("title", list.get(which)
												.getName());
										intent.putExtra("branchid", list.get(which)
												.getUserId());
										startActivity(intent);
									}
								};
								Dialog dialog = new AlertDialog.Builder(
										CountManage1.this).setItems(items, click)
										.show();
								dialog.setCanceledOnTouchOutside(true);
							}
						}
					}

					@Override
					public Serializable run() {

						Web web = null;
						try {
							web = new Web("/getAllAssociateShop", "userId="
                                    + URLEncoder.encode(UserInfo.getUser()
                                    .getUserid(), "UTF-8") + "&md5Pwd="
                                    + UserInfo.getMd5Pwd()+"&id="+UserInfo.getUser().getLmsjId());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						List<BranchStore> list = web.getList(BranchStore.class);
						HashMap<String, List<BranchStore>> map = new HashMap<String, List<BranchStore>>();
						map.put("list", list);
						return map;
					}

					@Override
					public void onError(Throwable e) {
						Util.show("网络错误，请重试！", CountManage1.this);
					}
				});
	}
	/**
	 * Back opens MainPage through Util.showIntent and consumes the key, instead of the default
	 * behaviour of finishing this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.showIntent(CountManage1.this, MainPage.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
