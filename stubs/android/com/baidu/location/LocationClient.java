/*
 * Stand-in for the Baidu location SDK (the GPS device). start() and requestLocation() deliver one
 * fix to the registered listeners on the main thread. The fix comes from the system property
 * nail.location = "lat,lng,city,address"; unset, it is a point in Beijing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Delivers one fix only; Baidu's client keeps delivering every scanSpan milliseconds when that
	 * is 1000 or more.
	 */
	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = currentFix();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation currentFix() {
		String[] p = System.getProperty("nail.location", "39.9087,116.3975,北京市,北京市东城区东长安街").split(",", 4);
		String address = "all".equals(option.addrType) ? p[3] : null;
		return new BDLocation(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p[2], address);
	}
}
