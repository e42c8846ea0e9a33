/*
 * Holds a published need as a Serializable bean: its description, photo, prices, service type, bid
 * flag, creation time, the publishing client and the chosen bidder.
 */
package net.nordetec.nail.entity;

import java.io.Serializable;

/**
 * A need a customer publishes for shops and nail artists to bid on; bidderId is the chosen bidder.
 */
public class Task implements Serializable {
	private Long id;
	private String taskExplain;
	private String taskPhoto;
	private Double price;
	private Double temPrice;
	private Integer serverType;
	/**
	 * isBid is an Integer flag and may be null, so compare it without unboxing.
	 */
	private Integer isBid;
	private String createTime;
	private Client client;
	/**
	 * Despite its name, bidderId holds a whole Client record, not an id. getBidderId returns that
	 * record, or null when it was never set.
	 */
	private Client bidderId;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTaskExplain() {
		return taskExplain;
	}
	public String getTaskPhoto() {
		return taskPhoto;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getTemPrice() {
		return temPrice;
	}
	public Integer getServerType() {
		return serverType;
	}
	public Integer getIsBid() {
		return isBid;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public Client getBidderId() {
		return bidderId;
	}
}
