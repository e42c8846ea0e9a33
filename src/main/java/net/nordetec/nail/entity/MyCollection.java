/*
 * Holds a store the client collected as a bean: its own id, and the collected store as a Client
 * record in toClient.
 */
package net.nordetec.nail.entity;

/**
 * A store the client collected.
 */
public class MyCollection {
	private Long id;
	private Client toClient;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Client getToClient() {
		return toClient;
	}
}
