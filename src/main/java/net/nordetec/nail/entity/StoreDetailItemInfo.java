/*
 * Holds the four values shown by one store detail item, an int image and three strings, with plain
 * getters and setters.
 */
package net.nordetec.nail.entity;

public class StoreDetailItemInfo {
	/**
	 * A primitive int, so an unset image reads as 0 rather than null.
	 */
	private int store_detail_item_image;	//图片
	private String store_detail_text;		//文本
	/**
	 * Price and heart count are stored as text, so nothing here does arithmetic or number
	 * formatting on them.
	 */
	private String store_detail_price;		//价格
	private String store_detail_heartCount;	//心的个数
	
	public int getStore_detail_item_image() {
		return store_detail_item_image;
	}
	public void setStore_detail_item_image(int store_detail_item_image) {
		this.store_detail_item_image = store_detail_item_image;
	}
	public String getStore_detail_text() {
		return store_detail_text;
	}
	public void setStore_detail_text(String store_detail_text) {
		this.store_detail_text = store_detail_text;
	}
	public String getStore_detail_price() {
		return store_detail_price;
	}
	public void setStore_detail_price(String store_detail_price) {
		this.store_detail_price = store_detail_price;
	}
	public String getStore_detail_heartCount() {
		return store_detail_heartCount;
	}
	public void setStore_detail_heartCount(String store_detail_heartCount) {
		this.store_detail_heartCount = store_detail_heartCount;
	}
}
