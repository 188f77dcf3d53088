package com.LanmeLia.alainmall2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings in one preferences file. getParam answers in the type of its default, whatever type
 * the value was stored with (an int stored under "version" is read back as a String).
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "share_data";

	public static void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor e = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			e.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else {
			e.putString(key, value == null ? null : value.toString());
		}
		e.apply();
	}

	public static Object getParam(Context context, String key, Object defaultValue) {
		Object v = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
		if (v == null) {
			return defaultValue;
		}
		if (defaultValue == null || defaultValue.getClass().isInstance(v)) {
			return v;
		}
		String s = v.toString();
		try {
			if (defaultValue instanceof String) return s;
			if (defaultValue instanceof Integer) return Integer.parseInt(s);
			if (defaultValue instanceof Boolean) return Boolean.parseBoolean(s);
			if (defaultValue instanceof Float) return Float.parseFloat(s);
			if (defaultValue instanceof Long) return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return v;
	}
}
