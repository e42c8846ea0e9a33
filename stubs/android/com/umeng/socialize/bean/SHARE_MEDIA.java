/* Stand-in for the Umeng share service: the platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, SINA
}
