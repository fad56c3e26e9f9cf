/*
 * Writes timestamped log lines, without the line prefix, to a per-day file or standard output, and
 * is the logger GetLogger returns for index 1. init applies once under initFlag, reSet repeats it
 * unconditionally, and every file write goes through the shared FWriter, whose lock serialises
 * appends from all its callers.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

public class sLogger1 implements gLogger {
	
	private String			logHome			= null;
	private String			logPrefix		= null;
	private String			linePostfix		= null;
	private String			writeLogName	= null;
	private String			printTerm		= null;
	private long			finalWriteTime	= 0;
	
	private int				debugLevel		= 0;
	private int				initFlag		= 0;
	
	/**
	 * Assigned only in init, so file writes rely on init having run at least once.
	 */
	private FWriter			fWriter			= null;
	private FileWriter		logFile			= null;

	private String linePrefix				= null;
	
	private static sLogger1 instance = new sLogger1();
	
	private sLogger1() {		
	}
	
	public static sLogger1 getInstance()
	{
		return(instance);
	}
	
	public void setDebugLevel(int debugLevel)
	{
		this.debugLevel = debugLevel;
	}
	
	public void init(String logHome, String logPrefix, String linePostfix)
	{	
		if (initFlag == 1) return;
		
		this.logHome	= logHome;
		// No trailing dot here; setLogName's date pattern supplies it, giving names like
		// "msg.yyyyMMdd".
		this.logPrefix	= logPrefix;
		this.linePrefix	= logPrefix;
		
		// Postfixes shorter than two trimmed characters are dropped: "B1" becomes "[B1]", while
		// "B" or "" becomes empty; a null postfix throws.
		if(linePostfix.trim().length() > 1)
		{
			this.linePostfix = "["+linePostfix+"]";
		}
		else
		{
			this.linePostfix = "";
		}
		this.logFile	 = null;

		printTerm		 = "file";
		
		// Until the first put calls setLogName, writeLogName is the dateless base that checkupLog
		// renames.
		writeLogName = this.logHome + "/" + this.logPrefix;
		fWriter = FWriter.getInstance();
		checkupLog();
		
		setFinal();
		
		initFlag = 1;
	}

	
	public void reSet(String logHome, String logPrefix, String linePostfix)
	{
		// 로그 초기화를 강제로 다시한다. 
		this.logHome	= logHome;
		this.logPrefix	= logPrefix;
		this.linePrefix	= logPrefix;
		
		if(linePostfix.trim().length() > 1)
		{
			this.linePostfix = "["+linePostfix+"]";
		}
		else
		{
			this.linePostfix = "";
		}
		this.logFile	 = null;

		printTerm		 = "file";
		
		writeLogName = this.logHome + "/" + this.logPrefix;
		checkupLog();
		
		setFinal();
	}
	
	private void setFinal()
	{
		finalWriteTime = System.currentTimeMillis();
	}
	
	public void setLinePostfix(String linePostfix)
	{
		// Stored as given, without the brackets init and reSet add.
		this.linePostfix = linePostfix;
	}
	
	public void setDirection(String direction)
	{
		if(direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	
	}
	
	public void setLogName()
	{	
		// logPrefix is null until init or reSet sets it, so setLogName does nothing before that.
		if(logPrefix == null) return;
		SimpleDateFormat df = null;
		df = new SimpleDateFormat(".yyyyMMdd");
		writeLogName = logHome + "/"+ logPrefix + df.format(new java.util.Date());
	}
	
	private void checkupLog()
	{
		try {
			java.util.Date cDate = new java.util.Date(System.currentTimeMillis());
			java.util.Date fDate = new java.util.Date(finalWriteTime);
			SimpleDateFormat df;
			SimpleDateFormat df2;
			
			df = new SimpleDateFormat("yyyyMMdd");
			
			if(df.format(cDate).equalsIgnoreCase(df.format(fDate))) return;

			// Backups here use a dashed date, so base "/app/log/msg" becomes
			// "/app/log/msg.yyyy-MM-dd"; the rename runs only when the previous init or reSet fell
			// on an earlier day.
			df2 = new SimpleDateFormat("yyyy-MM-dd");
			
			String	backupFileName = writeLogName + "." + df2.format(new java.util.Date());
			
		    File checkLogFile = new File(writeLogName);
		    
		    if(!checkLogFile.exists()) return;

		    File backupFile = new File(backupFileName);
		    checkLogFile.renameTo(backupFile);
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void put(String logStr, String linePostfix)
	{
		setLogName();
		SimpleDateFormat lPrefix = null;
		java.util.Date now=new java.util.Date();
		lPrefix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(now);
		StringBuffer logMsg = new StringBuffer();
		// line prefix is not written
		logMsg.append(lTime+" "+linePostfix+":");
		logMsg.append(logStr);
		logMsg.append("\r\n");
		
		try {
			if(printTerm.equalsIgnoreCase("terminal")){
				System.out.print(logMsg);
			}
			else{
				// FWriter opens, writes and closes the file per call, so no writer stays open
				// between lines.
				fWriter.write(writeLogName,logMsg.toString());
			}
		}catch (IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}catch (NullPointerException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}catch (Exception ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}
	}
	
	public synchronized void put(String logStr)
	{
		setLogName();
		SimpleDateFormat lPrefix = null;
		java.util.Date now=new java.util.Date();
		lPrefix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(now);
		StringBuffer logMsg = new StringBuffer();
		
		// line prefix is not written
		logMsg.append(lTime+" "+linePostfix+":");
		logMsg.append(logStr);
		logMsg.append("\r\n");

		// Without a home directory the line goes to standard output even in file mode.
		if(logHome == null) {
			System.out.print(logMsg);
			return;
		}
	
		try {
			if(printTerm.equalsIgnoreCase("terminal")){
				System.out.print(logMsg);
			}
			else{
				fWriter.write(writeLogName,logMsg.toString());				
			}
		}catch (IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}catch (NullPointerException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}catch (Exception ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}
	}	
	
	public synchronized void debug(String logStr)
	{
		// Debug lines pass only when debugLevel is nonzero.
		if(this.debugLevel == 0) return;
		put(logStr);
	}
	
	public synchronized void debug(Exception e)
	{
		if(this.debugLevel == 0) return;
		
		put(e);
	}
	
	public synchronized void put(Exception e)
    {
        // The trace is rendered into memory so a single put logs it after "Exception : ".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(out);
        e.printStackTrace(printStream);
        
        String errString = out.toString();
        put("Exception : " + errString );
    }	
}
