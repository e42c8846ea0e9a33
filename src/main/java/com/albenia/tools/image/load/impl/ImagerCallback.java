/*
 * Holds empty hooks that callers override; AsyncImagerManager calls only imageLoaded(Imager), and
 * obj carries whatever the caller attaches.
 */
package com.albenia.tools.image.load.impl;

import android.graphics.Bitmap;

public class ImagerCallback {
	
	public static  final String    TAG = "ImageLoadCallBack";
	
	
	public Object obj;

	public ImagerCallback() {
  
	}
 

	public ImagerCallback( Object obj) {
  		this.obj = obj;
	}
 

	public void imageLoaded(String url, Bitmap bitmap) {
	}

	public void imageLoaded(Imager imager) {

	}
	
  

}
