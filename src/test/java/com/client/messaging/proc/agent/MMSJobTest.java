package com.client.messaging.proc.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.messaging.AgentHome;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Test;

/**
 * J4: MMS rows with local, HTTP and FTP files reach the stand-in whole and their reports land in
 * the result table; rows whose files fail the checks end without being sent.
 */
public class MMSJobTest
{
	private AgentHome home;
	private FtpServer ftp;

	@After
	public void stop() throws Exception
	{
		if (home != null) home.stop();
		if (ftp != null) ftp.stop();
	}

	private String file(String name, int size) throws Exception
	{
		File f = new File(home.dir, "files/" + name);
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	private void queue(String dstaddr, String subject, String text, String... files) throws Exception
	{
		home.sql("insert into j4_queue (msg_type,dstaddr,callback,subject,text,request_time,filecnt,fileloc1,fileloc2)"
				+ " values ('3','" + dstaddr + "','0212345678','" + subject + "','" + text + "',now()," + files.length + ","
				+ (files.length > 0 ? "'" + files[0] + "'" : "null") + "," + (files.length > 1 ? "'" + files[1] + "'" : "null") + ")");
	}

	private void start() throws Exception
	{
		home.services("mmsservice").tables("j4");
		home.startGateway().start();
		assertTrue(home.output(), home.waitRows("select count(*) from j4_block", 1, 60).size() == 1);
	}

	@Test
	public void sendsLocalHttpAndFtpFiles() throws Exception
	{
		home = new AgentHome();
		String photo = file("photo.jpg", 12345), picture = file("pic.bmp", 2345);
		file("web.jpg", 5000);
		file("ftp.jpg", 7000);
		int httpPort = home.serveFiles();
		int ftpPort;
		try (ServerSocket s = new ServerSocket(0)) { ftpPort = s.getLocalPort(); }
		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);
		ftpFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pass");
		user.setHomeDirectory(new File(home.dir, "files").getPath());
		ftpFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		ftpFactory.getUserManager().save(user);
		ftp = ftpFactory.createServer();
		ftp.start();

		start();
		queue("01011112222", "제목 subject", "멀티 메시지 본문", photo, picture);
		queue("01011112223", "web", "http file", "http://127.0.0.1:" + httpPort + "/web.jpg");
		queue("01011112224", "ftp", "ftp file", "ftp://user:pass@127.0.0.1:" + ftpPort + "/ftp.jpg");
		List<String> rows = home.waitRows("select dstaddr,result,filesize1,filesize2 from j4_result order by mseq", 3, 90);
		assertEquals("01011112222|100|12345|2345", rows.get(0));
		assertEquals("01011112223|100|5000|0", rows.get(1));
		assertEquals("01011112224|100|7000|0", rows.get(2));
		String gateway = home.gatewayOutput();
		assertTrue(gateway, gateway.contains("subject[제목 subject] text[멀티 메시지 본문] file[M01D"));
		assertTrue(gateway, gateway.contains(".jpg type 21 12345 bytes] file[M11D"));
		assertTrue(gateway, gateway.contains(".bmp type 23 2345 bytes]"));
		assertTrue(gateway, gateway.contains("text[http file] file[M02D") && gateway.contains("5000 bytes"));
		assertTrue(gateway, gateway.contains("text[ftp file] file[M03D") && gateway.contains("7000 bytes"));
		assertEquals(7000, new File(home.dir, "mmsfile/ftp.jpg").length());
	}

	@Test
	public void endsRowsWhoseFilesFailTheChecks() throws Exception
	{
		home = new AgentHome();
		String photo = file("photo.jpg", 12345), note = file("note.txt", 20), big = file("big.jpg", 300001);
		start();
		queue("01011112222", "s", "missing", new File(home.dir, "files/none.jpg").getPath());
		queue("01011112223", "s", "text file", photo, note);
		queue("01011112224", "s", "too big", big);
		queue("01011112225", "s", "at the limit", file("limit.jpg", 300000));
		List<String> rows = home.waitRows("select dstaddr,result from j4_result order by mseq", 4, 60);
		assertEquals("[01011112222|806, 01011112223|800, 01011112224|801, 01011112225|100]", rows.toString());
		assertEquals(1, home.gatewayOutput().split("MMS key").length - 1);
	}
}
