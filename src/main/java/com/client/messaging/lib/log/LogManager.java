/*
 * Deletes old log files from one directory. Callers register accepted prefixes with putLogPrefix;
 * deleteLog then checks each file's name pattern and prefix, compares its last-modified day with a
 * cutoff keepDay days back, and deletes older ones, reporting each outcome through the index-0
 * logger.
 */
package com.client.messaging.lib.log;

import com.client.messaging.lib.regex.CPattern;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.commons.lang.time.DateFormatUtils;

public class LogManager
{
	private String logHome				= null;
	private	int	keepDay					= 60;
	/**
	 * Starts empty, and isLogPrefix is then false for every name, so deleteLog removes nothing
	 * until a prefix is registered.
	 */
	private Vector<String> prefixSet	= null;
	private gLogger mLog				= null;
		
	public LogManager(String logHome, int keepDay)
	{
		this.logHome	= logHome;
		this.keepDay	= keepDay;
		
		prefixSet		= new Vector<String>(10, 1);
		mLog			= GetLogger.get(0);
	}
	
	public void putLogPrefix(String logPrefix)
	{
		prefixSet.addElement(logPrefix);
	}
	
	public boolean isLogPrefix(String lPrefix)
	{
		if (prefixSet.size() == 0) return false;
		
		int vSize = prefixSet.size();
		int lPrefixLength = lPrefix.length();
		for(int i = 0; i < vSize; i++)
		{
			// True when some registered prefix begins with lPrefix, ignoring case: registered
			// "msg" matches "MS", but not "msgx", which is longer.
			if(prefixSet.get(i).toString().length() >= lPrefixLength 
					&& prefixSet.get(i).toString().substring(0, lPrefixLength).equalsIgnoreCase(lPrefix))
			{
				return true;
			}
		}
		return false;
	}

	public void deleteLog()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar pvDate		  = Calendar.getInstance();

		// The cutoff is today minus keepDay days as a yyyyMMdd integer, whose numeric order
		// matches date order.
		pvDate.add(Calendar.DATE, keepDay * -1);
		String pivotDate	= df.format(pvDate.getTime());
		int int_pivotDate = Integer.parseInt(pivotDate);

		if (logHome.length() < 1) return;

		File dir =  new File(logHome);
		File[] files = dir.listFiles();
		// log directory missing or unreadable
		if (files == null) return;

		String fPrefix;
		for (int i = 0; i < files.length; i++) 
		{
            // get the file object
            File f = files[i];
            String fname = f.getName();

            // check file pattern
            if (!CPattern.isLogFilePattern(fname))
            {
            	System.out.println("[" + fname +"] is not logfile pattern..");
            	continue;
            }

            // The prefix is the name up to its first dot, so "msg.x" gives "msg".
            fPrefix = fname.substring(0, fname.indexOf("."));
            if (!isLogPrefix(fPrefix))
            	continue;
            
            // check pivot date
            System.out.println(logHome + System.getProperty("file.separator")+fname);
            int int_fileDate = Integer.parseInt(DateFormatUtils.format(f.lastModified(), "yyyyMMdd"));
            System.out.println("pivot : " + int_pivotDate);
            System.out.println("file  : " + int_fileDate);

            // Strictly older only: with keepDay 60, a file last changed 61 days ago is deleted,
            // one changed exactly 60 days ago is kept.
            if (int_pivotDate > int_fileDate)
            {
                if (f.delete())
                {
                	mLog.put("["+fname+"] => delete success..");
                }
                else
                {
                	mLog.put("["+fname+"] => delete failed!");
                }
            }
		}
	}
}
