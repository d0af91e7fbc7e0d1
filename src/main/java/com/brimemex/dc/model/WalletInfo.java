package com.brimemex.dc.model;

/**
 * Amounts are kept as strings. The parsers store "0" for an empty or absent balance, voucher or
 * foregift. ResponseParser does not set phone.
 */
public class WalletInfo {
	private String balance;
	private String voucher; 
	private String foregift;
	private String spareOne = "";
	private String spareTwo = "";
	private String spareThree = "";
	private String spareFour = "";
	private String phone;
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getVoucher() {
		return voucher;
	}
	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
	public String getForegift() {
		return foregift;
	}
	public void setForegift(String foregift) {
		this.foregift = foregift;
	}
}
