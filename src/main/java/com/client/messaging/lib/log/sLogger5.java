/*
 * Singleton logger that turns each message into a timestamped line and either prints it to
 * standard output or passes it to FWriter together with a per-day file path under the log
 * directory. init (effective once) or reSet stores the directory, prefix and label. It then
 * renames a leftover undated log via checkupLog and records the time in setFinal. Every put
 * rebuilds the dated path with setLogName first, so output follows the calendar day. debug
 * forwards to put only while debugLevel is non-zero, and put(Exception) logs the stack trace text.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class sLogger5 implements gLogger {

	private String logHome = null;
	private String logPrefix = null;
	private String linePostfix = null;
	private String writeLogName = null;
	private String printTerm = null;
	private long finalWriteTime = 0;
	private int debugLevel = 0; // 0:off, 1:on
	private int initFlag = 0;

	private FWriter fWriter = null;
	private FileWriter logFile = null;

	private String linePrefix = null;

	private sLogger5() {
	}

	private static sLogger5 instance = new sLogger5();

	public static sLogger5 getInstance() {
		return instance;
	}

	public void setDebugLevel(int i) {
		debugLevel = i;
	}

	public void init(String logh, String logp, String linePost) {

		// Once initFlag is 1, later calls return at once; reSet is the way to change settings
		// afterwards.
		if (initFlag == 1) {
			return;
		}
		logHome = logh;
		logPrefix = logp;
		linePrefix = logp;
		linePostfix = linePost;
		logFile = null;
		printTerm = "file";

		writeLogName = logHome + "/" + logPrefix;

		// fWriter is fetched only here, so file output needs init to have run, not just reSet.
		fWriter = FWriter.getInstance();

		// checkupLog runs before setFinal so it compares with the previous write time; on the
		// first call that time is 0, an epoch day that differs from today, so an existing undated
		// file is renamed.
		checkupLog();

		setFinal();

		initFlag = 1;
	}

	public void reSet(String logh, String logp, String linePost) {

		logHome = logh;
		logPrefix = logp;
		linePrefix = logp;
		// Only a trimmed length above 1 gets brackets: "AB" becomes "[AB]", while "A" or blanks
		// give an empty label; init stores the label unchanged.
		if (linePost.trim().length() > 1)
			linePostfix = "[" + linePost + "]";
		else
			linePostfix = "";
		logFile = null;
		printTerm = "file";
		writeLogName = logHome + "/" + logPrefix;

		checkupLog();

		setFinal();

	}

	private void setFinal() {
		finalWriteTime = System.currentTimeMillis();
	}

	public void setLinePostfix(String linePost) {
		linePostfix = linePost;
	}

	public void setDirection(String direction) {
		// Only "1" (any case) switches to terminal; other values leave the mode as it is, and only
		// init or reSet set it back to "file".
		if (direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	}

	// --------------------------------------------------//
	// make logName //
	// --------------------------------------------------//

	public void setLogName() {
		if (logPrefix == null)
			return;
		SimpleDateFormat df = new SimpleDateFormat(".yyyyMMdd");
		// Prefix "app" gives the directory plus "/app." plus today's yyyyMMdd; a null prefix keeps
		// the previous name.
		writeLogName = logHome + "/" + logPrefix + df.format(new Date());
	}

	private void checkupLog() {

		try {
			Date cDate = new Date(System.currentTimeMillis());
			Date fDate = new Date(finalWriteTime);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

			if (df.format(cDate).equalsIgnoreCase(df.format(fDate)))
				return;

			df = new SimpleDateFormat("yyyy-MM-dd");
			// The backup name uses today's date as yyyy-MM-dd, not the day of finalWriteTime.
			String backupFileName = writeLogName + "." + df.format(new Date());

			File checkLogFile = new File(writeLogName);

			if (checkLogFile.exists() == false)
				return;

			File backupFile = new File(backupFileName);

			checkLogFile.renameTo(backupFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void put(String temp, String getLinePrefix) {

		setLogName();

		SimpleDateFormat lPrefix = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		// Label "[AB]" and text "hi" give "<timestamp> [AB]:hi\r\n"; this overload takes the label
		// from the caller instead of linePostfix.
		logMsg.append(lTime + " " + getLinePrefix + ":");
		logMsg.append(temp);
		logMsg.append("\r\n");

		try {
			// Terminal mode prints the same formatted line to standard output.
			if (printTerm.equalsIgnoreCase("terminal"))
				System.out.print(logMsg);
			else
				fWriter.write(writeLogName, logMsg.toString());
		} catch (IOException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	public synchronized void put(String temp) {

		setLogName();

		SimpleDateFormat lPrefix = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		logMsg.append(lTime + " " + linePostfix + ":");
		logMsg.append(temp);
		logMsg.append("\r\n");

		// With no log directory set, as before init or reSet, lines go to standard output.
		if (logHome == null) {
			System.out.print(logMsg);
			return;
		}

		try {
			if (printTerm.equalsIgnoreCase("terminal"))
				System.out.print(logMsg);
			else
				fWriter.write(writeLogName, logMsg.toString());
		} catch (IOException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (NullPointerException e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void debug(String temp) {
		if (debugLevel == 0)
			return;

		put(temp);
	}

	@Override
	public synchronized void debug(Exception temp) {
		if (debugLevel == 0)
			return;

		put(temp);
	}

	@Override
	public synchronized void put(Exception temp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out);
		// Printing into a byte buffer turns the multi-line trace into one entry behind a single
		// timestamp.
		temp.printStackTrace(printStream);

		String errString = out.toString();

		put("Exception : " + errString);
	}

}
