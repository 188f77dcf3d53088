package com.LanmeLia.View;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Spacing around each RecyclerView item, in pixels, from the keys top_decoration, bottom_decoration,
 * left_decoration and right_decoration (a missing key gives 0).
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final HashMap<String, Integer> sizes;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> sizes) {
        this.sizes = sizes;
    }

    private int size(String key) {
        Integer v = sizes.get(key);
        return v == null ? 0 : v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(size("left_decoration"), size("top_decoration"), size("right_decoration"), size("bottom_decoration"));
    }
}
