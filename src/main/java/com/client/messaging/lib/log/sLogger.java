/*
 * Writes timestamped log lines to a per-day file or to standard output through one instance
 * reachable only via getInstance. init takes effect once, guarded by initFlag, while reSet repeats
 * the same setup every time. Each put rebuilds the dated file name, formats "prefix:time
 * postfix:text" and appends it through a fresh FileWriter.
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
 * init 메소드가 동시에 중복호출되면 최초 호출된 prefix/postfix 설정을 따라감
 * */
public class sLogger {
	
	private String			logHome			= null;
	private String			logPrefix		= null;
	private String			linePrefix		= null;
	private String			linePostfix		= null;
	private String			writeLogName	= null;
	private FileWriter		logFile			= null;
	private String			printTerm		= null;
	private long			finalWriteTime	= 0;
	
	private int				debugLevel		= 0;
	/**
	 * Set to 1 at the end of init; reSet neither reads nor changes it, so after a reSet further
	 * init calls still return at once.
	 */
	private int				initFlag		= 0;

	private static sLogger instance = new sLogger();
	
	private sLogger() {		
	}
	
	public static sLogger getInstance()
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
		// Appending the dot here yields file names like "msg.yyyyMMdd" once setLogName adds the
		// date.
		this.logPrefix	= logPrefix+".";
		this.linePrefix	= logPrefix;
		
		this.linePostfix = linePostfix;
		this.logFile	 = null;

		printTerm		 = "file";
		
		writeLogName = this.logHome + "/" + this.logPrefix;
		checkupLog();
		
		setFinal();
		
		initFlag = 1;
	}

	
	/**
	 * Same steps as init without the guard; checkupLog renames the base file only when the last
	 * init or reSet was on an earlier day, because finalWriteTime still holds that time.
	 */
	public void reSet(String logHome, String logPrefix, String linePostfix)
	{
		// 로그 초기화를 강제로 다시한다. 
		this.logHome	= logHome;
		this.logPrefix	= logPrefix+".";
		this.linePrefix	= logPrefix;
		
		this.linePostfix = linePostfix;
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
		this.linePostfix = linePostfix;
	}
	
	public void setDirection(String direction)
	{
		// Any value other than "1" keeps the current mode; a null direction throws.
		if(direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	
	}
	
	public void setLogName()
	{	
		// The length check passes whenever init or reSet ran, since the stored prefix then ends
		// with a dot.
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
			
			if(df.format(cDate).equalsIgnoreCase(df.format(fDate))) return;

			df2 = new SimpleDateFormat("yyyyMMdd");
			
			// For base "/app/log/msg." the backup becomes "/app/log/msg.." plus today's yyyyMMdd,
			// two dots because the base already ends with one.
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
		// Refreshing the name on each call makes writes after midnight go to the new day's file.
		setLogName();
		SimpleDateFormat lPrefix = null;
		java.util.Date now=new java.util.Date();
		lPrefix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(now);
		StringBuffer logMsg = new StringBuffer();
		
		// The linePostfix argument, not the stored field, follows the timestamp in this overload.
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
		} catch (IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		} finally{
			// In terminal mode logFile may be null or a writer closed earlier; the empty catch
			// ignores either.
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

		// With no home directory the line is printed to standard output even in file mode.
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
				// Here close is inside the try, so a close failure is reported by the catches
				// below, not swallowed. A failed write is closed in the finally block.
				logFile.close();
			}
		}catch (IOException ie) {
			System.out.println("logfile write error!!!");
			System.out.println(ie.getMessage());
			ie.printStackTrace();
		}catch (Exception e) {
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally{
			// FileWriter ignores a second close, so this only matters when write failed before the
			// inner close.
			try{logFile.close();}catch(Exception ie){}
		}
	}	
	
	public synchronized void debug(String logStr)
	{
		// Any nonzero debugLevel lets debug lines through; the default 0 drops them.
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(out);
        // Capturing the trace in memory lets one put call log the whole trace after "Exception :
        // ".
        e.printStackTrace(printStream);
        
        String errString = out.toString();
        put("Exception : " + errString );
    }	
}
