/*
 * Stand-in for the app's remote track and live-stream servers, which this project cannot reach:
 * a small HTTP server on this machine. It serves the track files in stubs/tracks with their MIME
 * type, an HTML page at /page.html, a live stream at /live (a tone, for as long as a listener
 * stays, up to a minute) and that stream's SHOUTcast-style /7.html, computed from its own state:
 * listeners connected now, their peak, the configured maximum, the bitrate and the current title.
 */
package com.talnenor.quran.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackServer {
	/** The port the track arrays name. */
	public static final int PORT = 8765;
	static final int MAX_LISTENERS = 32;
	static final int BITRATE_KBPS = 64;
	private static TrackServer running;

	private final HttpServer server;
	private final File tracks;
	private final AtomicInteger listeners = new AtomicInteger();
	private final AtomicInteger peak = new AtomicInteger();
	private final String title = "Live recitation";

	private TrackServer(File tracks) throws IOException {
		this.tracks = tracks;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "TrackServer");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/tracks/", this::track);
		server.createContext("/page.html", e -> send(e, 200, "text/html", "<html><body>Not audio</body></html>".getBytes("UTF-8")));
		server.createContext("/live", this::live);
		server.createContext("/7.html", e -> send(e, 200, "text/html", sevenHtml().getBytes("UTF-8")));
		server.start();
	}

	/** Starts the server once for this process, serving the tracks in stubs/tracks. */
	public static synchronized TrackServer start() throws IOException {
		if (running == null)
			running = new TrackServer(new File(System.getProperty("trackserver.dir", "stubs/tracks")));
		return running;
	}

	/** current listeners, status (1: online), peak, maximum, unique listeners, bitrate, title. */
	String sevenHtml() {
		int now = listeners.get();
		// Reports unique listeners as the same number as current listeners and always sends one
		// fixed title, unlike a SHOUTcast server, which counts distinct listeners separately and
		// shows the title of the song now playing.
		return "<html><body>" + now + ",1," + peak.get() + "," + MAX_LISTENERS + "," + now + "," + BITRATE_KBPS + "," + title + "</body></html>";
	}

	private void track(HttpExchange e) throws IOException {
		File file = new File(tracks, e.getRequestURI().getPath().substring("/tracks/".length()));
		if (!file.isFile()) {
			send(e, 404, "text/plain", "Not found".getBytes("UTF-8"));
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(e, 200, type != null ? type : file.getName().endsWith(".wav") ? "audio/x-wav" : "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	private void live(HttpExchange e) throws IOException {
		int now = listeners.incrementAndGet();
		peak.accumulateAndGet(now, Math::max);
		try {
			e.getResponseHeaders().set("Content-Type", "audio/x-wav");
			e.getResponseHeaders().set("icy-name", title);
			e.sendResponseHeaders(200, 0);
			byte[] second = new byte[8000];
			for (int i = 0; i < second.length; i++)
				second[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			try (OutputStream out = e.getResponseBody()) {
				for (int s = 0; s < 60; s++) {
					out.write(second);
					out.flush();
					Thread.sleep(1000);
				}
			}
		} catch (IOException | InterruptedException gone) {
			// the listener left
		} finally {
			listeners.decrementAndGet();
			e.close();
		}
	}

	private static void send(HttpExchange e, int status, String type, byte[] body) throws IOException {
		e.getResponseHeaders().set("Content-Type", type);
		e.sendResponseHeaders(status, body.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("TrackServer on http://localhost:" + PORT + "/");
	}
}
