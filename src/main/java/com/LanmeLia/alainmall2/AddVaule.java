/*
 * Shows a menu of service rows (phone top-up, game top-up, plane tickets, restaurants, film
 * tickets, gift exchange) and opens the matching screen for each. Every row except gift exchange
 * first checks login and offers a login/register dialog when the user is signed out. The
 * order-list header opens a drop-down popup of order-history screens. That popup is rebuilt on
 * every tap: getPopupWindow closes any visible one, startPopupWindow inflates and wires a fresh
 * view, and initpoputwindow stores the new window in distancePopup, which each popup row dismisses
 * after starting its screen. The back key and the back text both go to MainPage, and the activity
 * finishes itself whenever it stops.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.LanmeLia.util.Util;
import com.mall.chargegame.ChargeGames;
import com.mall.chargephone.ChargeCalls;
import com.mall.filmticket.FilmList;
import com.mall.order.FlimOrders;
import com.mall.order.HotelOrders;
import com.mall.order.LotteryOrders;
import com.mall.order.PhoneOrders;
import com.mall.order.PlaneOrders;
import com.mall.order.PlayOrders;
import com.mall.orderplane.OrderPlaneIndex;
import com.mall.resturant.ResturantIndex;

public class AddVaule extends Activity {
    private TableRow payPhoneFee, payGame, orderPlaneTicket, orderResturant,
            orderFilmTicket, exchangeGift;
    private TextView orderlist;
    /**
     * Stays null until the order list is first tapped, then is replaced by a new PopupWindow on
     * each later tap.
     */
    private PopupWindow distancePopup = null;
    /**
     * Shared by all popup row listeners; each click overwrites it before starting its activity.
     */
    private Intent intent;
    private TextView addvalue_navigateback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vaule);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        payPhoneFee = (TableRow) findViewById(R.id.pay_phone_fee);
        payGame = (TableRow) findViewById(R.id.pay_game_fee);
        orderPlaneTicket = (TableRow) findViewById(R.id.plane_order);
        orderResturant = (TableRow) findViewById(R.id.order_resutrant);
        orderFilmTicket = (TableRow) findViewById(R.id.order_film_ticket);
        exchangeGift = (TableRow) findViewById(R.id.exchangeGift);
        orderlist = (TextView) findViewById(R.id.orderlist);
        addvalue_navigateback = (TextView) findViewById(R.id.addvalue_navigateback);
        // The on-screen back text goes to MainPage instead of just finishing, which matches the
        // back-key handling in onKeyDown.
        addvalue_navigateback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Util.showIntent(AddVaule.this, MainPage.class);
            }
        });


        orderlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When signed out, the same two-choice dialog is shown here as in every gated row
                // below, and no screen is opened.
                if (!Util.checkLoginOrNot()) {
                    Util.showChoosedDialog(AddVaule.this,
                            "您还没有登录，请先登录或注册联盟商家", "商家登录", "申请注册");
                } else {
                    // Dismiss first, because startPopupWindow replaces distancePopup; a popup
                    // still showing would otherwise lose its only reference and could no longer be
                    // closed.
                    getPopupWindow();
                    startPopupWindow();
                    // By this point initpoputwindow has assigned distancePopup, so it is non-null;
                    // the popup is anchored just below the tapped header.
                    distancePopup.showAsDropDown(view);
                }
            }
        });


        payPhoneFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Util.checkLoginOrNot()) {
                    Util.showChoosedDialog(AddVaule.this,
                            "您还没有登录，请先登录或注册联盟商家", "商家登录", "申请注册");
                } else {
                    // Phone and game top-up build an explicit Intent themselves; the other rows go
                    // through Util.showIntent.
                    Intent intent = new Intent(AddVaule.this,
                            ChargeCalls.class);
                    startActivity(intent);
                }
            }
        });
        payGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Util.checkLoginOrNot()) {
                    Util.showChoosedDialog(AddVaule.this,
                            "您还没有登录，请先登录或注册联盟商家", "商家登录", "申请注册");
                } else {
                    Intent intent = new Intent(AddVaule.this,
                            ChargeGames.class);
                    startActivity(intent);
                }
            }
        });
        orderPlaneTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Util.checkLoginOrNot()) {
                    Util.showChoosedDialog(AddVaule.this,
                            "您还没有登录，请先登录或注册联盟商家", "商家登录", "申请注册");
                } else {
                    Util.showIntent(AddVaule.this, OrderPlaneIndex.class);
                }
            }
        });
        orderResturant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Util.checkLoginOrNot()) {
                    Util.showChoosedDialog(AddVaule.this,
                            "您还没有登录，请先登录或注册联盟商家", "商家登录", "申请注册");
                } else {
                    Util.showIntent(AddVaule.this, ResturantIndex.class);
                }
            }
        });
        orderFilmTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Util.checkLoginOrNot()) {
                    Util.showChoosedDialog(AddVaule.this,
                            "您还没有登录，请先登录或注册联盟商家", "商家登录", "申请注册");
                } else {
                    Util.showIntent(AddVaule.this, FilmList.class);
                }
            }
        });
        // Gift exchange has no login check; it opens AddValueWeb on a fixed page address through
        // the onclick listener below.
        exchangeGift.setOnClickListener(new onclick("http://www.mall.example/Service/mobiles.aspx"));

    }

    /**
     * Back is consumed here and sends the user to MainPage; other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Util.showIntent(this, MainPage.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds one page address and passes it under the "url" extra to AddValueWeb on each click.
     */
    class onclick implements View.OnClickListener {
        private String url;

        public onclick(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(AddVaule.this, AddValueWeb.class);
            intent.putExtra("url", url);
            startActivity(intent);

        }

    }

    /**
     * Inflates a new popup view on every call, so listeners never carry over from an earlier
     * popup; the window itself is created at the end by initpoputwindow.
     */
    private void startPopupWindow() {
        View pview = getLayoutInflater().inflate(
                R.layout.bianmin_popupwindow, null, false);
        RelativeLayout phoneorders = (RelativeLayout) pview
                .findViewById(R.id.phoneorders);
        RelativeLayout playorders = (RelativeLayout) pview
                .findViewById(R.id.playorders);
        RelativeLayout planeorders = (RelativeLayout) pview
                .findViewById(R.id.planeorders);
        RelativeLayout hotelorders = (RelativeLayout) pview
                .findViewById(R.id.hotelorders);
        RelativeLayout flimorders = (RelativeLayout) pview
                .findViewById(R.id.flimorders);
        //抽奖订单
        RelativeLayout lotteryorders = (RelativeLayout) pview
                .findViewById(R.id.lotteryorders);

        lotteryorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(AddVaule.this,
                        LotteryOrders.class);
                startActivity(intent);
                // Runs after startActivity so the menu closes; at click time distancePopup is the
                // window built from this same view.
                distancePopup.dismiss();
            }
        });

        phoneorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(AddVaule.this,
                        PhoneOrders.class);
                startActivity(intent);
                distancePopup.dismiss();
            }
        });
        playorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(AddVaule.this,
                        PlayOrders.class);
                startActivity(intent);
                distancePopup.dismiss();
            }
        });

        planeorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(AddVaule.this,
                        PlaneOrders.class);
                startActivity(intent);
                distancePopup.dismiss();
            }
        });

        hotelorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(AddVaule.this,
                        HotelOrders.class);
                startActivity(intent);
                distancePopup.dismiss();
            }
        });
        flimorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(AddVaule.this,
                        FlimOrders.class);
                startActivity(intent);
                distancePopup.dismiss();
            }
        });

        // Done last, after all six listeners are attached; they read distancePopup only when
        // clicked, by which time this call has set it.
        initpoputwindow(pview);

    }

    /**
     * Only closes a popup that is currently showing; it never creates one.
     */
    private void getPopupWindow() {
        if (distancePopup != null && distancePopup.isShowing()) {
            distancePopup.dismiss();
        }
    }

    /**
     * 初始化PopupWindow
     */
    private void initpoputwindow(View view) {
        // Full width and content height; the last argument makes the window focusable so it
        // receives key and touch input.
        distancePopup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);

        distancePopup.setOutsideTouchable(true);
        distancePopup.setFocusable(true);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // close it.
        distancePopup.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving this screen always destroys it, so returning to it
        // creates a new instance.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
