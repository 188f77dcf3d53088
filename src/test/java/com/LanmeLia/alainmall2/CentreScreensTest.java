/*
 * Robolectric tests that drive the personal-centre screens as a user would, then check what
 * reached the server's store or the screen. They cover the update check, feedback with and without
 * a picture, notices, the contract page and its download, the merchant application with its unpaid
 * payment, and two merchant web pages. Most start from centreTab or homeTile and follow each
 * started activity with open, next or nextIntent.
 */
package com.LanmeLia.alainmall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.LanmeLia.util.FileUtil;
import com.LanmeLia.web.Web;
import com.alibaba.fastjson.JSONObject;
import com.arialyy.aria.core.Aria;
import com.mall.configuration.FeedBackFrame;
import com.mall.configuration.SettingFrame;
import com.mall.resturant.PayRoomFee;
import com.mall.storeshrare.SelectPicActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/** Help and feedback, notices, the contract page, the merchant application, the merchant web pages. */
public class CentreScreensTest extends CentreTestBase {

	/** Picks a picture through SelectPicActivity (gallery) for a screen that asked with requestCode. */
	private void pickPicture(Activity screen) throws Exception {
		// The screen must already have asked for a picture; the intent it started for a result is
		// replayed into a real SelectPicActivity.
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		SelectPicActivity pick = Robolectric.buildActivity(SelectPicActivity.class, ask).setup().get();
		pick.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A real 40×30 PNG is written so the picker has an existing file to hand back.
		File png = File.createTempFile("pic", ".png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", png);
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The picker returns the file's own path under photo_path. That result is then delivered
		// to the asking screen as if the user had chosen it.
		assertEquals(png.getPath(), shadowOf(pick).getResultIntent().getStringExtra("photo_path"));
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
	}

	/**
	 * Feedback is reached through the centre's settings, so the merchant is logged in.
	 */
	private FeedBackFrame feedback() {
		SettingFrame s = open(centreTab(), R.id.config, SettingFrame.class);
		return open(s, R.id.setting_fankui, FeedBackFrame.class);
	}

	@Test
	public void helpChecksForAnUpdateAndOffersItsDownload() {
		// Registers version 3.0.2 so the help screen's update check finds something newer.
		newVersion();
		SettingFrame s = open(centreTab(), R.id.config, SettingFrame.class);
		UsrHelp help = open(s, R.id.setting_userHelp, UsrHelp.class);
		click(help, R.id.help_t4);
		// Confirms the prompt; UpdateNew is expected to open afterwards.
		answer(true);
		UpdateNew u = next(help, UpdateNew.class);
		// The version text arrives asynchronously, so the test waits before comparing it with the
		// registered line and notes.
		waitFor(() -> text(u, R.id.update_new_info).length() > 0);
		assertEquals("最新版本：3.0.2\n发现新版本 3.0.2\n修复若干问题\n优化报表显示速度", text(u, R.id.update_new_info));
		u.findViewById(R.id.update_new_download).performClick();
		assertTrue(shadowOf(u).getNextStartedActivity().getDataString().endsWith("/phone/download/alainmall2_3.0.2.apk"));
	}

	@Test
	public void feedbackOpenedLoggedOutAsksForTheLogin() {
		// Started with no one logged in, the screen must redirect to Login.
		FeedBackFrame f = Robolectric.buildActivity(FeedBackFrame.class).setup().get();
		nextIntent(f, Login.class);
	}

	@Test
	public void feedbackWithTextAloneIsStoredAndReportedSent() {
		FeedBackFrame f = feedback();
		type(f, R.id.fankui_content, "报表打开很慢");
		click(f, R.id.fankui_submit);
		// The screen finishes once sending is done, so that is what the test waits on.
		waitFor(f::isFinishing);
		JSONObject row = store().table("feedback").get(0);
		assertEquals("报表打开很慢", row.getString("message"));
		assertEquals("shop001", row.getString("userid"));
		assertEquals("13800000001", row.getString("phone"));
		assertEquals("上传成功！", toast());
		assertTrue(f.isFinishing());
	}

	@Test
	public void feedbackWithAPictureUploadsIt() throws Exception {
		FeedBackFrame f = feedback();
		type(f, R.id.fankui_content, "截图如下");
		f.findViewById(R.id.sel_img).performClick();
		pickPicture(f);
		click(f, R.id.fankui_submit);
		waitFor(f::isFinishing);
		JSONObject row = store().table("feedback").get(0);
		// images holds the picture count, and the single stored path embeds the feedback row's id.
		assertEquals("1", row.getString("images"));
		assertEquals(1, row.getJSONArray("files").size());
		assertTrue(row.getJSONArray("files").getString(0).startsWith("/upload/feedback/fb_" + row.getString("id") + "_"));
		assertEquals("上传成功！", toast());
	}

	@Test
	public void systemNoticesAreListedAndANoticeOpens() {
		MessageFrame list = open(centreTab(), R.id.system_notice, MessageFrame.class);
		ListView lv = (ListView) list.findViewById(R.id.message_frame_list);
		waitFor(() -> count(lv) == 3);
		assertEquals(java.util.Arrays.asList("系统升级公告", "联盟商家积分规则调整", "商城春节放假通知"), column(lv, R.id.message_item_title));
		// Opens the second notice; its title is cut to five characters plus "..." in the top bar.
		lv.performItemClick(null, 1, 1);
		MessageDetailFrame d = next(list, MessageDetailFrame.class);
		assertEquals("联盟商家积...", text(d, R.id.toptitle));
		WebView web = (WebView) d.findViewById(R.id.message_deatil_web);
		// The notice body is loaded as data, not by URL, so the check reads the last
		// loadDataWithBaseURL content.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>10%</b>"));
	}

	@Test
	public void theContractPageLoadsAndItsDocumentIsDownloaded() throws Exception {
		CommonUseWeb web = open(centreTab(), R.id.checkcontract, CommonUseWeb.class);
		String url = shadowOf((WebView) web.findViewById(R.id.message_deatil_web)).getLastLoadedUrl();
		// The page is requested with the query "?1"; the test fetches the same URL to confirm the
		// agreement text.
		assertEquals(standin.StandInServer.address() + "/lmsj.html?1", url);
		assertTrue(Web.fetch(url).contains("本协议是联盟商家与商城之间的服务协议"));

		String doc = FileUtil.FILE_FILE + "doc/联盟商家协议-电.doc";
		assertEquals("下载", text(web, R.id.right_tv));
		// Internet and storage permissions, plus registered free space for the doc folder, let the
		// download go ahead under Robolectric.
		shadowOf(web.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		org.robolectric.shadows.ShadowStatFs.registerStats(FileUtil.FILE_FILE + "doc", 1000, 1000, 1000);
		web.findViewById(R.id.right_tv).performClick();
		// The download source is the document name URL-encoded in UTF-8; Aria records it against
		// the local path checked below.
		String from = standin.StandInServer.address() + "/" + java.net.URLEncoder.encode("联盟商家协议-电", "UTF-8") + ".doc";
		waitFor(() -> "已下载".equals(text(web, R.id.right_tv)));
		assertEquals(doc, Aria.download(web).getFirstDownloadEntity(from).getFilePath());
		// The saved file must be the real document, which begins with an RTF header.
		assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(doc).toPath()), "UTF-8").startsWith("{\\rtf1"));
	}

	/** member01 (not yet a merchant) taps the Home tile 申请联盟商家. */
	private ApplyLMSJ application() {
		// Logs in as an account that is not yet a merchant, then finds the grid tile titled 申请联盟商家
		// and taps its main_page view.
		loginAs("member01", "111111");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("申请联盟商家".equals(text(grid.getAdapter().getView(i, null, grid), R.id.zhuti)))
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.main_page).performClick();
		return next(home, ApplyLMSJ.class);
	}

	@Test
	public void theApplicationGoesToAnUnpaidBankPayment() {
		ApplyLMSJ a = application();
		type(a, R.id.department, "shop001");
		// Leaving the inviter field fills in that inviter's masked name and phone.
		leave(a.getWindow().getDecorView(), R.id.department);
		assertEquals("姓名：王**\t\t\t手机：138****0001", text(a, R.id.request_alliance_name_line));
		click(a, R.id.submit);
		JSONObject row = store().table("alliance").get(0);
		assertEquals("member01", row.getString("userId"));
		assertEquals("shop001", row.getString("inviter"));
		// The fee is 980, and it goes on to PayRoomFee with the order id and the bank payment
		// label.
		assertEquals("980", row.getString("money"));
		Intent pay = nextIntent(a, PayRoomFee.class);
		assertEquals(row.getString("orderId"), pay.getStringExtra("ordernumber"));
		assertEquals("银联支付", pay.getStringExtra("payWay"));

		PayRoomFee fee = Robolectric.buildActivity(PayRoomFee.class, pay).setup().get();
		assertEquals("金额：980.0元", text(fee, R.id.pay_price));
		click(fee, R.id.pay_submit);
		List<JSONObject> tn = store().findAll("uppay", "orderId", row.getString("orderId"));
		// The transaction number stored for the order must be the one handed to UPPayAssistEx. No
		// payment result arrives, so the order stays 待支付.
		assertEquals(tn.get(0).getString("tn"), UPPayAssistEx.lastTn);
		assertEquals("等待银联支付结果，订单未支付", text(fee, R.id.pay_result));
		assertEquals("待支付", row.getString("state"));
	}

	@Test
	public void aCashApplicationNeedsTheBalance() {
		ApplyLMSJ a = application();
		type(a, R.id.department, "shop001");
		// Paying from the cash balance is refused for lack of funds, and no application row is
		// written.
		a.findViewById(R.id.pay_by_xj).performClick();
		click(a, R.id.submit);
		assertEquals("您的现金账户余额不足", toast());
		assertTrue(store().table("alliance").isEmpty());
	}

	@Test
	public void goodsReleaseLoadsItsPageAndUploadsAPicture() throws Exception {
		UpMerchant up = homeTile("商品发布", UpMerchant.class);
		WebView web = (WebView) up.findViewById(R.id.upmerchat_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The product page URL carries the merchant's user id and an md5pwd parameter.
		assertTrue(url.startsWith(standin.StandInServer.address() + "/phone/ProList.aspx?userid=shop001&md5pwd="));
		assertTrue(Web.fetch(url).contains("myObject.HrefString('2')"));

		((UpMerchant.MyObject) shadowOf(web).getJavascriptInterface("myObject")).HrefString("2");
		pickPicture(up);
		waitFor(() -> "图片上传成功！".equals(toast()));
		// The upload is stored under owner id 100001, and afterwards the page lists its path.
		List<JSONObject> files = store().findAll("files", "owner", "100001");
		assertEquals(1, files.size());
		assertTrue(files.get(0).getString("path").startsWith("/upload/100001/"));
		assertTrue(Web.fetch(url).contains(files.get(0).getString("path")));
	}

	@Test
	public void theStaffWebPageLoadsForTheMerchant() throws Exception {
		EmployeeManage e = homeTile("员工管理", EmployeeManage.class);
		String url = shadowOf((WebView) e.findViewById(R.id.upmerchat_webview)).getLastLoadedUrl();
		// The staff page gets the user name and password in its query and must show the merchant's
		// name.
		assertTrue(url.startsWith(standin.StandInServer.address() + "/zygl/Default.aspx?uname=shop001&upass="));
		assertTrue(Web.fetch(url).contains("shop001 一号联盟商家"));
	}
}
