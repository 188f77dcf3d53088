/*
 * Runs the member management screen for a logged-in user. It is a three-page pager: one page
 * registers a new member by phone number, one lists the members under this account, and one lists
 * shop users with a total amount. A header of three segments and the pager stay in step through
 * topSegment, which restyles the segments and moves the pager; each page's widgets are wired when
 * the page is built or selected. Lists load 20 rows per request in background tasks, with
 * currentPage and currentPageShop holding the last page number asked for and scroll listeners
 * asking for the next one. The register page also draws an invite QR code, saves it as a PNG for
 * the system share sheet, and offers ShareSDK shares; the header's right button shows branch
 * stores in a popup, fetched once and then cached in list.
 */
package com.mall.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.MemberOneBanrch;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.MyToast;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.NewWebAPI;
import com.LanmeLia.web.Web;
import com.LanmeLia.web.WebRequestCallBack;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mall.adapter.ListMember;
import com.mall.adapter.MemberBearchAdapter;
import com.mall.adapter.ShopUser;
import com.mall.countmanage.ShopUserDetail;
import com.mall.model.BranchStore;
import com.mall.model.MemberInfo;
import com.mall.model.ShopUserModel;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberManage extends Activity {
    /**
     * Screen width in pixels, read in onCreate and passed to the member list adapter.
     */
    private int width;
    private ListView member_list;
    public UserInfo userInfo;
    public User user;
    private String md5Pwd;
    private LayoutInflater inflater;
    private android.support.v4.view.ViewPager pager;
    /**
     * Pages in pager order: 0 is the register form, 1 the member list, 2 the shop users.
     * topSegment, onPageSelected and AdvAdapter all rely on these indexes.
     */
    private ArrayList<View> views;
    private String phoneNumber;
    /**
     * Last member page number requested. run() pre-increments it before each request, so the first
     * request asks for page 1, and an empty reply steps it back.
     */
    private int currentPage = 0;
    /**
     * Same role as currentPage for the shop-user list, but it is pre-incremented on the calling
     * thread when the request is made.
     */
    private int currentPageShop = 0;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes of free space required before the QR image is written.
     */
    private static final long LOW_STORAGE_THRESHOLD = 5 * 1024 * 1024;
    /**
     * External storage root with a trailing slash, built once when the class loads;
     * saveBitmapToSdCard appends "Download/" to it.
     */
    private static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/";
    private ListMember adapter;
    private ListView shop_list;
    private ShopUser shopadapter;

    private TextView share_yd_link;
    private TextView share_copy_link;
    private TextView share_copy_eweima;
    private ImageView share_erweima;
    /**
     * QR bitmap built by createImage and written out by saveBitmapToSdCard, so the save-and-share
     * button depends on createImage having run first.
     */
    private Bitmap erweimaBitmap;

    /**
     * Branch popup. initpoputwindow rebuilds it on every opening, and the row click handler uses
     * it to close itself.
     */
    private PopupWindow distancePopup = null;
    private String userId;
    /**
     * Branch stores from showBranch, kept so later taps on the header button open the popup
     * without another request.
     */
    private List<BranchStore> list = new ArrayList<BranchStore>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage);
        ViewUtils.inject(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        if (Util.checkLoginOrNot()) {
            userInfo = new UserInfo();
            user = UserInfo.getUser();
            md5Pwd = UserInfo.getMd5Pwd();
            // userId passes through Util.get once here and is reused by the list requests and the
            // invite links.
            userId = Util.get(user.getUserId());
            init();
            initViewPager();
        }
    }

    /**
     * xUtils binds these three header segments through ViewUtils.inject in onCreate; each tap
     * forwards the tapped id to topSegment.
     */
    @OnClick({R.id.fi1, R.id.fi2, R.id.fi3})
    public void topClick(View v) {
        topSegment(v.getId());
    }

    private List<LinearLayout> layoutlist = new ArrayList<LinearLayout>();

    /**
     * Click handler for a segment in layoutlist. The layout at index gets the selected background
     * and white text, every other one gets the plain background and black text, then the pager
     * moves to the same index. Each layout's first child must be a TextView or the cast fails.
     */
    public class LayoutOnClick implements OnClickListener {
        int index;

        public LayoutOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            for (int i = 0; i < layoutlist.size(); i++) {
                if (i != index) {
                    layoutlist.get(i).setBackgroundResource(
                            R.drawable.table_textview);
                    ((TextView) layoutlist.get(i).getChildAt(0))
                            .setTextColor(Color.BLACK);
                } else {
                    layoutlist.get(i).setBackgroundResource(
                            R.drawable.viewpager_button_selector_1);
                    ((TextView) layoutlist.get(i).getChildAt(0))
                            .setTextColor(Color.WHITE);
                }
            }
            // Moving the pager to a different index also fires onPageSelected, which wires and
            // loads that page.
            pager.setCurrentItem(index);
        }
    }

    /**
     * Restyles the header so the segment matching id looks selected, and moves the pager to 0, 1
     * or 2. fi1 and fi3 hold a LinearLayout frame at child 0 and a TextView at child 1, while fi2
     * holds only a TextView at child 0, so the casts depend on that layout. An id outside the
     * three cases changes nothing.
     */
    private void topSegment(int id) {
        FrameLayout fi1 = (FrameLayout) findViewById(R.id.fi1);
        FrameLayout fi2 = (FrameLayout) findViewById(R.id.fi2);
        FrameLayout fi3 = (FrameLayout) findViewById(R.id.fi3);
        LinearLayout fi1_1 = (LinearLayout) fi1.getChildAt(0);
        TextView fi1_2 = (TextView) fi1.getChildAt(1);
        TextView fi2_1 = (TextView) fi2.getChildAt(0);
        LinearLayout fi3_1 = (LinearLayout) fi3.getChildAt(0);
        TextView fi3_2 = (TextView) fi3.getChildAt(1);
        switch (id) {
            case R.id.fi1:
                fi1_1.setBackgroundResource(R.drawable.order_biankuang1);
                fi1_2.setTextColor(getResources().getColor(R.color.new_top_color));
                fi1_2.setBackgroundColor(Color.WHITE);

                fi2_1.setTextColor(Color.WHITE);
                // Colour 0 is fully transparent, so the unselected middle segment shows the header
                // behind it.
                fi2_1.setBackgroundColor(0);

                fi3_1.setBackgroundResource(R.drawable.order_biankuang);
                fi3_2.setBackgroundColor(getResources().getColor(R.color.new_top_color));
                fi3_2.setTextColor(Color.WHITE);
                pager.setCurrentItem(0);
                break;
            case R.id.fi2:
                fi1_1.setBackgroundResource(R.drawable.order_biankuang);
                fi1_2.setTextColor(Color.WHITE);
                fi1_2.setBackgroundColor(getResources().getColor(R.color.new_top_color));

                fi2_1.setTextColor(getResources().getColor(R.color.new_top_color));
                fi2_1.setBackgroundColor(Color.WHITE);

                fi3_1.setBackgroundResource(R.drawable.order_biankuang);
                fi3_2.setBackgroundColor(getResources().getColor(R.color.new_top_color));
                fi3_2.setTextColor(Color.WHITE);
                pager.setCurrentItem(1);
                break;
            case R.id.fi3:
                fi1_1.setBackgroundResource(R.drawable.order_biankuang);
                fi1_2.setTextColor(Color.WHITE);
                fi1_2.setBackgroundColor(getResources().getColor(R.color.new_top_color));

                fi2_1.setTextColor(Color.WHITE);
                fi2_1.setBackgroundColor(0);

                fi3_1.setBackgroundResource(R.drawable.order_biankuang1);
                fi3_2.setBackgroundColor(Color.WHITE);
                fi3_2.setTextColor(getResources().getColor(R.color.new_top_color));
                pager.setCurrentItem(2);
                break;
        }
    }

    private void init() {
        // Sets up the title bar with three handlers. Back opens MainPage, the second button opens
        // GetUserByPhone, and the third shows branch stores: it uses the cached list when that
        // list has entries and fetches through showBranch otherwise.
        Util.initTop2(this, "会员管理", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(MemberManage.this, MainPage.class);
            }

        }, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MemberManage.this, GetUserByPhone.class);
                startActivity(intent);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A non-empty cached list opens the popup straight away. Only the first tap, or a
                // tap after an empty reply, goes to the server.
                if (list.size() > 0) {
                    getPopupWindow();
                    startPopupWindow(list);
                    distancePopup.showAsDropDown(arg0);
                } else {
                    showBranch(arg0);
                }
            }
        }, 1, 1);

        // Pages are inflated once here with no parent and reused by the adapter; their order sets
        // the page indexes used everywhere else.
        inflater = LayoutInflater.from(this);
        pager = (android.support.v4.view.ViewPager) findViewById(R.id.member_pager);
        views = new ArrayList<View>();

        views.add(inflater.inflate(R.layout.register_member, null));
        views.add(inflater.inflate(R.layout.member_list, null));
        views.add(inflater.inflate(R.layout.shopuser, null));
    }

    /**
     * Pages are wired lazily: selecting a page looks up its widgets and attaches listeners, and
     * the member and shop-user lists start loading on selection. Each branch ends by calling
     * topSegment so the header follows swipes as well as taps.
     */
    private void initViewPager() {
        pager.setAdapter(new AdvAdapter(views));
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // This repeats what AdvAdapter.instantiateItem does for position 0, so
                        // returning to the register page rebuilds the QR code and replaces the
                        // listeners.
                        final ImageView resigerornot = (ImageView) views.get(0).findViewById(R.id.resigerornot);
                        final EditText phone = (EditText) views.get(0).findViewById(R.id.phoneNumber_register_input);
                        // 生成注册推广码
                        share_erweima = (ImageView) views.get(0).findViewById(R.id.share_erweima);
                        // 生成二维码
                        try {
                            createImage();
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        // Leaving the phone field checks it. Empty input is ignored, input that
                        // fails mathchPhoneNumber shows a format toast, and a valid number goes to
                        // validatePhoneNumber, which shows or hides resigerornot according to the
                        // server's answer.
                        phone.setOnFocusChangeListener(new OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    EditText text = (EditText) v;
                                    String phonenumber = phone.getText().toString().trim();
                                    // trim() runs first, so a field holding only spaces counts as
                                    // empty and is skipped.
                                    if (!phonenumber.equals("")) {
                                        boolean isPhoneNumber = mathchPhoneNumber(phonenumber);
                                        if (isPhoneNumber) {
                                            validatePhoneNumber(phonenumber, resigerornot);
                                        } else {
                                            Toast.makeText(MemberManage.this, "手机格式不正确",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    EditText text = (EditText) v;
                                }
                            }
                        });
                        final EditText confirumPhone = (EditText) views.get(0)
                                .findViewById(R.id.confrum_phone);
                        final EditText realName = (EditText) views.get(0).findViewById(R.id.name);
                        Button btn = (Button) views.get(0).findViewById(R.id.submit);
                        // Submit needs an 11-character phone, a matching confirmation and a
                        // non-empty name. For example, a 10-digit phone stops at the length toast
                        // and the name is never checked. The phone is stored in the phoneNumber
                        // field before asyncRegister runs.
                        btn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                String cNumber = confirumPhone.getText().toString();
                                phoneNumber = phone.getText().toString();
                                String name = realName.getText().toString();
                                // phoneNumber is read untrimmed here, unlike in the focus check,
                                // so spaces count toward the 11 characters.
                                if (phoneNumber != null && !phoneNumber.equals("")
                                        && phoneNumber.length() == 11) {
                                    if (cNumber.equals(phoneNumber) && !name.equals("")
                                            && name != null) {
                                        asyncRegister(phoneNumber, name);
                                    } else {
                                        Toast.makeText(MemberManage.this,
                                                "请确认您两次输入的手机号一致和填写了真实姓名",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MemberManage.this, "请输入11为手机号",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        share_yd_link = (TextView) views.get(0).findViewById(R.id.share_yd_link);
                        share_yd_link.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ShareStore();
                            }
                        });
                        share_copy_link = (TextView) views.get(0).findViewById(R.id.share_copy_link);
                        share_copy_link.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The demo build shares a different download path; either way
                                // shareApp is called.
                                if (Util.apkType.equals("演示版")) {
                                   shareApp("http://down.example/test/Mall.apk");
                                } else {
                                   shareApp("http://down.example/Mall.apk");
                                }
                            }
                        });
                        share_copy_eweima = (TextView) views.get(0).findViewById(R.id.share_copy_eweima);
                        share_copy_eweima.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Saves the QR bitmap first so path points at the written file. If
                                // the save fails, path becomes ""; if it is skipped, path keeps
                                // its earlier value.
                                try {
                                    saveBitmapToSdCard(erweimaBitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The three empty strings fill the chooser and message title
                                // slots. shareMsg builds its own subject and text, and only path
                                // decides between an image share and a text share.
                                shareMsg(MemberManage.this, "", "", "", path);
                            }
                        });
                        topSegment(R.id.fi1);
                        break;
                    case 1:
                        // Neither counter is reset here, so coming back to this page asks for the
                        // page after the last one loaded rather than page 1.
                        member_list = (ListView) views.get(1).findViewById(R.id.member_list);
                        // 加载第一页
                        firstpage(userId, md5Pwd);
                        // 执行滑动加载事件
                        scrollPage(userId, md5Pwd);
                        topSegment(R.id.fi2);
                        break;
                    case 2:
                        shop_list = (ListView) views.get(2).findViewById(R.id.shopuser_list);
                        final TextView total = (TextView) views.get(2).findViewById(R.id.total);
                        // 加载第一页
                        firstpageshop(userId, md5Pwd, total);
                        // 执行滑动加载事件
                        scrollPageshop(userId, md5Pwd, total);
                        // Opening a row passes that shop user's id and money to ShopUserDetail
                        // under the keys "toUserid" and "total".
                        shop_list.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // the full id (with its _P mark) and the money of the row's shop user
                                ShopUserModel item = shopadapter.getItem(position);
                                Intent intent = new Intent(MemberManage.this, ShopUserDetail.class);
                                intent.putExtra("toUserid", item.getUserid());
                                intent.putExtra("total", item.getMoney());
                                startActivity(intent);
                            }
                        });
                        topSegment(R.id.fi3);
                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Pager adapter over the pre-inflated views, using the older View-based PagerAdapter methods.
     * Each page object is the view itself, which is why isViewFromObject compares by identity.
     */
    private final class AdvAdapter extends PagerAdapter {
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Detaches the page's view from the pager; the view stays in the list, so instantiateItem
         * can add it again.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the page at arg1 to the pager and returns it. For position 0 it also builds the QR
         * code and wires the register form, as onPageSelected does. The share-link listeners after
         * the switch are set on every call, whatever the position, but always on page 0's views.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            switch (arg1) {
                case 0:
                    final ImageView resigerornot = (ImageView) views.get(0).findViewById(R.id.resigerornot);
                    final EditText phone = (EditText) views.get(0).findViewById(R.id.phoneNumber_register_input);
                    share_erweima = (ImageView) views.get(0).findViewById(R.id.share_erweima);
                    try {
                        createImage();
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    phone.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                EditText text = (EditText) v;
                                String phonenumber = phone.getText().toString().trim();
                                if (!phonenumber.equals("")) {
                                    boolean isPhoneNumber = mathchPhoneNumber(phonenumber);
                                    if (isPhoneNumber) {
                                        validatePhoneNumber(phonenumber, resigerornot);
                                    } else {
                                        Toast.makeText(MemberManage.this, "手机格式不正确", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                EditText text = (EditText) v;
                            }
                        }
                    });
                    final EditText confirumPhone = (EditText) views.get(0).findViewById(R.id.confrum_phone);
                    final EditText realName = (EditText) views.get(0).findViewById(R.id.name);
                    Button btn = (Button) views.get(0).findViewById(R.id.submit);
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String cNumber = confirumPhone.getText().toString();
                            phoneNumber = phone.getText().toString();
                            String name = realName.getText().toString();
                            if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() == 11) {
                                if (cNumber.equals(phoneNumber) && !name.equals("") && name != null) {
                                    asyncRegister(phoneNumber, name);
                                } else {
                                    Toast.makeText(MemberManage.this, "请确认您两次输入的手机号一致和填写了真实姓名", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MemberManage.this, "请输入11为手机号", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
            }
            share_yd_link = (TextView) views.get(0).findViewById(R.id.share_yd_link);
            share_yd_link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareStore();
                }
            });
            share_copy_link = (TextView) views.get(0).findViewById(R.id.share_copy_link);
            share_copy_link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.apkType.equals("演示版")) {
                        shareApp("http://down.example/test/Mall.apk");
                    } else {
                        shareApp("http://down.example/Mall.apk");
                    }
                }
            });
            share_copy_eweima = (TextView) views.get(0).findViewById(R.id.share_copy_eweima);
            share_copy_eweima.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        saveBitmapToSdCard(erweimaBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    shareMsg(MemberManage.this, "", "", "", path);
                }
            });
            ((ViewPager) arg0).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * True only when the whole string is a 1 followed by exactly ten digits, because matches()
     * must cover the entire input. For example, an 11-digit string starting with 2, or a 12-digit
     * one starting with 1, fails.
     */
    private boolean mathchPhoneNumber(String phonenumber) {
        Pattern pa = Pattern.compile("1[0-9]{10}");
        Matcher ma = pa.matcher(phonenumber);
        return ma.matches();
    }

    /**
     * Asks the server whether phonenumber is already taken. run() makes the request off the UI
     * thread and returns the plain-text reply for updateUI. A reply containing "|,|" means the
     * number exists, so the icon is hidden and a toast asks for another number. A reply saying the
     * user does not exist shows the icon, and any other reply leaves the icon as it was.
     */
    private void validatePhoneNumber(final String phonenumber, final ImageView resigerornot) {
        Util.asynTask(this, "", new IAsynTask() {
            private String result;

            @Override
            public void updateUI(Serializable runData) {
                result = (String) runData;
                // The checks run in order, so a reply containing "|,|" wins even if it also has
                // the not-exist text.
                if (result.contains("|,|")) {
                    resigerornot.setVisibility(View.GONE);
                    Toast.makeText(MemberManage.this, "您输入的手机号码已存在，请重新输入！",
                            Toast.LENGTH_LONG).show();
                } else if (result.contains("你输入的用户不存在")) {
                    resigerornot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.url2, "/validaUserName", "userId=" + phonenumber);
                String result = web.getPlan();
                Log.i("result", result);
                return result;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MemberManage.this, "验证手机号有效性失败，请稍后再试！",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the next member page; the page number comes from currentPage, not from this call.
     */
    public void firstpage(String userId, String mdPwd) {
        asyncLoadData("/getAllUser", userId, mdPwd);
    }

    /**
     * Loads another page when scrolling stops with the last row in view. lastItem is one past the
     * last visible row: with 20 rows, first visible 14 and 6 visible, lastItem is 20, which
     * reaches getCount() of 20, so page 2 is requested once the list is idle.
     */
    public void scrollPage(final String userId, final String mdPwd) {
        member_list.setOnScrollListener(new OnScrollListener() {
            int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both conditions are needed. Idle alone would reload every time scrolling stops,
                // and lastItem alone would fire while the list is still moving.
                if (lastItem >= adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    asyncLoadData("/getAllUser", userId, mdPwd);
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
     * Fetches one page of 20 members with the account's id and password hash and hands the rows to
     * the member adapter, creating the adapter on the first non-empty page. run() raises
     * currentPage before building the request. updateUI lowers it again when the page is empty and
     * removes the scroll listener, so no further pages are asked for.
     */
    private void asyncLoadData(final String method, final String userId, final String md5Pwd) {
        Util.asynTask(this, "正在加载数据", new IAsynTask() {
            private List<MemberInfo> list = new ArrayList<MemberInfo>();

            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(Serializable runData) {
                list = ((HashMap<String, List<MemberInfo>>) runData)
                        .get("list");
                if (list.size() != 0) {
                    if (adapter == null) {
                        adapter = new ListMember(MemberManage.this, width);
                        member_list.setAdapter(adapter);
                    }
                    adapter.setList(list);
                } else {
                    // Example: if a first request for page 1 comes back empty, currentPage drops
                    // to 0 and the "no data obtained" toast shows. If pages 1 to 3 loaded and page
                    // 4 is empty, currentPage returns to 3 and the "no more data" toast shows.
                    currentPage--;
                    member_list.setOnScrollListener(null);// 如果当前页没有取到数据，则取消滑动加载
                    if (currentPage >= 1) {
                        Toast.makeText(MemberManage.this,
                                "没有更多的数据了！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MemberManage.this,
                                "没有获取到数据！", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public Serializable run() {
                // Pre-increment: a currentPage of 0 sends page=1, and 1 sends page=2.
                Web web = new Web(method, "userId=" + Util.get(userId) + "&md5Pwd=" + md5Pwd
                        + "&page=" + (++currentPage) + "&size=20");
                List<MemberInfo> list = web.getList(MemberInfo.class);
                HashMap<String, List<MemberInfo>> map = new HashMap<String, List<MemberInfo>>();
                // The rows reach updateUI wrapped in a HashMap under "list", since the task hands
                // over a single Serializable.
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MemberManage.this, "获取数据失败，请稍候再试！",
                        Toast.LENGTH_LONG).show();
                System.out.println("countMessage asyncLoadData Exception"
                        + e.getMessage());
            }
        });
    }

    /**
     * Reads the "list" entry of a reply as a JSON array and maps each element's userid, money and
     * phone strings into a ShopUserModel. getString also returns an array value as its JSON text,
     * which is then parsed again. A missing key or bad JSON is caught and printed, and the rows
     * parsed before it are still returned, so a broken reply can yield an empty or partial list.
     */
    private List<ShopUserModel> parseJSonObject(String result) {
        List<ShopUserModel> list = new ArrayList<ShopUserModel>();
        String lists;
        try {
            JSONObject json = new JSONObject(result);
            lists = json.getString("list");
            JSONArray array = new JSONArray(lists);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ShopUserModel model = new ShopUserModel();
                model.setUserid(obj.getString("userid"));
                model.setMoney(obj.getString("money"));
                model.setPhone(obj.getString("phone"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Shows a loading dialog, requests the next page of 20 shop users, and dismisses the dialog in
     * requestEnd. currentPageShop is raised here before the call, so the first request is page 1.
     * A reply with code 200 sets the total label from its message field and feeds the parsed rows
     * to the shop-user adapter; any other code shows message as an error.
     */
    private void asyncLoadShopUserData(final String method, final String userId,
                                       final String md5Pwd, final TextView total) {
        final ProgressDialog pd = Util.createLoadingDialog(this, "正在获取数据...");
        pd.show();
        NewWebAPI.getNewInstance().getAllShopUser(userId, md5Pwd, ++currentPageShop, 20,
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // The code field arrives as a string and is parsed as an int before
                            // being compared with 200.
                            if (200 == Integer.parseInt(json.getString("code"))) {
                                total.setText("合计总金额：" + json.getString("message"));
                                List<ShopUserModel> list = parseJSonObject(result.toString());
                                if (list.size() > 0) {
                                    if (shopadapter == null) {
                                        shopadapter = new ShopUser(MemberManage.this);
                                        shop_list.setAdapter(shopadapter);
                                    }
                                    shopadapter.setList(list);
                                } else {
                                    // An empty page undoes the increment and stops scroll paging,
                                    // the same rule as for members, but without a toast.
                                    currentPageShop--;
                                    shop_list.setOnScrollListener(null);//如果当前页没有取到数据，则取消滑动加载
                                }
                            } else {
                                Util.show(json.getString("message"), MemberManage.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(Throwable e) {
                        MyToast.makeText(MemberManage.this, "获取数据失败！", 10).show();
                    }

                    @Override
                    public void timeout() {
                        MyToast.makeText(MemberManage.this, "网络请求超时！", 10).show();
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
     * Loads the next shop-user page into the list and the total label; the page number comes from
     * currentPageShop.
     */
    public void firstpageshop(String userId, String mdPwd, TextView total) {
        asyncLoadShopUserData("/getAllShopUser", userId, mdPwd, total);
    }

    /**
     * Same trigger as scrollPage. Once the list is idle with lastItem (first visible plus visible
     * count) at or past the adapter's count, the next shop-user page is requested.
     */
    public void scrollPageshop(final String userId, final String mdPwd, final TextView total) {
        shop_list.setOnScrollListener(new OnScrollListener() {
            int lastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (lastItem >= shopadapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                    asyncLoadShopUserData("/getAllShopUser", userId, mdPwd, total);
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
     * Registers phoneNumber as a new member under the logged-in account. run() URL-encodes the
     * phone as UTF-8, keeping the raw string if the charset is refused, and sends it with the
     * account id, password hash and name. A reply containing "success" shows a toast and opens
     * MainPage; any other reply text is shown as-is in a toast.
     */
    private void asyncRegister(final String phoneNumber, final String name) {
        Util.asynTask(this, "正在注册请稍后...", new IAsynTask() {
            private String result;

            @Override
            public void updateUI(Serializable runData) {
                result = runData + "";
                // The reply is treated as text and only searched for "success"; no JSON is parsed.
                if (result.contains("success")) {
                    Toast.makeText(MemberManage.this, "注册成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MemberManage.this, MainPage.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MemberManage.this, result, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public Serializable run() {
                String s = Util.get(user.getUserId());
                String newUserPhone = phoneNumber;
                try {
                    newUserPhone = URLEncoder.encode(phoneNumber, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String s1 = "userId=" + s + "&md5Pwd="
                        + UserInfo.getMd5Pwd() + "&newUserPhone="
                        + newUserPhone + "&name=" + Util.get(name);
                Web web = new Web("/createNewUser", s1);
                String result = web.getPlan();
                return result;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MemberManage.this, "注册请求失败，请稍后再试！",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the system share chooser for the QR image. A null or empty imgPath sends plain text; a
     * path to an existing file attaches it as image/png through a file Uri. The subject is built
     * from the user's id and the text is a fixed invitation. FLAG_ACTIVITY_NEW_TASK lets the
     * chooser start even when context is not an Activity.
     */
    public void shareMsg(Context context, String activityTitle, String msgTitle,
                         String msgText, String imgPath) {
        String title = "分享" + user.getUserId() + "的二维码";
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            // If the path is non-empty but names no existing file, only the subject and text below
            // are added.
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT,
                "点击扫描此二维码，快速注册成为〔示例商城〕会员，即刻享受免费打电话、商币免费换商品！");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Builds the popup content: a list of branches whose row click opens MemberOneBanrch with that
     * branch's name as "title" and id as "branchid", then closes the popup. initpoputwindow must
     * run last here because it creates distancePopup around pview.
     */
    private void startPopupWindow(final List<BranchStore> list) {
        View pview = MemberManage.this.getLayoutInflater().inflate(
                R.layout.branch_popupwindow, null, false);
        ListView show_all_branch = (ListView) pview
                .findViewById(R.id.show_all_branchs);
        show_all_branch.setAdapter(new MemberBearchAdapter(list, this, ""));
        show_all_branch.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MemberManage.this, MemberOneBanrch.class);
                intent.putExtra("title", list.get(position).getName());
                intent.putExtra("branchid", list.get(position).getId());
                startActivity(intent);
                distancePopup.dismiss();
            }

        });
        initpoputwindow(pview);
    }

    /**
     * Closes the current popup if it is showing, so a new one does not stack over it.
     */
    private void getPopupWindow() {
        if (null != distancePopup && distancePopup.isShowing()) {
            distancePopup.dismiss();
        }
    }

    /**
     * Makes a full-width, content-height focusable popup. Setting a background drawable lets taps
     * outside and the back key close it on older platform versions.
     */
    private void initpoputwindow(View view) {
        distancePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        distancePopup.setOutsideTouchable(true);
        distancePopup.setFocusable(true);
        distancePopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Fetches the branch stores linked to the user's getLmsjId() value and stores them in the list
     * field for reuse. It drops the popup below view when there are any, and shows a "no branch
     * info" message for an empty list. A socket timeout and other errors get different messages.
     */
    private void showBranch(final View view) {
        Util.asynTask(this, "正在获得分店信息...", new IAsynTask() {

            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(Serializable runData) {
                HashMap<String, List<BranchStore>> map = (HashMap<String, List<BranchStore>>) runData;
                list = map.get("list");
                if (runData == null) {
                    Util.show("网络错误，请重试！", MemberManage.this);
                } else if (list.size() == 0) {
                    Util.show("暂无分店信息", MemberManage.this);
                } else {
                    getPopupWindow();
                    startPopupWindow(list);
                    distancePopup.showAsDropDown(view);
                }
            }

            @Override
            public Serializable run() {
                Web web = null;
                try {
                    // The user id is URL-encoded as UTF-8; the password hash and getLmsjId() value
                    // are appended as they are.
                    web = new Web("/getAllAssociateShop", "userId=" + URLEncoder.encode(UserInfo.getUser().getUserid(), "UTF-8")
                            + "&md5Pwd=" + UserInfo.getMd5Pwd() + "&id="
                            + UserInfo.getUser().getLmsjId());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The reply rows become BranchStore objects and are returned under the key "list"
                // for updateUI.
                List<BranchStore> list = web.getList(BranchStore.class);
                HashMap<String, List<BranchStore>> map = new HashMap<String, List<BranchStore>>();
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    Util.show("网络错误，请重试！", MemberManage.this);
                } else {
                    Util.show("获取数据失败，请稍候再试！", MemberManage.this);
                }
            }

        });
    }

    /**
     * Shares the invite registration link through ShareSDK's one-key share dialog. The inviter
     * parameter carries userId, and the same link is used as the title URL, share URL and site
     * URL. The customize callback is empty, so every platform gets the same fields.
     */
    private void ShareStore() {
        String url = "http://" + Web.domain_url + "/phone/registe.aspx?inviter=" + Util.get(userId);
        OnekeyShare oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("分享会员");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setAddress("10086");
        oks.setComment("快来注册吧");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("hi，您想打电话不花钱吗？立即点击下面链接免费注册〔示例商城〕会员吧，还可用商币免费兑换所有商品和服务哦" + url + "。〔示例商城〕全国客服热线：4000000000");

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("示例商城");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        oks.setSilent(false);
        // 去自定义不同平台的字段内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            }
        });
        oks.show(getContext());
    }

    /**
     * Returns the activity itself as the Context for the share dialog.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Draws the invite URL as a QR code. ZXing encodes it at 500 by 500, each set module becomes
     * an opaque black pixel and each clear one opaque white, and the bitmap is shown in
     * share_erweima and kept in erweimaBitmap. Pixels are stored row by row, so (x, y) sits at y *
     * w + x: with w = 500, x = 3 and y = 2 give index 1003. share_erweima must be looked up before
     * this runs.
     */
    private void createImage() throws WriterException {
        String url = "http://" + Web.domain_url + "/phone/registe.aspx?inviter=" + userId;
        // 生成二维码
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bm = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 500, 500);
        // Width and height are read from the matrix rather than taken from the 500 requested, so
        // the pixel buffer matches what was encoded.
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // bm.get(x, y) is true for a dark module.
                if (bm.get(x, y)) {
                    pixels[y * w + x] = 0xff000000;
                } else {
                    pixels[y * w + x] = 0xffffffff;
                }
            }
        }
        erweimaBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        erweimaBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        share_erweima.setImageBitmap(erweimaBitmap);
    }

    /**
     * Path of the last saved QR file; "" means there is nothing to attach, which makes shareMsg
     * send text only.
     */
    private String path = "";

    /**
     * Writes bitmap as a PNG to Download/LMSJwErWeiMa.png under the external storage root,
     * overwriting any earlier copy, and sets path to it. It writes only when storage is writable
     * and at least LOW_STORAGE_THRESHOLD bytes are free. Unwritable storage shows a toast; too
     * little space does nothing and leaves path unchanged. An IOException while writing clears
     * path, and closing the streams can still throw to the caller.
     */
    private void saveBitmapToSdCard(Bitmap bitmap) throws IOException {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        boolean writeable = Util.isSdCardWrittenable();
        if (writeable) {

            boolean limitSpace = Util
                    .checkAvailableStorage(LOW_STORAGE_THRESHOLD);
            if (limitSpace) {
                File file = new File(SDCARD_ROOT + "Download/");
                // mkdirs also creates any missing parent folders of Download.
                if (!file.exists()) {
                    file.mkdirs();
                }

                String fileName = file.getAbsolutePath() + "/LMSJwErWeiMa.png";
                path = file.getAbsolutePath() + "/LMSJwErWeiMa.png";
                File eweima = new File(fileName);
                try {
                    eweima.createNewFile();
                    baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality of 100 has no effect. The bytes are buffered
                    // in memory and then written in one call.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    fos = new FileOutputStream(eweima);
                    fos.write(bitmapByte);
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing path on failure keeps shareMsg from attaching the file; with an
                    // empty path it sends text only.
                    path = "";
                } finally {
                    if (baos != null)
                        baos.close();
                    if (fos != null)
                        fos.close();
                }
            }
        } else {
            Toast.makeText(this, "对不起，您的程序没有SDcard权限无法保存图片！",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the app's download page through ShareSDK's one-key share dialog. The link, built from
     * Web.domain_url, is used as the title URL and share URL and is also placed inside the text.
     */
    private void shareApp(String url) {
        OnekeyShare oks = new OnekeyShare();
        String url2 = "http://" + Web.domain_url + "/phone/download.html";
        oks.setTitle("分享示例商城App");
        oks.setTitleUrl(url2);
        oks.setUrl(url2);
        oks.setAddress("10086");
        oks.setComment("快来注册吧");
        oks.setText("朋友你好！中国已进入4G时代，我向你隆重推荐一款免费拨打电话的软件，点击下面链接下载〔示例商城〕APP，就可立即享受免费拨打电话的乐趣"
                + "http://"
                + Web.domain_url
                + "/phone/download.html〔示例商城〕全国客服热线：4000000000");
        oks.setSite("示例商城");
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            }
        });
        oks.show(this);
    }

    /**
     * Shares a QR image for url. The image address is an external QR service address with url
     * appended as its text parameter, and url is also the title link, share link and site link.
     * The title names the current user's id.
     */
    private void ShareEweima(String url) {
        String imgurl = "http://www.liantu.com/api.php?bg=ffffff&fg=000000&gc=000000&el=L&text=" + url;
        String title = "分享" + user.getUserId() + "的二维码";
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setUrl(url);
        oks.setAddress("10086");
        oks.setComment("快来注册吧");
        oks.setText("点击扫描此二维码，快速注册成为〔示例商城〕会员，即刻享受免费打电话、商币免费换商品！");
        oks.setSite("示例商城");
        oks.setSiteUrl(url);
        oks.setImageUrl(imgurl);
        oks.setSilent(false);
        oks.show(this);
    }

}
