/*
 * Drives the merchant's goods screens end to end under Robolectric. Each test logs in as the
 * merchant, opens Home's "我的商品" tile through openTile, and takes the GoodsReleaseActivity that
 * follows through myGoods. The act helper ticks rows, runs a bar action and confirms it; the list
 * activity then finishes and a relaunched one is followed, so each action step must reassign a.
 * Assertions read both the screens and the test store's products and files tables, where the
 * merchant starts with three goods.
 */
package com.mall.release;

import static com.LanmeLia.alainmall2.ReportSteps.count;
import static com.LanmeLia.alainmall2.ReportSteps.follow;
import static com.LanmeLia.alainmall2.ReportSteps.row;
import static com.LanmeLia.alainmall2.ReportSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.LanmeLia.alainmall2.Home;
import com.LanmeLia.alainmall2.MainPage;
import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.StandInTestBase;
import com.LanmeLia.productrelease.ProductReleaseActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.sharesdk.onekeyshare.OnekeyShare;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** My goods from Home's 我的商品 tile, the previews, adding a product, sharing one. */
public class GoodsReleaseTest extends StandInTestBase {

	/** After login, the Home tile of that title clicked. */
	private void openTile(String title) {
		// Logs in before MainPage is built, then takes the Home activity from MainPage's
		// LocalActivityManager under the "tab_home" id.
		loginAsMerchant();
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		Home home = (Home) main.getLocalActivityManager().getActivity("tab_home");
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		// Each tile view is built from the adapter instead of read from the grid's children. The
		// first tile whose R.id.zhuti text equals the title is clicked on its R.id.main_page view.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (title.equals(text(tile, R.id.zhuti))) {
				tile.findViewById(R.id.main_page).performClick();
				return;
			}
		}
		// A title found on no tile fails the test here, before myGoods tries to follow an activity
		// that was never started.
		throw new AssertionError("no tile " + title);
	}

	private ListView list(GoodsReleaseActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.goods_list);
		waitFor(() -> count(lv) >= 0);
		return lv;
	}

	private GoodsReleaseActivity myGoods() {
		openTile("我的商品");
		return follow(this, GoodsReleaseActivity.class);
	}

	/** Ticks the rows at the given positions and runs the bar action, confirming it; returns the relaunched list. */
	private GoodsReleaseActivity act(GoodsReleaseActivity a, int action, int... rows) {
		ListView lv = list(a);
		for (int r : rows) {
			// Rows are ticked in the order given, by their positions in the list as it stands when
			// act is called.
			row(lv, r).findViewById(R.id.goods_select).performClick();
		}
		a.findViewById(action).performClick();
		// The action only takes effect once the alert dialog's R.id.now_update button is clicked;
		// the bar button on its own just asks for confirmation.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.now_update).performClick();
		// The list activity finishes after an action, and a new one is followed. Callers must use
		// the returned activity, because the old one's list no longer changes.
		waitFor(a::isFinishing);
		return follow(this, GoodsReleaseActivity.class);
	}

	/**
	 * Looks a product up by id in the products table; the delete steps expect null once a product
	 * is gone.
	 */
	private JSONObject product(Object id) {
		return store().find("products", "id", id);
	}

	@Test
	public void listsGoodsWithStatesAndChangesSeveralAtOnce() {
		GoodsReleaseActivity a = myGoods();
		ListView lv = list(a);
		assertEquals(3, count(lv));
		// newest first: 野山茶油 (3), 土鸡蛋 (2, off the shelf), 大米 (1)
		View first = row(lv, 0);
		assertEquals("野山茶油1L", text(first, R.id.goods_name));
		assertEquals("待审核", text(first, R.id.auditState));
		assertEquals("上架", text(first, R.id.proState_shang_pass));
		assertEquals("下架", text(row(lv, 1), R.id.proState_xia_or_del));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lin_caozuo).getVisibility());
		waitForPicture((ImageView) first.findViewById(R.id.goods_img), 64, 48);   // product_3.png

		// on/off the shelf toggles each selected item its own way
		a = act(a, R.id.shangjia, 0, 1);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Rows 0 and 1 are products 3 and 2. Each one flips to the opposite state, so a single
		// shelf action takes one off the shelf and puts the other on.
		assertEquals("下架", product(3).getString("proState"));
		assertEquals("上架", product(2).getString("proState"));

		// Row 2 is product 1, the oldest. After it is pinned it heads the relaunched list, so
		// pinning overrides the newest-first order.
		a = act(a, R.id.zhiding, 2);
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		ListView top = list(a);
		waitFor(() -> count(top) == 3);
		assertEquals("五常有机大米5kg", text(row(top, 0), R.id.goods_name));

		// After the pin the order is 1, 3, 2, so rows 1 and 2 are products 3 and 2. Both leave the
		// store and one row remains.
		a = act(a, R.id.shanchu, 1, 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(product(3));
		assertNull(product(2));
		ListView left = list(a);
		waitFor(() -> count(left) == 1);
	}

	@Test
	public void anActionWithoutSelectionIsRefused() {
		GoodsReleaseActivity a = myGoods();
		// Nothing is ticked. The delete still shows its confirmation, and the refusal toast comes
		// only after confirming; the merchant's three products stay in the store.
		waitFor(() -> count(list(a)) == 3);
		a.findViewById(R.id.shanchu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.now_update).performClick();
		assertEquals("没有选中的商品", ShadowToast.getTextOfLatestToast());
		assertEquals(3, store().findAll("products", "userId", MERCHANT).size());
	}

	@Test
	public void previewShowsPricesStockAndNoticesAndEditsTheProduct() {
		GoodsReleaseActivity a = myGoods();
		ListView lv = list(a);
		waitFor(() -> count(lv) == 3);
		// Row 2 is product 1. Tapping its picture, not the row, opens a_Goods_PreView.
		row(lv, 2).findViewById(R.id.goods_img).performClick();
		a_Goods_PreView p = follow(this, a_Goods_PreView.class);
		// The after-service and stock texts are waited for; the other fields are asserted only
		// once both are filled.
		waitFor(() -> !text(p, R.id.shouhou).isEmpty() && !text(p, R.id.kucun).isEmpty());
		assertEquals("五常有机大米5kg", text(p, R.id.name));
		// cons_price shows the bare price, while the market and sb prices carry "￥" and two
		// decimals.
		assertEquals("88", text(p, R.id.cons_price));
		assertEquals("￥128.00", text(p, R.id.market_price));
		assertEquals("￥128.00", text(p, R.id.sb_price));
		assertEquals("商品库存：50", text(p, R.id.kucun));
		assertEquals("大米5kg一袋，赠1kg小米", text(p, R.id.taocan));
		assertEquals("下单后48小时内发货，偏远地区除外", text(p, R.id.xuzhi));
		assertEquals("收货7天内未拆封可退换", text(p, R.id.shouhou));

		// The preview's edit button opens ProductReleaseActivity. Waiting for the price field to
		// read "88" makes sure the form is filled before it is changed.
		p.findViewById(R.id.goods_bianji).performClick();
		ProductReleaseActivity form = follow(this, ProductReleaseActivity.class);
		EditText price = (EditText) form.findViewById(R.id.release_price);
		waitFor(() -> "88".equals(price.getText().toString()));
		assertEquals("收货7天内未拆封可退换", text(form, R.id.release_after_service));
		price.setText("99");
		((EditText) form.findViewById(R.id.release_notice)).setText("当天发货");
		form.findViewById(R.id.release_submit).performClick();
		waitFor(form::isFinishing);
		assertEquals("99", product(1).getString("price"));
		assertEquals("当天发货", product(1).getString("bulPositionNotice"));
		// Saving an edit puts the product back to "待审核" in the store along with the new price and
		// notice.
		assertEquals("待审核", product(1).getString("auditState"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// After the form finishes, a relaunched goods list follows.
		follow(this, GoodsReleaseActivity.class);
	}

	@Test
	public void addsAProductWithAPictureAndSeesItInTheList() throws Exception {
		// A 20x20 PNG is written to the public Pictures directory so the image picker has a file
		// to list.
		File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		shared.mkdirs();
		File png = new File(shared, "goods.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GoodsReleaseActivity a = myGoods();
		waitFor(() -> count(list(a)) == 3);
		a.findViewById(R.id.add_goods).performClick();
		ProductReleaseActivity form = follow(this, ProductReleaseActivity.class);

		form.findViewById(R.id.release_add_picture).performClick();
		// The picker is built from the intent the form started for a result, and its result intent
		// is handed back to the form with receiveResult.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
		ListView paths = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		paths.performItemClick(paths.getChildAt(0), 0, 0);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		LinearLayout pictures = (LinearLayout) form.findViewById(R.id.release_pictures);
		assertEquals(2, pictures.getChildCount()); // the picture and the add tile

		// a price is needed
		((EditText) form.findViewById(R.id.release_name)).setText("手工红糖");
		((EditText) form.findViewById(R.id.release_stock)).setText("30");
		// With a name and stock but no price, the submit is refused with a toast and the form
		// stays open.
		form.findViewById(R.id.release_submit).performClick();
		assertEquals("请输入正确的商品价格", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.release_price)).setText("25");
		((EditText) form.findViewById(R.id.release_price_market)).setText("32.5");
		((EditText) form.findViewById(R.id.release_explain)).setText("红糖500g");

		// the draft preview
		form.findViewById(R.id.topright1).performClick();
		// The draft preview is a popup window. Its market price is prefixed "店内售价：￥" and shown
		// with two decimals, so "32.5" reads "32.50".
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("手工红糖", text(popup, R.id.name));
		assertEquals("店内售价：￥32.50", text(popup, R.id.market_price));
		assertEquals("红糖500g", text(popup, R.id.taocan));

		form.findViewById(R.id.release_submit).performClick();
		waitFor(form::isFinishing);
		// The new product's image value has no leading slash, while the files table stores the
		// same path with one.
		JSONObject added = store().find("products", "name", "手工红糖");
		assertEquals("25", added.getString("price"));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		String image = added.getString("image");
		assertNotNull(store().find("files", "path", "/" + image));

		GoodsReleaseActivity after = follow(this, GoodsReleaseActivity.class);
		ListView lv = list(after);
		// The relaunched list has four rows, and the new product is first.
		waitFor(() -> count(lv) == 4);
		View first = row(lv, 0);
		assertEquals("手工红糖", text(first, R.id.goods_name));
		// the quick preview shows the product's picture under its price
		first.findViewById(R.id.item_goods_item).performClick();
		// The quick preview's picture is found by its tag, the image URL built from the product's
		// image value. Waiting for that view means the dialog has loaded this product's picture.
		String url = "http://img.mall.example/" + image;
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(url) != null);
		// The price label is the first child of the dialog content's first child. It shows "价格："
		// and the price as entered, without decimals.
		android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("价格：25", ((android.widget.TextView) page.getChildAt(0)).getText().toString());
	}

	@Test
	public void sharesOneSelectedProduct() {
		GoodsReleaseActivity a = myGoods();
		ListView lv = list(a);
		waitFor(() -> count(lv) == 3);
		row(lv, 0).findViewById(R.id.goods_select).performClick();
		row(lv, 1).findViewById(R.id.goods_select).performClick();
		a.findViewById(R.id.fenxiang).performClick();
		// With two rows ticked, sharing is refused and nothing is shared.
		assertEquals("只能选择一个商品进行分享", ShadowToast.getTextOfLatestToast());
		// Unticking row 1 leaves only row 0, product 3, so the next share adds exactly one entry
		// to OnekeyShare.SHARED.
		row(lv, 1).findViewById(R.id.goods_select).performClick();
		int shared = OnekeyShare.SHARED.size();
		a.findViewById(R.id.fenxiang).performClick();
		assertEquals(shared + 1, OnekeyShare.SHARED.size());
		// The shared URL carries product id 3 and the merchant's user number. The text is the
		// product name, and the title ends with it.
		assertEquals("http://test.mall.example/phone/NewProDetail.aspx?id=3&unum=100001",
				OnekeyShare.lastShared().get("url"));
		assertEquals("野山茶油1L", OnekeyShare.lastShared().get("text"));
		assertTrue(((String) OnekeyShare.lastShared().get("title")).endsWith("野山茶油1L"));
	}
}
