/*
 * Keeps log files pruned by age. The constructor registers file-name prefixes with a LogManager
 * over appHome/log: system. and msgsnd., plus one bindId per configured send thread when any send
 * service is on. run() then checks every 3 seconds whether a day has passed since the last
 * deleteLog call. A non-numeric sendThreadCnt counts as 1.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.ServiceConfig;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.LogManager;
import com.client.messaging.lib.log.gLogger;

class SemLogManager implements Runnable
{

	private int			keepDays	= 0;
	private long		lastDeleteTime	;
	private LogManager lm 		= null;
	private gLogger mLog 		= null;
	ReadConfig	configVar	= null;

	SemLogManager(String appHome)
	{
		ServiceConfig serviceConfig = ServiceConfig.getInstance();
		keepDays = serviceConfig.keepLogFile;

		lm = new LogManager(appHome + "/log", keepDays);
		lm.putLogPrefix("system.");
		lm.putLogPrefix("msgsnd.");

		mLog = GetLogger.get(-1);
		if( serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService ) {
			configVar = ReadConfig.getInstance();
			int sendThreadCnt;
			try {
				sendThreadCnt = Integer.parseInt(configVar.sendThreadCnt);
			}catch (NumberFormatException e) {
				e.printStackTrace();
				sendThreadCnt = 1;
			}catch(Exception e) {
				e.printStackTrace();
				sendThreadCnt = 1;
			}
	
			// Counts above 5 register only the first five bind ids. A count of 0 or less registers
			// none but is still logged as the thread count.
			if(sendThreadCnt >= 1)
				lm.putLogPrefix(configVar.bindId1);
			if(sendThreadCnt >= 2)
				lm.putLogPrefix(configVar.bindId2);
			if(sendThreadCnt >= 3)
				lm.putLogPrefix(configVar.bindId3);
			if(sendThreadCnt >= 4)
				lm.putLogPrefix(configVar.bindId4);
			if(sendThreadCnt >= 5)
				lm.putLogPrefix(configVar.bindId5);
	
			mLog.put("Messaging Agent started..");
			mLog.put("Send thread count => " + sendThreadCnt);
	
			System.out.println("Send thread count => " + sendThreadCnt);
		}
		// Starting 86400 + 100 seconds in the past makes the first deleteByDays call delete at
		// once instead of a day after start.
		lastDeleteTime= (System.currentTimeMillis() / 1000) - (86400 + 100);
	}

	private void deleteByDays()
	{
		long currentTime = System.currentTimeMillis() / 1000;
		// Times are in whole seconds; deletion runs once at least 86400 seconds have passed since
		// the last one.
		if (currentTime - lastDeleteTime >= 86400)
		{
			lm.deleteLog();
			lastDeleteTime = System.currentTimeMillis() / 1000;
		}
	} 

	public void run()
	{
		for (;;)
		{
			// 1. log manager delete
			deleteByDays();

			MsgUtil.sleep(3);
		}
	}
}
