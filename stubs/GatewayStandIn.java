/*
 * STAND-IN for the messaging gateway, which this project cannot have. It is not the real gateway:
 * it speaks the agent's side of the protocol as lib/net (CommonSocket, SMSSocket, MMSSocket,
 * KakaoSocket, ReportSocket, MOSocket) writes and reads it, decodes every packet from its bytes,
 * and answers from what it read. It listens on 127.0.0.1 only.
 *
 *   java stubs/GatewayStandIn.java [--ports sms,mms,kakao,rep,mo] [--account id:password]...
 *        [--fail destination]... [--repeat-reports] [--split] [--mo LINE]...
 *
 * --ports defaults to the sample cfg's 7000,7100,7150,7200,7300. --account gives the bind
 * accounts (the sample cfg's bind sets when none is given). A destination given with --fail gets a
 * failure report. --repeat-reports pushes every report twice, as a gateway that resends does.
 * --split writes every packet in 7-byte pieces a moment apart, as a network that segments them.
 * MO lines, from --mo or standard input, one a message:
 *   sms|origin|destination|callback|text
 *   mms|origin|destination|callback|subject|text|location1,location2,...
 */
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

public class GatewayStandIn
{
	static final Charset EUCKR = Charset.forName("EUC-KR");
	static final int E_OK = 100, E_FORMAT_ERR = 200, E_AUTH_FAIL = 401;
	static final String SMS_FAIL = "306", KAKAO_FAIL = "3015";

	static final Map<String, String> accounts = new ConcurrentHashMap<>();
	static final Set<String> failing = ConcurrentHashMap.newKeySet();
	static final Map<String, BlockingQueue<byte[]>> reports = new ConcurrentHashMap<>();
	// reports sent but not acked yet, by bind id and "sn/gateway key"; a new report bind gets them again
	static final Map<String, Map<String, byte[]>> unacked = new ConcurrentHashMap<>();
	static final BlockingQueue<String> moLines = new LinkedBlockingQueue<>();
	static final AtomicLong gatewayKey = new AtomicLong(10000000);
	static boolean repeatReports = false, split = false;

	public static void main(String[] args) throws Exception
	{
		int[] ports = { 7000, 7100, 7150, 7200, 7300 };
		for (int i = 0; i < args.length; i += 2)
		{
			switch (args[i])
			{
				case "--repeat-reports": repeatReports = true; i--; break;
				case "--split": split = true; i--; break;
				case "--ports":
					String[] p = args[i + 1].split(",");
					for (int j = 0; j < ports.length; j++) ports[j] = Integer.parseInt(p[j].trim());
					break;
				case "--account":
					String[] a = args[i + 1].split(":", 2);
					accounts.put(a[0], a[1]);
					break;
				case "--fail": failing.add(args[i + 1]); break;
				case "--mo": moLines.add(args[i + 1]); break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (accounts.isEmpty())
		{
			accounts.put("agent1", "secret1");
			accounts.put("agent2", "secret2");
		}
		String[] names = { "sms", "mms", "kakao", "rep", "mo" };
		for (int i = 0; i < ports.length; i++)
		{
			ServerSocket server = new ServerSocket(ports[i], 50, InetAddress.getLoopbackAddress());
			String name = names[i];
			daemon(() -> accept(server, name));
		}
		System.out.println("gateway stand-in listening on 127.0.0.1 " + Arrays.toString(ports) + " accounts " + accounts.keySet());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			if (line.trim().length() > 0) moLines.add(line.trim());
		Thread.currentThread().join();
	}

	static void daemon(Runnable r)
	{
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static void accept(ServerSocket server, String name)
	{
		while (true)
		{
			try
			{
				Socket s = server.accept();
				daemon(() -> {
					try (Socket sock = s) { new Session(sock, name).run(); }
					catch (Exception e) { log(name + " connection closed: " + e); }
				});
			}
			catch (IOException e) { log(name + " accept failed: " + e); }
		}
	}

	static synchronized void log(String text)
	{
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text);
	}

	/** One agent connection: the 13-byte header (3-byte type, 10-byte body length) and the body. */
	static class Session
	{
		final Socket sock;
		final String port;
		final DataInputStream in;
		final OutputStream out;
		String bindId;
		long lastWrite = System.currentTimeMillis();

		Session(Socket sock, String port) throws IOException
		{
			this.sock = sock;
			this.port = port;
			in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			out = sock.getOutputStream();
			sock.setTcpNoDelay(true);
		}

		void run() throws Exception
		{
			if (!bind()) return;
			if (port.equals("rep")) daemon(this::pushReports);
			if (port.equals("mo"))
			{
				sock.setSoTimeout(200);
				daemon(this::pushMO);
			}
			while (true)
			{
				int type;
				try { type = Integer.parseInt(str(readFully(3))); }
				catch (SocketTimeoutException e) { continue; }
				sock.setSoTimeout(0);
				byte[] body = readFully(Integer.parseInt(str(readFully(10))));
				if (port.equals("mo")) sock.setSoTimeout(200);
				handle(type, new Fields(body));
			}
		}

		byte[] readFully(int n) throws IOException
		{
			byte[] b = new byte[n];
			in.readFully(b);
			return b;
		}

		synchronized void send(String type, byte[] body, int padTo) throws IOException
		{
			ByteBuffer b = ByteBuffer.allocate(13 + Math.max(body.length, padTo));
			b.put(pad(type, 3)).put(pad("" + Math.max(body.length, padTo), 10)).put(body);
			write(b.array());
			lastWrite = System.currentTimeMillis();
		}

		/** Writes a packet at once, or with --split in 7-byte pieces, each flushed 20 ms after the one before. */
		void write(byte[] packet) throws IOException
		{
			for (int i = 0, piece = split ? 7 : packet.length; i < packet.length; i += piece)
			{
				if (i > 0) java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
				out.write(packet, i, Math.min(piece, packet.length - i));
				out.flush();
			}
		}

		boolean bind() throws IOException
		{
			int type = Integer.parseInt(str(readFully(3)));
			Fields f = new Fields(readFully(Integer.parseInt(str(readFully(10)))));
			boolean mo = port.equals("mo");
			if (type != (mo ? 0 : 10))
			{
				log(port + " expected a bind, got type " + type);
				return false;
			}
			String id = f.text(16), password = f.text(16);
			int result = password.equals(accounts.get(id)) ? E_OK : E_AUTH_FAIL;
			// MT bind ack: 32 bytes read by CommonSocket.bind, result after the header
			send(mo ? "1" : "11", pad("" + result, 3), mo ? 3 : 19);
			log(port + " bind id[" + id + "] result[" + result + "]");
			bindId = id;
			return result == E_OK;
		}

		void handle(int type, Fields f) throws Exception
		{
			switch (type)
			{
				case 18: send("19", new byte[0], 0); break;
				case 6: send("7", new byte[0], 0); break;
				case 7: log("mo link ack"); break;
				case 12: sms(f); break;
				case 20: mms(f); break;
				case 34: kakao(f); break;
				case 15: case 23: case 37:
					String result = f.text(3), sn = f.text(12), gk = f.text(8);
					unacked(bindId).remove(sn + "/" + gk);
					log("rep ack type[" + type + "] result[" + result + "] sn[" + sn + "] gk[" + gk + "]");
					break;
				case 9: case 11:
					log("mo ack type[" + type + "] result[" + f.text(3) + "] sn[" + f.text(12) + "]");
					break;
				default: throw new IOException("unknown packet type " + type);
			}
		}

		void sms(Fields f) throws IOException
		{
			String sid = f.text(1), cid = f.text(5), dst = f.text(20), callback = f.text(20);
			String text = f.text(120), key = f.text(12);
			f.text(5);
			int result = f.ok && key.matches("\\d+") && dst.matches("\\d+") ? E_OK : E_FORMAT_ERR;
			log("SMS key[" + key + "] sid[" + sid + "] cid[" + cid + "] dst[" + dst + "] callback[" + callback + "] text[" + text + "] result[" + result + "]");
			ByteBuffer ack = ByteBuffer.allocate(35).put(pad("" + result, 3)).put(pad(dst, 20)).put(pad(key, 12));
			send("13", ack.array(), 0);
			if (result == E_OK) report("14", key, dst, failing.contains(dst) ? SMS_FAIL : "100", 3);
		}

		void mms(Fields f) throws IOException
		{
			String sid = f.text(1), cid = f.text(5), key = f.text(12), subject = f.text(90), callback = f.text(20);
			f.text(6); f.text(1); f.text(1);
			List<String> dsts = new ArrayList<>();
			for (int i = f.number(4); i > 0; i--) dsts.add(f.text(20));
			StringBuilder contents = new StringBuilder();
			for (int i = f.number(2); i > 0; i--)
			{
				String ctype = f.text(2), name = f.text(50);
				byte[] data = f.bytes(f.number(10));
				if (ctype.equals("11") || ctype.equals("12"))
					contents.append(" text[" + f.decode(data) + "]");
				else
				{
					try { contents.append(" file[" + name + " type " + ctype + " " + Base64.getDecoder().decode(data).length + " bytes]"); }
					catch (IllegalArgumentException e) { f.ok = false; }
				}
			}
			int result = f.ok && key.matches("[SD]\\d+") && !dsts.isEmpty() && String.join("", dsts).matches("\\d+") ? E_OK : E_FORMAT_ERR;
			log("MMS key[" + key + "] sid[" + sid + "] cid[" + cid + "] dst" + dsts + " callback[" + callback + "] subject[" + subject + "]" + contents + " result[" + result + "]");
			send("21", ByteBuffer.allocate(28).put(pad("" + result, 3)).put(pad(key, 12)).array(), 0);
			if (result == E_OK)
				for (String dst : dsts) report("22", key, dst, failing.contains(dst) ? SMS_FAIL : "100", 3);
		}

		void kakao(Fields f) throws IOException
		{
			String mtype = f.text(1), cid = f.text(5), key = f.text(12), subject = f.text(90), callback = f.text(20);
			f.text(6); f.text(1);
			String template = f.text(30), kExpire = f.text(6), nextType = f.text(1), senderKey = f.text(40);
			List<String> dsts = new ArrayList<>();
			for (int i = f.number(4); i > 0; i--) dsts.add(f.text(20));
			StringBuilder contents = new StringBuilder();
			String[] attachmentNames = { "", "button name", "button url", "image link" };
			for (int i = f.number(2); i > 0; i--)
			{
				int atype = f.number(2);
				contents.append(" " + attachmentNames[Math.min(Math.max(atype, 0), 3)] + "[" + f.decode(f.bytes(f.number(3))) + "]");
			}
			for (int i = f.number(2); i > 0; i--)
			{
				String ctype = f.text(2);
				byte[] data = f.bytes(f.number(10));
				contents.append(ctype.equals("1") ? " text[" + f.decode(data) + "]" : " image[type " + ctype + " " + data.length + " bytes]");
			}
			int result = f.ok && key.matches("[SD]\\d+") && !dsts.isEmpty() && String.join("", dsts).matches("\\d+") ? E_OK : E_FORMAT_ERR;
			log("KAKAO key[" + key + "] type[" + mtype + "] cid[" + cid + "] dst" + dsts + " callback[" + callback + "] subject[" + subject
					+ "] sender_key[" + senderKey + "] template[" + template + "] k_expire[" + kExpire + "] next_type[" + nextType + "]"
					+ contents + " result[" + result + "]");
			send("35", ByteBuffer.allocate(28).put(pad("" + result, 3)).put(pad(key, 12)).array(), 0);
			if (result == E_OK)
				for (String dst : dsts) report("36", key, dst, failing.contains(dst) ? KAKAO_FAIL : "100", 4);
		}

		/** Queues a delivery report for the report connection bound with this session's id. */
		void report(String type, String key, String dst, String result, int resultWidth)
		{
			ByteBuffer b = ByteBuffer.allocate(13 + resultWidth + 58);
			b.put(pad(type, 3)).put(pad("" + (resultWidth + 58), 10));
			b.put(pad(result, resultWidth)).put(pad(dst, 20)).put(pad(key, 12)).put(pad("" + gatewayKey.incrementAndGet(), 8));
			b.put(pad(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), 14)).put(pad("SKT", 4));
			BlockingQueue<byte[]> queue = reports.computeIfAbsent(bindId, k -> new LinkedBlockingQueue<>());
			queue.add(b.array());
			if (repeatReports) queue.add(b.array());
		}

		void pushReports()
		{
			BlockingQueue<byte[]> queue = reports.computeIfAbsent(bindId, k -> new LinkedBlockingQueue<>());
			List<byte[]> resend = new ArrayList<>(unacked(bindId).values());
			try
			{
				while (!sock.isClosed())
				{
					byte[] packet = resend.isEmpty() ? queue.poll(1, TimeUnit.SECONDS) : resend.remove(0);
					if (packet == null) continue;
					Fields f = new Fields(Arrays.copyOfRange(packet, 13, packet.length));
					f.text(packet.length - 71);
					f.text(20);
					unacked(bindId).put(f.text(12) + "/" + f.text(8), packet);
					try
					{
						synchronized (this) { write(packet); }
					}
					catch (IOException e)
					{
						return;
					}
					log("report type[" + str(Arrays.copyOf(packet, 3)) + "] to [" + bindId + "] " + str(Arrays.copyOfRange(packet, 13, packet.length)).replaceAll("\0+", " "));
				}
			}
			catch (InterruptedException e) { }
		}

		void pushMO()
		{
			AtomicLong moKey = new AtomicLong(System.currentTimeMillis() % 100000000L);
			try
			{
				while (!sock.isClosed())
				{
					String line = moLines.poll(1, TimeUnit.SECONDS);
					if (line == null)
					{
						if (System.currentTimeMillis() - lastWrite > 30000) send("6", new byte[0], 0);
						continue;
					}
					String[] v = line.split("\\|", -1);
					String sn = "" + moKey.incrementAndGet();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (v[0].equalsIgnoreCase("sms") && v.length >= 5)
					{
						body.write(pad("0", 1)); body.write(pad(v[1], 20)); body.write(pad(v[2], 20)); body.write(pad(v[3], 20));
						body.write(pad(v[4], 120)); body.write(pad(sn, 12)); body.write(pad("SKT", 4));
						send("8", body.toByteArray(), 0);
					}
					else if (v[0].equalsIgnoreCase("mms") && v.length >= 6)
					{
						byte[] text = v[5].getBytes(EUCKR);
						String[] files = v.length > 6 && v[6].length() > 0 ? v[6].split(",") : new String[0];
						body.write(pad("0", 1)); body.write(pad(v[1], 20)); body.write(pad(v[2], 20)); body.write(pad(v[3], 20));
						body.write(pad(sn, 12)); body.write(pad(v[4], 90)); body.write(pad("SKT", 4));
						body.write(pad("" + text.length, 10)); body.write(text); body.write(pad("" + files.length, 2));
						for (String file : files)
						{
							byte[] loc = file.trim().getBytes(EUCKR);
							body.write(pad("" + loc.length, 3)); body.write(loc);
						}
						send("10", body.toByteArray(), 0);
					}
					else
					{
						log("MO line not understood: " + line);
						continue;
					}
					log("MO sent sn[" + sn + "] " + line);
				}
			}
			catch (Exception e) { log("mo push ended: " + e); }
		}
	}

	static Map<String, byte[]> unacked(String bindId)
	{
		return unacked.computeIfAbsent(bindId, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	/** Reads a body field after field; ok turns false when a text field does not decode. */
	static class Fields
	{
		final byte[] body;
		int pos = 0;
		boolean ok = true;

		Fields(byte[] body) { this.body = body; }

		byte[] bytes(int n)
		{
			if (n < 0 || pos + n > body.length)
			{
				ok = false;
				n = Math.max(0, body.length - pos);
			}
			byte[] b = Arrays.copyOfRange(body, pos, pos + n);
			pos += n;
			return b;
		}

		String text(int n) { return decode(bytes(n)).replaceAll("\0+$", "").trim(); }

		int number(int n)
		{
			try { return Integer.parseInt(text(n)); }
			catch (NumberFormatException e) { ok = false; return 0; }
		}

		String decode(byte[] b)
		{
			try { return EUCKR.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString(); }
			catch (CharacterCodingException e) { ok = false; return new String(b, EUCKR); }
		}
	}

	static String str(byte[] b) { return new String(b, StandardCharsets.ISO_8859_1).replaceAll("\0", "").trim(); }

	static byte[] pad(String s, int width)
	{
		return Arrays.copyOf(s.getBytes(EUCKR), width);
	}
}
