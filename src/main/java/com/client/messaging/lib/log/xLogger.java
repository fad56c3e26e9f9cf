/*
 * Singleton logger that formats each message as a timestamped line and appends it to a per-day
 * file itself. On every put it opens a FileWriter in append mode and closes it in finally. init
 * (effective once) or reSet store the directory, prefix and label, rename a leftover undated log
 * in checkupLog and record the time. setLogName then recomputes the dated path before each write.
 * Lines go to standard output instead when logHome is null or setDirection("1") chose terminal
 * mode, and debug output requires a non-zero debugLevel.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class xLogger implements gLogger
{

	private String logHome = null;
	private String logPrefix = null;
	private String linePostfix = null;
	private String writeLogName = null;
	private FileWriter logFile = null;
	private String printTerm = null;
	private long finalWriteTime = 0;
	private int debugLevel = 0; // 0:off, 1:on
	private int initFlag = 0;

	private String linePrefix = null;

	private xLogger()
	{
	}

	private static xLogger instance = new xLogger();

	public static xLogger getInstance()
	{
		return instance;
	}

	public void setDebugLevel(int i)
	{
		debugLevel = i;
	}

	@Override
	public void init(String logh, String logp, String linePost)
	{
		
		// After the first call initFlag blocks further changes; reSet applies new settings without
		// checking it.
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

		// On the first call finalWriteTime is still 0, whose day differs from today, so an
		// existing undated log is renamed before the time is recorded.
		checkupLog();
		setFinal();
		initFlag = 1;
	}
	

	public void reSet(String logh, String logp, String linePost)
	{

		logHome = logh;
		logPrefix = logp;
		linePrefix = logp;
		// The label is stored exactly as given, with no brackets added.
		linePostfix = linePost;
		logFile = null;
		printTerm = "file";
		writeLogName = logHome + "/" + logPrefix;

		checkupLog();
		setFinal();
	}

	private void setFinal()
	{
		finalWriteTime = System.currentTimeMillis();
	}

	@Override
	public void setLinePostfix(String linePost)
	{
		linePostfix = linePost;
	}

	@Override
	public void setDirection(String direction)
	{
		// Only "1" (any case) selects terminal output; nothing but init or reSet restores "file".
		if (direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	}

	// --------------------------------------------------//
	// make logName //
	// --------------------------------------------------//

	@Override
	public void setLogName()
	{
		if (logPrefix == null)
			return;

		SimpleDateFormat df = new SimpleDateFormat(".yyyyMMdd");
		// Prefix "app" yields the directory plus "/app." plus today's yyyyMMdd, so each day's
		// lines land in their own file.
		writeLogName = logHome + "/" + logPrefix + df.format(new Date());
	}

	private void checkupLog()
	{

		try
		{
			Date cDate = new Date(System.currentTimeMillis());
			Date fDate = new Date(finalWriteTime);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

			if (df.format(cDate).equalsIgnoreCase(df.format(fDate)))
				return;

			df = new SimpleDateFormat("yyyy-MM-dd");
			// The backup is the undated path plus today's yyyy-MM-dd, renamed only if the undated
			// file exists and the day changed since finalWriteTime.
			String backupFileName = writeLogName + "." + df.format(new Date());

			File checkLogFile = new File(writeLogName);

			if (checkLogFile.exists() == false)
				return;

			File backupFile = new File(backupFileName);

			checkLogFile.renameTo(backupFile);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void put(String temp, String getLinePrefix)
	{
		setLogName();

		SimpleDateFormat lPrefix = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		// The caller's label replaces linePostfix: label "X" and text "hi" give "<timestamp>
		// X:hi\r\n".
		logMsg.append(lTime + " " + getLinePrefix + ":");
		logMsg.append(temp);
		logMsg.append("\r\n");

		if (logHome == null)
		{
			System.out.print(logMsg);
			return;
		}

		try
		{
			// Only IOException is caught.
			if (printTerm.equalsIgnoreCase("terminal"))
				System.out.print(logMsg);
			else
			{
				// Append mode adds to the end of the day's file, creating it if absent.
				logFile = new FileWriter(writeLogName, true);
				logFile.write(logMsg.toString());
			}
		} catch (IOException e)
		{
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally
		{
			// Close errors are ignored, including on the terminal path where this call opened no
			// writer.
			try
			{
				logFile.close();
			} catch (Exception e)
			{
			}

		}
	}

	@Override
	public synchronized void put(String temp)
	{
		setLogName();

		SimpleDateFormat lPrefix = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(new Date());

		StringBuffer logMsg = new StringBuffer();
		logMsg.append(lTime + " " + linePostfix + ":");
		logMsg.append(temp);
		logMsg.append("\r\n");

		if (logHome == null)
		{
			System.out.print(logMsg);
			return;
		}

		try
		{
			if (printTerm.equalsIgnoreCase("terminal"))
				System.out.print(logMsg);
			else
			{
				logFile = new FileWriter(writeLogName, true);
				logFile.write(logMsg.toString());
			}
		} catch (IOException e)
		{
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally
		{
			try
			{
				logFile.close();
			} catch (Exception e)
			{
			}

		}
	}

	@Override
	public synchronized void debug(String temp)
	{
		// Any non-zero debugLevel lets the message through.
		if (debugLevel == 0)
			return;

		put(temp);
	}

	@Override
	public synchronized void debug(Exception temp)
	{
		if (debugLevel == 0)
			return;

		put(temp);
	}

	@Override
	public synchronized void put(Exception temp)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out);
		temp.printStackTrace(printStream);

		String errString = out.toString();

		put("Exception : " + errString);
	}

}
