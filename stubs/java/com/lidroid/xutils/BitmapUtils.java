// Stand-in for xUtils 2's BitmapUtils: loads an image (http address or local file) on a background thread and shows it in a view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Context context;
    private int failedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.failedImage = resId;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new DefaultBitmapLoadCallBack<T>());
    }

    public <T extends View> void display(final T container, final String uri, final DefaultBitmapLoadCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap b = null;
                try {
                    b = load(uri);
                } catch (Exception ignored) {
                }
                final Bitmap bitmap = b;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // The load source is always URI in this stub; xUtils reports a memory
                            // or disk cache hit when it has one.
                            callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                        } else {
                            Drawable d = null;
                            if (failedImage != 0) {
                                try {
                                    d = context.getResources().getDrawable(failedImage);
                                } catch (RuntimeException ignored) {
                                }
                            }
                            callBack.onLoadFailed(container, uri, d);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String uri) throws Exception {
        if (uri == null || uri.isEmpty()) return null;
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        // Unlike xUtils, this stub sends http addresses to the host in the mall.server property
        // and keeps no memory or disk cache, so every display call loads the image again.
        HttpURLConnection c = (HttpURLConnection) new URL(rewrite(uri)).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = c.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }

    /** Replaces scheme+host+port with the system property mall.server when it is set. */
    private static String rewrite(String url) {
        String server = System.getProperty("mall.server");
        if (server == null || server.isEmpty()) return url;
        int start = url.indexOf("://");
        int slash = start < 0 ? -1 : url.indexOf('/', start + 3);
        String rest = slash < 0 ? "" : url.substring(slash);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }
}
