// Stand-in for the dkzwm SmoothRefreshLayout's RefreshingListenerAdapter: told when a refresh begins.
package me.dkzwm.widget.srl;

public abstract class RefreshingListenerAdapter {
    /** isRefresh: true for a refresh (pull down), false for load-more. */
    public void onRefreshBegin(boolean isRefresh) {
    }
}
