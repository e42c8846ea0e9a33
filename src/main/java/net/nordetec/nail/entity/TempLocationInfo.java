/*
 * Holds one location fix as a bean. LocationUtil.putIntoCache fills all four fields from a
 * BDLocation, and LocationUtil.getLocationInfo reads back the coordinates and the city.
 */
package net.nordetec.nail.entity;

/**
 * The last location fix, kept in MyApplication.tempLocationInfo.
 */
public class TempLocationInfo {
	/**
	 * These are Double wrappers, so they are null until a setter runs.
	 */
	private Double latitude;
	private Double longitude;
	private String city;
	private String address;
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
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
