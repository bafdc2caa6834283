// Stand-in for the app's web API (which can't be had here): a small HTTP server (the JDK's, with
// Gson for JSON) that answers api.php, info.php, member.php and /pics/ from places.json and the
// pictures beside it.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
	static final int MAX_ITEMS = 10;
	static final String[] BOOK_KEYS = {"id", "subject", "x", "y", "url", "pic", "description"};
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService pool;
	private final Path picDir;
	private final String version;
	private final List<Object> categories;
	private final Map<String, List<Map<String, Object>>> sources = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> favorites = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	private ApiServer(int port) throws IOException {
		Path data = Path.of(System.getProperty("api.data", "stubs/apiserver/places.json"));
		Map<String, Object> root = (Map<String, Object>) GSON.fromJson(Files.readString(data), Object.class);
		version = String.valueOf(root.get("version"));
		categories = (List<Object>) root.get("categories");
		sources.put("place", (List<Map<String, Object>>) root.get("places"));
		sources.put("store", (List<Map<String, Object>>) root.get("stores"));
		picDir = data.toAbsolutePath().getParent().resolve("pics");

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on the loopback address; port 0 picks any free port. */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	/** Starts a server on the port that the app's API strings name: the setting api.port. */
	public static ApiServer start() throws IOException {
		return start(Integer.getInteger("api.port", 18480));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = start();
		System.out.println("api server on http://localhost:" + api.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				try (InputStream in = ex.getRequestBody()) {
					params.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
				}
			}
			if (path.equals("/api.php")) {
				api(ex, params);
			} else if (path.equals("/info.php")) {
				sendJson(ex, 200, obj("bookmarker", categories));
			} else if (path.equals("/member.php")) {
				member(ex, params);
			} else if (path.startsWith("/pics/")) {
				picture(ex, path.substring("/pics/".length()));
			} else {
				notFound(ex);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, Map<String, String> params) throws IOException {
		List<Map<String, Object>> items = sources.get(params.getOrDefault("src", ""));
		String p = params.getOrDefault("p", "");
		if (items == null) {
			notFound(ex);
		} else if (p.equals("get_ver")) {
			sendJson(ex, 200, obj("ver", version));
		} else if (p.equals("new_pic")) {
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "localhost:" + port()) + "/pics/";
			List<Map<String, Object>> sorted = new ArrayList<>(items);
			sorted.sort(Comparator.comparing((Map<String, Object> m) -> text(m.get("date")))
					.thenComparing(m -> number(m.get("id"))).reversed());
			List<Object> books = new ArrayList<>();
			for (Map<String, Object> m : sorted) {
				books.add(obj("subject", text(m.get("subject")), "url", text(m.get("url")),
						"pic", base + text(m.get("pic"))));
			}
			sendJson(ex, 200, obj("mybook", books));
		} else if (p.equals("c_id_ay")) {
			Map<String, Object> focus = null;
			for (Map<String, Object> m : items) {
				if (text(m.get("id")).equals(params.get("id"))) focus = m;
			}
			List<Object> books = new ArrayList<>();
			if (focus != null) {
				books.add(book(focus));
				for (Map<String, Object> m : nearest(items, number(focus.get("x")), number(focus.get("y")))) {
					if (m != focus && books.size() < MAX_ITEMS) books.add(book(m));
				}
			}
			sendJson(ex, 200, obj("mybook", books));
		} else if (p.equals("point_ay")) {
			List<Object> books = new ArrayList<>();
			try {
				double x = Double.parseDouble(params.getOrDefault("x", ""));
				double y = Double.parseDouble(params.getOrDefault("y", ""));
				for (Map<String, Object> m : nearest(items, x, y)) {
					if (books.size() < MAX_ITEMS) books.add(book(m));
				}
			} catch (NumberFormatException e) {
				// bad or missing point: empty list
			}
			sendJson(ex, 200, obj("mybook", books));
		} else {
			notFound(ex);
		}
	}

	private void member(HttpExchange ex, Map<String, String> params) throws IOException {
		String p = params.getOrDefault("p", "");
		String member = params.getOrDefault("member_check_code", "");
		if (p.equals("favorite_item_add") && "POST".equals(ex.getRequestMethod())) {
			Object posted;
			try {
				posted = GSON.fromJson(params.getOrDefault("favorite_list_json", ""), Object.class);
			} catch (JsonParseException e) {
				posted = null;
			}
			if (!(posted instanceof List<?> list)) {
				sendJson(ex, 400, obj("result", "error"));
				return;
			}
			List<Map<String, Object>> kept = favorites.computeIfAbsent(member, k -> new ArrayList<>());
			int count;
			synchronized (kept) {
				for (Object o : list) {
					if (o instanceof Map<?, ?> fav) addFavorite(kept, fav);
				}
				count = kept.size();
			}
			sendJson(ex, 200, obj("result", "ok", "count", count));
		} else if (p.equals("favorite_list")) {
			List<Map<String, Object>> kept = favorites.getOrDefault(member, List.of());
			synchronized (kept) {
				sendJson(ex, 200, obj("favorites", new ArrayList<>(kept)));
			}
		} else {
			sendJson(ex, 400, obj("result", "error"));
		}
	}

	/** Appends the favorite, or replaces the kept one with the same url in place. */
	@SuppressWarnings("unchecked")
	private static void addFavorite(List<Map<String, Object>> kept, Map<?, ?> fav) {
		for (int k = 0; k < kept.size(); k++) {
			if (text(kept.get(k).get("url")).equals(text(fav.get("url")))) {
				kept.set(k, (Map<String, Object>) fav);
				return;
			}
		}
		kept.add((Map<String, Object>) fav);
	}

	private void picture(HttpExchange ex, String name) throws IOException {
		Path file = picDir.resolve(name);
		if (!Files.isRegularFile(file)) {
			notFound(ex);
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(file));
	}

	/** Items ordered by great-circle distance to (x, y) = (longitude, latitude), nearest first. */
	private static List<Map<String, Object>> nearest(List<Map<String, Object>> items, double x, double y) {
		List<Map<String, Object>> sorted = new ArrayList<>(items);
		sorted.sort(Comparator.comparingDouble(m -> distanceKm(x, y, number(m.get("x")), number(m.get("y")))));
		return sorted;
	}

	static double distanceKm(double x1, double y1, double x2, double y2) {
		double dLat = Math.toRadians(y2 - y1);
		double dLon = Math.toRadians(x2 - x1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The BookParser entry: the seven keys, every value as a string. */
	private static Map<String, Object> book(Map<String, Object> m) {
		Map<String, Object> book = new LinkedHashMap<>();
		for (String key : BOOK_KEYS) book.put(key, text(m.get(key)));
		return book;
	}

	/** A JSON object from key, value pairs, keeping their order. */
	private static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int k = 0; k < pairs.length; k += 2) map.put((String) pairs[k], pairs[k + 1]);
		return map;
	}

	private static String text(Object v) {
		return v == null ? "" : v.toString();
	}

	private static double number(Object v) {
		return v instanceof Number n ? n.doubleValue() : Double.parseDouble(text(v));
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null || raw.isEmpty()) return map;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
