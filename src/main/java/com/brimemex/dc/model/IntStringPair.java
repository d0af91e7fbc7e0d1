/*
 * Same fields as IntStringHolder: value 0, text "" by default; only value exposed.
 */
package com.brimemex.dc.model;

public class IntStringPair {
	public int getValue() {
		return value;
	}
	int value = 0;
	String text = "";
}
