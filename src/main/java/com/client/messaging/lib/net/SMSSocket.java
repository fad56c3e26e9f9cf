/*
 * Sends SMS deliver packets on the SMS send port and reads their acks. submit builds a 197-byte
 * fixed-width packet and writes it to the inherited bout stream. recvSubmitAck then reads headers
 * with getHeader and skips linker acks. On a deliver ack it lets getSubmitAck read the 35-byte
 * body from sin into the caller's AckResult. A failed send or ack read closes the socket through
 * sClose, and the static helpers split and test text whose first word is an http: URL.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.AckResult;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMSSocket extends CommonSocket
{
	/**
	 * Credentials are chosen as in the report socket: nLogger 1 to 5 picks a bind set and anything
	 * else uses set 1, but the port is smsSendPort.
	 */
	public SMSSocket( String prjHome, int nLogger )
	{
		super( prjHome, nLogger );
		switch( nLogger )
		{
			case 1:
				setBindInfo( configVar.hostName, configVar.smsSendPort, configVar.bindId1,
											configVar.bindPasswd1, configVar.bindCid1 );
				break;
			case 2:
				setBindInfo( configVar.hostName, configVar.smsSendPort, configVar.bindId2,
											configVar.bindPasswd2, configVar.bindCid2 );
				break;
			case 3:
				setBindInfo( configVar.hostName, configVar.smsSendPort, configVar.bindId3,
											configVar.bindPasswd3, configVar.bindCid3 );
				break;
			case 4:
				setBindInfo( configVar.hostName, configVar.smsSendPort, configVar.bindId4,
											configVar.bindPasswd4, configVar.bindCid4 );
				break;
			case 5:
				setBindInfo( configVar.hostName, configVar.smsSendPort, configVar.bindId5,
											configVar.bindPasswd5, configVar.bindCid5 );
				break;
			default:
				setBindInfo( configVar.hostName, configVar.smsSendPort, configVar.bindId1,
											configVar.bindPasswd1, configVar.bindCid1 );
				break;
		}
	}

	/**
	 * Passes the fetched row's fields unchanged to the six-argument submit.
	 */
	public int submit( FetchSData fData )
	{
		return( submit( fData.mseq, fData.dstaddr, fData.callback, fData.text, fData.msg_type, fData.expiretime ) );
	}

	public static String getUrl( String srcStr )
	{
		int i, sLength;
		sLength = srcStr.length();
		for( i=0; i<sLength; i++ )
		{
			if( srcStr.charAt(i) == ' ' )
				break;
		}
		return( srcStr.substring(0,i) );
	}

	public static String getSMS( String srcStr )
	{
		int i, sLength;
		sLength = srcStr.length();
		for( i=0; i<sLength; i++ )
		{
			if( srcStr.charAt(i) == ' ' )
				break;
		}
		return( srcStr.substring(i+1,sLength) );
	}

	/**
	 * The text needs more than five characters, so "http:" alone gives false. The prefix match
	 * ignores case, and "https:" fails because its fifth character is 's'.
	 */
	public static boolean isUrlsms( String srcStr )
	{
		if( srcStr.length() <= 5 )
			return false;
		String httpStr = srcStr.substring( 0, 5 );
		if( httpStr.equalsIgnoreCase( "http:" ) )
			return true;
		return false;
	}


	public int submit( String smsKey, String dstAddr, String callback, String msg, String mtype, String expTime )
	{
		try
		{
			// The packet is exactly 197 bytes, and little-endian order is irrelevant since only
			// byte arrays are put. Any exception while building or writing lands in the catch
			// blocks below.
			ByteBuffer sndBuffer = ByteBuffer.allocate( 197 );
			String tmpStr = null;
			sndBuffer.order( ByteOrder.LITTLE_ENDIAN );

			// msg type
			tmpStr = StringUtils.rightPad( MSGPACKID.SDELIVER, MSGLCODE.MSGTYPE, '\0' );
			sndBuffer.put( tmpStr.getBytes() );

			// deliver_packet_len
			tmpStr = StringUtils.rightPad( "184", MSGLCODE.MSGLEN, '\0' );
			sndBuffer.put( tmpStr.getBytes() );

			// sms type : mtype "2" (url) -> 1, mtype "5" -> 4, otherwise 0
			String sidStr = null;
			if( mtype.equals( "2" ) )
			{
				sidStr = "1";
			}
			else if( mtype.equals( "5" ) )
			{
				sidStr = "4";
			}
			else
			{
				sidStr = "0";
			}
			tmpStr = StringUtils.rightPad( sidStr, MSGLCODE.SID, '\0' );
			sndBuffer.put( tmpStr.getBytes() );

			// bindCID (서비스구분을 위한 Service Category ID)
			tmpStr = StringUtils.rightPad( bindCID, MSGLCODE.CID, '\0' );
			sndBuffer.put( tmpStr.getBytes() );

			// dst address
			byte[] byteDstAddr = new byte[MSGLCODE.DSTADDR];
			tmpStr = StringUtils.rightPad( dstAddr, MSGLCODE.DSTADDR, '\0' );
			// The padded string is encoded as euc-kr and exactly the field width in bytes is
			// copied, so longer encodings are cut to that width.
			System.arraycopy( tmpStr.getBytes( "euc-kr" ), 0, byteDstAddr, 0, MSGLCODE.DSTADDR );
			sndBuffer.put( byteDstAddr );

			// src address
			byte[] byteCallback = new byte[MSGLCODE.CALLBACK];
			tmpStr = StringUtils.rightPad( callback, MSGLCODE.CALLBACK, '\0' );
			System.arraycopy( tmpStr.getBytes( "euc-kr" ), 0, byteCallback, 0, MSGLCODE.CALLBACK );
			sndBuffer.put( byteCallback );

			// msg
			byte[] byteMsg = new byte[120];
			// Korean characters take two bytes each in euc-kr. A message containing them therefore
			// encodes to more than 120 bytes after padding, and only the first 120 are copied.
			tmpStr = StringUtils.rightPad( msg, 120, '\0' );
			System.arraycopy( tmpStr.getBytes( "euc-kr" ), 0, byteMsg, 0, 120 );
			sndBuffer.put( byteMsg );

			// msg_seq
			tmpStr = StringUtils.rightPad( smsKey, MSGLCODE.SN, '\0' );
			// The key and header fields use the platform default charset, unlike the euc-kr
			// address and message fields.
			sndBuffer.put( tmpStr.getBytes() );

			// expiretime (fixed value)
			byte[] byteExpire = new byte[5];
			tmpStr = StringUtils.rightPad( "43200", 5, '\0' );
			System.arraycopy( tmpStr.getBytes( "euc-kr" ), 0, byteExpire, 0, 5 );
			sndBuffer.put( byteExpire );

			// trailing flag
			tmpStr = StringUtils.rightPad( "Y", 1, '\0' );
			sndBuffer.put( tmpStr.getBytes( ) );
			sndBuffer.flip();
			// array() returns the whole backing array, so unfilled bytes go out as zeros. Fields
			// that overfill the buffer throw BufferOverflowException into the catch blocks.
			byte[] deliver_packet = sndBuffer.array();

			/*
			 * Write the block to the socket
			 */
			bout.write( deliver_packet, 0, 197 );
			bout.flush();

			String logStr = null;
			// sidStr is "1" only when mtype was "2", so the url tag marks exactly those messages.
			if( sidStr.equals( "1" ) )
				logStr = Sprintf.printf( "<snd>(url) sk=[%s] da=[%s] call=[%s] cid=[%s]", smsKey, dstAddr, callback, bindCID );
			else
				logStr = Sprintf.printf( "<snd>(sms) sk=[%s] da=[%s] call=[%s] cid=[%s]", smsKey, dstAddr, callback, bindCID );
			mLog.put( logStr );
			return 0;
		}
		catch( IOException e )
		{
			mLog.put( "Failed to submit!...." );
			String logStr = Sprintf.printf( "<snd> error! sk=[%s] da=[%s] call=[%s] cid=[%s]", smsKey, dstAddr, callback, bindCID );
			mLog.put( logStr );
			mLog.put( e );
			// Every failure closes the socket through sClose before returning -1.
			sClose();
			return -1;
		}
		catch( NullPointerException e )
		{
			mLog.put( "Failed to submit!...." );
			String logStr = Sprintf.printf( "<snd> error! sk=[%s] da=[%s] call=[%s] cid=[%s]", smsKey, dstAddr, callback, bindCID );
			mLog.put( logStr );
			mLog.put( e );
			sClose();
			return -1;
		}
		catch( Exception e )
		{
			mLog.put( "Failed to submit!...." );
			String logStr = Sprintf.printf( "<snd> error! sk=[%s] da=[%s] call=[%s] cid=[%s]", smsKey, dstAddr, callback, bindCID );
			mLog.put( logStr );
			mLog.put( e );
			sClose();
			return -1;
		}
	}

	/*
	 * Receive the submit ack, skipping linker acks
	 */
	public int recvSubmitAck( AckResult ackResult )
	{
		// The loop repeats only for linker acks. A 0 from getHeader exits with 0, and a deliver
		// ack returns getSubmitAck's result (35 on success, -1 on failure). Any other type returns
		// -1 without closing the socket.
		while( true )
		{
			int ret = getHeader();
			if( ret == 0 )
				break;
			if( ret == MSGPACKID.DELIVER_ACK )
				return( getSubmitAck( ackResult ) );

			if( ret == MSGPACKID.LINK_ACK )
			{
				mLog.put( "<linker ack>(" + threadName + ") msgtype=[" + MSGPACKID.LINK_ACK + "] recvbyte[13]" );
			}
			else
			{
				mLog.put( "Receive ack error, unknown packet!, packet type [" + ret + "]" );
				return -1;
			}

		}
		return 0;
	}

	/*
	 * Socket 에서 전달된 응답 메시지를 추출한다.
	 */
	public int getSubmitAck( AckResult ackResult )
	{
		// Returns -1 without reading anything when bin is null.
		if( bin == null ) {
			return -1;
		}

		// The ack body holds result (3 bytes), phone (20) and sn (12) at offsets 0, 3 and 23; on
		// success the method returns the 35 bytes read.
		byte [] submit_ack = new byte[ 35 ];
		String logStr = new String();
		int ret = 0;
		try
		{
			sin.readFully( submit_ack, 0, 35 );
			ret = 35;
		}
		catch( IOException e )
		{
			mLog.put( "failed to receive submit ack!" );
			mLog.put( e );
			sClose( );
			return -1;
		}
		catch( Exception e )
		{
			mLog.put( "failed to receive submit ack!" );
			mLog.put( e );
			sClose( );
			return -1;
		}

		// At end of stream readFully throws EOFException, which closes the socket and returns -1.
		ackResult.result = ( new String( getbytes( submit_ack, 0, 3 ) ) ).trim();
		ackResult.phone = ( new String( getbytes( submit_ack, 3, 20 ) ) ).trim();
		ackResult.sn = ( new String( getbytes( submit_ack, 23, 12 ) ) ).trim();

		logStr = Sprintf.printf( "<ack> sk=[%s] da=[%s] result=[%s]", ackResult.sn, ackResult.phone, ackResult.result );
		mLog.put( logStr );
		// AckResult is filled before these checks, so the caller sees the parsed fields even on
		// -1. An empty sn or phone fails the ack, but an empty result does not.
		if( ackResult.sn.length() < 1 )
			return -1;
		if( ackResult.phone.length() < 1 )
			return -1;
		return ret;
	}
}
