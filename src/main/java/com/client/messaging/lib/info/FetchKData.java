/*
 * A mutable holder for one fetched record, filled by assigning its public fields after the no-arg
 * constructor. Besides the common fields it carries sender_key, the k_ prefixed fields and text2,
 * plus a single attachment slot made of fileloc1 and filesize1. toString renders every field as
 * name=value pairs in declaration order.
 */
package com.client.messaging.lib.info;

public class FetchKData {
	public  String mseq         = null;
	public  int    dcnt         = 0;
	public  String dkey     	= null;
	public  String dstaddr     	= null; 
	public  String callback     = null;
	public  String msg_type		= null;
	public  String send_type    = null; 
	public  String request_time = null; 
	public  String subject      = null; 
	public  String text_type    = null;
	public  String text 		= null;
	public  String text2 		= null;
	public  String expiretime   = null;
	
	public  String sender_key   = null;
	public	String k_template_code=null;
	public	String k_expiretime = null;
	public	String k_button_name=null;
	public	String k_button_url=null;
	public	String k_img_link_url=null;
	public	String k_next_type = null;
    
    public int filecnt = 0;
    /**
     * Defaults to a single space rather than null, so a record with filecnt 0 still prints
     * fileloc1= followed by a space.
     */
    public String fileloc1 = " ";
    public int filesize1 = 0;
    
    public FetchKData() { }

	@Override
	public String toString() {
		return "FetchKData [mseq=" + mseq + ", dcnt=" + dcnt + ", dkey="
				+ dkey + ", dstaddr=" + dstaddr + ", callback=" + callback
				+ ", msg_type=" + msg_type + ", send_type=" + send_type
				+ ", request_time=" + request_time + ", subject=" + subject
				+ ", text_type=" + text_type + ", text=" + text + ", text2="
				+ text2 + ", expiretime=" + expiretime + ", sender_key="
				+ sender_key + ", k_template_code=" + k_template_code
				+ ", k_expiretime=" + k_expiretime + ", k_button_name="
				+ k_button_name + ", k_button_url=" + k_button_url
				+ ", k_img_link_url=" + k_img_link_url + ", k_next_type="
				+ k_next_type + ", filecnt=" + filecnt + ", fileloc1="
				+ fileloc1 + ", filesize1=" + filesize1 + "]";
	}
	
}
