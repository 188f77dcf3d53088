/*
 * Gives one shared pinyin parser, created lazily; getInstance is synchronized, so concurrent first
 * calls still create only one.
 */
package com.LanmeLia.util;

/** Pinyin of Chinese text (see com.mall.widget.CharacterParser). */
public class CharacterParser extends com.mall.widget.CharacterParser {
	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}
}
