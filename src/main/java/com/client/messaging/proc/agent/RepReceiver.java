/*
 * Receives delivery reports from a message gateway socket, records them in the database and acks
 * each one back to the gateway. recvMSGReport retries the database connection and the socket bind
 * until both succeed, then loops over reads. An empty read sends a link message and, for logger 1,
 * runs the end and timeout moves. A Kakao report ack is matched to its original row, checked for
 * duplicates and, depending on the row's k_next_type, rerouted as SMS or MMS rows; any other
 * report is moved and then acked. Any failure closes both connections and returns a negative code,
 * and a later call starts over by reconnecting.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.dbms.RepDbms;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.info.MsgReport;
import com.client.messaging.lib.info.NETERRCODE;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.ReportSocket;
import com.client.messaging.lib.net.SocketNullDataException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

class RepReceiver {

	/**
	 * Shared config singleton; only its isLogCheck flag is read in this class.
	 */
	private ReadConfig configVar = null;
	private RepDbms rdbms = null;
	private ReportSocket recvsms = null;
	private gLogger mLog = null;
	/**
	 * Selects the logger and, when it is 1, makes this receiver the one that runs the end-data and
	 * timeout moves on idle reads.
	 */
	private int nLogger; 
	
	/**
	 * Socket and database helpers share the home path and logger number; recvMSGReport connects
	 * the database and binds the socket before the first read.
	 */
	public RepReceiver(String prjHome, int nLogger) {
		configVar = ReadConfig.getInstance();
		recvsms = new ReportSocket(prjHome, nLogger);
		rdbms = new RepDbms(prjHome, nLogger);
		mLog = GetLogger.get(nLogger);
		this.nLogger = nLogger;
	}
	
	/**
	 * Only returns negative values: -1 after a socket error, an exception or a failed timeout
	 * move, and -2 after a failed result move, split, group-count check or insert. Every return
	 * first closes both the database and the socket.
	 */
	public int recvMSGReport() {		
		int ret = 0, serr = NETERRCODE.E_OK;
		
		// Retries every 3 seconds with no limit, so the method blocks here until the database
		// connect succeeds.
		while (true) {
			ret = rdbms.connect();
			if (ret < 0) {				
				System.out.println("recvMSGReport failed to connect dbms..");
				mLog.put("recvMSGReport failed to connect dbms..");
				MsgUtil.sleep(3);
			} else {
				break;
			}
		}		
		System.out.println("recvMSGReport() connnect dbms success..");
		mLog.put("recvMSGReport() connnect dbms success..");
		
		if (configVar.isLogCheck) {
			StringUtils.traceCharSet("가나다");
		}

		// The socket is closed before each retry so the next bind starts from a closed socket;
		// retries run every 5 seconds without limit.
		while (true) {			
			serr = recvsms.bind();
			if (serr != NETERRCODE.E_OK) {				
				System.out.println("recvSMGReport() Bind failed to MSG G/W, errcode[" + serr + "]");
				mLog.put("recvSMGReport() Bind failed to MSG G/W, errcode[" + serr + "]");
				recvsms.sClose();
				MsgUtil.sleep(5);
			} else {
				break;
			}
		}
		
		System.out.println("recvMSGReport() Bind success...");
		mLog.put("recvMSGReport() Bind success...");
		
		MsgReport msgResult = null;			
		while (true) {
			try {
				// All three catches act alike: close both sides, wait 3 seconds and return -1 so
				// that a new call reconnects.
				msgResult = recvsms.recvReport();			
			} catch (SocketNullDataException e) {
				mLog.put("receive report null data Error!");
				mLog.put(e.getMessage());
				rdbms.close();
				recvsms.sClose();
				MsgUtil.sleep(3);
				return -1;
				
			} catch (IOException e) {
				mLog.put("receive report Error!");
				mLog.put(e.getMessage());
				rdbms.close();
				recvsms.sClose();
				MsgUtil.sleep(3);
				return -1;	
				
			} catch (Exception e) {
				mLog.put("receive report Error!");
				mLog.put(e.getMessage());
				rdbms.close();
				recvsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}

			// A null report means nothing arrived. The idle turn sends a link message and, for
			// logger 1 only, moves rows in the order end, timeout 1, 2, 3, with a one-second pause
			// after timeout 1. Other loggers call the database link method instead.
			if (msgResult == null) {
				try {
					recvsms.sendLinker("rep");
					
					if (nLogger == 1) {
						ret = rdbms.moveEndData();
						// These failure returns skip the 3-second wait that the other failure
						// paths use.
						if (ret < 0) {
							rdbms.close();
							recvsms.sClose();					
							return -1;
						}
						
						ret = rdbms.moveTimeoutData(1);
						if (ret < 0) {
							rdbms.close();
							recvsms.sClose();					
							return -1;
						}

						MsgUtil.sleep(1);

						ret = rdbms.moveTimeoutData(2);
						if (ret < 0) {
							rdbms.close();
							recvsms.sClose();					
							return -1;
						}
						ret = rdbms.moveTimeoutData(3);
						if (ret < 0) {
							rdbms.close();
							recvsms.sClose();					
							return -1;
						}
					} else {
						rdbms.sendLinker();
					}
					
					// Every idle turn waits one second before the next read.
					MsgUtil.sleep(1);
					
				} catch (Exception e) {
					mLog.put("receive report DB Error! (at timeout)");
					mLog.put(e.getMessage());
					rdbms.close();
					recvsms.sClose();
					MsgUtil.sleep(3);
					return -1;					
				}
				
				continue;
			}
			
			// Only Kakao report acks whose result is longer than 3 characters take the lookup and
			// rerouting path. Everything else, including Kakao acks with a short or empty result,
			// goes to the plain move at the end of the loop.
			if (MSGPACKID.SKAKAOREPORT_ACK.equals(msgResult.headerMsgType) && (! isEmpty(msgResult.result)) && msgResult.result.length()>3) {
			
				try {
					String SN = msgResult.sn;
					
					String numSN = null;
					// An empty sn makes charAt throw, and the generic catch below turns that into
					// a -1 return.
					char firChar = SN.charAt(0);

					// Derives the numeric key: 'S123' and 'D123' both give '123', '456' stays
					// '456', and 'X789' fails the parse and becomes '789'. firChar keeps the first
					// character to choose the S or D handling below.
					if (firChar == 'D' || firChar == 'S') {
						numSN = SN.substring(1, msgResult.sn.length());
					} else {
						numSN = SN;

						boolean isInt = false;
						try {
							Integer.parseInt(numSN);
							isInt = true;
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						if (!isInt) {
							numSN = SN.substring(1, msgResult.sn.length());
						}

					}

					FetchKData kdata = null;
					int kakaoNextType = 0;
					boolean ackShot = false;
					boolean failed = false;
				
					// The finally block sends exactly one ack for every report that gets this far,
					// including the continue paths (no original row, duplicate report). A report
					// whose database work threw or whose move failed is not acked, so the gateway
					// sends it again. The D branch acks early and sets ackShot, so the finally
					// block skips the second ack. If the ack in the finally block throws, that
					// exception replaces the pending one.
					try {
					
						// initQuery must run before fetchKakaoData, which reads the original row
						// for this key. A null row skips all database work for this report.
						rdbms.initQuery(numSN);			
						kdata = rdbms.fetchKakaoData();
						
						if (kdata == null) {
							System.out.println("# WARN: Can't acquire kakao original row!");
							mLog.put("# WARN: Can't acquire kakao original row!");
							continue;
						}
						
						// A missing or non-numeric k_next_type parses to 0, which takes the plain
						// move below without the error log.
						kakaoNextType = this.parseInt(kdata.k_next_type);		

						// For types 4 to 9, this block only records the result, after a duplicate
						// check so a repeated report is acked without being processed twice. The
						// rerouting blocks after the ack then run.
						if (kakaoNextType == 4 || kakaoNextType == 5 || kakaoNextType == 6 || kakaoNextType == 7 || kakaoNextType == 8 || kakaoNextType == 9) {  
							
							// An sn that was numeric has a digit here and matches neither letter.
							// It records nothing in this block and later takes the non-D rerouting
							// branch.
							if (firChar == 'S') {

								boolean dup = false;
								// S reports are checked by key alone with the flag false; D
								// reports also pass the destination address with the flag true.
								dup = rdbms.isAlreadyResultCodeUpdated(numSN, null, false) > 0;
								if (dup) {
									mLog.put("Report Receiver - report is duplicated. send ack only!");
									continue;
								}

								rdbms.updateResultCodeAt_OriginalRow(numSN, msgResult);
							} else if (firChar == 'D') {

								boolean dup = false;
								dup = rdbms.isAlreadyResultCodeUpdated(numSN, msgResult.dstaddr, true) > 0;
								if (dup) {
									mLog.put("Report Receiver - report is duplicated. send ack only!");
									continue;
								}

								// Send ACK before moving the result
								recvsms.sendReportAck(msgResult.sn, msgResult.msgid, msgResult.headerMsgType);
								ackShot = true;

								// If this move fails, the method returns -2 even though the
								// gateway has already been acked for this report.
								ret = rdbms.moveREPResult(msgResult);
								if (ret < 0) {
									rdbms.close();
									recvsms.sClose();
									MsgUtil.sleep(3);
									return -2;
								}
							}
						    
						} else {
							// Type 0, which includes unparsable values, is moved without a log
							// line. Any other type outside 4 to 9 is logged and then moved the
							// same way.
							if (kakaoNextType != 0) {
								System.out.println("# ERROR: unexpected k_next_type!!! " + kdata.k_next_type);
								mLog.put("# ERROR: unexpected k_next_type!!! " + kdata.k_next_type);
							}
							ret = rdbms.moveREPResult(msgResult);
							if (ret < 0) {
								failed = true;
								rdbms.close();
								recvsms.sClose();
								MsgUtil.sleep(3);
								return -2;
							}
							continue;
						}
						
					} catch (Exception e) {
						failed = true;
						throw e;
					} finally {
					
						if (! ackShot && ! failed) {
							// Send ACK at here 
							recvsms.sendReportAck(msgResult.sn, msgResult.msgid, msgResult.headerMsgType);
						}
					}

					///////////////////////////////
					// KAKAO 2nd ROUTING SENDING //
					///////////////////////////////							
																				
				    if (kakaoNextType == 4) { //k_next_type=4 (kakao to sms(lms) routing)
				    	
				    	// 4-1 LMS routing
				    	ArrayList<String> splitList = splitMSG_EUCKR(kdata.text);
				    	// A null list comes from null or empty text or from an encoding failure.
				    	// It ends the method with -2, and the report has already been acked by
				    	// this point.
				    	if (splitList == null) {
				    		System.out.println("# ERROR: splitList is NULL!");
				    		mLog.put("# ERROR: RepReceiver - splitList is NULL!");
				    		rdbms.close();
				    		recvsms.sClose();
				    		MsgUtil.sleep(3);
						    return -2;
				    	}
				    	
				    	if (firChar == 'D') {
				    		// Dongbo LMS
				    		
				    		int scnt = splitList.size();
				    		// The group count in the database must equal dcnt from the original
				    		// row before anything is written; a mismatch returns -2 with no update
				    		// or insert done.
				    		int dongboCount = rdbms.getDongboCount(kdata.dkey);						    		
				    		if (dongboCount != kdata.dcnt) {
				    			System.out.println("# ERROR: dongboCount miss match!");
						    	mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
						    	rdbms.close();
						    	recvsms.sClose();
						    	MsgUtil.sleep(3);
						    	return -2;
				    		}
				    		
				    		String dstaddr_ = msgResult.dstaddr;
				    		
				    		// The split count is stored before the pieces and equals the number of
				    		// insertSMS calls that follow. ret starts from this update, so a
				    		// failed update also leads to -2 below.
				    		ret = rdbms.updateSplitCountAt_DongboRow(kdata.dkey, dstaddr_, scnt);						    		
				    		for (String msg : splitList) {						    							    			
				    			FetchSData sdata = new FetchSData();
				    			sdata.pseq = kdata.mseq;
				    			sdata.dstaddr = dstaddr_;
				    			sdata.callback = kdata.callback;
				    			sdata.request_time = kdata.request_time;
				    			sdata.expiretime = kdata.expiretime;
				    			sdata.text = msg;
				    			sdata.msg_type = "1";
				    			
				    			// A failed piece keeps ret negative whatever the later pieces return.
				    			ret = Math.min(ret, rdbms.insertSMS(sdata, kdata.dkey));
				    		}							    		
					    	
				    	} else {
				    		
				    		// Original LMS
					    	int dcnt = splitList.size();
							
							// Original rows take the destination from the Kakao row itself rather
							// than from the report.
							ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);							
							for (String msg : splitList) {
								FetchSData sdata = new FetchSData();
								sdata.pseq = kdata.mseq;
								sdata.dstaddr = kdata.dstaddr;
								sdata.callback = kdata.callback;
								sdata.request_time = kdata.request_time;
								sdata.expiretime = kdata.expiretime;
								sdata.text = msg;
								sdata.msg_type = "1";

								ret = Math.min(ret, rdbms.insertSMS(sdata, null));
							}
				    		
				    	} //end of Dongdo/Original LMS						    	
				    	
				    } else if (kakaoNextType == 5 || kakaoNextType == 6) {  //k_next_type=5,6 (kakao to mms routing)
				    	
				    	// 5-1 MMS routing
				    	if (firChar == 'D') {
				    		
				    		// Dongbo MMS
				    		int dongboCount = rdbms.getDongboCount(kdata.dkey);
				    		if (dongboCount != kdata.dcnt) {
				    			System.out.println("# ERROR: dongboCount miss match!");
						    	mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
						    	rdbms.close();
						    	recvsms.sClose();
						    	MsgUtil.sleep(3);
						    	return -2;
				    		}
				    		
				    		String dstaddr_ = msgResult.dstaddr;
				    		int scnt = 1;
				    		
				    		ret = rdbms.updateSplitCountAt_DongboRow(kdata.dkey, dstaddr_, scnt);
				    		
				    		FetchMData sdata = new FetchMData();
	    					sdata.pseq = kdata.mseq;
	    					sdata.dstaddr = dstaddr_;
	    					sdata.callback = kdata.callback;
	    					sdata.request_time = kdata.request_time;
	    					sdata.expiretime = kdata.expiretime;
	    					sdata.subject = kdata.subject;
	    					// Type 5 forces a file count of 0, while type 6 keeps the row's
	    					// filecnt along with its first file location and size.
	    					sdata.filecnt = (kakaoNextType == 5) ? 0 : kdata.filecnt;  
	    					sdata.fileloc1 = kdata.fileloc1;
	    					sdata.filesize1 = kdata.filesize1;
	    					sdata.text = kdata.text;
	    					sdata.msg_type = "3";

	    					ret = rdbms.insertMMS(sdata, kdata.dkey);
				    																											
				    	} else {
				    		
				    		// Original MMS
							int dcnt = 1;
							ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
							
							FetchMData sdata = new FetchMData();
							sdata.pseq = kdata.mseq;
							sdata.dstaddr = kdata.dstaddr;
							sdata.callback = kdata.callback;
							sdata.request_time = kdata.request_time;
							sdata.expiretime = kdata.expiretime;
							sdata.subject = kdata.subject;
							sdata.filecnt = (kakaoNextType == 5) ? 0 : kdata.filecnt;  
							sdata.fileloc1 = kdata.fileloc1;
							sdata.filesize1 = kdata.filesize1;
							sdata.text = kdata.text;
							sdata.msg_type = "3";	

							ret = rdbms.insertMMS(sdata, null);															    			
						}
				    				    	
				    } else if (kakaoNextType == 7) {  //k_next_type=7 (kakao to sms routing)
				    							    							    	  							    	  
				    	if (firChar == 'D') {
				    		int dongboCount = rdbms.getDongboCount(kdata.dkey);
				    		if (dongboCount != kdata.dcnt) {
				    			System.out.println("# ERROR: dongboCount miss match!");
						    	mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
						    	rdbms.close();
						    	recvsms.sClose();
						    	MsgUtil.sleep(3);
						    	return -2;
				    		}
				    		
				    		String dstaddr_ = msgResult.dstaddr;
				    		int scnt = 1;
				    		
				    		ret = rdbms.updateSplitCountAt_DongboRow(kdata.dkey, dstaddr_, scnt);
				    		
				    		FetchSData sdata = new FetchSData();
	    					sdata.pseq = kdata.mseq;
	    					sdata.dstaddr = dstaddr_;
	    					sdata.callback = kdata.callback;
	    					sdata.request_time = kdata.request_time;
	    					sdata.expiretime = kdata.expiretime;
	    					// text2 replaces the message text only when it is non-empty; types 8
	    					// and 9 below use the same rule.
	    					if (kdata.text2 != null && kdata.text2.length() > 0) {
	    						// text_2 컬럼 값으로 발송
	    						sdata.text = kdata.text2;
	    					} else {
	    						sdata.text = kdata.text;
	    					}			    					
	    					sdata.msg_type = "1";

	    					ret = rdbms.insertSMS(sdata, kdata.dkey);
				    	}
				    	
				    	else {					    		
				    							    							    	
				    		// Type 7 always produces a single SMS, so the split count is 1 and the
				    		// text is sent unsplit.
				    		int dcnt = 1;									
							ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
															
							FetchSData sdata = new FetchSData();
							sdata.pseq = kdata.mseq;
							sdata.dstaddr = kdata.dstaddr;
							sdata.callback = kdata.callback;
							sdata.request_time = kdata.request_time;
							sdata.expiretime = kdata.expiretime;
	    					if (kdata.text2 != null && kdata.text2.length() > 0) {
	    						// text_2 컬럼 값으로 발송
	    						sdata.text = kdata.text2;
	    					} else {
	    						sdata.text = kdata.text;
	    					}
							sdata.msg_type = "1";		
							
							ret = rdbms.insertSMS(sdata, null);	
				    	}
				    	
				    } else if (kakaoNextType == 8 || kakaoNextType == 9) {
				    	
				    	// 8: file_cnt=0 으로 발송
				    	
				    	// 8-1 MMS routing
				    	if (firChar == 'D') {
				    		
				    		// Dongbo MMS
				    		int dongboCount = rdbms.getDongboCount(kdata.dkey);
				    		if (dongboCount != kdata.dcnt) {
				    			System.out.println("# ERROR: dongboCount miss match!");
						    	mLog.put("# ERROR: RepReceiver - dongboCount miss match!");
						    	rdbms.close();
						    	recvsms.sClose();
						    	MsgUtil.sleep(3);
						    	return -2;
				    		}
				    		
				    		String dstaddr_ = msgResult.dstaddr;
				    		int scnt = 1;
				    		
				    		ret = rdbms.updateSplitCountAt_DongboRow(kdata.dkey, dstaddr_, scnt);
				    		
				    		FetchMData sdata = new FetchMData();
	    					sdata.pseq = kdata.mseq;
	    					sdata.dstaddr = dstaddr_;
	    					sdata.callback = kdata.callback;
	    					sdata.request_time = kdata.request_time;
	    					sdata.expiretime = kdata.expiretime;
	    					sdata.subject = kdata.subject;
	    					// Type 8 sets the file count to 0 and type 9 keeps it, like the 5/6
	    					// pair but with the text2 choice.
	    					sdata.filecnt = (kakaoNextType == 8) ? 0 : kdata.filecnt;  
	    					sdata.fileloc1 = kdata.fileloc1;
	    					sdata.filesize1 = kdata.filesize1;
	    					if (kdata.text2 != null && kdata.text2.length() > 0) {
	    						// text_2 컬럼 값으로 발송
	    						sdata.text = kdata.text2;
	    					} else {
	    						sdata.text = kdata.text;
	    					}				    					
	    					sdata.msg_type = "3";

	    					ret = rdbms.insertMMS(sdata, kdata.dkey);
				    																											
				    	} else {
				    		
				    		// Original MMS 			
							int dcnt = 1;
							ret = rdbms.updateSplitCountAt_OriginalRow(kdata.mseq, dcnt);
							
							FetchMData sdata = new FetchMData();
							sdata.pseq = kdata.mseq;
							sdata.dstaddr = kdata.dstaddr;
							sdata.callback = kdata.callback;
							sdata.request_time = kdata.request_time;
							sdata.expiretime = kdata.expiretime;
							sdata.subject = kdata.subject;
							sdata.filecnt = (kakaoNextType == 8) ? 0 : kdata.filecnt;  
							sdata.fileloc1 = kdata.fileloc1;
							sdata.filesize1 = kdata.filesize1;
							if (kdata.text2 != null && kdata.text2.length() > 0) {
	    						// text_2 컬럼 값으로 발송
	    						sdata.text = kdata.text2;
	    					} else {
	    						sdata.text = kdata.text;
	    					}
							sdata.msg_type = "3";

							ret = rdbms.insertMMS(sdata, null);															    			
						}						    					    						    			    	
				    }
										
					// ret is negative when an insert of the branch that ran failed. Types 0 to 3
					// never reach this point.
					if (ret < 0) {
						rdbms.close();
						recvsms.sClose();
						MsgUtil.sleep(3);
						return -2;
					}
				
				
				} catch(java.lang.NullPointerException e) {
		        	
					// Each of these catches closes both sides and returns -1. The report is
					// already acked unless the failure came from the database work inside the
					// acking try block.
					System.out.println("receive report DB Error! (kakao 2nd routing)");
					mLog.put("receive report DB Error! (kakao 2nd routing)");			
					e.printStackTrace();
					rdbms.close();
					recvsms.sClose();
					MsgUtil.sleep(3);
					return -1;	        																			
									            
		        } catch (java.io.UnsupportedEncodingException e) {		        	
		        	
		        	System.out.println("receive report DB Error! (kakao 2nd routing)");
					mLog.put("receive report DB Error! (kakao 2nd routing)");										
		        	
		        	System.out.println("Hangul code convert error UTF8 to EUCKR");
					mLog.put("Hangul code convert error UTF8 to EUCKR");					
					e.printStackTrace();
					rdbms.close();
					recvsms.sClose();
					MsgUtil.sleep(3);
					return -1;
					
				} catch (SQLException e) { 
					System.out.println("receive report DB Error! (kakao 2nd routing)");
					mLog.put("receive report DB Error! (kakao 2nd routing)");

					System.out.println(e.getErrorCode());
							
					System.err.println(e);					
					mLog.put("Err Code -[" + e.getErrorCode() + "]");
					mLog.put(e);
					
					rdbms.close();
					recvsms.sClose();
					MsgUtil.sleep(3);
					return -1;
					
				} catch (Exception e) {
					System.out.println("receive report DB Error! (kakao 2nd routing)");
					mLog.put("receive report DB Error! (kakao 2nd routing)");
					mLog.put(e);
					rdbms.close();
					recvsms.sClose();
					MsgUtil.sleep(3);
					return -1;		
				}
				
				// Kakao reports never fall through to the plain move below.
				continue;
			} // eof-"37"
			
			try {
				// Here the result is moved before the ack, so a failed move returns -2 without
				// acking, and an exception from either call returns -1.
				ret = rdbms.moveREPResult(msgResult);
				if (ret < 0) {
					rdbms.close();
					recvsms.sClose();
					MsgUtil.sleep(3);
					return -2;
				}
				
				recvsms.sendReportAck(msgResult.sn, msgResult.msgid, msgResult.headerMsgType);
				
			} catch (Exception e) {
				mLog.put("receive report DB Error!");
				mLog.put(e.getMessage());
				rdbms.close();
				recvsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
		}
	}
	
	
	/**
	 * EUC-KR limit by bytes
	 */
	private ArrayList<String> splitMSG_EUCKR(String original) {
		
		// Returns null for null or empty input. If the text fits in 90 EUC-KR bytes, it returns a
		// one-item list holding the original string; otherwise it returns pieces decoded from
		// consecutive byte windows of at most 90 bytes.
		ArrayList<String> splitResult = null;
		
		final int MAX_BYTE_SIZE = 90;
		int cutLen = MAX_BYTE_SIZE;
		int startPos = 0;
		int byteLen = 0;
		byte strByte[] = null;		
		
		if(original == null || original.length()==0) {
			return null;
		}
	
		try {
			strByte = original.getBytes("euc-kr");
			byteLen = strByte.length;
			
			if(byteLen <= cutLen) {
				splitResult = new ArrayList<String>();
				splitResult.add(original);
				return splitResult;
			}			
			
			for (;;) {
				String strTmp = null;
				
				// The last window shrinks to the bytes that remain. For 200 ASCII bytes the
				// windows are 0-89, 90-179 and 180-199.
				if(startPos + cutLen > byteLen) {
					int n_byteLen = byteLen-startPos;
					cutLen = n_byteLen;
				} else {
					cutLen = MAX_BYTE_SIZE;
				}

				int cnt = 0;
				
				// In EUC-KR both bytes of a two-byte character have the high bit set and read as
				// negative Java bytes. An odd count therefore means the window ends in the middle
				// of such a character.
				for (int i=startPos;i<startPos+cutLen;i++) { 
					if (strByte[i] < 0) {
						cnt++;
					}
				}

				// 2byte 문자중 절반이 아닌 절반등이 나오지 않게 하는것. //////////////
				try {
					// Example: 89 ASCII bytes followed by a Hangul character give a 90-byte window
					// with one negative byte. Only 89 bytes are taken, and the next window starts
					// at the Hangul lead byte.
					if (cnt%2 == 0) {
						strTmp = new String(strByte, startPos, cutLen, "euc-kr");
						startPos += cutLen;
					} else {
						// A one-byte window with an odd count cannot be shortened, so splitting
						// stops and the pieces gathered so far are returned.
						if(cutLen <= 1) {
							System.out.println("ERROR in splitMSG_EUCKR !!!");
							break;
						}
						
						strTmp = new String(strByte, startPos, cutLen - 1, "euc-kr");
						startPos = startPos + cutLen - 1;
					}
				} catch(Exception ee) {
					ee.printStackTrace();
				}
				
				if (splitResult == null) {
					splitResult = new ArrayList<String>();
				}
				// A piece that is null or only whitespace ends the split, and the bytes after it
				// are not added.
				if (strTmp == null || strTmp.trim().length() <= 0) {
					break;
				}
				splitResult.add(strTmp);
				
				// Stops once every byte has been consumed.
				if(startPos > byteLen -1) {
					break;
				}
			}

		} catch(Exception e) {
			// If getBytes fails, splitResult is still null here, and the caller treats null as a
			// routing error.
			e.printStackTrace();
		}

		return splitResult;
	}
	
	/**
	 * Splits by UTF-8 byte length, up to 90 bytes per piece, choosing each cut by walking
	 * characters with availableByteNum. startPos tracks the byte offset and charCount the
	 * character offset, and the two advance together. Example: 31 Hangul characters make 93 bytes,
	 * giving a 90-byte piece of 30 characters and a 3-byte piece of one.
	 */
	private ArrayList<String> splitMSG_UTF8(String original) {
		
		final int MAX_BYTE_SIZE = 90;
		ArrayList<String> splitResult = null;
		int startPos = 0;
		int charCount = 0;  // 캐릭터 몇개 가져 왔는지 확인용

		if(original == null || original.length()==0) {
			return null;
		}
	
		try {
			byte strByte[] = original.getBytes("UTF-8");
			
			if(strByte.length <= MAX_BYTE_SIZE) {
				splitResult = new ArrayList<String>();
				splitResult.add(original);
				return splitResult;
			}			
			
			for (;;) {
				String newStr = null;
				int newStrLen = 0;
				int traverSize = original.length();
                int currByte = 0;
                char ch;
                boolean maxByteExceeded = false;
                
                int cnt = 0; //붙일 캐릭터 개수
                for(int i = charCount ; i < traverSize ; i++) {
                    ch = original.charAt(i);
                    currByte = currByte + availableByteNum(ch);
                    cnt++;
                    // The character that crosses 90 bytes is left for the next piece, so its bytes
                    // are subtracted and it is not counted in charCount.
                    if(currByte > MAX_BYTE_SIZE) {
                    	newStrLen = currByte - availableByteNum(ch);
                    	charCount = charCount + cnt - 1;
                    	maxByteExceeded = true;
                    	break;
                    }
                }
                
                // When all remaining characters fit, they form the final piece.
                if(!maxByteExceeded) {
                	newStrLen = currByte;
                	charCount = charCount + cnt;
                }
                
                
				// Zero bytes means no characters were left to take.
				if(newStrLen <= 0) {
					break;
				} else {
					byte[] newStrByte = new byte[newStrLen];
					System.arraycopy(strByte, startPos, newStrByte, 0, newStrLen);
					startPos += newStrLen;
					newStr = new String(newStrByte, "UTF-8");
				}
				
				if (splitResult == null) {
					splitResult = new ArrayList<String>();
				}
				
				if (newStr == null || newStr.trim().length() <= 0) {
					break;
				}
				splitResult.add(newStr);
				
				if(charCount >= original.length()) {
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return splitResult;
	}
	
	/**
	 * Returns the UTF-8 length of a character by its value range, or -1 outside all ranges. A char
	 * value lies between 0 and 65535, so for this parameter the result is 1, 2 or 3; for example
	 * 'A' gives 1 and a Hangul syllable gives 3.
	 */
	private int availableByteNum(char c) {
        int ONE_BYTE_MIN = Character.MIN_CODE_POINT;
        int ONE_BYTE_MAX = 127;
        int TWO_BYTE_MIN = 128;
        int TWO_BYTE_MAX = 2047;
        int THREE_BYTE_MIN = 2048;
        int THREE_BYTE_MAX = 65535;
        int SURROGATE_MIN = 65536;
        int SURROGATE_MAX = Character.MAX_CODE_POINT;
         
        
        int digit = c;
         
        if(ONE_BYTE_MIN <= digit && digit <= ONE_BYTE_MAX) {
            return 1;
        } else if(TWO_BYTE_MIN <= digit && digit <= TWO_BYTE_MAX) {
            return 2;
        } else if(THREE_BYTE_MIN <= digit && digit <= THREE_BYTE_MAX) {
            return 3;
        } else if(SURROGATE_MIN <= digit && digit <= SURROGATE_MAX) {
            return 4;
        } else {
            return -1;
        }
    }

	/**
	 * Treats null and the empty string alike; a string of only whitespace counts as content.
	 */
	private boolean isEmpty(String str) {
		if (str != null && str.length() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 instead of throwing for null or non-numeric input, so the caller reads such a
	 * k_next_type as type 0.
	 */
	private int parseInt(String str) {
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void testCharset() {
	}
	
	
}
