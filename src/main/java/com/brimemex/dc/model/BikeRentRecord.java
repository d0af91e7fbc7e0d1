/*
 * Serializable holder for one ride, filled through its setters and read through getters whose
 * names differ from the fields: getStartTime returns rentTime, getEndTime returns returnTime,
 * getMoney returns tradeSum, and the two address getters return startPoint and endPoint. Bike id,
 * trade id and the rent and return coordinates have setters only.
 */
package com.brimemex.dc.model;

import java.io.Serializable;

/**
 * One ride of the paged list built by parseRentRecords. The list shows the start and end points,
 * the rent and return times and the trade sum.
 */
public class BikeRentRecord implements Serializable {
	private int ID;
	private String bikeId;
	private String rentTime;
	private String rentLongitude;
	private String rentLatitude;
	private String returnTime;
	private String returnLongitude;
	private String returnLatitude;
	private String tradeSum;
	private String tradeId;
	private String startPoint;
	private String endPoint;

	/**
	 * Reads the ID field; the matching setter is spelled setID.
	 */
	public int getId() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setBikeId(String bikeId) {
		this.bikeId = bikeId;
	}
	public String getStartTime() {
		return rentTime;
	}
	public void setRentTime(String rentTime) {
		this.rentTime = rentTime;
	}
	public void setRentLongitude(String rentLongitude) {
		this.rentLongitude = rentLongitude;
	}
	public void setRentLatitude(String rentLatitude) {
		this.rentLatitude = rentLatitude;
	}
	public String getEndTime() {
		return returnTime;
	}
	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}
	public void setReturnLongitude(String returnLongitude) {
		this.returnLongitude = returnLongitude;
	}
	public void setReturnLatitude(String returnLatitude) {
		this.returnLatitude = returnLatitude;
	}
	public String getMoney() {
		return tradeSum;
	}
	public void setTradeSum(String tradeSum) {
		this.tradeSum = tradeSum;
	}
	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
	public String getStartAddress() {
		return startPoint;
	}
	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}
	public String getEndAddress() {
		return endPoint;
	}
	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
}
