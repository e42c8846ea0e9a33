/*
 * Stand-in for the Baidu push service: the receiver of its callbacks. There is no push server, so
 * onBind is never called here.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Ignores every broadcast; Baidu's receiver passes them on to onBind and its other callbacks.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
	}

	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
	}
}
