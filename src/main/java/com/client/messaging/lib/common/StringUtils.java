package com.client.messaging.lib.common;

/**
 * String helpers for the packet builders. Padding is handed on to commons-lang, which pads on the
 * right and never cuts a longer string.
 */
public class StringUtils
{
	public static String rightPad(String str, int size, char padChar)
	{
		return org.apache.commons.lang.StringUtils.rightPad(str, size, padChar);
	}

	public static boolean isOnlyDigitsText(String str)
	{
		return str != null && str.length() > 0 && org.apache.commons.lang.StringUtils.isNumeric(str);
	}

	/**
	 * Prints how the sample text encodes in the charsets the agent reads and writes.
	 */
	public static void traceCharSet(String sample)
	{
		String[] charSets = { "euc-kr", "utf-8", "iso-8859-1", System.getProperty("file.encoding") };
		for (int i = 0; i < charSets.length; i++)
		{
			try
			{
				StringBuffer hex = new StringBuffer();
				byte[] bytes = sample.getBytes(charSets[i]);
				for (int j = 0; j < bytes.length; j++)
					hex.append(Sprintf.printf("%02x", bytes[j] & 0xff));
				System.out.println("[" + charSets[i] + "] " + sample + " => " + hex + " => " + new String(bytes, charSets[i]));
			}
			catch (Exception e)
			{
				System.out.println("[" + charSets[i] + "] " + e.getMessage());
			}
		}
	}
}
