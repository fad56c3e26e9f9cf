package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.dbms.MODbms;
import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.MOPACKID;
import com.client.messaging.lib.info.SMSMODeliver;
import com.client.messaging.lib.log.moLogger;
import com.client.messaging.lib.net.MOSocket;

/**
 * MO 수신 프로세스.<br>
 *  - MO Gateway 와 송수신 처리를 담당.<br>
 */

public class MOReceiver {
	// Config 파일 및 로그 출력
	private MOConfig moConfigVar = null;

	// DB 및 Soket
	private MODbms mdbms = null;
	private MOSocket recvmo = null;

	private moLogger mLog = null;	
	
	/**
	 * 생성자
	 * @param prjHome     project 환경설정 파일경로
	 * @param nLogger     Logger 구분값
	 */
	public MOReceiver(String prjHome,int nLogger) {
		// The logger is set up first, writing under prjHome/log with the name "mo".
		mLog = moLogger.getInstance();
		mLog.init(prjHome + "/log", "mo", "");
		
		moConfigVar = MOConfig.getInstance();
		
		mdbms = new MODbms(prjHome, nLogger);
		recvmo = new MOSocket();
		
	}
	
	/**
	 *  Process 종료 및 자원반납.<br>
	 */	 
	private void workClose(){
		if (mdbms != null){
			mdbms.close();	
		}
		
		if (recvmo != null){
			recvmo.sClose();
		}

		MsgUtil.sleep(5);
	}
	
	/**
	 *  MO 메세지 수신 메인 처리.<br>	 
	 */	 
	public int recvMOMessage() {
		int ret;
		
		//DBMS Connect
		while ((ret = mdbms.connect()) < 0) {
			mLog.put("recvMOMessage() Failed to connect dbms...");
			System.out.println("recvMOMessage() Failed to connect dbms...");
			
			MsgUtil.sleep(5);
		}

		mLog.put("recvMOMessage() Connect dbms success...");
		System.out.println("recvMOMessage() Connect dbms success...");

		/* MO Gateway Bind */
		while ((ret = recvmo.bind()) != 0) {
			mLog.put("recvMOMessage() Bind failed to MO gateway., errcode[" + ret +"]");

			MsgUtil.sleep(5);
		}
		
		mLog.put("recvMOMessage() Bind success...");
		System.out.println("recvMOMessage() Bind success...");
		
		/* 메인 프로세스 부분 */
		while(true){
			SMSMODeliver smsMODeliver = null;
			MMSMODeliver mmsMODeliver = null;

			// 1. Header comming
			ret = recvmo.recvMOHeader();
			
			//수신 오류
			if (ret < 0){
				workClose();
				
				return -1;
			}else if (ret == 0){
				//데이터 미수신시 DBMS 링크 유지
				if (mdbms.sendLinker() < 0) {
					workClose();
					
					return -1;
				}
				mLog.put("send dbms linker......");
				continue;
			}
			
			switch (ret) {
			case MOPACKID.MMS_MODELIVER:
				try{
					mmsMODeliver = recvmo.recvMMSMODeliver();

					// 2. insert data in db
					ret = mdbms.insertMMSMODeliver(mmsMODeliver);
					if (ret < 0){
						workClose();
						
						return -1;
					}
					// 3. Send MO acknowledge.
					ret = recvmo.sendMMSMODeliverAck(mmsMODeliver);
					if (ret < 0) {
						workClose();
						
						return -1;
					}

				} catch (Exception e) {
					mLog.put(e);

					workClose();
					
					return -1;
				}
				break;
			case MOPACKID.SMS_MODELIVER:
				try{
					smsMODeliver = recvmo.recvSMSMODeliver();
					
					// 2. insert data in db
					ret = mdbms.insertSMSMODeliver(smsMODeliver);
					if (ret < 0){
						workClose();
						
						return -1;
					}
					
					// 3. Send MO acknowledge.
					ret = recvmo.sendSMSMODeliverAck(smsMODeliver);
					if (ret < 0) {
						workClose();
						
						return -1;
					}
				} catch (Exception e){
					mLog.put(e);

					workClose();
	
					return -1;
				}
				break;
			default:
				mLog.put("Unknown packet type! received type["+ret+"]");
				System.out.println("Unknown packet type! received type["+ret+"]");
				workClose();
				
				return -1;
			}
		}
	}
}
