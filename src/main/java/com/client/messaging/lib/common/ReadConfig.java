/*
 * Holds the shared settings of the sending side: rates, time windows, ports, five login groups,
 * database access, table names and spare column names. loadConfig checks that the file exists,
 * then reads each value from an FEnv by section and key with a literal third argument and trims
 * it. After reading, it derives typed values: flags such as isSpamCheck and isLogCheck, the codes
 * idbType and iLogKind, and the numbers intSendPerSec and reactTime, where a range check limits
 * intSendPerSec. isBlockTime compares sendStrtTime and sendTermTime with the current HHmm from
 * MsgUtil.getCurrentDate. showConfigInfo and isBlockTime read the loaded strings, so loadConfig
 * should run before them, and showConfigInfo fails on a null debugLevel.
 */
package com.client.messaging.lib.common;

import java.io.File;

public class ReadConfig {

	/**
	 * Becomes true only when spam-check equals "yes", ignoring case; loadConfig never sets it back
	 * to false, so a later load cannot clear it.
	 */
	public boolean isSpamCheck = false;
	public String spamCheck = null;

	public String sendPerSec = null;
	public String sendValid = null;
	/**
	 * sendStrtTime and sendTermTime are read as HHmm numbers by isBlockTime; the fallback "0000"
	 * for both makes them equal, which means no blocked period.
	 */
	public String sendStrtTime = null;
	public String sendTermTime = null;
	public String smsTransive = null;
	public String msgDupCheck = null;
	public String expireTime = null;
	public String maxFileSize = null;

	public String sendThreadCnt = null;

	public String modFunction = null;

	public String hostName = null;
	public String smsSendPort = null;
	public String mmsSendPort = null;
	public String repRecvPort = null;
	public String kakaoSendPort = null;
	
	/**
	 * Five credential groups, each read from its own section bindInfo1 to bindInfo5. The fallbacks
	 * are "00000" for the cid and the four-letter text "null", not a null reference, for the id
	 * and password.
	 */
	public String bindCid1 = null;
	public String bindId1 = null;
	public String bindPasswd1 = null;

	public String bindCid2 = null;
	public String bindId2 = null;
	public String bindPasswd2 = null;

	public String bindCid3 = null;
	public String bindId3 = null;
	public String bindPasswd3 = null;

	public String bindCid4 = null;
	public String bindId4 = null;
	public String bindPasswd4 = null;

	public String bindCid5 = null;
	public String bindId5 = null;
	public String bindPasswd5 = null;

	public String dbmsType = null;
	public String dbmsHost = null;
	public String dbmsPort = null;
	public String srvName = null;
	public String schemaName = null;
	public String dbmsName = null;
	public String dbmsUser = null;
	public String dbmsPass = null;
	public String charSet = null;

	public String selInterval = null;
	public String selSort = null;
	public String msgTransive = null;
	public String repWaitTimeout = null;
	public String socketType = null;
	public String debugLevel = null;

	public String phoneAuth = null;
	public String authTimeout = null;

	/**
	 * Parsed from sendPerSec; 20 is used when it does not parse or lies outside 1 to 500.
	 */
	public int intSendPerSec;

	public String serviceHomeDir = null;
	public String dbmsConnectUrl = null;
	public String mysqlSetnamesEuckr = null;
	public String moveReport = null;
	public String trimMessage = null;

	public String expandColumn1 = null;
	public String expandColumn2 = null;
	public String expandColumn3 = null;
	public String expandColumn4 = null;
	public String expandColumn5 = null;

	public String strReactTime = null;
	/**
	 * Parsed from strReactTime; it becomes 10 when either number in the shared try block fails to
	 * parse.
	 */
	public int reactTime;
	
	/**
	 * rsltTableName also decides iLogKind; the value "no" or "none" switches it to 0.
	 */
	public String sendTableName = null; 
	public String rsltTableName = null; 
	public String blockTableName = null; 
	public String dongboTableName = null; 
	

	public FEnv fe = null;
	/**
	 * 1 to 8 for oracle, mysql, mssql, sybase, db2, informix, tibero and postgres; an unlisted
	 * type keeps the previous value.
	 */
	public int idbType = 0;
	/**
	 * 1 when a result table name is configured, 0 when it is "no" or "none".
	 */
	public int iLogKind = 0;

	public String logCheck = null;
	/**
	 * Set true when log-check is "y", ignoring case; like isSpamCheck, a later load never resets
	 * it to false.
	 */
	public boolean isLogCheck = false;
	
	/**
	 * Created eagerly when the class loads; the private constructor makes getInstance the only way
	 * to reach it, so every caller sees the same loaded values.
	 */
	private static ReadConfig instance = new ReadConfig();

	private ReadConfig() {
	};

	public static ReadConfig getInstance() {
		return instance;
	}

	/**
	 * Returns false and leaves every field untouched when the file is missing; past that check it
	 * always returns true, because parse failures are handled inside.
	 */
	public boolean loadConfig(String cfgName) {
		File _cfgFile = new File(cfgName);
		if (!_cfgFile.exists()) {
			return false;
		}
		// A new FEnv is built on every call, so reloading rereads all values from the named file.
		this.fe = new FEnv(cfgName);
		
		
		
		this.spamCheck					= this.fe.getStr("common", "spam-check", "no").trim();
		// The check uses the trimmed value, so " YES " in the file still counts.
		if (spamCheck.equalsIgnoreCase("yes")) {
			isSpamCheck = true;
		}

		this.sendPerSec					= this.fe.getStr("common", "send-per-sec", "20").trim();
		this.sendValid					= this.fe.getStr("common", "fetch-msg-valid", "43200").trim();
		this.sendStrtTime				= this.fe.getStr("common", "send-strt-time", "0000").trim();
		this.sendTermTime				= this.fe.getStr("common", "send-term-time", "0000").trim();
		this.msgDupCheck				= this.fe.getStr("common", "msg-dup-check", "no").trim();
		this.expireTime					= this.fe.getStr("common", "expire-time", "43200").trim();
		this.maxFileSize				= this.fe.getStr("common", "max-file-size", "2000").trim();

		this.repWaitTimeout				= this.fe.getStr("common", "report-wait-timeout", "48").trim();
		this.socketType					= this.fe.getStr("common", "socket-type", "async").trim();
		this.debugLevel					= this.fe.getStr("common", "debug-level", "0").trim();

		this.strReactTime				= this.fe.getStr("common", "react-time", "10").trim();

		this.sendThreadCnt				= this.fe.getStr("bindthread", "send-thread-cnt", "1").trim();
		
		this.hostName					= this.fe.getStr("host", "host-name", "127.0.0.1").trim();
		this.smsSendPort				= this.fe.getStr("host", "sms-send-port", "7000").trim();
		this.mmsSendPort				= this.fe.getStr("host", "mms-send-port", "7100").trim();
		this.repRecvPort				= this.fe.getStr("host", "rep-recv-port", "7200").trim();
		this.kakaoSendPort				= this.fe.getStr("host", "kakao-send-port", "7150").trim();

		this.bindCid1					= this.fe.getStr("bindInfo1", "bind-cid1", "00000").trim();
		this.bindId1					= this.fe.getStr("bindInfo1", "bind-id1", "null").trim();
		this.bindPasswd1				= this.fe.getStr("bindInfo1", "bind-passwd1", "null").trim();

		this.bindCid2					= this.fe.getStr("bindInfo2", "bind-cid2", "00000").trim();
		this.bindId2					= this.fe.getStr("bindInfo2", "bind-id2", "null").trim();
		this.bindPasswd2				= this.fe.getStr("bindInfo2", "bind-passwd2", "null").trim();

		this.bindCid3					= this.fe.getStr("bindInfo3", "bind-cid3", "00000").trim();
		this.bindId3					= this.fe.getStr("bindInfo3", "bind-id3", "null").trim();
		this.bindPasswd3				= this.fe.getStr("bindInfo3", "bind-passwd3", "null").trim();

		this.bindCid4					= this.fe.getStr("bindInfo4", "bind-cid4", "00000").trim();
		this.bindId4					= this.fe.getStr("bindInfo4", "bind-id4", "null").trim();
		this.bindPasswd4				= this.fe.getStr("bindInfo4", "bind-passwd4", "null").trim();

		this.bindCid5					= this.fe.getStr("bindInfo5", "bind-cid5", "00000").trim();
		this.bindId5					= this.fe.getStr("bindInfo5", "bind-id5", "null").trim();
		this.bindPasswd5				= this.fe.getStr("bindInfo5", "bind-passwd5", "null").trim();

		this.phoneAuth					= this.fe.getStr("phoneauth", "phone-auth", "0").trim();
		this.authTimeout				= this.fe.getStr("phoneauth", "auth-timeout", "60").trim();

		this.dbmsType					= this.fe.getStr("dbms", "dbms-type", "oracle").trim();
		this.dbmsHost					= this.fe.getStr("dbms", "dbms-host", "127.0.0.1").trim();
		this.dbmsPort					= this.fe.getStr("dbms", "dbms-port", "1521").trim();
		this.srvName					= this.fe.getStr("dbms", "srv-name", "infosrv").trim();
		this.schemaName					= this.fe.getStr("dbms", "schema-name", "sms").trim();
		this.dbmsName					= this.fe.getStr("dbms", "dbms-name", "sms").trim();
		this.dbmsUser					= this.fe.getStr("dbms", "dbms-user", "sms").trim();
		this.dbmsPass					= this.fe.getStr("dbms", "dbms-passwd", "smspass").trim();
		this.charSet					= this.fe.getStr("dbms", "character-set", "euckr").trim();
		this.dbmsConnectUrl				= this.fe.getStr("dbms", "connect-url", "null").trim();
		this.mysqlSetnamesEuckr			= this.fe.getStr("dbms", "mysql-setnames-euckr", "no").trim();
		this.sendTableName				= this.fe.getStr("dbms", "send-table-name", "msg_queue").trim();
		this.rsltTableName				= this.fe.getStr("dbms", "rslt-table-name", "msg_result").trim();
		this.blockTableName				= this.fe.getStr("dbms", "block-table-name", "msg_queue_block").trim();
		this.dongboTableName			= this.fe.getStr("dbms", "dongbo-table-name", "msg_dstaddr_list").trim();
		this.selInterval				= this.fe.getStr("dbms", "select-interval", "1").trim();
		this.selSort					= this.fe.getStr("dbms", "select-sort", "no").trim();
		this.moveReport					= this.fe.getStr("dbms", "move-report", "2").trim();
		this.modFunction				= this.fe.getStr("dbms", "mod-function", "null").trim();
		this.trimMessage				= this.fe.getStr("dbms", "trim-message", "no").trim();

		// The fallback is a single space, so a missing column setting trims to an empty string.
		this.expandColumn1				= this.fe.getStr("column", "expand-column1", " ").trim();
		this.expandColumn2				= this.fe.getStr("column", "expand-column2", " ").trim();
		this.expandColumn3				= this.fe.getStr("column", "expand-column3", " ").trim();
		this.expandColumn4				= this.fe.getStr("column", "expand-column4", " ").trim();
		this.expandColumn5				= this.fe.getStr("column", "expand-column5", " ").trim();

		// Case is ignored, so "MySQL" gives 2; a type outside the list leaves idbType unchanged,
		// which is 0 on the first load.
		if (this.dbmsType.equalsIgnoreCase("oracle")) {
			this.idbType 				= 1;
		} else if (this.dbmsType.equalsIgnoreCase("mysql")) {
			this.idbType				= 2;
		} else if (this.dbmsType.equalsIgnoreCase("mssql")) {
			this.idbType				= 3;
		} else if (this.dbmsType.equalsIgnoreCase("sybase")) {
			this.idbType				= 4;
		} else if (this.dbmsType.equalsIgnoreCase("db2")) {
			this.idbType				= 5;
		} else if (this.dbmsType.equalsIgnoreCase("informix")) {
			this.idbType				= 6;
		} else if (this.dbmsType.equalsIgnoreCase("tibero")) {
			this.idbType				= 7;
		} else if (this.dbmsType.equalsIgnoreCase("postgres")) {
			this.idbType				= 8;
		}
		// For example, the fallback "msg_result" gives 1, and "None" gives 0 because the
		// comparison ignores case.
		if(!this.rsltTableName.equalsIgnoreCase("no") && !this.rsltTableName.equalsIgnoreCase("none")) {
			this.iLogKind = 1;
		}else {
			this.iLogKind = 0;
		}

		// Both numbers share one try block. With send-per-sec "50" and react-time "x", the first
		// parse succeeds, but the catch still sets intSendPerSec to 20 and reactTime to 10. A bad
		// send-per-sec skips the reactTime parse altogether.
		try {
			this.intSendPerSec			= Integer.parseInt(this.sendPerSec.trim());
			this.reactTime				= Integer.parseInt(this.strReactTime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			this.intSendPerSec			= 20;
			this.reactTime				= 10;
		}

		// Runs after the catch, so it also covers parsed values: "0" and "600" become 20, while
		// "500" is kept.
		if (this.intSendPerSec < 1 || this.intSendPerSec > 500) {
			this.intSendPerSec			= 20;
		}

		// Read last, after the numeric settings; only the exact letter "y" or "Y" enables the
		// flag, and "yes" does not.
		this.logCheck					= this.fe.getStr("common", "log-check", "n").trim();
		if (logCheck.equalsIgnoreCase("y")) {
			this.isLogCheck = true;
		}
		
		return true;
	}

	/**
	 * Before any load the field is null and this returns true; after loadConfig it is true only
	 * for "yes", so the fallback "no" gives false.
	 */
	public boolean isTrimMessage() {
		if (this.trimMessage == null) {
			return true;
		}
		return this.trimMessage.equalsIgnoreCase("yes");
	}

	public void setHomeDir(String serviceHomeDir) {
		this.serviceHomeDir = serviceHomeDir;
	}

	/**
	 * Returns what setHomeDir stored, or null; loadConfig never fills serviceHomeDir.
	 */
	public String getHomeDir() {
		if (this.serviceHomeDir == null) {
			return null;
		}
		return this.serviceHomeDir;
	}

	/**
	 * Prints nothing when debugLevel is exactly "0"; otherwise it lists the settings with every
	 * password shown as asterisks. It calls equalsIgnoreCase on debugLevel, so it needs a prior
	 * successful loadConfig.
	 */
	public void showConfigInfo() {

		if (this.debugLevel.equalsIgnoreCase("0")) {
			return;
		}
		
		System.out.println("\n* AGENT Version: v1.6.4.4 rev.1 [A2]\n");
		System.out.println("spamCheck     : " + this.spamCheck);
		System.out.println("sendPerSec    : " + this.sendPerSec);
		System.out.println("sendValid     : " + this.sendValid);
		System.out.println("sendStrtTime  : " + this.sendStrtTime);
		System.out.println("sendTermTime  : " + this.sendTermTime);

		System.out.println("msgDupCheck   : " + this.msgDupCheck);

		System.out.println("expireTime    : " + this.expireTime);
		System.out.println("reporttimeout : " + this.repWaitTimeout);
		System.out.println("socketType    : " + this.socketType);
		System.out.println("debugLevel    : " + this.debugLevel);
		System.out.println("sendThreadCnt : " + this.sendThreadCnt);
		System.out.println("strReactTime  : " + this.strReactTime);

		System.out.println("hostName      : " + this.hostName);
		System.out.println("smsSendPort   : " + this.smsSendPort);
		System.out.println("mmsSendPort   : " + this.mmsSendPort);
		System.out.println("repRecvPort   : " + this.repRecvPort);
		System.out.println("kakaoSendPort : " + this.kakaoSendPort);

		System.out.println("bindCid1      : " + this.bindCid1);
		System.out.println("bindId1       : " + this.bindId1);
		System.out.println("bindPasswd1   : " + "********");

		System.out.println("bindCid2      : " + this.bindCid2);
		System.out.println("bindId2       : " + this.bindId2);
		System.out.println("bindPasswd2   : " + "********");

		System.out.println("bindCid3      : " + this.bindCid3);
		System.out.println("bindId3       : " + this.bindId3);
		System.out.println("bindPasswd3   : " + "********");

		System.out.println("bindCid4      : " + this.bindCid4);
		System.out.println("bindId4       : " + this.bindId4);
		System.out.println("bindPasswd4   : " + "********");

		System.out.println("bindCid5      : " + this.bindCid5);
		System.out.println("bindId5       : " + this.bindId5);
		System.out.println("bindPasswd5   : " + "********");

		System.out.println("dbmsType      : " + this.dbmsType);
		System.out.println("dbmsHost      : " + this.dbmsHost);
		System.out.println("dbmsName      : " + this.dbmsName);
		System.out.println("dbmsUser      : " + this.dbmsUser);
		System.out.println("dbmsPass      : " + "********");

		System.out.println("selInterval   : " + this.selInterval);
		System.out.println("selSort       : " + this.selSort);

		System.out.println("moveReport    : " + this.moveReport);

		System.out.println("sendTableName   : " + this.sendTableName);
		System.out.println("rsltTableName   : " + this.rsltTableName);
		System.out.println("blockTableName  : " + this.blockTableName);
		System.out.println("dongboTableName : " + this.dongboTableName);
		
		System.out.println("expandColumn1 : " + this.expandColumn1);
		System.out.println("expandColumn2 : " + this.expandColumn2);
		System.out.println("expandColumn3 : " + this.expandColumn3);
		System.out.println("expandColumn4 : " + this.expandColumn4);
		System.out.println("expandColumn5 : " + this.expandColumn5);
	}
	
	/**
	 * Returns true when the current time falls outside the sending window given as HHmm numbers.
	 * With "0900" and "1800": at 0830 the start is later, so it returns true; at 1200 the time is
	 * within the end, so false; at 1900 both checks fail, so true.
	 */
	public boolean isBlockTime() {

		if (this.sendStrtTime == null || this.sendTermTime == null) {
			return false;
		}

		// Equal times, including the fallback "0000" for both, mean no window is enforced, so
		// sending is never blocked.
		if (this.sendStrtTime.equals(this.sendTermTime)) {
			return false;
		}

		try {
			int startHour = Integer.parseInt(this.sendStrtTime);
			int termHour = Integer.parseInt(this.sendTermTime);

			// Characters 8 to 11 of yyyyMMddHHmmss are hour and minute, so 14:05 becomes the
			// number 1405 and compares directly with values like 900.
			int currHour = Integer.parseInt(MsgUtil.getCurrentDate().substring(8, 12));

			if (startHour > currHour) {
				return true;
			}

			if (currHour <= termHour) {
				return false;
			}

		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			return false;
		} catch (Exception e2) {
			e2.printStackTrace();
			return false;
		}

		return true;
	}
}
