/*
 * Runs on a background daemon thread. The constructor binds a free loopback port and starts the
 * accept loop. answer registers a full response for each request target, and each connection gets
 * one reply and is then closed. Request lines are recorded after the reply is written. actAsProxy
 * points the JVM's HTTP proxy properties at this listener, and close clears them again.
 */
package com.ixvitor.maplelive.googleplayexp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small HTTP listener on 127.0.0.1 that plays the servers the game talks to: it answers each
 * request target with the raw response given for it and remembers the request lines.
 */
final class LocalHttp implements AutoCloseable {
	final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	private final ServerSocket server;

	LocalHttp() throws IOException {
		// Port 0 lets the system pick a free port, which port() reads back. The queue holds up to
		// 50 pending connections.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::serve, "LocalHttp");
		// Being a daemon, a listener left open does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** Answers the target with status, headers and body as given, then closes the connection. */
	void answer(String target, String head, byte[] body) {
		// The head is given without its final blank line. Connection: close and the CRLF pair that
		// ends the header block are appended here, so a status answer becomes status line,
		// Content-Length, Connection, blank line and then the body.
		byte[] h = (head + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[h.length + body.length];
		System.arraycopy(h, 0, all, 0, h.length);
		System.arraycopy(body, 0, all, h.length, body.length);
		answers.put(target, all);
	}

	void answer(String target, int status, byte[] body) {
		answer(target, "HTTP/1.1 " + status + " X\r\nContent-Length: " + body.length, body);
	}

	/** Routes the JVM's plain HTTP through this listener, as a proxy. */
	void actAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				String line = in.readLine();
				// Headers are read up to the blank line and thrown away. A request body is never
				// read.
				for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
				}
				// The second word of the request line is the target. A connection that closes
				// before sending a line makes this throw, and the loop moves on to the next
				// client.
				String target = line.split(" ")[1];
				byte[] reply = answers.get(target);
				OutputStream out = s.getOutputStream();
				// Targets with no registered answer get an empty 404.
				out.write(reply != null ? reply : "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				// The line is recorded only after the reply is flushed, so a test that sees it
				// knows the reply went out.
				requests.add(line);
			} catch (IOException | RuntimeException e) {
				// a client that went away; serve the next one
			}
		}
	}

	@Override
	public void close() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.close();
	}
}
