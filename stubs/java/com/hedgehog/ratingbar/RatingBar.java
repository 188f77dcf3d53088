// Stand-in for the hedgehog RatingBar: a row of five stars showing a score set by setStar (out of 5, halves rounded down).
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatingBar extends LinearLayout {
    private static final int STARS = 5;
    private float star;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) addView(new TextView(context));
        setStar(0);
    }

    public void setStar(float star) {
        this.star = Math.max(0, Math.min(STARS, star));
        for (int i = 0; i < STARS; i++) ((TextView) getChildAt(i)).setText(i < (int) this.star ? "\u2605" : "\u2606");
        setContentDescription(String.valueOf(this.star));
    }
}
