/*
 * Turns Chinese text into pinyin through pinyin4j, one character at a time, with the output format
 * fixed once in the constructor.
 */
package com.mall.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of Chinese text: each Chinese character becomes its (first) reading, lower case without
 * tones; other characters are kept. Also reachable as com.LanmeLia.util.CharacterParser.getInstance().
 */
public class CharacterParser {
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public CharacterParser() {
		// Lower case, no tone marks, and ü written as v.
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Null gives "". Characters up to 127 are copied unchanged. Others take their first reading,
	 * or stay as they are when pinyin4j returns none or throws.
	 */
	public String getSelling(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] py = null;
			if (c > 127) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					py = null;
				}
			}
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
