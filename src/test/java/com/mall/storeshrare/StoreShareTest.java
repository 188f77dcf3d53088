package com.mall.storeshrare;

import static com.LanmeLia.alainmall2.ReportSteps.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.LanmeLia.alainmall2.Home;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Home's 店铺分享 tile shares the office page or the shop page through the ShareSDK stand-in. */
public class StoreShareTest extends StandInTestBase {

	/** Logs the account in, clicks the 店铺分享 tile and returns its choice dialog. */
	private AlertDialog shareDialog(String user, String password) {
		login(user, password);
		// MainPage hosts its tabs as child activities, so Home is fetched from its
		// LocalActivityManager under the id tab_home rather than built on its own.
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		Home home = (Home) main.getLocalActivityManager().getActivity("tab_home");
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		// Builds each tile view from the grid's adapter and matches its zhuti label, so the test
		// does not depend on the tile's position.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if ("店铺分享".equals(text(tile, R.id.zhuti))) {
				tile.findViewById(R.id.main_page).performClick();
				// The tile's click opens an AlertDialog, so the latest one shown is the choice
				// dialog.
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}
		throw new AssertionError("no tile 店铺分享");
	}

	@Test
	public void sharesTheOfficePageOfAnAccountWithASite() {
		AlertDialog d = shareDialog("member01", "111111");
		d.findViewById(R.id.share_office).performClick();
		// The office link carries the member's number as unum, here 100002 for member01.
		assertEquals("http://www.mall.example/user/office/myOffices.aspx?unum=100002", OnekeyShare.lastShared().get("url"));
		assertEquals("分享member01的网上办公室！", OnekeyShare.lastShared().get("text"));
	}

	@Test
	public void theMerchantWithAShopSharesOnlyTheShop() {
		AlertDialog d = shareDialog(MERCHANT, MERCHANT_PASSWORD);
		// The count is taken before the refused click, so the check after it shows nothing was
		// handed to OnekeyShare.
		int shared = OnekeyShare.SHARED.size();
		d.findViewById(R.id.share_office).performClick();
		assertEquals("该联盟商家网店不存在！", ShadowToast.getTextOfLatestToast());
		assertEquals(shared, OnekeyShare.SHARED.size());
		d.findViewById(R.id.share_dianpu).performClick();
		// The shop link carries the shop's cid, and the text names the shop account.
		assertEquals("http://www.mall.example/shopCollects/shopCollectsPage.aspx?cid=8001", OnekeyShare.lastShared().get("url"));
		assertEquals("分享shop001的联盟商家店铺！", OnekeyShare.lastShared().get("text"));
	}
}
