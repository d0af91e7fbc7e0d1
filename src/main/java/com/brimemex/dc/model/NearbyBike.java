package com.brimemex.dc.model;

/**
 * One entry from parseNearbyBikes. Coordinates stay as the server's strings; bikeNum stays 0 and
 * coordinates null when the server omits them.
 */
public class NearbyBike {
	private String longitude;
	private String latitude;
	private int bikeNum;
	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}
	/**
	 * @param bikeNum the bikeNum to set
	 */
	public void setBikeNum(int bikeNum) {
		this.bikeNum = bikeNum;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the bikeNum
	 */
	public int getBikeNum() {
		return bikeNum;
	}
	
	
	
}
