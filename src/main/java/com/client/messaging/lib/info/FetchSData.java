/*
 * A minimal fetched-record holder with eight String fields, all null until assigned, and no count,
 * key or attachment fields; toString prints all eight as name=value pairs.
 */
package com.client.messaging.lib.info;

public class FetchSData {
    public  String mseq         = null;
    public  String dstaddr      = null; 
    public  String callback     = null;
    public  String request_time = null; 
    public  String text         = null;
    public  String msg_type     = null;
    public  String expiretime   = null;
    public  String pseq         = null;
    public FetchSData() { }
    
	@Override
	public String toString() {
		return "FetchSData [mseq=" + mseq + ", dstaddr=" + dstaddr
				+ ", callback=" + callback + ", request_time=" + request_time
				+ ", text=" + text + ", msg_type=" + msg_type + ", expiretime="
				+ expiretime + ", pseq=" + pseq + "]";
	}
}
