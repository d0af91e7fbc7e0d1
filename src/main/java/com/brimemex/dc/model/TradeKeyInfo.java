/*
 * Holds the trade fields parseTradeKeyInfo copies from the result object, each set only when its
 * key is present. url has a setter but no getter; serverTime and encryptionKey are ints, 0 when
 * absent.
 */
package com.brimemex.dc.model;

import java.io.Serializable;

public class TradeKeyInfo implements Serializable{
	private String tradeId;
	private String keys;
	private int serverTime;
	public String getTradeId() {
		return tradeId;
	}
	public void setServerTime(int serverTime) {
		this.serverTime = serverTime;
	}
	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
	public String getKeys() {
		return keys;
	}
	public void setEncryptionKey(int encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
	public void setKeys(String keys) {
		this.keys = keys;
	}
	public int getServerTime() {
		return serverTime;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	private String url;
	private int encryptionKey;
	
	public int getEncryptionKey() {
		return encryptionKey;
	}
	
}
