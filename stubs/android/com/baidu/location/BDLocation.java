/* Stand-in for the Baidu location SDK: one position fix. */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;
	private float radius;

	public BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
		// A fixed accuracy of 30 metres; Baidu's SDK reports each fix's own radius.
		this.radius = 30f;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	/** Null when the client was not asked for addresses (setAddrType("all")). */
	public String getAddrStr() {
		return addrStr;
	}

	public float getRadius() {
		return radius;
	}
}
