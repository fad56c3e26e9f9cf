/*
 * Checks FEnv parsing and defaults, the keys and defaults of the three config loaders, CPattern's
 * patterns, and StringUtils and Sprintf. Each test builds its cfg text in a temporary file.
 */
package com.client.messaging.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.client.messaging.lib.regex.CPattern;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The cfg reading every job starts from, the patterns the senders and the log keeper check, and
 * the field padding the packets rest on.
 */
public class ConfigTest
{
	/**
	 * Writes the text as UTF-8 to a temp file that is removed at JVM exit, and returns its path.
	 */
	private static String cfg(String text) throws Exception
	{
		File f = File.createTempFile("test", ".cfg");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void readsSectionsAndFallsBackToDefaults() throws Exception
	{
		// Covers a '#' comment, a key with spaces around it, an empty value, the same key in two
		// sections, a ';' comment and a non-numeric port.
		FEnv fe = new FEnv(cfg("# comment\n[host]\nhost-name = 10.0.0.1\n sms-send-port=7001 \n"
				+ "[dbms]\ndbms-passwd =\nhost-name = other\n; note = x\n[bad]\nport = 7x\n"));
		assertEquals("10.0.0.1", fe.getStr("host", "host-name", "d"));
		assertEquals(7001, fe.getInt("host", "sms-send-port", 0));
		assertEquals("other", fe.getStr("dbms", "host-name", "d"));
		assertEquals("", fe.getStr("dbms", "dbms-passwd", "d"));
		assertEquals("d", fe.getStr("host", "rep-recv-port", "d"));
		assertEquals("d", fe.getStr("dbms", "note", "d"));
		// "7x" fails to parse, so getInt returns the default 9.
		assertEquals(9, fe.getInt("bad", "port", 9));
		// A missing file gives defaults instead of throwing.
		assertEquals("d", new FEnv("/no/such/file.cfg").getStr("host", "host-name", "d"));
	}

	@Test
	public void configsLoadKeysAndDefaults() throws Exception
	{
		ServiceConfig service = ServiceConfig.getInstance();
		assertFalse(service.loadConfig("/no/such/service.cfg"));
		assertTrue(service.loadConfig(cfg("[service]\nsmsservice = 1\nmmsservice = 2\n")));
		assertTrue(service.smsService);
		// A value of 2 leaves mmsService false.
		assertFalse(service.mmsService);
		assertEquals(60, service.keepLogFile);

		ReadConfig msg = ReadConfig.getInstance();
		assertTrue(msg.loadConfig(cfg("[common]\nsend-per-sec = 600\n[dbms]\ndbms-type = postgres\nrslt-table-name = none\n")));
		assertEquals(20, msg.intSendPerSec);
		// "postgres" becomes type 8, and keys absent from the text, such as rep-recv-port and the
		// socket type, keep their defaults.
		assertEquals(8, msg.idbType);
		assertEquals(0, msg.iLogKind);
		assertEquals("7200", msg.repRecvPort);
		assertEquals("async", msg.socketType);

		MOConfig mo = MOConfig.getInstance();
		assertTrue(mo.loadConfig(cfg("[bindPasswd]\nbind-passwd = pw\n[dbms]\ncreate-motable = fixed\n")));
		assertEquals("pw", mo.bindPasswd);
		assertEquals(0, mo.iMoKind);
		assertEquals("8888", mo.svcPort);
	}

	@Test
	public void patterns()
	{
		assertTrue(CPattern.isPhoneNumber("01012345678"));
		assertFalse(CPattern.isPhoneNumber("0101234567a"));
		// Fewer than 7 digits fails, and so does any letter.
		assertFalse(CPattern.isPhoneNumber("12"));
		assertTrue(CPattern.isFTPURLPattern("ftp://u:p@127.0.0.1:2121/a.jpg"));
		assertFalse(CPattern.isFTPURLPattern("/home/a.jpg"));
		// URL schemes match without regard to case.
		assertTrue(CPattern.isHTTPURLPattern("HTTP://127.0.0.1:8080/a.jpg"));
		assertFalse(CPattern.isHTTPURLPattern("ftp://127.0.0.1/a.jpg"));
		assertTrue(CPattern.isLogFilePattern("sys.20261217"));
		assertTrue(CPattern.isLogFilePattern("mo.20261217"));
		// The suffix must be exactly 8 digits, so "msg." and "agent.out" fail.
		assertFalse(CPattern.isLogFilePattern("msg."));
		assertFalse(CPattern.isLogFilePattern("agent.out"));
	}

	@Test
	public void padsOnTheRightAndNeverCuts()
	{
		assertEquals("10\0", StringUtils.rightPad("10", 3, '\0'));
		// Longer input comes back uncut.
		assertEquals("toolong", StringUtils.rightPad("toolong", 3, '\0'));
		assertTrue(StringUtils.isOnlyDigitsText("00001"));
		assertFalse(StringUtils.isOnlyDigitsText("0000a"));
		assertEquals("S12 x 7", Sprintf.printf("S%s x %d", "12", new Integer(7)));
	}
}
