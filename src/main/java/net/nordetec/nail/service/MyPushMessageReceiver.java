package net.nordetec.nail.service;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import net.nordetec.nail.MyApplication;

/**
 * 百度推送的接收器: keeps the channel the push service binds this device to.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Only a successful bind, error code 0, records the channel; on failure the previous
		// channelId stays.
		if (errorCode == 0) {
			MyApplication.channelId = channelId;
			MyApplication.mpmr = this;
		}
	}
}
