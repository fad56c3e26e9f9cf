/*
 * Speaks the MO gateway protocol over one socket. bind connects and authenticates; the caller then
 * loops on recvMOHeader and, for an SMS or MMS type, calls the matching recv method and its ack.
 * readHeader stores the body length in bodyLength and readBody consumes it, so a body must be read
 * right after its header. Read timeouts surface in recvMOHeader, which uses them to send link
 * keep-alives, and sendPacket writes every outgoing packet.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.MOConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.MOPACKID;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.NETERRCODE;
import com.client.messaging.lib.info.SMSMODeliver;
import com.client.messaging.lib.log.gLogger;
import com.client.messaging.lib.log.moLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * MO gateway connection. Packets use CommonSocket's 13-byte header (3-byte type, 10-byte body
 * length, NUL-padded) with the ids of MOPACKID. Bodies:
 *  bind      : id 16, password 16                      -> bind ack : result 3
 *  SMS MO    : sid 1, oaaddr 20, daaddr 20, callback 20, text 120, sn 12, telcoinfo 4
 *  MMS MO    : sid 1, oaaddr 20, daaddr 20, callback 20, sn 12, subject 90, telcoinfo 4,
 *              text length 10, text, file count 2, (location length 3, location) per file
 *  MO ack    : result 3, sn 12
 *  link/ack  : no body
 * Text is EUC-KR.
 */
public class MOSocket
{
	/**
	 * Each bind field is NUL-padded to 16 bytes but never cut, so a longer id or password
	 * overflows the 32-byte buffer and bind returns -1.
	 */
	private static final int BIND_FIELD = 16;
	private static final int TELCOINFO = 4;
	private static final int SMS_TEXT = 120;

	private Socket moSock = null;
	private DataOutputStream sout = null;
	private DataInputStream sin = null;
	private MOConfig moConfigVar = null;
	private gLogger mLog = null;
	private int bodyLength = 0;
	/**
	 * Kept in seconds. It is set at construction, so the first link can go out no sooner than 20 s
	 * later.
	 */
	private long lastLinkSendTime;
	/**
	 * Socket read timeout in milliseconds. Each expiry in recvMOHeader is a chance to send a link.
	 */
	private int socketWaitTimeout = 5000;

	public MOSocket()
	{
		moConfigVar = MOConfig.getInstance();
		mLog = moLogger.getInstance();
		lastLinkSendTime = System.currentTimeMillis() / 1000L;
	}

	/**
	 * Connects and binds with mo.cfg's id and password. Returns 0 when the gateway answers E_OK,
	 * the gateway's code otherwise, and -1 on a local failure.
	 */
	public int bind()
	{
		try
		{
			// A non-numeric svc-port throws here and ends in the catch with -1.
			moSock = new Socket(moConfigVar.hostName, Integer.parseInt(moConfigVar.svcPort));
			moSock.setSoTimeout(socketWaitTimeout);
			sout = new DataOutputStream(moSock.getOutputStream());
			sin = new DataInputStream(moSock.getInputStream());

			mLog.put(Sprintf.printf("[%s][%s] : id[%s] pass[%s]", moConfigVar.hostName, moConfigVar.svcPort,
					moConfigVar.bindId, "****"));
			ByteBuffer sndBuffer = ByteBuffer.allocate(BIND_FIELD * 2);
			sndBuffer.put(StringUtils.rightPad(moConfigVar.bindId, BIND_FIELD, '\0').getBytes());
			sndBuffer.put(StringUtils.rightPad(moConfigVar.bindPasswd, BIND_FIELD, '\0').getBytes());
			sendPacket(MOPACKID.SBIND, sndBuffer.array());

			// Any reply other than a bind ack closes the socket and returns -1.
			if (readHeader() != MOPACKID.BIND_ACK)
			{
				sClose();
				return -1;
			}
			// The result is the body's first 3 bytes; field's trim drops the NUL padding before
			// parsing.
			int rslt = Integer.parseInt(field(readBody(), 0, 3));
			if (rslt != NETERRCODE.E_OK)
			{
				sClose();
				return rslt;
			}
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("Failed to bind!");
			mLog.put(e);
			sClose();
			return -1;
		}
	}

	/**
	 * Returns the type of the next SMS or MMS MO packet, 0 when nothing came within the read
	 * timeout or a link packet was handled, and a negative value when the connection failed.
	 */
	public int recvMOHeader()
	{
		try
		{
			int ptype = readHeader();
			if (ptype == MOPACKID.LINK)
			{
				// A link from the gateway is answered at once with an empty ack.
				sendPacket(MOPACKID.SLINK_ACK, new byte[0]);
				mLog.put("<linker snd>(mo) msgtype=[" + MOPACKID.LINK_ACK + "]");
				return 0;
			}
			if (ptype == MOPACKID.LINK_ACK)
			{
				mLog.put("<linker ack>(mo) msgtype=[" + MOPACKID.LINK_ACK + "]");
				return 0;
			}
			// The caller must now read this packet's body with the matching recv method; otherwise
			// the next readHeader would take body bytes as a header.
			return ptype;
		}
		catch (SocketTimeoutException e)
		{
			// Nothing arrived within socketWaitTimeout, so a link may be sent; this returns 0 or
			// -1.
			return sendLinker();
		}
		catch (Exception e)
		{
			// A closed stream (EOFException) or a header that does not parse lands here.
			mLog.put("Failed to receive header!!");
			mLog.put(e);
			return -1;
		}
	}

	public SMSMODeliver recvSMSMODeliver() throws IOException
	{
		byte[] body = readBody();
		int pos = 0;
		// The fields are fixed-width and back to back; each pos += adds the previous field's width
		// before the next read.
		String sid = field(body, pos, MSGLCODE.SID);
		String oaaddr = field(body, pos += MSGLCODE.SID, MSGLCODE.DSTADDR);
		String daaddr = field(body, pos += MSGLCODE.DSTADDR, MSGLCODE.DSTADDR);
		String callback = field(body, pos += MSGLCODE.DSTADDR, MSGLCODE.CALLBACK);
		String text = field(body, pos += MSGLCODE.CALLBACK, SMS_TEXT);
		String sn = field(body, pos += SMS_TEXT, MSGLCODE.SN);
		String telcoinfo = field(body, pos += MSGLCODE.SN, TELCOINFO);
		mLog.put(Sprintf.printf("<mo>(sms) sn=[%s] oa=[%s] da=[%s] call=[%s]", sn, oaaddr, daaddr, callback));
		return new SMSMODeliver(sid, oaaddr, daaddr, callback, text, sn, telcoinfo);
	}

	public MMSMODeliver recvMMSMODeliver() throws IOException
	{
		byte[] body = readBody();
		int pos = 0;
		String sid = field(body, pos, MSGLCODE.SID);
		String oaaddr = field(body, pos += MSGLCODE.SID, MSGLCODE.DSTADDR);
		String daaddr = field(body, pos += MSGLCODE.DSTADDR, MSGLCODE.DSTADDR);
		String callback = field(body, pos += MSGLCODE.DSTADDR, MSGLCODE.CALLBACK);
		String sn = field(body, pos += MSGLCODE.CALLBACK, MSGLCODE.SN);
		String subject = field(body, pos += MSGLCODE.SN, MSGLCODE.SUBJECT);
		String telcoinfo = field(body, pos += MSGLCODE.SUBJECT, TELCOINFO);
		// The MMS body turns variable here: a decimal text length, then that many bytes of text,
		// counted in EUC-KR bytes, not characters.
		int textLen = Integer.parseInt(field(body, pos += TELCOINFO, MSGLCODE.CONTENT_LEN));
		String text = field(body, pos += MSGLCODE.CONTENT_LEN, textLen);
		String filecnt = field(body, pos += textLen, MSGLCODE.ATTACHMENT_CNT);
		pos += MSGLCODE.ATTACHMENT_CNT;
		String[] fileloc = new String[10];
		// At most 10 locations are kept. Extra ones are not read, unused slots stay null, and
		// filecnt is passed on as received. A non-numeric count throws NumberFormatException to
		// the caller.
		for (int i = 0; i < Integer.parseInt(filecnt) && i < fileloc.length; i++)
		{
			int locLen = Integer.parseInt(field(body, pos, MSGLCODE.ATTACHMENT_LEN));
			fileloc[i] = field(body, pos += MSGLCODE.ATTACHMENT_LEN, locLen);
			pos += locLen;
		}
		mLog.put(Sprintf.printf("<mo>(mms) sn=[%s] oa=[%s] da=[%s] call=[%s] fcnt=[%s]", sn, oaaddr, daaddr, callback, filecnt));
		return new MMSMODeliver(sid, oaaddr, daaddr, callback, sn, subject, telcoinfo, text, filecnt,
				fileloc[0], fileloc[1], fileloc[2], fileloc[3], fileloc[4],
				fileloc[5], fileloc[6], fileloc[7], fileloc[8], fileloc[9]);
	}

	public int sendSMSMODeliverAck(SMSMODeliver smsMODeliver)
	{
		return sendAck(MOPACKID.SMS_SMODELIVER_ACK, smsMODeliver.sn);
	}

	public int sendMMSMODeliverAck(MMSMODeliver mmsMODeliver)
	{
		return sendAck(MOPACKID.MMS_SMODELIVER_ACK, mmsMODeliver.sn);
	}

	public void sClose()
	{
		try
		{
			if (moSock != null) moSock.close();
		}
		catch (IOException e)
		{
			mLog.put(e);
		}
		moSock = null;
	}

	private int sendAck(String ackType, String sn)
	{
		try
		{
			// The body is the E_OK code padded to 3 bytes, then sn padded to the SN width, both
			// with NULs.
			String body = StringUtils.rightPad("" + NETERRCODE.E_OK, 3, '\0') + StringUtils.rightPad(sn, MSGLCODE.SN, '\0');
			sendPacket(ackType, body.getBytes());
			mLog.put(Sprintf.printf("<moack> sn=[%s] type=[%s]", sn, ackType));
			return 0;
		}
		catch (IOException e)
		{
			mLog.put("Failed to send MO ack...");
			mLog.put(e);
			return -1;
		}
	}

	// A link goes out at most once per 20 seconds of silence, as CommonSocket.sendLinker does.
	private int sendLinker()
	{
		long currentTimeSec = System.currentTimeMillis() / 1000L;
		// For example, with the last link at 100 s: at 119 s, 100 > 99 holds and nothing is sent;
		// at 120 s, 100 > 100 is false and a link goes out.
		if (lastLinkSendTime > currentTimeSec - 20) return 0;
		try
		{
			sendPacket(MOPACKID.SLINK, new byte[0]);
			mLog.put("<linker snd>(mo) msgtype=[" + MOPACKID.LINK + "]");
			lastLinkSendTime = currentTimeSec;
			return 0;
		}
		catch (IOException e)
		{
			mLog.put("Failed to send linker...");
			mLog.put(e);
			return -1;
		}
	}

	/**
	 * Synchronized so the three writes of one packet do not interleave with another thread's
	 * packet on the same stream.
	 */
	private synchronized void sendPacket(String ptype, byte[] body) throws IOException
	{
		sout.write(StringUtils.rightPad(ptype, MSGLCODE.MSGTYPE, '\0').getBytes());
		// The length is the body's byte count as decimal text, NUL-padded.
		sout.write(StringUtils.rightPad("" + body.length, MSGLCODE.MSGLEN, '\0').getBytes());
		sout.write(body);
		sout.flush();
	}

	// Reads a header and keeps its body length for readBody.
	private int readHeader() throws IOException
	{
		byte[] header = new byte[MSGLCODE.HEADER_SIZE];
		// readFully blocks until the whole header arrives, or throws EOFException at the end of
		// the stream.
		sin.readFully(header);
		bodyLength = Integer.parseInt(field(header, MSGLCODE.MSGTYPE, MSGLCODE.MSGLEN));
		return Integer.parseInt(field(header, 0, MSGLCODE.MSGTYPE));
	}

	private byte[] readBody() throws IOException
	{
		byte[] body = new byte[bodyLength];
		sin.readFully(body);
		return body;
	}

	private static String field(byte[] src, int offset, int length) throws IOException
	{
		// trim removes every char up to U+0020, so NUL padding and spaces go. Offsets past the
		// array throw.
		return new String(src, offset, length, "euc-kr").trim();
	}
}
