/*
 * Lists system notices loaded once when the screen is created: the first page of 20 from the
 * notice service's /getMessageList. The background run wraps the list in a HashMap because the
 * task must return a Serializable. updateUI unwraps it, appends the notices to the list the
 * adapter reads, and shows the empty view when nothing came back. A tap passes that row's title
 * and id to MessageDetailFrame.
 */
package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统消息: the list of system notices; a row opens MessageDetailFrame with its title and id.
 */
public class MessageFrame extends Activity {
    /**
     * The adapter and the click handler both read this list, so a list-view position indexes
     * straight into it.
     */
    private final List<Message> notices = new ArrayList<Message>();
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_frame);
        Util.initTop(this, "系统消息", Integer.MIN_VALUE, null);
        ListView list = (ListView) findViewById(R.id.message_frame_list);
        adapter = new NoticeAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message n = notices.get(position);
                Intent intent = new Intent(MessageFrame.this, MessageDetailFrame.class);
                intent.putExtra("title", n.getTitle());
                intent.putExtra("id", n.getId());
                startActivity(intent);
            }
        });
        Util.asynTask(this, "正在获取系统消息...", new IAsynTask() {
            @Override
            public Serializable run() {
                // Fixed at page 1 with 20 rows; no further pages are requested.
                Web web = new Web(Web.Sytem_notice, "/getMessageList", "page=1&pageSize=20");
                HashMap<String, List<Message>> map = new HashMap<String, List<Message>>();
                // If getList gives null, that null is stored in the map and updateUI reports it as
                // a network error.
                map.put("list", web.getList(Message.class));
                return map;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void updateUI(Serializable runData) {
                List<Message> list = ((HashMap<String, List<Message>>) runData).get("list");
                if (list == null) {
                    Util.show("网络错误，请重试！", MessageFrame.this);
                    return;
                }
                // The notices are appended, not replaced; since loading happens only once in
                // onCreate, the list is still empty at this point.
                notices.addAll(list);
                adapter.notifyDataSetChanged();
                // This reply alone decides the empty view: an empty list shows it, and any notices
                // hide it.
                findViewById(R.id.message_frame_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Util.show("网络错误，请重试！", MessageFrame.this);
            }
        });
    }

    private class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the notice's own id travels in the intent instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused by the list view; each reuse rewrites both
            // text fields, so no old notice text is left behind.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.message_frame_item, parent, false);
            Message n = notices.get(position);
            ((TextView) convertView.findViewById(R.id.message_item_title)).setText(n.getTitle());
            ((TextView) convertView.findViewById(R.id.message_item_date)).setText(n.getDate());
            return convertView;
        }
    }
}
