/*
 * Holds one order as a Serializable bean: the ordering client, the ordered product or bid task,
 * the state flags and the creation time.
 */
package net.nordetec.nail.entity;

import java.io.Serializable;

/**
 * An order of a product (commodity) or of a bid (createTask); state 1 is paid, isUse 1 used.
 */
public class Order implements Serializable {
	/**
	 * id is the numeric key. orderId is a separate string number, and the code never derives one
	 * from the other.
	 */
	private Long id;
	private String orderId;
	private String cnsumerCode;
	/**
	 * state, isUse and isComments are Integer wrappers, so any of them can be null when unset.
	 * Unboxing one without a check throws NullPointerException.
	 */
	private Integer state;
	private Integer isUse;
	private Integer isComments;
	private String createTime;
	private Client client;
	/**
	 * Whether commodity or createTask is set tells a product order from a bid order.
	 */
	private Commodity commodity;
	private Task createTask;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getCnsumerCode() {
		return cnsumerCode;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getIsUse() {
		return isUse;
	}
	public Integer getIsComments() {
		return isComments;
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
	public Commodity getCommodity() {
		return commodity;
	}
	public void setCommodity(Commodity commodity) {
		this.commodity = commodity;
	}
	public Task getCreateTask() {
		return createTask;
	}
	public void setCreateTask(Task createTask) {
		this.createTask = createTask;
	}
}
