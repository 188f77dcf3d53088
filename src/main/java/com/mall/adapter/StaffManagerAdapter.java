/*
 * Binds a staff list to rows grouped under letter headers, and gives each user a name letter and a
 * department letter before display. The list constructor reads a local table of cached
 * first-character letters through DBAdapter. It fills each user's pinyin and group_pinyin from
 * that cache or from pinyin4j, and stores newly computed letters back. getView then uses state to
 * choose name-letter headers, no headers, or department-letter headers, by comparing a row's index
 * with the first index that has the same letter. Row taps, long presses and phone taps start
 * activities or post messages to the caller's Handler.
 */
package com.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;
import com.lidroid.xutils.util.LogUtils;
import com.mall.db.DBAdapter;
import com.mall.model.Rw_Sys_User;
import com.mall.staffmanager.a_AddStaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 员工资料适配器
 */

public class StaffManagerAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * When the list constructor is used, this holds the caller's list itself, so clear, addList
     * and setList change that same list object.
     */
    private List<Rw_Sys_User> list = new ArrayList<Rw_Sys_User>();
    private LayoutInflater flater;
    private Context context;
    /**
     * Header mode read by getView: 0 groups by name letter, 1 shows no headers, 2 groups by
     * department letter; other values leave header visibility as the recycled row had it.
     */
    private int state = 0;
    private Handler handler;
    /**
     * When hand equals "gone", getView hides the letter row at position x; both values are set
     * only through setState.
     */
    private String hand = "";
    private int x = 0;

    /**
     * Takes effect on the next bind; no redraw is requested here.
     */
    public void setState(String hand, int x) {
        this.hand = hand;
        this.x = x;
    }

    // 默认
    public StaffManagerAdapter(Context context, Handler handler) {
        this.context = context;
        this.flater = LayoutInflater.from(context);
        this.handler = handler;
    }

    /**
     * Computes letters for the users in list before the adapter is used; the finally block closes
     * the database even if a lookup throws.
     */
    public StaffManagerAdapter(Context context, List<Rw_Sys_User> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.flater = LayoutInflater.from(context);
        DBAdapter dadpter = new DBAdapter(context);
        dadpter.open();
        try {
        Cursor cr = dadpter.getAll();
        // Cache keyed by the stored name column, a single first character, whose value joins
        // pinyin and group letter with an underscore; for example, a row with pinyin "Z" and
        // groupPinyin "B" becomes "Z_B".
        Map<String, String> map = new HashMap<String, String>();
        while (cr.moveToNext()) {
            String name = cr.getString(cr.getColumnIndex("name"));
            String pinyin = cr.getString(cr.getColumnIndex("pinyin"));
            String groupPinyin = cr.getString(cr.getColumnIndex("groupPinyin"));
            map.put(name, pinyin + "_" + groupPinyin);
        }
        cr.close();
        String[] ps = null;
        // One lower-case, toneless output format, shared by both department lookups below.
        HanyuPinyinOutputFormat baseFormat = new HanyuPinyinOutputFormat();
        baseFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        baseFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (Rw_Sys_User s : list) {

            // Users taking this branch get no group_pinyin from this loop, so they keep whatever
            // value the model already had.
            if (Util.isNull(s.getRealName()) || s.getRealName().substring(0, 1).matches("^[0-9]$")) { // 为空或者为数字开头
                s.setPinyin("#");
            } else {
                String name = s.getRealName().substring(0, 1);
                // A cached first character reuses the stored name letter. The department letter is
                // still worked out from this user's own department, and the cached letter is used
                // only when that name is empty; for example, cache "Z_B" with an empty department
                // gives pinyin "Z" and group "B".
                if (map.keySet().contains(name)) {
                    String p_g = map.get(name);
                    s.setPinyin(p_g.split("_")[0].toUpperCase());
                    s.setGroup_pinyin(groupPinyinOf(s.getgName(), p_g.split("_")[1], baseFormat));
                    LogUtils.e("name=" + s.getRealName() + "   pinyin=" + p_g + " " + p_g.split("_")[1]);
                } else {
                    // Without an ethnic value, the whole real name in upper case becomes pinyin,
                    // and getView and the lookups read only its first character; otherwise the
                    // first character of ethnic in upper case is used.
                    if (s.getEthnic() == null || s.getEthnic().length() == 0) {
                        s.setPinyin(s.getRealName().toUpperCase());
                    } else {
                        s.setPinyin(s.getEthnic().substring(0, 1).toUpperCase());
                    }

                    try {
                        // Lower case without tones, and only the first reading is used, so a
                        // reading "bu" gives group "B". The call returns null for a character that
                        // is not Chinese, and the department's first character in upper case is
                        // used instead.
                        ps = PinyinHelper.toHanyuPinyinStringArray(s.getgName().charAt(0), baseFormat);
                        if (ps != null && ps.length != 0) {
                            String key = ps[0].charAt(0) + "";
                            key = key.toUpperCase();
                            s.setGroup_pinyin(key);
                        } else {
                            s.setGroup_pinyin(s.getgName().substring(0, 1).toUpperCase());
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        s.setGroup_pinyin("#");
                    }
                    // Stores the first character with the new letters, so later constructions take
                    // the cached branch for it; the map itself is not updated during this loop.
                    dadpter.insert(name, s.getPinyin(), s.getGroup_pinyin());
                }
            }
        }
        } finally {
            dadpter.close();
        }

    }

    /** The upper-case first letter of the department name's first reading; fallback when the name is empty. */
    static String groupPinyinOf(String gName, String fallback, HanyuPinyinOutputFormat format) {
        if (Util.isNull(gName)) {
            return fallback;
        }
        try {
            String[] ps = PinyinHelper.toHanyuPinyinStringArray(gName.charAt(0), format);
            if (ps != null && ps.length != 0) {
                return (ps[0].charAt(0) + "").toUpperCase();
            }
            // A department whose first character has no reading gives that character in upper
            // case, so "r&d" gives "R"; a bad format combination gives "#".
            return gName.substring(0, 1).toUpperCase();
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return "#";
        }
    }


    /**
     * Notifies only when something was removed, so clearing an empty list causes no redraw.
     */
    public void clear() {
        if (list != null && list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without notifying; call Updata afterwards to redraw.
     */
    public void addList(List<Rw_Sys_User> list1) {
        this.list.addAll(list1);
    }

    /**
     * Appends rather than replaces and changes the header mode; no redraw is requested here
     * either.
     */
    public void setList(List<Rw_Sys_User> list, int state) {
        this.list.addAll(list);
        this.state = state;
    }

    // 更新视图
    public void Updata() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        int section = 0;
        StaffViewHolder holder;
        // With no data or a null entry, the recycled view is returned unchanged.
        if (list.size() == 0) {
            return convertView;
        }
        final Rw_Sys_User cx = list.get(position);
        if (cx == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = flater.inflate(R.layout.staff_manager_list_item, null);
            holder = new StaffViewHolder();
            holder.item = (LinearLayout) convertView.findViewById(R.id.staff_manager_list_item_item);// 数据的布局
            holder.name = (TextView) convertView.findViewById(R.id.staff_manager_list_item_name);// 姓名
            holder.phone = (TextView) convertView.findViewById(R.id.staff_manager_list_item_phone);// 电话
            holder.group = (TextView) convertView.findViewById(R.id.staff_manager_list_item_group);// 部门
            holder.cate_pinyin = (TextView) convertView.findViewById(R.id.staff_manager_list_item_pinyin);// 分组字母
            holder.LetterView = convertView.findViewById(R.id.staff_manager_list_item_pinyin_rl);// 拼音导航数据
            holder.fufen = (TextView) convertView.findViewById(R.id.staff_manager_list_item_fufen);// 福分

            convertView.setTag(holder);
        } else {
            holder = (StaffViewHolder) convertView.getTag();
        }

        // A row heads its group when it is the first index with its letter. With pinyins A, A, B,
        // position 0 heads A but hides its header as the top row, position 1 is not a head, and
        // position 2 heads B and shows "B". Rows with the same letter must be adjacent, or later
        // runs of that letter get no header.
        if (state == 0) {// 根据姓名首字母分组
            section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                if (position == 0) {
                    holder.LetterView.setVisibility(View.GONE);
                    holder.cate_pinyin.setVisibility(View.GONE);
                } else {
                    holder.LetterView.setVisibility(View.VISIBLE);
                    holder.cate_pinyin.setVisibility(View.VISIBLE);
                    holder.cate_pinyin.setText(cx.getPinyin().substring(0, 1));
                }
            } else {
                holder.LetterView.setVisibility(View.GONE);
                holder.cate_pinyin.setVisibility(View.GONE);
            }
        } else if (state == 1) {
            holder.LetterView.setVisibility(View.GONE);
            holder.cate_pinyin.setVisibility(View.GONE);
        } else if (state == 2) {// 根据部门分组
            // Same rule on the first character of group_pinyin. When getGroupChar gives -1,
            // getPositionGroup also gives -1, which never equals a position, so the header stays
            // hidden.
            section = getGroupChar(position);
            if (position == getPositionGroup(section)) {
                if (position == 0) {
                    holder.LetterView.setVisibility(View.GONE);
                    holder.cate_pinyin.setVisibility(View.GONE);
                } else {
                    holder.LetterView.setVisibility(View.VISIBLE);
                    holder.cate_pinyin.setVisibility(View.VISIBLE);
                    holder.cate_pinyin.setText(cx.getGroup_pinyin());
                }
            } else {
                holder.LetterView.setVisibility(View.GONE);
                holder.cate_pinyin.setVisibility(View.GONE);
            }
        }

        // Runs after the header rules, so it overrides them for the row at x; only the letter
        // container is hidden here.
        if (hand.equals("gone")) {
            if (position == x) {
                holder.LetterView.setVisibility(View.GONE);
            }
        }

        // Staff whose work type equals this value are drawn in a separate colour; both branches
        // set every text colour because a recycled row may still carry the other one.
        if (cx.getWorkType().equals("离职")) {
            holder.name.setText(cx.getRealName());
            holder.name.setTextColor(Color.parseColor("#C1C1C1"));
            holder.phone.setTextColor(Color.parseColor("#C1C1C1"));
            holder.group.setTextColor(Color.parseColor("#C1C1C1"));
            holder.fufen.setTextColor(Color.parseColor("#C1C1C1"));
        } else {
            holder.name.setText(cx.getRealName());
            holder.name.setTextColor(Color.parseColor("#000000"));
            holder.phone.setTextColor(Color.parseColor("#000000"));
            holder.group.setTextColor(Color.parseColor("#000000"));
            holder.fufen.setTextColor(Color.parseColor("#000000"));
        }


        // Posts what=100 with userid, username and position. Returning true consumes the long
        // press, so the item click does not also run on release.
        holder.item.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                Message msg = new Message();
                msg.what = 100;
                Map<String, String> map = new HashMap<String, String>();
                map.put("userid", list.get(position).getId());
                map.put("username", list.get(position).getRealName());
                Log.e("-----------------", position + "===========");
                map.put("position", position + "");
                msg.obj = map;
                handler.sendMessage(msg);
                return true;
            }
        });

        // Captured at bind time; a null phone becomes empty, so a tap then does nothing.
        final String phoneNo = cx.getMobilePhone() == null ? "" : cx.getMobilePhone();
        holder.phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Util.isNull(phoneNo)) {
                    if (Util.checkPhoneNumber(phoneNo)) {
                        String id = "";
                        String Id = "";
                        // Dials once it finds a list entry with the same user id as this row,
                        // which the loop reaches if cx is still in list; ACTION_DIAL opens the
                        // dialer with the number filled in rather than placing the call.
                        for (Rw_Sys_User u : list) {
                            id = cx.getUserId();
                            Id = u.getUserId();
                            Log.e("--id", "==========" + id);
                            Log.e("++Id", "============" + Id);
                            if (id.equals(Id)) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
                                context.startActivity(intent);
                                break;
                            }
                        }
                    } else {
                        Util.show("号码不正确！", context);
                    }
                }

            }
        });


        // Reads list at click time, so the extras come from whatever entry holds this position
        // when tapped; a_AddStaffInfo receives the id and the user group.
        holder.item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.e("--position", "===" + position);
                Log.e("--usergroup", "===" + list.get(position).getUserGroup());
                Log.e("--id", "===" + list.get(position).getId());
                Log.e("--userId", "===" + list.get(position).getUserId());
                Intent in = new Intent(context, a_AddStaffInfo.class);
                in.putExtra("id", list.get(position).getId());
                in.putExtra("groupId", list.get(position).getUserGroup());
                context.startActivity(in);
            }
        });

        holder.phone.setText(cx.getMobilePhone());
        holder.group.setText(cx.getgName());
        // Blessing shows as a whole number: empty, non-numeric or non-positive values show "0",
        // and a positive value is cut toward zero, so "12.9" shows "12".
        if (!Util.isNull(cx.getBlessing()) && Util.isDouble(cx.getBlessing().trim())) {
            if (Double.parseDouble(cx.getBlessing().trim()) <= 0) {
                holder.fufen.setText("0");
            } else {
                holder.fufen.setText(((int) Double.parseDouble(cx.getBlessing())) + "");
            }
        } else {
            holder.fufen.setText("0");
        }

        // Even positions get white and odd ones item_yellow_bg; this is set on every bind so a
        // recycled row does not keep its old stripe.
        if (position % 2 == 0) {
            holder.item.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.item.setBackgroundColor(context.getResources().getColor(R.color.item_yellow_bg));
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The first character of pinyin is returned as its char code, e.g. "Z" gives 90, and
        // getPositionForSection compares that code with each row's first character; the log line
        // also runs a full getPositionForSection scan on every call.
        int section = (int) list.get(position).getPinyin().charAt(0);
        System.out.println("postion=" + position + "  section=" + getPositionForSection(section) + " " + list.get(position).getPinyin().charAt(0) + " " + (int) list.get(position).getPinyin().charAt(0));
        return list.get(position).getPinyin().charAt(0);

    }

    public int getGroupChar(int position) {
        int section = -1;
        if (!Util.isNull(list.get(position).getGroup_pinyin().charAt(0))) {
            section = (int) list.get(position).getGroup_pinyin().charAt(0);
        }
        return section;
    }

    @Override
    public int getPositionForSection(int section) {

        // Linear scan that returns the first matching index, or -1 when no row starts with that
        // character.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).getPinyin().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as getPositionForSection, but over the first character of group_pinyin.
     */
    public int getPositionGroup(int section) {
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).getGroup_pinyin().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

}
