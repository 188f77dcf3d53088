/*
 * On a layout pass, copies a view's measured height into the comment activity's viewhight field.
 */
package com.LanmeLia.alainmall2;

import android.view.View;
import android.view.ViewTreeObserver;

// Records the view's height once, after its first layout pass.
class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final LMSJCommentActivity activity;

    LayoutHeightListener(final LMSJCommentActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    public void onGlobalLayout() {
        // Unregisters first, so later layout passes leave the stored height unchanged.
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.activity.viewhight = this.view.getHeight();
    }
}
