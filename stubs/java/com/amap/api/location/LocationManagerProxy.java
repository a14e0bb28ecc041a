// Stand-in for the AMap location SDK: the platform's last known fix, its address from
// android.location.Geocoder; no fix, no callback.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * This delivers at most one fix, the platform's last known GPS or network location, and
	 * ignores provider, minTime and minDistance. The AMap SDK instead keeps sending fixes at the
	 * requested interval until removeUpdates.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return;
		}
		final AMapLocation loc = new AMapLocation(fix);
		try {
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				loc.province = a.getAdminArea();
				loc.city = a.getLocality();
				loc.district = a.getSubLocality();
				String desc = "";
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					desc += (i > 0 ? " " : "") + a.getAddressLine(i);
				}
				Bundle extras = new Bundle();
				extras.putString("desc", desc);
				loc.setExtras(extras);
				loc.exception = new AMapLocException(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(loc);
			}
		});
	}

	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(null);
	}

	public void destory() {
	}
}
