/*
 * Builds a fixed-layout delivery packet for one message row, writes it to the inherited output
 * stream `bout`, and reads back the server's acknowledgement. Both `submit` overloads follow one
 * path. The inner helper gathers the row's text, its file data and up to three link fields, each
 * with a type code. The body size is computed from their measured lengths, and every field is put
 * into a `ByteBuffer` allocated to exactly header plus body size. After the write, `recvSubmitAck`
 * skips link acks until a delivery ack arrives, and `getSubmitAck` parses its numeric result.
 */
package com.client.messaging.lib.net;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.common.StringUtils;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.info.MSGLCODE;
import com.client.messaging.lib.info.MSGPACKID;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class KakaoSocket extends CommonSocket{
	
	/**
	 * Charset under which each byte maps to exactly one char and back, so binary file data
	 * survives a String round trip unchanged.
	 */
	static final String IMG_CHAR = "ISO-8859-1";

	/**
	 * `nLogger` picks which of five configured bind id, password and CID sets this socket uses.
	 * Values 1 to 5 pick their own set, and any other value, such as 0 or 7, falls back to set 1.
	 */
	public KakaoSocket(String prjHome, int nLogger) {
		super(prjHome, nLogger);

		switch(nLogger){
		case 1:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
			break;
		case 2:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort, configVar.bindId2, configVar.bindPasswd2, configVar.bindCid2);
			break;
		case 3:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort, configVar.bindId3, configVar.bindPasswd3, configVar.bindCid3);
			break;
		case 4:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort, configVar.bindId4, configVar.bindPasswd4, configVar.bindCid4);
			break;
		case 5:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort, configVar.bindId5, configVar.bindPasswd5, configVar.bindCid5);
			break;
		default:
			setBindInfo(configVar.hostName, configVar.kakaoSendPort, configVar.bindId1, configVar.bindPasswd1, configVar.bindCid1);
			break;
		}

	}
	
	/**
	 * Collects one row's parts in wire order. `contents` holds the text (type "1") followed by
	 * file data, and `attachments` holds the button name (1), button URL (2) and image link URL
	 * (3). The arrays have two and three slots, and the counts say how many are filled.
	 */
	private class base64Contents {

		public int contentCnt;
		public String contents[] = null;
		public String contentsType[] = null;
		
		public int attachmentCnt;
		public String attachments[] = null; 
		public String attachmentsType[] = null;
		
		FetchKData contentsInfo = null;
		KakaoFileUtil contentFile = null;
		
		base64Contents (KakaoFileUtil kakaofu, FetchKData currentRow) {
			
			this.contentsInfo = currentRow;
			this.contentFile = kakaofu;
			
			this.contentCnt = 0;
			this.contents = new String[2];
			this.contentsType = new String[2];
			
			this.attachmentCnt = 0;
			this.attachments = new String[3];
			this.attachmentsType = new String[3];
		}
		
		/**
		 * Fills the slots from the row and the file helper. It returns -1 when there is no row or
		 * a file read fails, else 0. Empty text and null or empty link fields add no slot, so a
		 * row with only a button URL yields `attachmentCnt` 1 with type "2" at index 0.
		 */
		public int convertBase64 () {
		
			if (this.contentsInfo == null)
				return -1;
			
			// message
			if (this.contentsInfo.text.length() > 0) {
				
				this.contents[this.contentCnt] = this.contentsInfo.text;
				this.contentsType[this.contentCnt] = "1";
				this.contentCnt++;
			}
			
			// file
			for (int i = 0; i < contentFile.checkFileCnt; i++) {
				try {
					// Reading as ISO-8859-1 gives one char per file byte, so a 1,000-byte image
					// becomes a 1,000-char string whose length later serves as its byte count.
					this.contents[this.contentCnt] = FileUtils.readFileToString(new File(contentFile.filePath), "ISO-8859-1");
					this.contentsType[this.contentCnt] = "" + contentFile.fileType;
					
					mLog.put("file name : [" + MsgUtil.getFileName(contentFile.filePath) + "]");
					this.contentCnt++;
					
				}
				catch (IOException e) {
					mLog.put("Faild to convert Base64 [" + contentFile.filePath + "]");
					mLog.put(e);
					// Any read failure drops the whole row; `submit` then returns -1 before
					// allocating a buffer or touching the socket.
					return -1;
				}
				catch (Exception e) {
					mLog.put("Faild to convert Base64 [" + contentFile.filePath + "]");
					mLog.put(e);
					return -1;
				}
			}
			
			if (this.contentsInfo.k_button_name != null &&
					this.contentsInfo.k_button_name.length() > 0) { 
				
				this.attachments[this.attachmentCnt] = this.contentsInfo.k_button_name;
				this.attachmentsType[this.attachmentCnt] = "1";
				this.attachmentCnt++;
			}
			
			if (this.contentsInfo.k_button_url != null &&
					this.contentsInfo.k_button_url.length() > 0) {
				
				this.attachments[this.attachmentCnt] = this.contentsInfo.k_button_url;
				this.attachmentsType[this.attachmentCnt] = "2";
				this.attachmentCnt++;
			}
			
			if (this.contentsInfo.k_img_link_url != null &&
					this.contentsInfo.k_img_link_url.length() > 0) {
				
				this.attachments[this.attachmentCnt] = this.contentsInfo.k_img_link_url;
				this.attachmentsType[this.attachmentCnt] = "3";
				this.attachmentCnt++;
			}
			
			return 0;
		}
		
		/**
		 * Sums the bytes each content will take on the wire. Text is measured in euc-kr, where a
		 * Korean character takes two bytes, and file data by char count, which equals its byte
		 * count. Text "Hi" plus a 1,000-byte file gives 2 + 1,000 = 1,002. Returns -1 if encoding
		 * fails.
		 */
		public int getContentsSize () {
			
			int totalSize = 0;
			
			for (int i = 0; i < this.contentCnt; i++) {
				if (this.contentsType[i].equals("1")) {
					try {
						totalSize += this.contents[i].getBytes("euc-kr").length;
					}
					catch (Exception e) {
						mLog.put(e);
						return -1;
					}
				}
				else {
					totalSize += this.contents[i].length();
				}
			}
			
			return totalSize;
		}
		
		/**
		 * Measures every attachment in euc-kr, the same encoding `submit` writes them in, so the
		 * counted size and the written bytes agree. Returns -1 if encoding fails.
		 */
		public int getAttachmentsSize () {
			
			int totalSize = 0;
			
			for (int i = 0; i < this.attachmentCnt; i++) {
				try {
					totalSize += this.attachments[i].getBytes("euc-kr").length;
				}
				catch (Exception e) {
					mLog.put(e);
					return -1;
				}
			}
			
			return totalSize;
		}

	}
	
	/**
	 * Sends the row to its single `dstaddr`. It returns the positive result code from the ack,
	 * `LOCALERRCODE.E_CHARSET` when a text field overflows the buffer, or -1 on any other failure.
	 * The buffer is sized from the same counts the loops later write, so each put must match its
	 * counted width.
	 */
	public int submit(KakaoFileUtil kakaofu, FetchKData currentRow) {

		int bodysize = 0;
		String strBodySize = new String();
		
		String tmpStr = null;
		String tmpMseq = null;
		String logStr = null;

		base64Contents b64Contents = new base64Contents(kakaofu, currentRow);
		if (b64Contents.convertBase64() < 0)
			return -1;
		
		int contentsSize = b64Contents.getContentsSize();
		int attachmentSize = b64Contents.getAttachmentsSize();
		
		
		// body size = 240 + (5 * attached cnt) + attached size + (12 * content cnt) + contents size
		
		/* body size
			*** message info ***
			Msg_Type: 1
			Msg_Cid: 5
			Msg_Cnt: 12
			Subject: 90
			Callback: 20
			Exp_Date: 6
			Rsv_Flag: 1
			
			template code: 30
			kakao_exp_date: 6
			kakao_failed_type: 1
			sender key: 40
			
			Msg_Pnum_Cnt: 4
			Msg_Recv:	20
		 
			Msg_Mms_Cnt: 2 
				mms type: 2
				length: 3
				data: '''
				...

			Msg_Content_Cnt: 2
				content type: 2
				length: 10
				data: '''
				...
		*/


		bodysize = 236;			// message info up to the receiver

		// 236 is the sum of the listed fixed widths from Msg_Type through one 20-byte Msg_Recv.
		// Each attachment adds a 5-byte type-and-length prefix and each content a 12-byte one,
		// plus 2 bytes per count field. Example: 10 bytes of text, a 4-byte button name and a
		// 20-byte URL give 236 + (2 + 10 + 24) + (2 + 12 + 10) = 296.
		bodysize += (2 + 5 * b64Contents.attachmentCnt) + attachmentSize;
		bodysize += (2 + 12 * b64Contents.contentCnt) + contentsSize;
	
		// The size goes out as decimal text padded with NULs to `MSGLEN`, not as a binary integer.
		strBodySize = Sprintf.printf("%d", bodysize); 

		try {
			// With capacity exactly header plus body, a field wider than counted raises
			// `BufferOverflowException` instead of growing the packet.
			ByteBuffer sndBuffer = ByteBuffer.allocate(MSGLCODE.HEADER_SIZE + bodysize);

			byte [] subject = null;
			byte [] callback = null;
			byte [] expiredate = null;
			byte [] k_bizgroup = null;
			byte [] k_expiredate = null;
			byte [] sender_key = null;

			// Byte order only affects multi-byte puts such as `putInt`; every put below writes a
			// byte array, so the setting does not change the output.
			sndBuffer.order(ByteOrder.LITTLE_ENDIAN);	// set little endian
			
			// head
			tmpStr = StringUtils.rightPad(MSGPACKID.SKAKAODELIVER, MSGLCODE.MSGTYPE, '\0');
			// These header fields use `getBytes()` with the platform default charset, while
			// free-text fields below use euc-kr. The sizing above counts each at its padded width.
			sndBuffer.put(tmpStr.getBytes());
			// body size
			tmpStr = StringUtils.rightPad(strBodySize, MSGLCODE.MSGLEN, '\0');
			sndBuffer.put(tmpStr.getBytes());
			// msg type
			tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, '\0');
			sndBuffer.put(tmpStr.getBytes());
			// CID
			tmpStr = StringUtils.rightPad(bindCID, MSGLCODE.CID, '\0');
			sndBuffer.put(tmpStr.getBytes());
			// msg count
			tmpMseq = Sprintf.printf("S%s", currentRow.mseq);
			// Prefixing `mseq` with "S" sets this packet apart from the list overload, which
			// writes "D".
			tmpStr = StringUtils.rightPad(tmpMseq, MSGLCODE.SN, '\0');
			sndBuffer.put(tmpStr.getBytes());
			// subject
			subject = new byte[MSGLCODE.SUBJECT];
			tmpStr = StringUtils.rightPad(currentRow.subject, MSGLCODE.SUBJECT, '\0');
			// Copying exactly `SUBJECT` bytes keeps the field fixed-width whatever the encoded
			// length. A 50-character Korean subject encodes to 100 bytes, and only the first 90
			// listed above go out. The same copy is used for callback, expiry, template code,
			// expiry time, sender key and receiver.
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, subject, 0, MSGLCODE.SUBJECT);
			sndBuffer.put(subject);
			// callback
			callback = new byte[MSGLCODE.CALLBACK];
			tmpStr = StringUtils.rightPad(currentRow.callback, MSGLCODE.CALLBACK, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, callback, 0, MSGLCODE.CALLBACK);
			sndBuffer.put(callback);
			// expiredate
			expiredate = new byte[MSGLCODE.EXPIREDTIME];
			tmpStr = StringUtils.rightPad(currentRow.expiretime, MSGLCODE.EXPIREDTIME, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, expiredate, 0, MSGLCODE.EXPIREDTIME);
			sndBuffer.put(expiredate);
			
			// is templated
			tmpStr = StringUtils.rightPad("Y", 1, '\0');
			// The templated flag is always "Y" on this path.
			sndBuffer.put(tmpStr.getBytes());
			// template code
			k_bizgroup = new byte[MSGLCODE.TEMPLATE_CODE];
			tmpStr = StringUtils.rightPad(currentRow.k_template_code, MSGLCODE.TEMPLATE_CODE, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, k_bizgroup, 0, MSGLCODE.TEMPLATE_CODE);
			sndBuffer.put(k_bizgroup);
			// kakao expire date
			k_expiredate = new byte[MSGLCODE.KAKAO_EXPIRETIME];
			tmpStr = StringUtils.rightPad(currentRow.k_expiretime, MSGLCODE.KAKAO_EXPIRETIME, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, k_expiredate, 0, MSGLCODE.KAKAO_EXPIRETIME);
			sndBuffer.put(k_expiredate);
			// sms flag;
			tmpStr = StringUtils.rightPad(currentRow.k_next_type, MSGLCODE.KAKAO_NEXT_TYPE, '\0');
			// `k_next_type` is written with the default charset at width `KAKAO_NEXT_TYPE`, with
			// no euc-kr copy step.
			sndBuffer.put(tmpStr.getBytes());
			// sender key
			sender_key = new byte[MSGLCODE.SENDER_KEY];
			tmpStr = StringUtils.rightPad(currentRow.sender_key, MSGLCODE.SENDER_KEY, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, sender_key, 0, MSGLCODE.SENDER_KEY);
			sndBuffer.put(sender_key);
			
			// phone count
			tmpStr = StringUtils.rightPad("1", MSGLCODE.DSTADDR_CNT, '\0');
			// The receiver count is always "1" here, matching the single `dstaddr` written next
			// and the 20 bytes counted for it.
			sndBuffer.put(tmpStr.getBytes());
			// phone number
			byte[] dstaddr = new byte[MSGLCODE.DSTADDR]; 
			tmpStr = StringUtils.rightPad(currentRow.dstaddr, MSGLCODE.DSTADDR, '\0');
			System.arraycopy(tmpStr.getBytes("euc-kr"), 0, dstaddr, 0, MSGLCODE.DSTADDR);
			sndBuffer.put(dstaddr);
			
			// mms cnt
			tmpStr = StringUtils.rightPad("" + b64Contents.attachmentCnt, MSGLCODE.ATTACHMENT_CNT, '\0');
			// The count is sent as text, then each entry gives its type code, its euc-kr length as
			// text and the bytes themselves.
			sndBuffer.put(tmpStr.getBytes());			
			for (int i = 0; i < b64Contents.attachmentCnt; i++) {
				// content type (2)
				// btn name : 1
				// btn value : 2
				// img url : 3
				tmpStr = StringUtils.rightPad(b64Contents.attachmentsType[i], MSGLCODE.ATTACHMENT_TYPE, '\0');
				sndBuffer.put(tmpStr.getBytes());
				// data length
				int clength = b64Contents.attachments[i].getBytes("euc-kr").length;
				tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.ATTACHMENT_LEN, '\0');
				sndBuffer.put(tmpStr.getBytes());
				// data
				byte[] attachment = new byte[clength];
				tmpStr = StringUtils.rightPad(b64Contents.attachments[i], clength, '\0');
				System.arraycopy(tmpStr.getBytes("euc-kr"), 0, attachment, 0, clength);
				
				try {
					sndBuffer.put(attachment);
				}
				catch (BufferOverflowException e) {
					// Overflow here means earlier puts wrote more bytes than `bodysize` counted,
					// for example when the default charset encodes a padded header field wider
					// than its width, so it is reported as a charset error.
					mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
					mLog.put(e);
					return LOCALERRCODE.E_CHARSET;
				}
			}
			
			tmpStr = StringUtils.rightPad("" + b64Contents.contentCnt, MSGLCODE.CONTENT_CNT, '\0');
			sndBuffer.put(tmpStr.getBytes());

			for (int i = 0; i < b64Contents.contentCnt; i++) {
				
				// content type (2)
				// text : 1
				tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], MSGLCODE.CONTENT_TYPE, '\0');
				sndBuffer.put(tmpStr.getBytes());
				
				// Text is re-encoded in euc-kr exactly as `getContentsSize` measured it; file data
				// takes the else branch.
				if (b64Contents.contentsType[i].equals("1")) {
					
					// message content
					// data length
					int clength = b64Contents.contents[i].getBytes("euc-kr").length;
					tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
					sndBuffer.put(tmpStr.getBytes());
					// data
					byte[] attachment = new byte[clength];
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					System.arraycopy(tmpStr.getBytes("euc-kr"), 0, attachment, 0, clength);
					
					try {
						sndBuffer.put(attachment);
					}
					catch (BufferOverflowException e) {
						mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
						mLog.put(e);
						return LOCALERRCODE.E_CHARSET;
					}
				}
				else {
					// file(image)
					
					// data length
					int clength = b64Contents.contents[i].length();
					// For file data the char count equals the byte count under ISO-8859-1, and
					// encoding with that charset writes the original file bytes back unchanged.
					tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
					sndBuffer.put(tmpStr.getBytes());
					// data
					tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
					
					try {
						sndBuffer.put(tmpStr.getBytes("ISO-8859-1"));
					}
					catch (BufferOverflowException e) {
						// Overflow in the file branch returns plain -1 rather than the charset
						// code, and leaves the connection open.
						e.printStackTrace();
						return -1;
					}
				}
			}
			
			sndBuffer.flip();
			// array() returns the whole backing array, and the write sends all HEADER_SIZE +
			// bodysize bytes. If fewer bytes were put than were counted, the tail goes out as
			// zeros.
			byte[] deliver_packet = sndBuffer.array();
			
			bout.write(deliver_packet, 0, (MSGLCODE.HEADER_SIZE + bodysize));
			// Flushing pushes the whole packet out before `recvSubmitAck` waits for the reply.
			bout.flush();
			
			logStr = Sprintf.printf("<ksnd>(s) mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
					currentRow.mseq, 
					currentRow.dstaddr, 
					currentRow.callback,
					kakaofu.checkFileCnt,
					bindCID);
			mLog.put(logStr);

			// An ack of 0 or below, including a disconnect, becomes -1, while a positive code
			// passes through. This path does not call `sClose` on a bad ack, unlike the list
			// overload.
			int ret = recvSubmitAck();
			if (ret <= 0)
				return -1;
			else
				return ret;
			
		}
		catch (IOException e) {
			mLog.put("Failed to submit!!!");
			logStr = Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
					currentRow.mseq, 
					currentRow.dstaddr, 
					currentRow.callback,
					kakaofu.checkFileCnt,
					bindCID);
			mLog.put(logStr);
			
			// A failure while building, writing or reading logs the row with its sequence, phone
			// and callback, then closes the connection through `sClose`.
			this.sClose();
			return -1;
		}
		catch (NullPointerException e) {
			mLog.put("Failed to submit!!!");
			logStr = Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
					currentRow.mseq, 
					currentRow.dstaddr, 
					currentRow.callback,
					kakaofu.checkFileCnt,
					bindCID);
			mLog.put(logStr);
			
			this.sClose();
			return -1;
		}
		catch (Exception e) {
			mLog.put("Failed to submit!!!");
			logStr = Sprintf.printf("<ksnd>(s) Error!, mseq=[%s] phone[%s] call=[%s] fcnt=[%d] cid=[%s]", 
					currentRow.mseq, 
					currentRow.dstaddr, 
					currentRow.callback,
					kakaofu.checkFileCnt,
					bindCID);
			mLog.put(logStr);

			this.sClose();
			return -1;
		}
		
	}
	
    /**
     * Builds the same packet as the single-receiver `submit`, but the receiver section carries
     * every entry of `phoneList`, `DSTADDR` bytes each, and the sequence field gets a "D" prefix.
     * The size starts at 216, the fixed part before the numbers, plus 20 per number, so three
     * numbers give 276 before attachments and contents. Failures print to standard output instead
     * of `mLog`.
     */
    public int submit(KakaoFileUtil kakaofu, FetchKData currentRow, Vector phoneList) {

        int bodysize = 0;
        String strBodySize = new String();

        String tmpStr = null;
        String tmpMseq = null;

        base64Contents b64Contents = new base64Contents(kakaofu, currentRow);
        if(b64Contents.convertBase64() < 0) {
            return -1;
        }

        int contentsSize = b64Contents.getContentsSize();
        int attachmentSize = b64Contents.getAttachmentsSize();


        bodysize = 216;            // message info up to the phone count
        // An empty list adds nothing here, and the count field then reads "0".
        bodysize += 20 * phoneList.size();  // phone number list;
        bodysize += (2 + 5 * b64Contents.attachmentCnt) + attachmentSize;
        bodysize += (2 + 12 * b64Contents.contentCnt) + contentsSize;

        strBodySize = Sprintf.printf("%d", bodysize);


        try {
            ByteBuffer sndBuffer = ByteBuffer.allocate(MSGLCODE.HEADER_SIZE + bodysize);
            byte[] subject, callback, expiredate, k_bizgroup, k_expiredate, sender_key;

            sndBuffer.order(ByteOrder.LITTLE_ENDIAN);    // set little endian

            // head
            tmpStr = StringUtils.rightPad(MSGPACKID.SKAKAODELIVER, MSGLCODE.MSGTYPE, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // body size
            tmpStr = StringUtils.rightPad(strBodySize, MSGLCODE.MSGLEN, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // msg type
            tmpStr = StringUtils.rightPad(currentRow.msg_type, 1, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // CID
            tmpStr = StringUtils.rightPad(bindCID, MSGLCODE.CID, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // msg count
            tmpMseq = Sprintf.printf("D%s", currentRow.mseq);
            tmpStr = StringUtils.rightPad(tmpMseq, MSGLCODE.SN, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // subject
            subject = new byte[MSGLCODE.SUBJECT];
            tmpStr = StringUtils.rightPad(currentRow.subject, MSGLCODE.SUBJECT, '\0');
            System.arraycopy(tmpStr.getBytes("euc-kr"), 0, subject, 0, MSGLCODE.SUBJECT);
            sndBuffer.put(subject);
            // callback
            callback = new byte[MSGLCODE.CALLBACK];
            tmpStr = StringUtils.rightPad(currentRow.callback, MSGLCODE.CALLBACK, '\0');
            System.arraycopy(tmpStr.getBytes("euc-kr"), 0, callback, 0, MSGLCODE.CALLBACK);
            sndBuffer.put(callback);
            // expiredate
            expiredate = new byte[MSGLCODE.EXPIREDTIME];
            tmpStr = StringUtils.rightPad(currentRow.expiretime, MSGLCODE.EXPIREDTIME, '\0');
            System.arraycopy(tmpStr.getBytes("euc-kr"), 0, expiredate, 0, MSGLCODE.EXPIREDTIME);
            sndBuffer.put(expiredate);

            // is templated
            tmpStr = StringUtils.rightPad("Y", 1, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // template code
            k_bizgroup = new byte[MSGLCODE.TEMPLATE_CODE];
            tmpStr = StringUtils.rightPad(currentRow.k_template_code, MSGLCODE.TEMPLATE_CODE, '\0');
            System.arraycopy(tmpStr.getBytes("euc-kr"), 0, k_bizgroup, 0, MSGLCODE.TEMPLATE_CODE);
            sndBuffer.put(k_bizgroup);
            // kakao expire date
            k_expiredate = new byte[MSGLCODE.KAKAO_EXPIRETIME];
            tmpStr = StringUtils.rightPad(currentRow.k_expiretime, MSGLCODE.KAKAO_EXPIRETIME, '\0');
            System.arraycopy(tmpStr.getBytes("euc-kr"), 0, k_expiredate, 0, MSGLCODE.KAKAO_EXPIRETIME);
            sndBuffer.put(k_expiredate);
            // sms flag;
            tmpStr = StringUtils.rightPad(currentRow.k_next_type, MSGLCODE.KAKAO_NEXT_TYPE, '\0');
            sndBuffer.put(tmpStr.getBytes());
            // sender key
            sender_key = new byte[MSGLCODE.SENDER_KEY];
            tmpStr = StringUtils.rightPad(currentRow.sender_key, MSGLCODE.SENDER_KEY, '\0');
            System.arraycopy(tmpStr.getBytes("euc-kr"), 0, sender_key, 0, MSGLCODE.SENDER_KEY);
            sndBuffer.put(sender_key);

            // phone count
            int phoneCount = phoneList.size();
            // The count is the list size itself, so it always agrees with the numbers written
            // below.
            tmpStr = StringUtils.rightPad("" + phoneCount, MSGLCODE.DSTADDR_CNT, '\0');
            sndBuffer.put(tmpStr.getBytes());

            // phone number
            String dstPhone = null;
            for (int i = 0; i < phoneCount; i++) {
                try {
                    byte[] dstaddr = new byte[MSGLCODE.DSTADDR];
                    // Each element is turned into text with `toString`, so a null element raises
                    // `NullPointerException`, which the outer handler catches before closing the
                    // connection.
                    dstPhone = phoneList.get(i).toString();
                    tmpStr = StringUtils.rightPad(dstPhone, MSGLCODE.DSTADDR, '\0');
                    System.arraycopy(tmpStr.getBytes("euc-kr"), 0, dstaddr, 0, MSGLCODE.DSTADDR);
                    sndBuffer.put(dstaddr);
                }
                catch (IndexOutOfBoundsException e) {
                    mLog.put("get phone list error!, mseq[" + currentRow.mseq + "]");
                    e.printStackTrace();

                    this.sClose();
                    return -1;
                }
            }

            // mms cnt
            tmpStr = StringUtils.rightPad("" + b64Contents.attachmentCnt, MSGLCODE.ATTACHMENT_CNT, '\0');
            sndBuffer.put(tmpStr.getBytes());
            for (int i = 0; i < b64Contents.attachmentCnt; i++) {
                // content type (2)
                // btn name : 1
                // btn value : 2
                // img url : 3
                tmpStr = StringUtils.rightPad(b64Contents.attachmentsType[i], MSGLCODE.ATTACHMENT_TYPE, '\0');
                sndBuffer.put(tmpStr.getBytes());
                // data length
                int clength = b64Contents.attachments[i].getBytes("euc-kr").length;
                tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.ATTACHMENT_LEN, '\0');
                sndBuffer.put(tmpStr.getBytes());
                // data
                byte[] attachment = new byte[clength];
                tmpStr = StringUtils.rightPad(b64Contents.attachments[i], clength, '\0');
                System.arraycopy(tmpStr.getBytes("euc-kr"), 0, attachment, 0, clength);

                try {
                    sndBuffer.put(attachment);
                }
                catch (BufferOverflowException e) {
                    mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
                    mLog.put(e);
                    return LOCALERRCODE.E_CHARSET;
                }
            }

            tmpStr = StringUtils.rightPad("" + b64Contents.contentCnt, MSGLCODE.CONTENT_CNT, '\0');
            sndBuffer.put(tmpStr.getBytes());

            for (int i = 0; i < b64Contents.contentCnt; i++) {

                // content type (2)
                // text : 1
                tmpStr = StringUtils.rightPad(b64Contents.contentsType[i], MSGLCODE.CONTENT_TYPE, '\0');
                sndBuffer.put(tmpStr.getBytes());

                // Text and file entries are written and counted exactly as in the single-receiver
                // path, so `bodysize` and the bytes put still match.
                if (b64Contents.contentsType[i].equals("1")) {

                    // message content
                    // data length
                    int clength = b64Contents.contents[i].getBytes("euc-kr").length;
                    tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
                    sndBuffer.put(tmpStr.getBytes());
                    // data
                    byte[] attachment = new byte[clength];
                    tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');
                    System.arraycopy(tmpStr.getBytes("euc-kr"), 0, attachment, 0, clength);

                    try {
                        sndBuffer.put(attachment);
                    }
                    catch (BufferOverflowException e) {
                        mLog.put("Invalid locale!, (ko_kr.eucKR or eucKR or ...)");
                        mLog.put(e);
                        return LOCALERRCODE.E_CHARSET;
                    }
                }
                else {
                    // file(image)

                    // data length
                    int clength = b64Contents.contents[i].length();
                    tmpStr = StringUtils.rightPad("" + clength, MSGLCODE.CONTENT_LEN, '\0');
                    sndBuffer.put(tmpStr.getBytes());
                    // data
                    tmpStr = StringUtils.rightPad(b64Contents.contents[i], clength, '\0');

                    try {
                        sndBuffer.put(tmpStr.getBytes("ISO-8859-1"));
                    }
                    catch (BufferOverflowException e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            }

            sndBuffer.flip();
            byte[] deliver_packet = sndBuffer.array();

            bout.write(deliver_packet, 0, (MSGLCODE.HEADER_SIZE + bodysize));
            bout.flush();

            int ret = recvSubmitAck();
            // A failed or zero ack closes the connection here before returning -1.
            if (ret <= 0) {
                this.sClose();
                return -1;
            }
            else {
                return ret;
            }

        }
        catch (IOException e) {
            e.printStackTrace();
            System.out.println("Failed to submit!!!");

            this.sClose();
            return -1;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            System.out.println("Failed to submit!!!");

            this.sClose();
            return -1;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Failed to submit!!!");

            this.sClose();
            return -1;
        }
    }
	
	/**
	 * Reads headers until a delivery ack arrives. A header result of 0 returns 0, link acks are
	 * logged and skipped, a delivery ack returns `getSubmitAck`'s result, and any other packet
	 * type returns -1. Several link acks in a row are all skipped before the delivery ack is
	 * parsed.
	 */
	public int recvSubmitAck () {
		
		int ret = -1;

		while (true) {
			ret = getHeader();
			if (ret == 0) {			// disconnected ?
				return 0;
			}
			else if (ret == MSGPACKID.KAKAODELIVER_ACK) {	// submit ack
				ret = getSubmitAck();
				return ret;
			}
			else if (ret == MSGPACKID.LINK_ACK) {	// linker ack
				// The logged byte count 13 is fixed text, not a measured size.
				mLog.put("<linker ack>(" + threadName + ") msgtype=[" + ret + "] recvbyte[13]");
				continue;
			}
			else {
				mLog.put("Receive ack error, unknown packet!, packet type [" + ret + "]");
				return -1;
			}
		}
	}
	
	/**
	 * Reads the 28-byte ack body that follows a delivery ack header, logs its key and result, and
	 * returns the result parsed as an integer. A read failure, an empty key or result, or a
	 * non-numeric result gives -1, and read failures also close the connection. A result of "0"
	 * returns 0, which `submit` still turns into -1.
	 */
	public int getSubmitAck() {
		
		byte[] submit_ack = new byte[28];

		String logStr = new String();
		String result = null;
		String mKey = null;

		try {
			// `readFully` blocks until all 28 bytes arrive, so a partial ack is never mistaken for
			// the start of the next header.
			sin.readFully(submit_ack, 0, 28);
		}
		catch (IOException e) {
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();

			this.sClose();
			return -1;
		}
		catch (Exception e) {
			System.out.println("failed to receive submit ack!");
			e.printStackTrace();

			this.sClose();
			return -1;
		}
		
		// `trim` strips NUL and space padding alike, since it removes every char at or below
		// U+0020.
		result = new String(getbytes(submit_ack, 0, 3)).trim();
		mKey = new String(getbytes(submit_ack, 3, 12)).trim();		
			
		logStr = Sprintf.printf("<kack> sk=[%s] result=[%s]", mKey, result);
		mLog.put(logStr);
		
		if (mKey.length() < 1)
			return -1;
		
		if (result.length() < 1)
			return -1;
		
		try {
			// A result of "100" returns 100, which `submit` passes straight back to its caller.
			int ret = Integer.parseInt(result.trim());
			return ret;
		}
		catch (NumberFormatException e) {
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}
		catch (Exception e) {
			System.out.println("submit ack error! result[" + result.trim() + "]");
			mLog.put(e);
			return -1;
		}
	}
}
