/*
 * Stand-in for the forum server, which can't be had here: a small working server, JDK only, that
 * computes every answer from its data file (see forum-data.txt for the format). It speaks the JSON
 * that the app's ForumManager reads: {"success": ..., "data": ... or "message": ...}.
 *
 * Start: java stubs/forum-server/forumserver/ForumServer.java 8085 stubs/forum-server/forum-data.txt
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

public final class ForumServer {
	/** A value already written as JSON. */
	record Json(String text) {
	}

	private final Map<String, String> config = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final List<String[]> users = new ArrayList<>(), fields = new ArrayList<>(), threads = new ArrayList<>(),
			posts = new ArrayList<>(), follows = new ArrayList<>();
	private int guests;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Forum server at http://127.0.0.1:" + args[0] + "/");
	}

	/** Reads the data file and serves it on 127.0.0.1 at the port (0 picks a free one). */
	public static HttpServer start(int port, Path data) throws IOException {
		ForumServer forum = new ForumServer();
		for (String line : Files.readAllLines(data)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			switch (f[0]) {
			case "config" -> forum.config.put(f[1], f[2]);
			case "session" -> forum.sessions.put(f[1], f[2]);
			case "guests" -> forum.guests = Integer.parseInt(f[1]);
			case "user" -> forum.users.add(f);
			case "field" -> forum.fields.add(f);
			case "thread" -> forum.threads.add(f);
			case "post" -> forum.posts.add(f);
			case "follow" -> forum.follows.add(f);
			default -> throw new IOException("Unknown record: " + line);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", forum::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String[] me = cookie == null ? null : user(sessions.get(cookie), null);
		String[] named = user(query.get("id"), query.get("name"));
		String who = query.getOrDefault("name", "").isEmpty() ? query.get("id") : query.get("name");

		switch (exchange.getRequestURI().getPath()) {
		case "/config" -> reply(exchange, 200, config.entrySet().stream().flatMap(e -> List.of(e.getKey(), e.getValue()).stream()).toArray());
		case "/user" -> {
			if (me == null) fail(exchange, 401, "Not signed in");
			else reply(exchange, 200, "userName", me[2], "userId", me[1], "avatarUrl", avatar(me));
		}
		case "/signout" -> {
			if (me == null) fail(exchange, 401, "Not signed in");
			else {
				sessions.remove(cookie);
				reply(exchange, 200);
			}
		}
		case "/profile" -> {
			if (named == null) fail(exchange, 404, "Unknown user: " + who);
			else reply(exchange, 200, "displayName", named[3], "avatarUrl", avatar(named), "online", named[7].equals("1"),
					"lastActivity", millis(named[6]), "registerDate", millis(named[5]),
					"postCount", started(named[1]).size() + replies(named[1]).size(),
					"followingCount", count(follows, 1, named[1]), "followerCount", count(follows, 2, named[1]),
					"extraRows", fields.stream().filter(f -> f[1].equals(named[1]))
							.map(f -> obj("label", f[2], "value", f[3])).collect(Collectors.toList()));
		}
		case "/statistics" -> reply(exchange, 200, "totalThreads", threads.size(), "totalPosts", threads.size() + posts.size(),
				"totalMembers", users.size(),
				"activeMembers", users.stream().filter(u -> !started(u[1]).isEmpty() || !replies(u[1]).isEmpty()).count(),
				"totalOnline", count(users, 7, "1") + guests, "guestOnline", guests);
		case "/posts" -> {
			if (named == null) fail(exchange, 404, "Unknown user: " + who);
			else {
				// A thread's own post is dated with the thread; a reply lists the thread's title.
				List<String[]> list = new ArrayList<>();
				if ("started".equals(query.get("kind"))) started(named[1]).forEach(t -> list.add(new String[] { t[3], t[4] }));
				else replies(named[1]).forEach(p -> list.add(new String[] { thread(p[1])[3], p[3] }));
				list.sort(Comparator.comparing((String[] p) -> p[1]).reversed());
				sendJson(exchange, 200, obj("success", true, "data",
						list.stream().map(p -> obj("title", p[0], "postDate", millis(p[1]))).collect(Collectors.toList())));
			}
		}
		default -> fail(exchange, 404, "Not found: " + exchange.getRequestURI().getPath());
		}
	}

	/** The user with this id, else with this name; null when there is none. */
	private String[] user(String id, String name) {
		for (String[] u : users) {
			if ((id != null && !id.isEmpty() && u[1].equals(id)) || (name != null && !name.isEmpty() && u[2].equals(name))) return u;
		}
		return null;
	}

	private List<String[]> started(String userId) {
		return threads.stream().filter(t -> t[2].equals(userId)).collect(Collectors.toList());
	}

	private List<String[]> replies(String userId) {
		return posts.stream().filter(p -> p[2].equals(userId)).collect(Collectors.toList());
	}

	private String[] thread(String id) {
		return threads.stream().filter(t -> t[1].equals(id)).findFirst().orElseThrow();
	}

	private static long count(List<String[]> rows, int column, String value) {
		return rows.stream().filter(r -> r[column].equals(value)).count();
	}

	private static String avatar(String[] user) {
		return user[4].equals("-") ? null : user[4];
	}

	private static long millis(String isoDate) {
		return Instant.parse(isoDate).toEpochMilli();
	}

	private static void reply(HttpExchange exchange, int code, Object... data) throws IOException {
		sendJson(exchange, code, obj("success", true, "data", obj(data)));
	}

	private static void fail(HttpExchange exchange, int code, String message) throws IOException {
		sendJson(exchange, code, obj("success", false, "message", message));
	}

	private static void sendJson(HttpExchange exchange, int code, Json json) throws IOException {
		byte[] body = json.text().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A JSON object of the keys and values; null values are left out. */
	private static Json obj(Object... keysAndValues) {
		StringJoiner joiner = new StringJoiner(",", "{", "}");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) joiner.add(value(keysAndValues[i]) + ":" + value(keysAndValues[i + 1]));
		}
		return new Json(joiner.toString());
	}

	private static String value(Object value) {
		if (value instanceof Json json) return json.text();
		if (value instanceof List<?> list) return list.stream().map(ForumServer::value).collect(Collectors.joining(",", "[", "]"));
		if (value instanceof String text) return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		return String.valueOf(value);
	}
}
