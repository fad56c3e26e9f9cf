/*
 * A report holder filled by its only constructor; its fields and argument order match MMSReport,
 * so values can be copied between the two field for field.
 */
package com.client.messaging.lib.info;

public class SMSReport {
	public String result = null;
	public String dstaddr = null;
	public String sn = null;
	public String msgid = null;
	public String delivertime = null;
	public String telcoinfo = null;
	
	public SMSReport(String result, String dstaddr, String sn, String msgid,
			String delivertime, String telcoinfo) {
		this.result = result;
		this.dstaddr = dstaddr;
		this.sn = sn;
		this.msgid = msgid;
		this.delivertime = delivertime;
		this.telcoinfo = telcoinfo;
	}
}
