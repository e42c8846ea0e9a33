package com.albenia.tools.image.load.impl;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * All variants check the memory cache first and load asynchronously only on a miss.
 */
public interface IAsyncImagerManager {
	
	
 
	/**
	 * 优先从内存缓存中取，若无则异步加载，加载完成后回调callback
	 * @param imager
	 * @param callback
	 * @return 内存缓存中的图片，若无则返回null
	 */
	public Bitmap loadImage( Imager imager,   ImagerCallback callback);
	
	/**
	 * 优先从内存缓存中取，若无则异步加载，加载完成后设置到imageView
	 * @param imager
	 * @param imageView
	 */
	public void loadImage( Imager imager,   ImageView imageView); 
	
	/**
	 * 优先从内存缓存中取，若无则异步加载，加载完成后设置到parentView中以imager的TAG标记的图片控件
	 * 
	 * @param imager
	 * @param imageView
	 *            内存缓存命中时直接设置的图片控件
	 * @param parentView
	 *            图片控件父容器
	 */
	public void loadImage(Imager imager,  ImageView imageView  , View parentView);

	
}
