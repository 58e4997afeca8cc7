/*
 * Stands in for the platform server (see PlatformServer): its long-connection listener, which
 * speaks the app's frame ("YXKJ" + 4-digit length + protocol char + content + "ED", see
 * AppProtocol): it answers auth (1) with 2 and heartbeats (0) with 0, and carries what the platform
 * pushes: chat (a) sent through /app/msgsend, location (3), push data (4), alarms (5 to 8), friend
 * requests (b). The app sends nothing else on it: its chat frame (AppConnectService.sendContent)
 * has no caller, the app sends chat over http.
 */
package stubserver;


import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.Model.*;

final class LongConnection {
	private final PlatformServer s;
	private final ServerSocket server;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();

	LongConnection(PlatformServer s, InetAddress address) throws IOException {
		this.s = s;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, 0));
		Thread t = new Thread(this::accept, "stub-long-connection");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : conns)
			c.close();
	}

	boolean connected(int accountId) {
		for (Conn c : conns)
			if (c.accountId == accountId)
				return true;
		return false;
	}

	/** Sends a frame to every connection the account authenticated. */
	void send(int accountId, char protocol, String content) {
		for (Conn c : conns)
			if (c.accountId == accountId)
				c.write(protocol, content);
	}

	/**
	 * The frame of a message. The app's decoder ends a frame at the first "ED", so an "ED" inside
	 * the JSON content (only ever inside a string) is written as the JSON escape of its "E".
	 */
	static String frame(char protocol, String content) {
		String body = content.replace("ED", "\\u0045D");
		return String.format("YXKJ%04d%c%sED", body.length() + 1, protocol, body);
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				Thread t = new Thread(c, "stub-long-connection-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private final class Conn implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		volatile int accountId = -1;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void write(char protocol, String content) {
			try {
				out.write(frame(protocol, content).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			StringBuilder buf = new StringBuilder();
			char[] chunk = new char[4096];
			try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
				for (int n; (n = in.read(chunk)) > 0;) {
					buf.append(chunk, 0, n);
					for (String[] f; (f = next(buf)) != null;)
						handle(f[0].charAt(0), f[1]);
				}
			} catch (IOException e) {
				// peer gone
			} finally {
				close();
			}
		}

		/** Takes the next whole frame off the buffer as {protocol, content}, or null. */
		private String[] next(StringBuilder buf) {
			while (true) {
				int start = buf.indexOf("YXKJ");
				if (start < 0) {
					buf.delete(0, Math.max(0, buf.length() - 3));
					return null;
				}
				buf.delete(0, start);
				if (buf.length() < 8)
					return null;
				int len;
				try {
					len = Integer.parseInt(buf.substring(4, 8));
				} catch (NumberFormatException e) {
					buf.delete(0, 4);
					continue;
				}
				if (buf.length() < 8 + len + 2)
					return null;
				String body = buf.substring(8, 8 + len);
				boolean whole = len > 0 && buf.substring(8 + len, 10 + len).equals("ED");
				buf.delete(0, whole ? 10 + len : 4);
				if (whole)
					return new String[] { body.substring(0, 1), body.substring(1) };
			}
		}

		private void handle(char protocol, String content) {
			synchronized (s) {
				if (protocol == '1') {
					String[] auth = content.split("&", 2);
					Account a = auth.length == 2 ? UserApi.auth(s, auth[0], auth[1]) : null;
					if (a == null) {
						close();
						return;
					}
					accountId = a.id;
					write('2', obj("result", "success", "user_id", a.id).toJSONString());
				} else if (protocol == '0') {
					write('0', "{}");
				}
			}
		}
	}
}
