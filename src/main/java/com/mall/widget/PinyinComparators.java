/*
 * Comparator that sorts ShopUserModel lists by sort letter.
 */
package com.mall.widget;

import com.mall.model.ShopUserModel;

import java.util.Comparator;

/** Orders users by their sort letter: "@" first, "#" last, else alphabetically. */
public class PinyinComparators implements Comparator<ShopUserModel> {
	@Override
	public int compare(ShopUserModel o1, ShopUserModel o2) {
		// A missing letter counts as "#", so null against "B" returns 1 and sorts after it; "@"
		// sorts before everything.
		String a = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String b = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (a.equals(b)) {
			return 0;
		}
		if (a.equals("@") || b.equals("#")) {
			return -1;
		}
		if (a.equals("#") || b.equals("@")) {
			return 1;
		}
		return a.compareTo(b);
	}
}
