/*
 * Shares one image through the Umeng social controller. Each method first sets the image as the
 * share media. It then posts straight to WeChat or Sina Weibo, or opens the share board for the
 * user to choose. The listener receives the outcome of the post.
 */
package net.nordetec.nail.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

/**
 * 分享: an image to WeChat, to Sina Weibo, or to the platform the user picks on the share board.
 */
public class ShareUtil {

	public static void share2WX(Activity activity, UMSocialService controller, UMImage image, SnsPostListener listener) {
		// Setting the media on the passed-in controller replaces whatever it held before.
		controller.setShareMedia(image);
		controller.postShare(activity, SHARE_MEDIA.WEIXIN, listener);
	}

	public static void share2Sina(Activity activity, UMSocialService controller, UMImage image, SnsPostListener listener) {
		controller.setShareMedia(image);
		controller.postShare(activity, SHARE_MEDIA.SINA, listener);
	}

	public static void share2WXAndSinaByUM(Activity activity, UMSocialService controller, UMImage image, SnsPostListener listener) {
		controller.setShareMedia(image);
		// openShare lets the user pick the platform instead of the code fixing one.
		controller.openShare(activity, listener);
	}
}
