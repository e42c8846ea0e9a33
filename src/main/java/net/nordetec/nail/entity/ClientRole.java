package net.nordetec.nail.entity;

import java.io.Serializable;

/**
 * Role of a client: roleCode 1 商家, 2 美甲师, 3 爱好者, with its name.
 */
public class ClientRole implements Serializable {
	/**
	 * roleCode is boxed and may be null, so compare it with equals.
	 */
	private Integer roleCode;
	private String roleName;
	public Integer getRoleCode() {
		return roleCode;
	}
	public String getRoleName() {
		return roleName;
	}
}
