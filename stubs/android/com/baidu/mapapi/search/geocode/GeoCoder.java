/*
 * Stand-in for the Baidu geocoder: a reverse geocode answers NO_ERROR on the main thread with the
 * point and an address text made from it (there is no map data to look the point up in).
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					String address = String.format(Locale.US, "北纬%.4f 东经%.4f", option.location.latitude, option.location.longitude);
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location, address));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
