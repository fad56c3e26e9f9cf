/*
 * Reads pending SMS rows from the send table, turns each into a FetchSData and returns them as a
 * Vector. fetchSMSData first builds one SQL string. The SQL dialect is picked by dbmsType, the
 * message types by serviceConfig.sms_svctype, and a modulo filter on mseq applies only when imod
 * is not 1. It then runs the query on dbCon and normalises each column, falling back to defaults
 * when a value is null. Connection, table name, charset, logger and config come from CommonDbms
 * state, which must be set up before the fetch is called.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.LOCALERRCODE;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SMSDbms extends CommonDbms {
	/**
	 * Caps one fetch. The loop stops once rowCnt reaches MAX_FETCH_CNT - 1, and the rownum-based
	 * queries use "rownum < 500", so a call returns at most 499 rows.
	 */
	private static int MAX_FETCH_CNT = 500;
	
	public SMSDbms(String prjHome, int nLogger) {
		super(prjHome, nLogger);
	}
	
	/**
	 * The modulo filter splits the pending rows between callers by mseq: with imod 3 and modarg 1,
	 * only mseq values such as 1, 4 and 7 match. An UnsupportedEncodingException from an unknown
	 * charSet aborts the whole fetch.
	 */
	public Vector fetchSMSData(int imod, int modarg) throws SQLException, UnsupportedEncodingException, Exception {
		String SQLCommand = null;
		String str_svctype = null;
		
		// Builds the msg_type IN list: svctype 1 gives types 1 and 2, svctype 2 gives type 5, and
		// any other value gives all three. dbmsType 6 gets bare numbers and every other type gets
		// quoted literals.
		if(serviceConfig.sms_svctype == 1) {
			if(dbmsType == 6)
				str_svctype = "1, 2";
			else 
				str_svctype = "'1', '2'";
		}
		else if(serviceConfig.sms_svctype == 2) {
			if(dbmsType == 6)
				str_svctype = "5";
			else 
				str_svctype = "'5'";
		}
		else {
			if(dbmsType == 6)
				str_svctype = "1, 2, 5";
			else 
				str_svctype = "'1', '2', '5'";
		}

		// imod 1 means no partitioning, since mod(mseq,1) would match every row anyway.
		if (imod == 1) {
			
		
			// Each case selects the same columns with stat '0', request_time earlier than the
			// database clock, and the msg_type list. They differ only in the current-time
			// function, how request_time is formatted and how the row count is limited (rownum,
			// limit or top). Cases 5 and 6 put no limit in SQL, so only the loop cap applies.
			switch (dbmsType) {
			case 1: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time"
						+ ",text,msg_type,expiretime from " 
						+ sendTableName
						+ " where stat='0' and request_time < sysdate and msg_type in ("
						+ str_svctype + ") and rownum < " + MAX_FETCH_CNT;
			}
			break;
			
			case 2: {
				// request_time is returned unformatted here, as in case 3, so its text depends on
				// the driver and is left to MsgUtil.convertStrDate.
				SQLCommand = "select mseq,pseq,dstaddr,callback,request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " where stat='0' and request_time < sysdate() and msg_type in ("
						+ str_svctype
						+ ") limit "
						+ MAX_FETCH_CNT;
			}
			break;
			
			case 3: {
				// "with (readpast)" skips rows locked by other sessions instead of waiting on
				// them.
				SQLCommand = "select top "
						+ MAX_FETCH_CNT
						+ " mseq,pseq,dstaddr,callback,request_time,text,msg_type,expiretime from "
						+ sendTableName
						+ " with (readpast) where stat='0' and request_time < getdate() and msg_type in ("
						+ str_svctype
						+ ")";
			}
			break;
			
			case 4: {
				// Concatenates the style-112 date (yyyymmdd) with characters 1-2, 4-5 and 7-8 of
				// the style-108 time (hh:mi:ss), dropping the colons to give a 14-digit timestamp.
				SQLCommand = "select top "
					+ MAX_FETCH_CNT
					+ " mseq,pseq,dstaddr,callback,convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and request_time < getdate() and msg_type in ("
					+ str_svctype
					+ ")";
			}
			break;
			
			case 5: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text"
					+ ",msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and request_time < current timestamp and msg_type in ("
					+ str_svctype
					+ ")";
			}
			break;
			
			case 6: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,text"
					+ ",msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and request_time < current and msg_type in ("
					+ str_svctype + ")";
			}
			break;
			
			case 7: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime"	
					+ " from "
					+ sendTableName
					+ " where stat='0' and request_time < sysdate and msg_type in ("
					+ str_svctype 
					+ ") and rownum < " + MAX_FETCH_CNT; 
			}
			break;
				
			case 8: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,text,msg_type,expiretime from " 
					+ sendTableName
					+ " where stat='0' and request_time < now() and msg_type in ("
					+ str_svctype
					+ ") limit " + MAX_FETCH_CNT;
			}
			break;
			
			default:
				break;
			}
		}
		else {
			// Same queries as above with "mod(mseq,imod)=modarg" added.
			switch (dbmsType) {
			case 1: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time"
						+ ",text,msg_type,expiretime"
						+ " from " + sendTableName 
						+ " where stat='0'"
					    + " and request_time < sysdate"
			     		+ " and msg_type in ("
						+ str_svctype
						+ ") and mod(mseq," + imod
						+ ")=" + modarg + " and rownum < "
						+ MAX_FETCH_CNT;
			}
			break;
			
			case 2: {
				SQLCommand = "select mseq,pseq,dstaddr,callback"
						+ ",request_time,text,msg_type,expiretime"
						+ " from " + sendTableName
						+ " where stat='0'"
			            + " and request_time < sysdate()"
						+ " and msg_type in ("
						+ str_svctype 
						+ ") and mod(mseq,"
						+ imod + ")=" + modarg
						+ " limit " + MAX_FETCH_CNT;
			}
			break;
			
			case 3: {
				// Unlike the other cases, the modulo function name comes from the inherited
				// modFunc field.
				SQLCommand = "select top "
						+ MAX_FETCH_CNT
						+ " mseq,pseq,dstaddr,callback"
						+ ",request_time,text,msg_type,expiretime"
						+ " from " + sendTableName
						+ " with (readpast)"
			            + " where stat='0'"
			            + " and request_time < getdate()"
						+ " and msg_type in ("
						+ str_svctype 
						+ ") and "
						+ modFunc + "(mseq," + imod + ")="
						+ modarg;
			}
			break;
			
			case 4: {
				SQLCommand = "select top "
					+ MAX_FETCH_CNT
					+ " mseq,pseq,dstaddr,callback,convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,text,msg_type,expiretime from "
					+ sendTableName
					+ " where stat='0' and request_time < getdate() and msg_type in ("
					+ str_svctype
					+ ") and mod(mseq,"
					+ imod
					+ ")="
					+ modarg;
			}
			break;
			
			case 5: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text"
					+ ",msg_type,expiretime"
					+ " from " + sendTableName
					+ " where stat='0'"
					+ " and request_time < current timestamp"
					+ " and msg_type in ("
					+ str_svctype 
					+ ") and mod(mseq,"
					+ imod
					+ ")="
					+ modarg;
			}
			break;
			
			case 6: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,text"
					+ ",msg_type,expiretime"
					+ " from " + sendTableName
					+ " where stat='0'"
					+ " and request_time < current"
					+ " and msg_type in ("
					+ str_svctype 
					+ ") and mod(mseq,"
					+ imod
					+ ")="
					+ modarg;
			}		
			break;
			
			case 7: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,text,msg_type,expiretime"	
					+ " from " + sendTableName
					+ " where stat='0'"
					+ " and request_time < sysdate"
					+ " and msg_type in ("
					+ str_svctype
					+ ") and mod(mseq,"
					+ imod
					+ ")="
					+ modarg
					+ " and rownum < " + MAX_FETCH_CNT; 
			}
			break;
			
			case 8: {
				SQLCommand = "select mseq,pseq,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,text"
						+ ",msg_type,expiretime"
						+ " from " + sendTableName 
						+ " where stat='0'"
					    + " and request_time < now()"
			     		+ " and msg_type in ("
						+ str_svctype 
						+ ") and mod(mseq," + imod
						+ ")=" + modarg
						+ " limit " + MAX_FETCH_CNT;
			}
			break;

			
			default:
				break;
			}
		}
		
		Statement stmt = null;
		ResultSet rs = null;
		int rowCnt = 0;
		String fetchErrid = null;
		// Initial capacity 500, growing one slot at a time if ever exceeded.
		Vector fetchRows = new Vector(MAX_FETCH_CNT, 1);

		try {
			stmt = dbCon.createStatement();
			rs = stmt.executeQuery(SQLCommand);
			String tmpDate = null;

			while (rs.next()) {
				FetchSData fetchData = new FetchSData();
				fetchData.mseq = rs.getString("mseq");
				// Remembers the last mseq read so the SQLException handler can name the row that
				// was being processed.
				fetchErrid = fetchData.mseq;

				try {
					fetchData.pseq = rs.getString("pseq");
				}
				catch(NullPointerException e) {
					fetchData.pseq = "";
				}
				// Strips hyphens, commas, parentheses and spaces, e.g. "12-34 (5)" becomes
				// "12345". A null dstaddr is not caught here and its NullPointerException
				// propagates to the caller.
				fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]","");

				try {
					// A null callback makes trim() throw, which is turned into an empty string.
					fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]","");
				}
				catch(NullPointerException e) {
					fetchData.callback = "";
				}

				try {
					// Any failure reading request_time is logged with the mseq and replaced by a
					// fixed fallback timestamp, so the row is still delivered.
					tmpDate = rs.getString("request_time").trim();
				}
				catch(Exception e) {
					mLog.put("Invalied request_time!, mseq[" + fetchData.mseq + "]");
					tmpDate = "2000-01-01 01:01:01";
				}
				fetchData.request_time = MsgUtil.convertStrDate(tmpDate).trim();
				// Keeps at most 14 characters, the length of the yyyymmddhh24miss form the queries
				// produce.
				if(fetchData.request_time.length() > 14) {
					fetchData.request_time = fetchData.request_time.substring(0, 14);
				}

				// "default" decodes the bytes with the platform charset, "euckr" or "euc-kr" with
				// EUC-KR, and anything else with charSet as a charset name. In every branch a null
				// column makes new String throw NullPointerException, which becomes an empty text.
				if (charSet.equalsIgnoreCase("default")) {
					try {
						if(configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text")).trim();
						}
						else {
							fetchData.text = new String(rs.getBytes("text"));
						}
					}
					catch(NullPointerException e) {							
						fetchData.text = "";
					}
				} 
				else if (charSet.equalsIgnoreCase("euckr")
						|| charSet.equalsIgnoreCase("euc-kr")) {
					try {
						if(configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text"),	"euc-kr").trim();
						}
						else {
							fetchData.text = new String(rs.getBytes("text"),	"euc-kr");
						}
					}
					catch(NullPointerException e) {							
						fetchData.text = "";
					}
				} 
				else {
					try {
						try {
							if(configVar.isTrimMessage()) {
								fetchData.text = new String(rs.getBytes("text"), charSet).trim();
							}
							else {
								fetchData.text = new String(rs.getBytes("text"), charSet);
							}
						}
						catch(NullPointerException e) {							
							fetchData.text = "";
						}
					}
					catch (UnsupportedEncodingException e) {
						// Rethrown so a misconfigured charset stops the fetch rather than yielding
						// garbled text.
						throw e;
					}
				}
				
				// Turns CR into LF, then collapses pairs: "a\r\nb" becomes "a\n\nb" and then
				// "a\nb". A single pass leaves "\n\n\n" as "\n\n".
				fetchData.text = fetchData.text.replaceAll("\r", "\n");
				fetchData.text = fetchData.text.replaceAll("\n\n", "\n");
				
				try {
					// Missing msg_type defaults to "0" and missing expiretime to "43200".
					fetchData.msg_type = rs.getString("msg_type").trim();
				}
				catch(NullPointerException e) {
					fetchData.msg_type = "0";
				}
				
				try {
					fetchData.expiretime = rs.getString("expiretime").trim();
				}
				catch(NullPointerException e) {
					fetchData.expiretime = "43200";
				}
				
				fetchRows.add(fetchData);
				rowCnt++;
				
				// Stops one row short of MAX_FETCH_CNT, which matters for the queries with no SQL
				// limit.
				if (rowCnt >= MAX_FETCH_CNT - 1)
					break;
			}
			
			// Closed here on success; the finally block covers the exception paths.
			rs.close();
			stmt.close();
			return fetchRows;
		}
		catch (SQLException e) {
			// The failing query text is logged before any error-specific handling.
			mLog.put(SQLCommand);
			
			int eCode = e.getErrorCode();
			// For this driver error code only, the most recently read mseq is passed to
			// moveLogTable with E_FETCH_ENCODE, and a negative result is logged as a failure. The
			// exception is rethrown either way.
			if(eCode == -79783) {
				if(fetchErrid != null) {
					if(moveLogTable(fetchErrid, LOCALERRCODE.E_FETCH_ENCODE) < 0) {
						mLog.put("exception error. moveLogTable fail. fetchErrid mseq:[" + fetchErrid + "]");
					}
					else {
						mLog.put("exception error. moveLogTable succ. fetchErrid mseq:[" + fetchErrid + "]");
					}
				}
			}
			
			throw e;
		}
		catch (NullPointerException e) {
			throw e;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			closeQuietly(rs, stmt);
		}
	}
}
