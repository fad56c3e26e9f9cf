/*
 * Holds one shared set of settings for the service, filled from a configuration file. loadConfig
 * first checks that the file exists, then builds an FEnv over it. It reads each value by section
 * and key with a literal third argument, trims it into a public string field, and finally turns
 * the database type and the table-kind strings into the integer codes idbType and iMoKind. The
 * other methods read those fields. showConfigInfo dereferences debugLevel, so loadConfig must have
 * succeeded before it is called.
 */
package com.client.messaging.lib.common;

import java.io.File;

public class MOConfig {
	public String debugLevel = null;
	public String mmsFilePath = null;
	public String mmsFilePathType = null;

	public String hostName = null;
	public String svcPort = null;

	public String bindId = null;
	public String bindPasswd = null;

	public String dbmsType = null;
	public String dbmsHost = null;
	public String dbmsPort = null;
	public String dbmsName = null;
	public String dbmsUser = null;
	public String dbmsPass = null;
	public String ksc5601to = null;
	public String schemaName = null;
	public String srvName = null;

	public String dbmsConnectUrl = null;
	public String charSet = null;
	public String dbmsCrMoTable = null;

	public String serviceHomeDir = null;
	
	/**
	 * The FEnv built by the last successful loadConfig; it stays null if no load has happened or
	 * the file was missing.
	 */
	public FEnv fe = null;
	/**
	 * Set only when dbmsType matches one of the names in loadConfig; otherwise it keeps its
	 * previous value, which is 0 on the fresh instance.
	 */
	public int idbType= 0;
	/**
	 * 0 for "fixed", 1 for "monthly" or "month"; the fallback "month" therefore gives 1, and any
	 * other text leaves the previous value.
	 */
	public int iMoKind = 0;

	/**
	 * Created eagerly when the class loads, and the private constructor blocks other instances, so
	 * every caller of getInstance shares these fields.
	 */
	private static MOConfig instance = new MOConfig();

	private MOConfig() {
	}

	public static MOConfig getInstance() {
		return instance;
	}

	/**
	 * Returns false and changes no field when the file does not exist; otherwise it always returns
	 * true, because nothing after the existence check reports failure.
	 */
	public boolean loadConfig(String cfgName) {
		File cfgFile = new File(cfgName);
		if (!cfgFile.exists()) {
			return false;
		}

		// Each call replaces the previous FEnv, so a second load rereads every value from the new
		// file.
		this.fe = new FEnv(cfgName);

		this.debugLevel					= this.fe.getStr("common", "debug-level", "0").trim();
		this.mmsFilePath				= this.fe.getStr("common", "mms-file-path", "null").trim();
		this.mmsFilePathType			= this.fe.getStr("common", "mms-file-path-type", "0").trim();

		this.hostName					= this.fe.getStr("host", "host-name", "127.0.0.1").trim();
		this.svcPort					= this.fe.getStr("host", "svc-port", "8888").trim();
		
		this.bindId						= this.fe.getStr("bindInfo", "bind-id", "bindID").trim();
		this.bindPasswd					= this.fe.getStr("bindPasswd", "bind-passwd", "bindID").trim();
		
		this.schemaName					= this.fe.getStr("dbms", "schema-name", "sms").trim();
		this.dbmsType					= this.fe.getStr("dbms", "dbms-type", "dbmsType").trim();
		this.dbmsHost					= this.fe.getStr("dbms", "dbms-host", "127.0.0.1").trim();
		this.dbmsPort					= this.fe.getStr("dbms", "dbms-port", "9999").trim();
		this.srvName					= this.fe.getStr("dbms", "srv-name", "infosrv").trim();
		this.dbmsName					= this.fe.getStr("dbms", "dbms-name", "dbName").trim();
		this.dbmsUser					= this.fe.getStr("dbms", "dbms-user", "user").trim();
		this.dbmsPass					= this.fe.getStr("dbms", "dbms-passwd", "passwd").trim();
		this.dbmsConnectUrl				= this.fe.getStr("dbms", "connect-url", "null").trim();
		this.charSet					= this.fe.getStr("dbms", "character-set", "euckr").trim();
		this.dbmsCrMoTable				= this.fe.getStr("dbms", "create-motable", "month").trim();
		this.ksc5601to					= this.fe.getStr("nettodbms", "ksc5601to", "null").trim();

		// The comparison ignores case, so "Oracle" and "ORACLE" both give code 1; the codes run
		// from 1 to 7 in the order listed.
		if (this.dbmsType.equalsIgnoreCase("oracle")) {
			this.idbType = 1;
		} else if (this.dbmsType.equalsIgnoreCase("mysql")) {
			this.idbType = 2;
		} else if (this.dbmsType.equalsIgnoreCase("mssql")) {
			this.idbType = 3;
		} else if (this.dbmsType.equalsIgnoreCase("sybase")) {
			this.idbType = 4;
		} else if (this.dbmsType.equalsIgnoreCase("db2")) {
			this.idbType = 5;
		} else if (this.dbmsType.equalsIgnoreCase("informix")) {
			this.idbType = 6;
		} else if (this.dbmsType.equalsIgnoreCase("tibero")) {
			this.idbType = 7;
		}

		// For example, the value "Monthly" matches the second branch and gives 1, the same result
		// as "month".
		if (this.dbmsCrMoTable.equalsIgnoreCase("fixed")) {
			this.iMoKind = 0;
		} else if (this.dbmsCrMoTable.equalsIgnoreCase("monthly")) {
			this.iMoKind = 1;
		} else if (this.dbmsCrMoTable.equalsIgnoreCase("month")) {
			this.iMoKind = 1;
		}

		return true;
	}

	public void setHomeDir(String serviceHomeDir) {
		this.serviceHomeDir = serviceHomeDir;
	}

	/**
	 * Returns whatever setHomeDir stored, or null until it is called; loadConfig never sets this
	 * field.
	 */
	public String getHomeDir() {
		if (this.serviceHomeDir == null) {
			return null;
		}
		return this.serviceHomeDir;
	}

	/**
	 * Prints nothing when debugLevel is exactly "0"; otherwise it prints each setting, with both
	 * passwords masked as asterisks.
	 */
	public void showConfigInfo() {
		if (this.debugLevel.equalsIgnoreCase("0")) {
			return;
		}
		System.out.println("\n* AGENT Version: v1.6.4.4 rev.1 [A2]\n");
		System.out.println("debugLevel     : " + this.debugLevel);
		System.out.println("mmsFilePath    : " + this.mmsFilePath);
		System.out.println("mmsFilePathType : " + this.mmsFilePathType);
		System.out.println("hostName       : " + this.hostName);
		System.out.println("svcPort        : " + this.svcPort);
		System.out.println("bindId         : " + this.bindId);
		System.out.println("bindPasswd     : " + "********");
		System.out.println("dbmsType       : " + this.dbmsType);
		System.out.println("dbmsHost       : " + this.dbmsHost);
		System.out.println("dbmsPort       : " + this.dbmsPort);
		System.out.println("dbmsUser       : " + this.dbmsUser);
		System.out.println("dbmsPass       : " + "********");
		System.out.println("dbmsConnectUrl : " + this.dbmsConnectUrl);
		System.out.println("charSet        : " + this.charSet);
		System.out.println("dbmsCrMoTable  : " + this.dbmsCrMoTable);
		System.out.println("ksc5601to      : " + this.ksc5601to);

	}
	
	/**
	 * Always returns false, so callers that ask this configuration are never inside a blocked
	 * period.
	 */
	public boolean isBlockTime() {
		return false;
	}
}
