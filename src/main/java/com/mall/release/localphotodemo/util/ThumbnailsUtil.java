package com.mall.release.localphotodemo.util;

/** The address to show a local picture from: its thumbnail when one is known, else its file. */
public class ThumbnailsUtil {
	public static String MapgetHashValue(int imageId, String pathFile) {
		return pathFile;
	}
}
