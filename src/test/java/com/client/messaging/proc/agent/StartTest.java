/*
 * Starts the agent from a fresh AgentHome whose cfg files are edited or deleted, then checks its
 * console output and the files left in its log folder. Ports set to 1 are ones the tests expect
 * binds to fail on, so the agent runs without any gateway. Each test owns its homes: those that
 * should refuse to run are awaited with exited, and the others are ended with stop, whose returned
 * output is then checked.
 */
package com.client.messaging.proc.agent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.client.messaging.AgentHome;

import java.io.File;

import org.junit.Test;

/**
 * J1: the agent's start, its refusals, its termination and its log housekeeping.
 */
public class StartTest
{
	@Test
	public void startsRetriesAndTerminates() throws Exception
	{
		// SMS, report and MO ports point at port 1 and MMS and Kakao are switched off, so SMS must
		// start and MMS must not.
		AgentHome home = new AgentHome().set("msg.cfg", "sms-send-port", "1").set("msg.cfg", "rep-recv-port", "1")
				.set("service.cfg", "mmsservice", "0").set("service.cfg", "kakaoservice", "0")
				.set("mo.cfg", "svc-port", "1");
		home.start();
		assertTrue(home.waitOutput("MO Receiver started", 20));
		assertTrue(home.waitOutput("Bind failed to SMS G/W", 20));
		assertTrue(home.waitOutput("Bind failed to MSG G/W", 20));
		String out = home.stop();
		assertTrue(out, out.contains("SMS Service started"));
		assertFalse(out, out.contains("MMS Service started"));
		assertTrue(out, out.contains("MessagingAgent terminated!"));
		assertTrue(out, out.contains("MOAgent terminated!"));
	}

	@Test
	public void refusesWhatItCannotRun() throws Exception
	{
		// An empty argument array gives the agent no home.
		AgentHome noArg = new AgentHome().start(new String[0]);
		assertTrue(noArg.exited(20));
		assertTrue(noArg.output().contains("Argument error!, input home variable."));

		AgentHome noService = new AgentHome();
		// Each missing file is removed before start and has its own message; without msg.cfg the
		// agent must exit before any Exception or "terminated!" line appears.
		new File(noService.dir, "cnf/service.cfg").delete();
		noService.start();
		assertTrue(noService.exited(20));
		assertTrue(noService.output().contains("[service.cfg] not found!"));

		AgentHome noMsg = new AgentHome();
		new File(noMsg.dir, "cnf/msg.cfg").delete();
		noMsg.start();
		assertTrue(noMsg.exited(20));
		assertTrue(noMsg.output().contains("[msg.cfg] not exist!!"));
		assertFalse(noMsg.output(), noMsg.output().contains("Exception") || noMsg.output().contains("terminated!"));

		// Without mo.cfg the agent keeps running: the report receiver still starts, while the MO
		// receiver and its termination never show.
		AgentHome noMo = new AgentHome().set("msg.cfg", "sms-send-port", "1").set("msg.cfg", "rep-recv-port", "1")
				.set("service.cfg", "mmsservice", "0").set("service.cfg", "kakaoservice", "0");
		new File(noMo.dir, "cnf/mo.cfg").delete();
		noMo.start();
		assertTrue(noMo.waitOutput("Report Receiver started", 20));
		String out = noMo.stop();
		assertTrue(out, out.contains("[mo.cfg] not exist!!"));
		assertFalse(out, out.contains("MO Receiver started"));
		assertFalse(out, out.contains("MOAgent terminated!"));
	}

	@Test
	public void deletesOnlyLogsOlderThanKeepFile() throws Exception
	{
		// keep-file is 3 and all four services are off, so start does little besides the log
		// cleanup.
		AgentHome home = new AgentHome().set("service.cfg", "keep-file", "3")
				.set("service.cfg", "smsservice", "0").set("service.cfg", "mmsservice", "0")
				.set("service.cfg", "kakaoservice", "0").set("service.cfg", "moservice", "0");
		// One day is 86,400,000 ms.
		long day = 24L * 3600 * 1000;
		File oldSys = new File(home.dir, "log/sys.20200101");
		File oldMsg = new File(home.dir, "log/msg.20200101");
		File newMsg = new File(home.dir, "log/msg.20200102");
		// Older than keep-file but named neither sys. nor msg., so it must survive.
		File other = new File(home.dir, "log/other.20200101");
		// All four files are first aged 5 days; newMsg is then set back to 1 day, inside
		// keep-file's 3.
		for (File f : new File[] { oldSys, oldMsg, newMsg, other })
		{
			f.createNewFile();
			f.setLastModified(System.currentTimeMillis() - 5 * day);
		}
		// newMsg's name has the same form as the deleted files' names, so its survival shows the
		// age is judged by modification time.
		newMsg.setLastModified(System.currentTimeMillis() - day);
		home.start();
		// Polls at most 100 × 200 ms = 20 s, and stops early once both old files are gone.
		for (int i = 0; i < 100 && (oldSys.exists() || oldMsg.exists()); i++)
			Thread.sleep(200);
		home.stop();
		assertFalse(oldSys.exists());
		assertFalse(oldMsg.exists());
		assertTrue(newMsg.exists());
		assertTrue(other.exists());
	}
}
