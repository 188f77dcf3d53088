/*
 * Backs a member list: each row shows a member's id, level, name and registration date, with a
 * fixed background colour for the first row and alternating colours after it. Tapping the id text
 * starts a background request for that member's shop records, then shows a detail dialog with the
 * record count, total amount and earliest date. Tapping anywhere else on the row opens
 * ShopUserDetail with the member's id under "toUserid". Rows come from list, which setList extends
 * and clearList empties.
 */
package com.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.countmanage.ShopUserDetail;
import com.mall.model.MemberInfo;
import com.mall.model.Supplier;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListMember extends BaseAdapter {
    /**
     * Holds the rows in display order; getCount, getItem and getView all read it by position.
     */
    private List<MemberInfo> list = new ArrayList<>();
    private List<Supplier> supplierList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    public boolean tag = false;
    private int width;
    /**
     * Provides the current user's id and md5Pwd that asyncLoadData sends with every statistics
     * request.
     */
    UserInfo userInfo = new UserInfo();

    public ListMember(Context context, int width) {
        this.context = context;
        this.width = width;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list object itself, so later setList and clearList calls change that same
     * list.
     */
    public ListMember(Context context, List<MemberInfo> list, int width) {
        this.context = context;
        this.width = width;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends rather than replaces, so calling it twice with the same page shows those rows twice;
     * it refreshes the view afterwards.
     */
    public void setList(List<MemberInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setSupplierCre(List<Supplier> list) {
        supplierList.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Does not call notifyDataSetChanged, so the view keeps the old rows until a later setList or
     * notify call.
     */
    public void clearList() {
        list.clear();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView t1, t2, t3, t4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final MemberInfo mi = list.get(position);
        // A new row is inflated only when there is no recycled view; the holder stored as its tag
        // lets later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_list_item, null);
            holder = new ViewHolder();
            holder.t1 = (TextView) convertView.findViewById(R.id.memberl_t1);
            holder.t2 = (TextView) convertView.findViewById(R.id.memberl_t2);
            holder.t3 = (TextView) convertView.findViewById(R.id.memberl_t3);
            holder.t4 = (TextView) convertView.findViewById(R.id.memberl_t4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Removes every "_p" from the trimmed id, e.g. "abc_p" shows as "abc"; the uppercase form
        // is checked only when no lowercase one is present.
        if (mi.getUserid().contains("_p")) {
            holder.t1.setText(mi.getUserid().trim().replace("_p", ""));
        } else if (mi.getUserid().contains("_P")) {
            holder.t1.setText(mi.getUserid().trim().replace("_P", ""));
        } else {
            holder.t1.setText(mi.getUserid());
        }
        holder.t2.setText(mi.getLevel().trim());
        // A null or empty name shows a fixed placeholder text instead.
        if (mi.getName() == null || mi.getName().equals("")) {
            holder.t3.setText("暂无姓名");
        } else {
            holder.t3.setText(mi.getName());
        }
        final MemberInfo mx = mi;
        // The id text has its own listener, so taps on it load statistics instead of opening the
        // detail screen.
        holder.t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                asyncLoadData(mx);
            }
        });
        holder.t4.setText(mi.getRegDate().toString().trim());
        // Listeners are set again on every bind, so a recycled row always acts on the member now
        // shown in it.
        convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShopUserDetail.class);
                        intent.putExtra("toUserid", mx.getUserid());
                        context.startActivity(intent);
                    }
                });
        // Row 0 gets its own colour; after that odd rows are white and even rows light grey, e.g.
        // rows 0 to 3 give special, white, grey, white.
        if (position == 0) {
            convertView.setBackgroundColor(Color.parseColor("#fdfaeb"));
        } else {
            if (position % 2 == 1) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }
        }
        return convertView;
    }

    private void asyncLoadData(final MemberInfo mx) {
        Util.asynTask(new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                List<Supplier> sl = new ArrayList<>();
                HashMap<String, List<Supplier>> map = (HashMap<String, List<Supplier>>) runData;
                sl = map.get("list");
                // When the member has no records, no dialog is shown at all.
                if (sl.size() > 0) {
                    int xiaofcount = sl.size();
                    double xiaofMoney = 0;
                    // The earliest record's date is the first consumption, whatever the order of the rows.
                    String xiaofeiTime = sl.get(0).getDate();
                    for (int i = 0; i < sl.size(); i++) {
                        if (sl.get(i).getDate().compareTo(xiaofeiTime) < 0) xiaofeiTime = sl.get(i).getDate();
                        // Each income adds its absolute value, so incomes "-20.5" and "10" give
                        // 30.5 over 2 records, shown as "￥30.5".
                        if (Double.parseDouble(sl.get(i).getIncome()) < 0) {
                            xiaofMoney = xiaofMoney + Double.parseDouble(sl.get(i).getIncome()) * -1;
                        } else {
                            xiaofMoney = xiaofMoney + Double.parseDouble(sl.get(i).getIncome());
                        }
                    }
                    String money = xiaofMoney + "";
                    String message = "会员类别：" + mx.getLevel() + "\n会员姓名：" + mx.getName() + "\n手机号码：" + mx.getPhone() + "\n首次消费：" + xiaofeiTime + "\n已累计消费次数：" + xiaofcount + "次\n已累计消费金额：￥" + money;
                    Util.detailInformation(context, message, "直属会员消费详情", width);
                }
            }

            @Override
            public Serializable run() {
                // Builds the query from the viewed member and the logged-in user, asks for page 1
                // with size 99999 so the records come in one page, and stores the result under
                // "list" for updateUI to read back.
                String toUser = Util.get(mx.getUserid());
                String userId = Util.get(userInfo.getUser().getUserId());
                String sign = userInfo.getMd5Pwd();
                String urlStr = "toUserid=" + toUser + "&userId=" + userId + "&md5Pwd=" + sign + "&page=1&size=99999";
                Web web = new Web("/getUserShopList", urlStr);
                List<Supplier> list = web.getList(Supplier.class);
                HashMap<String, List<Supplier>> map = new HashMap<>();
                map.put("list", list);
                return map;
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, "网络请求异常！", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });
    }
}
