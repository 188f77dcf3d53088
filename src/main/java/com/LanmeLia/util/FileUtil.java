package com.LanmeLia.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	/** The app's directory on the external storage, ending in "/". */
	public static String FILE_FILE = Environment.getExternalStorageDirectory().getPath() + File.separator + "alainmall2"
			+ File.separator;
}
