package com.client.messaging.lib.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Base64 text of a file's contents, as the MMS deliver packet carries it.
 */
public class Base64
{
	public static String encodeFromFile(String path) throws IOException
	{
		return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
	}
}
