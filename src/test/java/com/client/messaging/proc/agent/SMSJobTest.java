/*
 * Runs the agent end to end through AgentHome with a per-test table prefix, and checks the result
 * table and the agent and gateway output. startOn sets msg.cfg and starts the gateway and the
 * agent. It then blocks until a query on the prefix_block table succeeds, so queue inserts come
 * only after that point. Rows go into prefix_queue as raw SQL. Each test waits for a set number of
 * result rows ordered by mseq and compares the pipe-joined columns. The shared home is stopped
 * after every test.
 */
package com.client.messaging.proc.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.messaging.AgentHome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

/**
 * J2, J3 and J9 for SMS: queued rows reach the stand-in, their acks and reports land in the
 * result table, on MariaDB and on PostgreSQL, with the tables created at the first fetch.
 */
public class SMSJobTest
{
	/**
	 * Assigned by startOn and used by queue and the tests; stays null if a test fails before
	 * startOn assigns it, which is why stop checks for null.
	 */
	private AgentHome home;

	@After
	public void stop() throws Exception
	{
		if (home != null) home.stop();
	}

	/** Starts the stand-in and the agent with SMS on, msg.cfg's keys set as given in pairs. */
	private AgentHome startOn(String prefix, boolean postgres, String... msgKeys) throws Exception
	{
		home = new AgentHome().services("smsservice");
		if (postgres) home.postgres();
		// Every test gets these two keys; asyncSends expects the blocked number to end as 803 and
		// the two-hour-old row as 900.
		home.tables(prefix).set("msg.cfg", "spam-check", "yes").set("msg.cfg", "fetch-msg-valid", "3600");
		// msgKeys is read as key,value pairs: ("send-thread-cnt","2") sets one key, and an odd
		// count throws at msgKeys[i + 1].
		for (int i = 0; i < msgKeys.length; i += 2)
			home.set("msg.cfg", msgKeys[i], msgKeys[i + 1]);
		home.startGateway().start();
		// count(*) gives one row whatever the table holds, so this only waits until the block
		// table can be queried; on timeout the agent's output is the failure message.
		assertTrue(home.output(), home.waitRows("select count(*) from " + prefix + "_block", 1, 60).size() == 1);
		return home;
	}

	private void queue(String prefix, String dstaddr, String text, String age) throws Exception
	{
		home.sql("insert into " + prefix + "_queue (msg_type,dstaddr,callback,text,request_time) values ('1','" + dstaddr
				+ "','0212345678','" + text + "'," + age + ")");
	}

	@Test
	public void asyncSendsReportsAndEndsRowsItMustNotSend() throws Exception
	{
		startOn("j2", false);
		home.sql("insert into j2_block values ('01099998888','1')");
		queue("j2", "01099998888", "blocked", "now()");
		queue("j2", "010-1111-2222", "안녕하세요 첫번째", "now()");
		queue("j2", "01033334444", "old", "now() - interval 2 hour");
		queue("j2", "abc", "not a phone", "now()");
		queue("j2", "01055556666", "second", "now()");
		// Ordering by mseq puts the rows in queue order; only sent rows carry a telecom (SKT), and
		// rows ended without sending have null.
		List<String> rows = home.waitRows("select dstaddr,result,text,telecom from j2_result order by mseq", 5, 60);
		assertEquals("01099998888|803|blocked|null", rows.get(0));
		assertEquals("010-1111-2222|100|안녕하세요 첫번째|SKT", rows.get(1));
		assertEquals("01033334444|900|old|null", rows.get(2));
		assertEquals("abc|805|not a phone|null", rows.get(3));
		assertEquals("01055556666|100|second|SKT", rows.get(4));
		// All five rows leave the queue, whether they were sent, blocked, too old or invalid.
		assertEquals(0, home.query("select * from j2_queue").size());
		assertTrue(home.gatewayOutput().contains("dst[01011112222] callback[0212345678] text[안녕하세요 첫번째] result[100]"));
	}

	@Test
	public void twoSendThreadsBindAndSplitTheRows() throws Exception
	{
		startOn("j2t", false, "send-thread-cnt", "2");
		for (int i = 0; i < 4; i++)
			queue("j2t", "0101111000" + i, "split " + i, "now()");
		assertEquals(4, home.waitRows("select result from j2t_result where result='100'", 4, 60).size());
		// Takes the first file in log whose name starts with "msg."; this throws if there is none.
		String log = FileUtils.readFileToString(new File(home.dir, "log").listFiles((d, n) -> n.startsWith("msg."))[0],
				StandardCharsets.UTF_8);
		assertTrue(home.gatewayOutput().contains("sms bind id[agent2] result[100]"));
		assertTrue(log.contains("[agent1]:<snd>(sms)"));
		assertTrue(log.contains("[agent2]:<snd>(sms)"));
	}

	@Test
	public void syncSendsAndMovesARefusedAck() throws Exception
	{
		startOn("j3", false, "socket-type", "sync");
		assertTrue(home.output().contains("Sync socket start.."));
		queue("j3", "01011112222", "동기 전송", "now()");
		queue("j3", "abc", "refused by the gateway", "now()");
		List<String> rows = home.waitRows("select dstaddr,result,text from j3_result order by mseq", 2, 60);
		assertEquals("01011112222|100|동기 전송", rows.get(0));
		// In sync mode, "abc" ends with the gateway's 200 rather than the 805 it gets in
		// asyncSends.
		assertEquals("abc|200|refused by the gateway", rows.get(1));
	}

	@Test
	public void sendsOnPostgres() throws Exception
	{
		startOn("j9", true);
		home.sql("insert into j9_block values ('01099998888','1')");
		queue("j9", "01099998888", "blocked", "now()");
		queue("j9", "01011112222", "포스트그레스", "now()");
		List<String> rows = home.waitRows("select dstaddr,result,text from j9_result order by mseq", 2, 60);
		assertEquals("01099998888|803|blocked", rows.get(0));
		assertEquals("01011112222|100|포스트그레스", rows.get(1));
	}
}
