/*
 * Lets the user replace up to five shop images shown in a GridViewAdapter grid. The grid is built
 * from the "paths" extra, split on ",,". Tapping a slot starts a picker, and onActivityResult tags
 * that slot with the chosen file and shows a scaled preview. The top-right button copies each
 * slot's tag into UpMerchant.imgList and closes the screen. The tag is the only record of a new
 * choice, so slots never picked produce an empty string.
 */
package com.mall.storeshrare;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.alainmall2.UpMerchant;
import com.LanmeLia.util.Util;

/**
 * 图片修改
 * 
 */
public class ImageViewUpLoad extends Activity{

	/**
	 * The codes 111 to 115 equal position + 111 from the adapter, and subtracting TO_SELECT_PHOTO1
	 * recovers the slot; for example, 113 gives slot 2.
	 */
	public final static int TO_SELECT_PHOTO1 = 111;
	
	public final static int TO_SELECT_PHOTO2 = 112;
	public final static int TO_SELECT_PHOTO3 = 113;
	public final static int TO_SELECT_PHOTO4 = 114;
	public final static int TO_SELECT_PHOTO5 = 115;
	
	private GridView imageList;
	private ImageView topright;
	private GridViewAdapter adapter;
	public String[] paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_upload);
		String pathstring = getIntent().getStringExtra("paths");
		// Each piece still carries its "--n" slot suffix, which the adapter parses.
		paths = pathstring.split(",,");
		Log.i("hres", getIntent().getStringExtra("paths"));
		imageList = (GridView)findViewById(R.id.imageList);
		adapter= new GridViewAdapter(ImageViewUpLoad.this,paths);
		imageList.setAdapter(adapter);
		topright = (ImageView) findViewById(R.id.topright);
		topright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int end=adapter.getCount();
				for(int i=0;i<end;i++){
					ImageView iv=(ImageView) adapter.getItem(i);
					Object tag =iv.getTag();
					// A null tag becomes "" so the slot stores an empty string instead of "null".
					if(Util.isNull(tag)){
						tag="";
					}
					UpMerchant.imgList[i]=tag+"";
					// finish() only schedules closing, so the loop still fills all five entries.
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			String picPath = data.getStringExtra("photo_path");
			int _122dp = Util.dpToPx(this,122);
			int _100dp = Util.dpToPx(this,100);
			Bitmap bm = Util.getLocalBitmap(picPath);
			Bitmap newBm = Util.zoomBitmap(bm, _122dp, _100dp);
			// Any result code other than RESULT_OK leaves the slot unchanged.
			ImageView item =(ImageView) adapter.getItem(requestCode - TO_SELECT_PHOTO1);
			// The tag is the file path that the top-right button later copies out and that getView
			// redraws from.
			item.setTag(picPath);
			item.setImageBitmap(newBm);
			// After the scaled preview is set, the decoded original is recycled. The null check
			// skips this when no bitmap was returned.
			if(bm!=null){
				bm.recycle();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
