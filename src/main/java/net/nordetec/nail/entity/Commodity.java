/*
 * Holds one commodity's name, type, price, counters, creation time, photo, owning Client and two
 * display strings behind plain getters and setters, with a toString that prints every field.
 */
package net.nordetec.nail.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM derives one from the class structure, so adding or
 * removing fields changes it; writing an instance also needs the client field's class to be
 * serializable, or NotSerializableException is thrown.
 */
public class Commodity implements Serializable {
	
	private String cdName;
	private Integer cdtype;
	/**
	 * Float and the Integer counters are boxed, so each stays null until set, and unboxing a null
	 * one throws NullPointerException.
	 */
	private Float price;
	private Integer buyNum;
	private Integer likeNum;
	private Integer commentNum;
	public String getNewComment() {
		return newComment;
	}
	public void setNewComment(String newComment) {
		this.newComment = newComment;
	}
	public String getIsLike() {
		return isLike;
	}
	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}
	/**
	 * Kept as the raw string; nothing here parses or checks its format.
	 */
	private String createTime;
	private Long id;
	private String cdPhoto;
	private Client client;
	/**
	 * A String rather than a boolean, so callers compare text values; null means unset.
	 */
	private String isLike;
	private String newComment;
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public String getCdPhoto() {
		return cdPhoto;
	}
	public void setCdPhoto(String cdPhoto) {
		this.cdPhoto = cdPhoto;
	}
	public String getCdName() {
		return cdName;
	}
	public void setCdName(String cdName) {
		this.cdName = cdName;
	}
	public Integer getCdtype() {
		return cdtype;
	}
	public void setCdtype(Integer cdtype) {
		this.cdtype = cdtype;
	}
	public Float getPrice() {
		return price;
	}
	public void setPrice(Float price) {
		this.price = price;
	}
	public Integer getBuyNum() {
		return buyNum;
	}
	public void setBuyNum(Integer buyNum) {
		this.buyNum = buyNum;
	}
	public Integer getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(Integer likeNum) {
		this.likeNum = likeNum;
	}
	public Integer getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Concatenating client calls Client.toString, so its output is nested inside this one, and a
	 * null client prints as "null".
	 */
	@Override
	public String toString() {
		return "Commodity [cdName=" + cdName + ", cdtype=" + cdtype
				+ ", price=" + price + ", buyNum=" + buyNum + ", likeNum="
				+ likeNum + ", commentNum=" + commentNum + ", createTime="
				+ createTime + ", id=" + id + ", cdPhoto=" + cdPhoto
				+ ", client=" + client + ", isLike=" + isLike
				+ ", newComment=" + newComment + "]";
	}
	

}
