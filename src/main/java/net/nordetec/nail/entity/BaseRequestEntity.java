/*
 * Holds one request: the action key, user, user id, device and a map of extra fields. getFields
 * returns the map itself, so callers add fields by putting into it. The map is created once and
 * never replaced, so it is never null.
 */
package net.nordetec.nail.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the backend: the action (requestKey), who asks and the action's fields.
 */
public class BaseRequestEntity {
	private String requestKey;
	private String user;
	private String userId;
	private String device;
	private final Map<String, Object> fields = new HashMap<String, Object>();
	public Map<String, Object> getFields() {
		return fields;
	}
	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
}
