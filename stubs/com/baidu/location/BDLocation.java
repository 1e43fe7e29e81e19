// Stand-in for the Baidu Location SDK (locSDK 3.x) BDLocation: one position fix (bd09ll degrees)
// and the city of its address.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** The city of the address; null unless the client's option asks for addresses ("all"). */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
