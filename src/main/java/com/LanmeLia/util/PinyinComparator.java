package com.LanmeLia.util;

import com.mall.widget.CharacterParser;

/** Pinyin of a name (lower case, no tones; other characters kept). */
public class PinyinComparator {
	public static String converterToSpell(String chinese) {
		return new CharacterParser().getSelling(chinese);
	}
}
