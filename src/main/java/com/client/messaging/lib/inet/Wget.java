package com.client.messaging.lib.inet;

import com.client.messaging.lib.common.MsgUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Fetches a URL into a directory under the URL's file name, the name MMSFileUtil records. An
 * existing file of that name is replaced; append is not used, and MMSFileUtil passes false.
 */
public class Wget
{
	public static boolean wget(String saveDir, String url, boolean verbose, boolean append)
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) new URL(url.trim()).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			try (InputStream in = con.getInputStream())
			{
				Files.copy(in, Paths.get(saveDir, MsgUtil.getFileName(url.trim())), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		}
		catch (Exception e)
		{
			if (verbose) e.printStackTrace();
			return false;
		}
		finally
		{
			if (con != null) con.disconnect();
		}
	}
}
