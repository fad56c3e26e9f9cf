package com.client.messaging.lib.inet;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpGet {

	private String getFileName(String fileName) {
		int i, strLen, findExtIdx = 0;
		
		strLen = fileName.length();
		for(i=strLen-1; i>0; i--) {
			if(fileName.charAt(i) == '\\' || fileName.charAt(i) == '/') {
				findExtIdx = i;
				break;
			}
		}
		
		if(findExtIdx != 0) {
			return fileName.substring(findExtIdx + 1, strLen);
		}
		else {
			return fileName;
		}
	}

    private String getUser(String ftpURL) {
        try {
            ftpURL = ftpURL.replaceAll("FTP://", "ftp://");
            String tmpStr;
            tmpStr = ftpURL.substring(ftpURL.indexOf("ftp://")+6);
            return tmpStr.substring(0, tmpStr.indexOf(":"));
        }
        catch(Exception e) {
            return "noid";
        }
    }

    private String getPass(String ftpURL) {
        try {
            ftpURL = ftpURL.replaceAll("FTP://", "ftp://");

            String tmpStr;
            tmpStr = ftpURL.substring(ftpURL.indexOf("ftp://")+6);
            return tmpStr.substring(tmpStr.indexOf(":")+1, tmpStr.lastIndexOf("@"));
        }
        catch(Exception e) {
            return "nopass";
        }
    }

    /**
     * Takes the text after the last '@', up to ':' when a port is present, otherwise up to the
     * first '/'.
     */
    private String getHost(String ftpURL) {
        try {
			ftpURL = ftpURL.replaceAll("FTP://", "ftp://");
            String tmpStr;
            tmpStr = ftpURL.substring(ftpURL.trim().lastIndexOf("@")+1);
            if(tmpStr.indexOf(":") < 0)
                return tmpStr.substring(0, tmpStr.indexOf("/"));
            else
                return tmpStr.substring(0, tmpStr.indexOf(":"));
        }
        catch(Exception e) {
            return "Unknown host";
        }
    }

    /**
     * Reads the text between the ':' after the last '@' and the next '/'. Without a port,
     * "host/path" leaves "host" as the port text, parsing fails, and 21 is used.
     */
    private int getPort(String ftpURL) {
        try {
            String tmpStr;
            tmpStr = ftpURL.substring(ftpURL.trim().lastIndexOf("@")+1);
            tmpStr = tmpStr.substring(tmpStr.indexOf(":")+1);
            String strPort = tmpStr.substring(0, tmpStr.indexOf("/"));
            return Integer.parseInt(strPort);
        }
        catch(Exception e) {
            e.printStackTrace();
            return 21;  // default port
        }
    }

    private String getRemotePath(String ftpURL) {
        try {
            String tmpStr;
            tmpStr = ftpURL.substring(ftpURL.trim().lastIndexOf("@")+1);
            tmpStr = tmpStr.substring(tmpStr.indexOf("/")+1);
            return tmpStr;
        }
        catch(Exception e) {
            e.printStackTrace();
            return "nopath";
        }
    }

    /**
     * Returns 0 on success, -1 when login is refused, and -2 when the transfer reports failure or
     * any IOException occurs, including a failed connect.
     */
    public int retriveFile(String ftpURL, String localPath) {
        FTPClient client = new FTPClient();
        FileOutputStream fos = null;
        
        try {
	        client.connect(getHost(ftpURL), getPort(ftpURL));
	        if(!client.login(getUser(ftpURL), getPass(ftpURL))) {
	        	return -1;
	        } else {
	            System.out.println("login success....");
	        }
	        
	        String remoteFilename = getRemotePath(ftpURL);
	        String localFilename = localPath + "/" + getFileName(ftpURL);
	        client.enterLocalPassiveMode();
	        client.setFileType(FTP.BINARY_FILE_TYPE);
	        // The local file is created only after login succeeds, so a refused login leaves fos
	        // null.
	        fos = new FileOutputStream(localFilename);
	        if(!client.retrieveFile(remoteFilename, fos)) {
	        	return -2;
	        }
	        else {
				return 0;
	        }
        }
		catch (IOException e) {
   	         e.printStackTrace();
			return -2;			// can't retrieve
		}
        finally {
	        // Runs on every return path, closing the local stream if one was opened and
	        // disconnecting the client.
	        try {
	        	if(fos != null) fos.close();
	            client.disconnect();
	        }
	        catch(IOException e) {
		        e.printStackTrace();
	        }
        }
    }
}
