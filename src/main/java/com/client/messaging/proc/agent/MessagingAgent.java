/*
 * Starts the messaging agent from a home directory given as the first argument and runs its
 * services until the process is stopped. It reads service.cfg to choose the services, then msg.cfg
 * for SMS, MMS and Kakao and mo.cfg for MO receiving, keeping each loaded config in a static
 * field. The shutdown hook reads those same fields, so the instance that registers it is created
 * only after loading. Main then starts the sender and report threads per index, one MO receiver,
 * and a log manager, and never returns.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.ServiceConfig;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.log.moLogger;

public class MessagingAgent 
{
    /**
     * Home directory from the command line; the cnf and log paths are built from it.
     */
    private static String prjHome = null;
    private static ServiceConfig serviceConfig = null;
    private static ReadConfig configVar = null;
    private static MOConfig moConfigVar = null;

    /**
     * Runs at JVM shutdown and writes a termination line to the message log when any of SMS, MMS
     * or Kakao is on, and to the MO log when MO is on.
     */
    private class ShutdownHooking extends Thread
    {
        private gLogger mLog = null;
        public ShutdownHooking()
        {
        }
        
        @Override
        public void run()
        {
            if(serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService)
            {
                mLog = GetLogger.get(-1);
                mLog.put("MessagingAgent terminated!");
                System.out.println("MessagingAgent terminated!");
            }
            
            if(serviceConfig.moService)
            {
                mLog = moLogger.getInstance();
                // The MO logger is initialised with the log directory before writing, since this
                // may be its first use in the process.
                mLog.init(prjHome + "/log", "mo", "");
                mLog.put("MO Agent terminated!");
                System.out.println("MOAgent terminated!");
            }
        }
    }

    public MessagingAgent()
    {
        Runtime.getRuntime().addShutdownHook(new ShutdownHooking());
    }

    @Override
    protected void finalize()
    {
    }
    
    public static void main(String[] args)
    {
        int sendThreadCnt = 0;

        //[Step1] get parameter
        try
        {
            // A missing argument is caught below and ends the process with status 0.
            prjHome = args[0].trim();
        }
        catch(ArrayIndexOutOfBoundsException ae)
        {
            System.out.println("Argument error!, input home variable.");
            
            System.exit(0);
        }

        if(prjHome == null)
        {
            System.out.println("Argument error!, prjHome is null.");
            
            System.exit(0);
        }

        //[Step2] get service Info
        serviceConfig = ServiceConfig.getInstance();
        // Without service.cfg no service can be chosen, so startup stops here.
        if(!serviceConfig.loadConfig(prjHome+"/cnf/service.cfg"))
        {
            System.out.println("[service.cfg] not found!");
            System.exit(0);
        }

        //[Step3] environment settings
        if(serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService)
        {
            configVar = ReadConfig.getInstance();
            if(!configVar.loadConfig(prjHome+"/cnf/msg.cfg"))
            {
                System.out.println("[msg.cfg] not exist!!");
                System.exit(0);
            }

            configVar.showConfigInfo();
            configVar.setHomeDir(prjHome);

            try
            {
                // The count comes from msg.cfg as text; unparsable text falls back to 1. When none
                // of SMS, MMS or Kakao is on, this stays 0, so the loop below starts no sender or
                // report thread.
                sendThreadCnt = Integer.parseInt(configVar.sendThreadCnt);
            }
            catch(NumberFormatException ne)
            {
                ne.printStackTrace();
                sendThreadCnt = 1;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                sendThreadCnt = 1;
            }
            System.out.println("Send thread count => " + sendThreadCnt);
        }

        if(serviceConfig.moService)
        {
            moConfigVar = MOConfig.getInstance();
            if(!moConfigVar.loadConfig(prjHome+"/cnf/mo.cfg"))
            {
                System.out.println("[mo.cfg] not exist!!");

                // A missing mo.cfg disables MO instead of exiting, so no MO receiver starts and
                // the hook writes no MO line.
                serviceConfig.moService = false;
            }
            else
            {
                moConfigVar.showConfigInfo();
                moConfigVar.setHomeDir(prjHome);
            }
        }

        // the shutdown hook reads the settings loaded above
        new MessagingAgent();

        //[Step4] start services
	    Thread smsSender = null;
	    Thread mmsSender = null;
	    Thread kakaoSender = null;
        Thread reportReceiver = null;
        Thread moService = null;

        // Each enabled sender gets the total count and its own index; a count of 3 gives indices
        // 0, 1 and 2.
        for(int i=0; i<sendThreadCnt; i++)
	    {
            if(serviceConfig.smsService)
            {
                // Only "sync", in any letter case, picks the synchronous SMS sender; any other
                // value gives the asynchronous one.
                if(configVar.socketType.equalsIgnoreCase("sync"))
                {
                    System.out.println("Sync socket start..");
                    smsSender = new Thread(new SemSMSSenderSync(prjHome, sendThreadCnt, i));
                }
                else
                {
                    System.out.println("Async socket start..");
                    smsSender = new Thread(new SemSMSSender(prjHome, sendThreadCnt, i));
                }
                smsSender.start();
                System.out.println("SMS Service started....");
            }

            if(serviceConfig.mmsService)
            {
                mmsSender = new Thread(new SemMMSSender(prjHome, sendThreadCnt, i));
                mmsSender.start();
                System.out.println("MMS Service started....");
            }
            
            if(serviceConfig.kakaoService)
            {
                kakaoSender = new Thread(new SemKakaoSender(prjHome, sendThreadCnt, i));
                kakaoSender.start();
                System.out.println("Kakao Service started....");
            }

            if(serviceConfig.smsService || serviceConfig.mmsService || serviceConfig.kakaoService)
            {
                // Report receivers are numbered from 1, so a count of 3 gives 1, 2 and 3.
                reportReceiver = new Thread(new SemREPReceiver(prjHome, i+1));
                reportReceiver.start();
                System.out.println("Report Receiver started....");
            }
	    }

        if(serviceConfig.moService)
        {
            // Only one MO receiver runs, whatever the send thread count.
            moService = new Thread(new SemMOReceiver(prjHome));
            moService.start();
            System.out.println("MO Receiver started....");
        }

        // The log manager starts whichever services are enabled.
        Thread logKeeper = new Thread(new SemLogManager(prjHome));
	    logKeeper.start();

        // keep the main thread alive
        while(true)
        {
            // Main loops without end, so the process stops only from outside, which runs the
            // shutdown hook.
            MsgUtil.sleep(5);
        }
    }
}
