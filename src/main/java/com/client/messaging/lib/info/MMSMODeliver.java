/*
 * A value holder whose single constructor takes nineteen Strings and stores each one in the field
 * of the same name. The constructor accepts ten fileloc slots whatever filecnt says and does not
 * compare the two. There is no default constructor, so every instance needs all the arguments.
 */
package com.client.messaging.lib.info;

public class MMSMODeliver {
	public String sid;
	public String oaaddr;
	public String daaddr;
	public String callback;
	public String sn;
	public String subject;
	public String telcoinfo;
	public String text;
	/**
	 * Unlike FetchMData.filecnt, this count is a String, so it must be parsed before it can be
	 * used as a number.
	 */
	public String filecnt;
	public String fileloc1;
	public String fileloc2;
	public String fileloc3;
	public String fileloc4;
	public String fileloc5;
	public String fileloc6;
	public String fileloc7;
	public String fileloc8;
	public String fileloc9;
	public String fileloc10;
	
	public MMSMODeliver(String sid, String oaaddr, String daaddr, String callback,
					  String sn, String subject, String telcoinfo, String text,	String filecnt,					  
					  String fileloc1, String fileloc2, String fileloc3, String fileloc4,
					  String fileloc5, String fileloc6, String fileloc7, String fileloc8,
					  String fileloc9, String fileloc10) {
		this.sid = sid;
		this.oaaddr = oaaddr;
		this.daaddr = daaddr;
		this.callback = callback;
		this.sn = sn;
		this.subject = subject;
		this.telcoinfo = telcoinfo;
		this.text = text;
		this.filecnt = filecnt;
		this.fileloc1 = fileloc1;
		this.fileloc2 = fileloc2;
		this.fileloc3 = fileloc3;
		this.fileloc4 = fileloc4;
		this.fileloc5 = fileloc5;
		this.fileloc6 = fileloc6;
		this.fileloc7 = fileloc7;
		this.fileloc8 = fileloc8;
		this.fileloc9 = fileloc9;
		this.fileloc10 = fileloc10;
	}
}
