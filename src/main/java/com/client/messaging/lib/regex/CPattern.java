package com.client.messaging.lib.regex;

import java.util.regex.Pattern;

/**
 * Patterns the senders, the file fetchers and the log keeper check names against.
 */
public class CPattern
{
	// digits only, after the fetch has removed "-,)( ", with an optional leading '+'
	private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?[0-9]{7,19}");
	private static final Pattern FTP_URL = Pattern.compile("(?i)ftp://\\S+");
	private static final Pattern HTTP_URL = Pattern.compile("(?i)https?://\\S+");
	// names the loggers in lib/log write: prefix.yyyyMMdd, e.g. sys.20261217
	private static final Pattern LOG_FILE = Pattern.compile("[A-Za-z0-9_-]+\\.[0-9]{8}");

	public static boolean isPhoneNumber(String str)
	{
		return str != null && PHONE_NUMBER.matcher(str.trim()).matches();
	}

	public static boolean isFTPURLPattern(String str)
	{
		return str != null && FTP_URL.matcher(str.trim()).matches();
	}

	public static boolean isHTTPURLPattern(String str)
	{
		return str != null && HTTP_URL.matcher(str.trim()).matches();
	}

	public static boolean isLogFilePattern(String str)
	{
		return str != null && LOG_FILE.matcher(str).matches();
	}
}
