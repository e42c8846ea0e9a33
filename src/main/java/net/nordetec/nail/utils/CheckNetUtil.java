/*
 * Tells callers whether the device has a connected network before they send a request.
 */
package net.nordetec.nail.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检查
 */
public class CheckNetUtil {

	/** 当前是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both a null manager and null network info count as offline. A network that exists but is
		// still connecting also returns false.
		return info != null && info.isConnected();
	}
}
