/*
 * Int widths and limits, plus one-character String codes. HEADER_SIZE is built from the MSGTYPE
 * and MSGLEN widths.
 */
package com.client.messaging.lib.info;

public class MSGLCODE {
	public final static int MSGTYPE  = 3;
	public final static int MSGLEN   = 10;
	/**
	 * Computed as 3 + 10 = 13, so changing either part changes the header size.
	 */
	public final static int HEADER_SIZE  = MSGTYPE + MSGLEN;
	
	public final static int SID    	 = 1;
	public final static int CID    	 = 5;
	public final static int SN       = 12;
	public final static int SUBJECT  = 90;
	public final static int CALLBACK = 20;
	public final static int EXPIREDTIME = 6;
	
	public final static int DELIVERREPORT    = 1;
	public final static int TEMPLATE_CODE    = 30;
	public final static int KAKAO_EXPIRETIME = 6;
	public final static int KAKAO_NEXT_TYPE  = 1;
	public final static int SENDER_KEY       = 40;
	
	public final static int DSTADDR_CNT = 4;
	public final static int DSTADDR     = 20;
	
	public final static int ATTACHMENT_CNT  = 2;
	public final static int ATTACHMENT_TYPE = 2;
	public final static int ATTACHMENT_LEN  = 3;
	
	public final static int CONTENT_CNT     = 2;     // <1~2>	2
	public final static int CONTENT_TYPE    = 2;     // <1~2>	2
	public final static int CONTENT_LEN     = 10;    // <1~1000>
	
	public final static int BODY_SIZE_K  = 240;
	public final static int BODY_SIZE_KD = 220;
	
	public final static int MAX_CONTENT_CNT    = 2;
	public final static int MAX_ATTACHMENT_CNT = 3;
	public final static int MAX_KAKAO_IMG_SIZE = 500;
	/**
	 * A decimal multiplier of 1000, not 1024.
	 */
	public final static int Kbyte			   = 1000;
	/**
	 * BTN_NAME, BTN_LINK_URL and IMG_LINK_URL use "1" to "3", while CONTENT_TEXT and CONTENT_IMG
	 * reuse "1" and "2". A value such as "1" therefore means different things in each set, and it
	 * is read by which set the caller uses.
	 */
	public final static String BTN_NAME         = "1"; // 버튼 이름
	public final static String BTN_LINK_URL     = "2"; // 버튼 링크
	public final static String IMG_LINK_URL     = "3"; // 이미지 링크
	
	public final static String CONTENT_TEXT     = "1"; // 메시지 변환
	public final static String CONTENT_IMG      = "2"; // 이미지
	
	public final static int MAX_KAKAO_TEXT_SIZE    = 1000;
	public final static int MAX_KAKAO_FT_TEXT_IMG  = 400;
}
