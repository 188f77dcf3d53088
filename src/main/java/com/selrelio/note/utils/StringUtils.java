/*
 * Offers a static helper that cuts trailing spaces and newlines from text.
 */
package com.selrelio.note.utils;

public class StringUtils {

	/**
	 * 删除字符串末尾的空格和换行符
	 */
	public static String deleteEndSpace(String oldString) {
		int j = 0, i = 0;
		// Text that is only whitespace, tabs and carriage returns included, returns an empty
		// string.
		if (oldString.trim().equals(""))
			return "";
		if ((j = oldString.length()) > 0) {
			i = oldString.length() - 1;
			for (; i >= 0; i--) {
				// Only spaces and '\n' are skipped, so "ab\t\n" becomes "ab\t".
				if (oldString.charAt(i) != ' '&&oldString.charAt(i) != '\n') {
					j = i;
					break;
				}
			}
			if (j < oldString.length())
				return oldString.substring(0, j + 1);
			else
				return oldString.substring(0, j);
		} else
			return oldString;
	}
}
