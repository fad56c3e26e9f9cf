/*
 * Common contract for the loggers GetLogger returns: init sets the directory, file prefix and line
 * postfix, and put and debug write lines or exceptions.
 */
package com.client.messaging.lib.log;

public interface gLogger {
	
	public void setDebugLevel(int debugLevel);
	public void init(String logHome, String logPrefix, String linePostfix);
	public void setLinePostfix(String linePostfix);
	public void setDirection(String direction);
	public void setLogName();
	public void put(String logStr, String linePostfix);
	public void put(String logStr);
	public void debug(String logStr);
	public void debug(Exception e);
	public void put(Exception e);
}
