/*
 * Edits one product draft whose pictures live in the static list BitmapUtil.allpicViews; onCreate
 * clears that list and puts the add tile at index 0. showPictures redraws the picture row from the
 * list after every change: a pick in onActivityResult, a removal by tap, or a picture loaded from
 * the server in load and addUploaded. submit validates the fields, then on a background task
 * uploads each picture not yet on the server over SOAP, joins their server paths with "|", and
 * calls /updateProduct for dataTag 1 or /addProduct otherwise. On success the list is cleared and
 * the goods list screen is started again.
 */
package com.LanmeLia.productrelease;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.mall.model.GoodsResaseBean;
import com.mall.model.UserInfo;
import com.mall.release.GoodsPreview;
import com.mall.release.GoodsReleaseActivity;
import com.mall.release.localphotodemo.bean.PhotoInfo;
import com.mall.release.localphotodemo.util.BitmapUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 商品发布: the form of one product. dataTag 2 (from the goods list's add button) writes a new
 * product; dataTag 1 (from the preview's edit button, with goodsid) changes that product. The
 * pictures are kept in BitmapUtil.allpicViews (entry 0 is the add tile), which GoodsPreview shows
 * as the draft preview. Local pictures are uploaded first, then the product is saved; afterwards
 * the goods list is shown again.
 */
public class ProductReleaseActivity extends Activity {
	private static final int PICK = 1;
	/**
	 * Counts real pictures only; the list holds one more entry for the add tile, so a full draft
	 * has list size 6.
	 */
	private static final int MAX_PICTURES = 5;

	private EditText name, shortName, price, priceMarket, stock, explain, notice, afterService;
	private LinearLayout pictures;
	private int dataTag;
	private String goodsid;
	private BitmapUtils bmUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_release);
		// The default 2 means add mode; an existing product is loaded only for dataTag 1 with a
		// non-empty goodsid.
		dataTag = getIntent().getIntExtra("dataTag", 2);
		goodsid = getIntent().getStringExtra("goodsid");
		// The preview reads the current form through previewMap, while the pictures it shows come
		// from the static list.
		Util.initTop2(this, dataTag == 1 ? "修改商品" : "发布商品", "预览", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GoodsPreview(ProductReleaseActivity.this, null, previewMap(), v).onCreate();
			}
		});
		name = (EditText) findViewById(R.id.release_name);
		shortName = (EditText) findViewById(R.id.release_short_name);
		price = (EditText) findViewById(R.id.release_price);
		priceMarket = (EditText) findViewById(R.id.release_price_market);
		stock = (EditText) findViewById(R.id.release_stock);
		explain = (EditText) findViewById(R.id.release_explain);
		notice = (EditText) findViewById(R.id.release_notice);
		afterService = (EditText) findViewById(R.id.release_after_service);
		pictures = (LinearLayout) findViewById(R.id.release_pictures);
		bmUtil = new BitmapUtils(this);
		bmUtil.configDefaultLoadFailedImage(R.drawable.new_yda__top_zanwu);

		// The static list may still hold an earlier draft, so it is cleared before the add tile
		// goes in at index 0; every other method relies on that entry staying first.
		BitmapUtil.allpicViews.clear();
		PhotoInfo add = new PhotoInfo();
		add.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.issue_tjtx));
		BitmapUtil.allpicViews.add(add);
		showPictures();

		findViewById(R.id.release_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		if (dataTag == 1 && !Util.isNull(goodsid)) {
			load();
		}
	}

	/** The picture row: the pictures, then the add tile while fewer than MAX_PICTURES. */
	private void showPictures() {
		pictures.removeAllViews();
		int size = Util.dpToPx(this, 70);
		// Starts at 1 to skip the add tile. A server picture whose bitmap has not arrived yet
		// shows a placeholder until addUploaded redraws the row.
		for (int i = 1; i < BitmapUtil.allpicViews.size(); i++) {
			final PhotoInfo info = BitmapUtil.allpicViews.get(i);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (info.getBitmap() != null) {
				iv.setImageBitmap(info.getBitmap());
			} else {
				iv.setImageResource(R.drawable.zw174);
			}
			// A tap takes the picture out of the product.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by object, not by index, so the right entry goes even after earlier
					// removals have shifted the positions.
					BitmapUtil.allpicViews.remove(info);
					showPictures();
				}
			});
			pictures.addView(iv, new LinearLayout.LayoutParams(size, size));
		}
		// The size includes the tile: with 5 pictures the size is 6 and the tile is left out; with
		// 3 pictures the size is 4 and the selector may return 5+1-4=2 more.
		if (BitmapUtil.allpicViews.size() <= MAX_PICTURES) {
			ImageView add = new ImageView(this);
			add.setId(R.id.release_add_picture);
			add.setImageBitmap(BitmapUtil.allpicViews.get(0).getBitmap());
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MultiImageSelectorActivity.startSelect(ProductReleaseActivity.this, PICK,
							MAX_PICTURES + 1 - BitmapUtil.allpicViews.size(), false);
				}
			});
			pictures.addView(add, new LinearLayout.LayoutParams(size, size));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			// Stops adding once 5 pictures are in, so any further paths in the result are dropped.
			if (BitmapUtil.allpicViews.size() > MAX_PICTURES) {
				break;
			}
			// The bitmap is decoded at 174x174 for display only; upload later reads the full file
			// at path.
			Bitmap bitmap = Util.getLocalBitmap(path, 174, 174);
			if (bitmap == null) {
				Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
				continue;
			}
			PhotoInfo info = new PhotoInfo();
			info.setBitmap(bitmap);
			// Local pictures keep their path because upload needs it; isUpload stays false for
			// them until submit uploads them.
			info.setPath_absolute(path);
			info.setPath_file(path);
			BitmapUtil.allpicViews.add(info);
		}
		showPictures();
	}

	/** The draft as GoodsPreview reads it. */
	private Map<String, String> previewMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", text(name));
		map.put("lname", text(shortName));
		map.put("productExplain", text(explain));
		map.put("bulPositionNotice", text(notice));
		map.put("afterService", text(afterService));
		map.put("stock", text(stock));
		// A price that does not parse as a decimal reaches the preview as an empty string instead
		// of the raw text.
		map.put("shangbi", Util.isDouble(text(price)) ? text(price) : "");
		map.put("diannei", Util.isDouble(text(priceMarket)) ? text(priceMarket) : "");
		return map;
	}

	private static String text(EditText e) {
		return e.getText().toString().trim();
	}

	/**
	 * The credentials prefix used by every product web call; it needs UserInfo.getUser() to be
	 * non-null.
	 */
	private String login() {
		return "userId=" + Util.get(UserInfo.getUser().getUserId()) + "&md5Pwd=" + UserInfo.getMd5Pwd();
	}

	/** Edit mode: the product's fields, texts and pictures. */
	private void load() {
		Util.asynTask(this, "正在加载数据", new IAsynTask() {
			@Override
			public Serializable run() {
				// The same id parameter goes to all four calls; the product and its three texts
				// come from separate services.
				String id = "&id=" + Util.get(goodsid);
				List<GoodsResaseBean> list = new Web(Web.url, "/getProductById", login() + id).getList(GoodsResaseBean.class);
				// A null or empty list means there is no such product; updateUI then shows a
				// not-found message and changes nothing.
				if (list == null || list.isEmpty()) {
					return null;
				}
				HashMap<String, Serializable> map = new HashMap<String, Serializable>();
				map.put("product", list.get(0));
				// Any of the three texts may be null when getPlan returns nothing; updateUI turns
				// each null into "" through nullToEmpty.
				map.put("explain", new Web(Web.url, "/getProductExplainById", login() + id).getPlan());
				map.put("notice", new Web(Web.url, "/getBulPositionNoticeById", login() + id).getPlan());
				map.put("afterService", new Web(Web.url, "/getAfterServiceById", login() + id).getPlan());
				return map;
			}

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Toast.makeText(ProductReleaseActivity.this, "商品不存在", Toast.LENGTH_LONG).show();
					return;
				}
				Map<?, ?> map = (Map<?, ?>) runData;
				GoodsResaseBean goods = (GoodsResaseBean) map.get("product");
				name.setText(goods.getName());
				shortName.setText(goods.getShortName());
				price.setText(goods.getPrice());
				priceMarket.setText(goods.getPriceMarket());
				stock.setText(goods.getStock());
				explain.setText(nullToEmpty(map.get("explain")));
				notice.setText(nullToEmpty(map.get("notice")));
				afterService.setText(nullToEmpty(map.get("afterService")));
				// The path is a comma list: every "|" is removed first, then each non-blank
				// address becomes an uploaded entry, e.g. "a.jpg|,b.jpg" gives a.jpg and b.jpg.
				String path = goods.getPath() == null ? "" : goods.getPath().replace("|", "");
				for (String href : path.split(",")) {
					if (!Util.isNull(href.trim())) {
						addUploaded(href.trim());
					}
				}
				// Redraws at once to show placeholders; each bitmap that loads later triggers
				// another redraw.
				showPictures();
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(ProductReleaseActivity.this, "操作失败，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
			}
		});
	}

	private static String nullToEmpty(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A picture already on the server: kept by its address, its bitmap shown once loaded. */
	private void addUploaded(String href) {
		final PhotoInfo info = new PhotoInfo();
		// Marked as uploaded, so submit keeps its server path and does not send the picture again.
		info.setThisImagePath(href);
		info.setUpload(true);
		BitmapUtil.allpicViews.add(info);
		// The new ImageView exists only to drive the load; the bitmap is kept in the PhotoInfo,
		// and showPictures builds its own views from it.
		bmUtil.display(new ImageView(this), href, new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				info.setBitmap(bitmap);
				// The picture may have been removed before its load finished; in that case the row
				// is not redrawn.
				if (BitmapUtil.allpicViews.contains(info)) {
					showPictures();
				}
			}
		});
	}

	private void submit() {
		if (UserInfo.getUser() == null) {
			Util.show("请先登录", this);
			return;
		}
		if (Util.isNull(text(name))) {
			Util.show("请输入商品名称", this);
			return;
		}
		if (!Util.isDouble(text(price))) {
			Util.show("请输入正确的商品价格", this);
			return;
		}
		if (!Util.isNull(text(priceMarket)) && !Util.isDouble(text(priceMarket))) {
			Util.show("请输入正确的市场价格", this);
			return;
		}
		if (!Util.isInt(text(stock))) {
			Util.show("请输入正确的库存", this);
			return;
		}
		// A copy taken on the main thread without the add tile, so the background task iterates
		// its own list, not the static one the user can still change.
		final List<PhotoInfo> photos = new ArrayList<PhotoInfo>(
				BitmapUtil.allpicViews.subList(1, BitmapUtil.allpicViews.size()));
		// The fields are read now, before the task starts, so edits made during the upload are not
		// sent.
		final String fields = "&name=" + Util.get(text(name)) + "&shortName=" + Util.get(text(shortName))
				+ "&price=" + Util.get(text(price)) + "&priceMarket=" + Util.get(text(priceMarket))
				+ "&stock=" + Util.get(text(stock)) + "&productExplain=" + Util.get(text(explain))
				+ "&bulPositionNotice=" + Util.get(text(notice)) + "&afterService=" + Util.get(text(afterService));
		Util.asynTask(this, dataTag == 1 ? "正在保存商品..." : "正在发布商品...", new IAsynTask() {
			@Override
			public Serializable run() {
				StringBuilder image = new StringBuilder();
				for (PhotoInfo photo : photos) {
					// Pictures already on the server are skipped. A failed upload ends the whole
					// save with a message, while pictures uploaded before it stay marked, so a
					// retry does not send them again.
					if (!photo.isUpload()) {
						String uploaded;
						try {
							uploaded = upload(photo.getPath_absolute());
						} catch (Exception e) {
							uploaded = null;
						}
						if (uploaded == null) {
							return "图片上传失败，请重试";
						}
						photo.setThisImagePath(uploaded);
						photo.setUpload(true);
					}
					if (image.length() > 0) {
						image.append('|');
					}
					// The scheme, the host and a leading slash are stripped, so only the path
					// after the host is sent, e.g. "/img/a.jpg" becomes "img/a.jpg".
					image.append(photo.getThisImagePath().replaceFirst("^https?://[^/]+/", "").replaceFirst("^/", ""));
				}
				String params = login() + fields + "&image=" + Util.get(image.toString());
				if (dataTag == 1) {
					return new Web(Web.url, "/updateProduct", params + "&id=" + Util.get(goodsid)).getPlan();
				}
				return new Web(Web.url, "/addProduct", params).getPlan();
			}

			@Override
			public void updateUI(Serializable runData) {
				// Any answer that begins with "success" counts as success, whatever follows it.
				String answer = runData == null ? null : runData.toString();
				if (answer == null) {
					Util.show("网络错误，请重试！", ProductReleaseActivity.this);
				} else if (answer.startsWith("success")) {
					Toast.makeText(ProductReleaseActivity.this, dataTag == 1 ? "修改成功" : "发布成功",
							Toast.LENGTH_SHORT).show();
					// Clearing the static list ends the draft, so the next form and any preview
					// start without these pictures.
					BitmapUtil.allpicViews.clear();
					// The goods list is shown again, loaded afresh.
					if (GoodsReleaseActivity.releaseActivity != null) {
						GoodsReleaseActivity.releaseActivity.finish();
					}
					Util.showIntent(ProductReleaseActivity.this, GoodsReleaseActivity.class);
					finish();
				} else {
					Util.show(answer, ProductReleaseActivity.this);
				}
			}

			@Override
			public void onError(Throwable e) {
				Util.show("网络错误，请重试！", ProductReleaseActivity.this);
			}
		});
	}

	/** Uploads a local picture (ImageServiceUpLoad.asmx uploadImage); its full address, or null. */
	private String upload(String path) throws Exception {
		File file = new File(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			// The whole file is read into memory in 40960-byte chunks before it is Base64-encoded
			// into the request.
			byte[] buffer = new byte[40960];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The text after the last dot becomes imgType, e.g. ".../a.png" gives png; a path without
		// such a dot uses jpg.
		String type = path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.') + 1) : "jpg";
		String namespace = "http://imageservice.example/";
		SoapObject request = new SoapObject(namespace, "uploadImage");
		request.addProperty("userno", UserInfo.getUser().getUserNo());
		request.addProperty("userKey", "a");
		request.addProperty("userKeyPwd", "b");
		request.addProperty("image", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
		// The file name joins this activity's hash code and the path's hash with every minus sign
		// removed, e.g. 123 and -45 give "12345".
		request.addProperty("fName", ("" + hashCode() + path.hashCode()).replaceAll("-", ""));
		request.addProperty("imgType", type);
		request.addProperty("tag", 0);
		request.addProperty("end", 1);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		// ksoap2's dotNet flag shapes the envelope for the .asmx service that receives it.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE("http://" + Web.webImage1 + "/ImageServiceUpLoad.asmx").call(namespace + "uploadImage",
				envelope);
		String answer = "" + envelope.bodyIn;
		// The answer is the text of bodyIn; the address is whatever follows "success:", with a
		// trailing "; }" removed and then prefixed with the scheme and image host. Without the
		// marker the upload counts as failed and null is returned.
		int index = answer.indexOf("success:");
		if (index < 0) {
			return null;
		}
		return "http://" + Web.webImage1 + answer.substring(index + "success:".length()).replace("; }", "").trim();
	}
}
