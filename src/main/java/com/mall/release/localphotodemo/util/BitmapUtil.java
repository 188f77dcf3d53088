package com.mall.release.localphotodemo.util;

import com.mall.release.localphotodemo.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/** The pictures of the product being written; entry 0 is the "add a picture" tile. */
public class BitmapUtil {
	public static List<PhotoInfo> allpicViews = new ArrayList<PhotoInfo>();
}
