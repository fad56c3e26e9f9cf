/*
 * Holds process-wide service settings in one eagerly created instance: loadConfig reads on/off
 * flags and numeric options from a config file through FEnv, after which callers read the public
 * fields directly or print them with showConfigInfo.
 */
package com.client.messaging.lib.common;

import java.io.File;

public class ServiceConfig {
	public static final String VERSION = "v1.6.4.4 rev.1 [A2]";

	public boolean smsService = false;
	public boolean mmsService = false;
	public boolean moService = false;
	public boolean kakaoService = false;
	public int sms_svctype = 0;
	public int keepLogFile = 60;
	public FEnv fe = null;

	String serviceHomeDir = null;

	private static ServiceConfig instance = new ServiceConfig();

	private ServiceConfig() {
	}

	public static ServiceConfig getInstance() {
		return instance;
	}

	public boolean loadConfig(String cfgName) {
		int isms, imms, imo, ikakao;

		File cfgFile = new File(cfgName);
		// Returns false and leaves every field unchanged when the file does not exist.
		if (!cfgFile.exists())
			return false;

		fe = new FEnv(cfgName);
		// Keys that are absent fall back to the given defaults, 0 here and 60 for keep-file.
		isms = fe.getInt("service", "smsservice", 0);
		imms = fe.getInt("service", "mmsservice", 0);
		imo = fe.getInt("service", "moservice", 0);
		ikakao = fe.getInt("service", "kakaoservice", 0);
		sms_svctype = fe.getInt("service", "sms-svctype", 0);
		keepLogFile = fe.getInt("logfile", "keep-file", 60);

		// Only a value of exactly 1 turns a service on, and flags are never reset to false, so a
		// later load cannot turn a service off.
		if (isms == 1)
			smsService = true;
		if (imms == 1)
			mmsService = true;
		if (imo == 1)
			moService = true;
		if (ikakao == 1)
			kakaoService = true;

		return true;
	}

	public void setHomeDir(String serviceHomeDir) {
		this.serviceHomeDir = serviceHomeDir;
	}

	public String getHomeDir() {
		if (serviceHomeDir == null) {
			return null;
		}

		return serviceHomeDir;
	}

	public void showConfigInfo() {
		System.out.println("smsService  : " + smsService);
		System.out.println("mmsService  : " + mmsService);
		System.out.println("moService   : " + moService);
		System.out.println("kakaoService   : " + kakaoService);
		System.out.println("keepLogFile : " + keepLogFile);
	}
}
