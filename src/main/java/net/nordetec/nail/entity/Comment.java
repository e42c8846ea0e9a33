/*
 * Holds one comment on an ordered product as a plain bean: the text with its replies, when it was
 * made, a grade, and the order it belongs to.
 */
package net.nordetec.nail.entity;

/**
 * A comment on an order's product: "text&time", then "!_!reply&time" for each reply.
 */
public class Comment {
	private Long id;
	/**
	 * Text and replies share this one string in the format above. A caller that needs the replies
	 * has to split it on "!_!".
	 */
	private String comment;
	private String createTime;
	private Float grade;
	/**
	 * This is the order whose product was commented on.
	 */
	private Order orders;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getComment() {
		return comment;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public Float getGrade() {
		return grade;
	}
	public void setGrade(Float grade) {
		this.grade = grade;
	}
	public Order getOrders() {
		return orders;
	}
	public void setOrders(Order orders) {
		this.orders = orders;
	}
}
