package net.nordetec.nail.entity;

/**
 * A VIP membership: aprilNum months (12 is the year) for money; content is the payment's subject.
 */
public class VipType {
	/**
	 * Only id and money have setters; the months and the content are only read.
	 */
	private Long id;
	private Integer aprilNum;
	private Double money;
	private String content;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getAprilNum() {
		return aprilNum;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public String getContent() {
		return content;
	}
}
