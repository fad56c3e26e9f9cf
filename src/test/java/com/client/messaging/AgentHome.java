package com.client.messaging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * A copy of the sample home in a temporary folder, its cfg keys set per test, and the agent
 * started on it as README's start command does.
 */
public class AgentHome
{
	public final File dir;
	private Process agent;
	private final File out;

	public AgentHome() throws IOException
	{
		dir = Files.createTempDirectory("agent-home").toFile();
		FileUtils.copyDirectory(new File("home"), dir);
		out = new File(dir, "agent.out");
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

	public AgentHome start(String... args) throws IOException
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String[] cmd = new String[4 + args.length];
		cmd[0] = java;
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "com.client.messaging.proc.agent.MessagingAgent";
		System.arraycopy(args, 0, cmd, 4, args.length);
		agent = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		return this;
	}

	public AgentHome start() throws IOException
	{
		return start(dir.getPath());
	}

	public String output() throws IOException
	{
		return out.exists() ? FileUtils.readFileToString(out, StandardCharsets.UTF_8) : "";
	}

	/** Waits until the agent's output holds text, or the time runs out. */
	public boolean waitOutput(String text, int seconds) throws Exception
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end)
		{
			if (output().contains(text)) return true;
			Thread.sleep(200);
		}
		return false;
	}

	/** Ends the agent with SIGTERM and returns all it printed. */
	public String stop() throws Exception
	{
		if (agent != null && agent.isAlive())
		{
			agent.destroy();
			agent.waitFor(20, TimeUnit.SECONDS);
		}
		return output();
	}

	public boolean exited(int seconds) throws InterruptedException
	{
		return agent.waitFor(seconds, TimeUnit.SECONDS);
	}
}
