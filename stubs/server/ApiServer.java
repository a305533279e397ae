/*
 * Stand-in for the API ad server and the activation server, on the address in the app's settings
 * (API_SERVER_URL, serverUrlRoot). It answers from data.json beside it:
 *   /api/ad         apiID 21: the config; else the ads of the placement locationID (error status for an
 *                   unknown placement or a position type it does not have), each with imgUrl and trackUrl
 *   /api/track      track pings (accepted)
 *   /img/NAME       the placeholder image
 *   /res/NAME.zip   a config resource archive: the config entry's images, each the placeholder image
 *   /activity/token issues an acid and sign for a request with a pkg
 *   /activity/xcall succeeds once for an acid and sign that token issued
 * Every request is kept in hits, as path?query.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
	public final List<String> hits = Collections.synchronizedList(new ArrayList<>());
	private final String base;
	private final JsonObject data;
	private final byte[] image;
	private final Map<String, String> signs = new ConcurrentHashMap<>();
	private final HttpServer http;

	public ApiServer(String baseUrl, File dataFile) throws IOException {
		base = baseUrl;
		data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
		image = Files.readAllBytes(new File(dataFile.getParentFile(), data.get("image").getAsString()).toPath());
		URI uri = URI.create(baseUrl);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		hits.add(path + "?" + query);
		Map<String, String> q = params(query);
		if (path.equals("/api/ad")) {
			send(ex, 200, "application/json", ad(q).toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/api/track")) {
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/activity/token")) {
			send(ex, 200, "application/json", token(q).toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/activity/xcall")) {
			boolean ok = q.get("acid") != null && q.get("sign") != null && q.get("sign").equals(signs.remove(q.get("acid")));
			send(ex, 200, "application/json", result(ok ? "success" : "fail").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", image);
		} else {
			byte[] zip = path.startsWith("/res/") ? archive(path) : null;
			if (zip == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/zip", zip);
			}
		}
	}

	private JsonObject ad(Map<String, String> q) {
		if ("21".equals(q.get("apiID"))) {
			JsonObject config = data.getAsJsonObject("config").deepCopy();
			for (JsonElement entry : config.getAsJsonArray("adsList")) {
				for (String key : new String[] { "resUrlCn", "resUrlEn", "clickUrl" }) {
					absolute(entry.getAsJsonObject(), key);
				}
			}
			return config;
		}
		JsonObject placement = data.getAsJsonObject("placements").getAsJsonObject(String.valueOf(q.get("locationID")));
		if (placement == null || !placement.get("positionType").getAsString().equals(q.get("positionType"))) {
			JsonObject error = new JsonObject();
			error.addProperty("status", "error");
			error.addProperty("msg", "no placement " + q.get("locationID") + " for " + q.get("positionType"));
			return error;
		}
		JsonArray ads = new JsonArray();
		for (JsonElement element : placement.getAsJsonArray("ads")) {
			JsonObject ad = element.getAsJsonObject().deepCopy();
			ad.addProperty("apiID", Integer.parseInt(q.get("apiID")));
			ad.addProperty("positionType", q.get("positionType"));
			ad.addProperty("imgUrl", base + "/img/" + ad.get("img").getAsString());
			ad.addProperty("trackUrl", base + "/api/track?ad=" + ad.get("id").getAsString());
			absolute(ad, "clickUrl");
			ads.add(ad);
		}
		JsonObject result = new JsonObject();
		result.addProperty("status", "success");
		result.add("ads", ads);
		return result;
	}

	private JsonObject token(Map<String, String> q) {
		if (q.get("pkg") == null || q.get("pkg").isEmpty()) {
			return result("fail");
		}
		String acid = UUID.randomUUID().toString();
		String sign = UUID.randomUUID().toString();
		signs.put(acid, sign);
		JsonObject d = new JsonObject();
		d.addProperty("stt", String.valueOf(System.currentTimeMillis() / 1000));
		d.addProperty("ste", 3600);
		d.addProperty("acid", acid);
		d.addProperty("kind", "activate");
		d.addProperty("did", q.get("aid"));
		d.addProperty("sign", sign);
		JsonObject result = result("success");
		result.add("data", d);
		return result;
	}

	private byte[] archive(String path) throws IOException {
		for (JsonElement element : data.getAsJsonObject("config").getAsJsonArray("adsList")) {
			JsonObject entry = element.getAsJsonObject();
			if (path.equals(entry.get("resUrlCn").getAsString()) || path.equals(entry.get("resUrlEn").getAsString())) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					for (String key : new String[] { "img", "subImg" }) {
						if (entry.has(key)) {
							zip.putNextEntry(new ZipEntry(entry.get(key).getAsString()));
							zip.write(image);
						}
					}
				}
				return out.toByteArray();
			}
		}
		return null;
	}

	private void absolute(JsonObject object, String key) {
		if (object.has(key) && object.get(key).getAsString().startsWith("/")) {
			object.addProperty(key, base + object.get(key).getAsString());
		}
	}

	private static JsonObject result(String result) {
		JsonObject object = new JsonObject();
		object.addProperty("result", result);
		return object;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
