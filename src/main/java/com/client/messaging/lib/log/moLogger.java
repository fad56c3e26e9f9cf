/*
 * Writes timestamped log lines to a per-day file or to standard output from one shared instance.
 * init must run first: it stores the directory and prefixes, renames an existing dateless base
 * file via checkupLog, and records the init time. Each put rebuilds the dated file name, formats
 * one line and appends it with a new FileWriter.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

/* 
 * mt, moMessage Logger
 * */
public class moLogger implements gLogger {
	
	private String			logHome			= null;
	private String			logPrefix		= null;
	private String			linePrefix		= null;
	private String			linePostfix		= null;
	private String			writeLogName	= null;
	private FileWriter		logFile			= null;
	private String			printTerm		= null;
	private long			finalWriteTime	= 0;
	
	/**
	 * Zero disables both debug methods; any other value enables them.
	 */
	private int				debugLevel		= 0;

	private static moLogger instance = new moLogger();
	
	public static moLogger getInstance()
	{
		return(instance);
	}
	
	public void setDebugLevel(int debugLevel)
	{
		this.debugLevel = debugLevel;
	}
	
	public void init(String logHome, String logPrefix, String linePostfix)
	{
		this.logHome	= logHome;
		// The trailing dot makes setLogName produce names like "msg.yyyyMMdd", while linePrefix
		// keeps the bare prefix for the start of each line.
		this.logPrefix	= logPrefix+".";
		this.linePrefix	= logPrefix;
		
		this.linePostfix = linePostfix;
		this.logFile	 = null;

		printTerm		 = "file";
		
		// Until setLogName runs this is the dateless base such as "/app/log/msg.", the file
		// checkupLog looks at; setFinal comes after because checkupLog compares against the
		// previous init time.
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
		this.linePostfix = linePostfix;
	}
	
	public void setDirection(String direction)
	{
		// Only "1" switches to standard output; only a later init sets file mode again.
		if(direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	
	}
	
	public void setLogName()
	{	
		// Called from every put, so a line written after midnight goes to the next day's file.
		if(logPrefix.length() < 1 ) return;
		SimpleDateFormat df = null;
		df = new SimpleDateFormat("yyyyMMdd");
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
			
			// Returns when the previous init was on today's date; on the first init finalWriteTime
			// is 0, so an existing base file is renamed to base plus "." plus today's yyyyMMdd.
			if(df.format(cDate).equalsIgnoreCase(df.format(fDate))) return;

			df2 = new SimpleDateFormat("yyyyMMdd");
			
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
		
		// The line reads "msg:yyyy-MM-dd HH:mm:ss.SSS B1:text" plus CRLF, where this call's
		// linePostfix argument replaces the stored one.
		logMsg.append(linePrefix+":"+lTime+" "+linePostfix+":");
		logMsg.append(logStr);
		logMsg.append("\r\n");
		
		try {
			// Terminal mode prints the same formatted line to standard output.
			if(printTerm.equalsIgnoreCase("terminal")){
				System.out.print(logMsg);
			}
			else{
				logFile = new FileWriter(writeLogName,true);
				logFile.write(logMsg.toString());
			}
		} catch (IOException ioException) {
			System.out.println("logfile write error!!!");
			System.out.println(ioException.getMessage());
			ioException.printStackTrace();
		} finally{
			// logFile is a shared field, so in terminal mode it may be null or an already closed
			// writer; the empty catch absorbs either case.
			try{logFile.close();}catch(Exception ie){}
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
		
		logMsg.append(linePrefix+":"+lTime+" "+linePostfix+":");
		logMsg.append(logStr);
		logMsg.append("\r\n");
		
		// Without a home directory the line goes to standard output whatever the mode.
		if(logHome == null) {
			System.out.print(logMsg);
			return;
		}
	
		try {
			if(printTerm.equalsIgnoreCase("terminal")){
				System.out.print(logMsg);
			}
			else{
				logFile = new FileWriter(writeLogName,true);
				logFile.write(logMsg.toString());
			}
		} catch (IOException ioException) {
			System.out.println("logfile write error!!!");
			System.out.println(ioException.getMessage());
			ioException.printStackTrace();
		} finally{
			try{logFile.close();}catch(Exception ie){}
		}
	}	
	
	public synchronized void debug(String logStr)
	{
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
        // The stack trace is rendered into memory so one put call logs it after "Exception : ".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(out);
        e.printStackTrace(printStream);
        
        String errString = out.toString();
        put("Exception : " + errString );
    }	
}
