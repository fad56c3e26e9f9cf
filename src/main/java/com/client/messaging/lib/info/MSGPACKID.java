/*
 * Message packet ids, each given as an int and as its decimal String, for example DELIVER 12 and
 * SDELIVER "12". Every ack is its request id plus one: BIND 10/11, DELIVER 12/13, REPORT 14/15,
 * MO_DELIVER 16/17, LINK 18/19, MMSDELIVER 20/21, MMSREPORT 22/23, MMSMO_DELIVER 24/25,
 * KAKAODELIVER 34/35 and KAKAOREPORT 36/37. The values 26 to 33 are not assigned here. The Kakao
 * entries declare their String forms before their ints, unlike the rest.
 */
package com.client.messaging.lib.info;

public class MSGPACKID {
	public static final int     BIND                = 10;	//국내용
    public static final int     BIND_ACK            = 11;
    public static final int     DELIVER             = 12;
    public static final int     DELIVER_ACK         = 13;
    public static final int     REPORT              = 14;
    public static final int     REPORT_ACK          = 15;
    public static final int     MO_DELIVER          = 16;
    public static final int     MO_DELIVER_ACK      = 17;
    
    public static final int     LINK                = 18;	//메시지전송
    public static final int     LINK_ACK            = 19;
    public static final int     MMSDELIVER          = 20;
    public static final int     MMSDELIVER_ACK      = 21;
    public static final int     MMSREPORT           = 22;
    public static final int     MMSREPORT_ACK       = 23;
    public static final int     MMSMO_DELIVER       = 24;
    public static final int     MMSMO_DELIVER_ACK   = 25;

	/**
	 * The String forms mirror the ints one for one. The compiler does not check a mismatch between
	 * an int and its S-prefixed string, so edit both together.
	 */
	public static final String  SBIND               = "10";	//국내용
    public static final String  SBIND_ACK           = "11";
    public static final String  SDELIVER            = "12";
    public static final String  SDELIVER_ACK        = "13";
    public static final String  SREPORT             = "14";
    public static final String  SREPORT_ACK         = "15";
    public static final String  SMO_DELIVER         = "16";
    public static final String  SMO_DELIVER_ACK     = "17";
    public static final String  SLINK               = "18";	//메시지전송
    public static final String  SLINK_ACK           = "19";
    public static final String  SMMSDELIVER         = "20";
    public static final String  SMMSDELIVER_ACK     = "21";
    public static final String  SMMSREPORT          = "22";
    public static final String  SMMSREPORT_ACK      = "23";
    public static final String  SMMSMO_DELIVER      = "24";
    public static final String  SMMSMO_DELIVER_ACK  = "25";
    public static final String  SKAKAODELIVER		= "34";
    public static final String  SKAKAODELIVER_ACK	= "35";
    public static final String  SKAKAOREPORT		= "36";
    public static final String  SKAKAOREPORT_ACK	= "37";
    /**
     * These are the int twins of the SKAKAO strings above; keep each pair equal when changing
     * either one.
     */
    public static final int     KAKAODELIVER      	= 34;
    public static final int     KAKAODELIVER_ACK   	= 35;
    public static final int     KAKAOREPORT        	= 36;
    public static final int     KAKAOREPORT_ACK     = 37;
}
