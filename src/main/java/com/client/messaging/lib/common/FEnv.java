/*
 * Parses the cfg file once, in the constructor, into a map keyed "section/key", and the getters
 * only look keys up there, so later changes to the file are not seen. getInt parses getStr's text
 * and falls back to its default.
 */
package com.client.messaging.lib.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a cfg file of "[section]" headers and "key = value" lines. Lines starting with '#' or ';'
 * are comments. A missing file, section or key gives the default.
 */
public class FEnv
{
	private HashMap<String, String> values = new HashMap<String, String>();

	public FEnv(String cfgPath)
	{
		// Keys that come before any header go under the empty section and are stored as "/key".
		String section = "";
		String line;
		try (BufferedReader in = new BufferedReader(new FileReader(cfgPath)))
		{
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.length() < 1 || line.charAt(0) == '#' || line.charAt(0) == ';')
					continue;
				if (line.charAt(0) == '[' && line.indexOf(']') > 0)
					section = line.substring(1, line.indexOf(']')).trim();
				else if (line.indexOf('=') > 0)
					values.put(section + "/" + line.substring(0, line.indexOf('=')).trim(),
							line.substring(line.indexOf('=') + 1).trim());
			}
		}
		catch (IOException e)
		{
			// Keys read before the failure stay in the map, and every other key gives its default.
			System.out.println("[" + cfgPath + "] " + e.getMessage());
		}
	}

	public String getStr(String section, String key, String defaultValue)
	{
		String value = values.get(section + "/" + key);
		return (value == null) ? defaultValue : value;
	}

	public int getInt(String section, String key, int defaultValue)
	{
		try
		{
			// For a missing key the default goes through as text and parses back; text like "7x"
			// throws and returns the default.
			return Integer.parseInt(getStr(section, key, "" + defaultValue));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
