package com.client.messaging;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * A copy of the sample home in a temporary folder, its cfg keys set per test, the agent started
 * on it as README's start command does, and the gateway stand-in on free ports of this machine.
 */
public class AgentHome
{
	public final File dir;
	private Process agent, gateway;
	private HttpServer http;
	private final File out, gatewayOut;
	private Connection db;

	public AgentHome() throws IOException
	{
		dir = Files.createTempDirectory("agent-home").toFile();
		FileUtils.copyDirectory(new File("home"), dir);
		out = new File(dir, "agent.out");
		gatewayOut = new File(dir, "gateway.out");
	}

	/** Sets key = value in cnf/cfgName, in the first line that holds the key. */
	public AgentHome set(String cfgName, String key, String value) throws IOException
	{
		Path cfg = Paths.get(dir.getPath(), "cnf", cfgName);
		String text = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
		Matcher line = Pattern.compile("(?m)^" + key + "\\s*=.*$").matcher(text);
		if (!line.find())
			throw new IllegalArgumentException(key + " not in " + cfgName);
		Files.write(cfg, line.replaceFirst(Matcher.quoteReplacement(key + " = " + value)).getBytes(StandardCharsets.UTF_8));
		return this;
	}

	/** Turns on only the named services of service.cfg. */
	public AgentHome services(String... on) throws IOException
	{
		for (String service : new String[] { "smsservice", "mmsservice", "kakaoservice", "moservice" })
			set("service.cfg", service, java.util.Arrays.asList(on).contains(service) ? "1" : "0");
		return this;
	}

	/** Points msg.cfg's tables at names of this test's own, and drops them. */
	public AgentHome tables(String prefix) throws Exception
	{
		set("msg.cfg", "send-table-name", prefix + "_queue").set("msg.cfg", "rslt-table-name", prefix + "_result")
				.set("msg.cfg", "block-table-name", prefix + "_block").set("msg.cfg", "dongbo-table-name", prefix + "_dongbo");
		for (String t : new String[] { "_queue", "_result", "_block", "_dongbo" })
			sql("drop table if exists " + prefix + t);
		return this;
	}

	public AgentHome postgres() throws IOException
	{
		set("msg.cfg", "dbms-type", "postgres").set("msg.cfg", "dbms-port", "5432");
		return set("mo.cfg", "dbms-type", "postgres").set("mo.cfg", "dbms-port", "5432");
	}

	private static String java()
	{
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}

	/** Starts the stand-in on free ports and points msg.cfg and mo.cfg at them. */
	public AgentHome startGateway(String... args) throws Exception
	{
		String[] keys = { "sms-send-port", "mms-send-port", "kakao-send-port", "rep-recv-port" };
		StringBuilder ports = new StringBuilder();
		for (int i = 0; i < 5; i++)
		{
			int port;
			try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
			if (i < 4) set("msg.cfg", keys[i], "" + port);
			else set("mo.cfg", "svc-port", "" + port);
			ports.append(i > 0 ? "," : "").append(port);
		}
		List<String> cmd = new ArrayList<String>(List.of(java(), "stubs/GatewayStandIn.java", "--ports", ports.toString(),
				"--account", "agent1:secret1", "--account", "agent2:secret2"));
		cmd.addAll(List.of(args));
		gateway = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(gatewayOut).start();
		gateway.getOutputStream().close();
		if (!waitFor(gatewayOut, "listening", 60))
			throw new IllegalStateException(read(gatewayOut));
		return this;
	}

	/** Serves the home's files/ folder over HTTP on 127.0.0.1 and returns the port. */
	public int serveFiles() throws IOException
	{
		File served = new File(dir, "files");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(new File(served, exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		http.start();
		return http.getAddress().getPort();
	}

	public AgentHome start(String... args) throws IOException
	{
		List<String> cmd = new ArrayList<String>(List.of(java(), "-cp", System.getProperty("java.class.path"),
				"com.client.messaging.proc.agent.MessagingAgent"));
		cmd.addAll(List.of(args));
		agent = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		return this;
	}

	public AgentHome start() throws IOException
	{
		return start(dir.getPath());
	}

	private static String read(File f) throws IOException
	{
		return f.exists() ? FileUtils.readFileToString(f, StandardCharsets.UTF_8) : "";
	}

	private static boolean waitFor(File f, String text, int seconds) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end)
		{
			if (read(f).contains(text)) return true;
			Thread.sleep(200);
		}
		return false;
	}

	public String output() throws IOException
	{
		return read(out);
	}

	public String gatewayOutput() throws IOException
	{
		return read(gatewayOut);
	}

	/** Waits until the agent's output holds text, or the time runs out. */
	public boolean waitOutput(String text, int seconds) throws Exception
	{
		return waitFor(out, text, seconds);
	}

	public boolean waitGateway(String text, int seconds) throws Exception
	{
		return waitFor(gatewayOut, text, seconds);
	}

	/** Ends the agent with SIGTERM, the stand-in and the HTTP server, and returns all the agent printed. */
	public String stop() throws Exception
	{
		for (Process p : new Process[] { agent, gateway })
			if (p != null && p.isAlive())
			{
				p.destroy();
				p.waitFor(20, TimeUnit.SECONDS);
			}
		if (http != null) http.stop(0);
		if (db != null) db.close();
		return output();
	}

	public boolean exited(int seconds) throws InterruptedException
	{
		return agent.waitFor(seconds, TimeUnit.SECONDS);
	}

	private Connection db() throws Exception
	{
		if (db == null)
		{
			boolean pg = read(new File(dir, "cnf/msg.cfg")).contains("dbms-type = postgres");
			db = DriverManager.getConnection(pg ? "jdbc:postgresql://127.0.0.1:5432/test"
					: "jdbc:mysql://127.0.0.1:3306/test?characterEncoding=utf-8", "root", "");
		}
		return db;
	}

	public void sql(String command) throws Exception
	{
		try (Statement stmt = db().createStatement()) { stmt.execute(command); }
	}

	/** The rows of a query, each row its columns joined by '|'. */
	public List<String> query(String query) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Statement stmt = db().createStatement(); ResultSet rs = stmt.executeQuery(query))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Waits until the query gives count rows; a missing table counts as none. */
	public List<String> waitRows(String query, int count, int seconds) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		List<String> rows = new ArrayList<String>();
		while (System.currentTimeMillis() < end)
		{
			try
			{
				rows = query(query);
				if (rows.size() >= count) return rows;
			}
			catch (SQLException e) { }
			Thread.sleep(300);
		}
		return rows;
	}
}
