/*
 * Binds departments to list rows and reports user actions to the caller's Handler as messages
 * holding a String map. A tap posts what=103 with groupid and depname, a long press or the delete
 * button posts what=102, and the rename dialog posts what=100 with id and the new name. The isEdit
 * flag switches rows between an edit layout and a plain one. Long press and delete turn it off and
 * redraw the rows, while state 2 turns it on as row views are created. The dialog, width and
 * handler used by the listeners come from the full constructor or from setList.
 */
package com.mall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.mall.model.Rw_Sys_Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门adapter
 */

public class UserGroupAdapter extends BaseAdapter {

    /**
     * The full constructor stores the caller's list itself, so clear and setList change that list
     * object.
     */
    private List<Rw_Sys_Group> list = new ArrayList<Rw_Sys_Group>();
    private LayoutInflater flater;
    private Context context;
    private Dialog dialog;
    private int width;
    /**
     * A value of 2 switches edit mode on in getView; no other value is checked.
     */
    private int state;
    private Handler handler;
    private boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Leaves handler, dialog and width unset; setList supplies them, and the row listeners need
     * the handler before any tap.
     */
    public UserGroupAdapter(Context context) {
        this.context = context;
        this.flater = LayoutInflater.from(context);
    }

    public UserGroupAdapter(Context context, List<Rw_Sys_Group> list, Dialog dialog, int width, Handler handler, int state) {
        this.context = context;
        this.list = list;
        this.flater = LayoutInflater.from(context);
        this.dialog = dialog;
        this.width = width;
        this.state = state;
        this.handler = handler;
    }

    /**
     * Does not notify; call updateUI afterwards to redraw.
     */
    public void clear() {
        if (list != null && list.size() > 0) {
            list.clear();
        }
    }

    /**
     * Appends to the current list and replaces the other settings.
     */
    public void setList(List<Rw_Sys_Group> list, int state, Dialog dialog, int width, Handler handler) {
        this.list.addAll(list);
        this.dialog = dialog;
        this.width = width;
        this.state = state;
        this.handler = handler;
    }

    public void updateUI() {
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
        UserGroupHolder holder;
        // With no data or a null entry, the recycled view is returned unchanged.
        if (list.size() == 0) {
            return convertView;
        }
        final Rw_Sys_Group ug = list.get(position);
        if (ug == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = flater.inflate(R.layout.staff_manager_user_group_item, null);
            holder = new UserGroupHolder();
            holder.item = convertView.findViewById(R.id.staff_manager_user_group_item);// 数据的布局
            holder.del = (Button) convertView.findViewById(R.id.staff_manager_user_group_del);// 删除部门
            holder.delImg = (ImageView) convertView.findViewById(R.id.staff_manager_user_group_delGroup);// 删除部门图片
            holder.name = (TextView) convertView.findViewById(R.id.staff_manager_user_group_name);// 部门名
            holder.person = (TextView) convertView.findViewById(R.id.staff_manager_user_group_person);// 部门描述
            holder.update = (Button) convertView.findViewById(R.id.staff_manager_user_group_update);// 更新部门
            holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
            convertView.setTag(holder);
            // Runs only when a new row view is inflated, so with state 2 edit mode comes back on
            // whenever more row views are created, even after a long press turned it off.
            if (state == 2) {
                isEdit = true;
            }
        } else {
            holder = (UserGroupHolder) convertView.getTag();
        }
        // Colour is picked for the current position on every bind.
        if (position % 2 == 0) {
            holder.item.setBackgroundColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.item.setBackgroundColor(context.getResources().getColor(R.color.bg));
        }

        holder.name.setText(ug.getGroupName());
        holder.person.setText(ug.getRules());

        // Every listener reads list by position at click time, so it acts on whatever entry holds
        // that index when tapped.
        holder.item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> map =new HashMap<String, String>();
                Message msg = new Message();
                map.put("groupid", list.get(position).getId());
                map.put("depname", list.get(position).getGroupName());
                msg.what = 103;
                msg.obj = map;
                handler.sendMessage(msg);
            }
        });

        holder.item.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Unlike the delete button, the long-press message also carries person and
                // position, though both use what=102.
                Message msg = new Message();
                Map<String, String> map = new HashMap<String, String>();
                map.put("groupname", list.get(position).getGroupName());
                map.put("groupid", list.get(position).getId());
                map.put("person", list.get(position).getRules());
                map.put("position", position + "");
                msg.what = 102;
                msg.obj = map;
                handler.sendMessage(msg);
                // Leaving edit mode and then redrawing hides the delete controls on every visible
                // row.
                isEdit = false;
                notifyDataSetChanged();
                return true;
            }
        });

        holder.del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Map<String, String> map = new HashMap<String, String>();
                map.put("groupname", list.get(position).getGroupName());
                map.put("groupid", list.get(position).getId());
                msg.what = 102;
                msg.obj = map;
                handler.sendMessage(msg);
                isEdit = false;
                notifyDataSetChanged();
            }
        });

        holder.update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new Dialog is built on each tap and replaces the stored one, so the dismiss
                // calls below close this instance.
                LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.staff_manager_update_group_dialog, null);
                dialog = new Dialog(context, R.style.CustomDialogStyle);
                DisplayMetrics dm = new DisplayMetrics();
                dialog.show();
                // The window width is set after show(), to four fifths of the given width; for
                // example, 1080 gives 864.
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = width * 4 / 5;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setContentView(dialogView);
                Button update_quxiao = (Button) dialogView.findViewById(R.id.staff_manager_update_quxiao);// 取消 
                Button update_submit = (Button) dialogView.findViewById(R.id.staff_manager_update_submit);// 确定 
                final EditText group_name = (EditText) dialogView.findViewById(R.id.staff_manager_update_group_name);
                update_quxiao.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                update_submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A blank name shows a toast and leaves the dialog open; otherwise the
                        // trimmed name is posted and the dialog closes.
                        if (TextUtils.isEmpty(group_name.getText().toString().trim())) {
                            Toast.makeText(context, "请输入新的部门名！", Toast.LENGTH_SHORT).show();
                        } else {
                            Map<String, String> groupMap = new HashMap<String, String>();
                            groupMap.put("id", list.get(position).getId());
                            groupMap.put("name", group_name.getText().toString().trim());
                            Message msg = new Message();
                            msg.obj = groupMap;
                            msg.what = 100;
                            handler.sendMessage(msg);
                            dialog.dismiss();
                        }
                    }
                });

                // Touches outside the dialog do not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
            }
        });

        // Shows the edit controls in edit mode and hides them otherwise. The rename button is
        // shown in both modes.
        if (isEdit()) {
            holder.delImg.setVisibility(View.VISIBLE);
            holder.person.setVisibility(View.GONE);
            holder.jiantou.setVisibility(View.GONE);
            holder.update.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.VISIBLE);
        } else {
            holder.delImg.setVisibility(View.GONE);
            holder.person.setVisibility(View.VISIBLE);
            holder.jiantou.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void deleteGroup(final String g_id) {
    }
}
