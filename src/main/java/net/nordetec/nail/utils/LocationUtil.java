/*
 * Sets up the shared location client and caches each fix in MyApplication.tempLocationInfo.
 * getLocationInfo serves a BaseItemListActivity. With a cached fix it copies the fix over at once.
 * Without one, it stores a callback in MyApplication.handleLocation and starts the client or asks
 * it for a fix. Either way, the given task runs only after latitude, longitude and city are set.
 */
package net.nordetec.nail.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import net.nordetec.nail.MyApplication;
import net.nordetec.nail.entity.TempLocationInfo;
import net.nordetec.nail.view.BaseItemListActivity;

/**
 * 定位: the options of the app's location client and the cache of its last fix.
 */
public class LocationUtil {

	public static void InitLocation(LocationClient locationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests Baidu's bd09ll coordinates and a new fix every 1000 ms once the client is
		// started.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		// 需要地址, MyLocationListener只传递有地址的定位
		option.setAddrType("all");
		locationClient.setLocOption(option);
	}

	/** 缓存定位结果 */
	public static void putIntoCache(BDLocation location) {
		TempLocationInfo info = new TempLocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLongitude(location.getLongitude());
		info.setCity(location.getCity());
		info.setAddress(location.getAddrStr());
		MyApplication.tempLocationInfo = info;
	}

	/** GPS或网络定位是否打开 */
	public static boolean isProviderEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The location counts as available when either GPS or network location is enabled.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 取得位置(缓存或重新定位)后执行task */
	public static void getLocationInfo(final BaseItemListActivity activity, final AsyncTask<Void, ?, ?> task) {
		TempLocationInfo tli = MyApplication.tempLocationInfo;
		// Any cached fix is reused as it is, whatever its age, and the task runs at once on the
		// calling thread.
		if (tli != null) {
			activity.latitude = tli.getLatitude();
			activity.longitude = tli.getLongitude();
			activity.city = tli.getCity();
			// An AsyncTask can execute only once, so each call needs a fresh task.
			task.execute();
			return;
		}
		// The callback goes into a single static slot and replaces any earlier one, so only the
		// latest caller's task is tied to it.
		MyApplication.handleLocation = new MyApplication.HandleLocation() {
			@Override
			public void handleLocation(BDLocation location) {
				putIntoCache(location);
				activity.latitude = location.getLatitude();
				activity.longitude = location.getLongitude();
				activity.city = location.getCity();
				task.execute();
			}
		};
		LocationClient client = MyApplication.mLocationClient;
		// A client that is already started is asked for a fix; otherwise starting it begins
		// locating.
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}
}
