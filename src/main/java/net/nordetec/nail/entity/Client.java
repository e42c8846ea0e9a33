/*
 * Holds a client's profile, contact, location, balance and service data. Every field is boxed, so
 * anything missing from a reply stays null rather than zero. Serializing a Client also carries its
 * ClientRole, which is Serializable too.
 */
package net.nordetec.nail.entity;

import java.io.Serializable;

/**
 * A shop, nail artist or customer; read from replies and kept in SharedPreferences "loginInfo".
 */
public class Client implements Serializable {
	private Long id;
	private String nickName;
	private String phone;
	private String headUrl;
	private String city;
	private String location;
	private String address;
	private String alipay;
	private String notice;
	/**
	 * Kept as strings exactly as received; nothing here parses them or checks that the start comes
	 * before the end.
	 */
	private String serviceStartTime;
	private String serviceEndTime;
	/**
	 * serviceType, bgImgId, state and isTask are nullable Integers; comparing one with == against
	 * an int unboxes it and throws when it is null.
	 */
	private Integer serviceType;
	private Integer bgImgId;
	private Integer state;
	private Float grade;
	/**
	 * distance, tempMoney, deadline, startdDeadline and clientRole have getters but no setters, so
	 * this class's own code never assigns them; they get values only through deserialization or
	 * reflection.
	 */
	private Double distance;
	/**
	 * latitude and longitude are separate nullable values; nothing here requires both to be
	 * present together.
	 */
	private Double latitude;
	private Double longitude;
	private Double money;
	private Double tempMoney;
	private Integer isTask;
	private String deadline;
	private String startdDeadline;
	private ClientRole clientRole;
	/**
	 * Each getter returns the field as stored, so assigning getId(), getGrade() or getMoney() to a
	 * primitive throws NullPointerException when the reply lacked that field.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAlipay() {
		return alipay;
	}
	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getServiceStartTime() {
		return serviceStartTime;
	}
	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}
	public String getServiceEndTime() {
		return serviceEndTime;
	}
	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}
	public Integer getServiceType() {
		return serviceType;
	}
	public void setServiceType(Integer serviceType) {
		this.serviceType = serviceType;
	}
	public Integer getBgImgId() {
		return bgImgId;
	}
	public void setBgImgId(Integer bgImgId) {
		this.bgImgId = bgImgId;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Float getGrade() {
		return grade;
	}
	public void setGrade(Float grade) {
		this.grade = grade;
	}
	public Double getDistance() {
		return distance;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public Double getTempMoney() {
		return tempMoney;
	}
	public Integer getIsTask() {
		return isTask;
	}
	public void setIsTask(Integer isTask) {
		this.isTask = isTask;
	}
	public String getDeadline() {
		return deadline;
	}
	public String getStartdDeadline() {
		return startdDeadline;
	}
	public ClientRole getClientRole() {
		return clientRole;
	}
}
