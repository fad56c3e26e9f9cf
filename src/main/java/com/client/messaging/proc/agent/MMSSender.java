package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.dbms.MMSDbms;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.info.NETERRCODE;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.MMSSocket;
import com.client.messaging.lib.regex.CPattern;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.commons.lang.math.NumberUtils;

/**
  * MMS 전송 프로세스
 */
class MMSSender {
	// 첨부파일 정보관리 객체
	private MMSFileUtil mmfu = null;

	// Config 파일 및 로그 출력
	private ReadConfig configVar = null;
	private gLogger mLog = null;

	// DB 및 Soket
	private MMSDbms sdbms = null;
	private MMSSocket sendmms = null;
	/**
	 * One unit here is 1000 bytes, not 1024.
	 */
	private static final int Kbyte = 1000;
	
	/**
	 * MMSSender 클래스 생성자
	 * @param prjHome     project 환경설정 파일경로
	 * @param nLogger     Logger 구분값
	 */
	MMSSender(String prjHome, int nLogger) {
		configVar = ReadConfig.getInstance();
		mLog = GetLogger.get(nLogger);

		// 첨부파일의 최대 파일크기가 지정되지 않을경우 기본 2M Byte
		int mmsFileSize = 2000000;
		
		try {
			// maxFileSize is read in units of Kbyte, so "2000" gives 2,000,000 bytes. A missing or
			// non-numeric value falls through to the catch value instead.
			mmsFileSize = Integer.parseInt(configVar.maxFileSize) * Kbyte;
		} catch (NumberFormatException e) {
			mmsFileSize = 2200000;
		}

		mmfu = new MMSFileUtil(configVar.getHomeDir(), mmsFileSize, nLogger);
		sdbms = new MMSDbms(prjHome, nLogger);
		sendmms = new MMSSocket(prjHome, nLogger);		
	}
	
	/**
	 * 메세지 처리결과를 테이블에 기록한다.
	 *
	 * @param mKey 메세지키( 일련번호 )
	 * @param ackRslt ACK 처리결과 메세지
	 * @return int 처리결과
	 */
	public int ackProcess(String mKey, int ackRslt) {
		int ret;
		
		// Codes 400 and 502 reset the row to send state 0 so a later fetch picks it up again.
		// Every other code, including unlisted ones, moves the row to the log table with that code
		// as its result.
		switch (ackRslt) {
			case 200:
				//중복
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 201:
				//유효한 번호가 아님                    
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 400:
				//other error   재전송함                
				ret = sdbms.updateSend(mKey, 0);
				break;                 
			case 501:
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 502:
				//Submit Per Sec. Error   재전송함   
				ret = sdbms.updateSend(mKey, 0);
				break;                 
			case 503:     
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 504:
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 505:
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 506:  
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;                 
			case 507:
				// For 507, a key that passes this routing check is recorded through
				// moveDuplicatedSMSResult instead of the log table.
				if (sdbms.isKakao2ndRoutingSMS(mKey)) {
					ret = sdbms.moveDuplicatedSMSResult(mKey, ackRslt);				
				} else {
					ret = sdbms.moveLogTable(mKey, ackRslt);
				}
				break;                 
			default:
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;
			}

			return ret;		
	}

	/**
	 * 설정된 유효기간 이전에 등록된 데이터를 체크
	 * 
	 * @param strReqTime Message 등록된 시간( requesttime )
	 * @return int 유효기간 기준 비교결과 (음수이면 유효기간 경과)
	 */
	public int confirmReqTime(String strReqTime) {
		String strLimitTime = null;

		try{
			// A non-numeric sendValid logs and returns 0. Callers expire a row only on a negative
			// result, so such rows are still sent.
			int fetchMsgValid = (Integer.parseInt(configVar.sendValid.trim()));
	
			//적용한 유효기간 Date
			strLimitTime = MsgUtil.getRelativeDate(fetchMsgValid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mLog.put("Invalied fetch-msg-valid : "+configVar.sendValid);
			System.out.println("Invalied fetch-msg-valid : "+configVar.sendValid);
			return 0;
		}
		
		// The result is negative when strReqTime is earlier than the limit date.
		return MsgUtil.compareDateTime(strReqTime, strLimitTime);
	}

	/**
	 * 메시지 큐 관련 테이블을 생성한다.
	 * @return int 0:성공 -1:실패
	 */
	private int createQueueTable() {
		int ret = 0;
		
		if (sdbms == null) {
			return -1;
		}

		sdbms.createTable("msg");
		sdbms.createTableExt("msg_queue_block");		
		sdbms.createTableExt("msg_dstaddr_list");		
		
		return ret;
	}

	/**
	 * MMS 전송 메인 Method
	 * - 첨부파일 체크후 정상처리된 데이터를 전송한다.
	 * 
	 * @param mod DBMS에서 가져올 데이터 제어를위한 modular값
	 * @param modarg 해당 process가 가져올 데이터 modular값
	 * @return int -1:오류 -2:전송실패
	 */
	public int sendMMSMsg(int mod, int modarg) {
		
		int sendCount = 0;
		long lastAction = System.currentTimeMillis();
		int adListDCnt = 0;
		int adListDCntTotal = 0;
		String logStr;
		int skipBlockUserChecking = 0;	

		configVar.showConfigInfo();

		// 로그 종류가 지정되지 않았으면 기본값으로 설정
		if (sdbms.getLogKind() == 0) {
			sdbms.setLogKind(1);
		}
		
		//DBMS Connect
		int ret;
		// Retries every 5 without limit. The method does not go on until the DB connects.
		while ((ret = sdbms.connect()) < 0) {
			System.out.println("sendMMSMsg() Failed to connect dbms...");
			mLog.put("sendMMSMsg() Failed to connect dbms...");
			
			MsgUtil.sleep(5);
		}
		
		System.out.println("sendMMSMsg() Connect dbms success..");
		mLog.put("sendMMSMsg() Connect dbms success..");
	
		//Send Bind
		while((ret = sendmms.bind()) != NETERRCODE.E_OK) {
			System.out.println("sendMMSMsg() Bind failed to MMS G/W, errcode[" + ret + "]");
			mLog.put("sendMMSMsg() Bind failed to MMS G/W, errcode[" + ret + "]");
			
			sendmms.sClose();
			MsgUtil.sleep(5);
		}
		
		System.out.println("sendMMSMsg() Bind success...");
		mLog.put("sendMMSMsg() Bind success...");

		// 대기시간 정의
		int fsleep = NumberUtils.toInt(configVar.selInterval, 1);
		// A value of 0 or above 10, or one that is not a number, becomes 1. Negative values are
		// kept as they are.
		if (fsleep == 0 || fsleep > 10) {
			fsleep = 1;
		}

		Vector fetchRows = null;
		Vector phoneList = null;
		int fetchCount = 0;		
		FetchMData currentRow = null;
		while(true) {

			// 전송 제한시간이면 링크만 유지한다.
			if (configVar.isBlockTime()) {
				MsgUtil.sleep(2);

				sdbms.sendLinker();
				ret = sendmms.sendLinkerR("snd");				
				if (ret < 0) {
					sdbms.close();
					sendmms.sClose();
					
					MsgUtil.sleep(3);

					return -1;					
				}
				continue;
			} else {
				try {
					/* DBMS - Receive */
					fetchRows = sdbms.fetchMMSData(mod, modarg);
					// On an empty fetch, wait fsleep and then send a keep-alive so the idle
					// gateway link stays open.
					if (fetchRows.isEmpty()) {
						MsgUtil.sleep(fsleep);

						//Link Send.
						if ((ret = sendmms.sendLinkerR("snd")) < 0){
							sdbms.close();
							sendmms.sClose();
		
							MsgUtil.sleep(3);
							
							return -1;
						}
						
						continue;
					}

				} catch (NullPointerException e) {
					// Vector fetchRows 객체 생성시 에러 처리
					e.printStackTrace();

					sdbms.close();
					sendmms.sClose();
					
					MsgUtil.sleep(3);

					return -1;
				} catch (UnsupportedEncodingException e) {					
					// 한글 코드 변환 오류
					System.out.println("Hangul code convert error UTF8 to EUCKR");
					mLog.put("Hangul code convert error UTF8 to EUCKR");

					e.printStackTrace();
					sdbms.close();
					sendmms.sClose();
					
					MsgUtil.sleep(3);
					
					return -1;					
				} catch (SQLException e) {
					// SQLException 오류인 경우 해당 코드 확인하여
					// 메시지 테이블이 존재하지 않는 경우 테이블 생성
					System.out.println(e.getErrorCode());
					System.err.println(e);
	
					mLog.put("Err Code -["+e.getErrorCode()+"]");
					mLog.put(e);
	
					// Each DBMS type reports a missing table with its own code; type 8 uses the
					// SQL state instead. On that code the queue tables are created and the fetch
					// is retried after 2. Any other code, or an unlisted type, closes both links
					// and returns -1.
					if (sdbms.getDbmsType() == 1) {
						if (e.getErrorCode() == 942) {
							// 메시지 테이블이 존재하지 않는 경우
							// 테이블 생성후 잠시 기다린뒤 다시 조회
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}
					} else if (sdbms.getDbmsType() == 8) {
						String eCode = e.getSQLState();
						if ("42P01".equals(eCode)) {
							// 메시지 테이블이 존재하지 않는 경우
							// 테이블 생성후 잠시 기다린뒤 다시 조회
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}
					} else if (sdbms.getDbmsType() == 2) {
						if (e.getErrorCode() == 1146) {
							// 메시지 테이블이 존재하지 않는 경우
							// 테이블 생성후 잠시 기다린뒤 다시 조회
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}					
					} else if (sdbms.getDbmsType() == 3 || sdbms.getDbmsType() == 4) {
						if (e.getErrorCode() == 208) {
							// 메시지 테이블이 존재하지 않는 경우
							// 테이블 생성후 잠시 기다린뒤 다시 조회
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}					
					} else if (sdbms.getDbmsType() == 7) {
						if (e.getErrorCode() == -8033) {
							// 메시지 테이블이 존재하지 않는 경우
							// 테이블 생성후 잠시 기다린뒤 다시 조회
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}					
					} else if (sdbms.getDbmsType() == 5) {
						if (e.getErrorCode() == -204) {
							// 지정한 Table 이 없는경우에 대한 대응.
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}
					} else if (sdbms.getDbmsType() == 6) {
						if (e.getErrorCode() == -206 || e.getErrorCode() == -8033) {
							// 지정한 Table 이 없는경우에 대한 대응.
							if (createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							}
							MsgUtil.sleep(2);
							continue;
						} else {
							MsgUtil.sleep(3);

							sdbms.close();
							sendmms.sClose();
				
							//중요한 SQL Exception이므로 Process 종료.
							return -1;
						}
					}
	
					MsgUtil.sleep(3);
	
					sdbms.close();
					sendmms.sClose();
				
					return -1;
				} catch (Exception e) {
					mLog.put(e);
		
					sdbms.close();
					sendmms.sClose();
			
					MsgUtil.sleep(3);

					return -1;							
				}
	
				// 전송할 실제 데이터가 있음
				currentRow = null;
				fetchCount = fetchRows.size();

				// 과거, 미래 유효기간 체크합니다.
				for(int listIdx = 0; listIdx < fetchCount; listIdx++) {
					try {
						// A null entry or the end of the list stops this batch. The outer loop
						// then fetches again.
						if ((currentRow = (FetchMData)fetchRows.get(listIdx)) == null) {
							System.out.println("currentRow is null, listIdx:"+listIdx);
							break;
						}
					} catch (IndexOutOfBoundsException e) {
						System.out.println("fetch and send msg count : "+listIdx);
						break;
					} catch(NullPointerException e) {
						mLog.put(e);
		
						sdbms.close();
						sendmms.sClose();

						MsgUtil.sleep(3);

						return -1;
					} catch (Exception e) {
						mLog.put(e);
		
						sdbms.close();
						sendmms.sClose();

						MsgUtil.sleep(3);

						return -1;
					}
		
					//샘플링한 데이터의 전송지연 유효성 체크
					if (confirmReqTime(currentRow.request_time) < 0){
						//유효하지 않은 날짜의 메세지 처리함.
						ret = sdbms.moveLogTable(currentRow.mseq, "900");
						if (ret < 0){
							sdbms.close();
							sendmms.sClose();

							MsgUtil.sleep(3);

							return -1;
						}
						continue;
					}

					//-----------------------------------------------------------//
					// MMS Sending Policy					                     //
					//-----------------------------------------------------------//
					//	1. 첨부파일 유효성 체킹
					//	2. 첨부파일 확장자 유효성 체크 
					//  3. 첨부파일 전체 크기 유효성 체크
					//	4. 동보 / 단일 전송
					//-----------------------------------------------------------//
		
					//원격(HTTP/FTP) 첨부파일 확인
					mmfu.checkRemoteHttp(currentRow);
					mmfu.checkRemoteFtp(currentRow);
					
					//1. 첨부파일 유효성 체크
					if ((ret = mmfu.setFileInfo(currentRow)) < 0) {
						mLog.put(""+(ret*-1)+"th file vaild error!, ["+mmfu.getFileName(ret*-1)+"]");
						System.out.println(""+(ret*-1)+"th file vaild error!, ["+mmfu.getFileName(ret*-1)+"]");
						
						sdbms.moveLogTable(currentRow.mseq, "806");
						continue;
					}
		
					//2. 첨부파일 확장자 유효성 체크
					if ((ret = mmfu.confirmAttachFileExt()) < 0) {
						mLog.put(""+(ret*-1)+"th file extention error!, ["+mmfu.getFileName(ret*-1)+"]");
						System.out.println(""+(ret*-1)+"th file extention error!, ["+mmfu.getFileName(ret*-1)+"]");
						
						sdbms.moveLogTable(currentRow.mseq, "800");
						continue;
					}

					//3. 첨부파일 전체 크기 유효성 체크
					if ((ret = mmfu.confirmFileSize()) < 0) {
						mLog.put(""+(ret*-1)+"th file size exceed limit!,["+mmfu.getFileName(ret*-1)+"]");
						System.out.println(""+(ret*-1)+"th file size exceed limit!,["+mmfu.getFileName(ret*-1)+"]");
						
						sdbms.moveLogTable(currentRow.mseq, "801");
						continue;
					}

					// 첨부파일 정보 갱신
					sdbms.updateMMSFileInfo(currentRow.mseq, mmfu);
		
					// 초당 전송건수(intSendPerSec)를 넘지 않도록 대기한다.
					while(true) {
						long lTime = Math.abs(System.currentTimeMillis() - lastAction);
						if (lTime < 1000) {
							if (sendCount < configVar.intSendPerSec) {
								sendCount++;
								break;
							} else {
								MsgUtil.msleep(10);
							}
						} else {
							sendCount = 0;
							lastAction = System.currentTimeMillis();
						}							
					}
		
					// 4. 동보 전송 (send_type 2)
					if (currentRow.send_type.equals("2")) {
		
						// 전송상태 갱신
						ret = sdbms.updateSend(currentRow.mseq, "1");
						if (ret < 0){
							sdbms.close();
							sendmms.sClose();

							MsgUtil.sleep(3);

							return -1;
						}

						adListDCntTotal = sdbms.getDongboCount(currentRow.dkey);
						if (adListDCntTotal != currentRow.dcnt) {
							// dcnt 값과 dongbo 테이블의 건수가 다르면 send 하지 않는다. dongbo 테이블 확인 필요
							mLog.put("mseq:["+currentRow.mseq+"] dcnt failed! checkup donbo table!");
							sdbms.moveLogTable(currentRow.mseq, "802");
							MsgUtil.sleep(1);
							continue;
						}
						int curDSndCnt = 0;
		
						// 동보 리스트 단위로 전송
						while (true) {
							try {
								// 동보테이블에서 데이타를 가져온다.
								phoneList = sdbms.getPhoneList(currentRow.dkey);					
								adListDCnt = phoneList.size();
							} catch (SQLException e){
								e.printStackTrace();

								System.out.println("Failed to get phoneList! ErrorCode - "+e.getErrorCode());
								mLog.put("Failed to get phoneList! ErrorCode - "+e.getErrorCode());
		
								sdbms.close();
								sendmms.sClose();

								return -1;
							} catch (Exception e){
								e.printStackTrace();
								mLog.put(e);
								sdbms.close();
								sendmms.sClose();
								
								MsgUtil.sleep(10);
								
								return -1;
							}
								
							if (adListDCnt == 0) {
								//중복적으로 전송을 방지하기 위함
								sdbms.updateSendDongboEnd(currentRow.mseq, currentRow.dkey);					
								System.out.println("End of Dongbo rows, mseq["+currentRow.mseq+"]");
								break;
							}
		
							// 동보 리스트 전송상태 갱신
							ret = sdbms.updateSendDongbo(currentRow.dkey, phoneList);
							if (ret < 0){
								sdbms.close();
								sendmms.sClose();

								MsgUtil.sleep(3);

								return -1;
							}
							
							ret = sendmms.submit(mmfu, currentRow, phoneList);
		
							//Retry if Cause server Error.
							if (ret == 400) {
								mLog.put("Server system error!! submit ack["+ret+"]");
								mLog.put("Retry dongbo submit..");
								System.out.println("Server system error!! submit ack["+ret+"]");
								System.out.println("Retry dongbo submit..");
								MsgUtil.sleep(1);
								
								ret = sendmms.submit(mmfu, currentRow, phoneList);
							}else if (ret == 502) {
								//Submit Per Sec. Error
								for (int k = 0; k < 5; k++) {
									mLog.put("Submit per sec error!, submit ack["+ret+"]");
									mLog.put("Retry dongbo submit..");
									System.out.println("Server system error!! submit ack["+ret+"]");
									System.out.println("Retry dongbo submit..");
									MsgUtil.msleep(500);
									
									ret = sendmms.submit(mmfu, currentRow, phoneList);
									if (ret != 502) {
										break;
									}
								}
							}
		
							// Only a negative result aborts. A positive ack, even a final 400 or
							// 502, is counted as sent and is not passed to ackProcess.
							if (ret < 0){
								sdbms.close();
								sendmms.sClose();
		
								MsgUtil.sleep(3);

								return -1;
							} else {
								// With batches of 100, 100 and 50 out of 250, the log shows
								// 100/250, 200/250 and then 250/250.
								curDSndCnt += adListDCnt;
								
								logStr = Sprintf.printf("[Dongbo] send count(current/total): [%d/%d]", curDSndCnt, adListDCntTotal);
								
								System.out.println(logStr);
								mLog.put(logStr);
							}
		
						} // while
					} else {
		
						// A non-empty pseq skips only the spam check. The number format check
						// below still applies.
						skipBlockUserChecking = 0;
						if (currentRow.pseq != null) {
							if (currentRow.pseq.length() > 0) {
								skipBlockUserChecking = 1;
							}
						}
						
						if (skipBlockUserChecking == 0 && configVar.isSpamCheck && sdbms.isMMSSpamNumber(currentRow.dstaddr)) {
							ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_SPAM_NUMBER);
							if (ret < 0){
								sdbms.close();
								sendmms.sClose();

								MsgUtil.sleep(3);

								return -1;
							}
							continue;
						}
			
						/* 수신번호 형식 체크 */
						if (!CPattern.isPhoneNumber(currentRow.dstaddr)) {
							ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_PHONE_NUMBER);
							if (ret < 0){
								sdbms.close();
								sendmms.sClose();
		
								MsgUtil.sleep(3);

								return -1;
							}
							continue;
						}
		
						// 전송중 상태로 갱신
						ret = sdbms.updateSend(currentRow.mseq, "2");
						if (ret < 0) {
							sdbms.close();
							sendmms.sClose();

							MsgUtil.sleep(3);

							return -1;
						}

						ret = sendmms.submit(mmfu, currentRow);
						if (ret < 0) {
							//MMS 전송 실패한 건을 다음번에 다시 재전송하기 위함
							sdbms.updateSend(currentRow.mseq, "0");
							sdbms.close();
							sendmms.sClose();

							MsgUtil.sleep(3);

							return -2;
						} else if (ret != NETERRCODE.E_OK) {
							//submit ack 자체가 특정 에러면 ackProcess를 통해 테이블로 옮기기도 한다
							ackProcess(currentRow.mseq, ret);
						}
					}
		
				}// for
			}
							
			MsgUtil.msleep(5);
		}
	}
}
