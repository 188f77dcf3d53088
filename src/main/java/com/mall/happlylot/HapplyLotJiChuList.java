/*
 * Loads every department group and every post's 福分 off the main thread, joins them by group id,
 * and lists one line per matching post. The background task fetches both lists with the stored
 * user id and MD5 password. It builds the text rows and hands them to updateUI under a map key. A
 * failed or null fetch shows a network error instead of the list.
 */
package com.mall.happlylot;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.mall.model.Rw_Sys_Group;
import com.mall.model.Rw_Sys_Station2;
import com.mall.model.UserInfo;

import java.io.Serializable;
import java.util.HashMap;

/** 基础福分: the base 福分 of every post, "部门 - 岗位 : 福分", opened from the base row of HapplyLotFrame. */
public class HapplyLotJiChuList extends Activity {

	private ListView listView;
	private TextView none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happly_lot_jichu_list);
		Util.initTop(this, "基础福分", 0, null, null);
		listView = (ListView) findViewById(R.id.happly_lot_jichu_listview);
		none = (TextView) findViewById(R.id.happly_lot_jichu_none);
		load();
	}

	private void load() {
		Util.asynTask(this, "载入中…", new IAsynTask() {
			@Override
			public Serializable run() {
				// Both requests below use this same credential query string.
				String user = "userId=" + Util.get(UserInfo.getUser().getUserid()) + "&md5Pwd=" + UserInfo.getMd5Pwd();
				List<Rw_Sys_Group> groups = new Web(Web.staffManager_service, "/getAllGroup", user).getList(Rw_Sys_Group.class);
				List<Rw_Sys_Station2> posts = new Web(Web.staffManager_service, "/getPostBelssing", user + "&gid=&postId=").getList(Rw_Sys_Station2.class);
				// Returning null here sends updateUI into its network-error branch, so a partial
				// result is never shown.
				if (groups == null || posts == null)
					return null;
				ArrayList<String> rows = new ArrayList<String>();
				// A nested join pairs each group with every post. Rows follow group order, then
				// post order. A post whose group id matches no fetched group is left out. Example:
				// groups A and B with posts in B and C give rows only for B's posts.
				for (Rw_Sys_Group g : groups)
					for (Rw_Sys_Station2 p : posts)
						if (g.getId().equals(p.getGroupId()))
							rows.add(g.getGroupName() + " - " + p.getName() + " : " + p.getBlessing());
				// updateUI reads the rows back under the same "rows" key.
				HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
				map.put("rows", rows);
				return map;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", HapplyLotJiChuList.this);
					return;
				}
				ArrayList<String> rows = ((HashMap<String, ArrayList<String>>) runData).get("rows");
				// When the join found nothing, the placeholder text shows; otherwise it is cleared
				// and the list alone is visible.
				none.setText(rows.isEmpty() ? "没有岗位福分信息" : "");
				listView.setAdapter(new ArrayAdapter<String>(HapplyLotJiChuList.this, android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onError(Throwable e) {
				Util.show("网络错误，请重试！", HapplyLotJiChuList.this);
			}
		});
	}
}
