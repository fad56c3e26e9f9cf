package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemMOReceiver implements Runnable
{
	private String	prjHome	= null;
 	ReadConfig			configVar 	= null;
	SemMOReceiver(String appHome)
	{
		prjHome = appHome;
		configVar = ReadConfig.getInstance();
	}

	public void run()
	{
		for (;;)
		{
			// Each pass builds a new receiver for a fresh session after recvMOMessage returns.
			// Logger -1 is the MO branch of CommonDbms.
			MOReceiver receiver = new MOReceiver(prjHome, -1);
			receiver.recvMOMessage();
			// Waits reactTime before reconnecting.
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
