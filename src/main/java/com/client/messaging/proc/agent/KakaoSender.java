/*
 * Pulls queued message rows from a database through KakaoDbms and submits them over KakaoSocket,
 * then records each row's outcome by moving it to a log table with a result code or by resetting
 * its send flag. The constructor builds the shared helpers: config, logger, file utility, DBMS and
 * socket. sendKakaoMsg connects and binds, retrying without limit, then loops over fetched
 * batches. Each row is validated (validity period, template code, text length, attached files,
 * spam list, number format) and submitted under a per-second rate limit. Any DBMS or socket
 * failure closes both links and returns -1, or -2 after a failed single submit, so the caller
 * restarts by calling sendKakaoMsg again.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.dbms.KakaoDbms;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.NETERRCODE;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.KakaoSocket;
import com.client.messaging.lib.regex.CPattern;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Holds one DBMS connection, one gateway socket and one file helper, all reused for every row;
 * sendKakaoMsg closes the DBMS connection and the socket on each failure path before returning.
 */
class KakaoSender
{
	/**
	 * Carries one row's file state from setFileInfo through the extension and size checks,
	 * checkFileCnt and updateKakaoImgFileInfo, to the submit call that receives it.
	 */
	private KakaoFileUtil kakaofu = null;	
	private ReadConfig   configVar = null;	
	private gLogger      mLog = null;
	private KakaoDbms    sdbms = null;
	private KakaoSocket  sendkakao = null;
	
	KakaoSender(String prjHome, int nLogger)
	{
		configVar = ReadConfig.getInstance();

		mLog = GetLogger.get(nLogger);

		// The image size limit in bytes is MAX_KAKAO_IMG_SIZE multiplied by Kbyte; with values 500
		// and 1024 it would be 512000.
		int maxImgFileSize = MSGLCODE.MAX_KAKAO_IMG_SIZE*MSGLCODE.Kbyte;
		kakaofu = new KakaoFileUtil(configVar.getHomeDir(), maxImgFileSize, nLogger);
		
		sdbms = new KakaoDbms(prjHome, nLogger);
		
		sendkakao = new KakaoSocket(prjHome, nLogger);
	}
	
	/**
	 * Maps a gateway result code to a row update and returns the DBMS helper's result. Codes 400
	 * and 502 set the row's send flag back to 0, so a later fetch can pick the row up again. Every
	 * other code, listed or not, moves the row to the log table with that code, so the listed
	 * cases behave exactly like the default.
	 */
	public int ackProcess(String mKey, int ackRslt)
	{
		int ret;

		switch(ackRslt) {
			case 200:
			case 201:
			case 501:
			case 503:
			case 504:
			case 505:
			case 506:
			case 507:
				ret = sdbms.moveLogTable(mKey,ackRslt);
				break;
			case 400:
			case 502:
				//log_table send = 0
				ret = sdbms.updateSend(mKey, 0);
				break;
			default:
				ret = sdbms.moveLogTable(mKey,ackRslt);
		}
		return ret;
	}
	
	// return current status;
	public int confirmReqTime(String strReqTime)
	{
		// Trims and parses sendValid as an int, turns it into a limit time with getRelativeDate,
		// and returns compareDateTime of the request time against that limit. The caller expires a
		// row only on a negative result. A non-numeric setting therefore returns 0, and no row is
		// expired.
		int    fetchMsgValid = 0;
		String strLimitTime   = null;
		
		try {
			fetchMsgValid = Integer.parseInt(configVar.sendValid.trim());
			strLimitTime = MsgUtil.getRelativeDate(fetchMsgValid);
		} catch(NumberFormatException e) {
			e.printStackTrace();
			mLog.put("Invalied fetch-msg-valid : " + configVar.sendValid);
			System.out.println("Invalied fetch-msg-valid : " + configVar.sendValid);
			return 0;
		}
		
		return MsgUtil.compareDateTime(strReqTime, strLimitTime);
	}

	/**
	 * Returns -1 only when sdbms is null; otherwise it makes the three create calls and returns 0.
	 * The caller then sleeps and fetches again.
	 */
	private int createQueueTable()
	{
		if(sdbms == null)
			return -1;

		//////////////////////////////////////////////////////////////////////////
		// Create msg table
		sdbms.createTable("msg");
		
		sdbms.createTableExt("msg_queue_block");
		
		sdbms.createTableExt("msg_dstaddr_list");
		
		return 0;
	}

	/**
	 * Runs until a failure and has no normal return: -1 after DBMS, file or socket errors, and -2
	 * when a single submit fails at the socket. mod and modarg are passed unchanged to
	 * fetchKakaoData.
	 */
	public int sendKakaoMsg(int mod, int modarg)
	{
		int sendCount = 0;
		long lTime;
		// lastAction marks the start of the current one-second rate window, and sendCount counts
		// the sends made in it.
		long lastAction = System.currentTimeMillis();

		configVar.showConfigInfo();
		
		if(sdbms.getLogKind() == 0)
			sdbms.setLogKind(1);

		int ret;

		while (true) {
			// The connection is retried every 5 seconds with no upper limit, so this call blocks
			// until the DBMS accepts.
			ret = sdbms.connect();
			if(ret < 0) {
				System.out.println("sendKakaoMsg() Failed to connect dbms...");
				mLog.put("sendKakaoMsg() Failed to connect dbms...");
				MsgUtil.sleep(5);
			} else {
				break;
			}
		}

		System.out.println("sendKakaoMsg() Connect dbms success..");
		mLog.put("sendKakaoMsg() Connect dbms success..");
		
		//////////////////////////////////////////////////////////////////////////
		//Bind dispatch G/W
		
		while (true) {
			// The socket is closed before each retry, so every bind attempt starts from a closed
			// socket.
			ret = sendkakao.bind();

			if(ret != NETERRCODE.E_OK) {
				System.out.println("sendKakaoMsg() Bind failed to Kakao G/W, errcode[" + ret + "]");
				mLog.put("sendKakaoMsg() Bind failed to Kakao G/W, errcode[" + ret + "]");
				sendkakao.sClose();
				MsgUtil.sleep(5);
			} else {
				break;
			}
		}

		System.out.println("sendKakaoMsg() Bind success...");
		mLog.put("sendKakaoMsg() Bind success...");
		
		//////////////////////////////////////////////////////////////////////////
		// Variables. 
		// A select-interval that is not a number is taken as 1.
		int fsleep = NumberUtils.toInt(configVar.selInterval, 1);
		// Values outside 1 to 10 are reset to 1, apart from negatives, which pass through. For
		// example "3" stays 3, while "0", "15" and "abc" all become 1.
		if( fsleep == 0 ||  fsleep > 10)
			fsleep = 1;
	
		int fetchCount;

		FetchKData currentRow = null;
		Vector fetchRows = null;
		Vector phoneList = null;
		int     adListDCnt = 0;
		
		while (true) {
		
			// During block time no rows are fetched. The loop sleeps 2 seconds and calls the link
			// routines on both sides. A socket failure ends the run so the caller can reconnect.
			if(configVar.isBlockTime()) {
				MsgUtil.sleep(2);
				sdbms.sendLinker();
				ret = sendkakao.sendLinkerR("knd");
				
				//연결이 있어야 합니다. 
				if(ret < 0) {
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
			} else {
			
				//////////////////////////////////////////////////////////////////
				// Fetch msg_table 
				try {
					fetchRows = sdbms.fetchKakaoData(mod, modarg);
					
					// On an empty batch the loop waits fsleep seconds and checks the socket link
					// before fetching again.
					if(fetchRows.isEmpty()) {
						MsgUtil.sleep(fsleep);
						ret = sendkakao.sendLinkerR("knd");

						if(ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
						continue;
					}
				} catch(NullPointerException e) {
					e.printStackTrace();
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;
				} catch(UnsupportedEncodingException e) {
					System.out.println("Hangul code convert error UTF8 to EUCKR");
					mLog.put("Hangul code convert error UTF8 to EUCKR");
					e.printStackTrace();
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;
				} catch(SQLException e) {
					System.out.println(e.getErrorCode());
					System.err.println(e);
					mLog.put("Err Code -[" +  e.getErrorCode() + "]");
					mLog.put(e);

					if(sdbms.getDbmsType() == 8) {
						String eCode = e.getSQLState();
						
						if("42P01".equals(eCode)) {
							if(createQueueTable() < 0) {
								MsgUtil.sleep(3);
								return -1;
							} else {
								MsgUtil.sleep(2);
								continue;
							}
						}
					} else {
						int eCode = e.getErrorCode();

						switch(sdbms.getDbmsType()) {
							case 1: // ORACLE
								if(eCode == 942) {
									if(createQueueTable() < 0) {
										MsgUtil.sleep(3);
										return -1;
									} else {
										MsgUtil.sleep(2);
										continue;
									}
								}
							break;
							case 2: // MYSQL
								if(eCode == 1146) { 
									if(createQueueTable() < 0) {
										MsgUtil.sleep(3);
										return -1;
									} else {
										MsgUtil.sleep(2);
										continue;
									}
								}
							break;
							case 3: // MSSQL
							case 4: // SYBASE
								if(eCode == 208) {
									if(createQueueTable() < 0) {
										MsgUtil.sleep(3);
										return -1;
									} else {
										MsgUtil.sleep(2);
										continue;
									}
								}
							break;
							case 5: // DB2
								if(eCode == -204) {
									if(createQueueTable() < 0) {
										MsgUtil.sleep(3);
										return -1;
									} else {
										MsgUtil.sleep(2);
										continue;
									}
								}
							break;
							case 6: // INFORMIX
								if(eCode == -206) {
									if(createQueueTable() < 0) {
										MsgUtil.sleep(3);
										return -1;
									} else {
										MsgUtil.sleep(2);
										continue;
									}
								}
							case 7: // TIBERO
								if(eCode == -8033) {
									
									if(createQueueTable() < 0) {
										MsgUtil.sleep(3);
										return -1;
									} else {
										MsgUtil.sleep(2);
										continue;
									}
								}
							break;
						}
					}
				
	
					// Reached when the SQL error matched no table-creation case.
					MsgUtil.sleep(3);
					sdbms.close();
					sendkakao.sClose();
					return -1;
				} catch(Exception e) {
					mLog.put(e);
					sdbms.close();
					sendkakao.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
			
				// The batch size is fixed here; the loop below stops early on an index error or a
				// null row.
				fetchCount = fetchRows.size();
		
				for(int listIdx = 0; listIdx < fetchCount; listIdx ++ ) {

					try {
						currentRow = (FetchKData)fetchRows.get(listIdx);
					} catch(IndexOutOfBoundsException e) {
						System.out.println("fetch and send msg count : " + listIdx);
						break;
					} catch(NullPointerException e) {
						mLog.put(e);
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					} catch(Exception e) {
						mLog.put(e);
						sdbms.close();
						sendkakao.sClose();
						MsgUtil.sleep(3);
						return -1;
					}

					// A null row ends this batch; rows after it are not handled in this pass.
					if(currentRow == null) {
						System.out.println("currentRow is null, listIdx:" + listIdx);
						break;
					}
				

					////////////////////////////////////////////////////////////////
					// 전송 유효기간이 지난 요청은 900으로 처리
					if( (ret = confirmReqTime(currentRow.request_time)) < 0 ) {
						// Rows whose request time fails confirmReqTime are moved to the log table
						// with "900" and not submitted.
						ret = sdbms.moveLogTable(currentRow.mseq, "900");
						if(ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
					} else if( (!"7".equals(currentRow.k_next_type)) &&
							(!"8".equals(currentRow.k_next_type)) && (!"9".equals(currentRow.k_next_type))
							|| (currentRow.text2 != null && currentRow.text2.length() != 0) ) {

						// A row gets here when its k_next_type is none of "7", "8" or "9", or when
						// text2 is non-empty, because && binds tighter than ||. For example,
						// k_next_type "8" with an empty text2 goes to the final else and gets
						// E_REPLACE_NEED_TEXT2. Within this branch, msg_type "6" without a
						// template code is rejected first.
						if(currentRow.msg_type.equals("6") && 	//알림톡
							((currentRow.k_template_code == null) || (currentRow.k_template_code.length() == 0)) ) {
							ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_AT_NEED_TEMPLATE_CODE);
							if(ret < 0) {
								sdbms.close();
								sendkakao.sClose();
								MsgUtil.sleep(3);
								return -1;
							}
						} else if(currentRow.text != null && currentRow.text.length() > MSGLCODE.MAX_KAKAO_TEXT_SIZE) {
							// 메시지 내용은 1000자를 넘을 수 없다. 
							ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_TEXT_LENGTH);
							if(ret < 0) {
								sdbms.close();
								sendkakao.sClose();
								MsgUtil.sleep(3);
								return -1;
							}
						} else {

							// Both remote checks run on the row before setFileInfo and the other
							// file checks read it.
							kakaofu.checkRemoteHttp(currentRow);
							kakaofu.checkRemoteFtp(currentRow);

							////////////////////////////////////////////////////////////////
							// File table, file valid check, file information.
							if((ret = kakaofu.setFileInfo(currentRow)) < 0){
								// A negative result -n refers to the nth file, so ret*-1 turns -2
								// into 2 for getFileName. The row is moved with "806", and this
								// branch does not check that call's result before going to the
								// next row.
								mLog.put("" + ret*-1 + "th file vaild error!, [" + kakaofu.getFileName(ret*-1) + "]");
								System.out.println("" + ret*-1 + "th file vaild error!, [" + kakaofu.getFileName(ret*-1) + "]");

								ret = sdbms.moveLogTable(currentRow.mseq, "806");
							} else if((ret = kakaofu.confirmFileExt()) < 0){

								mLog.put("" + ret*-1 + "th file extention error!, [" + kakaofu.getFileName(ret*-1) + "]");
								System.out.println("" + ret*-1 + "th file extention error!, [" + kakaofu.getFileName(ret*-1) + "]");

								// Same negative-index convention as the file-info check; an
								// extension failure is logged with "800".
								ret = sdbms.moveLogTable(currentRow.mseq, "800");
							} else if((ret = kakaofu.confirmFileSize()) < 0) {

								mLog.put("" + ret*-1 + "th file size exceed limit!,[" + kakaofu.getFileName(ret*-1) + "]");
								System.out.println("" + ret*-1 + "th file size exceed limit!,[" + kakaofu.getFileName(ret*-1) + "]");

								// A size over the limit set in the constructor is logged with
								// "801".
								ret = sdbms.moveLogTable(currentRow.mseq, "801");
							} else {
								// When files are present, msg_type "6" rows are rejected with
								// "922". Other types must also fit the shorter
								// MAX_KAKAO_FT_TEXT_IMG text limit. In both cases continue skips
								// straight to the next row.
								if(kakaofu.checkFileCnt > 0){

									//알림톡
									if(currentRow.msg_type.equals("6")) {
										mLog.put("" + ret*-1 + "th Do Not Need a File in arlim talk,[" + kakaofu.getFileName(ret*-1) + "]");
										System.out.println("" + ret*-1 + "th Do Not Need a File in arlim talk,[" + kakaofu.getFileName(ret*-1) + "]");

										ret = sdbms.moveLogTable(currentRow.mseq, "922");

										if(ret < 0) {
											sdbms.close();
											sendkakao.sClose();
											MsgUtil.sleep(3);
											return -1;
										} else {
											continue;
										}
									
									}else{
										if(currentRow.text != null && currentRow.text.length() > MSGLCODE.MAX_KAKAO_FT_TEXT_IMG) {
											ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_TEXT_LENGTH);
										
											if(ret < 0) {
												sdbms.close();
												sendkakao.sClose();
												MsgUtil.sleep(3);
												return -1;
											} else {
												continue;
											}
										}
									}
								}
								// Records the validated file information against the row before
								// either submit path reads it.
								sdbms.updateKakaoImgFileInfo(currentRow.mseq, kakaofu);
							
								//////////////////////////////////////////////////////////////////////////////////
								while (true) {
						
									// Rate limiter: up to intSendPerSec sends happen while less
									// than 1000 ms have passed since lastAction. Once that count
									// is reached, the loop sleeps 10 ms and checks again, and
									// after the window ends it resets. Math.abs keeps a backward
									// clock step from holding the window open. With intSendPerSec
									// 20, the 21st row in one window waits for the reset. Every
									// send branch ends in break, so this loop handles exactly one
									// row.
									long lNow  = System.currentTimeMillis();
							
									lTime = Math.abs(lNow - lastAction);
							
									if( lTime < 1000 ) {

										if(sendCount < configVar.intSendPerSec) {
								
											sendCount ++;
									
											//dongbo update. // send = 1. Not need update dcnt, donebo_key.
											if(currentRow.send_type.equals("2")) {
									
												// Rows with send_type "2" are marked send "1" and
												// compared against their dongbo count. A count that
												// differs from dcnt moves the row with "802" and
												// skips it. The whole dongbo send counts as one
												// toward the rate limit.
												ret = sdbms.updateSend(currentRow.mseq, "1");
												if(ret < 0) {
													sdbms.close();
													sendkakao.sClose();
													MsgUtil.sleep(3);
													return -1;
												}
	
												///////////////////////////////////////////////////
												// Search dongbo list
												int adListDCntTotal = sdbms.getDongboCount(currentRow.dkey);
	
												if(adListDCntTotal != currentRow.dcnt) {
													mLog.put("mseq:[" + currentRow.mseq + "] dcnt failed! checkup donbo table!");
													sdbms.moveLogTable(currentRow.mseq, "802");
											
													MsgUtil.sleep(1);
											
													break;

												}
												int curDSndCnt = 0;										
	
												while( true ) {
										
													///////////////////////////////////////////////////
													// Get Phone list
													try {
														// Each pass takes the next phone list.
														// updateSendDongbo removes those numbers before
														// submit, so the next getPhoneList returns the
														// following batch. An empty list ends the row with
														// updateSendDongboEnd.
														phoneList = sdbms.getPhoneList(currentRow.dkey);
														adListDCnt = phoneList.size();
													} catch (SQLException e) {
														e.printStackTrace();
														System.out.println("Failed to get phoneList! ErrorCode - " + e.getErrorCode());
														mLog.put("Failed to get phoneList! ErrorCode - " + e.getErrorCode());
														sdbms.close();
														sendkakao.sClose();
														return -1;
													} catch(Exception e) {
														e.printStackTrace();
														mLog.put(e);
														sdbms.close();
														sendkakao.sClose();
														MsgUtil.sleep(10);
														return -1;
													}
		
													if( adListDCnt == 0) {
														sdbms.updateSendDongboEnd(currentRow.mseq, currentRow.dkey);
														System.out.println("End of Dongbo rows, mseq[" + currentRow.mseq + "]");
														break;
													}	
		
													///////////////////////////////////////////////////
													// Dongbo pnumber delete
													if(sdbms.updateSendDongbo(currentRow.dkey, phoneList) < 0) {
														sdbms.close();
														sendkakao.sClose();
														MsgUtil.sleep(3);
														return -1;
													}
		
													///////////////////////////////////////////////////
													// submit
													ret = sendkakao.submit(kakaofu, currentRow, phoneList);
	
													// Code 400 gets one retry after 1 second, and 502 up
													// to five retries 500 ms apart. Only a negative
													// final result aborts; other non-OK codes here do
													// not go through ackProcess.
													if(ret == 400) { 
														mLog.put("Server system error!! submit ack[" + ret + "]");
														mLog.put("Retry dongbo submit..");
												
														System.out.println("Server system error!! submit ack[" + ret + "]");
														System.out.println("Retry dongbo submit..");

														MsgUtil.sleep(1);
														ret = sendkakao.submit(kakaofu, currentRow, phoneList);
													} else if(ret == 502) { 
														for(int k=0;k < 5; k++) {
															mLog.put("Submit per sec error!, submit ack[" + ret + "]");
															mLog.put("Retry dongbo submit..");

															System.out.println("Server system error!! submit ack[" + ret + "]");
															System.out.println("Retry dongbo submit..");
															MsgUtil.msleep(500); /* 0.5초 슬립 */
															ret = sendkakao.submit(kakaofu, currentRow, phoneList);
												
															if(ret != 502)
																break;
														}
													}
	
													if(ret < 0) {
														sdbms.close();
														sendkakao.sClose();
														MsgUtil.sleep(3);
														return -1;
													}
	
													// The running total is logged per batch; a total of
													// 250 sent in batches of 100 logs 100/250, 200/250,
													// then 250/250.
													curDSndCnt += adListDCnt;
	
													String logStr = 
														Sprintf.printf("[Dongbo] send count(current/total): [%d/%d]", curDSndCnt, adListDCntTotal);
																		
													System.out.println(logStr);
	
													mLog.put(logStr);
										
												} //end of while cnt

												// Leaves the rate loop once all dongbo batches are
												// sent, moving on to the next row.
												break;
											}
											//send check 
											if( (configVar.isSpamCheck == true) && (sdbms.isKakaoSpamNumber(currentRow.dstaddr) == true) ) {
										
												// The spam lookup runs only when isSpamCheck is set;
												// a match moves the row with E_SPAM_NUMBER and skips
												// submit.
												ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_SPAM_NUMBER);
											
												if(ret < 0) {
													sdbms.close();
													sendkakao.sClose();
													MsgUtil.sleep(3);
													return -1;
												} else {
													break;
												}
											} else if(!CPattern.isPhoneNumber(currentRow.dstaddr)) {
												//////////////////////////////////////////////////////////////
												// check dstaddr format
												ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_PHONE_NUMBER);
										
												// A dstaddr that CPattern rejects is moved with
												// E_PHONE_NUMBER before any send flag is changed.
												if(ret < 0) {
													sdbms.close();
													sendkakao.sClose();
													MsgUtil.sleep(3);
													return -1;
												} else {
													break;
												}
											} else {
												// send = 2 marks the row in flight before submit. On
												// a socket failure it goes back to 0 so a later
												// fetch picks it up again. That path closes the DBMS
												// connection and the socket and returns -2.
												ret = sdbms.updateSend(currentRow.mseq, "2");
										
												if(ret < 0) {
													sdbms.close();
													sendkakao.sClose();
													MsgUtil.sleep(3);
													return -1;
												}
	
												///////////////////////////////////////////////////
												// submit
												ret = sendkakao.submit(kakaofu, currentRow);
										
												if(ret < 0) { //통신 사고시 
													sdbms.updateSend(currentRow.mseq, "0");
													sdbms.close();
													sendkakao.sClose();
													MsgUtil.sleep(3);
													return -2;
												} else if(ret != NETERRCODE.E_OK) {
													// A non-OK reply goes through ackProcess: 400 and
													// 502 reset the row to send 0 for a later fetch, and
													// other codes move it to the log table. Its return
													// value is not checked. On E_OK this code makes no
													// further update to the row.
													ackProcess(currentRow.mseq, ret);
													//continue fetchRow
												} else {
													//일단 성공
												}
												break;
											}
										} else {	//초당 전송 한도 초과
											// Waits 10 ms for the window to end; the loop then
											// rechecks the time without sending.
											MsgUtil.msleep(10);
										}
								
									}else{
									
										// Starts a new window. This pass sends nothing, and the
										// next pass sends the row.
										sendCount = 0;

										lastAction = System.currentTimeMillis();
									}
								} //while::ack-submit
							}
						} //이미지 파일 체크 
					} else {
						// Rows that fail the k_next_type and text2 condition above are moved with
						// E_REPLACE_NEED_TEXT2.
						ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_REPLACE_NEED_TEXT2);
						if(ret < 0) {
							sdbms.close();
							sendkakao.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
					} //end if confirmReq
				}				
				// Short pause after each processed batch before the next block-time check and
				// fetch.
				MsgUtil.msleep(5);
			}
		} //while
	}
}
