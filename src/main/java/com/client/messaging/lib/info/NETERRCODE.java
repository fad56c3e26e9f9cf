/*
 * Int result codes from 100 to 507. E_NOSVCNUM_ERR and E_NOSERVICE are both 201. A switch over
 * these constants cannot list both as case labels, and mapping 201 back to a name is ambiguous.
 */
package com.client.messaging.lib.info;

public class NETERRCODE {
	/**
	 * E_OK is 100, the only code below 200.
	 */
	public static final int E_OK					= 100;
	public static final int E_SYSFAIL				= 400;
	public static final int E_AUTH_FAIL				= 401;
	public static final int E_FORMAT_ERR			= 200;
	
	//SMS
	public static final int E_NOSVCNUM_ERR			= 201;
	public static final int E_CONTENTLENTH_ERR		= 202;
	public static final int E_SENDERKEY_ERR			= 213; //등록된 발신키가 없습니다.
	public static final int E_SPAM					= 503;
	public static final int E_NAK_ERROR				= 502;
	public static final int E_DAILYCNT_OVER			= 504;
	public static final int E_MONTHCNT_OVER			= 505;
	public static final int E_BLOCKTIME_FAIL		= 506;
	public static final int E_DUPLICATION_FAIL		= 507;
	
	//이통사에서 전송 실패
	public static final int E_PAYMENT				= 501; //정산이 완료되지 않은 서비스입니다.
	public static final int E_NOSERVICE				= 201;
	public static final int E_MIME_ERR				= 203;
	public static final int E_BODY_ERR				= 206;
	public static final int E_MEDIA_ERR				= 207;
	
	//주로 이통사 결과 값에서 넘어오는 값이다.
	public static final int E_NOMMSPHONE			= 300;
	public static final int E_MSGFULL				= 301;
	public static final int E_EXPIRED				= 302;
	/**
	 * 303 is skipped between E_EXPIRED and E_POWEROFF.
	 */
	public static final int E_POWEROFF				= 304;
	public static final int E_SHADE					= 305;
	public static final int E_ETC					= 306;
	
}
