package com.client.messaging.lib.common;

/**
 * C-style formatting (%s, %d) into a new String.
 */
public class Sprintf
{
	public static String printf(String format, Object... args)
	{
		return String.format(format, args);
	}
}
