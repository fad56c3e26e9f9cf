/*
 * Packet id constants, each given twice: as an int and as the matching decimal String, for example
 * LINK 6 and SLINK "6". Each ack is its request id plus one (BIND 0 gives BIND_ACK 1, and
 * MMS_MODELIVER 10 gives MMS_MODELIVER_ACK 11). MMS_MODELIVER and MMS_MODELIVER_ACK share the
 * values 10 and 11 with MSGPACKID.BIND and BIND_ACK.
 */
package com.client.messaging.lib.info;

public class MOPACKID {
	public static final int     BIND                = 0;	
    public static final int     BIND_ACK            = 1;
    public static final int     LINK                = 6;	
    public static final int     LINK_ACK            = 7;
    
    public static final int     SMS_MODELIVER		= 8;			//일반SMS 양방향
    public static final int     SMS_MODELIVER_ACK	= 9;
    public static final int     MMS_MODELIVER		= 10;			//메세지 양방향
    public static final int     MMS_MODELIVER_ACK	= 11;
    
	public static final String  SBIND               = "0";	
    public static final String  SBIND_ACK           = "1";	
    
    public static final String  SLINK               = "6";	
    public static final String  SLINK_ACK           = "7";	
    public static final String  SMS_SMODELIVER		= "8";			//일반SMS 양방향
    public static final String  SMS_SMODELIVER_ACK	= "9";
    public static final String  MMS_SMODELIVER		= "10";		//메세지 양방향
    public static final String  MMS_SMODELIVER_ACK	= "11";

}
