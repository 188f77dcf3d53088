// Stand-in for AMap's LocationManagerProxy: there is no location service here, so requested updates never deliver a fix.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
    }

    public void removeUpdates(AMapLocationListener listener) {
    }
}
