/*
 * Empties app storage directories. Each clean method resolves a directory from the Context, or
 * from a path, and passes it to deleteChildren, which removes the contents but keeps the directory
 * itself. cleanApplicationData runs the five Context-based cleans in turn, then one custom clean
 * per extra path.
 */
package com.LanmeLia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Deletes the app's caches, databases, preferences and files. */
public class DataCleanManager {
	public DataCleanManager() {
	}

	public static void cleanInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	public static void cleanDatabases(Context context) {
		// The databases and shared_prefs directories are looked up beside the files directory,
		// under its parent directory.
		deleteChildren(new File(context.getFilesDir().getParentFile(), "databases"));
	}

	public static void cleanSharedPreference(Context context) {
		deleteChildren(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
	}

	public static void cleanFiles(Context context) {
		deleteChildren(context.getFilesDir());
	}

	public static void cleanExternalCache(Context context) {
		// The external cache is only touched while storage is mounted; a null directory from
		// getExternalCacheDir is skipped by deleteChildren.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteChildren(context.getExternalCacheDir());
		}
	}

	public static void cleanCustomCache(String path) {
		deleteChildren(new File(path));
	}

	/** Everything above, plus the given directories. */
	public static void cleanApplicationData(Context context, String... dirs) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanDatabases(context);
		cleanSharedPreference(context);
		cleanFiles(context);
		if (dirs != null) {
			for (String d : dirs) {
				cleanCustomCache(d);
			}
		}
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// A subdirectory is emptied first because File.delete fails on a non-empty directory. The
		// results of delete are ignored, so a file that cannot be removed is simply left.
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
