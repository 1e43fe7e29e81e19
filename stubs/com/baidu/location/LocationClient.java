// Stand-in for the Baidu Location SDK (locSDK 3.x) LocationClient: reports to its listeners the
// position set by the system properties "fortune.location.lat"/"fortune.location.lng".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no positioning service here: a fix is the position given by the system properties
 * {@value #LAT_PROPERTY} and {@value #LNG_PROPERTY} (bd09ll degrees, e.g.
 * -Dfortune.location.lat=26.08 -Dfortune.location.lng=119.30), with the city from
 * {@value #CITY_PROPERTY} when addresses are asked for. Without both coordinates nothing is
 * reported, as when no fix can be had. Fixes are delivered on the thread that created the client.
 */
public final class LocationClient {
	public static final String LAT_PROPERTY = "fortune.location.lat";
	public static final String LNG_PROPERTY = "fortune.location.lng";
	public static final String CITY_PROPERTY = "fortune.location.city";

	private static final String TAG = "LocationClient";
	private static final int MIN_SCAN_SPAN = 1000;

	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Periodic locating: one fix, then the next after the option's scan span. */
	private final Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			report();
			int span = option.getScanSpan();
			if (span >= MIN_SCAN_SPAN) {
				handler.postDelayed(this, span);
			}
		}
	};

	public LocationClient(Context context) {
		Looper looper = Looper.myLooper();
		this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** Starts locating: a first fix right away (asynchronously), then one every scan span. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scanTask);
	}

	private void report() {
		BDLocation location = locate();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		String lat = System.getProperty(LAT_PROPERTY);
		String lng = System.getProperty(LNG_PROPERTY);
		if (lat == null || lng == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		try {
			location.setLatitude(Double.parseDouble(lat.trim()));
			location.setLongitude(Double.parseDouble(lng.trim()));
		} catch (NumberFormatException e) {
			Log.w(TAG, "unreadable position " + lat + "," + lng);
			return null;
		}
		if ("all".equals(option.getAddrType())) {
			location.setCity(System.getProperty(CITY_PROPERTY));
		}
		return location;
	}
}
