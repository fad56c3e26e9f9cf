/*
 * Returns a logger singleton for a log index after initialising it under the configured home
 * directory's "log" folder.
 */
package com.client.messaging.lib.log;

import com.client.messaging.lib.common.ReadConfig;

public class GetLogger {
	
	public static gLogger get(int logIndex)
	{
		String logPrefix = null;
		String linePostfix = null;
		ReadConfig configVar = ReadConfig.getInstance();
		gLogger mLog = null;
		
		logPrefix = "msg";
		
		// Indexes 1 to 5 use prefix "msg" with the matching bindId field; any other index, such as
		// 0, gets xLogger, prefix "sys" and an empty postfix.
		switch (logIndex)
		{
			case 1:
				mLog = sLogger1.getInstance();
				linePostfix = configVar.bindId1;
				break;
				
			case 2:
				mLog = sLogger2.getInstance();
				linePostfix = configVar.bindId2;
				break;
				
			case 3:
				mLog = sLogger3.getInstance();
				linePostfix = configVar.bindId3;
				break;
				
			case 4:
				mLog = sLogger4.getInstance();
				linePostfix = configVar.bindId4;
				break;
				
			case 5:
				mLog = sLogger5.getInstance();
				linePostfix = configVar.bindId5;
				break;
				
			default :
				mLog = xLogger.getInstance();
				linePostfix = "";
				logPrefix = "sys";
				break;
		}
	
		// init runs on every call, but sLogger1 ignores all calls after its first.
		mLog.init(configVar.getHomeDir()+"/log",logPrefix,linePostfix);		
		return(mLog);
	}
}
