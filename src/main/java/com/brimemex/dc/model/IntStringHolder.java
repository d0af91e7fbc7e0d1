/*
 * Holds an int value, default 0, and text, default ""; only value is readable.
 */
package com.brimemex.dc.model;

public class IntStringHolder {

	int value = 0;
	String text = "";
	public int getValue() {
		return value;
	}
}
