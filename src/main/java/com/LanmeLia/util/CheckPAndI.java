package com.LanmeLia.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Checks of a mobile number and of a (mainland) identity card number (callers show their own message). */
public class CheckPAndI {
	public static boolean isMobileNO(String phone, Context context) {
		return Util.isPhone(phone);
	}

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK = { '1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2' };

	/** 18 characters: 17 digits with a valid birth date, then the check digit (x in lower case), or 15 digits. */
	public static boolean isIdentityNo(String id, Context context) {
		return check(id == null ? "" : id.trim().toLowerCase(Locale.US));
	}

	private static boolean check(String id) {
		if (id.matches("^\\d{15}$")) {
			return validDate("19" + id.substring(6, 12));
		}
		if (!id.matches("^\\d{17}[\\dx]$") || !validDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		return CHECK[sum % 11] == id.charAt(17);
	}

	private static boolean validDate(String yyyyMMdd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		try {
			Date d = f.parse(yyyyMMdd);
			return d.before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
