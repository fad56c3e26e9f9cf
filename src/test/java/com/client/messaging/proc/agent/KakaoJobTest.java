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
 * J5: alimtalk and friendtalk rows reach the stand-in with every field and the image whole, and
 * their reports land in the result table; rows that break the Kakao rules end unsent.
 */
public class KakaoJobTest
{
	private AgentHome home;

	@After
	public void stop() throws Exception
	{
		if (home != null) home.stop();
	}

	private String image(String name, int size) throws Exception
	{
		File f = new File(home.dir, "files/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f.getPath();
	}

	/** Queues a Kakao row: type, destination, text, text2, file, template code, k_next_type. */
	private void queue(String type, String dstaddr, String text, String text2, String file, String template, String nextType)
			throws Exception
	{
		home.sql("insert into j5_queue (msg_type,dstaddr,callback,subject,text,text2,request_time,filecnt,fileloc1,"
				+ "sender_key,k_template_code,k_expiretime,k_button_name,k_button_url,k_next_type) values ('" + type + "','"
				+ dstaddr + "','0212345678','카카오','" + text + "'," + (text2 == null ? "null" : "'" + text2 + "'") + ",now(),"
				+ (file == null ? "0,null" : "1,'" + file + "'") + ",'senderkey123'," + (template == null ? "null" : "'" + template + "'")
				+ ",'86400','바로가기','http://127.0.0.1/button','" + nextType + "')");
	}

	private void start() throws Exception
	{
		home.services("kakaoservice").tables("j5");
		home.startGateway().start();
		assertTrue(home.output(), home.waitRows("select count(*) from j5_block", 1, 60).size() == 1);
	}

	@Test
	public void sendsAlimtalkAndFriendtalkWithAnImage() throws Exception
	{
		home = new AgentHome();
		String photo = image("photo.jpg", 12345);
		image("web.jpg", 5000);
		int httpPort = home.serveFiles();
		start();
		queue("6", "01022223333", "알림톡 본문입니다", null, null, "TPL001", "0");
		queue("7", "01022223334", "친구톡 이미지", "대체 문자", photo, null, "0");
		queue("7", "01022223335", "web image", "대체", "http://127.0.0.1:" + httpPort + "/web.jpg", null, "0");
		List<String> rows = home.waitRows("select dstaddr,result,filesize1 from j5_result order by mseq", 3, 60);
		assertEquals("[01022223333|100|0, 01022223334|100|12345, 01022223335|100|5000]", rows.toString());
		String gateway = home.gatewayOutput();
		assertTrue(gateway, gateway.contains("type[6] cid[00001] dst[01022223333] callback[0212345678] subject[카카오] "
				+ "sender_key[senderkey123] template[TPL001] k_expire[86400] next_type[0] button name[바로가기] "
				+ "button url[http://127.0.0.1/button] text[알림톡 본문입니다] result[100]"));
		assertTrue(gateway, gateway.contains("text[친구톡 이미지] image[type 21 12345 bytes] result[100]"));
		assertTrue(gateway, gateway.contains("text[web image] image[type 21 5000 bytes] result[100]"));
	}

	@Test
	public void endsRowsThatBreakTheKakaoRules() throws Exception
	{
		home = new AgentHome();
		String photo = image("photo.jpg", 100);
		start();
		queue("6", "01022220001", "no template", null, null, null, "0");
		queue("6", "01022220002", "x".repeat(1001), null, null, "TPL", "0");
		queue("6", "01022220003", "alimtalk with a file", null, photo, "TPL", "0");
		queue("7", "01022220004", "routed without text2", null, null, null, "7");
		queue("7", "01022220005", "missing", "t2", new File(home.dir, "files/none.jpg").getPath(), null, "0");
		queue("7", "01022220006", "too big", "t2", image("big.jpg", 500001), null, "0");
		queue("7", "01022220007", "y".repeat(401), "t2", photo, null, "0");
		List<String> rows = home.waitRows("select dstaddr,result from j5_result order by mseq", 7, 60);
		assertEquals("[01022220001|920, 01022220002|921, 01022220003|922, 01022220004|924, 01022220005|806, "
				+ "01022220006|801, 01022220007|921]", rows.toString());
		assertTrue(home.gatewayOutput(), !home.gatewayOutput().contains("KAKAO key"));
	}
}
