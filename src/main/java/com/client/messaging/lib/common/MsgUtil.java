/*
 * Static helpers for pausing the thread and for working with timestamps in the 14-digit
 * yyyyMMddHHmmss form. They produce that form, shift it by a number of seconds, compare two such
 * strings, and convert it to and from a quoted SQL date-time literal. The remaining helpers split
 * a path into its file name or extension and pull the month digits out of a timestamp. Each
 * formatting method builds its own SimpleDateFormat per call, so no formatter is shared between
 * threads.
 */
package com.client.messaging.lib.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgUtil {

	/**
	 * Sleeps sec seconds and returns 0. On interruption it sets the thread's interrupt flag again
	 * and returns -1. Other exceptions, such as the IllegalArgumentException a negative argument
	 * causes, are printed and still give 0.
	 */
	public static final int sleep(int sec) {
		try {
			Thread.sleep(1000 * sec);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Waits by polling the clock instead of sleeping; for example sec = 2 loops until 2000 ms have
	 * passed. currTime starts at 0, so the first check always enters the loop.
	 */
	public static final int sleep2(int sec) {
		int msec = sec * 1000;
		long saveTime = System.currentTimeMillis();
		long currTime = 0;
		while ((currTime - saveTime) < msec) {
			currTime = System.currentTimeMillis();
		}
		return 0;
	}

	/**
	 * Only InterruptedException is caught, and it gives -1; a negative msec lets
	 * IllegalArgumentException propagate to the caller.
	 */
	public static final int msleep(int msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Returns the current local time as yyyyMMddHHmmss; characters 8 to 11 are the hour and
	 * minute, which isBlockTime in ReadConfig relies on.
	 */
	public static final synchronized String getCurrentDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date());
	}
	
	/**
	 * The argument is multiplied by 1000, so 60 gives the epoch milliseconds of one minute before
	 * now.
	 */
	public static final synchronized long getRelativeTimeSec(int mSec) {
		long miliSec = 1000 * mSec;
		return Math.abs(System.currentTimeMillis() - miliSec);
	}	
	
	/**
	 * Formats the same shifted instant as getRelativeTimeSec in yyyyMMddHHmmss, for example 3600
	 * gives the timestamp one hour earlier.
	 */
	public static final synchronized String getRelativeDate(int mSec) {
		long miliSec = 1000 * mSec;
		long millis = System.currentTimeMillis() - miliSec;
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(new Date(millis));
	}		

	/**
	 * Returns strDate1 minus strDate2 in whole seconds, so the result is positive when the first
	 * is later; two times on the same day ending 120010 and 120000 give 10. It returns -1 when the
	 * first year is below 2000 or not numeric, and 0 when either string fails to parse.
	 */
	public static final synchronized int compareDateTime(String strDate1, String strDate2) {
		String strYear = strDate1.substring(0, 4);
		int intYear;
		try {
			intYear = Integer.parseInt(strYear);
			if (intYear < 2000) {
				System.out.println("request_time out of date!! => [" + strYear + "]");
				return -1;
			}
		} catch (NumberFormatException e) {
			System.out.println("Bed request time !! => [" + strYear + "]");
			return -1;
		}

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");

		int intTime1;
		int intTime2;

		try {
			Date tDate1 = sdf1.parse(strDate1);
			Date tDate2 = sdf2.parse(strDate2);

			// Epoch milliseconds are cut to seconds before the subtraction.
			intTime1 = (int) (tDate1.getTime() / 1000);
			intTime2 = (int) (tDate2.getTime() / 1000);

		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}

		return intTime1 - intTime2;
	}

	/**
	 * Needs at least 14 characters and reshapes the form YYYYMMDDhhmmss into the quoted text
	 * 'YYYY-MM-DD hh:mm:ss'; anything after position 14 is ignored.
	 */
	public static final String convertSQLDate(String strDate) {
		String sqlDate = null;
		sqlDate = "'";
		sqlDate += strDate.substring(0, 4);

		sqlDate += "-";

		sqlDate += strDate.substring(4, 6);

		sqlDate += "-";

		sqlDate += strDate.substring(6, 8);

		sqlDate += " ";

		sqlDate += strDate.substring(8, 10);

		sqlDate += ":";

		sqlDate += strDate.substring(10, 12);

		sqlDate += ":";

		sqlDate += strDate.substring(12, 14);

		sqlDate += "'";

		return sqlDate;
	}

	/**
	 * Keeps only the ASCII digits, in order, so a literal made by convertSQLDate becomes 14 digits
	 * again; "12:34:56" gives "123456".
	 */
	public static final String convertStrDate(String sqlDate) {
		int i;
		int dlen = 0;

		dlen = sqlDate.length();

		char[] tmpStrArr = new char[dlen + 1];
		char tmpChar;
		int j = 0;

		for (i = 0; i < dlen; i++) {
			tmpChar = sqlDate.charAt(i);

			if (tmpChar >= '0' && tmpChar <= '9') {
				tmpStrArr[j++] = tmpChar;
			}
		}

		// only the collected digits, without the unused tail of the buffer
		return new String(tmpStrArr, 0, j);
	}

	/**
	 * Scans from the end for the last '/' or '\' and returns the text after it, for example
	 * "a/b/c.txt" gives "c.txt". Index 0 is never tested, so "/x" comes back unchanged, and a
	 * trailing separator gives "".
	 */
	public static String getFileName(String fileName) {
		int findExtIdx = 0;
		int strLen = fileName.length();
		for (int i = strLen - 1; i > 0; i--) {
			if (fileName.charAt(i) == '\\' || fileName.charAt(i) == '/') {
				findExtIdx = i;
				break;
			}
		}

		if (findExtIdx != 0) {
			return fileName.substring(findExtIdx + 1, strLen);
		}

		return fileName;
	}

	/**
	 * Returns the text after the last '.', so "a.b.jpg" gives "jpg"; with no dot, or a dot only at
	 * index 0, it returns "".
	 */
	public static String getFileExtentionName(String fileName) {
		int findExtIdx = 0;
		int strLen = fileName.length();
		for (int i = strLen - 1; i > 0; i--) {
			if (fileName.charAt(i) == '.') {
				findExtIdx = i;
				break;
			}
		}

		if (findExtIdx != 0) {
			return fileName.substring(findExtIdx + 1, strLen);
		}

		return "";
	}

	/**
	 * Returns characters 4 and 5 of a yyyyMMdd... string; a string shorter than 6 characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String getMonthFromDateString(String dateFormat) {
		if (dateFormat == null) {
			return null;
		}
		
		return dateFormat.substring(4, 6);
	}
	
	/**
	 * Adds one to the month and pads it to two digits: "09" gives "10", and "12" or any larger
	 * value wraps to "01". Non-numeric or too-short input prints the exception and gives null.
	 */
	public static String getNextMonthFromDateString(String dateFormat) {
		if (dateFormat == null) {
			return null;
		}		
		
		try {
			String strNextMonth = null;
			int nextMonth = Integer.parseInt(dateFormat.substring(4, 6));
			if (nextMonth >= 12) {
				nextMonth = 1;
			} else {
				nextMonth++;
			}
			
			if (nextMonth < 10) {
				strNextMonth = "0" + nextMonth;
			} else {
				strNextMonth = nextMonth + "";
			}
			
			
			return strNextMonth;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
