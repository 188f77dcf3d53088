// Stand-in for the dkzwm MaterialSmoothRefreshLayout: a FrameLayout around the content; autoRefresh starts a refresh at once (no pull gesture or header is drawn).
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialSmoothRefreshLayout extends FrameLayout {
    private RefreshingListenerAdapter listener;
    private boolean refreshing;

    public MaterialSmoothRefreshLayout(Context context) {
        super(context);
    }

    public MaterialSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshingListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadMoreNoMoreData(boolean enable) {
    }

    /** The material look of the real layout; nothing to set here. */
    public void materialStyle() {
    }

    /** Starts a refresh now: the listener's onRefreshBegin(true) runs before this returns. */
    public boolean autoRefresh(boolean atOnce) {
        if (refreshing) return false;
        refreshing = true;
        if (listener != null) listener.onRefreshBegin(true);
        return true;
    }

    public void refreshComplete() {
        refreshing = false;
    }
}
