package com.LanmeLia.alainmall2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.mall.adapter.GridAdapter;
import com.mall.model.GridItem;
import com.mall.model.User;
import com.mall.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * First tab of MainPage: the grid of feature tiles (GridAdapter). It works logged out; the tile
 * screens ask for a login themselves.
 */
public class Home extends Activity {
	/**
	 * Read by Configuration for its badge; it holds nothing until a screen fills it.
	 */
	public static List list = new ArrayList();

	private GridView grid;
	private TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		grid = (GridView) findViewById(R.id.home_grid);
		state = (TextView) findViewById(R.id.home_user);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login may have changed while another screen was in front.
		User user = UserInfo.getUser();
		state.setText(user == null ? "您还没有登录" : "当前账户：" + user.getUserId());
		grid.setAdapter(new GridAdapter(this, tiles(), user));
	}

	/**
	 * Tiles for the screens that only the home page opens. jieshao is "line1,line2".
	 */
	public static ArrayList<GridItem> tiles() {
		ArrayList<GridItem> items = new ArrayList<GridItem>();
		items.add(new GridItem("商币积分管理", "商币积分,会员账户", R.drawable.home_tile, CountManage1.class));
		items.add(new GridItem("便民服务", "话费充值,游戏点卡", R.drawable.home_tile, AddVaule.class));
		items.add(new GridItem("双色球选号", "机选号码,胆拖选号", R.drawable.home_tile, com.mall.lottery.LotteryBanker.class));
		items.add(new GridItem("申请联盟商家", "辅导老师,联盟商家", R.drawable.home_tile, ApplyLMSJ.class));
		items.add(new GridItem("商品发布", "上传图片,发布商品", R.drawable.home_tile, UpMerchant.class));
		items.add(new GridItem("员工管理", "网页版,员工资料", R.drawable.home_tile, EmployeeManage.class));
		items.add(new GridItem("积分账户", "积分明细,年度积分", R.drawable.home_tile, com.mall.pointchart.PointsInfo.class));
		items.add(new GridItem("职员管理", "职员部门,奖惩福分", R.drawable.home_tile, StaffManager.class));
		items.add(new GridItem("消息推送", "推送消息,短信群发", R.drawable.home_tile, com.mall.pushmessage2.PushMessage2.class));
		items.add(new GridItem("会员管理", "会员列表,新增会员", R.drawable.home_tile, com.mall.member.MemberManage.class));
		items.add(new GridItem("店铺评价", "会员评价,回复评价", R.drawable.home_tile, com.mall.comment.LMSJComment.class));
		items.add(new GridItem("我的商品", "商品上下架,商品置顶", R.drawable.home_tile, com.mall.release.GoodsReleaseActivity.class));
		items.add(new GridItem("店铺分享", "网上办公室,联盟商家店铺", R.drawable.home_tile, com.mall.storeshrare.StoreShare.class));
		return items;
	}
}
