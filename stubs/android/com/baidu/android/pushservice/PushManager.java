/* Stand-in for the Baidu push service: there is no push server to bind to, so nothing starts. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
