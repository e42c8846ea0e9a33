/*
 * Holds a shop clerk's id, name and head-picture URL as a plain bean. Only the id can be set here.
 */
package net.nordetec.nail.entity;

/**
 * A clerk of a shop.
 */
public class Employee {
	private Long id;
	private String emName;
	private String emHeadUrl;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getEmName() {
		return emName;
	}
	public String getEmHeadUrl() {
		return emHeadUrl;
	}
}
