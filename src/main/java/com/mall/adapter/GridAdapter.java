/*
 * Builds the home-page grid of feature tiles from GridItem entries. Each tile shows an icon, a
 * title and two description lines split from one comma-separated string. Tapping a tile opens the
 * item's target activity, or shows a notice when it has none. The store-share tile instead asks
 * the user to log in, or opens a small dialog whose buttons launch a social share. The share link
 * and text are chosen when the dialog opens and kept in fields that ShareStore reads later, so the
 * dialog must open before either share button is pressed.
 */
package com.mall.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.mall.model.GridItem;
import com.mall.model.User;
import com.mall.storeshrare.StoreShare;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced by the constructor's argument, which may be null; the share tile checks for null
     * before reading it.
     */
    private User user = new User();
    /**
     * url and text are written each time the share dialog opens and read by its buttons, so both
     * hold the values of the last dialog opened.
     */
    private String url = "";//分享地址
    private String text = "";//分享内容


    private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局


    private ArrayList<GridItem> items;
    private Context context;

    /**
     * This constructor leaves items and inflater unset, so getCount and getView rely on the
     * three-argument constructor.
     */
    public GridAdapter(Context c) {
        context = c;
    }

    public GridAdapter(Context c, ArrayList<GridItem> items, User u) {
        context = c;
        this.items = items;
        inflater = LayoutInflater.from(context);
        user = u;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new holder is made on every call and never stored. The tag holds the GridItem itself,
        // compared by identity, so a recycled view already showing this item is returned untouched
        // and any other view is inflated anew.
        final ViewHolder viewHolder = new ViewHolder();
        // A recycled row is built again unless it already shows this tile.
        if (convertView == null || convertView.getTag() != items.get(position)) {
            convertView = inflater.inflate(R.layout.main_page_item, null);
            final GridItem item = items.get(position);
            convertView.setTag(item);
            viewHolder.main_page = (LinearLayout) convertView.findViewById(R.id.main_page);
            viewHolder.zhuti = (TextView) convertView.findViewById(R.id.zhuti);
            viewHolder.jieshao1 = (TextView) convertView.findViewById(R.id.jieshao1);
            viewHolder.jieshao2 = (TextView) convertView.findViewById(R.id.jieshao2);
            // The description must hold at least one comma: "A,B" gives "A" and "B", while text
            // without a comma splits into one part and index 1 throws.
            viewHolder.jieshao1.setText(item.getJieshao().split(",")[0]);
            viewHolder.jieshao2.setText(item.getJieshao().split(",")[1]);
            viewHolder.zhuti.setText(item.getText());
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_img);
            Drawable icon = context.getResources().getDrawable(item.getImgId());
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            viewHolder.image.setImageDrawable(icon);


            viewHolder.main_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no target class, a tap only shows a toast.
                    if (item.getSwitchClass() != null) {
                        if (item.getSwitchClass().equals(StoreShare.class) && user == null) {
                            // Sharing names the merchant's shop, so it needs a login.
                            Util.showChoosedDialog((Activity) context, "您还没有登录，请先登录", "取消", "商家登录");
                        } else if (item.getSwitchClass().equals(StoreShare.class)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            View v = inflater.inflate(R.layout.storesharealert, null);
                            // An isSite other than "0" picks the office page keyed by the user
                            // number, and "0" picks the shop page keyed by the shop id; a null
                            // isSite throws here.
                            if (!user.getIsSite().equals("0")) {
                                url = "http://www.mall.example/user/office/myOffices.aspx?unum=" + user.getUserNo();
                                text = "分享" + user.getUserid() + "的网上办公室！";
                            } else {
                                url = "http://www.mall.example/shopCollects/shopCollectsPage.aspx?cid=" + user.getLmsjId();
                                text = "分享" + user.getUserid() + "的联盟商家店铺！";
                            }
                            // The dialog is shown first, then given the share layout at 300 by 70
                            // dp, centred, using the window parameters read from the live dialog.
                            final AlertDialog dialog = builder.show();
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            dialogWindow.setGravity(Gravity.CENTER);
                            final int _70dp = Util.dpToPx(context, 70);
                            final int _300dp = Util.dpToPx(context, 300);
                            lp.width = _300dp;
                            lp.height = _70dp;
                            dialog.setContentView(v, lp);

                            Button shareoffice = (Button) v.findViewById(R.id.share_office);
                            shareoffice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This button only shares when isSite is not "0", matching the
                                    // office link chosen above; otherwise it shows a toast and
                                    // leaves the dialog open.
                                    if (!user.getIsSite().equals("0")) {
                                        dialog.dismiss();
                                        ShareStore(url,text);
                                    } else {
                                        Toast.makeText(context, "该联盟商家网店不存在！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            Button sharedianpu = (Button) v.findViewById(R.id.share_dianpu);
                            sharedianpu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Shares whichever link was chosen when the dialog opened, for
                                    // either kind of user.
                                    dialog.dismiss();
                                    ShareStore(url,text);
                                }
                            });
                        } else {
                            Intent intent = new Intent(context, item.getSwitchClass());
                            context.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, "该功能正在开发中...", Toast.LENGTH_LONG).show();
                    }
                }
            });
            ImageButton openNewWindow = new ImageButton(context);

        }
        return convertView;
    }
    /**
     * Fills a OnekeyShare request and shows it in silent mode against this adapter's context. The
     * link serves as the title link, the content URL and the site URL, the user's logo is the
     * image, and the app name is the site.
     */
    private void ShareStore(String url,String text){
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("400-000-0000");
        // title标题，微信、QQ（新浪微博不需要标题）
        oks.setTitle(getContext().getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        oks.setText(text);


        oks.setImagePath("");
        oks.setImageUrl(user.getLogo());


        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(getContext().getString(R.string.share));
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);


        // 启动分享GUI
        oks.setLongitude(113.372340f);//地址定位
        oks.setSilent(true);

        oks.show(context);
    }

    /**
     * Returns the context given at construction, which ShareStore uses for its string lookups.
     */
    private Context getContext() {
        return context;
    }

    static class ViewHolder {
        LinearLayout main_page;
        TextView zhuti;
        TextView jieshao1;
        TextView jieshao2;
        ImageView image;
        int id;
    }
}
