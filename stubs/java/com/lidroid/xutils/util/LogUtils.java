// Stand-in for xUtils 2's LogUtils: writes to android.util.Log under the calling class's name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    private LogUtils() {
    }

    public static void e(String content) {
        Log.e(tag(), content);
    }

    private static String tag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        String c = st.length > 2 ? st[2].getClassName() : "LogUtils";
        return c.substring(c.lastIndexOf('.') + 1);
    }
}
