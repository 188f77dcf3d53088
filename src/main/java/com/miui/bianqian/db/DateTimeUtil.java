/*
 * Formats the current local date as yyyy-mm-dd and time as 24-hour hh:mm:ss, by way of
 * java.sql.Date and java.sql.Time.
 */
package com.miui.bianqian.db;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/**
 * @ClassName: DateTimeUtil
 * @Description: 获取当前的时间
 * 
 */
public final class DateTimeUtil {

	/**
	 * return current date
	 */
	public static String getDate() {
		Calendar c = Calendar.getInstance();
		// The deprecated java.sql.Date constructor expects the year minus 1900 and a zero-based
		// month, and Calendar.MONTH is already zero-based.
		int theYear = c.get(Calendar.YEAR)-1900;
		int theMonth = c.get(Calendar.MONTH);
		int theDay = c.get(Calendar.DAY_OF_MONTH);
		return new Date(theYear, theMonth, theDay).toString();
	}

	/**
	 * return current time
	 */
	public static String getTime() {
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY runs 0–23, so 2 pm gives "14:00:00" from Time.toString.
		int theHour = c.get(Calendar.HOUR_OF_DAY);
		int theMinute = c.get(Calendar.MINUTE);
		int theSecond = c.get(Calendar.SECOND);
		return new Time(theHour, theMinute, theSecond).toString();
	}
}
