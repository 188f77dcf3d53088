/*
 * Builds a fixed five-slot grid of image views from entries of the form "url--n", placing each
 * entry in slot n-1. Each image shows a placeholder until its download finishes. getView hands
 * back the prebuilt view for a position. If the host activity has tagged that view with a local
 * file path, getView redraws it from that file. Tapping a slot opens SelectPicActivity with
 * request code position + 111, which the host maps back to the slot.
 */
package com.mall.storeshrare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

/**
 * gridView 图片加载
 *
 */
class GridViewAdapter extends BaseAdapter {
	/**
	 * The grid always has five slots: getCount returns 5 no matter how many paths were given, and
	 * slots with no entry stay null.
	 */
	private ImageView iv[] = new ImageView[5];

	private Activity c;

	private LayoutInflater inflater;

	private String[] paths;

	public GridViewAdapter(Activity c, String[] paths) {
		this.c = c;
		inflater = LayoutInflater.from(c);
		if (paths.length != 0) {
			for (int i = 0; i < paths.length; i++) {
				// The number after "--" is 1-based, so "a.jpg--3" fills iv[2].
				String[] pathindex = paths[i].split("--");
				int index = Integer.parseInt(pathindex[1]);
				String imagurl = pathindex[0].replace("img.shop.example", "203.0.113.10:2098");
				if (imagurl.contains("/images/2.bmp")|| pathindex[0]==null) {
					iv[index - 1] = new ImageView(c);
					iv[index - 1].setImageResource(R.drawable.zw174);
				} else {
					iv[index - 1] = new ImageView(c);
					Log.i("paths======index", index+"                 "+imagurl);
					// The placeholder stays visible until the asynchronous download replaces it.
					iv[index - 1].setImageResource(R.drawable.zw174);
					Util.asynDownLoadImage2(imagurl, iv[index - 1]);
				}
			}
		}
	}

	public int getCount() {
		return iv.length;
	}

	public Object getItem(int position) {
		return iv[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView i = iv[position];
		// A tag appears only after the user picks a new picture, and it holds that file's path;
		// the picture is scaled to 130dp by 100dp.
		if (i.getTag() != null) {
			int _100dp = Util.dpToPx(c, 100);
			int _130dp = Util.dpToPx(c, 130);
			Bitmap bm = Util.getLocalBitmap("" + i.getTag());
			i.setImageBitmap(Util.zoomBitmap(bm, _130dp, _100dp));
		}
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(c, SelectPicActivity.class);
				// Position 0 sends 111, matching ImageViewUpLoad.TO_SELECT_PHOTO1, so the result
				// comes back with the slot encoded.
				c.startActivityForResult(intent, position + 111);
			}
		});
		return i;
	}

}
