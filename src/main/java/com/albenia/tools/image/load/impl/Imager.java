/*
 * Describes one image to load: its cache key, source path and the tag that links it to a view,
 * with subclasses deciding how the loaded bitmap is used.
 */
package com.albenia.tools.image.load.impl;

import android.graphics.Bitmap;

import com.albenia.tools.StringUtil;
import com.albenia.tools.image.load.MD5FileNameGenerator;

public abstract class Imager {
	
	/**
	 * 缓存时区别标识
	 */
	protected String id ;
	/**
	 * 加载的路径
	 */
	protected String url ;
	/**
	 * 关联的View的唯一标识
	 */
	protected String tag ;
	

	public Imager() {
		// The tag is the current millis followed by a random 0–49, for example "12345" plus 7
		// gives "123457".
		tag = String.valueOf(System.currentTimeMillis()) + ((int) (Math.random() * 50 ) );
	}

	public Imager( String id,String url ) {
		this.id = id ;
		this.url =  url;
		this.tag = MD5FileNameGenerator.generate(url);
	}
	
	public Imager( String url  ) {
		this.url =  url;
		this.tag = MD5FileNameGenerator.generate(url);
		this.id = this.tag;
	}
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
 
	public String getMemoryCacheName(){
		// An empty id falls back to the MD5 of the url, so both cache names equal the id whenever
		// one is set.
		return  StringUtil.isEmpty( id ) ? MD5FileNameGenerator.generate(url) : id  ;
	}
	
	public String getFileCacheName(){
		return  StringUtil.isEmpty( id ) ? MD5FileNameGenerator.generate(url) : id  ;
	}
	

	public ImageLoadType getImageType(){
		return  ImageLoadType.LOADHTTP;
	}
	
	public abstract  void setBitmap(Bitmap bitmap);

}
