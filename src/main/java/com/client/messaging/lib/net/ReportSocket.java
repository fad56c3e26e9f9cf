/*
 * Receives delivery reports on the report receive port and answers them with fixed-width acks.
 * recvReport reads a packet header through the inherited getHeader, loops past linker acks, and
 * passes SMS/MMS reports to getReport and Kakao reports to getKakaoReport. Those two read the body
 * from the inherited sin stream into a MsgReport. sendReportAck writes a 36-byte ack to the
 * inherited bout stream. A body may only be read right after its header has been consumed, since
 * both come from the same stream.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.info.MsgReport;
import com.client.messaging.lib.info.NETERRCODE;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReportSocket extends CommonSocket
{
	/**
	 * nLogger picks one of five bind credential sets (1 to 5); any other value, including 0 or a
	 * negative one, falls back to set 1. configVar is only read here, after super has run.
	 */
	public ReportSocket( String prjHome, int nLogger )
	{
		super( prjHome, nLogger );
		switch( nLogger )
		{
			case 1:
				setBindInfo( configVar.hostName, configVar.repRecvPort, configVar.bindId1,
											configVar.bindPasswd1, configVar.bindCid1 );
				break;
			case 2:
				setBindInfo( configVar.hostName, configVar.repRecvPort, configVar.bindId2,
											configVar.bindPasswd2, configVar.bindCid2 );
				break;
			case 3:
				setBindInfo( configVar.hostName, configVar.repRecvPort, configVar.bindId3,
											configVar.bindPasswd3, configVar.bindCid3 );
				break;
			case 4:
				setBindInfo( configVar.hostName, configVar.repRecvPort, configVar.bindId4,
											configVar.bindPasswd4, configVar.bindCid4 );
				break;
			case 5:
				setBindInfo( configVar.hostName, configVar.repRecvPort, configVar.bindId5,
											configVar.bindPasswd5, configVar.bindCid5 );
				break;
			default:
				setBindInfo( configVar.hostName, configVar.repRecvPort, configVar.bindId1,
											configVar.bindPasswd1, configVar.bindCid1 );
				break;
		}
	}

	public int sendReportAck( String smsKey, String srvKey, String headerMsgType )
	{
		// The ack is exactly 36 bytes. Little-endian order changes nothing here, because only byte
		// arrays are put.
		ByteBuffer sndBuffer = ByteBuffer.allocate( 36 );
		String tmpStr = null;
		sndBuffer.order( ByteOrder.LITTLE_ENDIAN );
		// A null or empty headerMsgType falls back to the SMS report ack type.
		if( headerMsgType != null && headerMsgType.length() > 0 )
		{
			tmpStr = StringUtils.rightPad( headerMsgType, MSGLCODE.MSGTYPE, '\0' );
		}
		else
		{
			tmpStr = StringUtils.rightPad( MSGPACKID.SREPORT_ACK, MSGLCODE.MSGTYPE, '\0' );
		}
		sndBuffer.put( tmpStr.getBytes() );

		tmpStr = StringUtils.rightPad( "23", MSGLCODE.MSGLEN, '\0' );
		sndBuffer.put( tmpStr.getBytes() );

		tmpStr = StringUtils.rightPad( "100", 3, '\0' );
		sndBuffer.put( tmpStr.getBytes() );

		// These puts run outside the try. A null smsKey or srvKey, or fields adding up to more
		// than 36 bytes, therefore throw to the caller instead of returning -1.
		tmpStr = StringUtils.rightPad( smsKey.trim(), MSGLCODE.SN, '\0' );
		sndBuffer.put( tmpStr.getBytes() );

		tmpStr = StringUtils.rightPad( srvKey.trim(), 8, '\0' );
		sndBuffer.put( tmpStr.getBytes() );

		sndBuffer.flip();
		// array() returns the whole backing array regardless of flip, so all 36 bytes are written
		// and any byte no field filled is sent as zero.
		byte[] report_ack = sndBuffer.array();
		try
		{
			bout.write( report_ack, 0, 36 );
			bout.flush();
			String logStr = Sprintf.printf(  "<rack> sk=[%s] gk=[%s] result=[%d]", smsKey, srvKey, NETERRCODE.E_OK );
			mLog.put( logStr );
			return 0;
		}
		catch( IOException e )
		{
			// A failed write or flush is logged and returned as -1; this method does not close the
			// socket.
			mLog.put( "Failed to send report ack..." );
			mLog.put( e );
			return -1;
		}
		catch( NullPointerException e )
		{
			mLog.put( "Failed to send report ack..." );
			mLog.put( e );
			return -1;
		}
		catch( Exception e )
		{
			mLog.put( "Failed to send report ack..." );
			mLog.put( e );
			return -1;
		}
	}

	/*
	 * Report SMS or Kakao 수신
	 */
	public MsgReport recvReport( ) throws IOException, Exception, SocketNullDataException
	{
		// Only a linker ack loops back for the next header; every other path returns or throws.
		while( true )
		{
			int ret = getHeader( );
			// When getHeader returns 0, reception ends with a null report rather than an
			// exception.
			if( ret == 0 )
				return null;

			// SMS and MMS reports share the 61-byte body layout; they differ only in the ack type
			// handed to MsgReport.
			if( ret == MSGPACKID.REPORT || ret == MSGPACKID.MMSREPORT )
			{
				try
				{
					if( ret == MSGPACKID.REPORT )
						return getReport( MSGPACKID.SREPORT_ACK );

					return getReport( MSGPACKID.SMMSREPORT_ACK );
				}
				catch( IOException e )
				{
					throw e;
				}
				catch( SocketNullDataException e )
				{
					throw e;
				}
				catch( Exception e )
				{
					throw e;
				}
			}

			switch( ret )
			{
				case MSGPACKID.KAKAOREPORT:
					try
					{
						return getKakaoReport( MSGPACKID.SKAKAOREPORT_ACK );
					}
					catch( IOException e )
					{
						throw e;
					}
					catch( SocketNullDataException e )
					{
						throw e;
					}
					catch( Exception e )
					{
						throw e;
					}

				case MSGPACKID.LINK_ACK:
					mLog.put( "<linker ack>(rep) msgtype=[19] recvbyte[13]" );
					break;

				default:
					mLog.put( "Receive report error, unknown packet!, packet type [" + ret + "]" );
					// An unknown packet type is raised as an IOException, so the caller handles it
					// like a socket failure.
					throw( new IOException( "Receive report socket Error!" ) );
			}
		}
	}

	/*
	 * Report for SMS
	 */
	public MsgReport getReport( String headerType ) throws IOException, Exception, SocketNullDataException
	{
		// The body is six fixed-width fields of 3, 20, 12, 8, 14 and 4 bytes at offsets 0, 3, 23,
		// 35, 43 and 57. Each is decoded with the default charset and trimmed. readFully blocks
		// until all 61 bytes arrive or throws at end of stream.
		byte[] report = new byte[ 61 ];
		MsgReport msgResult = null;

		try
		{
			sin.readFully( report, 0, 61 );
			msgResult = new MsgReport( ( new String( getbytes( report, 0, 3 ) ) ).trim(),
									   ( new String( getbytes( report, 3, 20 ) ) ).trim(),
									   ( new String( getbytes( report, 23, 12 ) ) ).trim(),
									   ( new String( getbytes( report, 35, 8 ) ) ).trim(),
									   ( new String( getbytes( report, 43, 14 ) ) ).trim(),
									   ( new String( getbytes( report, 57, 4 ) ) ).trim(),
									   headerType );

			String logStr = Sprintf.printf( "<rep> sk=[%s] gk=[%s] phone=[%s] rtime=[%s] telco=[%s] rslt=[%s]", msgResult.sn, msgResult.msgid, msgResult.dstaddr, msgResult.delivertime, msgResult.telcoinfo, msgResult.result );
			mLog.put( logStr );

			// These checks run after logging, so an incomplete report is still logged. An empty
			// sn, msgid or dstaddr raises SocketNullDataException, while an empty result is
			// accepted.
			if( msgResult.sn.trim().length() < 1 )
				throw( new SocketNullDataException() );
			if( msgResult.msgid.trim().length() < 1 )
				throw( new SocketNullDataException() );
			if( msgResult.dstaddr.trim().length() < 1 )
				throw( new SocketNullDataException() );
			return msgResult;
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw e;
		}
	}

	/*
	 * Report for Kakao
	 */
	public MsgReport getKakaoReport( String headerType ) throws IOException, Exception, SocketNullDataException
	{
		// Same six fields as the SMS report, but the first is 4 bytes wide. Every later offset
		// shifts by one (4, 24, 36, 44, 58), for 62 bytes in total.
		byte[] report = new byte[ 62 ];
		MsgReport msgResult = null;

		try
		{
			sin.readFully( report, 0, 62 );
			msgResult = new MsgReport( ( new String( getbytes( report, 0, 4 ) ) ).trim(),
									   ( new String( getbytes( report, 4, 20 ) ) ).trim(),
									   ( new String( getbytes( report, 24, 12 ) ) ).trim(),
									   ( new String( getbytes( report, 36, 8 ) ) ).trim(),
									   ( new String( getbytes( report, 44, 14 ) ) ).trim(),
									   ( new String( getbytes( report, 58, 4 ) ) ).trim(),
									   headerType );

			String logStr = Sprintf.printf( "<rep> sk=[%s] gk=[%s] phone=[%s] rtime=[%s] telco=[%s] rslt=[%s]", msgResult.sn, msgResult.msgid, msgResult.dstaddr, msgResult.delivertime, msgResult.telcoinfo, msgResult.result );
			mLog.put( logStr );

			if( msgResult.sn.trim().length() < 1 )
				throw( new SocketNullDataException() );
			if( msgResult.msgid.trim().length() < 1 )
				throw( new SocketNullDataException() );
			if( msgResult.dstaddr.trim().length() < 1 )
				throw( new SocketNullDataException() );
			// Unlike the SMS report, an empty result also rejects a Kakao report.
			if( msgResult.result.trim().length() < 1 )
				throw( new SocketNullDataException() );

			return msgResult;
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw e;
		}
	}
};
