// Stand-in for the AMap location SDK's error type: the error code of a fix (0 = address filled).
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
