/*
 * Each insert method flattens one MO delivery into 20 string values in MO_COLUMNS order, and
 * insertMO binds them plus the receive time into one prepared insert. On a SQL error,
 * isTableMissing decides by dbmsType whether to create the table and try once more. The result is
 * 0 on success and -1 otherwise.
 */
package com.client.messaging.lib.dbms;

import com.client.messaging.lib.info.MMSMODeliver;
import com.client.messaging.lib.info.SMSMODeliver;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stores received MO messages in the MO table that setMOTableName names, creating it from
 * tbl_mo_queue.sql when it is missing.
 */
public class MODbms extends CommonDbms
{
	/**
	 * There are 21 columns: the 20 values of the insert methods, in this order, then recv_time,
	 * which insertMO fills with the current time.
	 */
	private static final String MO_COLUMNS = "msg_type,sid,oaaddr,daaddr,callback,sn,subject,telcoinfo,text,filecnt,"
			+ "fileloc1,fileloc2,fileloc3,fileloc4,fileloc5,fileloc6,fileloc7,fileloc8,fileloc9,fileloc10,recv_time";

	public MODbms(String prjHome, int nLogger)
	{
		super(prjHome, nLogger);
	}

	public int insertSMSMODeliver(SMSMODeliver mo)
	{
		// msg_type "1" marks SMS. It has no subject or files, so filecnt is "0" and every location
		// is null.
		return insertMO(new String[] { "1", mo.tid, mo.oaaddr, mo.daaddr, mo.callback, mo.sn, null, mo.telcoinfo,
				mo.text, "0", null, null, null, null, null, null, null, null, null, null });
	}

	public int insertMMSMODeliver(MMSMODeliver mo)
	{
		return insertMO(new String[] { "2", mo.sid, mo.oaaddr, mo.daaddr, mo.callback, mo.sn, mo.subject, mo.telcoinfo,
				mo.text, mo.filecnt, mo.fileloc1, mo.fileloc2, mo.fileloc3, mo.fileloc4, mo.fileloc5,
				mo.fileloc6, mo.fileloc7, mo.fileloc8, mo.fileloc9, mo.fileloc10 });
	}

	private int insertMO(String[] values)
	{
		if (dbCon == null) return -1;
		setMOTableName();
		// One "?" plus one more per value: 20 values give 21 placeholders, and the last one is for
		// recv_time.
		String SQLCommand = "insert into " + MOTableName + " (" + MO_COLUMNS + ") values (?"
				+ ",?".repeat(values.length) + ")";

		for (int tries = 0; tries < 2; tries++)
		{
			PreparedStatement stmt = null;
			try
			{
				stmt = dbCon.prepareStatement(SQLCommand);
				for (int i = 0; i < values.length; i++)
					stmt.setString(i + 1, values[i]);
				stmt.setTimestamp(values.length + 1, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
				lastDbmsJobTime = System.currentTimeMillis() / 1000;
				mLog.put("MO insert success => [" + MOTableName + "] sn[" + values[5] + "]");
				return 0;
			}
			catch (SQLException e)
			{
				mLog.put(SQLCommand);
				mLog.put(e);
				// A missing table is created once, the way the senders create theirs.
				if (tries > 0 || !isTableMissing(e) || createTable("mo") < 0)
					return -1;
			}
			finally
			{
				if (stmt != null)
					try { stmt.close(); }
					catch (SQLException e) { mLog.put(e.getMessage()); }
			}
		}
		return -1;
	}

	// The per-dbms "table does not exist" codes the senders check before createTable.
	private boolean isTableMissing(SQLException e)
	{
		// Case 8 checks the SQLState and the others check the vendor error code. An unknown type
		// never counts as missing, so its first error returns -1.
		switch (dbmsType)
		{
			case 1: return e.getErrorCode() == 942;
			case 2: return e.getErrorCode() == 1146;
			case 3:
			case 4: return e.getErrorCode() == 208;
			case 5: return e.getErrorCode() == -204;
			case 6: return e.getErrorCode() == -206;
			case 7: return e.getErrorCode() == -8033;
			case 8: return "42P01".equals(e.getSQLState());
			default: return false;
		}
	}
}
