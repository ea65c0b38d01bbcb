/*
 * Asks the system LocationManager whether the GPS provider is on, and for its last known fix,
 * which is null when GPS has none.
 */
package com.bradanor.sjt.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * GPS定位
 */
public class LocationUtil {

	/** GPS是否已开启 */
	public static boolean openGPSSettings(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** GPS最后一次定位的位置，没有时为null */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Without location permission this call throws SecurityException.
		return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
