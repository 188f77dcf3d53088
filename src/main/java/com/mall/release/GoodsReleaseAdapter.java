/*
 * Shows a list of released goods, one row per bean, and lets the user mark rows and open details.
 * getView fills each recycled row from the bean at its position, loads the first image through
 * BitmapUtils and writes checkbox choices back into the bean's state. Tapping a row chains two
 * requests: getProductExplainById fetches the description, and its updateUI calls
 * getOneServiceGoods, which fetches the product, gathers picture paths and price, and opens a
 * preview. The context must be an Activity, because both requests cast it to one.
 */
package com.mall.release;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.productrelease.ProductReleaseInfo;
import com.LanmeLia.util.GetPictureHelp;
import com.LanmeLia.util.IAsynTask;
import com.LanmeLia.util.Util;
import com.LanmeLia.web.Web;
import com.lidroid.xutils.BitmapUtils;
import com.mall.model.GoodsResaseBean;
import com.mall.model.UserInfo;
import com.mall.release.imageutil.AsyncImageLoader;
import com.mall.release.imageutil.ImageCacheManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsReleaseAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial list with the caller's list, so setList and clear
	 * change the caller's list object as well.
	 */
	private List<GoodsResaseBean> list = new ArrayList<GoodsResaseBean>();

	private LayoutInflater flater;

	private Context context;

	/**
	 * Width in pixels passed by the caller; getView sizes each image to a quarter of it.
	 */
	private int width;

	private AsyncImageLoader imageLoader;
	private BitmapUtils bitmapUtil;
	private LinearLayout top_view;

	public GoodsReleaseAdapter(Context context, int width,
			List<GoodsResaseBean> list) {
		this.list = list;
		this.width = width;
		this.context = context;
		flater = LayoutInflater.from(context);
		ImageCacheManager cacheMgr = new ImageCacheManager(context);
		imageLoader = new AsyncImageLoader(context, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
		// 使用XUtil下载图片并缓存
		bitmapUtil = new BitmapUtils(context);

	}

	/**
	 * Appends rather than replaces, so call clear first to reload; the view refreshes afterwards.
	 */
	public void setList(List<GoodsResaseBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Does not notify the view; call updateUI after clearing so the list redraws.
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * 更新listview界面
	 * 
	 */
	public void updateUI() {
		notifyDataSetChanged();
	}

	/**
	 * 获得商品的条数
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates only when no recycled row is given. Every view below is looked up and set again
		// each time, because a recycled row still holds the previous item's text, visibility and
		// listeners.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_goods, null);
		}

		LinearLayout item = (LinearLayout) convertView
				.findViewById(R.id.item_goods_item);
		ImageView goods_img = (ImageView) convertView
				.findViewById(R.id.goods_img);
		TextView goods_name = (TextView) convertView
				.findViewById(R.id.goods_name);
		TextView goods_message = (TextView) convertView
				.findViewById(R.id.goods_message);
		TextView auditState = (TextView) convertView
				.findViewById(R.id.auditState);
		TextView proState_shang_pass = (TextView) convertView
				.findViewById(R.id.proState_shang_pass);
		TextView proState_xia_or_del = (TextView) convertView
				.findViewById(R.id.proState_xia_or_del);
		final CheckBox goods_select = (CheckBox) convertView
				.findViewById(R.id.goods_select);

		final GoodsResaseBean bean = list.get(position);

		Log.e("item信息", "信息" + bean.toString());
		
		// 设置文本信息
		goods_name.setText(list.get(position).getName());
		goods_message.setText(list.get(position).getShortName());
		auditState.setText(list.get(position).getAuditState());


		// Chooses the state label by substring match. Shelved or passed text goes to one label,
		// and off-shelf or deleted text goes to the other. A state matching neither leaves both
		// labels as the recycled row had them.
		if (list.get(position).getProState().contains("上架")
				|| list.get(position).getProState().contains("通过")) {
			proState_xia_or_del.setVisibility(View.GONE);
			proState_shang_pass.setVisibility(View.VISIBLE);
			proState_shang_pass.setText(list.get(position).getProState());
		} else if (list.get(position).getProState().contains("下架")
				|| list.get(position).getProState().contains("删除")) {
			proState_shang_pass.setVisibility(View.GONE);
			proState_xia_or_del.setVisibility(View.VISIBLE);
			proState_xia_or_del.setText(list.get(position).getProState());
		}

		String href = list.get(position).getImage().split("\\|")[0]
				.replaceAll("http://img.shop.example", "")
				.replaceAll("http://imgu.shop.example", "");
		href = "http://" + Web.webImage1 + "/" + href;

		// 设置图片的宽和高适配
		setImageWidthAndHeight(goods_img, 1, width / 4, (width * 1 / 4) - 20);
		// The size set just before is width/4 by width/4 - 20, so a width of 1080 gives 270 by
		// 250. The fallback drawable is set before display so that a failed load shows it.
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.new_yda__top_zanwu);
		bitmapUtil.display(goods_img, href);
		// 设置checkbox
		goods_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the box's result in the bean, "1" when checked and "2" when not. It then
				// redraws so that getView reapplies the box from the stored state.
				goods_select.toggle();
				if (goods_select.isChecked()) {
					list.get(position).setState("1");
				} else {
					list.get(position).setState("2");
				}
				notifyDataSetChanged();
			}
		});


		// 商品图片：打开商品预览
		goods_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the id and the whole unsplit image field to the preview screen.
				Intent intent = new Intent(context, a_Goods_PreView.class);
				intent.putExtra("goodsid", bean.getId());
				intent.putExtra("image", bean.getImage());
				context.startActivity(intent);
			}
		});

		// 商品整体
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the bean at this position when the click happens.
				getProductExplainById(list.get(position));
			}
		});

		/** 状态为0或1时，checkbox为未选择 */
		if (list.get(position).getState().equals("0")) {
			// A state other than "0", "1" or "2" matches none of these checks and keeps whatever
			// checked value the recycled box had.
			goods_select.setChecked(false);
		}
		if (list.get(position).getState().equals("1")) {
			goods_select.setChecked(false);
		}
		/** 状态为2时，checkbox为选择状态 */
		if (list.get(position).getState().equals("2")) {
			goods_select.setChecked(true);
		}

		return convertView;
	}

	/**
	 * 功能：设置图片的宽高适配
	 * 
	 */
	private void setImageWidthAndHeight(ImageView imageView, int state,
			int width, int height) {
		// A state of 1 expects the ImageView's parent to be a LinearLayout, and a state of 2
		// expects a RelativeLayout; a mismatched value throws ClassCastException. Width and height
		// are written into the existing params object.
		if (state == 1) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams(); // 取控件当前的布局参数
			linearParams.width = width;
			linearParams.height = height;
			imageView.getLayoutParams();
		}
		if (state == 2) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams(); // 取控件当前的布局参数
			linearParams.width = width;
			linearParams.height = height;
			imageView.getLayoutParams();
		}
	}

	/**
	 * 通过商品ID获取商品说明
	 */
	private void getProductExplainById(final GoodsResaseBean goods) {
		Util.asynTask2((Activity) context, "正在加载数据", new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
				if (runData == null) {
					Util.show("网络错误，请重试！", context);
				} else {
					// updateUI treats runData as the description string returned by run. The id
					// and name come from the tapped bean, and getOneServiceGoods adds pictures and
					// price.
					String string = (String) runData;
					ProductReleaseInfo productReleaseInfo = new ProductReleaseInfo();
					productReleaseInfo.setProductdescription((string));
					productReleaseInfo.setGoodsid(goods.getId());
					productReleaseInfo.setName(goods.getName());
					getOneServiceGoods(productReleaseInfo);
				}
			}

			@Override
			public Serializable run() {
				Web web = null;
				try {
					// The user id is URL-encoded in UTF-8, while the password hash and goods id
					// are appended as they are.
					web = new Web(Web.url,
							"/getProductExplainById",
							"userId="
									+ URLEncoder.encode(UserInfo.getUser()
											.getUserid(), "UTF-8") + "&md5Pwd="
									+ UserInfo.getMd5Pwd() + "&id="
									+ goods.getId());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String string = web.getPlan();
				return string;
			}

			@Override
			public void onError(Throwable e) {
				if (e instanceof SocketTimeoutException) {
					Util.show("网络错误，请重试！", context);
				} else {
					Util.show("操作失败，请检查网络是否连接后，再试一下", context);
				}
			}
		});
	}

	/**
	 * 根据产品ID查询单个产品的信息
	 * 
	 * @param productInfo
	 */
	public void getOneServiceGoods(final ProductReleaseInfo productInfo) {
		Util.asynTask2((Activity) context, "正在加载数据", new IAsynTask() {

			@SuppressWarnings({ "unused" })
			@Override
			public void updateUI(Serializable runData) {

				// runData is the map built in run, with the product list stored under key 1.
				if (runData != null) {
					List<GoodsResaseBean> productList = new ArrayList<GoodsResaseBean>();
					HashMap<Integer, List<GoodsResaseBean>> result = (HashMap<Integer, List<GoodsResaseBean>>) runData;
					List<GoodsResaseBean> list = result.get(1);

					// 商品图片路径存储集合
					List<String> image = new ArrayList<String>();

					// An empty result does nothing and shows no message.
					if (list.size() > 0) {

						// 处理商品图片路径
						String srt = list.get(0).getPath();
						String[] url;
						// Paths containing commas are split after every pipe is removed, so
						// "a.jpg|,b.jpg|" gives "a.jpg" and "b.jpg". A path without a comma is
						// kept whole, pipes included.
						if (srt.contains(",")) {
							url = srt.replace("|", "").split(",");
						} else {
							url = new String[] { srt };
						}

						for (int i = 0; i < url.length; i++) {
							Log.e("商品图片地址", "image" + url[i]);
							image.add(url[i]);
						}
						productInfo.setPictures(image);
						// Only the first returned product's paths and price are used. The preview
						// is then opened with mode 2 and an empty callback.
						productInfo.setPrice(list.get(0).getPrice());
						// 预览
						GetPictureHelp.PicturePreviewShow(context, productInfo,
								new GetPictureHelp.StateResh() {

									@Override
									public void callback() {
									}
								}, 2);

					}

				} else {

					Toast.makeText(context, "操作失败，请检查网络是否连接后，再试一下",
							Toast.LENGTH_LONG).show();
				}
			}

			@SuppressLint("UseSparseArrays")
			@Override
			public Serializable run() {
				// This request names the parameter "userid" and passes the id through Util.get
				// instead of URL-encoding it.
				Web web = new Web(Web.url, "/getProductById", "userid="
						+ Util.get(UserInfo.getUser().getUserId()) + "&md5Pwd="
						+ UserInfo.getMd5Pwd() + "&id=" + productInfo.getGoodsid());
				List<GoodsResaseBean> list = web.getList(GoodsResaseBean.class);
				HashMap<Integer, List<GoodsResaseBean>> map = new HashMap<Integer, List<GoodsResaseBean>>();
				// Wraps the list in a HashMap, which is Serializable, so it can be returned from
				// run; updateUI reads it back under key 1.
				map.put(1, list);
				return map;
			}

			@Override
			public void onError(Throwable e) {
				// Every failure here shows the same long toast. Unlike getProductExplainById, no
				// timeout case is handled separately.
				Toast.makeText(context, "操作失败，请检查网络是否连接后，再试一下",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
