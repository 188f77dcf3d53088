// Stand-in for BaseRecyclerViewAdapterHelper's generated R: the one resource the code reads from it, the app's own app_name.
package com.chad.library;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = com.LanmeLia.alainmall2.R.string.app_name;

        private string() {
        }
    }
}
