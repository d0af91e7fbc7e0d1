/*
 * Carries the ride state that parseRideStatus fills from the result object; any key the server
 * omits leaves its field null, or 0 for userTradeStatus. tradeId and usingKM have setters but no
 * getters here, so callers can read only the other four fields.
 */
package com.brimemex.dc.model;

import java.io.Serializable;

public class RideStatus implements Serializable{
	private String bikeNo;
	private String usingTime;
	private String usingKM;
	private String lastTradeTime;
	private String tradeId;
	private int userTradeStatus;

	
	
	public int getUserTradeStatus() {
		return userTradeStatus;
	}
	public void setUserTradeStatus(int userTradeStatus) {
		this.userTradeStatus = userTradeStatus;
	}
	public void setLastTradeTime(String lastTradeTime) {
		this.lastTradeTime = lastTradeTime;
	}
	public String getLastTradeTime() {
		return lastTradeTime;
	}
	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
	public String getBikeNo() {
		return bikeNo;
	}
	public void setBikeNo(String bikeNo) {
		this.bikeNo = bikeNo;
	}
	public String getUsingTime() {
		return usingTime;
	}
	public void setUsingTime(String usingTime) {
		this.usingTime = usingTime;
	}
	public void setUsingKM(String usingKM) {
		this.usingKM = usingKM;
	}
}
