/*
 * Works out the pixel size to decode an ImageView's picture at, choosing width and height
 * separately through the same four-step fallback in pick. Neither value ever comes out below 1.
 */
package com.LanmeLia.View;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The size to draw an ImageView's picture at: its measured size, else its layout size, else its
 * maximum size, else the screen's.
 */
public class ImageSizeUtil {

    public static class ImageSize {
        public int width;
        public int height;
    }

    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize size = new ImageSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // A layout size of MATCH_PARENT (-1) or WRAP_CONTENT (-2) is not positive, so it falls
        // through to the next step.
        size.width = pick(imageView.getWidth(), lp == null ? 0 : lp.width, imageView.getMaxWidth(), metrics.widthPixels);
        size.height = pick(imageView.getHeight(), lp == null ? 0 : lp.height, imageView.getMaxHeight(), metrics.heightPixels);
        return size;
    }

    private static int pick(int measured, int layout, int max, int screen) {
        if (measured > 0)
            return measured;
        if (layout > 0)
            return layout;
        // An unset maximum reads as Integer.MAX_VALUE; excluding it makes an unbounded view use
        // the screen size instead.
        if (max > 0 && max < Integer.MAX_VALUE)
            return max;
        return Math.max(1, screen);
    }
}
