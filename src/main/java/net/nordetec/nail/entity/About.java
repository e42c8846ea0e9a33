/*
 * Holds two strings and two nullable Integer values behind plain getters and setters, and toString
 * prints all four.
 */
package net.nordetec.nail.entity;

public class About {
	@Override
	public String toString() {
		return "About [aboutUs=" + aboutUs + ", agreement=" + agreement
				+ ", cdNum=" + cdNum + ", id=" + id + "]";
	}
	private String aboutUs;
	private String agreement;
	/**
	 * Integer rather than int, so an unset value stays null instead of reading as 0.
	 */
	private Integer cdNum;
	private Integer id;
	public String getAboutUs() {
		return aboutUs;
	}
	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}
	public String getAgreement() {
		return agreement;
	}
	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
	public Integer getCdNum() {
		return cdNum;
	}
	public void setCdNum(Integer cdNum) {
		this.cdNum = cdNum;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

}
