/*
 * Registers for AMap network location updates when the service is created and keeps the newest fix
 * in a static field that outlives any one binding. Bound screens reach the service through
 * LocationBinder, and the static getters read the same fix. The getters return null until a first
 * location arrives. Updates stop when the service is destroyed, but the last fix stays readable.
 */
package com.LanmeLia.alainmall2;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * Keeps the device's last location (AMap) for the screens that fill in an address. Bound screens
 * read it through LocationBinder; the static getters give the last fix to everyone.
 */
public class LocationService extends Service implements AMapLocationListener {
	public static final String TAG = "com.LanmeLia.alainmall2.LocationService";

	/**
	 * Static so callers without a binding can read it; only non-null fixes replace it.
	 */
	private static AMapLocation location;
	private LocationManagerProxy proxy;
	private final LocationBinder binder = new LocationBinder();

	public class LocationBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		proxy = LocationManagerProxy.getInstance(this);
		// Asks for an update at most every 2000 ms or every 10 m of movement.
		proxy.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (proxy != null)
			proxy.removeUpdates(this);
		super.onDestroy();
	}

	public static AMapLocation getLocation() {
		return location;
	}

	public static String getProvince() {
		return location == null ? null : location.getProvince();
	}

	public static String getCity() {
		return location == null ? null : location.getCity();
	}

	public static String getDistrict() {
		return location == null ? null : location.getDistrict();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null)
			location = aMapLocation;
	}

	@Override
	public void onLocationChanged(Location loc) {
		// The plain Location callback forwards only AMap fixes and ignores other Location objects.
		if (loc instanceof AMapLocation)
			onLocationChanged((AMapLocation) loc);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
