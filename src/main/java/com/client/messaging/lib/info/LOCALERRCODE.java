package com.client.messaging.lib.info;

/**
 * Local codes sit in 800–924, clear of NETERRCODE's 100–507, so one int result can hold either
 * kind without clashing.
 */
public class LOCALERRCODE {
	public static final int E_FILE_EXTENSION			= 800;
	public static final int E_FILE_SIZE					= 801;
	public static final int E_DONGBO_CNT				= 802;
	public static final int E_SPAM_NUMBER				= 803;
	public static final int E_CHARSET					= 804;
	public static final int E_PHONE_NUMBER				= 805;
	public static final int E_FILE_EXIST				= 806;
	public static final int E_FETCH_ENCODE 				= 807;	// 중계서버 callback 또는 회신번호 형식이 이상합니다.
	
	// Kakaotalk 
	public static final int E_OLD_REQTIME				= 900;
	public static final int E_REP_TIMEOUT				= 901;
	public static final int E_DONGBO_END				= 910; // 동보 데이터 END 값이 들어오지 않았습니다.
	public static final int E_AT_NEED_TEMPLATE_CODE		= 920; // 카카오톡 알림톡 전용 템플릿 코드를 입력하십시오.
	public static final int E_TEXT_LENGTH				= 921; // 카카오톡 전용 메시지 길이가 초과되었습니다.
	public static final int E_AT_DONT_NEED_FILE			= 922; // 알림톡에서는 파일 전송이 지원되지 않습니다.
	public static final int E_REPLACE_NEED_TEXT2		= 924; // 친구톡 이미지는 텍스트2가 필요합니다.
}
