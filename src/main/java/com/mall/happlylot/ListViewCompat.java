/*
 * A ListView subclass that adds no behavior; its two constructors let it be built from code or
 * from a layout file.
 */
package com.mall.happlylot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The ListView that holds SlideView rows (HapplyLotRule). */
public class ListViewCompat extends ListView {

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
