package com.mall.release.localphotodemo.bean;

import android.graphics.Bitmap;

/**
 * One picture of a product being written: a local file (path_absolute, image_id and path_file
 * from the picker) or an uploaded one (thisImagePath, upload true), with its decoded bitmap.
 */
public class PhotoInfo {
	private Bitmap bitmap;
	private String thisImagePath;
	private boolean upload;
	private String path_absolute;
	private String path_file;
	private int image_id;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getThisImagePath() {
		return thisImagePath;
	}

	public void setThisImagePath(String thisImagePath) {
		this.thisImagePath = thisImagePath;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}
}
