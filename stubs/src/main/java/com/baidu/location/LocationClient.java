// Stand-in for Baidu location's LocationClient (no registry serves Baidu location): Baidu's location
// service is not rebuilt. start() asks the platform's LocationManager for the fixes of its GPS and
// network providers (as the host hands them to the device) and tells the registered listeners of
// each one, its coordinates as given (no conversion to Baidu's coordinate type); stop() ends that.
// Where the host gives no fix, none is reported.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationManager manager;
	private LocationClientOption option;
	private final LocationListener fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			BDLocation b = new BDLocation(LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation
					: BDLocation.TypeNetWorkLocation, l.getLatitude(), l.getLongitude());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(b);
			}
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
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		for (String p : manager.getProviders(true)) {
			if (p.equals(LocationManager.GPS_PROVIDER) || p.equals(LocationManager.NETWORK_PROVIDER)) {
				manager.requestLocationUpdates(p, option.getScanSpan(), 0, fixes, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		manager.removeUpdates(fixes);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}
}
