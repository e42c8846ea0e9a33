/* Stand-in for the Umeng share service: a sign-on handler (the stand-in has none). */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
