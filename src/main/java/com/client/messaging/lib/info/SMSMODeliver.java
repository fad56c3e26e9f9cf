/*
 * A holder for seven Strings set once by its only constructor; the parameter order tid, oaaddr,
 * daaddr, callback, text, sn, telcoinfo differs from MMSMODeliver's.
 */
package com.client.messaging.lib.info;

public class SMSMODeliver {
	public String tid;
	public String oaaddr;
	public String daaddr;
	public String callback;
	public String text;
	public String sn;
	public String telcoinfo;
	
	public SMSMODeliver(String tid, String oaaddr, String daaddr,
			String callback, String text, String sn, String telcoinfo) {
		this.tid = tid;
		this.oaaddr = oaaddr;
		this.daaddr = daaddr;
		this.callback = callback;
		this.text = text;
		this.sn = sn;
		this.telcoinfo = telcoinfo;
	}
}
