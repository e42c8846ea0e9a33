/*
 * Stand-in for the Umeng share service. There is no WeChat or Sina here: a share records its
 * content and platform, then calls the listener's onStart and, once, onComplete with 200 (success).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private UMImage shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		final SocializeEntity entity = new SocializeEntity(shareMedia);
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200, entity);
			}
		});
	}

	/** The share board: the stand-in takes its first platform, WeChat. */
	public void openShare(Activity activity, SnsPostListener listener) {
		postShare(activity, SHARE_MEDIA.WEIXIN, listener);
	}
}
