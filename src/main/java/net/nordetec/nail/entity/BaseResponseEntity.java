package net.nordetec.nail.entity;

/**
 * A reply of the backend: stat "1" success, "0" failure with msg; nextPageId for lists.
 */
public class BaseResponseEntity {
	/**
	 * stat holds the text "1" or "0", so compare it as a string. nextPageId asks for the following
	 * page of a list.
	 */
	private String stat;
	private String msg;
	private String nextPageId;
	private Item item;
	public String getStat() {
		return stat;
	}
	public String getMsg() {
		return msg;
	}
	public String getNextPageId() {
		return nextPageId;
	}
	public Item getItem() {
		return item;
	}
}
