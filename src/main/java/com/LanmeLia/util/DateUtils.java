/*
 * Parses a date text by trying six non-lenient patterns in order (with seconds, with minutes, date
 * only; dashes before slashes) and returns the first full match.
 */
package com.LanmeLia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	/** The date of a text like "2017-03-15 10:00:00" or "2017/3/15"; null when it does not parse. */
	public static Date getDate(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		for (String f : FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
				sdf.setLenient(false);
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = sdf.parse(s, pos);
				// Requiring the parse position to reach the end refuses trailing text:
				// "2017-03-15abc" under "yyyy-MM-dd" stops at index 10 of 13, so it is rejected.
				if (d != null && pos.getIndex() == s.length()) {
					return d;
				}
			} catch (Exception e) {
				// next format
			}
		}
		return null;
	}
}
