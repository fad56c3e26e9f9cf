/*
 * Writes timestamped log lines through one eagerly created shared instance, to standard output or
 * through an FWriter into a file named for the day. init has to run first and works only once. It
 * sets the home directory, prefix, line tag, writer and file output, while reSet can later change
 * the directory and prefix. Setup renames an undated home/prefix file to a dated backup. Every put
 * derives the day's file name, builds a line ending in CRLF and writes it, catching and printing
 * any failure.
 */
package com.client.messaging.lib.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class sLogger4 implements gLogger {
	//log family variable
	private              String             logHome            =  null;
	private              String             logPrefix          =  null;
	private              String             linePostfix        =  null;
	private              String             writeLogName       =  null;
	private              String             printTerm          =  null;
	/**
	 * The first checkupLog runs while this is still 0, a day that never matches today, so it
	 * always checks for the undated file.
	 */
	private              long               finalWriteTime     =  0;
	/**
	 * Nonzero enables both debug methods; zero silences them.
	 */
	private              int                debugLevel         =  0;
	private              int                initFlag           =  0;
	private              FWriter            fWriter            =  null;
	private				 FileWriter			logFile				= null;
	
	private              String             linePrefix         =  null;

	private static sLogger4 instance = new sLogger4();

	private sLogger4(){
	}

	public static sLogger4 getInstance(){
		return instance;
	}

	public void setDebugLevel(int debugLevel){
		this.debugLevel=debugLevel;
	}

	 /**
	  * Returns at once after the first call. The postfix must be non-null; only a trimmed length
	  * of 2 or more keeps it, wrapped as in "AB" to "[AB]".
	  */
	 public void init(String logHome, String logPrefix, String linePostfix){
		if(initFlag == 1) return;

		this.logHome=logHome;
		this.logPrefix=logPrefix;
		this.linePrefix = logPrefix;
		if(linePostfix.trim().length()>1)
			this.linePostfix = "["+linePostfix+"]";
		else
			 this.linePostfix = "";

		logFile = null;
		printTerm = "file";
		writeLogName=this.logHome+"/"+this.logPrefix;
		fWriter=FWriter.getInstance();
		// The day comparison inside needs the old finalWriteTime, so setFinal must follow it.
		checkupLog();
		setFinal();

		initFlag=1;
	}
	
	/**
	 * Repeats init's setup without the guard, keeping the existing fWriter and resetting output to
	 * file.
	 */
	public void reSet(String logHome, String logPrefix, String linePostfix){
		this.logHome=logHome;
		this.logPrefix=logPrefix;
		this.linePrefix = logPrefix;
		if(linePostfix.trim().length()>1)
			this.linePostfix = "["+linePostfix+"]";
		else 
			this.linePostfix = "";

		logFile = null;
		printTerm = "file";
		writeLogName=this.logHome+"/"+this.logPrefix;
		checkupLog();
		setFinal();
		
	}

	private void setFinal(){
		finalWriteTime = System.currentTimeMillis();
	}

	public void setLinePostfix(String linePostfix){
		this.linePostfix = linePostfix;
	}

	/**
	 * Only "1", ignoring case, switches output to the terminal; any other value leaves it
	 * unchanged.
	 */
	public void setDirection(String direction){
		if(direction.equalsIgnoreCase("1"))
			printTerm = "terminal";
	}

	/**
	 * Recomputed on every put, so each day writes to a new file, for example logs/app.yyyyMMdd; a
	 * null prefix keeps the old name.
	 */
	public void setLogName(){

		if(logPrefix==null)return;

		SimpleDateFormat df = new SimpleDateFormat(".yyyyMMdd");
		writeLogName=logHome+"/"+logPrefix+df.format(new Date());
	}

	// Renames the existing log file to a dated backup when the day differs from the last write
	private void checkupLog(){
		try{
			long tmp = System.currentTimeMillis();
			Date cDate = new Date(tmp);
			Date fDate = new Date(finalWriteTime);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			if(df.format(cDate).equalsIgnoreCase(df.format(fDate)))return;

			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			// The backup is named logs/app.yyyy-MM-dd for home logs and prefix app.
			String backupFileName = writeLogName+"."+df2.format(new Date());
			File checkLogFile = new File(writeLogName);
			if(!checkLogFile.exists())return;

			File backupFile = new File(backupFileName);
			checkLogFile.renameTo(backupFile);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the given postfix instead of the stored tag, so the line reads timestamp, space,
	 * postfix, colon and message.
	 */
	public synchronized void put(String logStr, String linePostfix){
		setLogName();
		SimpleDateFormat lPrefix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(new Date());
	    StringBuffer logMsg = new StringBuffer();
	    logMsg.append(lTime+" "+linePostfix+":");
	    logMsg.append(logStr);
	    logMsg.append("\r\n");



		// Every exception is caught, printed and dropped, so a write failure never propagates.
		try{
			if(printTerm.equalsIgnoreCase("terminal"))
				System.out.print(logMsg);
			else {
				fWriter.write(writeLogName, logMsg.toString());
			}
		}catch(IOException e){
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}catch(NullPointerException e){
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public synchronized void put(String logStr) {
		setLogName();
		SimpleDateFormat lPrefix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lTime = lPrefix.format(new Date());
	    StringBuffer logMsg = new StringBuffer();
	    logMsg.append(lTime+" "+linePostfix+":");
	    logMsg.append(logStr);
	    logMsg.append("\r\n");
	    
	    // logHome, printTerm and fWriter stay null until init, and this branch prints to standard
	    // output without using them.
	    if(logHome == null){
	    	System.out.print(logMsg);
	    	return;
	    }
	    
		try{
			if(printTerm.equalsIgnoreCase("terminal")) {
				System.out.print(logMsg);
			}
			else {
				fWriter.write(writeLogName, logMsg.toString());
			}
		}catch(IOException e){
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}catch(NullPointerException e){
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			System.out.println("logfile write error!!!");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public synchronized void debug(String logStr){
		if(debugLevel == 0) return;

		put(logStr);
	}
	
	public synchronized void debug(Exception e){
		if (debugLevel == 0) return;
		put(e);
	}


	/**
	 * Turns the full stack trace into text and logs it as one entry through put(String),
	 * regardless of debug level.
	 */
	public synchronized void put(Exception e) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out);
		e.printStackTrace(printStream);
		String errString = out.toString();

		put("Exception : "+errString);
	}

}
