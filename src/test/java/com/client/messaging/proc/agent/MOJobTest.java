package com.client.messaging.proc.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.messaging.AgentHome;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * J7: SMS and MMS MO messages the stand-in delivers are stored in the MO table, which the agent
 * creates when it is missing, and acked.
 */
public class MOJobTest
{
	private AgentHome home;

	@After
	public void stop() throws Exception
	{
		if (home != null) home.stop();
	}

	private static final String[] MO = { "--mo", "sms|01077778888|15880000|01077778888|hello mo",
			"--mo", "sms|01077778889|15880000|01077778889|안녕 엠오",
			"--mo", "mms|01077778890|15880000|01077778890|제목|엠엠에스 본문|http://127.0.0.1/a.jpg,http://127.0.0.1/b.jpg" };

	private void receive(String table) throws Exception
	{
		home.sql("drop table if exists " + table);
		home.startGateway(MO).start();
		List<String> rows = home.waitRows("select msg_type,oaaddr,daaddr,callback,subject,text,telcoinfo,filecnt,fileloc1,fileloc2"
				+ " from " + table + " order by mseq", 3, 60);
		assertEquals(home.output(), 3, rows.size());
		assertEquals("1|01077778888|15880000|01077778888|null|hello mo|SKT|0|null|null", rows.get(0));
		assertEquals("1|01077778889|15880000|01077778889|null|안녕 엠오|SKT|0|null|null", rows.get(1));
		assertEquals("2|01077778890|15880000|01077778890|제목|엠엠에스 본문|SKT|2|http://127.0.0.1/a.jpg|http://127.0.0.1/b.jpg", rows.get(2));
		assertTrue(home.waitGateway("mo ack type[11] result[100]", 10));
		assertEquals(2, home.gatewayOutput().split("mo ack type\\[9\\] result\\[100\\]").length - 1);
	}

	@Test
	public void storesSmsAndMmsMOInTheFixedTable() throws Exception
	{
		home = new AgentHome().services("moservice");
		receive("mo_queue");
	}

	@Test
	public void storesMOInTheMonthTableOnPostgres() throws Exception
	{
		home = new AgentHome().services("moservice").postgres().set("mo.cfg", "create-motable", "month");
		receive("mo_queue_" + new SimpleDateFormat("yyyyMM").format(new Date()));
	}
}
