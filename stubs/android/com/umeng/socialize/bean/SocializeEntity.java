/* Stand-in for the Umeng share service: what was shared. */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

public class SocializeEntity {
	private final UMImage media;

	public SocializeEntity(UMImage media) {
		this.media = media;
	}
}
