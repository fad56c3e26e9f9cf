/*
 * Handles one side of a message-relay database layer: it reads a queued send row, records delivery
 * reports, and creates child send rows. `initQuery` builds a SQL string for the current `dbmsType`
 * and stores the mseq it filters on. `fetchKakaoData` must run after it, and maps the first
 * matching row into a `FetchKData`, decoding subject and text with the configured `charSet`.
 * Reports enter through `moveREPResult`, which routes by the first character of `sn`. For the
 * `moveMMSResult` path, the send row is copied into the log table with the report's fields, the
 * log table is created and the insert retried when the error shows it is missing, and then either
 * the send-type "2" counters and rows are updated or the send row is deleted. The other methods
 * update result, split counts or insert SMS/MMS rows copied from a parent row, all through the
 * inherited `dbCon`, table names and `mLog`.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.common.MsgUtil;
import com.client.messaging.lib.common.Sprintf;
import com.client.messaging.lib.info.FetchKData;
import com.client.messaging.lib.info.FetchMData;
import com.client.messaging.lib.info.FetchSData;
import com.client.messaging.lib.info.LOCALERRCODE;
import com.client.messaging.lib.info.MSGPACKID;
import com.client.messaging.lib.info.MsgReport;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Depends on inherited state: `dbCon`, `dbmsType`, `sendTableName`, `dongboTableName`,
 * `logTableName`, `charSet`, `configVar` and `mLog`. Most SQL is assembled per `dbmsType`, so a
 * new value of `dbmsType` has to be added to each switch below.
 */
public class RepDbms extends CommonDbms {

	/**
	 * Built by `initQuery` and read by `fetchKakaoData`; it stays null until `initQuery` runs, and
	 * `fetchKakaoData` then fails on `toString` and rethrows the `NullPointerException`.
	 */
	private StringBuffer kakaoQuery = null;
	/**
	 * Bound as a string to the single ? (mseq=?) in every query variant that `initQuery` builds.
	 */
	private String kakaoMseq = null;
	
	/**
	 * Snapshot of the send row read by `getDongboInfo`. `reportCnt` holds repcnt before this
	 * report is counted, which is why `moveMMSResult` writes and compares `reportCnt + 1`.
	 */
	private class DongboInfo {
		public String dongboKey, sendType;
		public int dongboCnt, reportCnt;
	}

	public RepDbms(String prjHome, int nLogger) {
		super(prjHome, nLogger);
	}

	/**
	 * Executes the statement and walks every row; the values read are not kept or returned, and an
	 * `SQLException` is printed to stderr rather than thrown.
	 */
	public void showVariableChar() {
		String query = "show variables like 'char%'";
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;

		try {
			stmt = dbCon.createStatement();
			stmt.execute(query);

			rs = stmt.getResultSet();
			while (rs.next()) {
				rs.getString(1);
				rs.getString(2);
			}

			// The explicit closes are repeated by `closeQuietly` in finally; JDBC defines close on
			// an already closed object as a no-op.
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(rs, stmt);
		}
	}

	/**
	 * Each call replaces the builder and the stored mseq, so only the last call counts. Every
	 * branch selects the same columns from `sendTableName` for stat '2', the given mseq and
	 * msg_type 6 or 7. The branches differ in how request_time is rendered, in row limiting and in
	 * a table hint. A `dbmsType` outside 1 to 8 leaves the builder empty.
	 */
	public void initQuery(String mseq) {
		kakaoQuery = new StringBuffer();
		kakaoMseq = mseq;
		int MAX_FETCH_CNT = 1;
		switch (dbmsType) {
		case 1:
			// `to_char` with `yyyymmddhh24miss` returns request_time as a 14-digit string, which
			// survives the 14-character cut in `fetchKakaoData` unchanged.
			kakaoQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		case 2:
			// request_time is selected raw here, so its text depends on the driver;
			// `fetchKakaoData` still passes it through `MsgUtil.convertStrDate` and keeps at most
			// 14 characters.
			kakaoQuery.append("select mseq,dkey,dcnt,dstaddr,callback,request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		case 3:
			// `top 1` limits the result to one row, and the `readpast` hint on the table lets the
			// read skip rows locked by other sessions instead of waiting on them.
			kakaoQuery.append("select top 1 mseq,dkey,dcnt,dstaddr,callback,request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" with (readpast) where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		case 4:
			kakaoQuery.append("select top 1 mseq,dkey,dcnt,dstaddr,callback,");
			// Style 112 gives the date digits, and style 108 gives hh:mm:ss. Substrings at
			// positions 1, 4 and 7 drop the colons, so a time of 13:45:09 contributes "134509",
			// which is appended to the date digits.
			kakaoQuery.append("convert(char(8),request_time,112)+substring(convert(char(8),request_time,108),1,2)");
			kakaoQuery.append("+substring(convert(char(8),request_time,108),4,2)+substring(convert(char(8),request_time,108),7,2) request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		case 5:
			kakaoQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		case 6:
			// This variant uses a %-style format mask and compares msg_type with unquoted numbers,
			// while every other branch quotes '6' and '7'.
			kakaoQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'%Y%m%d%H%M%S') request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in (6,7)");
			break;
		case 7:
			kakaoQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'yyyymmddhh24miss') request_time,");
			kakaoQuery.append(
					"send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		case 8:
			// Same 14-digit output as the other `to_char` branches, written with an upper-case
			// mask.
			kakaoQuery.append("select mseq,dkey,dcnt,dstaddr,callback,to_char(request_time,'YYYYMMDDHH24MISS') request_time,");
			kakaoQuery.append("send_type,subject,text_type,text,text2,msg_type,expiretime,filecnt,");
			kakaoQuery.append("fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,");
			kakaoQuery.append(
					"sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_img_link_url,k_next_type ");
			kakaoQuery.append("from ").append(sendTableName).append(" where stat='2' and ");
			kakaoQuery.append("mseq=? and ");
			kakaoQuery.append("msg_type in ('6', '7')");
			break;
		}
	}

	/**
	 * Returns null when no row matches. A string column that is SQL NULL makes `.trim()` throw
	 * `NullPointerException`, which each field's catch turns into a default. `getInt` returns 0
	 * for SQL NULL, so `dcnt` and `filecnt` become 0 either way. `SQLException`,
	 * `NullPointerException` and `UnsupportedEncodingException` leave the method after the first
	 * two are logged.
	 */
	public FetchKData fetchKakaoData() throws SQLException, UnsupportedEncodingException {
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		FetchKData fetchData = null;
		String strKakaoQuery = null;

		try {
			// A null `kakaoQuery` (no prior `initQuery`) throws here; the outer catch logs the
			// still-null query string and rethrows.
			strKakaoQuery = kakaoQuery.toString();
			stmt = dbCon.prepareStatement(strKakaoQuery);
			stmt.setString(1, kakaoMseq);
			rs = stmt.executeQuery();

			String tmpDate = null;

			// Only the first row is read, even for variants that do not limit the row count in
			// SQL.
			if (rs.next()) {
				fetchData = new FetchKData();

				try {
					// A NULL dkey defaults to "0", the same value `insertSMS` and `insertMMS`
					// store for a null dkey.
					fetchData.dkey = rs.getString("dkey").trim();
				} catch (NullPointerException ex) {
					fetchData.dkey = "0";
				}

				try {
					// Without a trim, an SQL NULL cannot throw here, so `mseq` stays null rather
					// than taking the empty default.
					fetchData.mseq = rs.getString("mseq");
				} catch (NullPointerException ex) {
					fetchData.mseq = "";
				}

				try {
					fetchData.dcnt = rs.getInt("dcnt");
				} catch (NullPointerException ex) {
					fetchData.dcnt = 0;
				}
				
				try {
					fetchData.filecnt = rs.getInt("filecnt");
				} catch (NullPointerException ex) {
					fetchData.filecnt = 0;
				}

				try {
					// Removes hyphens, commas, parentheses and spaces, so "(02) 555-0100" becomes
					// "025550100"; other characters are kept.
					fetchData.dstaddr = rs.getString("dstaddr").trim().replaceAll("[-,)( ]", "");
				} catch (NullPointerException ex) {
					fetchData.dstaddr = "";
				}

				try {
					fetchData.callback = rs.getString("callback").trim().replaceAll("[-,)( ]", "");
				} catch (NullPointerException ex) {
					fetchData.callback = "";
				}

				try {
					// Any failure here, including a NULL column, is logged with the mseq and
					// replaced by the fixed fallback literal, which then goes through the same
					// conversion below.
					tmpDate = rs.getString("request_time").trim();
				} catch (Exception e) {
					mLog.put("Invalied request_time!, mseq[" + fetchData.mseq + "]");
					tmpDate = "2000-01-01 01:01:01";
				}

				// The converted value is trimmed and cut to its first 14 characters, so a
				// 17-character result keeps only its first 14.
				fetchData.request_time = MsgUtil.convertStrDate(tmpDate).trim();
				if (fetchData.request_time.length() > 14) {
					fetchData.request_time = fetchData.request_time.substring(0, 14);
				}

				try {
					// This is read before the text block because `text2` is decoded only when
					// `k_next_type` is "7", "8" or "9"; otherwise `text2` is left as `FetchKData`
					// set it.
					fetchData.k_next_type = rs.getString("k_next_type").trim();
				} catch (NullPointerException ex) {
					fetchData.k_next_type = "";
				}
				///////////////////////////제목, 내용 글자셋 변경******************************************************
				if (charSet.equalsIgnoreCase("default")) {
					// The "default" branch decodes with the platform default charset through `new
					// String(byte[])`. A NULL column gives null bytes, the constructor throws
					// `NullPointerException`, and the catch stores "".
					try {
						fetchData.subject = new String(rs.getBytes("subject")).trim();
					} catch (NullPointerException ex) {
						fetchData.subject = "";
					}

					try {
						// `isTrimMessage` controls trimming only for `text` and `text2`; `subject`
						// is trimmed in every branch.
						if (configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text")).trim();
						} else {
							fetchData.text = new String(rs.getBytes("text"));
						}
					} catch (NullPointerException ex) {
						fetchData.text = "";
					}

					if ("7".equals(fetchData.k_next_type) || "8".equals(fetchData.k_next_type)
							|| "9".equals(fetchData.k_next_type)) {
						try {
							// Null bytes are checked explicitly here and give "", so the catch
							// below is reached only by other null dereferences.
							byte[] bt = rs.getBytes("text2");

							if (configVar.isTrimMessage()) {
								fetchData.text2 = (bt == null ? "" : new String(bt).trim());
							} else {
								fetchData.text2 = (bt == null ? "" : new String(bt));
							}
						} catch (NullPointerException ex) {
							fetchData.text2 = "";
						}
					}
				} else if (charSet.equalsIgnoreCase("euckr") || charSet.equalsIgnoreCase("euc-kr")) {
					try {
						// Both "euckr" and "euc-kr" (any case) are decoded with the charset name
						// "euc-kr".
						fetchData.subject = new String(rs.getBytes("subject"), "euc-kr").trim();
					} catch (NullPointerException ex) {
						fetchData.subject = "";
					}

					try {
						if (configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text"), "euc-kr").trim();
						} else {
							fetchData.text = new String(rs.getBytes("text"), "euc-kr");
						}
					} catch (NullPointerException ex) {
						fetchData.text = "";
					}

					if ("7".equals(fetchData.k_next_type) || "8".equals(fetchData.k_next_type)
							|| "9".equals(fetchData.k_next_type)) {
						try {
							byte[] bt = rs.getBytes("text2");

							if (configVar.isTrimMessage()) {
								fetchData.text2 = (bt == null ? "" : new String(bt, "euc-kr").trim());
							} else {
								fetchData.text2 = (bt == null ? "" : new String(bt, "euc-kr"));
							}
						} catch (NullPointerException ex) {
							fetchData.text2 = "";
						}
					}
				} else {
					try {
						// Any other `charSet` value is passed to the `String` constructor as a
						// charset name. An unknown name raises `UnsupportedEncodingException`,
						// which is rethrown so the whole fetch fails instead of storing a default.
						fetchData.subject = new String(rs.getBytes("subject"), charSet).trim();
					} catch (NullPointerException ex) {
						fetchData.subject = "";
					} catch (UnsupportedEncodingException e) {
						throw e;
					}

					try {
						if (configVar.isTrimMessage()) {
							fetchData.text = new String(rs.getBytes("text"), charSet).trim();
						} else {
							fetchData.text = new String(rs.getBytes("text"), charSet);
						}
					} catch (NullPointerException ex) {
						fetchData.text = "";
					} catch (UnsupportedEncodingException e) {
						throw e;
					}

					if ("7".equals(fetchData.k_next_type) || "8".equals(fetchData.k_next_type)
							|| "9".equals(fetchData.k_next_type)) {
						try {
							byte[] bt = rs.getBytes("text2");

							if (configVar.isTrimMessage()) {
								// No local catch for `UnsupportedEncodingException` here, but it
								// still leaves the method through the declared throws clause.
								fetchData.text2 = (bt == null ? "" : new String(bt, charSet).trim());
							} else {
								fetchData.text2 = (bt == null ? "" : new String(bt, charSet));
							}
						} catch (NullPointerException ex) {
							fetchData.text2 = "";
						}
					}
				}

				// These three fields have no null guard. An SQL NULL throws `NullPointerException`
				// to the outer catch, which logs the query and rethrows. `fetchData` is already
				// non-null then, so the finally block does not add the "<kakao_2nd_query>" line.
				fetchData.msg_type = rs.getString("msg_type").trim();
				fetchData.send_type = rs.getString("send_type").trim();
				fetchData.text_type = rs.getString("text_type").trim();

				try {
					// `expiretime` and `k_expiretime` fall back to a single space, not to "".
					fetchData.expiretime = rs.getString("expiretime").trim();
				} catch (NullPointerException ex) {
					fetchData.expiretime = " ";
				}

				try {
					fetchData.sender_key = rs.getString("sender_key").trim();
				} catch (NullPointerException ex) {
					fetchData.sender_key = "";
				}
				
				try {
					fetchData.k_template_code = rs.getString("k_template_code").trim();
				} catch (NullPointerException ex) {
					fetchData.k_template_code = "";
				}
				
				try {
					fetchData.k_expiretime = rs.getString("k_expiretime").trim();
				} catch (NullPointerException ex) {
					fetchData.k_expiretime = " ";
				}

				try {
					fetchData.k_button_name = rs.getString("k_button_name").trim();
				} catch (NullPointerException ex) {
					fetchData.k_button_name = "";
				}

				try {
					fetchData.k_button_url = rs.getString("k_button_url").trim();
				} catch (NullPointerException ex) {
					fetchData.k_button_url = "";
				}
				
				try {
					fetchData.k_img_link_url = rs.getString("k_img_link_url").trim();
				} catch (NullPointerException ex) {
					fetchData.k_img_link_url = "";
				}
				
				try {
					// Without a trim this cannot throw, so a NULL `fileloc1` stays null instead of
					// getting the " " default.
					fetchData.fileloc1 = rs.getString("fileloc1");
				} catch (NullPointerException ex) {
					fetchData.fileloc1 = " ";
				}
				
				// `isLogCheck` is read as a field of `configVar` and switches on the full field
				// dump.
				if (configVar.isLogCheck) {
					showFatchData(fetchData);
				}
			}
		} catch (SQLException e) {
			// Only `SQLException` and `NullPointerException` are logged here; other runtime
			// exceptions leave without the query being logged.
			mLog.put(strKakaoQuery);
			throw e;
		} catch (NullPointerException e) {
			mLog.put(strKakaoQuery);
			throw e;
		} finally {
			// Close failures are swallowed so they cannot replace an exception already in flight.
			try {
				if (rs != null)
					rs.close();
			} catch (Exception ignored) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ignored) {
			}
			// `fetchData` is still null when no row matched or when the failure came before a row
			// was read, and in both cases the query is logged with a "<kakao_2nd_query>" tag.
			if (fetchData == null) {
				mLog.put("<kakao_2nd_query> " + strKakaoQuery);
			}
		}

		return fetchData;
	}

	/**
	 * Routes on the first character of `sn`. "S" strips that prefix and calls the inherited
	 * `moveMSGResult`. "D" strips it and sends a rebuilt `MsgReport` to `moveMMSResult`, so
	 * "D1234" is handled as mseq "1234". Any other first character passes `sn` unchanged to
	 * `moveMSGResult`. An empty `sn` throws `StringIndexOutOfBoundsException` at `charAt(0)`.
	 */
	public int moveREPResult(MsgReport mResult) {
		if (mResult.sn.charAt(0) == 'S') {
			return moveMSGResult(mResult.sn.substring(1, mResult.sn.length()), mResult.msgid, mResult.delivertime,
					mResult.telcoinfo, mResult.result, mResult.dstaddr);
		} else if (mResult.sn.charAt(0) == 'D') {
			MsgReport mmsResult = new MsgReport(mResult.result, mResult.dstaddr,
					mResult.sn.substring(1, mResult.sn.length()), mResult.msgid, mResult.delivertime, mResult.telcoinfo,
					mResult.headerMsgType);
			return moveMMSResult(mmsResult);
		} else {
			return moveMSGResult(mResult.sn, mResult.msgid, mResult.delivertime, mResult.telcoinfo, mResult.result,
					mResult.dstaddr);
		}
	}

	/**
	 * Returns null when no send row has this mseq. An error is logged and thrown on.
	 */
	private DongboInfo getDongboInfo(String mKey) throws Exception {
		String SQLCommand = null;

		// The key is bound through `setNumber`, so a non-numeric mseq fails as an `SQLException`
		// before the query runs and reaches the SQLException catch below.
		SQLCommand = "select send_type,dkey,dcnt,repcnt from " + sendTableName + " where mseq=?";

		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		DongboInfo dInfo;

		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			setNumber(stmt, 1, mKey);
			rs = stmt.executeQuery();

			dInfo = new DongboInfo();
			// repcnt is read before this report is counted; callers add 1 themselves.
			if (rs.next()) {
				dInfo.dongboKey = rs.getString("dkey");
				dInfo.sendType = rs.getString("send_type");
				dInfo.dongboCnt = rs.getInt("dcnt");
				dInfo.reportCnt = rs.getInt("repcnt");
			} else {
				// The early closes are repeated harmlessly by `closeQuietly` in finally.
				rs.close();
				stmt.close();
				return null;
			}

			rs.close();
			stmt.close();

		} catch (SQLException e) {
			mLog.put(SQLCommand);
			mLog.put("Error Code - " + e.getErrorCode());
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			mLog.put(e);
			throw e;
		} finally {
			closeQuietly(rs, stmt);
		}

		return dInfo;
	}

	/**
	 * Runs two separate updates. The first adds 1 to repcnt on the send row, and the second sets
	 * stat '3' on the `dongboTableName` row matching both dkey and dstaddr. This method does not
	 * undo the first update when the second fails; it throws after logging the failing SQL, and
	 * returns 0 otherwise.
	 */
	private int updateDongboInfo(String mKey, String dKey, String dstaddr) throws SQLException, Exception {
		
		String SQLCommand = "update " + sendTableName + " set repcnt=repcnt+1 where mseq=?";
		java.sql.PreparedStatement stmt = null;

		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			setNumber(stmt, 1, mKey);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
		} finally {
			closeQuietly(null, stmt);
		}

		
		// Zero matching rows is not an error, since the update count is ignored.
		SQLCommand = "update " + dongboTableName + " set stat='3' where dkey=? and dstaddr=?";

		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dKey);
			stmt.setString(2, dstaddr);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
		} finally {
			closeQuietly(null, stmt);
		}

		return 0;
	}

	/**
	 * Returns the number of rows in `dongboTableName` with this dkey, or -1 after an
	 * `SQLException`, which is printed and logged rather than thrown.
	 */
	public int getDongboCount(String dKey) {
		String SQLCommand = null;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		int dongboCount = -1;

		SQLCommand = "select count(*) dcnt from " + dongboTableName + " where dkey=?";

		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dKey);
			rs = stmt.executeQuery();
			if (rs.next()) {
				dongboCount = rs.getInt("dcnt");
			}
		} catch (SQLException e) {
			System.out.println("Error Code - " + e.getErrorCode());
			System.out.println(SQLCommand);

			mLog.put("Error Code - " + e.getErrorCode());
			mLog.put(SQLCommand);

			return -1;
		} finally {
			closeQuietly(rs, stmt);
		}

		return dongboCount;
	}

	/**
	 * Returns 0 on success, and also when there is no send row, for a Kakao fail report, or for
	 * ORA-01403. Returns -1 on other failures, including a failed read of the send row.
	 */
	public int moveMMSResult(MsgReport mResult) {
		// Current time as text; only its length is checked below, not its digits.
		String tcpReceiveDt = MsgUtil.getCurrentDate();

		DongboInfo dInfo;
		try {
			// A failed read gives -1, while a missing send row is logged and gives 0, so such a
			// report counts as handled and nothing is inserted.
			dInfo = getDongboInfo(mResult.sn);
		} catch (Exception e) {
			return -1;
		}
		if (dInfo == null) {
			String logStr = Sprintf.printf("getDongboInfo() failed!, mseq[%s] result[%s]", mResult.sn, mResult.result);
			System.out.println(logStr);
			mLog.put(logStr);
			return 0;
		}

		java.sql.PreparedStatement stmt = null;
		String dateName = null;
		String sqlReceiveDt = null;
		String sqlTcpReceiveDt = null;

		// `delivertime` is concatenated into SQL below, so anything other than exactly 14 digits
		// is replaced with the current time in yyyyMMddHHmmss. A 12-digit value is replaced, for
		// example. The caller's `MsgReport` is modified in place.
		if (!mResult.delivertime.matches("\\d{14}")) {
			java.text.SimpleDateFormat rd = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			mResult.delivertime = rd.format(new java.util.Date());
		}
		
		if (tcpReceiveDt.length() != 14) {
			java.text.SimpleDateFormat trd = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			tcpReceiveDt = trd.format(new java.util.Date());
		}

		// `dateName` becomes save_time, `sqlReceiveDt` becomes report_time and `sqlTcpReceiveDt`
		// becomes tcprecv_time. The `to_date` branches use the same 14-digit masks as `initQuery`.
		switch (dbmsType) {
		case 1:
			dateName = "sysdate";
			sqlReceiveDt = "to_date('" + mResult.delivertime + "','yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','yyyymmddhh24miss')";
			break;
		case 2:
			dateName = "sysdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(mResult.delivertime);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 3:
		case 4:
			dateName = "getdate()";
			sqlReceiveDt = MsgUtil.convertSQLDate(mResult.delivertime);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 5:
			dateName = "current timestamp";
			sqlReceiveDt = "to_date('" + mResult.delivertime + "','yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','yyyymmddhh24miss')";
			break;
		case 6:
			dateName = "sysdate";
			sqlReceiveDt = "to_date('" + mResult.delivertime + "','%Y%m%d%H%M%S')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','%Y%m%d%H%M%S')";
			break;
		case 7:
			dateName = "sysdate";
			sqlReceiveDt = "to_date('" + mResult.delivertime + "','yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','yyyymmddhh24miss')";
			break;
		case 8:
			dateName = "now()";
			sqlReceiveDt = "to_date('" + mResult.delivertime + "','YYYYMMDDHH24MISS')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','YYYYMMDDHH24MISS')";
			break;
		default:
			dateName = "sysdate";
		}

		String SQLCommand = null;

		// Must run before the insert text is built, because the statement names `logTableName`
		// directly.
		setLogTableName();
		System.out.println("log table name - " + logTableName);

		// mms insert
		SQLCommand = "insert into " + logTableName
				+ "(mseq,dkey,dcnt,dstaddr,callback,stat,text,text2,text_type,msg_type,send_type,expiretime,filecnt,fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup,insert_time,request_time,send_time,report_time,tcprecv_time,save_time,telecom,result,repcnt,server_id,opt_id,opt_cmp,opt_post,opt_name,"
				+ expandColumns
				+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,sender_key,k_template_code,k_expiretime,k_next_type,k_button_name,k_button_url,k_img_link_url ) select mseq,dkey,dcnt,"
				+ "?"
				+ ",callback,'3',text,text2,text_type,msg_type,send_type,expiretime,filecnt,fileloc1,filesize1,fileloc2,filesize2,fileloc3,filesize3,fileloc4,filesize4,fileloc5,filesize5,filecnt_checkup,insert_time,request_time,send_time,"
				+ sqlReceiveDt + "," + sqlTcpReceiveDt + "," + dateName + ",?,?,"
				+ (dInfo.reportCnt + 1) + ",?"
				+ ",opt_id,opt_cmp,opt_post,opt_name," + expandColumns
				+ "ext_col0,ext_col1,ext_col2,ext_col3,pseq,sender_key,k_template_code,k_expiretime,k_next_type,k_button_name,k_button_url,k_img_link_url from "
				+ sendTableName + " where mseq=?";

		// Insert-select copies the send row with the given mseq into the log table. It replaces
		// dstaddr with the first ?, sets stat '3', adds the three times, and binds telecom and
		// result to ?s. repcnt is written as a literal, so a snapshot of 2 stores 3. The remaining
		// ?s are server_id and the mseq filter, filled by `bindReportInsert` in that order.
		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			bindReportInsert(stmt, mResult);
			stmt.executeUpdate();

			// The tag is "s" when send_type is "1" and "d" otherwise. The counter shows
			// reported/expected, for example (3/5).
			String logStr = Sprintf.printf("Insert OK! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]", logTableName,
					(dInfo.sendType.equals("1") ? "s" : "d"),
					dInfo.reportCnt + 1, dInfo.dongboCnt, mResult.sn, dInfo.dongboKey,
					mResult.result);

			System.out.println(logStr);
			mLog.put(logStr);
			stmt.close();
		} catch (SQLException e) {
			// The error is checked against a per-`dbmsType` code that makes the method call
			// `createTable("log")` and retry the insert once. Any other code returns -1, except
			// the not-found code on `dbmsType` 1, which returns 0.
			closeQuietly(null, stmt);

			String logStr = Sprintf.printf("Insert Error! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]",
					logTableName, (dInfo.sendType.equals("1") ? "s" : "d"),
					dInfo.reportCnt + 1, dInfo.dongboCnt, mResult.sn, dInfo.dongboKey,
					mResult.result);

			System.out.println(logStr);
			mLog.put(logStr);

			e.printStackTrace();

			mLog.put("Err Code -[" + e.getErrorCode() + "]");
			mLog.put(e.getMessage());
			mLog.put(SQLCommand);

			int eCode;
			boolean tableCreation = false;

			// log 테이블이 없는 경우, 생성.
			if (dbmsType == 8) {				
				// `dbmsType` 8 is checked by SQLState; every other type is checked by vendor error
				// code.
				String eCode2 = e.getSQLState();
				if ("42P01".equals(eCode2) == true) {
					int ret = createTable("log");
					if (ret != 0) return -1;
					tableCreation = true;
				} else {
					return -1;
				}
			} else {
				eCode = e.getErrorCode();
				switch (dbmsType) {
				case 1: // log 테이블 없는 경우, 생성.
					if (eCode == 1403) // ORA-01403: 데이터를 찾을 수 없습니다.
					{
						// Returning 0 here skips both the send-type "2" update and the send-row
						// delete below.
						mLog.put("moveMMSResult() Data not found!, mseq:[" + mResult.sn + "]");
						return 0;
					}
			
					if (eCode == 942) {
						int ret = createTable("log");
						if (ret == 0)
							tableCreation = true;
						else
							return -1;
						// The break leads to the single retry below.
						break;
					}
			
					return -1;
			
				case 2: // log 테이블 없는 경우, 생성.
					if (eCode == 1146) {
						int ret = createTable("log");
						if (ret == 0)
							tableCreation = true;
						else
							return -1;
						break;
					}
			
					return -1;
			
				case 3: // log 테이블 없는 경우, 생성.
				case 4: // log 테이블 없는 경우, 생성.
					if (eCode == 208) {
						int ret = createTable("log");
						if (ret == 0)
							tableCreation = true;
						else
							return -1;
						break;
					}
			
					return -1;
				case 5:
					if (eCode == -204) {
						int ret = createTable("log");
						if (ret == 0) {
							tableCreation = true;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
					break;
				case 7:
					if (eCode == -8033) {
						int ret = createTable("log");
						if (ret == 0) {
							tableCreation = true;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
					break;
				case 6:
					if (eCode == -206) {
						int ret = createTable("log");
						if (ret == 0) {
							tableCreation = true;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
					break;
				default:
					// A `dbmsType` with no case here leaves `tableCreation` false, skips the
					// retry, and continues to the send-type step below even though the insert
					// failed.
					break;
				} //end switch
			}

			// The retry reuses the same SQL and bindings; a second failure returns -1 with no
			// further attempt.
			if (tableCreation == true) {
				try {
					stmt = dbCon.prepareStatement(SQLCommand);
					bindReportInsert(stmt, mResult);
					stmt.executeUpdate();

					logStr = Sprintf.printf("Insert OK! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]", logTableName,
							(dInfo.sendType.equals("1") ? "s" : "d"),
							dInfo.reportCnt + 1, dInfo.dongboCnt, mResult.sn, dInfo.dongboKey,
							mResult.result);

					System.out.println(logStr);
					mLog.put(logStr);
					stmt.close();
				} catch (SQLException ee) {
					closeQuietly(null, stmt);
					logStr = Sprintf.printf("Insert Error! [%s](%s)(%d/%d), mseq[%s] dkey[%s] result[%s]", logTableName,
							(dInfo.sendType.equals("1") ? "s" : "d"),
							dInfo.reportCnt + 1, dInfo.dongboCnt, mResult.sn, dInfo.dongboKey,
							mResult.result);

					System.out.println(logStr);
					mLog.put(logStr);

					ee.printStackTrace();

					mLog.put("Err Code -[" + ee.getErrorCode() + "]");
					mLog.put(ee.getMessage());
					mLog.put(SQLCommand);
					return -1;
				}
			}
		} //end catch

		// dongbo table 갱신
		try {
			// Send type "2" updates counters and the `dongboTableName` row; any other send type
			// deletes the send row.
			if ("2".equals(dInfo.sendType)) {
				// 카카오(37) 실패 리포트는 처리하지 않는다.
				if (MSGPACKID.SKAKAOREPORT_ACK.equals(mResult.headerMsgType) && !"100".equals(mResult.result)) {
					// A fail report of this header type returns 0 before repcnt is incremented, so
					// it does not count toward completion, and the log row already inserted is
					// kept.
					String logStr = Sprintf.printf("Receive (kakao) dongbo FAIL report .. mseq[%s]", mResult.sn);
					System.out.println(logStr);
					mLog.put(logStr);
					return 0;
				}

				// Counts this report and marks its `dongboTableName` row; if this throws, the
				// outer catch returns -1 after the log row has already been inserted.
				updateDongboInfo(mResult.sn, dInfo.dongboKey, mResult.dstaddr);

				// Uses the snapshot plus one: with dcnt 5 and repcnt read as 4, 5 <= 5 holds and
				// the mseq is moved with `E_DONGBO_END`. `setLogKind(1)` runs first only when
				// `logKind` is 0.
				if (dInfo.dongboCnt <= dInfo.reportCnt + 1) {
					if (logKind == 0)
						setLogKind(1);

					moveLogTable(mResult.sn.trim(), LOCALERRCODE.E_DONGBO_END);

					String logStr = Sprintf.printf("Receive dongbo report complete.. mseq[%s](%d/%d)", mResult.sn,
							dInfo.dongboCnt, dInfo.reportCnt + 1);
					System.out.println(logStr);
					mLog.put(logStr);
				}
				return 0;
			} else {
				try {
					System.out.println("# moveMMSResult() Receive non-dongbo report complete.. mseq: " + mResult.sn);
					// An `SQLException` from the delete gives -1, and any other exception is
					// swallowed and also ends at -1 below.
					delMsgTable(mResult.sn.trim());
					return 0;
				} catch (SQLException e) {
					return -1;
				} catch (Exception e) {
				}
				return -1;
			}
		} catch (SQLException e) {
			mLog.put(e);
			return -1;
		} catch (NumberFormatException e) {
			mLog.put(e);
			return -1;
		} catch (Exception e) {
			mLog.put(e);
			return -1;
		}
	}

	/**
	 * Adds a send row with msg_type '1' and stat '0'. The opt and ext columns are copied from the
	 * parent row whose mseq equals `pseq`, and `pseq` itself is stored in the new row. Returns -1
	 * when there is no connection or on `SQLException`, and 0 otherwise.
	 */
	public int insertSMS(FetchSData sdata, String dkey) {
		java.sql.PreparedStatement stmt = null;
		String SQLCommand = new String();

		if (dbCon == null)
			return -1;

		String pseq = sdata.pseq;
		String phone = sdata.dstaddr;
		String msg = sdata.text;
		String callback = sdata.callback;
		dkey = dkey == null ? "0" : dkey;

		String seqName = null;
		String seqNextVal = null;
		String dateName = null;

		switch (dbmsType) {
		// Only `dbmsType` 1 and 7 supply mseq from `sendTableName + "_seq"`; the other types leave
		// mseq out of the column list.
		case 1:
			seqName = "mseq";
			seqNextVal = sendTableName + "_seq.nextval";
			dateName = "sysdate";
			break;
		case 3:
		case 4:
			dateName = "getdate()";
			break;
		case 2:
			dateName = "sysdate()";
			break;
		case 5:
			dateName = "current timestamp";
			break;
		case 6:
			dateName = "current";
			break;
		case 7:
			seqName = "mseq";
			seqNextVal = sendTableName + "_seq.nextval";
			dateName = "sysdate";
			break;
		case 8:
			dateName = "now()";
			break;
		default:
			dateName = "sysdate";
		}

		SQLCommand = "insert into " + sendTableName
				+ "(" + (seqName == null ? "" : seqName + ",")
				+ "msg_type,dkey,dstaddr,callback,stat,text,request_time,opt_id,opt_cmp,opt_post,opt_name,"
				+ expandColumns + "ext_col0,ext_col1,ext_col2,ext_col3,"
				+ "pseq) "
				+ "select "
				+ (seqNextVal == null ? "" : seqNextVal + ",")
				+ "'1',?,?,?,'0',?," + dateName
				+ ",opt_id,opt_cmp,opt_post,opt_name,"
				+ expandColumns + "ext_col0,ext_col1,ext_col2,ext_col3,"
				+ "? "
				+ "from " + sendTableName + " where mseq=?";

		// Bind order: dkey, dstaddr, callback, text, `pseq` as text for the pseq column, then
		// `pseq` as a number for the parent filter. If no parent row matches, the insert-select
		// adds nothing and still returns 0.
		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dkey);
			stmt.setString(2, phone);
			stmt.setString(3, callback);
			stmt.setString(4, msg);
			stmt.setString(5, pseq);
			setNumber(stmt, 6, pseq);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			closeQuietly(null, stmt);
			System.out.println("insert failed!");
			System.out.println(SQLCommand);
			e.printStackTrace();

			mLog.put("Err Code -[" + e.getErrorCode() + "]");
			mLog.put(e);
			mLog.put(SQLCommand);

			return -1;
		}

		return 0;
	}

	/**
	 * Like `insertSMS`, but writes msg_type '3' with subject, filecnt, fileloc1 and filesize1. The
	 * two int fields are concatenated into the SQL as literals, and only `fileloc1` is bound.
	 */
	public int insertMMS(FetchMData sdata, String dkey) {
		java.sql.PreparedStatement stmt = null;
		String SQLCommand = new String();

		if (dbCon == null)
			return -1;

		String pseq = sdata.pseq;
		String phone = sdata.dstaddr;
		String subject = sdata.subject;
		String msg = sdata.text;
		String callback = sdata.callback;
		int filecnt = sdata.filecnt;
		String fileloc1 = sdata.fileloc1;
		int filesize1 = sdata.filesize1;
		dkey = dkey == null ? "0" : dkey;

		String seqName = null;
		String seqNextVal = null;
		String dateName = null;

		// Same sequence and current-time choices as `insertSMS`.
		switch (dbmsType) {
		case 1:
			seqName = "mseq";
			seqNextVal = sendTableName + "_seq.nextval";
			dateName = "sysdate";
			break;
		case 3:
		case 4:
			dateName = "getdate()";
			break;
		case 2:
			dateName = "sysdate()";
			break;
		case 5:
			dateName = "current timestamp";
			break;
		case 6:
			dateName = "current";
			break;
		case 7:
			seqName = "mseq";
			seqNextVal = sendTableName + "_seq.nextval";
			dateName = "sysdate";
			break;
		case 8:
			dateName = "now()";
			break;
		default:
			dateName = "sysdate";
		}

		SQLCommand = "insert into " + sendTableName
				+ "(" + (seqName == null ? "" : seqName + ",")
				+ "msg_type,dkey,dstaddr,callback,stat,subject,text,request_time,opt_id,opt_cmp,opt_post,opt_name,"
				+ expandColumns + "ext_col0,ext_col1,ext_col2,ext_col3,"
				+ "pseq,filecnt,fileloc1,filesize1) "
				+ "select "
				+ (seqNextVal == null ? "" : seqNextVal + ",")
				+ "'3',?,?,?,'0',?,?,"
				+ dateName + ",opt_id,opt_cmp,opt_post,opt_name,"
				+ expandColumns + "ext_col0,ext_col1,ext_col2,ext_col3,"
				+ "?,"
				+ filecnt + ",?,"
				+ filesize1 + " "
				+ "from " + sendTableName + " where mseq=?";

		// Bind order: dkey, dstaddr, callback, subject, text, `pseq` as text, `fileloc1` (null
		// becomes ""), then `pseq` as a number for the parent filter.
		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, dkey);
			stmt.setString(2, phone);
			stmt.setString(3, callback);
			stmt.setString(4, subject);
			stmt.setString(5, msg);
			stmt.setString(6, pseq);
			stmt.setString(7, nullToEmpty(fileloc1));
			setNumber(stmt, 8, pseq);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			closeQuietly(null, stmt);
			System.out.println("insert failed!");
			System.out.println(SQLCommand);
			e.printStackTrace();

			mLog.put("Err Code -[" + e.getErrorCode() + "]");
			mLog.put(e);
			mLog.put(SQLCommand);

			return -1;
		}
		return 0;
	}

	/**
	 * With `isDongbo`, counts log-table rows for this mseq and dstaddr where telecom is 'KAK' and
	 * result is set. Without it, counts send rows for the mseq with a result, and `dstaddr` is
	 * ignored. Returns 0 when nothing matches; failures are logged and thrown.
	 */
	public int isAlreadyResultCodeUpdated(String mKey, String dstaddr, boolean isDongbo)
			throws SQLException, Exception{

		String SQLCommand = null;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		int count = 0;

		if (isDongbo) {
			// Must run before the SQL is built so the count reads the current `logTableName`.
			setLogTableName();
			SQLCommand = "select count(*) cnt from " + logTableName + " where mseq=? and dstaddr=?"
					+ " and telecom='KAK' and result IS NOT NULL";
		} else {
			SQLCommand = "select count(*) cnt from " + sendTableName + " where mseq=?"
					+ " and result IS NOT NULL";
		}

		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			setNumber(stmt, 1, mKey);
			if (isDongbo) {
				stmt.setString(2, dstaddr);
			}

			rs = stmt.executeQuery();

			if (rs.next())
				count = rs.getInt("cnt");

			rs.close();
			stmt.close();

		} catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
		}

		return count;
	}

	/**
	 * Writes result, telecom, tcprecv_time and report_time on the send row. The delivery time is
	 * normalised into a local copy with the same 14-digit rule as `moveMMSResult`, so unlike that
	 * method the caller's report is not changed. Returns 0, or throws after logging the SQL.
	 */
	public int updateResultCodeAt_OriginalRow(String mKey, MsgReport report) throws SQLException, Exception {
		
		java.sql.PreparedStatement stmt = null;
		String sqlReceiveDt = null;
		String sqlTcpReceiveDt = null;
		String tcpReceiveDt = MsgUtil.getCurrentDate();
		String receiveDt = report.delivertime;
		
		if (tcpReceiveDt.length() != 14) {
			java.text.SimpleDateFormat trd = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			tcpReceiveDt = trd.format(new java.util.Date());
		}		
		if (!receiveDt.matches("\\d{14}")) {
			java.text.SimpleDateFormat rd = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
			receiveDt = rd.format(new java.util.Date());
		}		
		
		switch (dbmsType) {
		case 1:
			sqlReceiveDt = "to_date('" + receiveDt + "','yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','yyyymmddhh24miss')";
			break;
		case 2:
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 3:
		case 4:
			sqlReceiveDt = MsgUtil.convertSQLDate(receiveDt);
			sqlTcpReceiveDt = MsgUtil.convertSQLDate(tcpReceiveDt);
			break;
		case 5:
			sqlReceiveDt = "to_date('" + receiveDt + "','yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','yyyymmddhh24miss')";
			break;
		case 6:
			sqlReceiveDt = "to_date('" + receiveDt + "','%Y%m%d%H%M%S')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','%Y%m%d%H%M%S')";
			break;
		case 7:
			sqlReceiveDt = "to_date('" + receiveDt + "','yyyymmddhh24miss')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','yyyymmddhh24miss')";
			break;
		case 8:
			sqlReceiveDt = "to_date('" + receiveDt + "','YYYYMMDDHH24MISS')";
			sqlTcpReceiveDt = "to_date('" + tcpReceiveDt + "','YYYYMMDDHH24MISS')";
			break;
		}

		
		// The two time expressions are built above as SQL text and concatenated; only result,
		// telecom and the mseq are bound.
		String SQLCommand = "update " + sendTableName + " set result = ?" 
													+ ", telecom = ?" 
													+ ",tcprecv_time = " 
													+ sqlTcpReceiveDt 
													+ ", report_time = " 
													+ sqlReceiveDt 
													+ " where mseq = ?";

		try {
			stmt = dbCon.prepareStatement(SQLCommand);
			stmt.setString(1, report.result);
			stmt.setString(2, report.telcoinfo);
			setNumber(stmt, 3, mKey);
			stmt.executeUpdate();
			stmt.close();

		} catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
		}

		return 0;
	}

	/**
	 * Overwrites dcnt on the send row; `moveMMSResult` compares that value with repcnt + 1 to
	 * decide completion.
	 */
	public int updateSplitCountAt_OriginalRow(String mKey, int dCnt) throws SQLException, Exception {
		String SQLCommand = "update " + sendTableName + " set dcnt = ?  where mseq = ? ";

		java.sql.PreparedStatement pstmt = null;

		try {
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setInt(1, dCnt);
			setNumber(pstmt, 2, mKey);

			pstmt.executeUpdate();
			pstmt.close();

		} catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
		}

		return 0;
	}

	/**
	 * Sets scnt on the `dongboTableName` row that matches both dkey and dstaddr; zero matches is
	 * not reported.
	 */
	public int updateSplitCountAt_DongboRow(String dKey, String dstAddr, int sCnt) throws SQLException, Exception {
		String SQLCommand = "update " + dongboTableName + " set scnt = ?  where dkey = ? and dstaddr = ?";

		java.sql.PreparedStatement pstmt = null;

		try {
			pstmt = dbCon.prepareStatement(SQLCommand);
			pstmt.setInt(1, sCnt);
			pstmt.setString(2, dKey);
			pstmt.setString(3, dstAddr);
			pstmt.executeUpdate();
			pstmt.close();

		} catch (SQLException e) {
			mLog.put(SQLCommand);
			throw e;
		} catch (Exception e) {
			mLog.put(SQLCommand);
			throw e;
		}

		return 0;
	}

	/**
	 * Writes one "name=>value" line per field to stdout and the log. `filecnt`, `fileloc1`,
	 * `text2` and `sender_key` are not included.
	 */
	private void showFatchData(FetchKData fetchData) {

		if (fetchData == null) {
			System.out.println("fetchData is null !!");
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
			logStr.append("fetchData.k_template_code").append(gbn).append(fetchData.k_template_code).append(gbn2);
			logStr.append("fetchData.k_expiretime").append(gbn).append(fetchData.k_expiretime).append(gbn2);
			logStr.append("fetchData.k_button_name").append(gbn).append(fetchData.k_button_name).append(gbn2);
			logStr.append("fetchData.k_button_url").append(gbn).append(fetchData.k_button_url).append(gbn2);
			logStr.append("fetchData.k_img_link_url").append(gbn).append(fetchData.k_img_link_url).append(gbn2);
			logStr.append("fetchData.k_next_type").append(gbn).append(fetchData.k_next_type).append(gbn2);

			System.out.println(logStr.toString());
			mLog.put(logStr.toString());

		}
	}

	/**
	 * True for null or a zero-length string; whitespace-only strings count as non-empty.
	 */
	private boolean isEmpty(String str) {
		if (str == null || str.length() <= 0)
			return true;
		return false;
	}
	
	private String nullToEmpty(String str) {
		if (str == null)
			return "";
		return str;
	}

	/**
	 * The order must match the ?s in the `moveMMSResult` insert: dstaddr, telecom, result,
	 * server_id from `msgid`, then the mseq filter from `sn`. Both the first insert and the retry
	 * call it.
	 */
	private void bindReportInsert(java.sql.PreparedStatement pstmt, MsgReport mResult) throws SQLException {
		pstmt.setString(1, mResult.dstaddr);
		pstmt.setString(2, mResult.telcoinfo);
		pstmt.setString(3, mResult.result);
		setNumber(pstmt, 4, mResult.msgid);
		setNumber(pstmt, 5, mResult.sn);
	}

	/**
	 * A null value binds SQL NULL as NUMERIC. Otherwise the value is trimmed and parsed as a long,
	 * so " 42 " binds 42. A non-numeric value becomes an SQLException, which keeps it on the
	 * callers' SQLException paths; getDongboInfo, for example, then throws it on.
	 */
	private void setNumber(java.sql.PreparedStatement pstmt, int index, String value) throws SQLException {
		if (value == null) {
			pstmt.setNull(index, java.sql.Types.NUMERIC);
			return;
		}
		try {
			// Values outside the long range also throw `NumberFormatException`, so they become the
			// same `SQLException`.
			pstmt.setLong(index, Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			throw new SQLException("Invalid number: " + value);
		}
	}
}
