/*
 * Client connection to a server speaking a fixed-header binary protocol. connectSvr opens the TCP
 * socket; bind performs the login exchange and creates the buffered streams; getHeader reads
 * incoming packet headers; sendLinker and sendLinkerR send header-only linker packets at most
 * every 20 seconds. Host, port and credentials from setBindInfo must be set before bind, and bind
 * must succeed before the other calls, since it creates bout, bin and sin. isOpen marks a bound
 * connection and guards sClose, which drops the streams and closes the socket. Failures are logged
 * through the gLogger from GetLogger and reported as negative return codes.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.ReadConfig;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.log.GetLogger;
import com.client.messaging.lib.log.gLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommonSocket
{

    protected Socket smsSock;
    protected DataOutputStream sout;
    protected DataInputStream sin;
    protected BufferedOutputStream bout = null;
    protected BufferedInputStream bin = null;
    protected int sendPerSec;  // 초당 전송량.
    protected int result = 0;
    /**
     * Set true by bind once connected; sClose acts only while it is true.
     */
    protected boolean isOpen = false;
    /**
     * Epoch seconds of the last successful linker send, updated only by the linker methods;
     * starting it at construction time delays the first linker by 20 seconds.
     */
    private long lastLinkSendTime;
    protected String threadName = null;
    protected ReadConfig configVar = null;
    protected gLogger mLog = null;
    protected String hostName = null;
    protected String svcPort = null;
    protected String bindID = null;
    protected String bindPass = null;
    protected String bindCID = null;
    /**
     * Read timeout in milliseconds, applied after connecting and restored after the bind reply.
     */
    protected int socketWaitTimeout = 5000;

    CommonSocket(String prjHome, int nLogger)
    {

        configVar = ReadConfig.getInstance();
        lastLinkSendTime = System.currentTimeMillis() / 1000L;

        mLog = GetLogger.get(nLogger);
    }

    protected void setBindInfo(String hostName, String svcPort, String bindID, String bindPass, String bindCID) {
    	
    	this.hostName = hostName;
    	this.svcPort = svcPort;
    	this.bindID = bindID;
    	this.bindPass = bindPass;
    	this.bindCID = bindCID;
    	System.out.println("=================================");
    	System.out.println("hostNmae : "+hostName);
    	System.out.println("svcPort  : "+svcPort);
    	System.out.println("bindID   : "+bindID);
    	System.out.println("=================================");

    }
    
    protected int connectSvr() throws NumberFormatException, IOException, Exception
    {
    	// Without host and port this returns -1 without attempting a connection.
    	if(hostName != null && svcPort != null){

        try
        {
            //연결할 포트번호 선언
            int connectPort;
            //connectPort : 문자열인 svcport를 int형으로 변환
            connectPort = Integer.parseInt(svcPort);
            //Socket connectinging to Host to Port 
            smsSock = new Socket(hostName, connectPort);
            // From here a read waiting longer than socketWaitTimeout throws
            // SocketTimeoutException, which getHeader turns into 0.
            smsSock.setSoTimeout(socketWaitTimeout);
        } catch (NumberFormatException e)
        {
            mLog.put(e);
            // Each failure is logged and rethrown, and bind converts it to -1.
            throw e;
        } catch (IOException e)
        {
            mLog.put(e);
            throw e;
        } catch (Exception e)
        {
            mLog.put(e);
            throw e;
        }
    
        return 0;	
    	} else {
    		return -1;
    	}
    }
    
    
    		
    
    /**
     * 소켓 닫기.
     *
     */
    public void sClose()
    {
        if (isOpen)
        {
            try
            {
                try
                {
                	if(smsSock != null){
                		// A 2 ms timeout lets the drain read below return quickly when nothing is
                		// pending; the resulting timeout is swallowed.
                		smsSock.setSoTimeout(2);
                	}
                    byte pheader[] = new byte[MSGLCODE.HEADER_SIZE];
                    if(bin != null){
                    	// Reads and discards up to one header's worth of pending bytes before the
                    	// socket is closed.
                    	bin.read(pheader, 0, MSGLCODE.HEADER_SIZE);
                    }
                } catch (SocketTimeoutException e)
                {
                }

                bout = null;
                bin = null;
                sin = null;
                if(smsSock != null){
                smsSock.close();}
            } catch (IOException e)
            {
                mLog.put(e);
            } catch (Exception e)
            {
                mLog.put(e);
            }
            // Cleared even when closing failed, so a repeated sClose does nothing.
            isOpen = false;
        }
    }

    /**
     * 설명 : src의 offset부터 length 바이트를 복사해 반환.
     * @param src
     * @param offset
     * @param length
     * @return
     */
    public static final byte[] getbytes(byte[] src, int offset, int length)
    {
        // Throws if offset plus length runs past src or length is negative; getbytes(ack,
        // MSGLCODE.HEADER_SIZE, 3) takes the three bytes right after the header.
        byte[] dest = new byte[length];
        System.arraycopy(src, offset, dest, 0, length);
        return dest;
    }
    

    /**
     * 설명 : SMS Server에서 인증을 받아옴.
     * @return
     */
    public int bind()
    {
        try
        {
        	connectSvr();
        } catch (IOException e)
        {
        	System.out.println("Failed to connection!!");
            mLog.put("Failed to connection!!");
            mLog.put(e);
            return -1;
        } catch (Exception e)
        {
        	System.out.println("Failed to connection!!");
            mLog.put("Failed to connection!!");
            mLog.put(e);
            return -1;
        }

        // Marked open before validation so the failure paths below can close the socket through
        // sClose.
        isOpen = true;
        
        String bindInfo = Sprintf.printf("[%s][%s] : id[%s] pass[%s] cid[%s]", hostName,
        		svcPort, bindID, "****", bindCID);

        mLog.put(bindInfo);
        System.out.println(bindInfo);
        
        // The CID must be 1 to 5 characters, all digits per StringUtils.isOnlyDigitsText: "12345"
        // passes, "123456" and "12a" fail, and failure closes the connection.
        if (bindCID == null || bindCID.length() == 0 || bindCID.length() >5 || !StringUtils.isOnlyDigitsText(bindCID))
        {
            mLog.put("ERROR!!! Invaid bind-CID Format! CID: [" + bindCID + "]");
            sClose();
            return -1;
        }
         
        
        // With phone authentication on, the read timeout becomes authTimeout seconds, or 150 if it
        // does not parse: "30" gives 30000 ms for the bind reply.
        if(this.configVar.phoneAuth.equalsIgnoreCase("1")){
	        int authTimeout = 150;
	        try {
	            authTimeout = Integer.parseInt(this.configVar.authTimeout);
	        } catch (NumberFormatException e) {
	            mLog.put(e);
	        }
	        
	        try {
	     	   smsSock.setSoTimeout(authTimeout*1000);
	        } catch (Exception e) {
	           mLog.put(e);
	        }
        }

        try
        {

        	
            bout = new BufferedOutputStream(smsSock.getOutputStream());
            bin = new BufferedInputStream(smsSock.getInputStream());
            sin = new DataInputStream(bin);

            // 45 bytes: the type padded to MSGLCODE.MSGTYPE, the length field "32" padded to
            // MSGLCODE.MSGLEN, then a 32-byte body of ID and password, each NUL-padded to 16.
            ByteBuffer sndBuffer = ByteBuffer.allocate(45);
            sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

            String tmpStr = StringUtils.rightPad(MSGPACKID.SBIND, MSGLCODE.MSGTYPE, '\0');
            sndBuffer.put(tmpStr.getBytes());

            tmpStr = StringUtils.rightPad("32", MSGLCODE.MSGLEN, '\0');
            sndBuffer.put(tmpStr.getBytes());

            tmpStr = StringUtils.rightPad(bindID, 16, '\0');
            sndBuffer.put(tmpStr.getBytes());

            tmpStr = StringUtils.rightPad(bindPass, 16, '\0');
            sndBuffer.put(tmpStr.getBytes());

            sndBuffer.flip();

            // array() returns the whole backing array, so all 45 bytes are written.
            byte bind_packet[] = sndBuffer.array();
            bout.write(bind_packet);
            bout.flush();

            byte bind_ack[] = new byte[32];
            // Blocks until exactly 32 reply bytes arrive or the read timeout throws.
            sin.readFully(bind_ack, 0, 32);

            ByteBuffer rcvBuffer = ByteBuffer.allocate(32);
            rcvBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byte[] ack_result = getbytes(bind_ack, MSGLCODE.HEADER_SIZE, 3);
            // The result code is three ASCII bytes after the header; trim strips NUL and space
            // padding, so '0','\0','\0' parses as 0.
            String ar = new String(ack_result).trim();
            int rslt = Integer.parseInt(ar);

            // Restores the normal timeout for later reads whether or not phone authentication
            // raised it.
            smsSock.setSoTimeout(socketWaitTimeout);
            
            // The server's code is returned as sent and the socket stays open, so the caller
            // decides what a nonzero code means.
            return rslt;
        } catch (SocketTimeoutException e)
        {
        	System.out.println("Failed to bind!");
            mLog.put(e);
            sClose();
            return -1;
        } catch (IOException e)
        {
        	System.out.println("Failed to bind!");
            mLog.put(e);
            sClose();
            return -1;
        } catch ( NumberFormatException e)
        {
        	System.out.println("Failed to bind!");
        	mLog.put(e);
        	sClose();
        	return -1;
        } catch (Exception e)
        {
        	System.out.println("Failed to bind!");
            mLog.put(e);
            sClose();
            return -1;
        }

    }
    

    /**
     * 
     * 헤더를 읽어 패킷 타입을 반환. 소켓이 끊어졌으면 음수.
     * @return
     */
    public int getHeader()
    {
        byte pheader[] = new byte[MSGLCODE.HEADER_SIZE];
        try
        {
            // readFully waits for all 13 bytes, however many segments they come in. When the
            // stream has ended it throws EOFException, which gives -2.
            sin.readFully(pheader, 0, MSGLCODE.HEADER_SIZE);
            // The packet type is the first MSGLCODE.MSGTYPE header bytes read as trimmed ASCII
            // digits.
            int ptype = Integer.parseInt(new String(this.getbytes(pheader, 0, MSGLCODE.MSGTYPE)).trim());
            return ptype;
            	
        } catch (SocketTimeoutException e) {
            // 0 means no header arrived within socketWaitTimeout; the connection is left open.
            return 0;
        } catch ( NumberFormatException e ) {
        	System.out.println(new String (pheader));
        	e.printStackTrace();
        	// -1 here for an unparsable type and -2 below for stream errors, both after closing
        	// the connection.
        	sClose();
        	return -1;
        } catch (IOException e)
        {
            mLog.put("Failed to receive header!!");
            mLog.put(e);
            sClose();
            return -2;
        } catch (Exception e)
        {
            mLog.put("Failed to receive header!!");
            mLog.put(e);
            sClose();
            return -2;
        }
    }
    
    /**
     * 설명 : 마지막 전송 후 20초가 지났으면 linker 패킷을 전송.
     * @param objName
     */
    public int sendLinker(String objName)
    {   
    	byte linker_packet[];
        long currentTimeSec = System.currentTimeMillis() / 1000L;
        // Sends only once at least 20 seconds have passed: last 100 and now 119 gives 100 > 99 and
        // returns 0, while now 120 sends.
        if (lastLinkSendTime > currentTimeSec - 20) return 0;
        threadName = objName;
         
        ByteBuffer sndBuffer = ByteBuffer.allocate(MSGLCODE.HEADER_SIZE);
        String tmpStr = null;

        sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

        tmpStr = StringUtils.rightPad(MSGPACKID.SLINK, MSGLCODE.MSGTYPE, '\0');
        sndBuffer.put(tmpStr.getBytes());

        // A linker is header only, with type SLINK and a length field of "0".
        tmpStr = StringUtils.rightPad("0", MSGLCODE.MSGLEN, '\0');
        sndBuffer.put(tmpStr.getBytes());

        sndBuffer.flip();
        linker_packet = sndBuffer.array();

        try
        {
            bout.write(linker_packet, 0, MSGLCODE.HEADER_SIZE);
            bout.flush();

            mLog.put("<linker snd>(" + objName + ") msgtype=[" + MSGPACKID.LINK + "] sendbyte[13]");
            
            // Updated only after a successful flush, so a failed send is retried on the next call
            // instead of waiting another 20 seconds.
            lastLinkSendTime = System.currentTimeMillis() / 1000L;
            return 0;
        } catch (IOException e)
        {
        	mLog.put("Failed to send linker...");
            mLog.put(e);
            // Failures return -1 without closing the socket.
            return -1;
        } catch (Exception e)
        {
        	mLog.put("Failed to send linker...");
            mLog.put(e);
            return -1;
        }
    }

    /**
     * 설명 : linker 패킷을 전송하고 응답을 읽음.
     * @param objName
     * @return
     */
    public int sendLinkerR(String objName)
    {   
    	byte linker_packet[];
        long currentTimeSec = System.currentTimeMillis() / 1000L;
        if (lastLinkSendTime > currentTimeSec - 20) return 0;
        threadName = objName;
         
        ByteBuffer sndBuffer = ByteBuffer.allocate(MSGLCODE.HEADER_SIZE);
        String tmpStr = null;

        sndBuffer.order(ByteOrder.LITTLE_ENDIAN);

        tmpStr = StringUtils.rightPad(MSGPACKID.SLINK, MSGLCODE.MSGTYPE, '\0');
        sndBuffer.put(tmpStr.getBytes());

        tmpStr = StringUtils.rightPad("0", MSGLCODE.MSGLEN, '\0');
        sndBuffer.put(tmpStr.getBytes());

        sndBuffer.flip();
        linker_packet = sndBuffer.array();

        // Only SocketTimeoutException, IOException and NumberFormatException are handled below;
        // any other exception reaches the caller.
        try
        {
            bout.write(linker_packet, 0, MSGLCODE.HEADER_SIZE);
            bout.flush();

            mLog.put("<linker snd>(" + objName + ") msgtype=[" + MSGPACKID.LINK + "] sendbyte[13]");
            
            // The reply overwrites linker_packet. An unparsable reply type gives -1.
            sin.readFully(linker_packet, 0, MSGLCODE.HEADER_SIZE);
            // The reply type is parsed and logged but not compared with an expected type.
            int ptype = Integer.parseInt(new String(this.getbytes(linker_packet, 0, MSGLCODE.MSGTYPE)).trim());
            mLog.put("<linker ack>(" + objName + ") msgtype=[" + ptype + "] recvbyte[13]");
            
            // As in sendLinker, the time advances only after a complete send and reply.
            lastLinkSendTime = System.currentTimeMillis() / 1000L;
            return 0;
        } catch (SocketTimeoutException e)
        {
        	mLog.put("Failed to send linker...");
            mLog.put(e);
            return -1;
        } catch (IOException e)
        {
        	mLog.put("Failed to send linker...");
            mLog.put(e);
            return -1;
        } catch (NumberFormatException e)
        {
        	mLog.put("Failed to send linker...");
            mLog.put(e);
            return -1;
        }
    }


}
