package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemREPReceiver implements Runnable
{
	private String	prjHome	= null;
	private int		nLogger	= 0;
 	ReadConfig			configVar 	= null;
	SemREPReceiver(String appHome, int nLogger)
	{
		prjHome = appHome;
		this.nLogger = nLogger;
		configVar = ReadConfig.getInstance();
	}

	public void run()
	{
		for (;;)
		{
			// Each pass builds a new receiver for a fresh session after recvMSGReport returns.
			RepReceiver receiver = new RepReceiver(prjHome, nLogger);
			receiver.recvMSGReport();
			// Waits reactTime before reconnecting.
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
