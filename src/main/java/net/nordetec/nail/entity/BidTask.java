/*
 * Holds a bid: its id, price, the task bid on (createTask) and the client making it, as boxed
 * fields that stay null until set. Serializing a bid also serializes its task and client.
 */
package net.nordetec.nail.entity;

import java.io.Serializable;

/**
 * A bid of a shop or nail artist (client) on a task.
 */
public class BidTask implements Serializable {
	private Long id;
	private Double price;
	private Task createTask;
	private Client client;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Task getCreateTask() {
		return createTask;
	}
	public void setCreateTask(Task createTask) {
		this.createTask = createTask;
	}
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
}
