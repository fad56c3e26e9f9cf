/*
 * Holds sn, phone and result strings; the no-arg constructor leaves all three null.
 */
package com.client.messaging.lib.info;

public class AckResult {
	public String	sn		= null;
	public String	phone	= null;
	public String	result	= null;
	
	public AckResult() {}
	public AckResult(String sn, String phone, String result) {
		this.sn = sn;
		this.phone = phone;
		this.result = result;
	}
}
