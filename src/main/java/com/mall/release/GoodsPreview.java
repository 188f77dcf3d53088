/*
 * Shows a goods preview in a popup: values from a string map fill the text views, and the pictures
 * held in BitmapUtil.allpicViews become pages of a ViewPager. Callers construct it, then call
 * onCreate, which inflates the layout, fills the text, builds one ImageView per picture, sets up
 * the pager, and finally creates a new PopupWindow and shows it below the anchor view. Each
 * picture is loaded one of three ways: a remote path swapped to the 460 size through
 * AsyncImageLoader, a local file decoded at reduced size, or a thumbnail URL through
 * UniversalImageLoadTool.
 */
package com.mall.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.LanmeLia.alainmall2.R;
import com.mall.release.imageutil.AsyncImageLoader;
import com.mall.release.imageutil.ImageCacheManager;
import com.mall.release.localphotodemo.bean.PhotoInfo;
import com.mall.release.localphotodemo.imageaware.RotateImageViewAware;
import com.mall.release.localphotodemo.util.BitmapUtil;
import com.mall.release.localphotodemo.util.ThumbnailsUtil;
import com.mall.release.localphotodemo.util.UniversalImageLoadTool;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsPreview {

	private Context context;
	private View views;
	private TextView name;
	private TextView sb_price;
	private TextView cons_price;
	private TextView market_price;
	private TextView kucun;
	private TextView taocan;
	private TextView xuzhi;
	private TextView shouhou;
	private ImageView topback;
	private PopupWindow distancePopup;
	private View pview;
	private Map<String, String> map;
	private List<ImageView> picViews = new ArrayList<ImageView>();
	private LayoutInflater inflater;

	public GoodsPreview(Context context, PopupWindow popupWindow,
			Map<String, String> map, View view) {
		this.context = context;
		this.views = view;
		this.distancePopup = popupWindow;
		this.map = map;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Decodes twice: first only the bounds, to learn the size, then the pixels with a sample size
	 * taken from those bounds.
	 */
	private Bitmap fileToBitmap(File file, int select_width, int select_height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 获取图片大小
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		options.inJustDecodeBounds = false;// decode物理内存
		options.inSampleSize = caculateInSampleSize(options, select_width,
				select_height);

		options.inDither = false;// 抖动处理
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;// 设置解码
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * The smaller of the two rounded ratios is used, so the result stays at least about the
	 * requested size. Example: 2000x1000 against 460x460 gives w 4, h 2, so sample 2 and a
	 * 1000x500 bitmap.
	 */
	private int caculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int h_ratio = Math.round((float) height / (float) reqHeight);
			int w_ratio = Math.round((float) width / (float) reqWidth);

			if (h_ratio < w_ratio) {
				inSampleSize = h_ratio;
			} else {
				inSampleSize = w_ratio;
			}
		}
		return inSampleSize;
	}

	public void onCreate() {
		pview = inflater.inflate(R.layout.goods_preview, null, false);
		name = (TextView) pview.findViewById(R.id.name);
		sb_price = (TextView) pview.findViewById(R.id.sb_price);
		cons_price = (TextView) pview.findViewById(R.id.cons_price);
		market_price = (TextView) pview.findViewById(R.id.market_price);
		kucun = (TextView) pview.findViewById(R.id.kucun);
		topback = (ImageView) pview.findViewById(R.id.topback);
		taocan = (TextView) pview.findViewById(R.id.taocan);
		xuzhi = (TextView) pview.findViewById(R.id.xuzhi);
		shouhou = (TextView) pview.findViewById(R.id.shouhou);

		String s = map.get("name") + map.get("lname");

		taocan.setText(map.get("productExplain"));
		xuzhi.setText(map.get("bulPositionNotice"));
		shouhou.setText(map.get("afterService"));
		name.setText(map.get("name"));
		kucun.setText("商品库存:" + map.get("stock"));
		DecimalFormat df = new DecimalFormat("#0.00");
		// Empty diannei shows only the label. Otherwise the value is parsed and shown with two
		// decimals, e.g. "12.5" becomes "￥12.50"; non-numeric text throws.
		if (TextUtils.isEmpty(map.get("diannei"))) {
			market_price.setText("店内售价：");
		} else {
			market_price.setText("店内售价："
					+ "￥"
					+ df.format(Double.parseDouble(map.get("diannei"))));
		}
		// The value is truncated toward zero, e.g. "12.9" shows "12"; an empty value leaves the
		// view untouched.
		if (!TextUtils.isEmpty(map.get("shangbi"))) {
			sb_price.setText(""
					+ (int) Double.parseDouble(map.get("shangbi")));
		}
		// 先删掉以前的
		cons_price.setText("");

		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		AsyncImageLoader imageLoader = new AsyncImageLoader(context,
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// The loop starts at index 1, so the first entry gets no page. Four entries give three
		// pages.
		for (int i = 1; i < BitmapUtil.allpicViews.size(); i++) {
			ImageView iv = new ImageView(context);
			if (BitmapUtil.allpicViews.get(i).getBitmap() != null) {

				if (BitmapUtil.allpicViews.get(i).getThisImagePath() != null) {
					// 换成460尺寸的图片地址
					String path = BitmapUtil.allpicViews.get(i).getThisImagePath()
							.replaceAll("174_174_", "460_460_");
					imageLoader.loadBitmap(iv, path, false, 460, 460);
				} else {
					String path = BitmapUtil.allpicViews.get(i).getPath_absolute();
					iv.setImageBitmap(fileToBitmap(new File(path), 460, 460));
				}
			} else {
				// Entries without a bitmap are shown from their thumbnail URL, with zw174 as the
				// placeholder.
				PhotoInfo photo = BitmapUtil.allpicViews.get(i);
				if (photo != null) {
					String GOODS_IMAGEURL =  ThumbnailsUtil.MapgetHashValue(photo.getImage_id(), photo.getPath_file());
					RotateImageViewAware aware = new RotateImageViewAware(iv,
							photo.getPath_absolute());
					UniversalImageLoadTool.disPlay(GOODS_IMAGEURL, aware,
							R.drawable.zw174);
				}
			}
			picViews.add(iv);
		}
		initProductImages();

		topback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the field when clicked, so it dismisses the popup built by
				// initpoputwindow, not the one passed in.
				distancePopup.dismiss();
			}
		});
		// Must run after the page setup and before showing, because it replaces distancePopup with
		// a new window holding pview.
		initpoputwindow(pview);
		distancePopup.showAsDropDown(views);

	}

	/**
	 * 初始化商品详情页广告
	 */
	private void initProductImages() {
		final ViewPager picPager = (ViewPager) pview
				.findViewById(R.id.product_detail_pager);
		final ScrollView scroll = (ScrollView) pview.findViewById(R.id.scroll);
		picPager.setAdapter(new BannerAdapter());
		picPager.setCurrentItem(0);
		// During a move, the scroll view is kept from taking the touch so horizontal swipes reach
		// the pager. Any other action releases it again, and returning false lets the pager still
		// handle the event.
		picPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					scroll.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					scroll.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					scroll.requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}

		});

		picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				picPager.setCurrentItem(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
	/**
	 * 弹出窗口
	 */
	private void initpoputwindow(View v) {
		// Full width (-1), height fitted to content (-2), focusable, so it takes key and touch
		// input.
		distancePopup = new PopupWindow(v, -1, -2, true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);
		// Outside touches only dismiss a popup that has a background drawable set on older
		// platform versions.
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
		distancePopup.setAnimationStyle(R.style.popupanimation);

	}

	/**
	 * The pages are the prebuilt ImageViews themselves. instantiateItem returns the view it adds,
	 * so identity comparison is enough to match pages.
	 */
	public class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GoodsPreview.this.picViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(picViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(picViews.get(position));
			return picViews.get(position);
		}
	}

}
