/*
 * Runs a client-management screen whose single pager page shows two balances fetched from the
 * server, links to recharge, detail and shake screens, and holds a form for sending a red packet
 * to another account. Every onStart re-reads the logged-in user, resets paging counters and
 * adapters, and rebuilds the pager through init, initView and initViewPager. AdvAdapter wires page
 * 0 when it is instantiated and calls getAcount, and checkUserExistOrNot sets registerOrNot, which
 * the send button reads. The sendclick flag lets one send through until init or onDestroy resets
 * it. Paging helpers for member and shop-user lists pre-increment a page counter per request and
 * roll it back on an empty page, and a top-bar popup leads to branch screens.
 */
package com.mall.countmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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

import com.LanmeLia.alainmall2.ClientManager_introduce;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.MemberOneBanrch;
import com.LanmeLia.alainmall2.NewShockToShock;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.ShangBiChongzhi;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MD5;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.Web;
import com.LanmeLia.web.WebRequestCallBack;
import com.lidroid.xutils.ViewUtils;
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
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint warnings for calls above the minimum SDK, such as setBackground(null) in init.
 */
@SuppressLint("NewApi")
public class CountManage extends Activity {
	/**
	 * Filled by ViewUtils.inject in onCreate, which must run after setContentView so the view
	 * exists in the layout.
	 */
	@ViewInject(R.id.topright1)
	private TextView topright1;
	/**
	 * onStart calls performClick on this frame, which reaches TopOnClick and resets the tabs and
	 * pager.
	 */
	@ViewInject(R.id.fi1)
	private FrameLayout fi1;
	private ListMember adapter;// 直接会员数据的适配器
	/**
	 * Created lazily on the first non-empty page of shop users; onStart sets it back to null so
	 * the next load builds a fresh one.
	 */
	private ShopUser shopadapter;
	private ListView supplier_credit_list;
	private ListView supplier_points_list;
	private EditText shopMoneyEdit;
	private TextView sb_show;
	private TextView jf_show;
	private ViewPager pager;
	private ArrayList<View> views;
	/**
	 * "0" lets the send button act; "1" is set after the result screen is launched, so later taps
	 * do nothing until initView or onDestroy puts "0" back.
	 */
	private String sendclick = "0";
	private Context context;
	public User user;
	private String userId;
	private String md5Pwd;
	public UserInfo userInfo;
	private LayoutInflater inflater;
	/**
	 * Pre-incremented inside the request, so the first load asks for page 1; decremented again
	 * when a page comes back empty.
	 */
	private int currentPage = 0;// 记录显示的页面
	private int currentPageShop = 0;
	private List<ImageView> radios = new ArrayList<ImageView>();
	TextView account_leave_number;// 账户余额
	TextView points_leave_number;// 积分余额
	/**
	 * sbye and jfye hold the two halves that getAcount cuts out of one server string.
	 */
	private String sbye = "";
	private String jfye = "";
	private ImageView existornot;
	/**
	 * Written by checkUserExistOrNot; when false the send button also requires the confirmation
	 * field to equal the account field.
	 */
	private boolean registerOrNot = false; // 用户是否已经注册
	/**
	 * Read from the "accept" intent extra and typed into the account field when page 0 is built.
	 */
	private String acceptUserid;// 被赠送的user
	/**
	 * Read in onStart and passed to ListMember when its adapter is created.
	 */
	private int screenWidth = 0;
	/**
	 * Rebuilt by startPopupWindow on each tap of the popup button; getPopupWindow closes a
	 * previous one first.
	 */
	private PopupWindow distancePopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The injection needs the content view to be set first, because ViewUtils looks the
		// annotated ids up in the inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_manage);
		ViewUtils.inject(this);
		context = this;
		findViewById(R.id.topright1).setVisibility(View.GONE);

		// A missing extra is turned into "" so the later setText call on the account field gets a
		// string.
		acceptUserid = getIntent().getStringExtra("accept");
		if (Util.isNull(acceptUserid)) {
			acceptUserid = "";
		}

	}

	@Override
	protected void onStart() {
		// Runs on every return to the screen, but only for a logged-in user; the whole pager is
		// rebuilt so the balances are fetched again each time.
		super.onStart();
		System.out.println("-----------onStart-------------");
		if (Util.checkLoginOrNot()) {
			user = UserInfo.getUser();
			md5Pwd = UserInfo.getMd5Pwd();
			userId = Util.get(user.getUserId());

			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			// Counters and adapters are reset before init so any list loading starts again from
			// page 1 with new adapters.
			currentPage = 0;
			currentPageShop = 0;
			adapter = null;
			shopadapter = null;
			init();
			pager.setCurrentItem(0);
			// The click goes through TopOnClick and topSegment, which restyle the tabs and move
			// the pager to page 0.
			fi1.performClick();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the one-shot flag so a new send is possible the next time the screen is set up.
		sendclick = "0";
	}

	/**
	 * xUtils binds clicks on all four tab frames to this handler.
	 */
	@OnClick({ R.id.fi1, R.id.fi2, R.id.fi3, R.id.fi4 })
	public void TopOnClick(View v) {
		topSegment(v.getId());

	}

	/**
	 * Applies one fixed styling to the four tab frames and shows page 0. It expects fi1 and fi4 to
	 * hold a LinearLayout at child 0 and a TextView at child 1, and fi2 and fi3 to hold a TextView
	 * at child 0; any other layout makes the casts throw.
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
		fi1_2.setBackgroundColor(0xffffffff);
		fi2_1.setTextColor(0xffffffff);
		// The literal 00000000 is an octal zero, so this sets a fully transparent background.
		fi2_1.setBackgroundColor(00000000);
		fi3_1.setTextColor(0xffffffff);
		fi3_1.setBackgroundColor(00000000);
		fi4_1.setBackgroundResource(R.drawable.order_biankuang);
		fi4_2.setBackgroundColor(getResources().getColor(R.color.new_top_color));
		fi4_2.setTextColor(0xffffffff);

		// pager must already be assigned by initView, which init runs before onStart triggers
		// this.
		pager.setCurrentItem(0);

	}

	/**
	 * 获取账户余额
	 */
	private void getAcount() {
		// asynTask1 runs run() off the UI thread and then passes its string to updateUI, or calls
		// onError if the request throws.
		Util.asynTask1(this, "正在获取数据", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				// The server string holds two amounts joined with no separator, and the first is
				// assumed to have exactly two decimals. For example, "123.4556.78" has its first
				// dot at 3, so the cut is at 6, giving sbye "123.45" and jfye "56.78".
				sbye = runData.toString().substring(0,
						runData.toString().indexOf(".") + 3);
				jfye = runData.toString().substring(
						runData.toString().indexOf(".") + 3,
						runData.toString().length());
				// Both values are also stored on the shared User object, so other screens reading
				// it see the fresh balances.
				user.setRed_Business(sbye);
				user.setRed_Recharge_Point(jfye);
				account_leave_number.setText(sbye); // 账户余额
				points_leave_number.setText(jfye);

			}

			@Override
			public Serializable run() {
				String url = Web.url2;
				String method = "/getMoney_2017";
				// Asks for both balance types at once (red_b,red_p); the raw reply string is
				// handed to updateUI unparsed.
				String Params = "userid=" + Util.get(user.getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd() +
						"&type=red_b,red_p";
				Web web = new Web(url, method, Params);
				String result = web.getPlan();
				return result;
			}
			
		@Override
		public void onError(Throwable e) {
			// On failure both balance views keep whatever text they showed before.
			e.printStackTrace();
			Util.show("获取数据失败，请稍候再试！", CountManage.this);
		}
		});
	}

	private void init() {
		// topright1 is cleared and given a list icon here, but it is hidden again further down
		// this method.
		topright1.setText("");
		topright1.setBackground(null);
		topright1.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.liebiao, 0, 0, 0);
		// Sets the top bar with three listeners: back to MainPage, open GetUserByPhone, and open
		// the branch popup.
		Util.initTop2(this, "客户管理", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(CountManage.this, MainPage.class);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CountManage.this, GetUserByPhone.class);
				startActivity(intent);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order matters: any showing popup is closed first, then the two-entry list is
				// built, startPopupWindow creates distancePopup, and only then can it be shown
				// under the tapped view. Entry 0 has no id and leads to showBranch; entry 1
				// carries the current user's id.
				getPopupWindow();
				List<BranchStore> list = new ArrayList<BranchStore>();
				BranchStore bs = new BranchStore();
				bs.setName("查看分店");
				list.add(bs);
				bs = new BranchStore();
				bs.setId(UserInfo.getUser().getUserId());
				bs.setName("我的数据");
				list.add(bs);
				startPopupWindow(list);
				distancePopup.showAsDropDown(v);
			}
		}, 1, 1);
		// inflater must be set before initViewPager, which inflates the page with it.
		inflater = LayoutInflater.from(this);
		topright1.setVisibility(View.GONE);
		initView();
		initViewPager();
	}

	private void initView() {
		// Also resets sendclick, so every onStart re-enables the send button.
		pager = (ViewPager) findViewById(R.id.count_pager);
		sendclick = "0";
	}

	/**
	 * 客户管理 检查当前用户是会员还是新注册
	 */
	private void checkUserExistOrNot(final String phone,
			final LinearLayout confirum_layout,
			final LinearLayout new_register_layout) {
		// Asks /validaUserName about the typed account. A reply containing "|,|" means an existing
		// user, in the form "name:X|,|phone:Y"; any other reply is treated as a new account that
		// must be typed a second time.
		Util.asynTask(this, "", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				TextView countmanage_tips = (TextView) views.get(0)
						.findViewById(R.id.countmanage_tips);
				String result = (String) runData;
				if (result.contains("|,|")) {
					existornot.setVisibility(View.VISIBLE);
					countmanage_tips.setVisibility(View.VISIBLE);
					// The pipes are escaped because a bare | means alternation in a regular
					// expression.
					String[] arr = result.split("\\|,\\|");
					String name1 = arr[0].replace("name:", "");
					String phone1 = arr[1].replace("phone:", "");
					String name = name1;
					String phone = phone1;
					// The name is masked: "AB" becomes "A*", and "ABCD" keeps its first and last
					// letters as "A*D".
					if (2 <= name1.length()) {
						name = name1.substring(0, 1) + "*";
						if (3 <= name1.length()) {
							name += name1.substring(name1.length() - 1);
						}
					}
					// The phone keeps its first 3 and last 4 characters, so "13812345678" becomes
					// "138****5678"; the phone part needs at least four characters for these
					// substring calls.
					if (!Util.isNull(phone)) {
						phone = phone1.substring(0, 3)
								+ "****"
								+ phone1.subSequence(phone1.length() - 4,
										phone1.length());
					}
					countmanage_tips.setText("用户资料：  " + name + "　" + phone);
					confirum_layout.setVisibility(View.GONE);
					new_register_layout.setVisibility(View.GONE);
					// A known account lets the send button skip the confirmation-field check.
					registerOrNot = true;
				} else {
					// For an unknown account the confirmation field is shown and registerOrNot is
					// cleared, so the send button requires both entries to match.
					existornot.setVisibility(View.GONE);
					countmanage_tips.setVisibility(View.GONE);
					confirum_layout.setVisibility(View.GONE);
					new_register_layout.setVisibility(View.VISIBLE);
					registerOrNot = false;
				}
			}

			@Override
			public Serializable run() {
				Web validate = new Web(Web.url2, "/validaUserName", "userId="
						+ Util.get(phone));
				String response = validate.getPlan();
				return response;
			}

			@Override
			public void onError(Throwable e) {
				// On failure registerOrNot keeps the value from the previous check.
				Toast.makeText(CountManage.this, "验证输入账户失败！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * 初始化适配器
	 */
	private void initViewPager() {
		// Holds a single page; AdvAdapter keeps this same list, so both refer to the same inflated
		// view.
		views = new ArrayList<View>();
		// 客户管理--第二页
		views.add(inflater.inflate(R.layout.clientmanager_second, null));
		pager.setAdapter(new AdvAdapter(views));
		// onPageSelected binds the same page-0 views and listeners again. Each set*Listener call
		// replaces the earlier listener, so nothing is doubled, and getAcount runs again to
		// refresh the balances.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 监听OnPageChange， 客户管理
			@Override
			public void onPageSelected(int position) {
				// topSegment restyles the tabs and points the pager back at page 0.
				topSegment(R.id.fi1);
				account_leave_number = (TextView) views.get(0).findViewById(
						R.id.count_leave_number);
				 points_leave_number = (TextView) views
						.get(0).findViewById(R.id.points_leave_number);
				TextView jf_detail = (TextView) views.get(0).findViewById(
						R.id.client_jf_detail);
				TextView sb_detail = (TextView) views.get(0).findViewById(
						R.id.sb_detail);
				Button sb_cz = (Button) views.get(0).findViewById(R.id.sb_cz);
				sb_cz.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, ShangBiChongzhi.class);

					}
				});
				sb_detail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, SBDetailFrame.class);

					}
				});
				jf_detail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, JFDetailFrame.class);

					}
				});
				getAcount();

				// 下面是赠送红包界面
				final EditText accountT = (EditText) views.get(0).findViewById(
						R.id.userCount_input3);
				final LinearLayout confirum_layout = (LinearLayout) views
						.get(0).findViewById(R.id.confirum_layout);
				existornot = (ImageView) views.get(0).findViewById(
						R.id.user_existsornot);
				final LinearLayout new_register_layout = (LinearLayout) views
						.get(0).findViewById(R.id.new_register_layout);
				final EditText new_register = (EditText) views.get(0)
						.findViewById(R.id.new_register);
				// When the account field loses focus with non-blank trimmed text, the server check
				// runs and switches the tips and confirmation layouts.
				accountT
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText text = (EditText) v;
								if (!hasFocus) {
									String phone = accountT.getText()
											.toString().trim();
									if (!Util.isNull(phone)) {
										checkUserExistOrNot(phone,
												confirum_layout,
												new_register_layout);
									}
								}
							}
						});
				shopMoneyEdit = (EditText) views.get(0).findViewById(
						R.id.money_shopMoney);
				LinearLayout layout = (LinearLayout) views.get(0).findViewById(
						R.id.handsel_showProportion);
				sb_show = (TextView) views.get(0).findViewById(
						R.id.handsel_sb_show);
				jf_show = (TextView) views.get(0).findViewById(
						R.id.handsel_jf_show);
				final EditText pwdT = (EditText) views.get(0).findViewById(
						R.id.second_pwd__tx3);
				// Focusing the second password field scrolls the form by Util.pxToDp(this, 20).
				pwdT.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (hasFocus) {
							ScrollView sc = (ScrollView) (views.get(0))
									.findViewById(R.id.handsel_scrollview_);
							sc.scrollBy(0, Util.pxToDp(CountManage.this, 20));
						}
					}
				});
				shopMoneyEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText text = (EditText) v;
								if (hasFocus) {
									ScrollView sc = (ScrollView) (views.get(0))
											.findViewById(R.id.handsel_scrollview_);
									sc.scrollBy(0, Util.pxToDp(CountManage.this, 20));

								} else {
									if (Util.isDouble(shopMoneyEdit.getText().toString())
											&& !Util.isNull(shopMoneyEdit
													.getText().toString())) {
									}

								}
							}
						});
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Pager adapter over a fixed list of views that were inflated once. instantiateItem adds the
	 * stored view and returns the view itself as the page key, which is why isViewFromObject
	 * compares by identity.
	 */
	private final class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the stored view from the pager; instantiateItem adds the same object back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Only position 0 is wired; any other position would just be added to the pager.
			switch (position) {

			case 0:
				// 第一页--客户管理
				account_leave_number = (TextView) views.get(0).findViewById(
						R.id.count_leave_number);

				points_leave_number = (TextView) views.get(0).findViewById(
						R.id.points_leave_number);

				TextView handler_use_des = (TextView) views.get(0)
						.findViewById(R.id.handler_use_des);
				handler_use_des.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CountManage.this,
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
						R.id.han_yaoyiyao);// 摇一摇
				sb_cz.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, ShangBiChongzhi.class);

					}
				});
				han_yaoyiyao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, NewShockToShock.class);

					}
				});
				sb_detail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, SBDetailFrame.class);

					}
				});
				jf_detail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Util.showIntent(CountManage.this, JFDetailFrame.class);

					}
				});
				// Each time page 0 is instantiated, the balances are fetched again.
				getAcount();

				// 下面是赠送红包界面
				final EditText accountT = (EditText) views.get(0).findViewById(
						R.id.userCount_input3);
				final LinearLayout confirum_layout = (LinearLayout) views
						.get(0).findViewById(R.id.confirum_layout);
				existornot = (ImageView) views.get(0).findViewById(
						R.id.user_existsornot);
				final LinearLayout new_register_layout = (LinearLayout) views
						.get(0).findViewById(R.id.new_register_layout);
				final EditText new_register = (EditText) views.get(0)
						.findViewById(R.id.new_register);
				accountT
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText text = (EditText) v;
								if (!hasFocus) {
									String phone = accountT.getText()
											.toString().trim();
									if (!Util.isNull(phone)) {
										checkUserExistOrNot(phone,
												confirum_layout,
												new_register_layout);
									}
								}
							}
						});
				// Prefills the account from the "accept" extra and focuses it, so leaving the
				// field later starts the existence check for that account.
				accountT.setText(acceptUserid);
				accountT.requestFocus();
				accountT.setFocusable(true);
				accountT.setFocusableInTouchMode(true);

				shopMoneyEdit = (EditText) views.get(0).findViewById(
						R.id.money_shopMoney);
				LinearLayout layout = (LinearLayout) views.get(0).findViewById(
						R.id.handsel_showProportion);
				sb_show = (TextView) views.get(0).findViewById(
						R.id.handsel_sb_show);
				jf_show = (TextView) views.get(0).findViewById(
						R.id.handsel_jf_show);
				final EditText pwdT = (EditText) views.get(0).findViewById(
						R.id.second_pwd__tx3);
				pwdT.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText text = (EditText) v;
						if (hasFocus) {
							ScrollView sc = (ScrollView) (views.get(0))
									.findViewById(R.id.handsel_scrollview_);
							sc.scrollBy(0, Util.pxToDp(CountManage.this, 20));
						}
					}
				});
				shopMoneyEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText text = (EditText) v;
								if (hasFocus) {
									ScrollView sc = (ScrollView) (views.get(0))
											.findViewById(R.id.handsel_scrollview_);
									sc.scrollBy(0, Util.pxToDp(CountManage.this, 20));

								} else {
									if (Util.isDouble(shopMoneyEdit.getText()
											.toString())
											&& !Util.isNull(shopMoneyEdit
													.getText().toString())) {
									}

								}
							}
						});
				// 发送红包Button
				Button handup = (Button) views.get(0).findViewById(
						R.id.handsel_btn);
				// Does nothing unless sendclick is "0". Checks run in order and the first one that
				// fails shows its message: empty account, an all-digit account longer than 11
				// characters, an unconfirmed new account, an empty amount, an amount below 10 or
				// not an integer, an amount of 0 or less, and an empty second password.
				handup.setOnClickListener(new View.OnClickListener() {
					// 发送红包:校验客户管理输入的信息
					@Override
					public void onClick(View v) {
						Log.e("点击成功", "2" + sendclick);
						if (sendclick.equals("0")) {
							if (Util.isNull(accountT.getText().toString())) {
								Util.show("请输入对方账户！", CountManage.this);
								sendclick = "0";
							} else if (Pattern.compile("[0-9]*").matcher(
									accountT.getText().toString()).matches()
									&& accountT.getText().toString().length() > 11) {
								Util.show("请输入合适的手机号或用户名!", CountManage.this);
								sendclick = "0";
							} else if (!registerOrNot
									&& !(new_register.getText().toString()
											.equals(accountT.getText()
													.toString()))) {
								Util.show("两次输入账户名不一致!", CountManage.this);
								sendclick = "0";
							} else if (Util.isNull(shopMoneyEdit.getText()
									.toString())) {
								Util.show("消费金额不能为空！", CountManage.this);
								sendclick = "0";
							} else if (!Util.isInt(shopMoneyEdit.getText()
									.toString())
									|| Integer.parseInt(shopMoneyEdit
											.getText().toString()) < 10) {
								Util.show("消费金额应为正整数！并且至少10个", CountManage.this);
								sendclick = "0";
							} else if (Util.isInt(shopMoneyEdit.getText()
									.toString())
									&& Integer.parseInt(shopMoneyEdit
											.getText().toString()) <= 0) {
								Util.show("消费金额应为正整数！", CountManage.this);
								sendclick = "0";
							} else if (Util.isNull(pwdT.getText().toString())) {
								Util.show("二级密码不能为空！", CountManage.this);
								sendclick = "0";
							} else {
								// Only the MD5 of the second password goes into the intent; the
								// typed text does not.
								User user = UserInfo.getUser();
								Intent intent = new Intent(context,
										RedPackageresults.class);
								// 当前用户
								intent.putExtra("userId",
										Util.get(user.getUserid()));
								intent.putExtra("md5Pwd", UserInfo.getMd5Pwd());
								intent.putExtra("twoPwd", (new MD5())
										.getMD5ofStr(pwdT.getText().toString()));
								intent.putExtra("toUserId", Util.get(accountT
										.getText().toString()));// 对方用户名或手机号
								intent.putExtra("money", shopMoneyEdit
										.getText().toString());// 消费金额
								startActivity(intent);
								// After a launch, further taps are ignored until sendclick is
								// reset.
								sendclick = "1";
							}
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

	public void firstpageOfDriectMember() {
		// Loads the next page: currentPage is pre-incremented inside the request itself.
		asyncLoadDataOfDirectMember();// 异步加载加载数据
	}

	public void scrollPageOfDirectMember() {

		// onScroll records one past the last visible row. When scrolling stops with that index at
		// or beyond the adapter count, the next page loads. For example, first 15 plus 5 visible
		// gives 20, which is at least 20 rows, so page 2 is requested. adapter must already exist,
		// which means an earlier non-empty page was loaded.
		supplier_credit_list
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					int lastItem;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (lastItem >= adapter.getCount()) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								asyncLoadDataOfDirectMember();
							}
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount;
					}
				});
	}

	/**
	 * 获取直接会员，此方法只用来请求数据
	 */
	private void asyncLoadDataOfDirectMember() {
		// run() asks for page ++currentPage, 20 rows at a time, and wraps the list in a map under
		// "list"; updateUI unwraps it on the UI thread.
		Util.asynTask(this, "正在加载数据", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {

				List<MemberInfo> list = new ArrayList<MemberInfo>();
				HashMap<String, List<MemberInfo>> map = (HashMap<String, List<MemberInfo>>) runData;
				list = map.get("list");

				if (list.size() != 0) {

					// The adapter is created and attached only once; later pages reuse it through
					// setList.
					if (adapter == null) {
						adapter = new ListMember(CountManage.this, screenWidth);
						supplier_credit_list.setAdapter(adapter);
					}

					adapter.setList(list);
				} else {
					// An empty page undoes the increment and detaches the scroll listener so no
					// more loads fire. A currentPage still above 0 means earlier pages existed:
					// page 3 empty gives 2 and "no more data", while page 1 empty gives 0 and "no
					// data".
					currentPage--;
					supplier_credit_list.setOnScrollListener(null);
					if (currentPage > 0) {

						Toast.makeText(CountManage.this, "没有更多的数据了！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CountManage.this, "没有获取到数据！",
								Toast.LENGTH_LONG).show();

					}
				}
			}

			@Override
			public Serializable run() {
				// This Web constructor takes only a method name and parameters, with no base URL
				// argument.
				Web web = new Web("/getAllUser", "userId=" + userId + "&md5Pwd="
						+ md5Pwd + "&page=" + ++currentPage + "&size=20");
				List<MemberInfo> list = web.getList(MemberInfo.class);
				HashMap<String, List<MemberInfo>> map = new HashMap<String, List<MemberInfo>>();
				map.put("list", list);

				return map;
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(CountManage.this, "获取数据失败，请稍候再试！",
						Toast.LENGTH_LONG).show();
				System.out.println("countMessage asyncLoadData Exception" + e.getMessage());
			}
		});
	}

	private void asyncLoadShopUserData(final TextView total) {
		// Shows a loading dialog, then requests page ++currentPageShop of 20 shop users. The reply
		// JSON carries code, message (the total shown when code is 200) and list.
		final ProgressDialog pd = Util.createLoadingDialog(this, "正在获取数据...");
		pd.show();
		NewWebAPI.getNewInstance().getAllShopUser(userId, md5Pwd, ++currentPageShop, 20,
				new WebRequestCallBack() {
					public void success(Object result) {
						try {

							JSONObject json;
							json = new JSONObject(result.toString());
							// Any code other than 200 shows the server's message, and the rest of
							// the reply is ignored.
							if (200 != Integer.parseInt(json.getString("code"))) {
								Util.show(json.getString("message"), CountManage.this);
							} else {
								total.setText("合计总金额："
										+ json.getString("message"));
								List<ShopUserModel> list = parseShopUserJSonObject(result
										.toString());
								if (list.size() > 0) {
									if (shopadapter == null) {
										shopadapter = new ShopUser(CountManage.this);
										supplier_points_list
												.setAdapter(shopadapter);
									}

									shopadapter.setList(list);
								} else {
									// An empty page undoes the increment and stops the scroll
									// listener, like the direct-member loader does.
									currentPageShop--;
									supplier_points_list
											.setOnScrollListener(null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.makeText(CountManage.this, "获取数据失败！",
									10).show();
						}

					}

					@Override
					public void fail(Throwable e) {
						// Failure and timeout undo the increment too, so the next try asks for the
						// same page.
						currentPageShop--;
						MyToast.makeText(CountManage.this, "获取数据失败！",
								10).show();
					}

					@Override
					public void timeout() {
						currentPageShop--;
						MyToast.makeText(CountManage.this, "网络请求超时！",
								10).show();
					}
					@Override
					public void requestEnd() {
						// Closes the loading dialog that was opened before the request.
						pd.dismiss();
						pd.cancel();
						super.requestEnd();
					}

				});

	}

	public void firstpageshop(final TextView total) {
		// Loads the next shop-user page and writes the reported total into the given view.
		asyncLoadShopUserData(total);// 异步加载数据
	}

	public void scrollPageshop(final TextView total) {

		// Same end-of-list rule as the member list. It needs shopadapter to exist, so a non-empty
		// page must have been loaded first.
		supplier_points_list
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					int lastItem;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (lastItem >= shopadapter.getCount()) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								asyncLoadShopUserData(total);
							}
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lastItem = firstVisibleItem + visibleItemCount;
					}
				});
	}

	// json解析
	private List<ShopUserModel> parseShopUserJSonObject(String string)
	{
		// "list" is read as a string and parsed again as an array. Each entry must have userid,
		// money and phone; a missing key stops the loop, the JSONException is caught, and the
		// entries parsed so far are returned.
		List<ShopUserModel> list = new ArrayList<ShopUserModel>();
		try {
			JSONObject jsonObject = new JSONObject(string);
			String lists = jsonObject.getString("list");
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

	private void getPopupWindow() {

		// Only closes a popup that is showing; it never creates one.
		if (null != distancePopup && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}

	private void startPopupWindow(final List<BranchStore> list) {
		// Builds the popup content. Row 0 opens showBranch; any other row opens MemberOneBanrch
		// with that row's name and the current user's id as branchid. The click handler reads
		// distancePopup when it runs, and initpoputwindow has set it by then.
		View pview = getLayoutInflater().inflate(
				R.layout.branch_popupwindow, null, false);
		ListView show_all_branch = (ListView) pview.findViewById(R.id.show_all_branchs);
		show_all_branch.setAdapter(new MemberBearchAdapter(list, this, ""));
		show_all_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					showBranch();
				}
				else {
					Intent intent = new Intent(CountManage.this, MemberOneBanrch.class);
					intent.putExtra("title", list.get(position).getName());
					intent.putExtra("branchid", UserInfo.getUser().getUserId());
					CountManage.this.startActivity(intent);
				}
				distancePopup.dismiss();
			}
		});
		initpoputwindow(pview);
	}

	private void initpoputwindow(View view) {
		// The popup is focusable and outside touches are allowed. A non-null background is set
		// because older PopupWindow versions need one for outside touches and the back key to
		// dismiss it.
		distancePopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void showBranch() {
		// run() requests /getAllAssociateShop with the URL-encoded user id, md5Pwd and the user's
		// LmsjId, and returns the list under "list". updateUI shows a message when the list is
		// empty, or else a dialog of branch names.
		Util.asynTask(this, "正在获得分店信息...", new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
				if (runData == null) {// 当返回为null时，为网络错误
					Util.show("网络错误，请重试！", CountManage.this);
				} else {
					final List<BranchStore> list = map.get("list");
					if (list.size() == 0) {
						Util.show("该商家没有分店！", CountManage.this);
					} else {
						String[] items = new String[list.size()];
						for (int i = 0; i < items.length; i++) {
							items[i] = list.get(i).getName();
						}
						DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Unlike the popup rows, a branch chosen here passes that branch's
								// own userId as branchid.
								Intent intent = new Intent(CountManage.this,
										MemberOneBanrch.class);
								intent.putExtra("title", list.get(which).getName());
								intent.putExtra("branchid", list.get(which).getUserId());
								startActivity(intent);
							}
						};
						new AlertDialog.Builder(CountManage.this).setItems(items, click)
								.show().setCanceledOnTouchOutside(true);
					}
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(
							"/getAllAssociateShop",
							"userId="
									+ URLEncoder.encode(UserInfo.getUser().getUserid(),
											"UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&id="
									+ UserInfo.getUser().getLmsjId());
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				List<BranchStore> list = web.getList(BranchStore.class);
				HashMap<String, List<BranchStore>> map = new HashMap<String, List<BranchStore>>();
				map.put("list", list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				// A socket timeout gets the network-error message; any other failure gets the
				// generic one.
				if (e instanceof SocketTimeoutException) { // 请求网络错误
					Util.show("网络错误，请重试！", CountManage.this);
				} else {
					Util.show("获取数据失败，请稍候再试！", CountManage.this);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MainPage and returns true, so the default back handling that would close
		// the activity does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.showIntent(this, MainPage.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static ProgressDialog createLoadingDialog(Context context, String msg) {

		// Builds a loading dialog with an animated image and the given text. It can be cancelled
		// with back but not by touching outside.
		View v = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.load_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		// ProgressDialog.show already displays the dialog, so setContentView below swaps the
		// content of a dialog that is on screen.
		ProgressDialog loadingDialog = ProgressDialog
				.show(context, null, msg);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
