// Stand-in for Baidu location's LocationClientOption (no registry serves Baidu location): keeps
// the settings handed to LocationClient (the scan span is its interval between fixes).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Battery_Saving }

	private LocationMode locationMode;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}

	int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}
}
