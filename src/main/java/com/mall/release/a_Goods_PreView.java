/*
 * Shows a read-only preview of one product that the server returns for the goodsid in the
 * launching intent, with an edit button that reopens the product form. On create, views are bound
 * and the image pager is wired to an adapter over the shared picViews list. Then the intent is
 * read and two request streams start: one fetches the product record (name, prices, stock, image
 * paths), the other loads the package text, then the purchase notice, then the after-sale text,
 * each step starting only after the previous one returns a result. Images load asynchronously, one
 * per path, and join picViews only when loaded, so page order follows completion order, not path
 * order.
 */
package com.mall.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.productrelease.ProductReleaseActivity;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.mall.model.GoodsResaseBean;
import com.mall.model.UserInfo;
import com.mall.release.localphotodemo.bean.PhotoInfo;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_Goods_PreView extends Activity{
	private Context context;
	/**
	 * The same list object is handed to BannerAdapter, so adding a view here and then calling
	 * adapter.updata() adds a pager page.
	 */
	private List<ImageView> picViews = new ArrayList<ImageView>();
    private ViewPager picPager;
	private BannerAdapter adapter;
	private List<String> uploadedImage = new ArrayList<String>();
	private List<String> uploadImages = new ArrayList<String>();
	private Map<String, String> map = new HashMap<String, String>();
	private TextView name,shouhou,xuzhi,taocan;
	private TextView cons_price,market_price;
	/**
	 * Holds a single placeholder PhotoInfo, added in getInten.
	 */
	private List<PhotoInfo> allPhotoInfos = new ArrayList<PhotoInfo>();
	private TextView sb_price;
	private TextView kucun,topBianji;
	private BitmapUtils bmUtil;
	private String goodsid = "";
	private String image = "";
	private String imagePath = "";
	private int imageLong = 0;
	private ImageView topback;
	private List<Bitmap> bitList = new ArrayList<Bitmap>();
	/**
	 * Image URLs split from the product's path string in getOneServiceGoods.
	 */
	private String [] gooStrings;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_preview);
		init();
	}
	/**
	 * findView runs first because setListener attaches to views it binds, and the request
	 * callbacks started by getInten write into those fields.
	 */
	private void init(){
		findView();
		getInten();
		setListener();
	}
	protected void onResume() {
		super.onResume();
	};
	private void setListener(){
		topback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The edit button opens the product form in edit mode ("xiugai", dataTag 1), passing
		// through the same goodsid and image this screen received.
		topBianji.setVisibility(View.VISIBLE);
		topBianji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(a_Goods_PreView.this, ProductReleaseActivity.class);
				intent.putExtra("xiugai", "xiugai");
				intent.putExtra("dataTag", 1);
				intent.putExtra("goodsid", goodsid);
				intent.putExtra("image", image);
				startActivity(intent);
			}
		});
	}
	private void getInten(){
		// A null or empty goodsid skips both request streams, so the screen keeps its layout
		// defaults; the edit button still passes this value on.
		goodsid = getIntent().getStringExtra("goodsid");
		if(!TextUtils.isEmpty(goodsid)){
			Log.e("________goodsid", "" + goodsid);
			getOneServiceGoods(goodsid);
			getProductExplainById(goodsid);
		}
		
		image = getIntent().getStringExtra("image");
		// Decodes the issue_tjtx drawable into the placeholder PhotoInfo appended to
		// allPhotoInfos.
		Bitmap bitmap = getBitmapFromResources(this,R.drawable.issue_tjtx);
		PhotoInfo photoInfo = new PhotoInfo();
		photoInfo.setBitmap(bitmap);
		allPhotoInfos.add(photoInfo);
	}
	/**
	 * BitmapFactory.decodeResource returns null if the resource cannot be decoded.
	 */
	public static Bitmap getBitmapFromResources(Activity act, int resId) {  
        Resources res = act.getResources();  
        return BitmapFactory.decodeResource(res, resId);  
    } 
	
	private void findView(){
		bmUtil = new BitmapUtils(this);
		// Load-failure image for bmUtil, which setImage uses.
		bmUtil.configDefaultLoadFailedImage(R.drawable.new_yda__top_zanwu);
		
		name = (TextView) findViewById(R.id.name);
		sb_price = (TextView) findViewById(R.id.sb_price);
		// setFlags replaces every paint flag, anti-aliasing included, which is why the next line
		// turns anti-aliasing back on.
		sb_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		sb_price.getPaint().setAntiAlias(true);
		cons_price = (TextView) findViewById(R.id.cons_price);
		market_price = (TextView) findViewById(R.id.market_price);
		kucun = (TextView) findViewById(R.id.kucun);
		topback = (ImageView) findViewById(R.id.topback);
		taocan = (TextView) findViewById(R.id.taocan);
		xuzhi = (TextView) findViewById(R.id.xuzhi);
		shouhou = (TextView) findViewById(R.id.shouhou);
		topBianji = (TextView) findViewById(R.id.goods_bianji);
		
	    picPager = (ViewPager)findViewById(R.id.product_detail_pager);
	    // The adapter is created once, over picViews itself.
	    if(adapter == null){
	    	adapter = new BannerAdapter(picViews);
	    }
	    initProductImages();
	}
	/**
	 * 初始化图片数据
	 */
	private void initProductImages(){
		final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		picPager.setAdapter(adapter);
		picPager.setCurrentItem(0);
	    // During ACTION_MOVE the enclosing ScrollView is told not to intercept, so swipes reach
	    // the pager instead of scrolling the page; any other action hands interception back.
	    // Returning false lets the pager still handle the event.
	    picPager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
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
	    
		picPager.setOnPageChangeListener(new OnPageChangeListener() {

			// This method will be invoked when the current page is scrolled
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}

			// Called once the scroll state has changed
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				 picPager.setCurrentItem(position);
			}

		});
	}
	/**
	 * Each page is one of the ImageViews in the list; instantiateItem returns the view it added,
	 * which is why isViewFromObject can compare by identity.
	 */
	public class BannerAdapter extends PagerAdapter{
		private List<ImageView> picViews = new ArrayList<ImageView>();
		public BannerAdapter(List<ImageView> picViews){
			// Keeps the caller's list reference, so additions the activity makes show up here.
			this.picViews = picViews;
		}
		public void updata(){
			notifyDataSetChanged();
		}
		//删除集合中的所有数据
		public void clear(){
			if(picViews.size() > 0){
				picViews.clear();
			}
		}
		//添加集合中的数据
		public void setList(List<ImageView> picViews){
			this.picViews.addAll(picViews);
		}
		@Override
		public int getCount() {
			// The count is the live list size, so updata() must follow any change to the list for
			// the pager to see it.
			return picViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(picViews.get(position));
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(picViews.get(position));
			  return picViews.get(position);
		}
	 }
	/**
	 * Two-pass decode: the first pass, with inJustDecodeBounds set, fills only outWidth and
	 * outHeight (decodeFile returns null), and the second decodes pixels subsampled by the
	 * computed factor.
	 */
	private Bitmap fileToBitmap(File file,int width,int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = caculateInSampleSize(options, width, height);
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return bitmap;
	}
	
	/**
	 * Picks the smaller of the rounded height and width ratios. Example: a 2000x1500 image with
	 * 460x460 requested gives heightRatio round(3.26)=3 and widthRatio round(4.35)=4, so 3. An
	 * image within both limits keeps 1.
	 */
	private int caculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	//查询商品
		public void getOneServiceGoods(final String goodsid){
			// run() executes the request away from the UI and returns the list wrapped in a
			// HashMap under key 1; updateUI reads it back. A null result shows a network-failure
			// toast.
			Util.asynTask(a_Goods_PreView.this, "正在加载数据", new IAsynTask() {
				public void updateUI(Serializable result) {
					if(result!=null){
						List<GoodsResaseBean> list = new ArrayList<GoodsResaseBean>();
						// Key 1 matches the map.put(1, list) in run().
						list= (List<GoodsResaseBean>) ((HashMap) result).get(1);
						// An empty list leaves every field as it was, with no message.
						if(list.size()>0){
							if(!Util.isNull(list.get(0).getName())){
								name.setText(list.get(0).getName());
							}
							DecimalFormat df = new DecimalFormat("#0.00");
							// An empty market price blanks the field; a numeric one becomes "￥"
							// plus two decimals, e.g. "12.5" becomes "￥12.50". Any other value
							// leaves the field unchanged.
							if (TextUtils.isEmpty(list.get(0).getPriceMarket())){
								market_price.setText("");
							}
							else if (Util.isDouble(list.get(0).getPriceMarket())) {
								market_price.setText("￥" + df.format(Double.parseDouble(list.get(0).getPriceMarket())));
							}
							kucun.setText("商品库存：" + list.get(0).getStock());
							// Shows the price as an integer: "19.999" becomes "19.99" via deleteX,
							// then 19.99 is cast to 19.
							cons_price.setText((int)Double.parseDouble(deleteX(list.get(0).getPrice()))+"");
							// Struck-through market price, normalized by deleteX, e.g. "8" becomes
							// "￥8.00".
							if (!TextUtils.isEmpty(list.get(0).getPriceMarket())) sb_price.setText("￥"+deleteX(list.get(0).getPriceMarket()));
							String goodsImagePath = list.get(0).getPath();
							// Every "|" is stripped before splitting on commas, e.g.
							// "a.jpg|,b.jpg|" gives ["a.jpg", "b.jpg"]. A path without a comma is
							// kept whole, "|" included.
							if(goodsImagePath.contains(",")){
								gooStrings = goodsImagePath.replace("|", "").split(",");
							}else {
								gooStrings = new String[]{goodsImagePath};
							}
							
							for(int i=0; i < gooStrings.length; i++){
								final ImageView imageView = new ImageView(a_Goods_PreView.this);
								
								String url = gooStrings[i];
								
								
								// Each URL loads into its own new ImageView at 460x460 with a
								// Picasso Callback. A view becomes a page only on success with a
								// drawable, so failed images add no page.
								com.LanmeLia.util.BitmapUtils.loadBitmap(
										url,
										imageView, 460, 460, new Callback() {

											@Override
											public void onSuccess() {
												if(imageView.getDrawable() != null){
													picViews.add(imageView);
													adapter.updata();
												}
											}

											@Override
											public void onError() {

											}
										});
							}
					}
					}else {
						Toast.makeText(a_Goods_PreView.this, "操作失败，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
					}
				}
				@SuppressLint("UseSparseArrays") 
				public Serializable run() {
					// HashMap is Serializable, which lets the list pass through the Serializable
					// result of run().
					HashMap<Integer, List<GoodsResaseBean>> map = new HashMap<Integer, List<GoodsResaseBean>>();
					// Sends the user id, the MD5 password and the product id as the query.
					Web web = new Web(Web.url, "/getProductById", "userid="
							+ Util.get(UserInfo.getUser().getUserId()) + "&md5Pwd=" + UserInfo.getMd5Pwd()+ "&id="+goodsid);
					List<GoodsResaseBean> list = web.getList(GoodsResaseBean.class);
					map.put(1, list);
					return map;
				}
				
				public void onError(Throwable e) {
					Toast.makeText(a_Goods_PreView.this, "操作失败，请检查网络是否连接后，再试一下", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		/**
		 * Builds a 460x460, center-cropped ImageView from a drawable resource id.
		 */
		private ImageView getImageView(int id){
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(id);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(460, 460);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			return imageView;
		}
		
		//小数部分规整为两位
		private  String deleteX(String str){
			String end ="";
			if(str.indexOf(".") != -1){
			    String shuch = str.split("\\.")[1];
			    if(shuch.length() ==4){
			    	shuch = shuch.substring(0,shuch.length()-2);
			    }else if(shuch.length() == 3){
			    	shuch = shuch.substring(0, shuch.length() - 1);
			    }else if(shuch.length() == 1){
			    	shuch =  shuch + "0";
			    }
			     end = str.split("\\.")[0]  +"."+shuch;
			     return end;
			}else{
				 return end = str +".00";
			}
		}
	/**
	 * 加载网络图片，失败时显示默认图
	 */
	private void setImage(final ImageView logo, final String href, final int index, final int state) {
		bmUtil.display(logo, href, new DefaultBitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				List<Object> list = new ArrayList<Object>();
				list.add(bitmap);
				list.add(index);
				Message msg = new Message();
				if (state == 1) {
					msg.what = 1;
					msg.obj = list;
				} else {
					if (2 == state) {
						uploadImages.add(href);
					}
					PhotoInfo info = new PhotoInfo();
					info.setBitmap(bitmap);
					info.setThisImagePath(href);
					info.setUpload(true);
					List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
					infos.add(info);
				}
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

			@Override
			public void onLoadFailed(View container, String uri,
					Drawable drawable) {
				logo.setImageResource(R.drawable.new_yda__top_zanwu);
			}

		});
	}
	
	/**
	 * First link of the text chain: package text, then purchase notice, then after-sale text. A
	 * null result stops the chain with a message, and onError reports only socket timeouts, so
	 * other failures stop it silently.
	 */
	private void getProductExplainById(final String goodsid) {
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable result) {
				if (result == null) {
					Util.show("网络错误，请重试！",a_Goods_PreView.this);
				} else {
					String restring = (String) result;
					taocan.setText(restring);
					getBulPositionNoticeById(goodsid);
				}
			}
			
			@Override
			public Serializable run() {
				Web web = null;
				try {
					// The user id is URL-encoded as UTF-8 here, unlike in the product request,
					// which passes Util.get(getUserId()).
					web = new Web(Web.url, "/getProductExplainById", "userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),
									"UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd() + "&id="+goodsid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The plain-text result of getPlan is returned as the text to display.
				String plan = web.getPlan();
				return plan;
			}
			
			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！",a_Goods_PreView.this);
				}
			}
		});
	}
	/**
	 * Second link: fills xuzhi from the notice endpoint, with the same null and timeout handling.
	 */
	private void getBulPositionNoticeById(final String goodsid) {
		Util.asynTask(new IAsynTask() {
			
			@Override
			public void updateUI(Serializable result) {
				if (result == null) {
					Util.show("网络错误，请重试！",a_Goods_PreView.this);
				} else {
					String restring = (String) result;
					xuzhi.setText(restring);
					// The after-sale request starts only after the notice text has arrived.
					getAfterServiceById(goodsid);
				}
			}
			
			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.url, "/getBulPositionNoticeById", "userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),
									"UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd() + "&id="+goodsid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String plan = web.getPlan();
				return plan;
			}
			
			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！",a_Goods_PreView.this);
				}
			}
		});
	}
	
	/**
	 * Last link: fills shouhou and starts nothing further.
	 */
	private void getAfterServiceById(final String goodsid) {
		Util.asynTask(new IAsynTask() {
			
			@Override
			public void updateUI(Serializable result) {
				if (result == null) {
					Util.show("网络错误，请重试！",a_Goods_PreView.this);
				} else {
					String restring = (String) result;
					shouhou.setText(restring);
				}
			}
			
			@Override
			public Serializable run() {
				Web web = null;
				try {
					web = new Web(Web.url, "/getAfterServiceById", "userId="
							+ URLEncoder.encode(UserInfo.getUser().getUserid(),
									"UTF-8") + "&md5Pwd="
							+ UserInfo.getMd5Pwd() + "&id="+goodsid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String plan = web.getPlan();
				return plan;
			}
			
			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！",a_Goods_PreView.this);
				}
			}
		});
	}
	
}
