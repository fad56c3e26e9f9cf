/*
 * Appends a string to a named file through one shared instance. write is synchronized, so
 * concurrent callers take turns; each call opens the file in append mode, writes, closes it and
 * rethrows any failure unchanged to the caller.
 */
package com.client.messaging.lib.log;

import java.io.FileWriter;
import java.io.IOException;

public class FWriter
{
	private static FWriter instance = new FWriter();
	
	public static FWriter getInstance()
	{
		return instance;
	}
	
    public synchronized void write(String logFileName, String logStr)
        throws IOException, NullPointerException, Exception
    {
        FileWriter logFile = null;
        
        try {
            // Append mode keeps earlier content, and a missing file is created.
            logFile = new FileWriter(logFileName, true);
            logFile.write(logStr);
            logFile.close();
        } catch (IOException e) {
        	throw e;
        } catch (NullPointerException e) {
        	throw e;
        } catch (Exception e) {
        	throw e;
        } finally {
        	// A failed write still closes the file; closing it twice does nothing.
        	try { if (logFile != null) logFile.close(); } catch (IOException e) { }
        }
    }
    
}
