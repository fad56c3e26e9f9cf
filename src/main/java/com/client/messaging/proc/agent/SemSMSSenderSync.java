package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemSMSSenderSync implements Runnable
{
	private String	prjHome	= null;
 	private int		mod		= 0;
	private int		modarg	= 0;
 	ReadConfig			configVar 	= null;
	SemSMSSenderSync(String appHome, int mod, int modarg)
	{
		prjHome = appHome;
 		this.mod 	= mod;
		this.modarg = modarg;
		configVar = ReadConfig.getInstance();
	}

	public void run()
	{
		for (;;)
		{
			// Each pass builds a new sender for a fresh session after sendSMSMsgSync returns. The
			// logger index is modarg + 1.
			SMSSender sender = new SMSSender(prjHome, modarg + 1);
			sender.sendSMSMsgSync(mod, modarg);
			// Waits reactTime before reconnecting.
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
