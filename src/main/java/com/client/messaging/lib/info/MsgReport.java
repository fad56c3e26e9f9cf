/*
 * A report holder with the same six String fields as SMSReport and MMSReport plus headerMsgType,
 * all set by its only constructor; toString prints all seven.
 */
package com.client.messaging.lib.info;

public class MsgReport {
	public String result = null;
	public String dstaddr = null;
	public String sn = null;
	public String msgid = null;
	public String delivertime = null;
	public String telcoinfo = null;
	
	/**
	 * This is the only field without an explicit initializer. Because the one constructor assigns
	 * it, it holds whatever value is passed, including null.
	 */
	public String headerMsgType;

	
	public MsgReport(String result, String dstaddr, String sn, String msgid,
			String delivertime, String telcoinfo, String headerMsgType) {
		this.result = result;
		this.dstaddr = dstaddr;
		this.sn = sn;
		this.msgid = msgid;
		this.delivertime = delivertime;
		this.telcoinfo = telcoinfo;
		this.headerMsgType = headerMsgType;
	}

	@Override
	public String toString() {
		return "MsgReport [result=" + result + ", dstaddr=" + dstaddr + ", sn="
				+ sn + ", msgid=" + msgid + ", delivertime=" + delivertime
				+ ", telcoinfo=" + telcoinfo + ", headerMsgType="
				+ headerMsgType + "]";
	}
}
