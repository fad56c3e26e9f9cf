/*
 * Builds MMS delivery packets, writes them to the connection inherited from CommonSocket, and
 * reads the server's acknowledgement. The constructor chooses one of five bind credential sets
 * from configVar. Each submit first has the inner helper gather the message text and
 * Base64-encoded files. It then computes the body size from fixed field widths plus the content
 * lengths and fills a ByteBuffer field by field with NUL-padded strings. Finally it writes the
 * packet to bout and calls recvSubmitAck, which skips type-19 packets and hands an MMSDELIVER_ACK
 * to getSubmitAck to read the result code.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Base64;
import com.client.messaging.lib.common.MMSFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MMSSocket extends CommonSocket
{

	/**
	 * nLogger values 1 to 5 select the matching bindId/bindPasswd/bindCid set, and any other value
	 * falls back to set 1. Host and port are always configVar.hostName and mmsSendPort.
	 */
	public MMSSocket(String prjHome, int nLogger)
	{
		super(prjHome, nLogger);

		switch (nLogger)
		{
		case 1:
			setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId1, configVar.bindPasswd1,
					configVar.bindCid1);
			break;
		case 2:
			setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId2, configVar.bindPasswd2,
					configVar.bindCid2);
			break;
		case 3:
			setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId3, configVar.bindPasswd3,
					configVar.bindCid3);
			break;
		case 4:
			setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId4, configVar.bindPasswd4,
					configVar.bindCid4);
			break;
		case 5:
			setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId5, configVar.bindPasswd5,
					configVar.bindCid5);
			break;
		default:
			setBindInfo(configVar.hostName, configVar.mmsSendPort, configVar.bindId1, configVar.bindPasswd1,
					configVar.bindCid1);
			break;
		}
	}

	/**
	 * Holds parallel arrays of content, type code and on-the-wire file name, with contentCnt
	 * counting the filled slots. When text is present it always takes slot 0, ahead of the files.
	 */
	private class base64Contents
	{
		public int contentCnt;
		public String[] contents = null;
		public String[] contentsType = null;
		public String[] fileName = null;

		FetchMData contentsInfo = null;
		MMSFileUtil contentFile = null;

		base64Contents(MMSFileUtil mmfu, FetchMData currentRow)
		{
			contentCnt = 0;
			contentsInfo = currentRow;
			contentFile = mmfu;

			// Six slots fit the text plus at most five files.
			contents = new String[6];
			contentsType = new String[6];
			fileName = new String[6];
		}

		/**
		 * Returns -1 when no row was given or any file fails to encode, otherwise 0. Every name
		 * built in one call shares the same timestamp lTime. Example: mseq "77" with text and one
		 * file gives "F77D" + timestamp for the text and "M077D" + timestamp + "." + extension for
		 * the file.
		 */
		public int convertBase64()
		{
			if(contentsInfo == null)
			{
				return -1;
			}

			SimpleDateFormat lPrefix = new SimpleDateFormat("yyMMddHHmmssSSS");
			String lTime = lPrefix.format(new Date());

			if (contentsInfo.text.length() > 0)
			{
				contents[contentCnt] = contentsInfo.text;

				// A text_type of "1" marks the text as type "12", and any other value marks it as
				// "11". These two codes are the ones later measured and written in EUC-KR.
				if (contentsInfo.text_type.equals("1"))
					contentsType[contentCnt] = "12";
				else
					contentsType[contentCnt] = "11";

				fileName[contentCnt] = Sprintf.printf("F%sD%s", contentsInfo.mseq, lTime);
				
				contentCnt++;
			}

			for (int i = 0; i < contentFile.checkFileCnt; i++)
			{
				try
				{
					// Base64 output is ASCII, so its char count equals its byte count, which
					// getContentsSize and submit rely on.
					contents[contentCnt] = Base64.encodeFromFile(contentFile.filePath[i]);
					contentsType[contentCnt] = "" + contentFile.fileType[i];
					fileName[contentCnt] =  Sprintf.printf("M%d%sD%s.%s", i, contentsInfo.mseq, lTime, MsgUtil.getFileExtentionName(contentFile.filePath[i]));

					// Logs the mapping from the original file name to the generated wire name.
					mLog.put("file name : [" + MsgUtil.getFileName(contentFile.filePath[i]) + "] -> [" + fileName[contentCnt] + "]");
					contentCnt++;
				}
				catch (IOException e)
				{
					// Any single file failure aborts the whole conversion. The partly filled slots
					// are dropped, because the caller returns -1.
					mLog.put("Faild to convert Base64 [" + contentFile.filePath[i] + "]");
					mLog.put(e);
					return -1;
				}
				catch (Exception e)
				{
					mLog.put("Faild to convert Base64 [" + contentFile.filePath[i] + "]");
					mLog.put(e);
					return -1;
				}
			}
			
			return 0;
		}

		
		/**
		 * Sums the byte count that submit will write for the contents. Base64 files count one byte
		 * per char, while text counts its EUC-KR bytes, where Korean characters take two bytes
		 * each. Returns -1 if the encoding is not available.
		 */
		public int getContentsSize()
		{
			int totalSize = 0;
			
			for (int i = 0; i < contentCnt; i++)
			{
				if (!contentsType[i].equals("11") && !contentsType[i].equals("12"))
				{
					totalSize += contents[i].length();
				}
				else
				{
					// text contents are measured in euc-kr bytes
					try
					{
						totalSize += contents[i].getBytes("euc-kr").length;
					}
					catch (Exception e)
					{
						mLog.put(e);
						return -1;
					}
				}
			}
			
			return totalSize;
		}

	}

	/**
	 * Sends one message to the single number currentRow.dstaddr. Returns the positive ack result,
	 * LOCALERRCODE.E_CHARSET when text overflows the buffer, or -1 otherwise.
	 */
	public int submit(MMSFileUtil mmfu, FetchMData currentRow)
	{
				int bodySize = 0;
		String tmpMseq = null;
		
	    String strBodySize = new String();		// 파일 사이즈를 Byte[]로 일정하게 맞추기 위해서 String 을 사용한다
		
		//Base64 convert
		base64Contents b64Contents = new base64Contents(mmfu, currentRow);	
		// A conversion failure returns before anything is written, and the socket stays open.
		if(b64Contents.convertBase64() < 0)
		{
			return -1;
		}

		int contentsSize = b64Contents.getContentsSize();

		// 162 is the fixed body width for one recipient, the same as the mass-send base of 140 +
		// 20 for one phone + 2. Each content adds 62 for its type, 50-byte name and length fields.
		// Example: 10 bytes of text plus one file encoded to 4000 chars gives 162 + 124 + 4010 =
		// 4296. These widths must match what is written below, or a put overflows.
		bodySize = 162 + (62 * b64Contents.contentCnt) + contentsSize;
    	strBodySize = Sprintf.printf("%d", bodySize);

		try
	    {
			ByteBuffer sndBuffer = ByteBuffer.allocate(MSGLCODE.HEADER_SIZE + bodySize);
			String tmpStr = null;

			// Every put here writes a byte array, so the byte order does not change the output.
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
	
			tmpStr = StringUtils.rightPad(MSGPACKID.SMMSDELIVER, MSGLCODE.MSGTYPE, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// The length field holds the body size as decimal text padded with NULs, not as a
			// binary integer.
			tmpStr = StringUtils.rightPad(strBodySize, MSGLCODE.MSGLEN, '\0');
			sndBuffer.put(tmpStr.getBytes());
	
			// 3:캠페인, 4:알림 서비스인경우
			String tmpSID = null;
			
			// msg_type "4" sends SID "1", while "3" and every other value send "0".
			if(currentRow.msg_type.equals("3"))
				tmpSID = "0";
			else if(currentRow.msg_type.equals("4"))
				tmpSID = "1";
			else
				tmpSID = "0";
			
			tmpStr = StringUtils.rightPad(tmpSID, MSGLCODE.SID, '\0');
			sndBuffer.put(tmpStr.getBytes());			

			//CID
			tmpStr = StringUtils.rightPad(bindCID, MSGLCODE.CID, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// MSEQ
			tmpMseq = Sprintf.printf("S%s", currentRow.mseq);
			// The "S" prefix marks a single send, where mass sends use "D".
			tmpStr = StringUtils.rightPad(tmpMseq, MSGLCODE.SN, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			//title
			byte[] byteSubject = new byte[MSGLCODE.SUBJECT];
			tmpStr = StringUtils.rightPad(currentRow.subject, MSGLCODE.SUBJECT, '\0');
			// Padding to SUBJECT chars and copying only the first SUBJECT bytes of the EUC-KR
			// encoding gives a fixed-width field. Multi-byte characters beyond that byte width are
			// cut off.
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteSubject, 0, MSGLCODE.SUBJECT);
			sndBuffer.put(byteSubject);
			
			//callback
			byte[] byteCallback = new byte[MSGLCODE.CALLBACK];
			tmpStr = StringUtils.rightPad(currentRow.callback, MSGLCODE.CALLBACK, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteCallback, 0, MSGLCODE.CALLBACK);
			sndBuffer.put(byteCallback);			
	
			//expire time
			byte[] byteExpiretime = new byte[MSGLCODE.EXPIREDTIME];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, MSGLCODE.EXPIREDTIME, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteExpiretime, 0, MSGLCODE.EXPIREDTIME);
			sndBuffer.put(byteExpiretime);
			
			//html
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			//store
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			//destination phone count
			tmpStr = StringUtils.rightPad("1", MSGLCODE.DSTADDR_CNT, '\0');
			// The recipient count is always "1" here.
			sndBuffer.put(tmpStr.getBytes());			
			
			//destination phone
			byte[] byteDstAddr = new byte[MSGLCODE.DSTADDR];
			tmpStr = StringUtils.rightPad(currentRow.dstaddr, MSGLCODE.DSTADDR, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteDstAddr, 0, MSGLCODE.DSTADDR);
			sndBuffer.put(byteDstAddr);
						
			//content count
			tmpStr = StringUtils.rightPad("" + b64Contents.contentCnt, MSGLCODE.CONTENT_CNT, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			int clength = 0;
			// For each content the loop writes its type, a 50-byte file name, its length as
			// decimal text, and then the content bytes, in the order used by the 62-per-content
			// sizing.
			for (int i = 0; i < b64Contents.contentCnt; i++)
			{
				//content type
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], MSGLCODE.CONTENT_TYPE, '\0');
				sndBuffer.put(tmpStr.getBytes());			

				//file name, size check
				mLog.put("real send file name - [" + b64Contents.fileName[i] + "]");

				byte[] byteFileName = new byte[50];
				tmpStr = StringUtils.rightPad(b64Contents.fileName[i], 50, '\0');
				System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteFileName, 0, 50);
				sndBuffer.put(byteFileName);
			
				if (b64Contents.contentsType[i].equals("11") || b64Contents.contentsType[i].equals("12"))
				{
					// Text length is recomputed in EUC-KR bytes, the same measure getContentsSize
					// used, so the buffer size still matches.
					clength = b64Contents.contents[i].getBytes("euc-kr").length;
		
					tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
					sndBuffer.put(tmpStr.getBytes());
				
					byte[] byteContent = new byte[clength];
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					// Padding to clength chars only adds NULs after the text. Copying clength
					// bytes of the encoding therefore keeps exactly the encoded text.
					System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteContent, 0, clength);
				
					try
					{
						sndBuffer.put(byteContent);
					}
					catch (BufferOverflowException e)
					{
						// An overflow is reported as E_CHARSET without closing the socket, because
						// nothing has been sent yet.
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return LOCALERRCODE.E_CHARSET;
					}
				}
				else
				{
					// The default-charset getBytes suffices here because Base64 text is ASCII.
					clength = b64Contents.contents[i].length();
		
					tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
					sndBuffer.put(tmpStr.getBytes());
			
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
				
					try
					{
						sndBuffer.put(tmpStr.getBytes());
					}
					catch (BufferOverflowException e)
					{
						e.printStackTrace();
						return -1;
					}
				}
			}

			//packet 발송
			sndBuffer.flip();
			// array() returns the whole backing array whatever flip did, so write uses the
			// explicit header-plus-body length.
			byte[] deliver_packet = sndBuffer.array();
			bout.write(deliver_packet, 0, MSGLCODE.HEADER_SIZE + bodySize);
			bout.flush();

			//로그 stm_msnd
			String logStr = Sprintf.printf("<msnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", currentRow.mseq, currentRow.dstaddr, currentRow.callback, mmfu.checkFileCnt, bindCID);
			mLog.put(logStr);
			
			// A positive ack is returned as is. A 0 from recvSubmitAck, or any negative value,
			// becomes -1.
			int ret = recvSubmitAck();
			//recv ack
			if (ret > 0)
				return ret;
			else
				return -1;

	    }
		catch (IOException e)
		{
			mLog.put("Failed to submit!!!");
			
			//로그 stm_msnd
			String logStr = Sprintf.printf("<msnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", currentRow.mseq, currentRow.dstaddr, currentRow.callback, mmfu.checkFileCnt, bindCID);
			mLog.put(logStr);
			// The socket is closed after a send failure so the broken connection is not used
			// again.
			sClose();
			return -1;
	    }
		catch(NullPointerException e)
		{
			mLog.put("Failed to submit!!!");
			//로그 stm_msnd
			String logStr = Sprintf.printf("<msnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", currentRow.mseq, currentRow.dstaddr, currentRow.callback, mmfu.checkFileCnt, bindCID);
			mLog.put(logStr);
			sClose();
			return -1;
		}
		catch(Exception e)
		{	
			mLog.put("Failed to submit!!!");
			//로그 stm_msnd
			String logStr = Sprintf.printf("<msnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", currentRow.mseq, currentRow.dstaddr, currentRow.callback, mmfu.checkFileCnt, bindCID);
			mLog.put(logStr);
			sClose();
			return -1;
		}
	}

	
	
	// for MassSend
	public int submit(MMSFileUtil mmfu, FetchMData currentRow, Vector phoneList)
	{
				// Mass-send variant that puts every entry of phoneList into one packet. Unlike the
				// single send, it closes the socket on almost every failure, including a
				// non-positive ack.
				int bodySize = 0;
		String tmpMseq = null;
		
	    String strBodySize = new String();		// 파일 사이즈를 Byte[]로 일정하게 맞추기 위해서 String 을 사용한다
		
		//Base64 convert
		base64Contents b64Contents = new base64Contents(mmfu, currentRow);	
		if(b64Contents.convertBase64() < 0)
		{
			return -1;
		}
		
		int contentsSize = b64Contents.getContentsSize();
		
		// SID is always "0" here, whatever msg_type is.
		String SID = "0";
		
		// 140 fixed bytes, plus 20 per phone, plus 2, plus 62 per content, plus the content bytes.
		// Example: 3 phones and 30 bytes of text gives 140 + 60 + 2 + 62 + 30 = 294.
		bodySize = 140 + (20 * phoneList.size()) + 2 +  (62 * b64Contents.contentCnt) + contentsSize;
    	strBodySize = Sprintf.printf("%d", bodySize);

		try
	    {
			ByteBuffer sndBuffer = ByteBuffer.allocate(MSGLCODE.HEADER_SIZE + bodySize);
			String tmpStr = null;

			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);
	
			tmpStr = StringUtils.rightPad(MSGPACKID.SMMSDELIVER, MSGLCODE.MSGTYPE, '\0');
			sndBuffer.put(tmpStr.getBytes());

			tmpStr = StringUtils.rightPad(strBodySize, MSGLCODE.MSGLEN, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			// SID
			tmpStr = StringUtils.rightPad(SID, MSGLCODE.SID, '\0');
			sndBuffer.put(tmpStr.getBytes());			

			//CID
			tmpStr = StringUtils.rightPad(bindCID, MSGLCODE.CID, '\0');
			sndBuffer.put(tmpStr.getBytes());

			// MSEQ
			tmpMseq = Sprintf.printf("D%s", currentRow.mseq);
			tmpStr = StringUtils.rightPad(tmpMseq, MSGLCODE.SN, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			//title
			byte[] byteSubject = new byte[MSGLCODE.SUBJECT];
			tmpStr = StringUtils.rightPad(currentRow.subject, MSGLCODE.SUBJECT, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteSubject, 0, MSGLCODE.SUBJECT);
			sndBuffer.put(byteSubject);
			
			//callback
			byte[] byteCallback = new byte[MSGLCODE.CALLBACK];
			tmpStr = StringUtils.rightPad(currentRow.callback, MSGLCODE.CALLBACK, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteCallback, 0, MSGLCODE.CALLBACK);
			sndBuffer.put(byteCallback);			
	
			//expire time
			byte[] byteExpiretime = new byte[MSGLCODE.EXPIREDTIME];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, MSGLCODE.EXPIREDTIME, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteExpiretime, 0, MSGLCODE.EXPIREDTIME);
			sndBuffer.put(byteExpiretime);
			
			//html
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			//store
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			
			//destination phone count
			int phoneCount = phoneList.size();
			tmpStr = StringUtils.rightPad(phoneCount + "", MSGLCODE.DSTADDR_CNT, '\0');
			sndBuffer.put(tmpStr.getBytes());			
			
			String dstPhone = null;
			for (int i = 0; i < phoneCount ; i++)
			{
				try
				{
					byte[] byteDstAddr = new byte[MSGLCODE.DSTADDR];
					// Each entry is written through its toString, NUL-padded and cut to DSTADDR
					// bytes.
					dstPhone = phoneList.get(i).toString();
					tmpStr = StringUtils.rightPad(dstPhone, MSGLCODE.DSTADDR, '\0');
					System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteDstAddr, 0, MSGLCODE.DSTADDR);
					sndBuffer.put(byteDstAddr);
				}
				catch (IndexOutOfBoundsException e)
				{
					mLog.put("get phone list error!, mseq[" + currentRow.mseq + "]");
					e.printStackTrace();
					sClose();
					return -1;
				}
			}
			
			//content count
			tmpStr = StringUtils.rightPad("" + b64Contents.contentCnt, MSGLCODE.CONTENT_CNT, '\0');
			sndBuffer.put(tmpStr.getBytes());
			
			int clength = 0;
			for (int i = 0; i < b64Contents.contentCnt; i++)
			{
				//content type
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], MSGLCODE.CONTENT_TYPE, '\0');
				sndBuffer.put(tmpStr.getBytes());			

				//file name, size check
				byte[] byteFileName = new byte[50];

				mLog.put("real send file name - [" + b64Contents.fileName[i]  + "]");

				tmpStr = StringUtils.rightPad(b64Contents.fileName[i], 50, '\0');
				System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteFileName, 0, 50);
				sndBuffer.put(byteFileName);
			
				if (b64Contents.contentsType[i].equals("11") || b64Contents.contentsType[i].equals("12"))
				{
					clength = b64Contents.contents[i].getBytes("euc-kr").length;
		
					tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
					sndBuffer.put(tmpStr.getBytes());
				
					byte[] byteContent = new byte[clength];
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					System.arraycopy(tmpStr.getBytes("euc-kr"), 0, byteContent, 0, clength);
				
					// This put has no local overflow handler, so an overflow falls to the outer
					// catch, which closes the socket and returns -1.
					sndBuffer.put(byteContent);
				}
				else
				{
					clength = b64Contents.contents[i].length();
		
					tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
					sndBuffer.put(tmpStr.getBytes());
				
					try
					{
						tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
						sndBuffer.put(tmpStr.getBytes());
					}
					catch (BufferOverflowException e)
					{
						e.printStackTrace();
						sClose();
						return -1;
					}
				}
			}

			//packet 발송
			sndBuffer.flip();
			byte[] deliver_packet = sndBuffer.array();
			bout.write(deliver_packet, 0, MSGLCODE.HEADER_SIZE + bodySize);
			bout.flush();

			int ret = recvSubmitAck();
			//recv ack
			if (ret > 0)
				return ret;
			else
			{
				// Unlike the single send, a failed or zero ack also closes the connection.
				sClose();
				return -1;
			}

	    }
		catch (IOException e)
		{
			// Errors here go to stdout rather than mLog.
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
	    }
		catch(NullPointerException e)
		{
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		}
		catch(Exception e)
		{	
			e.printStackTrace();
			System.out.println("Failed to submit!!!");
			sClose();
			return -1;
		}
	}

	/**
	 * Loops over incoming headers. A getHeader result of 0 is returned as is, MMSDELIVER_ACK is
	 * passed to getSubmitAck, and type 19 is logged and skipped so the next header is read. Any
	 * other type returns -1 without reading its body.
	 */
	public int recvSubmitAck()
	{
		int ret = 0;

		//receive header
		while (true)
		{
			ret = getHeader();
			
			if(ret == 0)
			{
                return ret;
			}
			else if(ret == MSGPACKID.MMSDELIVER_ACK)
			{
				ret = getSubmitAck();
				return ret;
			}
			else if(ret != 19)
			{
				//linker ack는 그냥 무시
				mLog.put("Receive ack error, unknown packet!, packet type [" + ret + "]");
				return -1;
			}
			mLog.put("<linker ack>(" + threadName + ") msgtype=[" + ret + "] recvbyte[13]");
		}
	}
	
	/**
	 * Reads exactly 28 bytes with readFully, which blocks until they arrive or throws if the
	 * stream ends first, and closes the socket on any read error. Example: a result slice of "100"
	 * parses to 100, which submit returns.
	 */
	public int getSubmitAck()
	{
		byte[] submit_ack = new byte[28];
		String logStr = new String();
		String result = null;
		String mKey = null;
		
		try
		{
			sin.readFully(submit_ack,0,28);
		}
		catch(IOException e)
		{
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();
			sClose();
			return -1;
		}
		catch (Exception e)
		{
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();
			sClose();
			return -1;
		}
			
		// String.trim removes chars up to U+0020, so it strips the NUL padding from the result and
		// key slices taken by getbytes.
		result = new String(getbytes(submit_ack,0,3)).trim();

		mKey = new String(getbytes(submit_ack,3,12)).trim();

		logStr = Sprintf.printf("<mack> sk=[%s] result=[%s]", mKey, result);
		
		mLog.put(logStr);
		
		// An empty key or an empty result counts as a failed ack, even when the other field is
		// set.
		if (mKey.length() < 1)
		{
			return -1;
		}
		if (result.length() < 1)
		{	
			return -1;
		}
		
		try
		{
			// A result that is not a number is logged and mapped to -1.
			int ret = Integer.parseInt(result.trim());
			return ret;
		}
		catch (NumberFormatException e)
		{
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}
		catch (Exception e)
		{
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}
	}
}
