// Stand-in for ShareSDK's OnekeyShare: show() shares nowhere; it lets the customize callback see the parameters and records them in OnekeyShare.SHARED.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    /** Everything shown so far, oldest first (tests may clear it). */
    public static final List<Platform.ShareParams> SHARED = Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) { values.put("title", title); }

    public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }

    public void setUrl(String url) { values.put("url", url); }

    public void setAddress(String address) { values.put("address", address); }

    public void setComment(String comment) { values.put("comment", comment); }

    public void setText(String text) { values.put("text", text); }

    public void setSite(String site) { values.put("site", site); }

    public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }

    public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }

    public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }

    public void setLongitude(float longitude) { values.put("longitude", longitude); }

    public void setSilent(boolean silent) { values.put("silent", silent); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** The most recent share, or null. */
    public static Platform.ShareParams lastShared() {
        synchronized (SHARED) {
            return SHARED.isEmpty() ? null : SHARED.get(SHARED.size() - 1);
        }
    }

    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams(values);
        // The callback always gets a platform named Wechat in this stub, whereas ShareSDK calls it
        // for the platform the user chose.
        if (customizeCallback != null) customizeCallback.onShare(new Platform("Wechat"), params);
        SHARED.add(params);
    }
}
