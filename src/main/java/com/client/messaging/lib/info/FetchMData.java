/*
 * A mutable holder for one fetched record, filled by assigning its public fields after the no-arg
 * constructor. Compared with FetchKData it has no text2 and no k_ fields, adds pseq, and has five
 * attachment slots that pair fileloc1..5 with filesize1..5. toString lists every field as
 * name=value pairs.
 */
package com.client.messaging.lib.info;

public class FetchMData {
    public  String mseq         = null;
    public  int    dcnt         = 0;
    public  String dkey         = null;
    public  String dstaddr      = null; 
    public  String callback     = null;
    public  String msg_type     = null;
    public  String send_type    = null; 
    public  String request_time = null; 
    public  String subject      = null; 
    public  String text_type    = null;
    public  String text         = null;
    public  String expiretime   = null;
    public  String pseq         = null;
    
	/**
	 * filecnt is a separate counter, and nothing in this class ties it to how many
	 * fileloc/filesize slots are filled.
	 */
	public int filecnt = 0;
	/**
	 * Unused location slots default to one space, not null, while the sizes default to 0.
	 */
	public String fileloc1 = " ";
	public String fileloc2 = " ";
	public String fileloc3 = " ";
	public String fileloc4 = " ";
	public String fileloc5 = " ";
	
	public int filesize1 = 0;
	public int filesize2 = 0;
	public int filesize3 = 0;
	public int filesize4 = 0;
	public int filesize5 = 0;
    
    public FetchMData() { }

	@Override
	public String toString() {
		return "FetchMData [mseq=" + mseq + ", dcnt=" + dcnt + ", dkey="
				+ dkey + ", dstaddr=" + dstaddr + ", callback=" + callback
				+ ", msg_type=" + msg_type + ", send_type=" + send_type
				+ ", request_time=" + request_time + ", subject=" + subject
				+ ", text_type=" + text_type + ", text=" + text
				+ ", expiretime=" + expiretime + ", pseq=" + pseq
				+ ", filecnt=" + filecnt + ", fileloc1=" + fileloc1
				+ ", fileloc2=" + fileloc2 + ", fileloc3=" + fileloc3
				+ ", fileloc4=" + fileloc4 + ", fileloc5=" + fileloc5
				+ ", filesize1=" + filesize1 + ", filesize2=" + filesize2
				+ ", filesize3=" + filesize3 + ", filesize4=" + filesize4
				+ ", filesize5=" + filesize5 + "]";
	}
}
