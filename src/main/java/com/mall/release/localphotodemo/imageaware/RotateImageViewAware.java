package com.mall.release.localphotodemo.imageaware;

import android.widget.ImageView;

/** A view to show a local picture in, with the picture's own file path. */
public class RotateImageViewAware {
	private final ImageView imageView;
	private final String path;

	public RotateImageViewAware(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	public ImageView getWrappedView() {
		return imageView;
	}

	public String getPath() {
		return path;
	}
}
