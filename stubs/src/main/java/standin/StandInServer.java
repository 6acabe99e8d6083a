// Stand-in for the app's backend server, run on the JVM by tests and the start command (not on a
// device): a real HTTP server on 127.0.0.1. A POST carries the app's form fields (api, param, v, auth,
// seqno) and is answered with the reply held for its api: one given by reply(api, json), else the file
// <dataDir>/<api>.json; with none held the answer is HTTP 500. A GET serves the file at its path under
// dataDir (images, downloads). Every request is recorded in order. It holds no answers of its own.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	/** The path of the main URL, where the app posts its api calls. */
	public static final String PATH = "/api";

	/** One request: its form fields (the query's for a GET). */
	public record Request(Map<String, String> fields) {
		public String api() {
			return fields.get("api");
		}

		public String param() {
			return fields.get("param");
		}
	}

	private final Path dataDir;
	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private HttpServer server;

	/** dataDir holds the replies (<api>.json) and the served files; it may be null. */
	public StandInServer(File dataDir) {
		this.dataDir = dataDir == null ? null : dataDir.toPath().toAbsolutePath().normalize();
	}

	/** Starts on 127.0.0.1 at port (0 = any free port). */
	public synchronized StandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The main URL the app posts to. */
	public String url() {
		return "http://127.0.0.1:" + port() + PATH;
	}

	/** Holds json as the reply for api (it takes precedence over the data folder). */
	public void reply(String api, String json) {
		replies.put(api, json);
	}

	/** All requests so far, oldest first. */
	public List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The param of the latest request for api, or null when there was none. */
	public String lastParam(String api) {
		for (int i = requests.size() - 1; i >= 0; i--)
			if (api.equals(requests.get(i).api()))
				return requests.get(i).param();
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> fields = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), fields);
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post)
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
			requests.add(new Request(fields));
			if (post) {
				String api = fields.get("api");
				String reply = api == null ? null : replies.get(api);
				if (reply == null && api != null)
					reply = readText(api + ".json");
				if (reply == null)
					send(ex, 500, "text/plain; charset=utf-8", ("no reply held for api " + api).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else {
				Path file = file(path.substring(1));
				if (file == null)
					send(ex, 404, "text/plain", new byte[0]);
				else {
					String type = URLConnection.guessContentTypeFromName(file.toString());
					send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
				}
			}
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String form, Map<String, String> fields) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** A regular file inside dataDir, or null. */
	private Path file(String relative) {
		if (dataDir == null || relative.isEmpty())
			return null;
		Path p = dataDir.resolve(relative).normalize();
		return p.startsWith(dataDir) && Files.isRegularFile(p) ? p : null;
	}

	private String readText(String relative) throws IOException {
		Path p = file(relative);
		return p == null ? null : new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
