package com.client.messaging.proc.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.client.messaging.AgentHome;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * J6: a failed Kakao report routes the message on to SMS or MMS once, however often it comes, and
 * the report receiver's housekeeping ends rows that wait too long or are done. Acks and reports
 * that arrive in pieces are read whole.
 */
public class ReportJobTest
{
	private AgentHome home;

	@After
	public void stop() throws Exception
	{
		if (home != null) home.stop();
	}

	private void queue(String values) throws Exception
	{
		home.sql("insert into j6_queue (msg_type,dstaddr,callback,subject,text,text2,request_time,filecnt,fileloc1,"
				+ "sender_key,k_template_code,k_next_type,stat) values " + values);
	}

	@Test
	public void failedKakaoReportsRouteOnOnce() throws Exception
	{
		home = new AgentHome().services("smsservice", "mmsservice", "kakaoservice").tables("j6");
		File photo = new File(home.dir, "photo.jpg");
		Files.write(photo.toPath(), new byte[4321]);
		home.startGateway("--fail", "01044445555", "--fail", "01044445556", "--fail", "01044445557", "--repeat-reports").start();
		home.waitRows("select count(*) from j6_block", 1, 60);
		String longText = "카카오 실패시 문자로 보냅니다. 이 문장은 구십 바이트를 넘기기 위해서 조금 더 길게 작성된 알림톡 본문입니다. 끝.";
		queue("('6','01044445555','0212345678','라우팅','" + longText + "',null,now(),0,null,'sk','TPL','4','0'),"
				+ "('7','01044445556','0212345678','mms','이미지 라우팅',null,now(),1,'" + photo.getPath() + "','sk',null,'6','0'),"
				+ "('7','01044445557','0212345678','sms','text one','it''s 대체 문자',now(),0,null,'sk',null,'7','0')");
		List<String> rows = home.waitRows("select msg_type,dstaddr,result,text,filecnt from j6_result order by pseq is null, pseq", 7, 90);
		assertEquals(rows.toString(), 7, rows.size());
		assertEquals("1|01044445555|306|카카오 실패시 문자로 보냅니다. 이 문장은 구십 바이트를 넘기기 위해서 조금 더 길게 작성된 |0", rows.get(0));
		assertEquals("1|01044445555|306|알림톡 본문입니다. 끝.|0", rows.get(1));
		assertTrue(rows.toString(), rows.contains("3|01044445556|306|이미지 라우팅|1"));
		assertTrue(rows.toString(), rows.contains("1|01044445557|306|it's 대체 문자|0"));
		assertTrue(rows.toString(), rows.contains("6|01044445555|3015|" + longText + "|0"));
		assertTrue(rows.toString(), rows.contains("7|01044445556|3015|이미지 라우팅|1"));
		assertTrue(rows.toString(), rows.contains("7|01044445557|3015|text one|0"));
		assertTrue(home.gatewayOutput().matches("(?s).*MMS key\\[S\\d+\\] .*text\\[이미지 라우팅\\] file\\[\\S+ type 21 4321 bytes\\].*"));
		Thread.sleep(3000);
		assertEquals(0, home.query("select * from j6_queue").size());
		assertEquals(7, home.query("select * from j6_result").size());
	}

	/** PostgreSQL refuses mseq bound as text unless the agent's connection sends it untyped. */
	@Test
	public void failedKakaoRoutesOnOnceOnPostgres() throws Exception
	{
		home = new AgentHome().services("smsservice", "kakaoservice").postgres().tables("j6");
		home.startGateway("--fail", "01044445557", "--repeat-reports").start();
		home.waitRows("select count(*) from j6_block", 1, 60);
		queue("('7','01044445557','0212345678','sms','text one','대체 문자',now(),0,null,'sk',null,'7','0')");
		List<String> rows = home.waitRows("select mseq,pseq,msg_type,result,text from j6_result order by msg_type", 2, 90);
		assertEquals("[1|2|1|306|대체 문자, 1|null|7|3015|text one]", rows.toString());
		Thread.sleep(3000);
		assertEquals(0, home.query("select * from j6_queue").size());
		assertEquals(2, home.query("select * from j6_result").size());
	}

	@Test
	public void readsPacketsThatArriveInPieces() throws Exception
	{
		home = new AgentHome().services("smsservice", "mmsservice", "kakaoservice").tables("j6");
		File photo = new File(home.dir, "photo.jpg");
		Files.write(photo.toPath(), new byte[1000]);
		home.startGateway("--split").start();
		home.waitRows("select count(*) from j6_block", 1, 60);
		queue("('1','01011110001','0212345678',null,'sms',null,now(),0,null,null,null,'0','0'),"
				+ "('3','01011110002','0212345678','mms','mms',null,now(),1,'" + photo.getPath() + "',null,null,'0','0'),"
				+ "('6','01011110003','0212345678','kakao','alimtalk',null,now(),0,null,'sk','TPL','0','0')");
		List<String> rows = home.waitRows("select msg_type,dstaddr,result,telecom from j6_result order by mseq", 3, 60);
		assertEquals("[1|01011110001|100|SKT, 3|01011110002|100|SKT, 6|01011110003|100|SKT]", rows.toString());
	}

	@Test
	public void receiverOneMovesTimedOutAndDoneRows() throws Exception
	{
		home = new AgentHome().services("smsservice").tables("j6").set("msg.cfg", "report-wait-timeout", "12");
		home.startGateway().start();
		home.waitRows("select count(*) from j6_block", 1, 60);
		queue("('1','01011110001','0212345678',null,'no report for a day',null,now() - interval 24 hour,0,null,null,null,'0','2'),"
				+ "('1','01011110002','0212345678',null,'sent an hour ago',null,now() - interval 1 hour,0,null,null,null,'0','2'),"
				+ "('1','01011110003','0212345678',null,'done',null,now(),0,null,null,null,'0','3')");
		List<String> rows = home.waitRows("select dstaddr,result from j6_result order by mseq", 2, 60);
		assertEquals("[01011110001|901, 01011110003|null]", rows.toString());
		assertEquals("[01011110002|2]", home.query("select dstaddr,stat from j6_queue").toString());
	}
}
