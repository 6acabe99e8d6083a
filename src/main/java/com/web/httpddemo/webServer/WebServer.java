package com.web.httpddemo.webServer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * The small HTTP server behind the zero-traffic share: it serves the files under its root
 * directory to phones on the hotspot, answering GET requests HTTP/1.0 style (one request per
 * connection). "/" gives the default page; an unknown path or one leaving the root gives 404.
 */
public class WebServer {
	private final String defaultPage;
	private final File root;
	private final boolean quiet;
	private ServerSocket serverSocket;
	private OnInputClickListener onInputClickListener;

	public interface OnInputClickListener {
		/** A visitor started downloading the app; content is the visitor's address. */
		void inputClick(String content);

		/** The server's address changed to ip (reported by HotSpot). */
		void ipChange(String ip);
	}

	/** With quiet false every request is logged. */
	public WebServer(String defaultPage, File root, boolean quiet) {
		this.defaultPage = defaultPage;
		this.root = root;
		this.quiet = quiet;
	}

	public void setOnInputClickListener(OnInputClickListener onInputClickListener) {
		this.onInputClickListener = onInputClickListener;
	}

	/** Binds ip:port and accepts connections on a background thread; a running server is stopped first. */
	public synchronized void start(String ip, int port) {
		// Stopping first closes the old socket so the port can be bound again; reuse address
		// allows the bind while old connections linger.
		stop();
		final ServerSocket ss;
		try {
			ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(ip, port));
		} catch (IOException e) {
			Log.e("HTTPD", "cannot listen on " + ip + ":" + port, e);
			return;
		}
		serverSocket = ss;
		Thread t = new Thread("WebServer") {
			@Override
			public void run() {
				try {
					while (!ss.isClosed()) {
						final Socket socket = ss.accept();
						// One thread per connection, with no limit on their number.
						new Thread("WebServer-request") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException e) {
					// The socket was closed by stop().
				}
			}
		};
		// A daemon thread does not keep the process alive.
		t.setDaemon(true);
		t.start();
	}

	public synchronized void stop() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
		}
	}

	private void serve(Socket socket) {
		try {
			// ISO-8859-1 maps every byte to one char, so reading the request never fails on odd
			// bytes.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String line = in.readLine();
			String[] request = line == null ? new String[0] : line.split(" ");
			// The request headers are read and ignored.
			String header;
			while ((header = in.readLine()) != null && header.length() > 0) {
			}
			OutputStream out = socket.getOutputStream();
			// An empty request (line null) also lands here and is logged as "?".
			if (request.length < 2 || !"GET".equals(request[0])) {
				respond(out, request, "405 Method Not Allowed", null);
				return;
			}
			String path = request[1];
			int q = path.indexOf('?');
			if (q >= 0) {
				path = path.substring(0, q);
			}
			try {
				// URLDecoder also turns '+' into a space; a broken % escape throws and gives 404.
				path = URLDecoder.decode(path, "UTF-8");
			} catch (IllegalArgumentException e) {
				respond(out, request, "404 Not Found", null);
				return;
			}
			// "/" and any "dir/" get the default page of that directory.
			if (path.endsWith("/")) {
				path += defaultPage;
			}
			// Canonical form resolves ".." and links. The separator is appended so a sibling such
			// as root + "x" fails the check. Root itself fails too. isFile rejects directories.
			File file = new File(root, path).getCanonicalFile();
			if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
				respond(out, request, "404 Not Found", null);
				return;
			}
			if (file.getName().endsWith(".apk") && onInputClickListener != null) {
				// Runs on the request thread, before the file is sent.
				onInputClickListener.inputClick(socket.getInetAddress().getHostAddress());
			}
			respond(out, request, "200 OK", file);
		} catch (IOException e) {
			Log.w("HTTPD", "request failed", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Writes the status line and headers, then the file, or the status text when file is null. */
	private void respond(OutputStream out, String[] request, String status, File file) throws IOException {
		if (!quiet) {
			Log.d("HTTPD", (request.length > 1 ? request[0] + " " + request[1] : "?") + " -> " + status);
		}
		byte[] text = status.getBytes("UTF-8");
		// The length is taken when the headers are written; a file that changes meanwhile breaks
		// the count.
		long length = file == null ? text.length : file.length();
		String type = file == null ? "text/plain; charset=utf-8" : contentType(file.getName());
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		if (file == null) {
			out.write(text);
		} else {
			InputStream is = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				is.close();
			}
		}
		out.flush();
	}

	private static String contentType(String name) {
		// A name without a dot yields the whole name, so "png" alone is treated as a png.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "html":
		case "htm":
			return "text/html; charset=utf-8";
		case "css":
			return "text/css";
		case "js":
			return "application/javascript";
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "plist":
			return "text/xml";
		case "apk":
			return "application/vnd.android.package-archive";
		case "txt":
			return "text/plain; charset=utf-8";
		default:
			return "application/octet-stream";
		}
	}
}
