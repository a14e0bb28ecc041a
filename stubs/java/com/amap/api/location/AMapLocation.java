// Stand-in for the AMap location SDK's fix: a platform Location with the geocoded region.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String province;
	String city;
	String district;
	AMapLocException exception = new AMapLocException(1);

	public AMapLocation(Location l) {
		super(l);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
