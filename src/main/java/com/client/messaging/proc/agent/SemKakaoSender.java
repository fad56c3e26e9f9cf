/*
 * Runs forever: each pass builds a fresh KakaoSender with modarg + 1 as its second argument, calls
 * sendKakaoMsg(mod, modarg), then sleeps reactTime before building another.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;

class SemKakaoSender implements Runnable
{
	private String	prjHome	= null;
 	private int		mod		= 0;
	private int		modarg	= 0;
 	ReadConfig			configVar 	= null;
	SemKakaoSender(String appHome, int mod, int modarg)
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
			KakaoSender sender = new KakaoSender(prjHome, modarg + 1);
			sender.sendKakaoMsg(mod, modarg);
			MsgUtil.sleep(configVar.reactTime);
		}
	}
}
