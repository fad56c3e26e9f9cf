/*
 * Reads pending message rows of msg_type 6 or 7 from the send table into FetchKData objects, and
 * updates send and dongbo table rows once they are handled. The constructor builds one SQL prefix
 * for the configured dbmsType. fetchKakaoData appends a row limit and an optional mseq partition
 * filter to that prefix, then maps each row column by column, with defaults for NULL values and
 * decoding of subject and text by the configured charSet. getDongboCount, getPhoneList,
 * updateSendDongbo and updateSendDongboEnd work on one dkey through the dongbo table and send
 * table, and updateKakaoImgFileInfo records an image size for one mseq.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.KakaoFileUtil;
import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.info.FetchKData;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class KakaoDbms extends CommonDbms
{
	/**
	 * Dialect-specific select prefix built once by initQuery; each fetch reads it and never
	 * changes it.
	 */
	private StringBuffer commonFrontQuery;
	/**
	 * One buffer reused by every fetchKakaoData call and logged when that call fails, so each call
	 * clears it first.
	 */
	private StringBuffer SQLCommand = new StringBuffer();
	/**
	 * Caps rows per fetch: used in the SQL limit clauses, the top clauses and the loop break in
	 * fetchKakaoData.
	 */
	private static int MAX_FETCH_CNT = 200;
	/**
	 * Caps how many addresses getPhoneList returns for one dkey.
	 */
	private static int MAX_PHONE_LIST = 100;

	/**
	 * The base constructor runs first because initQuery reads dbmsType and sendTableName, which
	 * the shown code never sets itself.
	 */
	public KakaoDbms(String prjHome, int nLogger)
	{
		super(prjHome, nLogger);
		
		// A logKind of 0 is raised to 1; other values are kept.
		if (logKind == 0) {
			logKind = 1;
		}
		
		initQuery();
	}

	/**
	 * Every case selects the same columns with stat '0', a request_time earlier than the
	 * database's current time, and msg_type 6 or 7. The cases differ only in date formatting, the
	 * current-time function and where a row cap goes. For a dbmsType outside 1 to 8 the prefix
	 * stays empty.
	 */
	private void initQuery()
	{
		commonFrontQuery = new StringBuffer();

		switch (dbmsType)
		{
		case 1:
			// request_time is formatted in SQL as a 14-digit yyyymmddhh24miss string, which
			// fetchKakaoData later trims to 14 characters.
			commonFrontQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,");
			commonFrontQuery.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			commonFrontQuery.append("request_time < sysdate and msg_type in ('6', '7')");

			break;

		case 2:
			commonFrontQuery.append("select mseq,dkey,dcnt,dstaddr,callback,request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			commonFrontQuery.append("request_time < sysdate() and msg_type in ('6', '7')");

			break;

		case 3:

			// The cap goes into the prefix here as top 200, so fetchKakaoData appends no limit for
			// this case.
			commonFrontQuery.append("select top " + this.MAX_FETCH_CNT + " mseq,dkey,dcnt,dstaddr,callback,request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			// with (readpast) is part of the query text for this case only.
			commonFrontQuery.append("from ").append(sendTableName).append(" with (readpast) where stat='0' and ");
			commonFrontQuery.append("request_time < getdate() and msg_type in ('6', '7')");

			break;
	
		case 4:
			commonFrontQuery.append("select top " + this.MAX_FETCH_CNT + " mseq,dkey,dcnt,dstaddr,callback,");
			// Builds the 14-digit timestamp by joining the date in style 112 with the hour, minute
			// and second cut from style 108.
			commonFrontQuery.append("convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)");
			commonFrontQuery.append("+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			commonFrontQuery.append("request_time < getdate() and msg_type in ('6', '7')");

			break;

		case 5:
			commonFrontQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			commonFrontQuery.append("request_time < current timestamp and msg_type in ('6', '7')");

			break;
 
		case 6:
			commonFrontQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			// msg_type is compared with numbers here, not quoted strings as in the other cases.
			commonFrontQuery.append("request_time < current and msg_type in (6,7)");

			break;
 
		case 7:
			commonFrontQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			commonFrontQuery.append("request_time < sysdate and msg_type in ('6', '7')");

			break;

		case 8:
			commonFrontQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,");
			commonFrontQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,");
			commonFrontQuery.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			commonFrontQuery.append("sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			commonFrontQuery.append("from ").append(sendTableName).append(" where stat='0' and ");
			commonFrontQuery.append("request_time < now() and msg_type in ('6', '7')");

			break;
		}
	}

	/**
	 * imod 1 reads every pending row; any other imod keeps only rows where mseq mod imod equals
	 * modarg. For example, imod 3 with modarg 1 selects mseq 1, 4, 7 and so on. This lets several
	 * callers split the pending rows by residue. Returns at most MAX_FETCH_CNT rows, or an empty
	 * Vector when nothing is pending.
	 */
	public Vector fetchKakaoData(int imod, int modarg) throws SQLException,UnsupportedEncodingException
	{

		SQLCommand.setLength(0);

		if (imod == 1)
		{
			switch (dbmsType)
			{
			case 1:
				// rownum < 200 lets through at most 199 rows.
				SQLCommand.append(commonFrontQuery).append(" and rownum < " + this.MAX_FETCH_CNT);
				break;

			case 2:
				SQLCommand.append(commonFrontQuery).append(" limit " + this.MAX_FETCH_CNT);
				break;

			case 3:
				// No limit is appended for cases 3 to 6. Cases 3 and 4 already carry top in the
				// prefix, and cases 5 and 6 rely only on the loop break below.
				SQLCommand.append(commonFrontQuery);
				break;

			case 4:
				SQLCommand.append(commonFrontQuery);
				break;
				
			case 5:
				SQLCommand.append(commonFrontQuery);
				break;

			case 6:
				SQLCommand.append(commonFrontQuery);
				break;

			case 7:
				SQLCommand.append(commonFrontQuery).append(" and rownum < " + this.MAX_FETCH_CNT);
				break;

			case 8:
				SQLCommand.append(commonFrontQuery).append(" limit " + this.MAX_FETCH_CNT);
				break;
			}
		}
		else
		{
			switch (dbmsType)
			{
			case 1:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg + " and rownum < " + this.MAX_FETCH_CNT);
				break;

			case 2:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg + " limit " + this.MAX_FETCH_CNT);
				break;

			case 3:
				// Uses the modFunc name inherited from the base class instead of a literal mod.
				SQLCommand.append(commonFrontQuery).append(" and " + modFunc + "(mseq," + imod + ")=" + modarg);
				break;

			case 4:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg);
				break;

			case 5:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg);			
				break;

			case 6:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg);			
				break;

			case 7:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg + " and rownum < " + this.MAX_FETCH_CNT);
				break;

			case 8:
				SQLCommand.append(commonFrontQuery).append(" and mod(mseq," + imod + ")=" + modarg + " limit " + this.MAX_FETCH_CNT);
				break;
			}
		}

		FetchKData fetchData;

		Statement stmt = null;
		ResultSet rs = null;
		int i = 0;
		// Sized for a full fetch so adding up to MAX_FETCH_CNT rows does not need to grow the
		// Vector.
		Vector fetchRows = new Vector(MAX_FETCH_CNT, 1);
		try
		{
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand.toString());

			String tmpDate = null;
			while (rs.next())
			{
				fetchData = new FetchKData();

				// getString returns null for a SQL NULL, and the trim then throws
				// NullPointerException. Each catch like this one turns a NULL column into a
				// default instead of failing the row.
				try
				{
					fetchData.dkey = rs.getString("dkey").trim();
				}
				catch (NullPointerException e)
				{
					fetchData.dkey = "0";
				}

				try
				{
					fetchData.mseq = rs.getString("mseq");
				}
				catch (NullPointerException e)
				{
					fetchData.mseq = "";
				}

				try
				{
					fetchData.dcnt = rs.getInt("dcnt");
				}
				catch (NullPointerException e)
				{
					fetchData.dcnt = 0;
				}

				try
				{
					fetchData.filecnt = rs.getInt("filecnt");
				}
				catch (NullPointerException e)
				{
					fetchData.filecnt = 0;
				}

				try
				{
					// Strips hyphens, commas, parentheses and spaces, so "(02) 123-4567" becomes
					// "021234567".
					fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]", "");
				}
				catch (NullPointerException e)
				{
					fetchData.dstaddr = "";
				}

				try
				{
					fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]", "");
				}
				catch (NullPointerException e)
				{
					fetchData.callback = "";
				}

				// Any failure reading request_time, not only NULL, is logged with the mseq and
				// replaced by a fixed fallback timestamp, so the row is still returned.
				try
				{
					tmpDate = rs.getString("request_time").trim();
				}
				catch (Exception e)
				{
					mLog.put("Invalied request_time!, mseq[" + fetchData.mseq + "]");
					tmpDate = "2000-01-01 01:01:01";
				}

				fetchData.request_time = MsgUtil.convertStrDate(tmpDate).trim();
				// Keeps only the first 14 characters, the length of the yyyymmddhh24miss value the
				// query selects.
				if (fetchData.request_time.length() > 14) {
					fetchData.request_time = fetchData.request_time.substring(0, 14);
				}
				
				// k_next_type is read before the text columns because it decides below whether
				// text2 is read at all.
				try {
					fetchData.k_next_type = rs.getString("k_next_type").trim();
				} catch (NullPointerException e) {
					fetchData.k_next_type = "";
				}

				// "default" decodes bytes with the platform default charset; euckr or euc-kr uses
				// EUC-KR; any other value is passed as a charset name.
				if (charSet.equalsIgnoreCase("default"))
				{
					try
					{
						fetchData.subject = new String(rs.getBytes("subject")).trim();
					}
					catch (NullPointerException e)
					{
						fetchData.subject = "";
					}
					
					try {
						// isTrimMessage decides whether leading and trailing whitespace of text
						// and text2 is kept.
						if (configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text")).trim();
						} else {
							fetchData.text = new String(rs.getBytes("text"));
						}
					} catch (NullPointerException e) {
						fetchData.text = "";
					}

					// text2 is read only when k_next_type is 7, 8 or 9; for other rows this method
					// does not set text2.
					if ("7".equals(fetchData.k_next_type)
							|| "8".equals(fetchData.k_next_type)
							|| "9".equals(fetchData.k_next_type))
					{
						try
						{
							// A NULL text2 is checked explicitly and becomes an empty string
							// before decoding.
							byte[] bt = rs.getBytes("text2");
							
							if (configVar.isTrimMessage()) {
								fetchData.text2 = (bt == null ? "" : new String(bt)).trim();
							} else {
								fetchData.text2 = (bt == null ? "" : new String(bt));
							}
						}
						catch (NullPointerException e)
						{
							fetchData.text2 = "";
						}
					}
				}
				else if(charSet.equalsIgnoreCase("euckr") || charSet.equalsIgnoreCase("euc-kr")){
					try
					{
						fetchData.subject = new String(rs.getBytes("subject"),"euc-kr").trim();
					}
					catch (NullPointerException e)
					{
						fetchData.subject = "";
					}
					
					// String return, byte array return -> String instance 생성
					try {
						if (configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text"),"euc-kr").trim();
						} else {
							fetchData.text = new String(rs.getBytes("text"),"euc-kr");
						}
					} catch (NullPointerException e) {
						fetchData.text = "";
					}

					if ("7".equals(fetchData.k_next_type)
							|| "8".equals(fetchData.k_next_type)
							|| "9".equals(fetchData.k_next_type))
					{
						try
						{
							byte[] bt = rs.getBytes("text2");
							
							if (configVar.isTrimMessage()) {
								fetchData.text2 = (bt == null ? "" : new String(bt,"euc-kr")).trim();
							} else {
								fetchData.text2 = (bt == null ? "" : new String(bt,"euc-kr"));
							}
						}
						catch (NullPointerException e)
						{
							fetchData.text2 = "";
						}
					}
				}
				else
				{
					// An unknown charSet name raises UnsupportedEncodingException on the first
					// decode. It is rethrown, so the whole fetch fails instead of returning rows.
					try
					{
						try
						{
							fetchData.subject = new String(rs.getBytes("subject"), charSet).trim();
						}
						catch (NullPointerException e)
						{
							fetchData.subject = "";
						}
						
						// String return, byte array return -> String instance 생성
						try {
							if (configVar.isTrimMessage()) {
								fetchData.text = new String(rs.getBytes("text"), charSet).trim();
							} else {
								fetchData.text = new String(rs.getBytes("text"), charSet);
							}
						} catch (NullPointerException e) {
							fetchData.text = "";
						}

						if ("7".equals(fetchData.k_next_type)
								|| "8".equals(fetchData.k_next_type)
								|| "9".equals(fetchData.k_next_type))
						{
							try
							{
								byte[] bt = rs.getBytes("text2");
								
								if (configVar.isTrimMessage()) {
									fetchData.text2 = (bt == null ? "" : new String(bt, charSet)).trim();
								} else {
									fetchData.text2 = (bt == null ? "" : new String(bt, charSet));
								}
							}
							catch (NullPointerException e)
							{
								fetchData.text2 = "";
							}
						}
					}
					catch (UnsupportedEncodingException e)
					{
						throw e;
					}
				}
				
				// These three columns have no NULL default. A NULL here throws
				// NullPointerException, which the outer catch logs with the query and rethrows,
				// ending the whole fetch.
				fetchData.msg_type = rs.getString("msg_type").trim();
				fetchData.send_type = rs.getString("send_type").trim();
				fetchData.text_type = rs.getString("text_type").trim();
				
				try {
					fetchData.expiretime = rs.getString("expiretime").trim();
				} catch (NullPointerException e) {
					// NULL expiry columns become a single space, not an empty string, and the same
					// rule is used for k_expiretime and fileloc1.
					fetchData.expiretime = " ";
				}
				
				try {
					fetchData.sender_key = rs.getString("sender_key").trim();
				} catch (NullPointerException e) {
					fetchData.sender_key = "";
				}

				try {
					fetchData.k_template_code = rs.getString("k_template_code").trim();
				} catch (NullPointerException e) {
					fetchData.k_template_code = "";
				}

				try {
					fetchData.k_expiretime = rs.getString("k_expiretime").trim();
				} catch (NullPointerException e) {
					fetchData.k_expiretime = " ";
				}

				try {
					fetchData.k_button_name = rs.getString("k_button_name").trim();
				} catch (NullPointerException e) {
					fetchData.k_button_name = "";
				}

				try {
					fetchData.k_button_url = rs.getString("k_button_url").trim();
				} catch (NullPointerException e) {
					fetchData.k_button_url = "";
				}

				try {
					fetchData.k_img_link_url = rs.getString("k_img_link_url").trim();
				} catch (NullPointerException e) {
					fetchData.k_img_link_url = "";
				}				
				
				try {
					// fileloc1 is not trimmed, unlike most other string columns. fileloc2 to
					// fileloc5 are selected but not copied.
					fetchData.fileloc1 = rs.getString("fileloc1");
				} catch (NullPointerException e) {
					fetchData.fileloc1 = " ";
				}

				fetchRows.add(fetchData);

				// With isLogCheck set, every mapped row is written in full to the log.
				if (configVar.isLogCheck) {
					showFatchData(fetchData);
				}

				// i counts rows already added from zero, so the break comes right after the 200th
				// row when MAX_FETCH_CNT is 200.
				if (i >= MAX_FETCH_CNT-1) {
					break;
				}
				i++;
			}

			rs.close();
			stmt.close();
		}
		catch (SQLException e)
		{
			// The failing query text is logged before the exception goes to the caller.
			mLog.put(SQLCommand.toString());
			throw e;
		}
		catch (NullPointerException e)
		{
			mLog.put(SQLCommand.toString());
			throw e;
		}
		finally
		{
			closeQuietly(rs, stmt);
		}

		return fetchRows;
	}

	/**
	 * Counts every dongbo row for dKey whatever its stat. Returns -1 when the query fails or gives
	 * no row; the error code and query go to stdout and the log.
	 */
	public int getDongboCount(String dKey)
	{
		String SQLCommand = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int dongboCount = -1;

		// dKey is bound as a parameter; the table name is joined into the text.
		SQLCommand = "select count(*) dcnt from " + dongboTableName + " where dkey=?";

		try
		{

			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dKey);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				dongboCount = rs.getInt("dcnt");
			}
			return dongboCount;
		}
		catch (SQLException e)
		{
			System.out.println("Error Code - " + e.getErrorCode());
			System.out.println(SQLCommand);
			mLog.put("Error Code - " + e.getErrorCode());
			mLog.put(SQLCommand);
			return -1;
		}
		finally
		{
			closeQuietly(rs, stmt);
		}
	}

	/**
	 * Returns the addresses of dongbo rows for dKey still at stat '0', at most MAX_PHONE_LIST of
	 * them. A failed query is printed and rethrown.
	 */
	public Vector getPhoneList(String dKey) throws SQLException
	{
		String SQLCommand = "select dstaddr from " + dongboTableName + " where dkey=? and stat='0'";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector phoneList = new Vector(MAX_PHONE_LIST, 1);
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dKey);
			rs = stmt.executeQuery();

			int getCnt = 0;
			while (rs.next())
			{
				phoneList.add(rs.getString("dstaddr"));
				getCnt++;
				// The break comes right after the 100th address is added.
				if (getCnt >= this.MAX_PHONE_LIST)
				{
					break;
				}
			}

			stmt.close();
			rs.close();
			return phoneList;
		}
		catch (SQLException e)
		{
			System.out.println(SQLCommand);
			throw e;
		}
		finally
		{
			closeQuietly(rs, stmt);
		}
	}

	/**
	 * Sets stat '2' on the dongbo row for each address in phoneList, one statement per address, in
	 * list order. At the first failure it logs and returns -1 without trying the remaining
	 * addresses; rows updated earlier in this call stay updated by this method. Returns 0 when all
	 * succeed, including for an empty list.
	 */
	public int updateSendDongbo(String dKey, Vector phoneList)
	{
		String SQLCommand = new String();

		int phoneCnt = phoneList.size();
		PreparedStatement stmt = null;

		for (int i = 0; i < phoneCnt;)
		{
			SQLCommand = "update " + dongboTableName + " set stat='2' where dkey=? and dstaddr=?";
			try
			{
				stmt = dbCon.prepareStatement(SQLCommand);
				stmt.setString(1, dKey);
				stmt.setString(2, phoneList.get(i).toString());
				stmt.executeUpdate();
				stmt.close();
				// i moves on only after a successful update; a failure returns, so the loop always
				// ends.
				i++;
			}
			catch (SQLException e)
			{
				closeQuietly(null, stmt);
				e.printStackTrace();
				System.out.println("Error Code - " + e.getErrorCode());
				System.out.println(SQLCommand);
				mLog.put("Error Code - " + e.getErrorCode());
				mLog.put(SQLCommand);

				return -1;
			}
		}
		return 0;
	}

	/**
	 * Marks the send row for msgKey as stat '2'. Returns 0 on success and -1 on any exception,
	 * after logging the query.
	 */
	public int updateSendDongboEnd(String msgKey, String dKey)
	{
		String SQLCommand = null;
		SQLCommand = "update " + sendTableName + " set stat='2' where mseq=?";

		PreparedStatement stmt = null;
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, msgKey);
			stmt.executeUpdate();
			stmt.close();
			return 0;
		}
		catch (SQLException e)
		{
			System.out.println("Error Code - " + e.getErrorCode());
			System.out.println(SQLCommand);
			mLog.put("Error Code - " + e.getErrorCode());
            e.printStackTrace();
			mLog.put(SQLCommand);

			return -1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLog.put(SQLCommand);
			return -1;
		}
		finally
		{
			closeQuietly(null, stmt);
		}
	}
	
	/**
	 * Stores kakaofu.fileSize in filesize1 of the send row for msgKey. When fileCnt is 0 it
	 * returns 0 without touching the database.
	 */
	public int updateKakaoImgFileInfo(String msgKey, KakaoFileUtil kakaofu) {
		if (kakaofu.fileCnt == 0) {
			return 0;
		}
		
		// fileSize is joined into the SQL text; only mseq is bound as a parameter.
		String SQLCommand = "update " + sendTableName + " set filesize1=" + kakaofu.fileSize + " where mseq=?";
		PreparedStatement stmt = null;
		try
		{
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, msgKey);
			stmt.executeUpdate();
			stmt.close();
			return 0;
		}
		catch (SQLException e)
		{
			System.out.println("Error Code - " + e.getErrorCode());
			System.out.println(SQLCommand);
			mLog.put("Kakao file update Error Code - " + e.getErrorCode());
            e.printStackTrace();
			mLog.put(SQLCommand);

			return -1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mLog.put(SQLCommand);
			return -1;
		}
	}
	
	/**
	 * Logs every mapped field of one row as name=>value lines in a single log entry; a null row is
	 * logged as a fixed notice.
	 */
	private void showFatchData(FetchKData fetchData) {
		if (fetchData == null) {
			mLog.put("fetchData is null !!"); 
		} else {
			String gbn2 = "\n";
			String gbn = "=>";
			StringBuffer logStr = new StringBuffer(gbn2);
			logStr.append("fetchData.dkey").append(gbn).append(fetchData.dkey).append(gbn2);
			logStr.append("fetchData.mseq").append(gbn).append(fetchData.mseq).append(gbn2);
			logStr.append("fetchData.dcnt").append(gbn).append(fetchData.dcnt).append(gbn2);
			logStr.append("fetchData.dstaddr").append(gbn).append(fetchData.dstaddr).append(gbn2);
			logStr.append("fetchData.callback").append(gbn).append(fetchData.callback).append(gbn2);
			logStr.append("fetchData.request_time").append(gbn).append(fetchData.request_time).append(gbn2);
			logStr.append("fetchData.subject").append(gbn).append(fetchData.subject).append(gbn2);
			logStr.append("fetchData.text").append(gbn).append(fetchData.text).append(gbn2);
			logStr.append("fetchData.msg_type").append(gbn).append(fetchData.msg_type).append(gbn2);
			logStr.append("fetchData.send_type").append(gbn).append(fetchData.send_type).append(gbn2);
			logStr.append("fetchData.text_type").append(gbn).append(fetchData.text_type).append(gbn2);
			logStr.append("fetchData.expiretime").append(gbn).append(fetchData.expiretime).append(gbn2);
			logStr.append("fetchData.sender_key").append(gbn).append(fetchData.sender_key).append(gbn2);
			logStr.append("fetchData.k_template_code").append(gbn).append(fetchData.k_template_code).append(gbn2);
			logStr.append("fetchData.k_expiretime").append(gbn).append(fetchData.k_expiretime).append(gbn2);
			logStr.append("fetchData.k_button_name").append(gbn).append(fetchData.k_button_name).append(gbn2);
			logStr.append("fetchData.k_button_url").append(gbn).append(fetchData.k_button_url).append(gbn2);
			logStr.append("fetchData.k_img_link_url").append(gbn).append(fetchData.k_img_link_url).append(gbn2);
			logStr.append("fetchData.k_next_type").append(gbn).append(fetchData.k_next_type).append(gbn2);
			
			mLog.put(logStr.toString());
		}
	}
	
}
