/*
 * Pulls queued SMS rows from the database through SMSDbms and submits them to an SMS gateway over
 * SMSSocket, recording each outcome back in the database. Both send methods retry the database
 * connect and the gateway bind every 5 seconds until they succeed, then loop forever: wait out
 * block time, fetch a batch, and for each row either move it to the log table with a local error
 * code or mark it "2", pace it to intSendPerSec per second and submit it. sendSMSMsg leaves
 * gateway acks to a daemon SemAckReceiver thread that shares ackResult, sdbms and sendsms, while
 * sendSMSMsgSync reads each ack right after its submit. Both pass non-OK ack codes to ackProcess.
 * Most errors close both connections and return -1, or -2 for gateway submit or ack failures.
 */
package com.client.messaging.proc.agent;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.dbms.SMSDbms;
import com.client.messaging.lib.info.AckResult;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.info.NETERRCODE;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.net.SMSSocket;
import com.client.messaging.lib.regex.CPattern;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.commons.lang.math.NumberUtils;

public class SMSSender extends Thread
{

	private ReadConfig	configVar	= null;
	private SMSSocket	sendsms		= null;
	private SMSDbms	sdbms		= null;
	private gLogger		mLog		= null;
	/**
	 * One AckResult is reused for every ack: recvSubmitAck fills it and its sn and result fields
	 * are read right after, so in sendSMSMsg only the ack thread touches it.
	 */
	private AckResult	ackResult	= null;

	/**
	 * Reads gateway acks on its own thread for sendSMSMsg. A return of 0 is answered with
	 * sendLinker("ack"). A negative return closes the database and the socket, which the sending
	 * loop also uses, and ends the thread. A positive return is an ack whose result is parsed and,
	 * if not E_OK, applied through ackProcess to the row keyed by sn.
	 */
	class SemAckReceiver implements Runnable
	{
		/**
		 * Kept as fields only for reuse across loop passes; each pass overwrites them before
		 * reading them.
		 */
		private int		ret;
		private int		ackRslt;
		private String	msgKey	= null;

		public void run()
		{
			for (;;)
			{
				ret = sendsms.recvSubmitAck(ackResult);
				if (ret == 0)
				{
					sendsms.sendLinker("ack");
				}
				else if (ret < 0)
				{
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return ;
				}
				else
				{
					try
					{
						msgKey = ackResult.sn;
						// Integer.parseInt throws NumberFormatException for a null or non-numeric
						// result, which lands in the catch below.
						ackRslt = Integer.parseInt(ackResult.result);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						mLog.put(e);
						mLog.put("ackResult[0] ->(" + ackResult.sn + ") ackResult[2] ->(" + ackResult.result + ")");
						// The row of an ack without a result code waits for its report.
						continue;
					}

					// An E_OK ack changes nothing, so the row keeps the "2" status set before its
					// submit. A result of "502", for example, goes to ackProcess and resets the
					// row with updateSend(sn, 0).
					if (ackRslt != NETERRCODE.E_OK)
					{
						// A negative result from the database update ends the thread in the same
						// way as a failed receive.
						ret = ackProcess(msgKey, ackRslt);
						if (ret < 0)
						{
							sdbms.close();
							sendsms.sClose();
							MsgUtil.sleep(3);
							return ;
						}
					}

				}
			}

		}
	};

	/**
	 * Creates one database helper and one gateway socket per sender. nLogger selects the logger
	 * from GetLogger and is also handed to both helpers.
	 */
	SMSSender(String prjHome, int nLogger)
	{
		sdbms = new SMSDbms(prjHome, nLogger);
		sendsms = new SMSSocket(prjHome, nLogger);
		ackResult = new AckResult();
		configVar = ReadConfig.getInstance();
		mLog = GetLogger.get(nLogger);
	}

	/**
	 * Maps a non-OK gateway result code to a database action and returns that action's result;
	 * callers treat a negative value as failure. Codes 502 and 400 call updateSend with 0, the
	 * same value a failed submit writes back. Code 507 goes to moveDuplicatedSMSResult when
	 * isKakao2ndRoutingSMS is true for the row, and otherwise to moveLogTable. Every other code,
	 * listed or not, is moved to the log table with the code itself as its result.
	 */
	public int ackProcess(String mKey, int ackRslt)
	{
		int ret = 0;

		switch (ackRslt)
		{
			case 502:
			case 400:
				ret = sdbms.updateSend(mKey, 0);
				break;
			case 200:
			case 201:
			case 501:
			case 503:
			case 504:
			case 505:
			case 506:
				ret = sdbms.moveLogTable(mKey, ackRslt);
				break;
			case 507:
				if (sdbms.isKakao2ndRoutingSMS(mKey))
				{
					ret = sdbms.moveDuplicatedSMSResult(mKey, ackRslt);
				}
				else
				{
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
	 * Returns MsgUtil.compareDateTime of the row's request time against a limit built by
	 * getRelativeDate from sendValid; callers treat a negative result as too old. sendValid is
	 * trimmed first, so " 1 " parses as 1. If it cannot be parsed or either date helper throws,
	 * the method logs the error and returns 0, which lets every row pass this check.
	 */
	public int confirmReqTime(String strReqTime)
	{
		String strLimitTime = null;
		int fetchMsgValid;

		try
		{
			fetchMsgValid = Integer.parseInt(configVar.sendValid.trim());
			strLimitTime = MsgUtil.getRelativeDate(fetchMsgValid);
		}
		catch (NumberFormatException e)
		{
			mLog.put("Invalied request_time  : " + configVar.sendValid);
			mLog.put(e);
			return 0;
		}
		catch (Exception e)
		{
			mLog.put("request time error  : " + configVar.sendValid);
			mLog.put(e);
			return 0;
		}

		return MsgUtil.compareDateTime(strReqTime, strLimitTime);
	}

	/**
	 * Creates the msg table and the two extension tables. Their return codes are ignored, so only
	 * a null sdbms yields -1.
	 */
	private int createQueueTable()
	{
		if (sdbms == null) return -1;
		sdbms.createTable("msg");
		sdbms.createTableExt("msg_queue_block");
		sdbms.createTableExt("msg_dstaddr_list");
		return 0;
	}

	/**
	 * Asynchronous sender that returns only on failure: -1 for database, fetch or local-error
	 * logging problems, and -2 when a submit fails. imod and modarg go unchanged to fetchSMSData
	 * for every batch. Each call starts one more ack thread.
	 */
	public int sendSMSMsg(int imod, int modarg)
	{
		int ret = 0;
		Vector fetchRows = null;

		int sendCount = 0;
		long lastAction = System.currentTimeMillis();

		// Blocks until connect returns zero or more, retrying every 5 seconds with no limit.
		while (true)
		{
			ret = sdbms.connect();
			if (ret >= 0) break;
			System.out.println("sendSMSMsg() Failed to connect dbms...");
			mLog.put("sendSMSMsg() Failed to connect dbms...");
			MsgUtil.sleep(5);
		}
		System.out.println("sendSMSMsg() Connect dbms success..");
		mLog.put("sendSMSMsg() Connect dbms success..");

		// Blocks until bind returns E_OK. Unlike sendSMSMsgSync, this loop does not close the
		// socket between attempts.
		while (true)
		{
			ret = sendsms.bind();
			if (ret == NETERRCODE.E_OK) break;
			System.out.println("sendSMSMsg() Bind failed to SMS G/W, errcode[" + ret + "]");
			mLog.put("sendSMSMsg() Bind failed to SMS G/W, errcode[" + ret + "]");
			MsgUtil.sleep(5);
		}
		System.out.println("sendSMSMsg() Bind success...");
		mLog.put("sendSMSMsg() Bind success...");

		// The ack thread starts only after the bind succeeds. As a daemon thread it does not keep
		// the JVM alive on its own.
		Thread ackReceiver = new Thread(new SemAckReceiver());
		ackReceiver.setDaemon(true);
		ackReceiver.start();

		// A non-numeric selInterval, 0 and values above 10 become 1, so 15 gives 1 and 3 stays 3.
		int fsleep = NumberUtils.toInt(configVar.selInterval, 1);
		if (fsleep == 0 || fsleep > 10) fsleep = 1;
		while (true)
		{
			// 사용안함시간을 검사후 사용안함시간이면 계속 대기
			if (configVar.isBlockTime())
			{
				// During block time nothing is fetched; sdbms.sendLinker is called every 2 seconds
				// and the check repeats.
				MsgUtil.sleep(2);
				sdbms.sendLinker();
				continue;
			}

			try
			{
				fetchRows = sdbms.fetchSMSData(imod, modarg);
				// A null Vector from fetchSMSData throws here and is caught as a
				// NullPointerException below, ending the method with -1. An empty one waits 1
				// second and fetches again.
				if (fetchRows.isEmpty())
				{
					MsgUtil.sleep(1);
					continue;
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (UnsupportedEncodingException e)
			{
				System.out.println("Hangul code convert error UTF8 to EUCKR");
				mLog.put("Hangul code convert error UTF8 to EUCKR");
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (SQLException e)
			{
				System.out.println(e.getErrorCode());
				System.out.println(e);
				mLog.put("Err Code -[" + e.getErrorCode() + "]");
				mLog.put(e);
				// Each database type has one error value that this handler answers by creating the
				// queue tables and fetching again after 2 seconds. Type 8 compares the SQLState
				// with 42P01, and types 1 to 7 compare the vendor error code; type 2, for example,
				// matches 1146. Any other SQL error, or a type outside 1 to 8, falls through to
				// closing both connections and returning -1.
				if (sdbms.getDbmsType() == 8)
				{
					String eCode = e.getSQLState();
					if ("42P01".equals(eCode))
					{
						// createQueueTable reports failure only when sdbms is null, so this path
						// normally goes on to the refetch.
						if (createQueueTable() < 0)
						{
							MsgUtil.sleep(3);
							return -1;
						}
						MsgUtil.sleep(2);
						continue;
					}
				}
				else
				{
					int eCode = e.getErrorCode();
					switch (sdbms.getDbmsType())
					{
						case 1:
							if (eCode == 942)
							{
								if (createQueueTable() < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 2:
							if (eCode == 1146)
							{
								if (createQueueTable() < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 3:
						case 4:
							if (eCode == 208)
							{
								if (createQueueTable() < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 5:
							if (eCode == -204)
							{
								if (createQueueTable() < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 6:
							if (eCode == -206)
							{
								if (createQueueTable() < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 7:
							if (eCode == -8033)
							{
								if (createQueueTable() < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								MsgUtil.sleep(2);
								continue;
							}
							break;
						default:
							break;
					}
				}
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (Exception e)
			{
				mLog.put(e);
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}

			FetchSData currentRow = null;
			int listIdx = 0;
			// fetchCount is read once from the batch, and the log line records the batch size
			// before any row is sent.
			int fetchCount = fetchRows.size();
			mLog.put("fetchCount : " + fetchCount);
			for (listIdx = 0; listIdx < fetchCount; listIdx++)
			{
				try
				{
					currentRow = (FetchSData) fetchRows.get(listIdx);
				}
				catch (IndexOutOfBoundsException e)
				{
					System.out.println("fetch and Send Count : " + (listIdx - 1));
					break;
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}

				// A null entry ends the batch; the rows after it are not handled in this pass and
				// the loop moves on to the next fetch.
				if (currentRow == null)
				{
					System.out.println("currentRow is null, listIdx:" + listIdx);
					break;
				}

				/* 수신차단리스트 조회 */
				boolean skipBlockUserChecking =false;
				// A non-empty pseq exempts the row from the spam lookup; sendSMSMsgSync has no
				// such exemption.
				if(currentRow.pseq !=null && currentRow.pseq.length()>0)
				{
					skipBlockUserChecking =true;
				}
				
				// The checks run in a fixed order: spam list, then request age, then phone number
				// format. A row stops at the first check it fails and goes to the log table with
				// that check's local error code.
				if(!skipBlockUserChecking && configVar.isSpamCheck && sdbms.isSMSSpamNumber(currentRow.dstaddr))
				{
					// 스팸 차단 리스트에 있다면 차단 표시를 하고 다음 번호를 구한다.
					ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_SPAM_NUMBER);
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
				}
				// 메시지 유효 검사
				else if (confirmReqTime(currentRow.request_time) < 0)
				{
					// 유효성 오류가 발생하는 경우로 log 테이블에 상태값을 갱신한다.
					ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_OLD_REQTIME);
					if (ret < 0)
					{
						MsgUtil.sleep(3);
						sdbms.close();
						sendsms.sClose();
						return -1;
					}
				}
				else
				{
					// Only this method rejects malformed numbers with E_PHONE_NUMBER;
					// sendSMSMsgSync submits without this check.
					if (CPattern.isPhoneNumber(currentRow.dstaddr))
					{
						// Paces submits to intSendPerSec in each 1000 ms window that starts at
						// lastAction. With intSendPerSec 10, the first 10 rows in a window raise
						// sendCount to 10 and pass at once. The 11th polls every 10 ms until the
						// window is 1000 ms old; then sendCount resets to 0, lastAction to now,
						// and the next pass counts it as the first of the new window. Math.abs
						// makes a backward clock jump of a second or more also start a new window.
						while (true)
						{
							long lTime = Math.abs(System.currentTimeMillis() - lastAction);
							if (lTime < 1000)
							{
								if (sendCount < configVar.intSendPerSec)
								{
									sendCount++;
									break;
								}
								else
								{
									MsgUtil.msleep(10);
									continue;
								}
							}
							else
							{
								sendCount = 0;
								lastAction = System.currentTimeMillis();
								continue;
							}
						}

						// The row is marked "2" before the submit and stays so unless an ack
						// changes it. A failed submit restores it to "0" before the method returns
						// -2.
						ret = sdbms.updateSend(currentRow.mseq, "2");
						if (ret < 0)
						{
							sdbms.close();
							sendsms.sClose();
							MsgUtil.sleep(3);
							return -1;
						}
						ret = sendsms.submit(currentRow);
						if (ret < 0)
						{
							sdbms.updateSend(currentRow.mseq, "0");
							sdbms.close();
							sendsms.sClose();
							MsgUtil.sleep(5);
							return -2;
						}
					}
					else
					{
						/* 전화번호 포맷 오류 */
						ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_PHONE_NUMBER);
						if (ret < 0)
						{
							MsgUtil.sleep(3);
							sdbms.close();
							sendsms.sClose();
							return -1;
						}
					}

				}
			}
			// Waits 5 ms after each batch before the next fetch.
			MsgUtil.msleep(5);
		}
	}

	/**
	 * Synchronous sender with the same fetch and row checks as sendSMSMsg, except the pseq
	 * exemption and the phone-number check. It starts no ack thread: each submit is followed by a
	 * blocking recvSubmitAck, so only one message is in flight at a time. Returns -1 for database,
	 * fetch, link-call or logging failures and -2 for submit or ack failures.
	 */
	public int sendSMSMsgSync(int imod, int modarg)
	{
		int ret = 0;
		Vector fetchRows = null;

		int sendCount = 0;
		long lastAction = System.currentTimeMillis();

		while (true)
		{
			ret = sdbms.connect();
			if (ret >= 0) break;
			System.out.println("sendSMSMsg() Failed to connect dbms...");
			mLog.put("sendSMSMsg() Failed to connect dbms...");
			MsgUtil.sleep(5);
		}
		System.out.println("sendSMSMsg() Connect dbms success..");
		mLog.put("sendSMSMsg() Connect dbms success..");

		while (true)
		{
			ret = sendsms.bind();
			if (ret == NETERRCODE.E_OK) break;
			System.out.println("sendSMSMsg() Bind failed to SMS G/W, errcode[" + ret + "]");
			mLog.put("sendSMSMsg() Bind failed to SMS G/W, errcode[" + ret + "]");
			// A failed bind closes the socket before the next attempt 5 seconds later.
			sendsms.sClose();
			MsgUtil.sleep(5);
		}
		System.out.println("sendSMSMsg() Bind success...");
		mLog.put("sendSMSMsg() Bind success...");

		String msgKey = null;
		int ackRslt = 0;

		int fsleep = NumberUtils.toInt(configVar.selInterval, 1);
		// fsleep is the idle wait in seconds after an empty fetch below, clamped the same way as
		// in sendSMSMsg.
		if (fsleep == 0 || fsleep > 10) fsleep = 1;
		while (true)
		{
			// 사용안함시간을 검사후 사용안함시간이면 계속 대기
			if (configVar.isBlockTime())
			{
				MsgUtil.sleep(2);
				// During block time, sendLinkerR("send") is called every 2 seconds, and a negative
				// result ends the method with -1.
				ret = sendsms.sendLinkerR("send");
				if (ret < 0)
				{
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				continue;

			}

			try
			{
				fetchRows = sdbms.fetchSMSData(imod, modarg);
				if (fetchRows.isEmpty())
				{
					// fetch데이터가 없는 경우 로그서버와 rpc통신 수행
					ret = sendsms.sendLinkerR("send");
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					else
					{
						// Once the link call succeeds, an empty fetch waits fsleep seconds before
						// the next fetch.
						MsgUtil.sleep(fsleep);
						continue;
					}
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (UnsupportedEncodingException e)
			{
				System.out.println("Hangul code convert error UTF8 to EUCKR");
				mLog.put("Hangul code convert error UTF8 to EUCKR");
				e.printStackTrace();
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (SQLException e)
			{
				System.out.println(e.getErrorCode());
				System.err.println(e);
				mLog.put("Err Code -[" + e.getErrorCode() + "]");
				mLog.put(e);
				if (sdbms.getDbmsType() == 8)
				{
					String eCode = e.getSQLState();
					if ("42P01".equals(eCode))
					{
						// Only the result of creating the msg table is checked; the two extension
						// tables are created and their results ignored, as in createQueueTable.
						ret = sdbms.createTable("msg");
						if (ret < 0)
						{
							MsgUtil.sleep(3);
							return -1;
						}
						sdbms.createTableExt("msg_queue_block");
						sdbms.createTableExt("msg_dstaddr_list");
						MsgUtil.sleep(2);
						continue;
					}
				}
				else
				{
					int eCode = e.getErrorCode();
					switch (sdbms.getDbmsType())
					{
						case 1:
							if (eCode == 942)
							{
								ret = sdbms.createTable("msg");
								if (ret < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								sdbms.createTableExt("msg_queue_block");
								sdbms.createTableExt("msg_dstaddr_list");
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 2:
							if (eCode == 1146)
							{
								ret = sdbms.createTable("msg");
								if (ret < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								sdbms.createTableExt("msg_queue_block");
								sdbms.createTableExt("msg_dstaddr_list");
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 3:
						case 4:
							if (eCode == 208)
							{
								ret = sdbms.createTable("msg");
								if (ret < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								sdbms.createTableExt("msg_queue_block");
								sdbms.createTableExt("msg_dstaddr_list");
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 5:
							if (eCode == -204)
							{
								ret = sdbms.createTable("msg");
								if (ret < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								sdbms.createTableExt("msg_queue_block");
								sdbms.createTableExt("msg_dstaddr_list");
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 6:
							if (eCode == -206)
							{
								ret = sdbms.createTable("msg");
								if (ret < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								sdbms.createTableExt("msg_queue_block");
								sdbms.createTableExt("msg_dstaddr_list");
								MsgUtil.sleep(2);
								continue;
							}
							break;
						case 7:
							if (eCode == -8033)
							{
								ret = sdbms.createTable("msg");
								if (ret < 0)
								{
									MsgUtil.sleep(3);
									return -1;
								}
								sdbms.createTableExt("msg_queue_block");
								sdbms.createTableExt("msg_dstaddr_list");
								MsgUtil.sleep(2);
								continue;
							}
							break;
						default:
							break;
					}
				}
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}
			catch (Exception e)
			{
				mLog.put(e);
				sdbms.close();
				sendsms.sClose();
				MsgUtil.sleep(3);
				return -1;
			}

			FetchSData currentRow = null;
			int listIdx = 0;
			int fetchCount = fetchRows.size();
			for (listIdx = 0; listIdx < fetchCount; listIdx++)
			{
				try
				{
					currentRow = (FetchSData) fetchRows.get(listIdx);
				}
				catch (IndexOutOfBoundsException e)
				{
					System.out.println("fetch and Send Count : " + (listIdx - 1));
					break;
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sdbms.close();
					sendsms.sClose();
					MsgUtil.sleep(3);
					return -1;
				}

				if (currentRow == null)
				{
					System.out.println("currentRow is null, listIdx:" + listIdx);
					break;
				}

				/* 수신차단리스트 조회 */
				if(configVar.isSpamCheck && sdbms.isSMSSpamNumber(currentRow.dstaddr))
				{
					// 스팸 차단 리스트에 있다면 차단 표시를 하고 다음 번호를 구한다.
					ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_SPAM_NUMBER);
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
				}
				// 메시지 유효 검사
				else if (confirmReqTime(currentRow.request_time) < 0)
				{
					// 유효성 오류가 발생하는 경우로 log 테이블에 상태값을 갱신한다.
					ret = sdbms.moveLogTable(currentRow.mseq, LOCALERRCODE.E_OLD_REQTIME);
					if (ret < 0)
					{
						MsgUtil.sleep(3);
						sdbms.close();
						sendsms.sClose();
						return -1;
					}
				}
				else
				{
					while (true)
					{
						long lTime = Math.abs(System.currentTimeMillis() - lastAction);
						if (lTime < 1000)
						{
							if (sendCount < configVar.intSendPerSec)
							{
								sendCount++;
								break;
							}
							else
							{
								MsgUtil.msleep(10);
								continue;
							}
						}
						else
						{
							sendCount = 0;
							lastAction = System.currentTimeMillis();
							continue;
						}
					}

					ret = sdbms.updateSend(currentRow.mseq, "2");
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -1;
					}
					ret = sendsms.submit(currentRow);
					if (ret < 0)
					{
						sdbms.updateSend(currentRow.mseq, "0");
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(5);
						return -2;
					}

					// Each submit waits here for its ack. A negative return ends the method with
					// -2, and any other return goes on to read ackResult.
					ret = sendsms.recvSubmitAck(ackResult);
					if (ret < 0)
					{
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -2;
					}
					try
					{
						msgKey = ackResult.sn;
						// An unparsable result ends the method with -2, whereas the ack thread
						// only logs it and moves on.
						ackRslt = Integer.parseInt(ackResult.result);

					}
					catch (NumberFormatException e)
					{
						mLog.put(e);
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -2;
					}
					catch (Exception e)
					{
						mLog.put(e);
						sdbms.close();
						sendsms.sClose();
						MsgUtil.sleep(3);
						return -2;
					}
					// An E_OK ack leaves the row marked "2". Any other code is applied through
					// ackProcess to the row named by the ack's sn.
					if (ackRslt != NETERRCODE.E_OK)
					{
						ret = ackProcess(msgKey, ackRslt);
						if (ret < 0)
						{
							sdbms.close();
							sendsms.sClose();
							MsgUtil.sleep(3);
							return -2;
						}
					}

				}

			}
			MsgUtil.msleep(5);
		}
	}

}
